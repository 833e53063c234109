// Stand-in for the application server's JAX-RPC engine class TypeMapping.
package com.ibm.ws.webservices.engine.encoding;

import com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * Java class to XML type registrations with their (de)serializer factories. Types not registered
 * are simple values written and read as element text.
 */
public class TypeMapping {

    private final Map<Class, SerializerFactory> serializers = new ConcurrentHashMap<>();
    private final Map<QName, DeserializerFactory> deserializers = new ConcurrentHashMap<>();

    public void register(Class javaType, QName xmlType, SerializerFactory sf, DeserializerFactory df) {
        if (sf != null) {
            serializers.put(javaType, sf);
        }
        if (df != null) {
            deserializers.put(xmlType, df);
        }
    }

    /** Registers bean factories for each XML type to Java class entry (a ServiceInformation's type mappings). */
    public void registerBeans(Map<QName, Class> types) {
        for (Map.Entry<QName, Class> e : types.entrySet()) {
            register(e.getValue(), e.getKey(),
                BaseSerializerFactory.createFactory(BeanSerializerFactory.class, e.getValue(), e.getKey()),
                BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, e.getValue(), e.getKey()));
        }
    }

    /** The serializer registered for the class, or null for a simple value. */
    public Serializer getSerializer(Class javaType) {
        SerializerFactory sf = serializers.get(javaType);
        return sf == null ? null : sf.getSerializer();
    }

    /**
     * Reads the element as the given XML type: through its registered deserializer, else as the
     * simple Java type from the element's text. xsi:nil="true" gives null.
     */
    public Object deserialize(Element element, QName xmlType, Class javaType) {
        if ("true".equals(element.getAttributeNS(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "nil"))) {
            return null;
        }
        DeserializerFactory df = deserializers.get(xmlType);
        if (df != null) {
            return df.getDeserializer().deserialize(element);
        }
        return SimpleDeserializer.parse(element.getTextContent(), javaType);
    }
}
