package com.norvono.stubs.analyzer;

import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

/**
 * Stand-in for the EJB server's home objects: the javax.ejb.EJBHome part, which the client never
 * calls. The homes live in this JVM and act on the shared AnalyzerData.
 */
abstract class StubHome implements EJBHome {
    protected final AnalyzerData data;

    StubHome(AnalyzerData data) {
        this.data = data;
    }

    public EJBMetaData getEJBMetaData() throws RemoteException {
        throw new RemoteException("EJB metadata is not available from the stand-in server");
    }

    public HomeHandle getHomeHandle() throws RemoteException {
        throw new RemoteException("home handles are not available from the stand-in server");
    }

    public void remove(Handle handle) throws RemoveException {
        throw new RemoveException("the stand-in server removes nothing");
    }

    public void remove(Object primaryKey) throws RemoveException {
        throw new RemoveException("the stand-in server removes nothing");
    }
}
