package com.norvono.app.webservice;

import com.norvono.stub.pipeline.PipelineServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test helper: starts the pipeline stand-in and the web application of src/main/webapp (its real
 * WEB-INF/web.xml) in an embedded Jetty on a free loopback port. com.norvono.home points at a
 * temporary copy of the shipped srd/ folder whose webservices.properties names the stand-in
 * (pipelineURL) and takes the given overrides. One server at a time.
 */
public class WebAppTestServer
{
    public static final String CONTEXT_PATH = "/norvono";

    private static Server server;
    private static WebAppContext context;
    private static int pipelinePort;
    private static File home;

    static
    {
        if (System.getProperty("org.eclipse.jetty.LEVEL") == null)
            System.setProperty("org.eclipse.jetty.LEVEL", "WARN");
    }

    /** Starts both and returns the base URL of the web application, e.g. http://127.0.0.1:4711/norvono */
    public static String start(Properties overrides) throws Exception
    {
        pipelinePort = PipelineServer.start(0);
        home = Files.createTempDirectory("srd-home").toFile();
        for (File f : new File("srd").listFiles())
            if (f.isFile()) Files.copy(f.toPath(), new File(home, f.getName()).toPath());
        Properties props = new Properties();
        try (InputStream in = new FileInputStream("srd/webservices.properties")) { props.load(in); }
        props.setProperty("pipelineURL", "http://127.0.0.1:" + pipelinePort + "/");
        if (overrides != null) props.putAll(overrides);
        try (OutputStream out = new FileOutputStream(new File(home, "webservices.properties"))) { props.store(out, null); }
        System.setProperty("com.norvono.home", home.getPath());

        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        context = new WebAppContext("src/main/webapp", CONTEXT_PATH);
        context.setParentLoaderPriority(true);
        context.setThrowUnavailableOnStartupException(true);
        server.setHandler(context);
        server.start();
        return "http://127.0.0.1:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort() + CONTEXT_PATH;
    }

    /** The running web application, e.g. to add a servlet for a test. */
    public static WebAppContext context() { return context; }

    /** An HTTP request (body null: none; headers as name, value, ...); returns the connection, answered. */
    public static HttpURLConnection call(String method, String url, String body, String... headers) throws IOException
    {
        HttpURLConnection c = (HttpURLConnection)new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        for (int i = 0; i + 1 < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
        if (body != null)
        {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        c.getResponseCode();
        return c;
    }

    /** The body of an answered connection, error or not. */
    public static String body(HttpURLConnection c) throws IOException
    {
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream())
        {
            return (in == null) ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A SOAP 1.1 envelope around the body; prefix ns is urn:webservice.app.norvono.com. */
    public static String envelope(String body)
    {
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
            + " xmlns:ns=\"urn:webservice.app.norvono.com\"><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
    }

    /** A loopback port nothing listens on. */
    public static int downPort() throws IOException
    {
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    public static void stop() throws Exception
    {
        if (server != null) server.stop();
        PipelineServer.stop(pipelinePort);
        if (home != null)
            try (Stream<Path> files = Files.walk(home.toPath()))
            {
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        server = null;
        context = null;
        home = null;
    }
}
