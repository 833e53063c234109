// Part of the stand-in for the application server's JAX-RPC engine: the HTTP connection of a client Service.
package com.ibm.ws.webservices.engine.client;

import com.ibm.ws.webservices.engine.Envelopes;
import com.ibm.ws.webservices.engine.WebServicesFault;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Posts SOAP 1.1 envelopes to one endpoint over HTTP. */
public class Connection {

    private final URL endpoint;

    public Connection(URL endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * Posts the envelope with the SOAPAction (quoted; empty when null) and returns the reply
     * envelope. A Fault reply becomes a WebServicesFault with its code and text, as does a reply
     * that is no SOAP envelope.
     */
    public Document send(Document envelope, String soapAction) throws WebServicesFault {
        try {
            byte[] body = Envelopes.toBytes(envelope);
            HttpURLConnection http = (HttpURLConnection) endpoint.openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setFixedLengthStreamingMode(body.length);
            http.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            http.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            try (OutputStream out = http.getOutputStream()) {
                out.write(body);
            }
            int status = http.getResponseCode();
            String type = http.getContentType();
            Document reply = null;
            try (InputStream in = status >= 400 ? http.getErrorStream() : http.getInputStream()) {
                if (in != null && type != null && type.contains("xml")) {
                    reply = Envelopes.parse(in);
                }
            }
            Element replyBody = reply == null ? null : Envelopes.getBody(reply);
            if (replyBody == null) {
                throw new WebServicesFault("HTTP " + status + " " + http.getResponseMessage()
                    + " without a SOAP envelope from " + endpoint, null);
            }
            Element fault = Envelopes.getFault(replyBody);
            if (fault != null) {
                throw new WebServicesFault(Envelopes.faultPart(fault, "faultstring"), null);
            }
            if (status >= 300) {
                throw new WebServicesFault("HTTP " + status + " " + http.getResponseMessage() + " from " + endpoint, null);
            }
            return reply;
        } catch (Exception e) {
            throw WebServicesFault.makeFault(e);
        }
    }
}
