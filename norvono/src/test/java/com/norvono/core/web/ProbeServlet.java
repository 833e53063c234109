/*
 * Answers GET requests of the test web application with a behaviour chosen by servlet path plus
 * path info, so each path exercises one filter or helper. Depending on the path it echoes the
 * request encoding with non-ASCII text, sets headers and a PDF type, counts requests that meet at
 * a shared latch, prints session ids, lists override parameters, or writes through the best output
 * stream. The static counters and latch are read and reset by the tests running in the same JVM.
 */
package com.norvono.core.web;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** The test web application's servlet behind the core.web filters; what it does depends on its path. */
public class ProbeServlet extends HttpServlet
{
    /**
     * Number of /sync requests inside the servlet right now: raised on entry, lowered after the
     * latch wait.
     */
    static final AtomicInteger active = new AtomicInteger();
    /**
     * Highest value active has reached since a test last set it to 0; two requests of one
     * serialised session leave it at 1, two running together make it 2.
     */
    static final AtomicInteger maxActive = new AtomicInteger();
    /** /sync/work waits here, at most meetMillis, for the other requests of a test. */
    static volatile CountDownLatch meet = new CountDownLatch(0);
    /**
     * Timeout of the latch wait; the tests set it before they replace meet.
     */
    static volatile long meetMillis;

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        // A null path info still gives a string, ending in "null", which falls to default.
        switch (req.getServletPath() + req.getPathInfo())
        {
            case "/utf8/text":
                resp.setContentType(req.getParameter("type"));
                // Echoes the request encoding and two non-ASCII characters, so the test sees which
                // charset the request and the writer used.
                resp.getWriter().print(req.getCharacterEncoding() + " \u00e9\u20ac");
                break;
            case "/headers/x":
                // Mixes setHeader and addHeader and header-name case; the test expects X-Secret
                // and x-powered-by removed and X-Kept and X-Gap kept.
                resp.setHeader("X-Secret", "1");
                resp.addHeader("x-powered-by", "me");
                resp.setHeader("X-Kept", "1");
                resp.addHeader("X-Gap", "1");
                resp.setContentType("application/pdf");
                break;
            case "/sync/concurrent":
                // No break: after marking the session, control falls through into /sync/work.
                req.getSession().setAttribute(SessionSynchronizationFilter.ALLOW_CONCURRENT_KEY, Boolean.TRUE);
                // and then works like /sync/work
            case "/sync/work":
                // Atomically keeps the larger of maxActive and the new count, so racing requests
                // cannot lose a higher peak.
                maxActive.accumulateAndGet(active.incrementAndGet(), Math::max);
                meet.countDown();
                // Requests that run together all count down and pass at once; a request that runs
                // alone waits the full meetMillis. An interrupt is restored on the thread, not
                // rethrown.
                try { meet.await(meetMillis, TimeUnit.MILLISECONDS); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
                active.decrementAndGet();
                break;
            case "/current/id":
                // getSession(false) reads the session without creating one.
                resp.getWriter().print(CurrentHTTPSession.getSession().getId() + " " + req.getSession(false).getId());
                break;
            case "/plain/override":
                // b maps to null and d to two values; the test sends a=1&a=2&b=3&c=4.
                Map<String, Object> override = new LinkedHashMap<>();
                override.put("a", "x");
                override.put("b", null);
                override.put("d", new String[] { "5", "6" });
                resp.getWriter().print(describe(new HttpOverrideParameterRequest(req, override, false)) + "| "
                                       + describe(new HttpOverrideParameterRequest(req, override)));
                break;
            case "/plain/best":
                try (OutputStream out = WebUtilities.getBestOutputStream(req, resp))
                {
                    out.write("best".getBytes(StandardCharsets.US_ASCII));
                }
                break;
            default:
                resp.getWriter().print("ok");
        }
    }

    private static String describe(HttpServletRequest req)
    {
        StringBuilder s = new StringBuilder();
        // The TreeSet sorts the names so the text does not depend on the request's name order,
        // e.g. "a=[x] c=[4] ".
        for (String name : new TreeSet<String>(Collections.list(req.getParameterNames())))
            s.append(name).append('=').append(Arrays.toString(req.getParameterValues(name))).append(' ');
        return s.toString();
    }
}
