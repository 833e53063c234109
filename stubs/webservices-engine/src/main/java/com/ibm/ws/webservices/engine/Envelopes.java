// Part of the stand-in for the application server's JAX-RPC engine: SOAP 1.1 envelopes with the JDK's DOM.
package com.ibm.ws.webservices.engine;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Builds, reads and writes SOAP 1.1 envelopes. */
public final class Envelopes {

    public static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private Envelopes() {
    }

    /** An Envelope with an empty Body. */
    public static Document newEnvelope() {
        try {
            Document doc = factory().newDocumentBuilder().newDocument();
            Element env = doc.createElementNS(SOAP_ENV, "soapenv:Envelope");
            env.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:soapenv", SOAP_ENV);
            doc.appendChild(env);
            env.appendChild(doc.createElementNS(SOAP_ENV, "soapenv:Body"));
            return doc;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An Envelope whose Body holds a Fault with the code (in the SOAP namespace) and the text. */
    public static Document newFault(String faultCode, String faultString) {
        Document doc = newEnvelope();
        Element fault = doc.createElementNS(SOAP_ENV, "soapenv:Fault");
        getBody(doc).appendChild(fault);
        Element code = doc.createElementNS(null, "faultcode");
        code.setTextContent("soapenv:" + faultCode);
        fault.appendChild(code);
        Element string = doc.createElementNS(null, "faultstring");
        string.setTextContent(faultString == null ? "" : faultString);
        fault.appendChild(string);
        return doc;
    }

    /** Parses a document; DOCTYPEs are refused. */
    public static Document parse(InputStream in) throws Exception {
        return factory().newDocumentBuilder().parse(in);
    }

    public static byte[] toBytes(Document doc) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.setXmlStandalone(true);
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        return out.toByteArray();
    }

    /** The Body of a SOAP 1.1 Envelope, or null when the document is not one. */
    public static Element getBody(Document doc) {
        Element env = doc.getDocumentElement();
        if (env == null || !SOAP_ENV.equals(env.getNamespaceURI()) || !"Envelope".equals(env.getLocalName())) {
            return null;
        }
        for (Element e = firstChildElement(env); e != null; e = nextElement(e)) {
            if (SOAP_ENV.equals(e.getNamespaceURI()) && "Body".equals(e.getLocalName())) {
                return e;
            }
        }
        return null;
    }

    /** The Fault in the Body, or null. */
    public static Element getFault(Element body) {
        Element first = firstChildElement(body);
        return first != null && SOAP_ENV.equals(first.getNamespaceURI()) && "Fault".equals(first.getLocalName()) ? first : null;
    }

    /** The text of an unqualified child of a Fault (faultcode, faultstring), or null. */
    public static String faultPart(Element fault, String name) {
        for (Element e = firstChildElement(fault); e != null; e = nextElement(e)) {
            if (name.equals(e.getLocalName())) {
                return e.getTextContent();
            }
        }
        return null;
    }

    public static Element firstChildElement(Node parent) {
        Node n = parent.getFirstChild();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    public static Element nextElement(Element e) {
        Node n = e.getNextSibling();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static DocumentBuilderFactory factory() throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return f;
    }
}
