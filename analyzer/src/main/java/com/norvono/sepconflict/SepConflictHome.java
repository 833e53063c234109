/*
 * Finds a separation conflict by id in a named data source, as ServiceLocator.getSepConflict does.
 */
package com.norvono.sepconflict;

import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.FinderException;

/**
 * Home of the separation conflicts.
 */
public interface SepConflictHome extends EJBHome {
    SepConflict findById(String dataSource, long id) throws RemoteException, FinderException;
}
