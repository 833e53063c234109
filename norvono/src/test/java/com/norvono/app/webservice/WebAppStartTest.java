/*
 * Starts a fresh server through WebAppTestServer in each test and stops it afterwards. The tests
 * check the about page against the build properties on the class path, the WSDL's service location
 * and a 404 for an unknown WSDL. They also check that a file in the resourceOverrideURL folder is
 * served while other resources still come from the webapp.
 */
package com.norvono.app.webservice;

import static com.norvono.app.webservice.WebAppTestServer.body;
import static com.norvono.app.webservice.WebAppTestServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WebAppStartTest
{
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Each test starts its own server and only one may run at a time, so it is stopped after every
     * test.
     */
    @After
    public void stop() throws Exception { WebAppTestServer.stop(); }

    @Test
    public void aboutPageShowsBuildNumberAndDate() throws Exception
    {
        String base = WebAppTestServer.start(null);
        Properties build = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/resources/eas-web-service-build.properties")) { build.load(in); }
        assertTrue(body(call("GET", base + "/about", null))
            .contains(build.getProperty("BuildNumber") + " - " + build.getProperty("BuildDate")));
    }

    @Test
    public void wsdlNamesThisServerAndAMissingResourceIs404() throws Exception
    {
        String base = WebAppTestServer.start(null);
        String wsdl = body(call("GET", base + "/wsdl/SRDWebService.wsdl", null));
        // The location is expected to carry this run's host and port.
        assertTrue(wsdl, wsdl.contains("location=\"" + base + "/services/SRDWebService\""));
        assertEquals(404, call("GET", base + "/wsdl/NoSuch.wsdl", null).getResponseCode());
    }

    @Test
    public void overrideURLWins() throws Exception
    {
        File dir = temp.newFolder();
        Files.write(new File(dir, "SRDWebService.wsdl").toPath(), "<w port=\"${request.serverPort}\"/>".getBytes());
        Properties p = new Properties();
        p.setProperty("resourceOverrideURL", dir.toURI().toString());
        String base = WebAppTestServer.start(p);
        assertEquals("<w port=\"" + new URL(base).getPort() + "\"/>", body(call("GET", base + "/wsdl/SRDWebService.wsdl", null)));
        // Not in the override: the shipped resource.
        assertTrue(body(call("GET", base + "/wsdl/soap/umf-request.xsl", null)).contains("xsl:stylesheet"));
    }
}
