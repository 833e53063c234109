/*
 * Builds one CmeHttpComm for the given URL and hands each request document to it, returning the
 * reply document unchanged; exceptions from construction, sending, a bad status or a
 * SYSTEM_MESSAGES reply all reach the caller.
 */
package com.norvono.app.wssearch;

import java.io.IOException;
import java.net.URL;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.w3c.dom.Document;

public class WSSearch
{
    CmeHttpComm comm_;
    public WSSearch(URL url)
        throws TransformerConfigurationException, IOException, TransformerFactoryConfigurationError
    {
        comm_ = new CmeHttpComm(url);
    }
    public Document process(Document requestDom)
        throws TransformerFactoryConfigurationError, Exception
    {
        // Now fire it off and get the error/response document back
        return send(requestDom);
    }
    Document send(Document requestDom) throws IOException, Exception
    {
        Document retDom = null;
        retDom = comm_.send(requestDom);
        return retDom;
    }
}
