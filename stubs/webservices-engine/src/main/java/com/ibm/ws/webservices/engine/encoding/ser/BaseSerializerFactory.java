// Stand-in for the application server's JAX-RPC engine class BaseSerializerFactory.
package com.ibm.ws.webservices.engine.encoding.ser;

import com.ibm.ws.webservices.engine.encoding.SerializerFactory;

import javax.xml.namespace.QName;

/** A serializer factory for one Java class and XML type. */
public abstract class BaseSerializerFactory implements SerializerFactory {

    protected final Class javaType;
    protected final QName xmlType;

    protected BaseSerializerFactory(Class javaType, QName xmlType) {
        this.javaType = javaType;
        this.xmlType = xmlType;
    }

    /** Makes a factory of the given class through its (Class, QName) constructor; null if it has none. */
    public static SerializerFactory createFactory(Class factoryClass, Class javaType, QName xmlType) {
        try {
            return (SerializerFactory) factoryClass.getConstructor(Class.class, QName.class).newInstance(javaType, xmlType);
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }
}
