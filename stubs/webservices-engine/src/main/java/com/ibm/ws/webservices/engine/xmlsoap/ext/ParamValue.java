// Stand-in for the application server's JAX-RPC engine class ParamValue.
package com.ibm.ws.webservices.engine.xmlsoap.ext;

/** The Java value of one part read from a reply. */
public class ParamValue {

    private final Object value;

    public ParamValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
