package com.norvono.app.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.ws.webservices.multiprotocol.ServiceContext;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ServiceException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** W3: the generated locator and stub calling the service of W2. */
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
    public void stubCallsTheService() throws Exception
    {
        SRDWebService service = new SRDWebServiceEndpointLocator().getSRDWebService(new URL(endpoint));
        assertTrue(service instanceof SRDWebServiceSoapBindingStub);

        LoadResult first = service.loadRecord("<UMF_ENTITY><DSRC_CODE>1</DSRC_CODE><PHONE>555-0101</PHONE></UMF_ENTITY>");
        assertFalse(first.isMerged());
        LoadResult second = service.loadRecord("<UMF_ENTITY><DSRC_CODE>2</DSRC_CODE><PHONE>555-0101</PHONE></UMF_ENTITY>");
        assertEquals(first.getEntityID(), second.getEntityID());
        assertTrue(second.isMerged());

        String search = "<SEARCH><PHONE>555-0101</PHONE></SEARCH>";
        String prefix = "<SEARCH_RESPONSE><ENTITY><_ENTITYID>" + first.getEntityID() + "</_ENTITYID>";
        assertTrue(service.process(search).startsWith(prefix));
        assertTrue(service.basicQuery(search).startsWith(prefix));
        assertTrue(service.score(search).startsWith(prefix));

        try
        {
            service.loadRecord("<SEARCH><PHONE>1</PHONE></SEARCH>");
            fail("no fault");
        }
        catch (RemoteException e)
        {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Failed to process request"));
        }
    }

    @Test
    public void portsAndCallsFollowTheLocator() throws Exception
    {
        // the generated default address holds unsubstituted ${request.*} tokens: no port
        assertNull(new SRDWebServiceEndpointLocator().getPort(SRDWebService.class));
        try
        {
            new SRDWebServiceEndpointLocator().getPort(Runnable.class);
            fail("no ServiceException");
        }
        catch (ServiceException expected) { }

        ServiceContext context = new ServiceContext();
        context.getOverriddingEndpointURIs().put("SRDWebService", endpoint);
        SRDWebServiceEndpointLocator locator = new SRDWebServiceEndpointLocator(context);
        SRDWebService port = (SRDWebService)locator.getPort(SRDWebService.class);
        assertEquals("<SCORE_RESPONSE/>", port.score("<SCORE><X>nothing stored</X></SCORE>"));

        Call[] calls = locator.getCalls(new QName("urn:webservice.app.norvono.com", "SRDWebService"));
        assertEquals(4, calls.length);
        assertEquals("loadRecord", calls[0].getOperationName().getLocalPart());
        assertEquals("score", calls[3].getOperationName().getLocalPart());
        LoadResult loaded = (LoadResult)calls[0].invoke(new Object[] { "<UMF_ENTITY><EMAIL>a@b.c</EMAIL></UMF_ENTITY>" });
        assertFalse(loaded.isMerged());
        try
        {
            locator.getCalls(new QName("urn:webservice.app.norvono.com", "Other"));
            fail("no ServiceException");
        }
        catch (ServiceException expected) { }
    }
}
