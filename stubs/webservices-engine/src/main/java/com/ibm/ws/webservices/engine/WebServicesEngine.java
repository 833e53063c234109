// Stand-in for the application server's JAX-RPC engine (the engine object a client Service owns).
package com.ibm.ws.webservices.engine;

import com.ibm.ws.webservices.engine.encoding.TypeMapping;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Holds the type mappings, one per encoding style, shared by the stubs of one client Service. */
public class WebServicesEngine {

    private final Map<String, TypeMapping> typeMappings = new ConcurrentHashMap<>();

    public TypeMapping getTypeMapping(String encodingStyle) {
        return typeMappings.computeIfAbsent(encodingStyle == null ? "" : encodingStyle, k -> new TypeMapping());
    }
}
