// Stand-in for the application server's JAX-RPC engine class NoEndPointException.
package com.ibm.ws.webservices.engine;

/** A call on a stub or Call that has no endpoint address. */
public class NoEndPointException extends WebServicesFault {

    public NoEndPointException() {
        super("No endpoint address is set", null);
    }
}
