// Stand-in for the application server's JAX-RPC engine class BaseDeserializerFactory.
package com.ibm.ws.webservices.engine.encoding.ser;

import com.ibm.ws.webservices.engine.encoding.DeserializerFactory;

import javax.xml.namespace.QName;

/** A deserializer factory for one Java class and XML type. */
public abstract class BaseDeserializerFactory implements DeserializerFactory {

    protected final Class javaType;
    protected final QName xmlType;

    protected BaseDeserializerFactory(Class javaType, QName xmlType) {
        this.javaType = javaType;
        this.xmlType = xmlType;
    }

    /** Makes a factory of the given class through its (Class, QName) constructor; null if it has none. */
    public static DeserializerFactory createFactory(Class factoryClass, Class javaType, QName xmlType) {
        try {
            return (DeserializerFactory) factoryClass.getConstructor(Class.class, QName.class).newInstance(javaType, xmlType);
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }
}
