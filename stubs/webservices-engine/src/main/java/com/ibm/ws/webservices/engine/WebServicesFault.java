// Stand-in for the application server's JAX-RPC engine class WebServicesFault.
package com.ibm.ws.webservices.engine;

import java.rmi.RemoteException;

/** A SOAP fault, or a failure of the engine, raised to the caller as a RemoteException. */
public class WebServicesFault extends RemoteException {

    public WebServicesFault(String faultString, Throwable cause) {
        super(faultString, cause);
    }

    public static WebServicesFault makeFault(Exception e) {
        if (e instanceof WebServicesFault) {
            return (WebServicesFault) e;
        }
        return new WebServicesFault(e.toString(), e);
    }

    /** The declared application exception this fault carries; no operation here declares one. */
    public Exception getUserException() {
        return null;
    }
}
