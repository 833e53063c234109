package com.norvono.core.web;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test helper: runs the test web application of src/test/resources/com/norvono/core/web/testapp
 * (its WEB-INF/web.xml registers the core.web filters and servlets) in an embedded Jetty on a free
 * loopback port. Jetty's own webdefault.xml is left out, so its TRACE ban does not hide the filter's.
 */
public class WebTestApp
{
    private static Server server;

    public static String start() throws Exception
    {
        if (System.getProperty("org.eclipse.jetty.LEVEL") == null)
            System.setProperty("org.eclipse.jetty.LEVEL", "WARN");
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        WebAppContext context = new WebAppContext(WebTestApp.class.getResource("testapp").toString(), "/app");
        context.setDefaultsDescriptor(null);
        context.setParentLoaderPriority(true);
        context.setThrowUnavailableOnStartupException(true);
        server.setHandler(context);
        server.start();
        return "http://127.0.0.1:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort() + "/app";
    }

    public static void stop() throws Exception
    {
        if (server != null) server.stop();
        server = null;
    }

    /** An answered HTTP request (body null: none; headers as name, value, ...). */
    public static HttpURLConnection call(String method, String url, String body, String... headers) throws IOException
    {
        HttpURLConnection c = (HttpURLConnection)new URL(url).openConnection();
        c.setRequestMethod(method);
        for (int i = 0; i + 1 < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
        if (body != null)
        {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        c.getResponseCode();
        return c;
    }

    public static byte[] bytes(HttpURLConnection c) throws IOException
    {
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream())
        {
            return (in == null) ? new byte[0] : in.readAllBytes();
        }
    }

    public static String body(HttpURLConnection c) throws IOException
    {
        return new String(bytes(c), StandardCharsets.UTF_8);
    }
}
