package com.norvono.app.webservice;

import static com.norvono.app.webservice.WebAppTestServer.body;
import static com.norvono.app.webservice.WebAppTestServer.call;
import static com.norvono.app.webservice.WebAppTestServer.envelope;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SOAPTransformerServletTest
{
    private static String base;

    @BeforeClass
    public static void start() throws Exception
    {
        // A second pipeline that is down: requests are still answered by the first.
        Properties p = new Properties();
        // WebAppTestServer already sets pipelineURL to the running PipelineServer; this adds
        // pipelineURL.2 on a port nothing listens on.
        p.setProperty("pipelineURL.2", "http://127.0.0.1:" + WebAppTestServer.downPort() + "/");
        base = WebAppTestServer.start(p);
        // The same service in SOAPAction mode, under the filter's /soap/*.
        ServletHolder h = new ServletHolder(SOAPTransformerServlet.class);
        h.setInitParameter("SERVICE_NAME", "SRDWebService");
        h.setInitParameter("RESOURCE_SUBDIRECTORY", "soap");
        h.setInitParameter("WRAPPED_DOCUMENT_LITERAL", "false");
        // The servlet is added to the context after the server has started, before any test sends
        // a request.
        WebAppTestServer.context().addServlet(h, "/soap/action/*");
    }

    @AfterClass
    public static void stop() throws Exception { WebAppTestServer.stop(); }

    static String soap(String path, String body, String... headers) throws Exception
    {
        // Headers go as name, value pairs. body reads the error stream for status 400 and up, so a
        // fault comes back as text rather than an exception.
        return body(call("POST", base + path, envelope(body), headers));
    }

    @Test
    public void wrappedDocumentLiteralOperationsAndMapping() throws Exception
    {
        String first = soap("/soap/SRDWebService", "<ns:loadRecord><UMF_ENTITY><DSRC_CODE>1</DSRC_CODE><NAME>Ann Lee</NAME></UMF_ENTITY></ns:loadRecord>");
        // The first record, DSRC_CODE 1, is expected to become entity 1 and not be merged.
        assertTrue(first, first.contains("<ns:loadRecordReturn><entityID>1</entityID><merged>false</merged></ns:loadRecordReturn>"));
        // A bare UMF_ENTITY is mapped to loadRecord.
        String second = soap("/soap/SRDWebService", "<UMF_ENTITY><DSRC_CODE>2</DSRC_CODE><NAME>Ann Lee</NAME></UMF_ENTITY>");
        // Same name with DSRC_CODE 2, so it is expected to merge into entity 1.
        assertTrue(second, second.contains("<entityID>1</entityID><merged>true</merged>"));
        String found = soap("/soap/SRDWebService", "<ns:process><UMF_SEARCH><NAME>Ann Lee</NAME></UMF_SEARCH></ns:process>");
        // process answers in processResponse, while basicQuery and score answer in elements ending
        // in Return.
        assertTrue(found, found.contains("<ns:processResponse><UMF_SEARCH_RESPONSE><ENTITY><_ENTITYID>1</_ENTITYID>"));
        String query = soap("/soap/SRDWebService", "<ns:basicQuery><UMF_SEARCH><NAME>Ann Lee</NAME></UMF_SEARCH></ns:basicQuery>");
        assertTrue(query, query.contains("<ns:basicQueryReturn><UMF_SEARCH_RESPONSE><ENTITY><_ENTITYID>1</_ENTITYID>"));
        String score = soap("/soap/SRDWebService", "<ns:score><UMF_SCORE><NAME>Ann Lee</NAME></UMF_SCORE></ns:score>");
        assertTrue(score, score.contains("<ns:scoreReturn><UMF_SCORE_RESPONSE><ENTITY><_ENTITYID>1</_ENTITYID>"));
    }

    @Test
    public void soapActionModeTakesTheLastAlphanumericRun() throws Exception
    {
        String search = "<UMF_SEARCH><NAME>nobody</NAME></UMF_SEARCH>";
        assertTrue(soap("/soap/action/SRDWebService", search, "SOAPAction", "\"process\"").contains("<UMF_SEARCH_RESPONSE/>"));
        // In each of these headers the last run of letters and digits is process. The URN ends in
        // #process, and the URL's trailing slash and spaces are passed over. A search for nobody
        // is answered with an empty UMF_SEARCH_RESPONSE.
        assertTrue(soap("/soap/action/SRDWebService", search, "SOAPAction", "\"urn:webservice.app.norvono.com#process\"").contains("<UMF_SEARCH_RESPONSE/>"));
        assertTrue(soap("/soap/action/SRDWebService", search, "SOAPAction", " http://x/y/process/ ").contains("<UMF_SEARCH_RESPONSE/>"));
        // The header "#" has no such run, and the last call sends no SOAPAction header at all;
        // both are expected to give a fault.
        assertTrue(soap("/soap/action/SRDWebService", search, "SOAPAction", "\"#\"").contains("<soapenv:Fault>"));
        assertTrue(soap("/soap/action/SRDWebService", search).contains("<soapenv:Fault>"));
    }

    @Test
    public void anOperationWithoutStylesheetsIsASoapFault() throws Exception
    {
        String fault = soap("/soap/SRDWebService", "<ns:rank><UMF_RANK/></ns:rank>");
        assertTrue(fault, fault.contains("<faultcode>soapenv:Server.userException</faultcode>"));
        // For operation rank the fault text is expected to name request_rank.xsl.
        assertTrue(fault, fault.contains("request_rank.xsl"));
    }

    @Test
    public void getListsTheSettings() throws Exception
    {
        // No body is sent, and the page is expected to list each setting as NAME = value.
        String page = body(call("GET", base + "/soap/SRDWebService", null));
        assertTrue(page, page.contains("SERVICE_NAME = SRDWebService"));
        assertTrue(page, page.contains("DOCUMENT_LITERAL_MAPPING_UMF_ENTITY = loadRecord"));
    }
}
