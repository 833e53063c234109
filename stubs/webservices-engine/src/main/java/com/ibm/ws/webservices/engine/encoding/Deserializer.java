// Stand-in for the application server's JAX-RPC engine class Deserializer.
package com.ibm.ws.webservices.engine.encoding;

import org.w3c.dom.Element;

/** Reads one element into a Java value. */
public interface Deserializer {

    Object deserialize(Element element);
}
