package com.norvono.user;

import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.FinderException;

/**
 * Home of the users.
 */
public interface UserHome extends EJBHome {
    /**
     * Throws a FinderException when no user has this name and password.
     */
    User findByNameAndPassword(String dataSource, String userName, String password)
        throws RemoteException, FinderException;
}
