// Stand-in for the application server's JAX-RPC engine class ParamValue.
package com.ibm.ws.webservices.engine.xmlsoap.ext;

import javax.xml.namespace.QName;

/** One part read from a reply: its element name and Java value. */
public class ParamValue {

    private final QName name;
    private final Object value;

    public ParamValue(QName name, Object value) {
        this.name = name;
        this.value = value;
    }

    public QName getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
