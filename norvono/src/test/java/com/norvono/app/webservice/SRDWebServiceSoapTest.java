/*
 * Sends hand-built SOAP 1.1 document/literal requests over HttpURLConnection to
 * /services/SRDWebService on the server from WebAppTestServer. Each request has one part element
 * whose text is an escaped UMF document, with the operation in the SOAPAction header. post checks
 * the HTTP status and returns the first element in the reply's Body, and child reads text below
 * it.
 */
package com.norvono.app.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/** SOAP requests to /services/SRDWebService through the real web.xml and the pipeline stand-in. */
public class SRDWebServiceSoapTest
{
    private static final String NS = "urn:webservice.app.norvono.com";
    private static String endpoint;

    @BeforeClass
    public static void start() throws Exception
    {
        endpoint = WebAppTestServer.start(null) + "/services/SRDWebService";
    }

    @AfterClass
    public static void stop() throws Exception
    {
        WebAppTestServer.stop();
    }

    @Test
    public void loadRecordReturnsTheEntityAndMergesASharedName() throws Exception
    {
        Element first = post("loadRecord", "umfEntity", "<UMF_ENTITY><DSRC_CODE>1</DSRC_CODE><NAME>Ann Lee</NAME></UMF_ENTITY>", 200);
        assertEquals("loadRecordReturn", first.getLocalName());
        // Kept to check that the second record and the later searches return this same entity.
        String id = child(first, "entityID");
        assertEquals("false", child(first, "merged"));

        Element second = post("loadRecord", "umfEntity", "<UMF_ENTITY><DSRC_CODE>2</DSRC_CODE><NAME>Ann Lee</NAME></UMF_ENTITY>", 200);
        assertEquals(id, child(second, "entityID"));
        assertEquals("true", child(second, "merged"));

        // process, basicQuery and score answer with the pipeline's reply document as a string
        String[][] ops = { { "process", "umfRequest", "umfResponse" }, { "basicQuery", "umfSearch", "basicQueryReturn" },
            { "score", "scoreDefinition", "scoreReturn" } };
        // Each row holds the operation, its part name and the expected local name of the reply
        // element.
        for (String[] op : ops)
        {
            Element reply = post(op[0], op[1], "<SEARCH><NAME>Ann Lee</NAME></SEARCH>", 200);
            assertEquals(op[2], reply.getLocalName());
            // The reply carries the UMF document as escaped text, so getTextContent yields its
            // markup.
            String text = reply.getTextContent();
            assertTrue(text, text.startsWith("<SEARCH_RESPONSE><ENTITY><_ENTITYID>" + id + "</_ENTITYID>"));
        }
    }

    @Test
    public void aRequestThePipelineCannotResolveIsAFault() throws Exception
    {
        // a search document sent as a record: the pipeline's reply has no _ENTITYID/_MERGED
        Element fault = post("loadRecord", "umfEntity", "<SEARCH><NAME>Bo</NAME></SEARCH>", 500);
        assertEquals("Fault", fault.getLocalName());
        assertTrue(child(fault, "faultstring").startsWith("Failed to process request"));
    }

    /** Posts a document/literal request with one string part; returns the reply Body's first element. */
    private static Element post(String action, String part, String text, int status) throws Exception
    {
        // Only & and < are escaped, which is enough inside element text; for example <A> becomes
        // &lt;A>. & is replaced first so the &lt; added next is not escaped again.
        String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
            + "<p:" + part + " xmlns:p=\"" + NS + "\">" + text.replace("&", "&amp;").replace("<", "&lt;") + "</p:" + part + ">"
            + "</soapenv:Body></soapenv:Envelope>";
        HttpURLConnection c = (HttpURLConnection)new URL(endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        c.setRequestProperty("SOAPAction", "\"" + action + "\"");
        try (OutputStream out = c.getOutputStream()) { out.write(xml.getBytes(StandardCharsets.UTF_8)); }
        // Checked before reading, so a wrong status fails here showing both codes.
        assertEquals(status, c.getResponseCode());
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        // At status 400 or more, HttpURLConnection gives the body through getErrorStream, and
        // getInputStream would throw.
        try (InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream())
        {
            Element body = (Element)f.newDocumentBuilder().parse(in)
                .getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
            // The * list is in document order, so item 0 is the Body's first child element, such
            // as loadRecordReturn or Fault.
            return (Element)body.getElementsByTagName("*").item(0);
        }
    }

    private static String child(Element parent, String name)
    {
        // Takes the first element of that name at any depth; if there is none, item(0) is null and
        // this throws NullPointerException.
        return parent.getElementsByTagName(name).item(0).getTextContent();
    }
}
