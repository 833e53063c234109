// Stand-in for the application server's JAX-RPC engine class TypeDesc.
package com.ibm.ws.webservices.engine.description;

/** Field metadata of a bean type; generated (de)serializers here carry their own, so it is empty. */
public class TypeDesc {
}
