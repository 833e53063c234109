package com.norvono.entity;

import com.norvono.lang.EASException;

import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.FinderException;

/**
 * Home of the entities. The first argument of each call names the data source.
 */
public interface EntityHome extends EJBHome {
    Entity findById(String dataSource, long id) throws RemoteException, FinderException;

    EntityInfo selectInfoById(String dataSource, long id) throws RemoteException, EASException;

    /**
     * The entity as it took part in one resolution (match).
     */
    EntityInfo selectInfoByEntityResolutionIdEntityId(String dataSource, long entityResolutionId, long entityId)
        throws RemoteException, EASException;
}
