/*
 * Stand-in for the pipeline server that the web service (PipelinePool) and WSSearch (CmeHttpComm)
 * talk to. Not the real product: a small HTTP/1.1 server on a loopback port that takes a POSTed
 * XML document and answers with an XML document computed from what it has been sent.
 *  - A UMF_ENTITY record is kept and resolved: if it shares a leaf value (other than DSRC_CODE and
 *    DSRC_ACCT) with a record of an earlier entity it joins that entity (_MERGED 1), otherwise it
 *    starts a new one (_MERGED 0). Reply: <UMF_ENTITY_RESPONSE><_ENTITYID/><_MERGED/></...>.
 *  - Any other document is a search: the reply <ROOT_RESPONSE> lists each stored entity that shares
 *    a leaf value with it as <ENTITY><_ENTITYID/>records...</ENTITY>.
 *  - An empty or unreadable body gets a SYSTEM_MESSAGES error document.
 * Usage: java com.norvono.stub.pipeline.PipelineServer [port]   (0 or none = any free port)
 */
package com.norvono.stub.pipeline;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PipelineServer
{
    private static final Map<Integer, PipelineServer> SERVERS = new ConcurrentHashMap<>();

    private final ServerSocket serverSocket;
    private final Set<Socket> connections = Collections.synchronizedSet(new HashSet<>());
    /** entity id -> records of that entity, in arrival order. */
    private final Map<Long, List<Element>> entities = new LinkedHashMap<>();
    private long nextEntityId = 1;

    public static void main(String[] args) throws Exception
    {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Pipeline stand-in listening on http://127.0.0.1:" + port + "/");
        Thread.currentThread().join();
    }

    /** Starts a server on the loopback port (0 = any) and returns the bound port. */
    public static int start(int port) throws IOException
    {
        PipelineServer server = new PipelineServer(port);
        SERVERS.put(server.serverSocket.getLocalPort(), server);
        return server.serverSocket.getLocalPort();
    }

    /** Stops the server started on that port, closing its connections. */
    public static void stop(int port)
    {
        PipelineServer server = SERVERS.remove(port);
        if (server != null) server.close();
    }

    private PipelineServer(int port) throws IOException
    {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "pipeline-" + serverSocket.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    private void close()
    {
        try { serverSocket.close(); } catch (IOException ignore) { }
        synchronized (connections)
        {
            for (Socket s : connections) try { s.close(); } catch (IOException ignore) { }
            connections.clear();
        }
    }

    private void acceptLoop()
    {
        while (!serverSocket.isClosed())
        {
            try
            {
                Socket s = serverSocket.accept();
                connections.add(s);
                Thread t = new Thread(() -> serve(s), "pipeline-conn");
                t.setDaemon(true);
                t.start();
            }
            catch (IOException e) { /* closed */ }
        }
    }

    /** One connection: requests in turn until the client closes or asks to. */
    private void serve(Socket s)
    {
        try (Socket socket = s)
        {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            while (true)
            {
                String requestLine = readLine(in);
                if (requestLine == null) return;
                if (requestLine.isEmpty()) continue;
                int length = -1;
                boolean close = requestLine.endsWith("HTTP/1.0");
                String line;
                while ((line = readLine(in)) != null && !line.isEmpty())
                {
                    int colon = line.indexOf(':');
                    if (colon < 0) continue;
                    String name = line.substring(0, colon).trim();
                    String value = line.substring(colon + 1).trim();
                    if (name.equalsIgnoreCase("Content-Length")) length = Integer.parseInt(value);
                    else if (name.equalsIgnoreCase("Connection")) close = value.equalsIgnoreCase("close");
                }
                if (line == null) return;
                byte[] body = readFully(in, Math.max(length, 0));
                byte[] reply = answer(body);
                String head = "HTTP/1.1 200 OK\r\nContent-Type: text/xml; charset=UTF-8\r\nContent-Length: "
                    + reply.length + "\r\n" + (close ? "Connection: close\r\n" : "") + "\r\n";
                out.write(head.getBytes(StandardCharsets.US_ASCII));
                out.write(reply);
                out.flush();
                if (close) return;
            }
        }
        catch (IOException | RuntimeException e) { /* connection dropped */ }
        finally { connections.remove(s); }
    }

    /** Computes the reply document for one request body. */
    byte[] answer(byte[] body)
    {
        Document request;
        try
        {
            if (body.length == 0) throw new IllegalArgumentException("Empty request");
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder b = f.newDocumentBuilder();
            b.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
            request = b.parse(new ByteArrayInputStream(body));
        }
        catch (Exception e)
        {
            return serialize(error("PIPE0001E", "Request is not an XML document: " + e.getMessage()));
        }
        Element root = request.getDocumentElement();
        Set<String> values = leafValues(root);
        Document reply = newDocument();
        Element out = reply.createElement(root.getTagName() + "_RESPONSE");
        reply.appendChild(out);
        synchronized (entities)
        {
            if (root.getTagName().equalsIgnoreCase("UMF_ENTITY"))
            {
                Long id = matching(values).stream().findFirst().orElse(null);
                boolean merged = id != null;
                if (!merged)
                {
                    id = nextEntityId++;
                    entities.put(id, new ArrayList<>());
                }
                entities.get(id).add(root);
                add(out, "_ENTITYID", String.valueOf(id));
                add(out, "_MERGED", merged ? "1" : "0");
            }
            else
            {
                for (Long id : matching(values))
                {
                    Element entity = reply.createElement("ENTITY");
                    out.appendChild(entity);
                    add(entity, "_ENTITYID", String.valueOf(id));
                    for (Element record : entities.get(id)) entity.appendChild(reply.importNode(record, true));
                }
            }
        }
        return serialize(reply);
    }

    /** Ids of the stored entities with a record sharing one of the values, oldest first. */
    private List<Long> matching(Set<String> values)
    {
        List<Long> ids = new ArrayList<>();
        for (Map.Entry<Long, List<Element>> e : entities.entrySet())
            for (Element record : e.getValue())
                if (!Collections.disjoint(values, leafValues(record)))
                {
                    ids.add(e.getKey());
                    break;
                }
        return ids;
    }

    /** The trimmed, non-empty texts of the leaf elements, leaving out source code and account. */
    private static Set<String> leafValues(Element element)
    {
        Set<String> values = new HashSet<>();
        NodeList all = element.getElementsByTagName("*");
        for (int i = -1; i < all.getLength(); i++)
        {
            Element e = i < 0 ? element : (Element)all.item(i);
            if (e.getTagName().equalsIgnoreCase("DSRC_CODE") || e.getTagName().equalsIgnoreCase("DSRC_ACCT")) continue;
            boolean leaf = true;
            for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
                if (c.getNodeType() == Node.ELEMENT_NODE) leaf = false;
            String text = e.getTextContent().trim();
            if (leaf && !text.isEmpty()) values.add(text);
        }
        return values;
    }

    private static Document error(String id, String text)
    {
        Document d = newDocument();
        Element messages = d.createElement("SYSTEM_MESSAGES");
        d.appendChild(messages);
        Element message = d.createElement("SYSTEM_MESSAGE");
        message.setAttribute("type", "ERROR");
        messages.appendChild(message);
        add(message, "ID", id);
        Element param = d.createElement("PARAM");
        message.appendChild(param);
        add(param, "PARAM_TYPE", "Text");
        add(param, "PARAM_VALUE", text);
        return d;
    }

    private static void add(Element parent, String name, String text)
    {
        Element e = parent.getOwnerDocument().createElement(name);
        e.setTextContent(text);
        parent.appendChild(e);
    }

    private static Document newDocument()
    {
        try { return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument(); }
        catch (Exception e) { throw new IllegalStateException(e); }
    }

    private static byte[] serialize(Document d)
    {
        try
        {
            d.setXmlStandalone(true);
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty("encoding", "UTF-8");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            t.transform(new DOMSource(d), new StreamResult(bytes));
            return bytes.toByteArray();
        }
        catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** A header line without its CR LF; null at end of stream. */
    private static String readLine(InputStream in) throws IOException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != '\n')
        {
            if (c < 0) return line.size() == 0 ? null : line.toString("ISO-8859-1");
            if (c != '\r') line.write(c);
        }
        return line.toString("ISO-8859-1");
    }

    private static byte[] readFully(InputStream in, int length) throws IOException
    {
        byte[] data = in.readNBytes(length);
        if (data.length < length) throw new IOException("Truncated body");
        return data;
    }
}
