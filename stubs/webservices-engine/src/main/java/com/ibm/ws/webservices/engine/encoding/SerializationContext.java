// Stand-in for the application server's JAX-RPC engine class SerializationContext.
package com.ibm.ws.webservices.engine.encoding;

import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;

/**
 * Builds elements under a DOM node. Namespaced elements get the prefix ns1 declared on themselves;
 * elements of no namespace are unqualified.
 */
public class SerializationContext {

    private final Document document;
    private final TypeMapping typeMapping;
    private Node current;

    public SerializationContext(Node parent, TypeMapping typeMapping) {
        this.document = parent.getNodeType() == Node.DOCUMENT_NODE ? (Document) parent : parent.getOwnerDocument();
        this.current = parent;
        this.typeMapping = typeMapping;
    }

    public void startElement(QName name, Attributes attributes) {
        String ns = name.getNamespaceURI();
        Element e;
        if (ns == null || ns.isEmpty()) {
            e = document.createElementNS(null, name.getLocalPart());
        } else {
            e = document.createElementNS(ns, "ns1:" + name.getLocalPart());
            e.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:ns1", ns);
        }
        if (attributes != null) {
            for (int i = 0; i < attributes.getLength(); i++) {
                String uri = attributes.getURI(i);
                e.setAttributeNS(uri == null || uri.isEmpty() ? null : uri, attributes.getQName(i), attributes.getValue(i));
            }
        }
        current.appendChild(e);
        current = e;
    }

    public void endElement() {
        current = current.getParentNode();
    }

    public void writeString(String text) {
        current.appendChild(document.createTextNode(text));
    }

    /**
     * Writes the value as element {@code name}: through the serializer registered for its class,
     * else as text; null as an empty element with xsi:nil="true".
     */
    public void serialize(QName name, Object value) throws IOException {
        Serializer s = value == null || typeMapping == null ? null : typeMapping.getSerializer(value.getClass());
        if (s != null) {
            s.serialize(name, null, value, this);
            return;
        }
        startElement(name, null);
        if (value == null) {
            ((Element) current).setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:xsi",
                XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI);
            ((Element) current).setAttributeNS(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "xsi:nil", "true");
        } else {
            writeString(String.valueOf(value));
        }
        endElement();
    }
}
