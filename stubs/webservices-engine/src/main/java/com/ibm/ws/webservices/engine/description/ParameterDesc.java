// Stand-in for the application server's JAX-RPC engine class ParameterDesc.
package com.ibm.ws.webservices.engine.description;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * One part of an operation: its element name, mode, XML type and Java type.
 */
public class ParameterDesc {

    public static final byte IN = 1;
    public static final byte OUT = 2;

    private final QName qname;
    private final byte mode;
    private final QName typeQName;
    private final Class javaType;
    private final boolean isReturn;
    private final Map<String, String> options = new HashMap<>();

    /**
     * The first flag marks the return part; the other five flags are accepted and not used here.
     */
    public ParameterDesc(QName qname, byte mode, QName typeQName, Class javaType, boolean isReturn,
                         boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6) {
        this.qname = qname;
        this.mode = mode;
        this.typeQName = typeQName;
        this.javaType = javaType;
        this.isReturn = isReturn;
    }

    public QName getQName() {
        return qname;
    }

    public byte getMode() {
        return mode;
    }

    public QName getTypeQName() {
        return typeQName;
    }

    public Class getJavaType() {
        return javaType;
    }

    public boolean isReturn() {
        return isReturn;
    }

    public void setOption(String name, String value) {
        options.put(name, value);
    }

    public String getOption(String name) {
        return options.get(name);
    }
}
