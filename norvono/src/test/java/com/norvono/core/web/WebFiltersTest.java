/*
 * Tests of the core.web filters: each sends real HTTP requests to the test web application,
 * started once per class, and checks what ProbeServlet answers through the filters. The
 * session-synchronization test measures concurrency through ProbeServlet's static latch and
 * counters, which it resets before each round. Tests that use them share that state.
 */
package com.norvono.core.web;

import static com.norvono.core.web.WebTestApp.body;
import static com.norvono.core.web.WebTestApp.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class WebFiltersTest
{
    /**
     * Base URL ending in /app, set once in start.
     */
    private static String base;

    @BeforeClass
    public static void start() throws Exception { base = WebTestApp.start(); }

    @AfterClass
    public static void stop() throws Exception { WebTestApp.stop(); }

    @Test
    public void traceRequestFilterAnswersTraceWith403() throws Exception
    {
        // TRACE on a /trace path is refused with 403, GET on it still reaches the servlet, and
        // TRACE elsewhere is not refused.
        assertEquals(403, call("TRACE", base + "/trace/x", null).getResponseCode());
        assertEquals("ok", body(call("GET", base + "/trace/x", null)));
        assertEquals(200, call("TRACE", base + "/plain/x", null).getResponseCode());
    }

    @Test
    public void utf8TextOutputFilterMakesTextResponsesUtf8() throws Exception
    {
        // The whole normalised type is compared, so the filter must both replace the charset with
        // utf-8 and drop the level parameter; the body must decode as UTF-8.
        HttpURLConnection c = call("GET", base + "/utf8/text?type=" + URLEncoder.encode("text/html; charset=ISO-8859-1; level=1", "UTF-8"), null);
        assertEquals("text/html;charset=utf-8", c.getContentType().replace(" ", "").toLowerCase());
        assertEquals("UTF-8 \u00e9\u20ac", body(c));

        c = call("GET", base + "/utf8/text?type=" + URLEncoder.encode("application/xml; charset=ISO-8859-1", "UTF-8"), null);
        // A non-text type keeps its ISO-8859-1 charset.
        assertTrue(c.getContentType(), c.getContentType().toLowerCase().contains("iso-8859-1"));
    }

    @Test
    public void responseHeaderFilterDropsSuppressedHeadersAndHidesPdf() throws Exception
    {
        HttpURLConnection c = call("GET", base + "/headers/x", null);
        assertNull(c.getHeaderField("X-Secret"));
        assertNull(c.getHeaderField("X-Powered-By"));
        assertEquals("1", c.getHeaderField("X-Kept"));
        assertEquals("suppress_header.3 comes after a gap", "1", c.getHeaderField("X-Gap"));
        assertEquals("application/octet-stream", c.getContentType());
    }

    @Test
    public void sessionSynchronizationFilterSerialisesRequestsOfOneSession() throws Exception
    {
        // Sent without a cookie, so it creates the session the later requests join.
        String cookie = sessionCookie(call("GET", base + "/sync/work", null));
        // With 500 ms to meet, two serialised requests never meet: the first times out alone and
        // the peak stays 1.
        assertEquals(1, maxParallel(2, cookie, 500));

        // Sets the session's allowConcurrent flag; 20000 ms is only waited if the two requests
        // fail to meet.
        call("GET", base + "/sync/concurrent", null, "Cookie", cookie);
        assertEquals("allowConcurrent opts out", 2, maxParallel(2, cookie, 20000));

        // A request that opts out while it runs synchronized lets the next one of its session in.
        String other = sessionCookie(call("GET", base + "/sync/x", null));
        ProbeServlet.maxActive.set(0);
        ProbeServlet.meetMillis = 5000;
        ProbeServlet.meet = new CountDownLatch(2);
        ExecutorService pool = Executors.newSingleThreadExecutor();
        try
        {
            Future<Integer> first = pool.submit(() -> call("GET", base + "/sync/concurrent", null, "Cookie", other).getResponseCode());
            while (ProbeServlet.active.get() == 0) Thread.sleep(10);
            assertEquals(200, call("GET", base + "/sync/concurrent", null, "Cookie", other).getResponseCode());
            assertEquals(200, (int)first.get());
        }
        finally
        {
            pool.shutdown();
        }
        // A peak of 2 shows the second request entered before the first finished; otherwise the
        // first would wait 5 s alone and the peak would be 1.
        assertEquals(2, ProbeServlet.maxActive.get());
    }

    @Test
    public void currentHttpSessionFilterExposesTheSession() throws Exception
    {
        HttpURLConnection c = call("GET", base + "/current/id", null);
        String cookie = sessionCookie(c);
        String[] ids = body(c).split(" ");
        // Both ids are equal: the filter exposes the session the container gave the request.
        assertEquals(ids[1], ids[0]);
        // With the cookie, the next request gets the same session.
        assertEquals(ids[0] + " " + ids[0], body(call("GET", base + "/current/id", null, "Cookie", cookie)));
    }

    @Test
    public void overrideParameterRequestAndBestOutputStream() throws Exception
    {
        assertEquals("a=[x] c=[4] d=[5, 6] | a=[x] d=[5, 6] ", body(call("GET", base + "/plain/override?a=1&a=2&b=3&c=4", null)));

        HttpURLConnection c = call("GET", base + "/plain/best", null);
        // Chunked encoding shows the body was streamed without a Content-Length.
        assertEquals("chunked", c.getHeaderField("Transfer-Encoding"));
        assertEquals("best", body(c));
    }

    private static String sessionCookie(HttpURLConnection c)
    {
        String setCookie = c.getHeaderField("Set-Cookie");
        assertNotNull("a session was created", setCookie);
        // Keeps only name=value, dropping attributes such as Path, so it can be sent back as a
        // Cookie header.
        return setCookie.split(";")[0];
    }

    /**
     * Sends n requests of one session at once, each waiting in the servlet up to the given time
     * for all n to be in; returns how many were in the servlet together at most.
     */
    private static int maxParallel(int n, String cookie, long waitMillis) throws Exception
    {
        // Resets the shared state before any request is sent.
        ProbeServlet.maxActive.set(0);
        ProbeServlet.meetMillis = waitMillis;
        ProbeServlet.meet = new CountDownLatch(n);
        // One thread per request, so all n are outstanding at once and can meet.
        ExecutorService pool = Executors.newFixedThreadPool(n);
        try
        {
            List<Future<Integer>> answers = new ArrayList<>();
            for (int i = 0; i < n; i++)
                answers.add(pool.submit(() -> call("GET", base + "/sync/work", null, "Cookie", cookie).getResponseCode()));
            // Waiting for every answer means all requests have left the servlet before maxActive
            // is read.
            for (Future<Integer> answer : answers)
                assertEquals(200, (int)answer.get());
        }
        finally
        {
            pool.shutdown();
        }
        return ProbeServlet.maxActive.get();
    }
}
