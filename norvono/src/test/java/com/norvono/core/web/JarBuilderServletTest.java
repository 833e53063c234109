/*
 * Starts the test web application once for the class and checks over HTTP that JarBuilderServlet
 * builds an archive named by the request path. It lists entries from a table of contents, takes
 * version-specific entries by the number in the name, sets the content type by extension, answers
 * 404 for a path without a version or an application without contents, and gives the newest
 * entry's time as Last-Modified. The entries helper reads each archive entry into text for the
 * checks.
 */
package com.norvono.core.web;

import static com.norvono.core.web.WebTestApp.call;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * JarBuilderServlet as the test web application registers it: /jars/(app)-(ver).jar, table of contents
 * testjar/(app).toc, lib/*.txt entries from testjar/v(ver)/ through the ENTRY_TOKEN "version", all
 * other entries from testjar/common/.
 */
public class JarBuilderServletTest
{
    /**
     * Base URL returned by the start method, shared by every test in the class.
     */
    private static String base;

    @BeforeClass
    public static void start() throws Exception { base = WebTestApp.start(); }

    @AfterClass
    public static void stop() throws Exception { WebTestApp.stop(); }

    @Test
    public void buildsTheJarNamedByThePathFromTheTableOfContents() throws Exception
    {
        // The path splits into application demo and version 1.
        HttpURLConnection c = call("GET", base + "/jars/demo-1.jar", null);
        assertEquals(200, c.getResponseCode());
        assertEquals("application/java-archive", c.getContentType());
        JarInputStream jar = new JarInputStream(new ByteArrayInputStream(WebTestApp.bytes(c)));
        // The manifest title is the application name taken from the path.
        assertEquals("demo", jar.getManifest().getMainAttributes().getValue("Implementation-Title"));
        Map<String, String> entries = entries(jar);
        // The LinkedHashMap keeps archive order, so lib/version.txt comes before lib/notes.txt.
        assertEquals("[lib/version.txt, lib/notes.txt]", entries.keySet().toString());
        // version.txt comes from the v1 folder, notes.txt from the common one.
        assertEquals("one\n", entries.get("lib/version.txt"));
        assertEquals("shared notes\n", entries.get("lib/notes.txt"));

        // The zip variant is still read as a jar stream; version 2 gives the two text.
        entries = entries(new JarInputStream(new ByteArrayInputStream(WebTestApp.bytes(call("GET", base + "/jars/demo-2.zip", null)))));
        assertEquals("two\n", entries.get("lib/version.txt"));
    }

    @Test
    public void pathPatternTableOfContentsAndTimes() throws Exception
    {
        // A name with no version part does not match the path pattern.
        assertEquals(404, call("GET", base + "/jars/demo.jar", null).getResponseCode());
        assertEquals("no table of contents", 404, call("GET", base + "/jars/other-1.jar", null).getResponseCode());

        HttpURLConnection c = call("GET", base + "/jars/demo-1.zip", null);
        // The extension decides the content type: zip here, java-archive for jar.
        assertEquals("application/zip", c.getContentType());
        // The US locale lets the day and month names parse whatever the default locale is.
        SimpleDateFormat toc = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
        // getLastModified reads the header as epoch milliseconds, so it is compared with the
        // parsed time in milliseconds.
        assertEquals("the newest entry", toc.parse("Wed Dec 16 08:30:00 UTC 2026").getTime(), c.getLastModified());
    }

    private static Map<String, String> entries(JarInputStream jar) throws IOException
    {
        Map<String, String> entries = new LinkedHashMap<>();
        // readAllBytes on a JarInputStream stops at the end of the current entry, so each value
        // holds one entry's text decoded as UTF-8.
        for (JarEntry e = jar.getNextJarEntry(); e != null; e = jar.getNextJarEntry())
            entries.put(e.getName(), new String(jar.readAllBytes(), StandardCharsets.UTF_8));
        return entries;
    }
}
