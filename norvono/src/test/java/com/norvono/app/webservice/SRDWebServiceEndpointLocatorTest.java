/*
 * Calls the service through the generated SRDWebServiceEndpointLocator and its SOAP binding stub,
 * against the server started once by WebAppTestServer. Two loadRecord calls with different
 * DSRC_CODE but the same PHONE are expected to return one entity ID, the second marked merged.
 */
package com.norvono.app.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The generated locator and stub calling the SRDWebService endpoint. */
public class SRDWebServiceEndpointLocatorTest
{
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
    public void locatorAddressesTheStubAndItReadsTypedResults() throws Exception
    {
        // the generated default address holds unsubstituted ${request.*} tokens: no port
        assertNull(new SRDWebServiceEndpointLocator().getPort(SRDWebService.class));

        // The endpoint URL is passed in explicitly, since the default address gives no port.
        SRDWebService service = new SRDWebServiceEndpointLocator().getSRDWebService(new URL(endpoint));
        assertTrue(service instanceof SRDWebServiceSoapBindingStub);
        LoadResult first = service.loadRecord("<UMF_ENTITY><DSRC_CODE>1</DSRC_CODE><PHONE>555-0101</PHONE></UMF_ENTITY>");
        assertFalse(first.isMerged());
        LoadResult second = service.loadRecord("<UMF_ENTITY><DSRC_CODE>2</DSRC_CODE><PHONE>555-0101</PHONE></UMF_ENTITY>");
        assertEquals(first.getEntityID(), second.getEntityID());
        assertTrue(second.isMerged());
    }
}
