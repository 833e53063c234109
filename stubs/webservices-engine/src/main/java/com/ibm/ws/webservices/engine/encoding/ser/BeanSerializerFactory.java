// Stand-in for the application server's JAX-RPC engine class BeanSerializerFactory.
package com.ibm.ws.webservices.engine.encoding.ser;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.Serializer;

import javax.xml.namespace.QName;

/** Serializes a bean through its generated class {@code <Bean>_Ser}. */
public class BeanSerializerFactory extends BaseSerializerFactory {

    public BeanSerializerFactory(Class javaType, QName xmlType) {
        super(javaType, xmlType);
    }

    public Serializer getSerializer() {
        String name = javaType.getName() + "_Ser";
        try {
            Class c = Class.forName(name, true, javaType.getClassLoader());
            // This stub passes a new, empty TypeDesc, not the bean's own type description that the
            // engine's factory supplies.
            return (Serializer) c.getConstructor(Class.class, QName.class, TypeDesc.class)
                .newInstance(javaType, xmlType, new TypeDesc());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No serializer " + name + " for " + xmlType, e);
        }
    }
}
