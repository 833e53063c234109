// Stand-in for the application server's JAX-RPC engine interface GeneratedService.
package com.ibm.ws.webservices.multiprotocol;

/** A generated locator. */
public interface GeneratedService {

    /** Prefixes the port names the locator gives its stubs. */
    void setPortNamePrefix(String prefix);
}
