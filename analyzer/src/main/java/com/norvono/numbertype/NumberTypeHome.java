package com.norvono.numbertype;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.EJBHome;

/**
 * Home of the number types (a lookup list).
 */
public interface NumberTypeHome extends EJBHome {
    List<NumberTypeVO> selectAll(String dataSource) throws RemoteException;
}
