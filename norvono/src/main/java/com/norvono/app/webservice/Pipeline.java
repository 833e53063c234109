package com.norvono.app.webservice;

import com.norvono.core.io.IOUtilities;
import com.norvono.core.net.NetUtilities;
import com.norvono.core.text.TextUtilities;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLSocketFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A utility class for managing a pool of HTTP connections to a pipeline.  This class manages
 * the connections outside the scope of their use so that they can be reused across requests.
 *
 */
@SuppressWarnings("unchecked")
public class Pipeline
{
    /**
     * The carriage return value.
     */
    private static final int CR = 0x0d;

    /**
     * The line feed value.
     */
    private static final int LF = 0x0a;

    /**
     * The pattern for matching a status code.
     */
    private static final Pattern STATUS_CODE_PATTERN = Pattern.compile("[12345][0-9][0-9]");

    /**
     * The pattern to match content length.
     */
    private static final Pattern CONTENT_LENGTH_PATTERN = Pattern.compile(
        "(?i)Content-Length:[ ]*([0-9]+)[ ]*");

    /**
     * The pattern to match content type.
     */
    private static final Pattern CONTENT_TYPE_PATTERN = Pattern.compile(
        "(?i)Content-Type:.*");

    /**
     * The pattern to match chunk encoding.
     */
    private static final Pattern CHUNKED_PATTERN = Pattern.compile(
        "(?i)Transfer-Encoding:[ ]*chunked[ ]*");

    /**
     * The content type HTTP header in ASCII.
     */
    private static final byte[] CONTENT_TYPE_HEADER;

    /**
     * The cache control HTTP header in ASCII.
     */
    private static final byte[] CACHE_CONTROL_HEADER;

    /**
     * The pragma HTTP header in ASCII.
     */
    private static final byte[] PRAGMA_NO_CACHE_HEADER;

    /**
     * The user agent HTTP header in ASCII.
     */
    private static final byte[] USER_AGENT_HEADER;

    /**
     * The empty line separating the headers from the content in ASCII.
     */
    private static final byte[] EMPTY_LINE;

    /**
     * Convert the headers strings to ASCII.
     */
    static
    {
        // convert our user headers to ASCII upon loading of the class
        byte[] contentType     = null;
        byte[] cacheControl    = null;
        byte[] pragmaNoCache   = null;
        byte[] userAgent       = null;
        byte[] emptyLine       = null;

        try
        {
            contentType     = "Content-Type: text/xml\r\n".getBytes("ASCII");
            cacheControl    = "Cache-Control: no-cache\r\n".getBytes("ASCII");
            pragmaNoCache   = "Pragma: no-cache\r\n".getBytes("ASCII");
            userAgent       = "User-Agent: IBM InfoSphere Identity Insight\r\n".getBytes("ASCII");
            emptyLine       = "\r\n".getBytes("ASCII");

        }
        catch(Exception e)
        {
            throw new ExceptionInInitializerError(e);
        }
        finally
        {
            CONTENT_TYPE_HEADER   = contentType;
            CACHE_CONTROL_HEADER  = cacheControl;
            PRAGMA_NO_CACHE_HEADER = pragmaNoCache;
            USER_AGENT_HEADER     = userAgent;
            EMPTY_LINE            = emptyLine;
        }
    }

    /**
     * The static transformer factory for creating transformers.
     */
    private static final TransformerFactory TRANSFORMER_FACTORY
        = TransformerFactory.newInstance();

    /**
     * The default send buffer size to send content with.
     */
    public static final int DEFAULT_SEND_BUFFER_SIZE = 16384;

    /**
     * The logger for this class.
     */
    private static final Logger LOGGER
        = Logger.getLogger(Pipeline.class.getName());

    /**
     * The URL of this pipeline.
     */
    private PipelineURL pipelineURL;

    /**
     * The pre-cached request line.
     */
    private byte[] requestLine;

    /**
     * The pre-cached host header.
     */
    private byte[] hostHeader;

    /**
     * The list of available pipeline connections.
     */
    private List availableConnections;

    /**
     * The internal monitor.
     */
    private final Object monitor;

    /**
     * The last known state of the connection.
     */
    private String lastKnownState;

    /**
     * The thread local to use to obtain a transformer.
     */
    private ThreadLocal threadTransformer;

    /**
     * Constructs with the pipeline URL.
     *
     * @param pipelineURL The pipeline URL.
     */
    public Pipeline(PipelineURL pipelineURL)
    {
        // check for proper construction arguments and state
        if (pipelineURL == null)
        {
            throw new NullPointerException(
                "The specified pipeline URL cannot be null.");
        }

        // default the instance members
        this.pipelineURL = pipelineURL;

        // obtain the host and port and path
        String host = this.pipelineURL.getHost();
        int    port = this.pipelineURL.getPort();
        String path = this.pipelineURL.getPath();

        // pre-cache the strings for the request line and the host header
        String requestLineText = (
            "POST " + path + " HTTP/1.1" + "\r\n");

        String hostHeaderText = (
            "Host: " + host + ":" + port + "\r\n");

        // convert the strings to ASCII
        try
        {
            this.requestLine = requestLineText.getBytes("ASCII");
            this.hostHeader  = hostHeaderText.getBytes("ASCII");

        }
        catch(UnsupportedEncodingException cannotHappen)
        {
            throw new IllegalStateException(
                "ASCII encoding is apparently not supported by JRE");
        }

        // default the last known state and the monitor
        this.lastKnownState = "NEW";
        this.monitor        = new Object();

        // default the list of available sockets
        int concurrency = this.pipelineURL.getConcurrency();
        this.availableConnections = new ArrayList(concurrency);
        for (int index = 0; index < concurrency; index++)
        {
            this.availableConnections.add(null);
        }

        // default the thread local for transformers
        this.threadTransformer = new ThreadLocal();
    }

    /**
     * Gets the pipeline URL.
     * 
     * @return The pipeline URL.
     */
    public PipelineURL getPipelineURL()
    {
        return this.pipelineURL;
    }

    /**
     * Gets a string description of the pipeline.
     * 
     * @return The string description of the pipeline.
     */
    public String toString()
    {
        return this.pipelineURL.toString();
    }

    /**
     * Get a string description of this pipeline connection, including it's
     * last known state.
     * 
     * @return A string description of this pipeline connection, including it's
     * last known state.
     */
    public String toStateString()
    {
        String s;

        synchronized(this.monitor)
        {
            s = (this.toString() + " (" + this.lastKnownState + ")");
        }

        return s;
    }

    /**
     * Get a transfomer for transforming a DOM to output and input streams.
     * 
     * @return The transformer to use.
     */
    protected Transformer getTransformer()
    {
        // get the thread local transformer
        Transformer transformer = (Transformer) this.threadTransformer.get();

        // create the thread local transformer if unavailable
        if (transformer == null)
        {
            try
            {
                // create and default the transformer
                transformer = TRANSFORMER_FACTORY.newTransformer();
                transformer.setOutputProperty("omit-xml-declaration", "yes");

            }
            catch (TransformerException e)
            {
                throw new RuntimeException(
                    "Unexpected failure in creation" + "of transformer.", e);
            }

            // set the transformer for the current thread
            this.threadTransformer.set(transformer);
        }

        // return the transformer
        return transformer;
    }

    /**
     * Sends a message to the pipeline and obtains a receiver for the response.
     * 
     * @param request The message to send.
     * 
     * @return The resulting receiver, or <tt>null</tt> if the pipeline is
     *         currently busy (no available connections) or down.
     */
    public Receiver send(Document request) throws Exception
    {
        // check if receiver sent its request download (in case of exception)
        boolean success = false;

        // check if we reserved a connection (in case of exception)
        boolean reserved = false;
        
        // the connection and its streams
        Connection conn = null;
        OutputStream os = null;
        InputStream  is = null;

        // generate a thread ID for tracing
        Thread currentThread = Thread.currentThread();
        int    threadID      = System.identityHashCode(currentThread);

        // get the host, port, timeouts, and max requests for the active pipe
        PipelineURL           pipeURL = this.getPipelineURL();
        String                   host = pipeURL.getHost();
        int                      port = pipeURL.getPort();
        long                   readTO = pipeURL.getReadTimeout();
        int                  maxReq   = pipeURL.getMaxRequests();
        long                 maxIdle  = (long) (readTO * 0.80);

        if (LOGGER.isLoggable(Level.FINE))
        {
            LOGGER.fine("MAX IDLE TIME PER CONNECTION : " + maxIdle);
            LOGGER.fine("MAX REQUESTS PER CONNECTION  : " + maxReq);
        }

        try
        {
            // trace a message
            if (LOGGER.isLoggable(Level.FINER))
            {
                LOGGER.finer("Attempting to send via pipeline: " + this);
            }

            // claim an available connection
            synchronized (this.monitor)
            {
                // check if there are no connections available
                if (this.availableConnections.size() == 0)
                {
                    // trace and bail
                    LOGGER.fine("No available connections for pipeline (" + this + "): "
                                + threadID);

                    // update the last known state
                    this.lastKnownState = "BUSY";

                    // return null, the pipeline is busy
                    return null;
                }

                // obtain the connection and set removed status to true
                conn = (Connection) this.availableConnections.remove(0);
                reserved = true;
            }

            // trace that we obtained an available connection
            if (LOGGER.isLoggable(Level.FINE))
            {
                LOGGER.fine("Found available connection for pipeline: " + conn + " ("
                            + ((conn == null) ? "DISCONNECTED" : "CONNECTED") + " / " + conn
                            + "): " + threadID);
            }

            // check if we were able to obtain a connection
            if (conn != null)
            {
                // trace that we obtained a candidate valid connection
                LOGGER.fine("Found open connection to pipeline (" + conn + "): " + threadID);

                // update the last use (and obtain the idle time)
                long idleTime = conn.updateLastUsage();

                // get the number of requests made on this connection
                int  requestCount = conn.incrementRequestCount();

                // check if the connection has idled too long
                if ((maxIdle > 0L) && (idleTime > maxIdle))
                {
                    // trace the fact that we are closing
                    LOGGER.fine("Closing connection to pipeline (" + conn + ")"
                                + " due to " + "long idle time (" + idleTime + "ms) : " + threadID);

                    // close the connection
                    conn.close();
                    conn = null;
                }

                // check if the connection has been used too much
                if ((conn != null) && (maxReq > 0) && (requestCount > maxReq))
                {
                    // trace the fact that we are closing
                    LOGGER.fine("Closing connection to pipeline (" + conn + ")"
                                + " due to maximum requests " + "exceeded: " + threadID);

                    // close the connection and remove reference to connection
                    conn.close();
                    conn = null;
                }
            }

            // check if we have an open connection
            if (conn != null)
            {
                // trace the fact that we have the candidate connection
                LOGGER.fine("Validated open connection to pipeline (" + conn + "): " + threadID);

                try
                {
                    // prepare the connection for short sending of the header
                    conn.prepareToSendHeader();

                    // set the out and in stream with our open connection
                    os = conn.getOutputStream();
                    is = conn.getInputStream();

                    // write the header data
                    this.beginHTTPRequest(os);

                    // check if something is available to be read
                    int availableBytes = is.available();
                    if (availableBytes > 0)
                    {
                        // trace the fact that we are outside of being in sync
                        LOGGER.warning("Discarding out-of-sync pipeline connection (" + this
                                       + ") with " + availableBytes + " available "
                                       + "bytes to be read: " + threadID);

                        // something went wrong, we have bytes available that
                        // have not yet been read - at the beginning!
                        throw new IOException(
                            "Current pipeline connection is out of " + "sync and must be discarded.  availableBytes=[ "
                                + availableBytes + " ]");
                    }

                    try
                    {
                        // test that we are not at EOF
                        conn.setBlocking(false);
                        int testByte = is.read();

                        // check if we reached the end of the stream
                        if (testByte < 0)
                        {
                            throw new IOException("The pipeline (" + this + ") has closed "
                                                  + "the socket: " + threadID);
                        }
                    }
                    catch (SocketTimeoutException ignore)
                    {
                        // this exception should occur since there is currently
                        // nothing immediately available to be read (read would
                        // block)
                    }
                    finally
                    {
                        // reset blocking back to true
                        conn.setBlocking(true);
                    }
                }
                catch (IOException e)
                {
                    // close the connection - we have lost contact with the
                    // server this may be a false exception due half open and 
                    // hopefully will be detected, either way we have to create
                    // a new connection
                    try
                    {
                        conn.close();
                    }
                    catch (Exception ignore)
                    {
                        // ignore the exception
                    }

                    // null out the connection
                    conn = null;

                    // trace that the connection is now closed
                    LOGGER.fine("Connection for pipeline (" + this + ") already closed: " + threadID);
                }
            }

            // reconnect to the pipe URL (if no connection or we were closed)
            if (conn == null)
            {
                try
                {
                    // trace that we are connecting
                    LOGGER.fine("Connecting pipeline (" + this + "): " + threadID);

                    // create a connection
                    conn = new Connection(host, port);

                    // issue the HTTP header on the new connection
                    os = conn.getOutputStream();
                    this.beginHTTPRequest(os);

                    // update the last known state
                    synchronized (this.monitor)
                    {
                        this.lastKnownState = "ALIVE";
                    }
                }
                catch (IOException e2)
                {
                    // trace that the server appears to be down
                    LOGGER.warning("Pipeline (" + this + ") appears to be down: " + threadID);

                    synchronized (this.monitor)
                    {
                        // update the last known state
                        this.lastKnownState = "DOWN";

                        // return null, the pipeline is down
                        return null;
                    }
                }
            }
            else
            {
                // update the last known state
                synchronized (this.monitor)
                {
                    this.lastKnownState = "ALIVE";
                }
            }

            // build the request body into a byte array
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            try
            {
                // wrap with writer so we can set character encoding
                OutputStreamWriter writer = new OutputStreamWriter(baos, "UTF-8");

                // transform the document content to the writer
                Transformer t = this.getTransformer();
                t.transform(new DOMSource(request), new StreamResult(writer));

                // flush and close the writer - auto close output stream
                writer.flush();
                writer.close();

            }
            catch (TransformerException e)
            {
                // trace that we could not transform, bail out
                LOGGER.log(Level.SEVERE, "Failed to transform an XML document: " + threadID, e);
                throw e;
            }

            // set the send buffer size large for sending the body
            conn.prepareToSendContent();

            // obtain the UTF-8 encoded request body
            byte[] umfBytes = baos.toByteArray();

            // send the content length header and the blank line
            LOGGER.finest("Sending content length (" + umfBytes.length
                          + ") for pipeline (" + this + "): " + threadID);

            String contentLengthHdr = "Content-Length: " + umfBytes.length + "\r\n";
            os.write(contentLengthHdr.getBytes("ASCII"));
            os.write(EMPTY_LINE);
            LOGGER.fine("Sending content to pipeline (" + this + "): " + threadID);
            os.write(umfBytes);

            // trace the content being sent
            if(LOGGER.isLoggable(Level.FINEST))
            {
                LOGGER.finest("Sending request to pipeline ("
                    + this + "): " + threadID + " / "
                    + new String(umfBytes, "UTF-8"));
            }

            // flush the content to ensure it is sent
            os.flush();
            LOGGER.fine("Sent content to pipeline (" + this + "): " + threadID);

            // create a receiver and return the receiver
            Receiver receiver = new Receiver(conn);
            success = true;
            return receiver;

        }
        finally
        {
            // check if Receiver was never successfully sent its request
            if (!success && reserved)
            {
                // trace the fact that we are bailing out
                LOGGER.fine("Failed to send request to pipeline (" + this + ")"
                            + " after reserving connection: " + threadID);

                // close the connection if it is not null
                if (conn != null)
                {
                    // close the connection
                    conn.close();
                }

                // ensure the reserved connection slot is freed-up so that the
                // connection pool does not leak connections in the case that
                // we cannot establish a connection
                synchronized (this.monitor)
                {
                    // trace that we are freeing up space
                    LOGGER.fine("Restoring connection to pipeline's available pool (" + this + "): "
                                + threadID);

                    // this will restore an "available" slot making the state
                    // consistent, the next attempt to send a message will form
                    // a reconnect
                    this.availableConnections.add(null);
                }
            }
        }
    }

    /**
     * Writes the HTTP request line and the fixed headers to the specified
     * output stream.
     * 
     * @param os The output stream to write the request to.
     * 
     * @throws IOException If a failure occurs.
     */
    protected void beginHTTPRequest(OutputStream os) throws IOException
    {
        // construct the thread ID for tracing
        Thread currentThread = Thread.currentThread();
        int    threadID      = System.identityHashCode(currentThread);

        // write the request line to the connection
        LOGGER.fine("Writing request line to pipeline (" + this + "): " + threadID);
        os.write(this.requestLine);
        os.flush();
        LOGGER.fine("Wrote request line to pipeline (" + this + "): " + threadID);

        // send the headers
        LOGGER.finer("Sending headers for pipeline (" + this + "): " + threadID);
        os.write(CONTENT_TYPE_HEADER);
        os.write(CACHE_CONTROL_HEADER);
        os.write(PRAGMA_NO_CACHE_HEADER);
        os.write(USER_AGENT_HEADER);
        os.write(this.hostHeader);
        os.flush();
        LOGGER.finer("Sent headers for pipeline (" + this + "): " + threadID);
    }

    /**
     * Receives the response to a request sent over a pipeline connection and
     * returns the connection to the pool afterwards.
     */
    public class Receiver
    {
        /**
         * The connection associated with this receiver.
         */
        private Connection conn;

        /**
         * The input stream to read the message from.
         */
        private InputStream inputStream;

        /**
         * Flag indicating whether or not the connection has been restored.
         */
        private boolean restored;

        /**
         * The internal monitor.
         */
        private final Object monitor;

        /**
         * Constructs for reading messages from a pipeline.
         * 
         * @param conn The connection to read from.
         * 
         * @throws IOException If failed to open the input stream.
         */
        private Receiver(Connection conn)
            throws IOException
        {
            this.conn        = conn;
            this.inputStream = conn.getInputStream();
            this.monitor     = new Object();
            this.restored    = false;
        }

        /**
         * Get a string description of this pipeline receiver.
         * 
         * @return A string description of this pipeline receiver.
         */
        public String toString()
        {
            return Pipeline.this.toString();
        }

        /**
         * Receives a message from the pipeline.  This method may only be
         * called once.  If anything goes wrong while trying to read from
         * the pipeline it will restore the connection.
         * 
         * @return The response from the pipeline.
         * 
         * @throws Exception If failed to properly retrieve the response, or
         *         if the pipeline responded with system messages.
         */
        public Document receive() throws Exception
        {
            // obtain the thread ID
            Thread currentThread = Thread.currentThread();
            int    threadID      = System.identityHashCode(currentThread);
            Document response = null;

            // prevent multiple invocations of this method
            synchronized(this.monitor)
            {
                // check if our input stream is not yet set - that implies that
                // we have been called once and thus the method was called more
                // than once
                if (this.inputStream == null)
                {
                    throw new IllegalStateException(
                        "Only one messge may be received per Receiver" + " instance.");
                }

                try
                {
                    // trace that we are reading a response
                    LOGGER.finer("Obtaining content from pipeline (" + this + "): " + threadID);

                    // read the response from the input stream
                    byte[] content = this.readResponse();

                    // trace that we have read the response
                    LOGGER.finer("Obtained content from pipeline (" + this + "): " + threadID);

                    // trace the content in UTF-8 for debugging purposes
                    if (LOGGER.isLoggable(Level.FINEST))
                    {
                        try
                        {
                            LOGGER.finest("PIPELINE RESPONSE: " + new String(content, "UTF-8"));
                        }
                        catch (UnsupportedEncodingException cannotHappen)
                        {
                            // NOTE: UTF-8 is always supported
                        }
                    }

                    // restore the connection - we have received our response
                    this.restoreConnection();
                    conn        = null;
                    inputStream = null;

                    // trace that we are converting the content to DOM
                    LOGGER.finer("Converting content from pipeline (" + this + ") to DOM: "
                                 + threadID);

                    // get a Source for writing input stream to a DOM Result
                    ByteArrayInputStream bais = new ByteArrayInputStream(content);
                    DOMResult            result = new DOMResult();

                    Transformer          t      = Pipeline.this.getTransformer();

                    // parse the response
                    t.transform(new StreamSource(bais), result);
                    response = (Document) result.getNode();

                    // trace that we have returned with content
                    LOGGER.finer("Converted content from pipeline (" + this + ") to DOM: "
                                 + threadID);

                    // get the name of the root XML element
                    Node rootNode = response.getDocumentElement();
                    if (rootNode.getNodeName().equalsIgnoreCase("SYSTEM_MESSAGES"))
                    {
                        // report an error with the message
                        StringWriter msgWriter = new StringWriter();
                        t.transform(new DOMSource(response), new StreamResult(msgWriter));
                        String msgXML = msgWriter.toString();
                        Exception e   = new Exception(msgXML);
                        LOGGER.log(Level.SEVERE, "Pipeline failed to process request."
                                                 + "  thread=[ " + threadID + " ], response=[ "
                                                 + msgXML + " ]", e);
                        throw e;
                    }
                    else
                    {
                        // trace that we have a valid response
                        LOGGER.fine("Returning valid pipeline response: " + threadID);
                    }

                }
                catch (Exception e)
                {
                    LOGGER.log(Level.SEVERE, "Failed read response.  thread=[ " + threadID + " ]",
                        e);

                    // null-out the connection and input stream because we
                    // cannot read from this connection again - the connection
                    // is out of sync!
                    if (conn != null)
                    {
                        conn.close();
                    }
                    conn = null;
                    inputStream = null;

                    // rethrow the exception
                    throw e;
                }
                finally
                {
                    // ensure the connection slot is returned to the pool
                    this.restoreConnection();
                }
            }

            return response;
        }

        /**
         * Returns this receiver's connection to the managing connection pool
         * for possible reuse.  This method ensures that any particular
         * pipeline connection is only restored once.
         */
        protected void restoreConnection()
        {
            // get the thread ID for this thread
            Thread currentThread = Thread.currentThread();
            int    threadID      = System.identityHashCode(currentThread);

            synchronized(this.monitor)
            {
                // check if we restored our connection already - this happens
                // when the connection is restored after reading and then
                // again when the method unwinds
                if(this.restored)
                {
                    return;
                }

                // trace that we are returning our connection
                LOGGER.fine("Returning connection to pool for pipeline (" + Pipeline.this + "): "
                            + threadID);

                // return the connection to the available connections
                LOGGER.finer("Acquiring lock on internal monitor: " + threadID);

                synchronized (Pipeline.this.monitor)
                {
                    // return the connection
                    LOGGER.finer("Acquired lock on internal monitor: " + threadID);
                    Pipeline.this.availableConnections.add(this.conn);
                }

                // trace that we have returned our connection to the pool
                LOGGER.fine("Returned connection to pool for pipeline (" + Pipeline.this + "): "
                            + threadID);

                this.restored = true;
            }
        }

        /**
         * Reads the header part of the response by reading until a CR, CR or
         * LF, LF sequence or a CRLF on an empty line is encountered.
         * 
         * @param is The input stream to read from.
         * 
         * @return The bytes corresponding to the header, including the
         *         sequence terminating the header.
         * 
         * @throws Exception If a failure occurs.
         */
        protected byte[] readHeaderBytes(InputStream is) throws Exception
        {
            // define the output stream for writing the header bytes
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // flag that we start at the beginning of a line
            boolean  newLine    = true;
            int      lastByte   = -1;
            int      nextByte   = is.read();

            // loop while we have not yet hit the blank line
            while (nextByte >= 0)
            {
                // send the next read byte to the output stream
                baos.write((byte) nextByte);

                // advance to the next line if we found either a CR or LF
                if (nextByte == CR || nextByte == LF)
                {
                    // check if we found end of header
                    if (nextByte == CR && lastByte == CR) break;
                    if (nextByte == LF && lastByte == LF) break;

                    // check if we were not on a new line
                    if (!newLine)
                    {
                        // check if we found CRLF (remember last byte was CR)
                        if (nextByte == LF && lastByte == CR)
                        {
                            // flag that we were on a new line
                            newLine = true;
                        }

                        // set the last byte, still searching for CR/LF
                        lastByte = nextByte;

                    }
                    else // we are on a new line
                    {
                        // check if we found CRLF (remember last byte was CR)
                        if (nextByte == LF && lastByte == CR)
                        {
                            // we encountered the blank line
                            break;
                        }

                        // we did not find CRLF - set last byte and found char
                        lastByte = nextByte;
                    }
                }
                else // we did not find a CR or LF
                {
                    // flag that we were not at a new line and last byte
                    newLine  = false;
                    lastByte = nextByte;
                }

                // get the next byte
                nextByte = is.read();
            }

            // return the header bytes
            return baos.toByteArray();
        }

        /**
         * Reads the response header and content so that we can correctly
         * return the content portion of the response of the server.
         * 
         * @return The content bytes of the response.
         * 
         * @throws Exception If a failure occurs.
         */
        protected byte[] readResponse() throws Exception
        {
            // read the header portion of the response
            byte[] headerBytes = this.readHeaderBytes(this.inputStream);

            // check that we have header bytes
            if (headerBytes.length == 0)
            {
                throw new IllegalStateException("No HTTP headers were received from pipeline.  "
                                                + "pipeline=[ " + Pipeline.this + " ]");
            }

            // get a reader for interpreting and parsing the header
            InputStreamReader isr
                = new InputStreamReader(new ByteArrayInputStream(headerBytes), "UTF-8");
            BufferedReader    br     = new BufferedReader(isr, 1);

            // default the header parsing state (content length unknown)
            String                 line          = null;
            String                 statusLine    = null;
            int                    contentLength = -1;
            boolean                chunked       = false;
            boolean                contentTypeFound = false;

            // read the header lines on the response
            line = br.readLine();
            while (line != null && line.length() != 0)
            {
                // trace the line
                LOGGER.finer("Read header line from pipeline: " + line);

                // grab the status line (first line only)
                if (statusLine == null)
                {
                    statusLine = line;
                }

                // attempt to scan the line for the content length
                Matcher matcher = CONTENT_LENGTH_PATTERN.matcher(line);
                if (matcher.matches())
                {
                    String length = matcher.replaceFirst("$1");
                    contentLength = Integer.parseInt(length);
                    LOGGER.finer("Found content length: " + contentLength);

                }
                else
                {
                    matcher = CHUNKED_PATTERN.matcher(line);
                    if (matcher.matches())
                    {
                        // flag the fact that we found chunked encoding
                        chunked = true;
                        LOGGER.fine("Found chunked encoding: " + line);

                    }
                    else
                    {
                        matcher = CONTENT_TYPE_PATTERN.matcher(line);
                        if(matcher.matches())
                        {
                            contentTypeFound = true;
                            LOGGER.fine("Found content type: " + line);
                        }
                    }
                }

                // read the next header line
                line = br.readLine();
            }

            // we found the blank line! - if line is null then we ran out of
            // characters
            if (line == null && (contentTypeFound || chunked || (contentLength > 0)))
            {
                throw new IllegalStateException(
                    "We ran out of response " + "before hitting content.  chunked=[ " + chunked
                        + " ], " + "contentLength=[ " + contentLength + " ], pipeline=[ "
                        + Pipeline.this + " ]");
            }

            // create the content bytes
            byte[] content = null;

            // check if we have chunked encoding which is distinct from our
            // two other alternatives (if no chunked encoding)
            if (chunked)
            {
                LOGGER.finer("Reading chunked encoded content.");

                // create an output stream for storing the content 
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // read out the content using chunked encoding
                line = readLine(this.inputStream);
                while (line != null)
                {
                    // if this is not the last line and we have an empty line
                    // then we jump back to the top of the loop and
                    // read the next line to try and get a chunk size
                    if (line.length() == 0)
                    {
                        line = readLine(this.inputStream);
                        continue;
                    }

                    // get the chunk size
                    int chunkSize = Integer.parseInt(line, 16);
                    LOGGER.finer("Read chunk size: " + chunkSize);

                    // if chunk size is zero then are finished - clear the
                    // final line since it should be empty!
                    if (chunkSize == 0)
                    {
                        // flush the final empty line
                        line = readLine(this.inputStream);
                        LOGGER.finer("Found last chunk, and read last line: " + line);
                        break;
                    }

                    // read the chunk into the byte array output stream
                    LOGGER.finer("Reading chunk: " + chunkSize);
                    int totalRead = this.readInto(this.inputStream, baos, chunkSize);

                    // check that we read all of the chunk
                    if (totalRead != chunkSize)
                    {
                        throw new IllegalStateException("Failed to read complete chunk.  totalRead=[ "
                                                        + totalRead + " ], " + "chunkSize=[ "
                                                        + chunkSize + " ], pipeline=[ "
                                                        + Pipeline.this + " ]");
                    }

                    // flush the chunk written to the byte array output stream
                    baos.flush();

                    // read the next chunk size
                    line = readLine(this.inputStream);
                }

                // fetch the content
                content = baos.toByteArray();

            }
            else if (contentTypeFound && contentLength >= 0)
            {
                // we have a fixed size, read the entire content block
                LOGGER.finer("Reading entire content block: " + contentLength);

                // create an output stream for storing the content block
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // fill the content but only if the content length is > 0
                if (contentLength > 0)
                {
                    int totalRead = this.readInto(this.inputStream, baos, contentLength);

                    // check that we read all of the content
                    if (totalRead != contentLength)
                    {
                        throw new IllegalStateException(
                            "Failed to read complete response.  totalRead=[ " + totalRead
                                + " ], " + "contentLength=[ " + contentLength + " ], pipeline=[ "
                                + Pipeline.this + " ]");
                    }
                }

                // fetch the content
                content = baos.toByteArray();

            }
            else if (contentTypeFound)
            {
                // we are now dealing with an unusual form, read the content
                // until the connection is closed
                LOGGER.finer("Reading until end of input");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // read until we encounter closure of the connection
                byte[] buffer    = new byte[8192];
                int    readCount = this.inputStream.read(buffer);
                while (readCount >= 0)
                {
                    // write to the output stream
                    baos.write(buffer, 0, readCount);

                    // read into the next section of the buffer
                    readCount = this.inputStream.read(buffer);
                }

                // close the connection - this is our implied client
                // acknowledgement that we are finished
                if(this.conn != null)
                {
                    this.conn.close();
                }

                // null out the instance members
                this.inputStream = null;
                this.conn = null;

                // these streams do not have fixed length content
                baos.flush();
                content = baos.toByteArray();

            }
            else
            {
                // we have no content
                LOGGER.finer("Assume we have no content.");
                content = new byte[0];
            }

            // check that we have a status line
            if (statusLine == null)
            {
                throw new IllegalStateException(
                    "Malformed response from pipeline.  No status line found in the response.  header=[ "
                        + new String(headerBytes, "UTF-8") + " ], content=[ " + content + " ]");
            }

            // get the status code tokens
            String[] statusTokens = TextUtilities.parseTokens(statusLine, ' ');
            if (statusTokens.length < 2)
            {
                throw new IllegalStateException(
                    "Malformed response from pipeline.  Malformed status line found in the response.  statusLine=[ "
                        + statusLine + " ], header=[ " + new String(headerBytes, "UTF-8")
                        + " ], content=[ " + content + " ]");
            }

            // get the status code
            String statusCode = statusTokens[1].trim();
            if (statusCode.length() != 3)
            {
                throw new IllegalStateException(
                    "Malformed response from pipeline.  Malformed status line found in the response.  statusLine=[ "
                        + statusLine + " ], header=[ " + new String(headerBytes, "UTF-8")
                        + " ], statusCode=[ " + statusCode + " ] content=[ " + content + " ]");
            }

            // check the status code by format (all three digits)
            Matcher statusMatcher = STATUS_CODE_PATTERN.matcher(statusCode);
            if (!statusMatcher.matches())
            {
                throw new IllegalStateException(
                    "Malformed response from pipeline.  Malformed status line found in the response.  statusLine=[ "
                        + statusLine + " ], header=[ " + new String(headerBytes, "UTF-8")
                        + " ], statusCode=[ " + statusCode + " ] content=[ " + content + " ]");
            }

            // now check the status by first character
            switch (statusCode.charAt(0))
            {
                case '2':
                    return content;
                case '4':
                    throw new IllegalStateException("Client error.  header=[ "
                                                    + new String(headerBytes, "UTF-8")
                                                    + " ], statusCode=[ " + statusCode
                                                    + " ] content=[ " + content + " ]");
                case '5':
                    throw new IllegalStateException("Server error.  header=[ "
                                                    + new String(headerBytes, "UTF-8")
                                                    + " ], statusCode=[ " + statusCode
                                                    + " ] content=[ " + content + " ]");
                default:
                    throw new IllegalStateException("Unhandable status code from pipeline.  "
                                                    + "statusCode=[ " + statusCode + " ], header=[ "
                                                    + new String(headerBytes, "UTF-8")
                                                    + " ], content=[ " + content + " ]");
            }
        }

        /**
         * Reads as much as possible into the specified buffer for the
         * specified input stream.
         * 
         * @param is The input stream to read from.
         * @param buffer The buffer to read into.
         * 
         * @return The total number of bytes read.
         * 
         * @throws IOException If a failure occurs reading from the input
         *         stream.
         */
        protected int readFully(InputStream is, byte[] buffer) throws IOException
        {
            // declare flag for monitoring the read count and the total read
            // bytes
            int readCount = 0, totalRead = 0;

            // read into the buffer until it is full or the stream ends
            while (readCount >= 0 && totalRead < buffer.length)
            {
                readCount = is.read(buffer, totalRead, buffer.length - totalRead);
                if (readCount > 0) totalRead += readCount;
            }

            return totalRead;
        }

        /**
         * Reads up to the specified number of bytes from the input stream
         * into the output stream, in blocks as they arrive.
         * 
         * @param is The input stream to read from.
         * @param out The output stream to write to.
         * @param length The number of bytes to read.
         * 
         * @return The total number of bytes read.
         * 
         * @throws IOException If a failure occurs reading from the input
         *         stream.
         */
        private int readInto(InputStream is, ByteArrayOutputStream out, int length)
            throws IOException
        {
            byte[] buffer    = new byte[Math.min(Math.max(length, 0), 8192)];
            int    totalRead = 0;
            while (totalRead < length)
            {
                int readCount = is.read(buffer, 0, Math.min(buffer.length, length - totalRead));
                if (readCount < 0) break;
                out.write(buffer, 0, readCount);
                totalRead += readCount;
            }
            return totalRead;
        }

        /**
         * Reads a line from the specified input stream.
         * 
         * @param is The input stream to read from.
         * 
         * @return The read line string, or <tt>null</tt> if end of stream.
         * 
         * @throws Exception If a failure occurs.
         */
        protected String readLine(InputStream is) throws Exception
        {
            // define the output stream for writing the line bytes
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // track the previous and current bytes
            int  lastByte = -1;
            int  nextByte = -1;
            nextByte = is.read();

            // loop while we have not yet hit the end of the line
            while (nextByte >= 0)
            {
                // send the next read byte to the output stream
                baos.write(nextByte);

                // check if we found a line terminator
                if (lastByte == CR && nextByte == LF) break;

                // remember being previous byte
                lastByte = nextByte;

                // read the next byte
                nextByte = is.read();
            }

            // get the line bytes
            byte[] bytes = baos.toByteArray();

            // check if we reached end of input without reading anything
            if (nextByte < 0 && bytes.length == 0) return null;

            // return the line string with stripped line terminator
            int offset = 0;
            int length = bytes.length;
            if (lastByte == CR && nextByte == LF) length -= 2;
            return new String(bytes, offset, length, "UTF-8");
        }
    }

    /**
     * A socket connection to the pipeline.
     */
    private class Connection
    {
        /**
         * The socket for the pipeline connection.
         */
        private Socket socket;

        /**
         * The input stream to read response data from.
         */
        private InputStream inputStream;

        /**
         * The output stream to write request data to.
         */
        private OutputStream outputStream;

        /**
         * The last time (as milliseconds) that this connection was used,
         * initialized during construction to the current time.
         */
        private long lastUsage;

        /**
         * The number of requests made on this connection.
         */
        private int requestCount;

        /**
         * Constructs the connection and opens a connection to the specified
         * port on the specified host.
         * 
         * @param host The host to connect.
         * @param port The port to connect.
         * 
         * @throws IOException If a failure occurs opening the streams.
         */
        public Connection(String host, int port) throws IOException
        {
            // create the socket and get the streams
            this.socket       = "https".equals(pipelineURL.asURL().getProtocol())
                ? SSLSocketFactory.getDefault().createSocket(host, port) : new Socket(host, port);
            this.inputStream  = this.socket.getInputStream();
            this.outputStream = this.socket.getOutputStream();

            // set the last usage time to now and default the request count
            this.lastUsage    = System.currentTimeMillis();
            this.requestCount = 0;
        }

        /**
         * Prepare to send the header by setting the send buffer size to the
         * size of the request line.
         * 
         * @throws IOException If a failure occurs.
         * @throws SocketException If a failure occurs.
         */
        public void prepareToSendHeader() 
            throws IOException, SocketException
        {
            // set the send buffer size small for the submission of the header
            // and generate a trace for possible diagnosis
            this.socket.setSendBufferSize(requestLine.length);
            LOGGER.fine("SEND BUFFER SIZE: " + requestLine.length + " / " 
                + this.socket.getSendBufferSize());
        }

        /**
         * Prepare to send the content by setting a default (large) send buffer
         * size.
         * 
         * @throws IOException If a failure occurs.
         * @throws SocketException If a failure occurs.
         */
        public void prepareToSendContent()
            throws IOException, SocketException
        {
            // set the send buffer size large for sending the body
            // and generate a trace for possible diagnosis
            this.socket.setSendBufferSize(DEFAULT_SEND_BUFFER_SIZE);
            LOGGER.fine("SEND BUFFER SIZE: " + DEFAULT_SEND_BUFFER_SIZE + " / " 
                + this.socket.getSendBufferSize());
        }

        /**
         * Sets the socket to blocking or non-blocking.
         * 
         * @param blocking Whether to block or not.
         * 
         * @throws IOException If a failure occurs.
         * @throws SocketException If a failure occurs.
         */
        public void setBlocking(boolean blocking) 
            throws IOException, SocketException
        {
            // check if closed
            if (this.socket == null)
            {
                int threadID = System.identityHashCode(Thread.currentThread());
                throw new IllegalStateException(
                    "Attempt to set blocking after closure.  pipeline=[ " + Pipeline.this
                        + " ], thread=[ " + threadID + " ]");
            }

            // set the timeout to zero if blocking, otherwise one (millisecond)
            this.socket.setSoTimeout(blocking ? 0 : 1);
        }

        /**
         * Close all resources for this connection.
         */
        public void close()
        {
            // close all of the streams and the socket
            IOUtilities.close(this.outputStream);
            IOUtilities.close(this.inputStream);
            NetUtilities.close(this.socket);

            // null-out all of the instance members
            this.outputStream = null;
            this.inputStream  = null;
            this.socket       = null;
        }

        /**
         * Gets the input stream.
         * 
         * @return The input stream.
         */
        public InputStream getInputStream()
        {
            // check if closed
            if (this.inputStream == null)
            {
                int threadID = System.identityHashCode(Thread.currentThread());
                throw new IllegalStateException(
                    "Attempt to get input stream after closure.  pipeline=[ " + Pipeline.this
                        + " ], thread=[ " + threadID + " ]");
            }

            // return the input stream
            return this.inputStream;
        }

        /**
         * Gets the output stream.
         * 
         * @return The output stream.
         */
        public OutputStream getOutputStream()
        {
            // check if closed
            if (this.inputStream == null)
            {
                int threadID = System.identityHashCode(Thread.currentThread());
                throw new IllegalStateException(
                    "Attempt to get output stream after closure.  pipeline=[ " + Pipeline.this
                        + " ], thread=[ " + threadID + " ]");
            }

            // return the output stream
            return this.outputStream;
        }

        /**
         * Updates the last usage time to now and returns the time lapsed since
         * the last usage time.
         * 
         * @return The lapsed time in milliseconds since the last usage time.
         */
        public long updateLastUsage()
        {
            // update the last usage and return the lapsed time since last use
            long prevUsage = this.lastUsage;
            this.lastUsage = System.currentTimeMillis();

            return this.lastUsage - prevUsage;
        }

        /**
         * Gets the idle time in milliseconds since the last time this
         * connection was used.
         * 
         * @return The idle time in milliseconds.
         */
        public long getIdleTime()
        {
            // return the lapsed time since the last usage
            return (System.currentTimeMillis() - this.lastUsage);
        }

        /**
         * Increments and returns the number of requests that this connection
         * has handled.
         * 
         * @return The number of requests that this connection has handled.
         */
        public int incrementRequestCount()
        {
            // return the incremented number of requests
            return (++this.requestCount);
        }

        /**
         * Gets the number of requests that this connection has handled.
         * 
         * @return The number of requests that this connection has handled.
         */
        public int getRequestCount()
        {
            // return the number of requests
            return this.requestCount;
        }

        /**
         * Constructs and returns a descriptive string.  This string includes
         * the connection's idle time and request count.
         * 
         * @return The descriptive string for this connection.
         */
        public String toString()
        {
            // return the descriptive string for the connection
            return Pipeline.this.toString() + " [" + this.getIdleTime() + "ms / "
                   + this.getRequestCount() + " requests]";
        }
    }
}
