// Stand-in for the application server's JAX-RPC engine class BeanDeserializerFactory.
package com.ibm.ws.webservices.engine.encoding.ser;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.Deserializer;

import javax.xml.namespace.QName;

/** Deserializes a bean through its generated class {@code <Bean>_Deser}. */
public class BeanDeserializerFactory extends BaseDeserializerFactory {

    public BeanDeserializerFactory(Class javaType, QName xmlType) {
        super(javaType, xmlType);
    }

    public Deserializer getDeserializer() {
        String name = javaType.getName() + "_Deser";
        try {
            Class c = Class.forName(name, true, javaType.getClassLoader());
            // This stub passes a new, empty TypeDesc, not the bean's own type description that the
            // engine's factory supplies.
            return (Deserializer) c.getConstructor(Class.class, QName.class, TypeDesc.class)
                .newInstance(javaType, xmlType, new TypeDesc());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No deserializer " + name + " for " + xmlType, e);
        }
    }
}
