/*
 * Tests PipelinePool, built by WebServiceUtilities from numbered pipelineURL properties, against
 * PipelineServer instances on loopback ports. Requests go in as DOM documents through process. The
 * tests check how replies are spread over the pipelines that are up, and how a down pipeline or an
 * error reply becomes an exception. They also check that a request waiting for a busy pipeline
 * lets a later one take a free slot, and how many TCP connections a run of requests opens. Every
 * PipelineServer a test starts is stopped in a finally block.
 */
package com.norvono.app.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norvono.stub.pipeline.PipelineServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

public class PipelinePoolTest
{
    /**
     * Malformed text throws here and fails the test; the builder is not namespace-aware.
     */
    static Document xml(String text) throws Exception
    {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    static PipelinePool pool(String... urls)
    {
        Properties p = new Properties();
        // Keys count from 1 in argument order, so pool(u, v) sets pipelineURL.1=u and
        // pipelineURL.2=v, and no other property is set.
        for (int i = 0; i < urls.length; i++) p.setProperty("pipelineURL." + (i + 1), urls[i]);
        return new WebServiceUtilities(p).getPipelinePool();
    }

    @Test
    public void spreadsRequestsOverThePipelinesThatAreUp() throws Exception
    {
        int a = PipelineServer.start(0), b = PipelineServer.start(0);
        try
        {
            // The first URL's query sets concurrency=2 and maxRequests=1. The third points at a
            // port nothing listens on, which the pool is expected to pass over.
            PipelinePool pool = pool("http://127.0.0.1:" + a + "/?concurrency=2&maxRequests=1",
                "http://127.0.0.1:" + b + "/", "http://127.0.0.1:" + WebAppTestServer.downPort() + "/");
            Set<String> ids = new HashSet<>();
            for (int i = 0; i < 6; i++)
            {
                Document reply = pool.process(xml("<UMF_ENTITY><NAME>n" + i + "</NAME></UMF_ENTITY>"));
                // The names n0 to n5 all differ, so no reply may report a merge.
                assertEquals("0", reply.getElementsByTagName("_MERGED").item(0).getTextContent());
                ids.add(reply.getElementsByTagName("_ENTITYID").item(0).getTextContent());
            }
            // Six distinct records: each pipeline numbers its entities from 1, so a repeated id means both served.
            assertTrue(ids.toString(), ids.size() < 6);
        }
        finally
        {
            PipelineServer.stop(a);
            PipelineServer.stop(b);
        }
    }

    @Test
    public void reportsADownPipelineAndTurnsAnErrorReplyIntoAnException() throws Exception
    {
        int down = WebAppTestServer.downPort();
        try
        {
            // The expected message names the URL followed by " (DOWN)", with any text but '<'
            // allowed between the slash and that marker.
            pool("http://127.0.0.1:" + down + "/").process(xml("<UMF_ENTITY><NAME>x</NAME></UMF_ENTITY>"));
            // fail throws AssertionError, which neither catch clause below catches, so the test
            // ends here if process returns normally.
            fail();
        }
        catch (ConnectException e) { assertTrue(e.getMessage(), e.getMessage().matches(".*127\\.0\\.0\\.1:" + down + "/[^<]* \\(DOWN\\).*")); }

        // An empty Document with no root element goes to a live pipeline, and the error reply's
        // XML is expected inside the exception message.
        int up = PipelineServer.start(0);
        try
        {
            pool("http://127.0.0.1:" + up + "/").process(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
            fail();
        }
        catch (Exception e) { assertTrue(e.getMessage(), e.getMessage().contains("<SYSTEM_MESSAGES>")); }
        finally { PipelineServer.stop(up); }
    }

    @Test
    public void aRequestWaitingForABusyPipelineDoesNotHoldBackOneThatAFreeSlotServes() throws Exception
    {
        // This test only acquires and releases pipelines and never calls process, so nothing has
        // to listen on ports 1 and 2.
        PipelinePool pool = pool("http://127.0.0.1:1/", "http://127.0.0.1:2/");
        pool.preProcess();
        Pipeline busy = pool.acquirePipeline();
        // The first waiter was refused by the other pipeline and now waits for the busy one.
        FutureTask<Pipeline> refused = new FutureTask<>(() -> {
            pool.preProcess();
            pool.releasePipeline(pool.acquirePipeline());
            // With busy still held, this second acquire has to wait. The loop after start polls
            // every 10 ms until this thread shows TIMED_WAITING, so next starts only once this
            // waiter is queued.
            return pool.acquirePipeline();
        });
        Thread first = new Thread(refused);
        first.start();
        while (first.getState() != Thread.State.TIMED_WAITING) Thread.sleep(10);
        FutureTask<Pipeline> next = new FutureTask<>(() -> { pool.preProcess(); return pool.acquirePipeline(); });
        new Thread(next).start();
        try
        {
            // The two-second timeout turns a second waiter held behind the first into a
            // TimeoutException instead of a hang. That waiter must get the other pipeline, not
            // busy.
            assertNotSame(busy, next.get(2, TimeUnit.SECONDS));
        }
        finally
        {
            // Released in finally so the waiting thread is freed even when the assertion fails.
            pool.releasePipeline(busy);
        }
        // No timeout here: the first waiter is expected to get exactly the pipeline just released.
        assertSame(busy, refused.get());
    }

    /** Sends requests one after another through a loopback relay to the stand-in; returns the connections the pool opened. */
    static int connectionsFor(String parameters, int requests) throws Exception
    {
        int up = PipelineServer.start(0);
        AtomicInteger accepted = new AtomicInteger();
        try (ServerSocket relay = new ServerSocket(0, 50, InetAddress.getLoopbackAddress()))
        {
            // For each accepted client the thread opens a fresh connection to the PipelineServer,
            // counts it and copies bytes both ways on two daemon threads. accept throws once the
            // relay is closed at the end of the try, which ends the loop.
            Thread acceptor = new Thread(() -> {
                try
                {
                    while (true)
                    {
                        Socket client = relay.accept(), server = new Socket(InetAddress.getLoopbackAddress(), up);
                        accepted.incrementAndGet();
                        pump(client, server);
                        pump(server, client);
                    }
                }
                catch (IOException closed) { }
            });
            acceptor.setDaemon(true);
            acceptor.start();
            // The pool's URL names the relay, so every connection the pool opens passes through
            // accept and is counted.
            PipelinePool pool = pool("http://127.0.0.1:" + relay.getLocalPort() + "/" + parameters);
            for (int i = 0; i < requests; i++)
                pool.process(xml("<UMF_ENTITY><NAME>r" + i + "</NAME></UMF_ENTITY>"));
            return accepted.get();
        }
        finally { PipelineServer.stop(up); }
    }

    /**
     * Copies one direction until end of stream or an IO error; the thread is a daemon so it cannot
     * keep the JVM running.
     */
    static void pump(Socket from, Socket to)
    {
        Thread t = new Thread(() -> {
            try { from.getInputStream().transferTo(to.getOutputStream()); } catch (IOException closed) { }
        });
        t.setDaemon(true);
        t.start();
    }

    @Test
    public void reusesConnectionsUpToMaxRequests() throws Exception
    {
        // Four sequential requests with default parameters are expected to share a single
        // connection.
        assertEquals(1, connectionsFor("", 4));
        // maxRequests=1: a connection is reused once, so two requests a connection.
        assertEquals(2, connectionsFor("?maxRequests=1", 4));
    }
}
