// Stand-in for the application server's JAX-RPC engine class Style.
package com.ibm.ws.webservices.engine.enumtype;

/** Operation style; this stand-in speaks document style only. */
public enum Style {
    DOCUMENT
}
