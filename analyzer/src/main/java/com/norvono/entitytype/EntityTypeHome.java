package com.norvono.entitytype;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.EJBHome;

/**
 * Home of the entity types (a lookup list).
 */
public interface EntityTypeHome extends EJBHome {
    List<EntityTypeVO> selectAll(String dataSource) throws RemoteException;
}
