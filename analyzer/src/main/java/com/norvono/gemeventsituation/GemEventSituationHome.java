/*
 * Remote home for reading the alerts raised on events.
 */
package com.norvono.gemeventsituation;

import com.norvono.lang.EASException;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.EJBHome;

/**
 * Home of the alerts (situations) raised on events.
 */
public interface GemEventSituationHome extends EJBHome {
    /**
     * Returns the alerts for one event of one entity in the named data source.
     */
    List<AssociatedAlertTableInfo> selectAssociatedAlertTableInfoByEventIDAndEntityID(String dataSource,
        long eventId, long entityId) throws RemoteException, EASException;
}
