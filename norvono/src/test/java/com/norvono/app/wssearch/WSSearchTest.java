/*
 * Tests WSSearch against a stub pipeline server that is started once for the class on a port
 * chosen by the system. Each process call sends an XML document to the pipeline and returns the
 * parsed reply. The tests check that a record sharing a name with an earlier one from another
 * source joins that record's entity, that a search returns the entity with its records, and that
 * an error reply surfaces as an exception.
 */
package com.norvono.app.wssearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norvono.stub.pipeline.PipelineServer;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

public class WSSearchTest
{
    /**
     * Static because the server lives for the whole class, and stop needs the same port that start
     * returned.
     */
    private static int port;
    private static WSSearch search;

    @BeforeClass
    public static void start() throws Exception
    {
        // Port 0 lets the system pick a free port; start returns the port actually bound.
        port = PipelineServer.start(0);
        search = new WSSearch(new URL("http://127.0.0.1:" + port + "/"));
    }

    @AfterClass
    public static void stop() { PipelineServer.stop(port); }

    static Document xml(String text) throws Exception
    {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Reads the text of the first element with the tag; a reply without that tag makes item(0)
     * null and this throws NullPointerException.
     */
    static String text(Document d, String tag) { return d.getElementsByTagName(tag).item(0).getTextContent(); }

    @Test
    public void recordsSharingANameResolveToOneEntityThatASearchFinds() throws Exception
    {
        // The stub keeps records across calls, so the order counts: A1 creates an entity (_MERGED
        // 0), A2 has a different name and gets its own entity, and B7 from source 2 shares A1's
        // name and joins its entity (_MERGED 1).
        Document first = search.process(xml("<UMF_ENTITY><DSRC_CODE>1</DSRC_CODE><DSRC_ACCT>A1</DSRC_ACCT><NAME>Ann Lee</NAME></UMF_ENTITY>"));
        Document other = search.process(xml("<UMF_ENTITY><DSRC_CODE>1</DSRC_CODE><DSRC_ACCT>A2</DSRC_ACCT><NAME>Bo Li</NAME></UMF_ENTITY>"));
        Document second = search.process(xml("<UMF_ENTITY><DSRC_CODE>2</DSRC_CODE><DSRC_ACCT>B7</DSRC_ACCT><NAME>Ann Lee</NAME></UMF_ENTITY>"));
        assertEquals("0", text(first, "_MERGED"));
        assertEquals("1", text(second, "_MERGED"));
        assertEquals(text(first, "_ENTITYID"), text(second, "_ENTITYID"));
        assertTrue(!text(other, "_ENTITYID").equals(text(first, "_ENTITYID")));

        // The search finds one ENTITY holding the two merged records, A1 and B7, but not A2.
        Document found = search.process(xml("<UMF_SEARCH><NAME>Ann Lee</NAME></UMF_SEARCH>"));
        assertEquals(1, found.getElementsByTagName("ENTITY").getLength());
        assertEquals(text(first, "_ENTITYID"), text(found, "_ENTITYID"));
        assertEquals(2, found.getElementsByTagName("UMF_ENTITY").getLength());
    }

    @Test
    public void anErrorReplyIsThrown() throws Exception
    {
        // An empty document goes out as an empty body, which the pipeline answers with SYSTEM_MESSAGES.
        try
        {
            search.process(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
            // fail throws AssertionError, an Error rather than an Exception, so the catch below
            // does not swallow it.
            fail();
        }
        catch (Exception e) { assertTrue(e.getMessage(), e.getMessage().contains("<SYSTEM_MESSAGES><SYSTEM_MESSAGE type=\"ERROR\">")); }
    }
}
