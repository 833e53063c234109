package com.norvono.stubs.analyzer;

import java.rmi.Remote;

import javax.rmi.CORBA.PortableRemoteObjectDelegate;

/**
 * Stand-in for the ORB's javax.rmi.PortableRemoteObject implementation (named by the system
 * property javax.rmi.CORBA.PortableRemoteObjectClass). The stand-in server's objects live in
 * the client's JVM, so there are no stubs: narrow checks the type, the rest has nothing to do.
 */
public class NarrowDelegate implements PortableRemoteObjectDelegate {
    public Object narrow(Object narrowFrom, Class narrowTo) throws ClassCastException {
        if (narrowFrom == null || narrowTo.isInstance(narrowFrom)) return narrowFrom;
        throw new ClassCastException(narrowFrom.getClass().getName() + " cannot be narrowed to " + narrowTo.getName());
    }

    public void exportObject(Remote obj) {
    }

    public Remote toStub(Remote obj) {
        return obj;
    }

    public void unexportObject(Remote obj) {
    }

    public void connect(Remote target, Remote source) {
    }
}
