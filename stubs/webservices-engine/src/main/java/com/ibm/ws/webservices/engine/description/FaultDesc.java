// Stand-in for the application server's JAX-RPC engine class FaultDesc.
package com.ibm.ws.webservices.engine.description;

/** Description of a declared fault; the service declares none, so it carries nothing. */
public class FaultDesc {
}
