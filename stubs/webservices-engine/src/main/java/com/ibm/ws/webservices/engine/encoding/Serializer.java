// Stand-in for the application server's JAX-RPC engine class Serializer.
package com.ibm.ws.webservices.engine.encoding;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

/** Writes one Java value as an element. */
public interface Serializer {

    void serialize(QName name, Attributes attributes, Object value, SerializationContext context) throws IOException;
}
