// Stand-in for the application server's JAX-RPC engine class QNameTable.
package com.ibm.ws.webservices.engine.utils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.xml.namespace.QName;

/**
 * Hands out one shared QName instance per namespace and local name, so generated code may compare
 * QNames with ==.
 */
public final class QNameTable {

    private static final ConcurrentMap<String, QName> TABLE = new ConcurrentHashMap<>();

    private QNameTable() {
    }

    public static QName createQName(String namespaceURI, String localPart) {
        String ns = namespaceURI == null ? "" : namespaceURI;
        return TABLE.computeIfAbsent("{" + ns + "}" + localPart, k -> new QName(ns, localPart));
    }
}
