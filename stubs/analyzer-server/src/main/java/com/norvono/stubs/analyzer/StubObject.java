package com.norvono.stubs.analyzer;

import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.RemoveException;

/**
 * Stand-in for the EJB server's remote objects: the javax.ejb.EJBObject part. Two objects are
 * identical when they are of the same class and have equal primary keys.
 */
abstract class StubObject implements EJBObject {
    protected final StubHome home;
    protected final Object primaryKey;

    StubObject(StubHome home, Object primaryKey) {
        this.home = home;
        this.primaryKey = primaryKey;
    }

    public EJBHome getEJBHome() {
        return home;
    }

    public Object getPrimaryKey() {
        return primaryKey;
    }

    public void remove() throws RemoveException {
        throw new RemoveException("the stand-in server removes nothing");
    }

    public Handle getHandle() throws RemoteException {
        throw new RemoteException("handles are not available from the stand-in server");
    }

    public boolean isIdentical(EJBObject other) {
        return other != null && other.getClass() == getClass()
            && primaryKey.equals(((StubObject)other).primaryKey);
    }
}
