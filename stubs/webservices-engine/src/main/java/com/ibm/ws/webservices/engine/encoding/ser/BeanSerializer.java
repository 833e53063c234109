// Stand-in for the application server's JAX-RPC engine class BeanSerializer.
package com.ibm.ws.webservices.engine.encoding.ser;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.Serializer;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

/** Base of generated bean serializers, which write the bean's element and its property children. */
public abstract class BeanSerializer implements Serializer {

    protected final Class javaType;
    protected final QName xmlType;
    protected final TypeDesc typeDesc;

    public BeanSerializer(Class javaType, QName xmlType, TypeDesc typeDesc) {
        this.javaType = javaType;
        this.xmlType = xmlType;
        this.typeDesc = typeDesc;
    }

    public abstract void serialize(QName name, Attributes attributes, Object value, SerializationContext context)
        throws IOException;

    /**
     * Writes one property as a child element (null as xsi:nil); its XML type, the omittable flag
     * and the extra arguments do not change how a literal child is written.
     */
    protected void serializeChild(QName name, Attributes attributes, Object value, QName xmlType,
                                  boolean omittable, Boolean nillable, SerializationContext context)
        throws IOException {
        context.serialize(name, value);
    }
}
