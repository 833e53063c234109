package com.norvono.attributetype;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.EJBHome;

/**
 * Home of the attribute types (a lookup list).
 */
public interface AttributeTypeHome extends EJBHome {
    List<AttributeTypeVO> selectAll(String dataSource) throws RemoteException;
}
