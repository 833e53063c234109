/*
 * Tests RestDispatcherServlet end to end: requests under /rest are matched against path mappings,
 * their parameters are gathered from the path, the query and parsed bodies, the request is
 * forwarded to ItemServlet, and its map result is written by the serializer that Accept and
 * Accept-Charset select. The nested classes are the application's plug-ins, each configured
 * through doInit properties: LineParser reads text/x-lines bodies, ItemSerializer writes maps with
 * a prefix, and ItemServlet returns its parameters plus its method as the result.
 */
package com.norvono.core.web.rest;

import static com.norvono.core.web.WebTestApp.body;
import static com.norvono.core.web.WebTestApp.call;
import static org.junit.Assert.assertEquals;

import com.norvono.core.net.http.ContentType;
import com.norvono.core.web.WebTestApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.servlet.GenericServlet;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * RestDispatcherServlet as the test web application registers it (WEB-INF/web.xml, rest-dispatch.xml),
 * with the web application's own parameter parser, result serializer and target servlet below.
 */
public class RestDispatcherServletTest
{
    private static String base;

    @BeforeClass
    public static void start() throws Exception { base = WebTestApp.start(); }

    @AfterClass
    public static void stop() throws Exception { WebTestApp.stop(); }

    @Test
    public void forwardsRestRequestsWithPathParametersThroughParsersAndSerializers() throws Exception
    {
        // id comes from the path segment 42 and q from the query; the body is the configured
        // prefix, item, followed by the sorted map's text.
        HttpURLConnection c = call("GET", base + "/rest/items/42?q=1", null, "Accept", "application/x-item");
        assertEquals("application/x-item", c.getContentType());
        assertEquals("item{id=[42], method=get, q=[1]}", body(c));

        c = call("POST", base + "/rest/shelves/top/items/7", "colour:red\nsize:L", "Content-Type", "text/x-lines", "Accept", "*/*");
        assertEquals("item{colour=[red], id=[7], method=post, shelf=[shelf-top], size=[L]}", body(c));
    }

    @Test
    public void mappingAndNegotiationRules() throws Exception
    {
        assertEquals("no mapping matches", 404, call("GET", base + "/rest/items/x", null).getResponseCode());
        assertEquals("the whole path info must match", 404, call("GET", base + "/rest/items/42/more", null).getResponseCode());
        assertEquals("no path info", 404, call("GET", base + "/rest", null).getResponseCode());
        assertEquals("no servlet item-delete", 404, call("DELETE", base + "/rest/shelves/top/items/7", null).getResponseCode());

        // The body starting with item shows ItemSerializer answered, even though text/plain has
        // the higher quality.
        HttpURLConnection c = call("GET", base + "/rest/items/5", null, "Accept", "application/x-item;q=0.2, text/plain");
        assertEquals("item", body(c).substring(0, 4));
        c = call("GET", base + "/rest/items/5", null, "Accept", "text/*", "Accept-Charset", "iso-8859-1;q=0.5, utf-16");
        // Spacing and case of the charset parameter are normalised before comparing.
        assertEquals("text/plain; charset=utf-16", c.getContentType().replace(";charset", "; charset").toLowerCase());
        // No prefix here, so this text came from a serializer other than ItemSerializer.
        assertEquals("{id=[5], method=get}", new String(WebTestApp.bytes(c), StandardCharsets.UTF_16));
        // No serializer offers image/png, and the dispatcher answers 500.
        assertEquals(500, call("GET", base + "/rest/items/5", null, "Accept", "image/png").getResponseCode());
    }

    /** The target of the forwards: answers its method and parameters through the REST response. */
    public static class ItemServlet extends GenericServlet
    {
        @Override
        public void service(ServletRequest req, ServletResponse res) throws IOException
        {
            // The casts rely on the dispatcher's REST request and response; if the servlet were
            // called directly, they would throw ClassCastException.
            RestServletRequest request = (RestServletRequest)req;
            // The TreeMap copy sorts the keys, so the written text has a fixed order; method is
            // lower-cased, e.g. POST gives post.
            Map<String, Object> result = new TreeMap<String, Object>(request.getParameters());
            result.put("method", request.getMethod().toLowerCase());
            ((RestServletResponse)res).sendResult(result);
        }
    }

    /** Reads "name<separator>value" lines of a text/x-lines body. */
    public static class LineParser extends AbstractParameterParser
    {
        private String separator;

        @Override
        protected void doInit(Properties properties) { separator = properties.getProperty("separator"); }

        public boolean supports(HttpServletRequest request)
        {
            // String.valueOf turns a missing content type into "null", which is not supported,
            // instead of throwing.
            return String.valueOf(request.getContentType()).startsWith("text/x-lines");
        }

        public Map<String, List<String>> parseParameters(HttpServletRequest request) throws IOException
        {
            Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
            BufferedReader in = request.getReader();
            for (String line = in.readLine(); line != null; line = in.readLine())
            {
                // The limit 2 splits at the first separator only, so a value may contain it; a
                // line without the separator leaves one element, and pair[1] throws
                // ArrayIndexOutOfBoundsException.
                String[] pair = line.split(separator, 2);
                // A repeated name collects its values in line order.
                params.computeIfAbsent(pair[0], k -> new ArrayList<String>()).add(pair[1]);
            }
            return params;
        }
    }

    /** Writes maps as application/x-item: the configured prefix and the map's text. */
    public static class ItemSerializer extends AbstractResultSerializer
    {
        private String prefix;

        @Override
        protected void doInit(Properties properties) { prefix = properties.getProperty("prefix"); }

        public double supports(RestServletRequest request, HttpServletResponse response, Object result)
        {
            // The score is how well application/x-item matches the request's Accept; anything
            // other than a map scores 0.
            return (result instanceof Map) ? getBestMatchingContentType(request, "application", "x-item", null) : 0;
        }

        public boolean supports(ContentType ct, Object result)
        {
            // Checks the same type and result class, without Accept negotiation.
            return ct.matches("application", "x-item") && result instanceof Map;
        }

        public void serializeResult(RestServletRequest request, HttpServletResponse response, Object result) throws IOException
        {
            // The type carries no charset; the bytes are UTF-8 because the other overload gets
            // UTF-8 and ignores the null ContentType.
            response.setContentType("application/x-item");
            serializeResult(null, "UTF-8", response.getOutputStream(), result);
        }

        public void serializeResult(ContentType ct, String defaultCharset, OutputStream out, Object result) throws IOException
        {
            // Writes the prefix and then the result's toString, e.g. item{id=[42], method=get,
            // q=[1]}.
            out.write((prefix + result).getBytes(defaultCharset));
        }
    }
}
