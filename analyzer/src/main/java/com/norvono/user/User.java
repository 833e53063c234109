package com.norvono.user;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface of one user; setVO stores the user's record.
 */
public interface User extends EJBObject {
    UserVO getVO() throws RemoteException;

    void setVO(UserVO vo) throws RemoteException;
}
