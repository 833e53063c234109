package com.norvono.seprelation;

import com.norvono.lang.EASException;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.EJBHome;

/**
 * Home of the separation relations between entities.
 */
public interface SepRelationHome extends EJBHome {
    /**
     * The relations on either side of which the entity stands.
     */
    List<SepRelationVO> selectByEntityId(String dataSource, long entityId) throws RemoteException, EASException;
}
