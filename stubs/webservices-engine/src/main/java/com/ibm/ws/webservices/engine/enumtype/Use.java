// Stand-in for the application server's JAX-RPC engine class Use.
package com.ibm.ws.webservices.engine.enumtype;

/** Part use; this stand-in speaks literal use only. */
public enum Use {
    LITERAL
}
