// Stand-in for the application server's JAX-RPC engine class BeanDeserializer.
package com.ibm.ws.webservices.engine.encoding.ser;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.Deserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Base of generated bean deserializers: creates the bean, then offers each attribute and child
 * element, named by a QNameTable QName, to the try*SetFromString methods of the subclass.
 */
public abstract class BeanDeserializer implements Deserializer {

    protected final Class javaType;
    protected final QName xmlType;
    protected final TypeDesc typeDesc;
    protected Object value;

    public BeanDeserializer(Class javaType, QName xmlType, TypeDesc typeDesc) {
        this.javaType = javaType;
        this.xmlType = xmlType;
        this.typeDesc = typeDesc;
    }

    public abstract void createValue();

    protected abstract boolean tryElementSetFromString(QName qName, String strValue);

    protected abstract boolean tryAttributeSetFromString(QName qName, String strValue);

    protected abstract boolean tryElementSetFromObject(QName qName, Object objValue);

    protected abstract boolean tryElementSetFromList(QName qName, List listValue);

    /** A child or attribute that no property takes fails with IllegalArgumentException. */
    public Object deserialize(Element element) {
        createValue();
        NamedNodeMap attrs = element.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            String ns = a.getNamespaceURI();
            if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(ns) || XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI.equals(ns)) {
                continue;
            }
            QName q = QNameTable.createQName(ns, a.getLocalName());
            if (!tryAttributeSetFromString(q, a.getValue())) {
                throw new IllegalArgumentException("No property of " + javaType.getName() + " for attribute " + q);
            }
        }
        // Each child is offered only as its text, through tryElementSetFromString. This stub never
        // calls tryElementSetFromObject or tryElementSetFromList, so nested beans and repeated
        // elements are not built as objects and lists the way the engine's bean deserializer
        // builds them.
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            QName q = QNameTable.createQName(n.getNamespaceURI(), n.getLocalName());
            if (!tryElementSetFromString(q, n.getTextContent())) {
                throw new IllegalArgumentException("No property of " + javaType.getName() + " for element " + q);
            }
        }
        return value;
    }
}
