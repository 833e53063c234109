/*
 * Posts an XML DOM to one fixed HTTP endpoint and returns the reply parsed back into a DOM. The
 * constructor fixes the URL and builds one identity Transformer, which send reuses for all three
 * conversions: request DOM to text, reply text to DOM, and an error reply back to text. send
 * retries the connection up to three times, writes the request as UTF-8, rejects any non-2xx
 * status, and turns a reply whose root is SYSTEM_MESSAGES into an exception carrying that XML. The
 * connection is disconnected on every exit from send once one was opened.
 */
package com.norvono.app.wssearch;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 *  Class CmeHttpComm sends XML documents to the pipeline.
 *  <P> 
 *  The processing takes a Document, sends it as the body of an HTTP POST
 *  request and parses the reply as a Document.
 */
public class CmeHttpComm
{
    private static final Logger LOGGER =
            Logger.getLogger(CmeHttpComm.class.getName());
    URL url_;
    /**
     * With no stylesheet, newTransformer gives an identity transform, so it copies XML between DOM
     * and stream forms unchanged.
     */
    Transformer t_;
    /**
     *  Constructor that allows a URL object to be passed in
     */
    public CmeHttpComm(URL url) throws IOException, TransformerConfigurationException, TransformerFactoryConfigurationError
    {
        LOGGER.fine("Constructing CmeHttpComm with url=[ " + url + " ]");
        url_ = url;
        TransformerFactory tFactory = TransformerFactory.newInstance();
        // Do not resolve external DTDs or entities in the parsed replies.
        try
        {
            tFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            tFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
        }
        catch(IllegalArgumentException ignore){}
        t_ = tFactory.newTransformer();
        // Applies to each text output of t_, so both the posted request body and the error message
        // string carry no XML declaration.
        t_.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    }


    /**
     *  Connect to the pipeline and transmit the request document.
     * @param request
     */
    public Document send(Document request)
            throws IOException, Exception
    {
        LOGGER.fine("Attempting to open connection to the pipeline....");
        HttpURLConnection conn_ = null;
        DataOutputStream os = null;
        // At most three attempts, stopping as soon as an output stream opens. Attempts two and
        // three each wait 10 seconds first, so a full failure waits about 20 seconds. Only
        // ConnectException is caught and retried; any other IOException leaves send at once.
        for(
                int index = 0;
                    os == null && index < 3;
                        index++)
        {
            if(index > 0)
            {
                try
                {
                    LOGGER.finer(
                            "Waiting before retrying connection to pipeline.");
                    Thread.currentThread().sleep(10000);
                }
                catch(Exception ignore){}
            }
            LOGGER.finer("Attempt to connect to pipeline: Attempt "
                + (index+1));
            try
            {
                conn_ = (HttpURLConnection) url_.openConnection();
                conn_.setDoInput(true);
                conn_.setDoOutput(true);
                conn_.setRequestMethod("POST");
                conn_.setUseCaches(false);
                conn_.setRequestProperty("Content-type","text/xml");
                os = new DataOutputStream( conn_.getOutputStream() );
            }
            catch(ConnectException e)
            {
                LOGGER.log
                (
                    Level.WARNING
                    ,   "Failed attempt to connect to pipeline."
                        + "  url=[ " + url_ + " ]"
                    ,   e
                );
            }
        }
        // Reached only when all three attempts threw ConnectException. The message is built as a
        // SYSTEM_MESSAGES document with the URL as its parameter, the same root element a pipeline
        // error reply uses.
        if(os == null)
        {
            ConnectException e = new ConnectException
            (
                "<SYSTEM_MESSAGES>" +
                    "<SYSTEM_MESSAGE type=\"ERROR\">" +
                        "<ID>" + "CWUAL0001E" + "</ID>" +
                        "<PARAM>" +
                            "<PARAM_TYPE>" + "Text" + "</PARAM_TYPE>" +
                            "<PARAM_VALUE>" + url_ + "</PARAM_VALUE>" +
                        "</PARAM>" +
                    "</SYSTEM_MESSAGE>" +
                "</SYSTEM_MESSAGES>"
            );
            LOGGER.log
            (
                Level.SEVERE, "Failed all attempts to connect to pipeline."
                + "  url=[ " + url_ + " ]", e
            );
            throw e;
        }
        try
        {
            LOGGER.fine("Transforming DOM and sending text to pipeline...");
            // Closing the writer also closes the connection's output stream, which ends the
            // request body before the response code is read.
            Writer writer = new OutputStreamWriter(os,"UTF-8");
            t_.transform( new DOMSource(request)
                ,            new StreamResult( writer ));
            writer.flush();
            writer.close();
            LOGGER.fine("Transformed DOM and sent text to pipeline.");

            int responseCode = conn_.getResponseCode();
            LOGGER.fine(
                "Read Response Code from pipeline."
                + "  responseCode=[ " + responseCode + " ]");
            // Integer division keeps only the status class: 200 or 204 give 2 and pass, while 302
            // gives 3 and 500 gives 5 and fail.
            if( conn_.getResponseCode()/100 != 2 )
            {
                Exception e =
                    new Exception
                    (
                        "FAILED Request: " + conn_.getResponseMessage()
                    );
                LOGGER.log(Level.SEVERE, "Got bad response code.",e);
                throw e;
            }
            LOGGER.fine("Reading pipeline result and parsing as DOM....");
            Reader reader = null;
            try
            {
                reader =new InputStreamReader(conn_.getInputStream(),"UTF-8");
                DOMResult result = new DOMResult();
                // The identity transform parses the reply stream into a new Document held by the
                // DOMResult.
                t_.transform(new StreamSource(reader),result);
                Document response = (Document)result.getNode();
                Node rootNode = response.getDocumentElement();
                // A 2xx reply can still report failure; its root is matched ignoring case, and the
                // serialized XML becomes the exception message so the caller gets the pipeline's
                // messages.
                if(rootNode.getNodeName().equalsIgnoreCase("SYSTEM_MESSAGES"))
                {
                    StringWriter msgWriter = new StringWriter();
                    t_.transform
                    (
                        new DOMSource(response),
                        new StreamResult(msgWriter)
                    );
                    String msgXML = msgWriter.toString();
                    Exception e = new Exception(msgXML);
                    LOGGER.log
                    (
                        Level.SEVERE
                        ,   "Pipeline failed to process request."
                            + "  response=[ " + msgXML + " ]"
                        ,   e
                    );
                    throw e;
                }
                LOGGER.fine("Read pipeline result and parsed as DOM.");
                return response;
            } // End try(read and transform result).
            catch(TransformerException ex)
            {
                LOGGER.log
                (
                    Level.SEVERE,
                    "Failed to transform an XML document.",
                    ex
                );
                throw ex;
            } // End catch(transforming result into DOM).
            finally
            {
                if(reader != null)
                {
                    try{reader.close();}
                    catch(Exception ignore){}
                }
            } // End finally(closing Reader).
        } // End try(send request and read reply data).
        finally
        {
            // Disconnecting after the return is harmless because the reply has already been parsed
            // fully into memory.
            if( conn_!=null )
            {
                try{conn_.disconnect();}
                catch(Exception ignore){}
            }
        }
    }



}
