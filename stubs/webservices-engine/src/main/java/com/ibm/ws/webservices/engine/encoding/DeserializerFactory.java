// Stand-in for the application server's JAX-RPC engine class DeserializerFactory.
package com.ibm.ws.webservices.engine.encoding;

/** Makes the deserializer of one registered type. */
public interface DeserializerFactory {

    Deserializer getDeserializer();
}
