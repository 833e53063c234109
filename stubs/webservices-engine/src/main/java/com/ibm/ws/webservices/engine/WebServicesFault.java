// Stand-in for the application server's JAX-RPC engine class WebServicesFault.
package com.ibm.ws.webservices.engine;

import java.rmi.RemoteException;

/** A SOAP fault, or a failure of the engine, raised to the caller as a RemoteException. */
public class WebServicesFault extends RemoteException {

    private final String faultCode;
    private final String faultString;

    public WebServicesFault(String faultString) {
        this("Server", faultString, null);
    }

    public WebServicesFault(String faultCode, String faultString, Throwable cause) {
        super(faultString, cause);
        this.faultCode = faultCode;
        this.faultString = faultString;
    }

    public static WebServicesFault makeFault(Exception e) {
        if (e instanceof WebServicesFault) {
            return (WebServicesFault) e;
        }
        return new WebServicesFault("Server", e.toString(), e);
    }

    public String getFaultCode() {
        return faultCode;
    }

    public String getFaultString() {
        return faultString;
    }

    /** The declared application exception this fault carries; no operation here declares one. */
    public Exception getUserException() {
        return null;
    }
}
