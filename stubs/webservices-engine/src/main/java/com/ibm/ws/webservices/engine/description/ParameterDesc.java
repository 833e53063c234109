// Stand-in for the application server's JAX-RPC engine class ParameterDesc.
package com.ibm.ws.webservices.engine.description;

import javax.xml.namespace.QName;

/**
 * One part of an operation: its element name, XML type and Java type.
 */
public class ParameterDesc {

    private final QName qname;
    private final QName typeQName;
    private final Class javaType;

    /**
     * The mode and the six flags (return part, header, ...) are accepted and not used here: a part
     * is an input when listed in the parameters, the return when given as the return.
     */
    public ParameterDesc(QName qname, byte mode, QName typeQName, Class javaType, boolean isReturn,
                         boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6) {
        this.qname = qname;
        this.typeQName = typeQName;
        this.javaType = javaType;
    }

    public QName getQName() {
        return qname;
    }

    public QName getTypeQName() {
        return typeQName;
    }

    public Class getJavaType() {
        return javaType;
    }

    /** Part options (part name and QName text) add nothing to the QName here. */
    public void setOption(String name, String value) {
    }
}
