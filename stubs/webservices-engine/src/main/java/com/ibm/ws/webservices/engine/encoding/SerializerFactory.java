// Stand-in for the application server's JAX-RPC engine class SerializerFactory.
package com.ibm.ws.webservices.engine.encoding;

/** Makes the serializer of one registered type. */
public interface SerializerFactory {

    Serializer getSerializer();
}
