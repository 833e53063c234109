/*
 * Implements the four SRDWebService operations by moving XML strings through a pipeline. process
 * parses the request string into a DOM with an identity Transformer, hands it to the PipelinePool
 * obtained from WebServiceUtilities.getThreadUtilities(), and serialises the resulting DOM back to
 * a string. basicQuery and score simply call process. loadRecord follows the same
 * parse-and-pipeline path but reads the _ENTITYID and _MERGED children of the response root into a
 * LoadResult. Any failure in process or loadRecord is logged and rethrown as RemoteException with
 * the cause attached.
 */
package com.norvono.app.webservice;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SRDWebServiceSoapBindingImpl
  implements SRDWebService
{
  private static final Logger LOGGER = Logger.getLogger(SRDWebServiceSoapBindingImpl.class.getName());

  /**
   * A typical successful response root holds the children _ENTITYID with text 42 and _MERGED with
   * text 0, which gives a LoadResult with entity ID 42 and merged set to false.
   */
  public LoadResult loadRecord(String umfEntity) throws RemoteException { LOGGER.fine("Recieved loadRecord request.  umf=[ " + umfEntity + " ]");
    try
    {
      // Secure processing keeps the incoming XML from pulling in external entities
      TransformerFactory factory = TransformerFactory.newInstance();
      factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      Transformer t = factory.newTransformer();
      // A transformer made without a stylesheet performs an identity copy; it is used once to
      // parse the input and again to serialise the output, and neither result carries an XML
      // declaration.
      t.setOutputProperty("omit-xml-declaration", "yes");

      WebServiceUtilities wsu = WebServiceUtilities.getThreadUtilities();
      PipelinePool pipePool = wsu.getPipelinePool();

      LOGGER.fine("Parsing UMF as a DOM object....");
      Reader xmlReader = new StringReader(umfEntity);
      DOMResult result = new DOMResult();
      // Malformed input makes transform throw, and the catch below turns that into a
      // RemoteException.
      t.transform(new StreamSource(xmlReader), result);
      Document requestDom = (Document)result.getNode();
      LOGGER.fine("Parsed UMF as a DOM object.");

      LOGGER.fine("Sending UMF to pipeline for processing....");
      Document response = pipePool.process(requestDom);
      if (response == null) {
        // A null pipeline result is treated as a failure instead of being dereferenced below.
        throw new Exception("Empty response to UMF_ENTITY");
      }
      LOGGER.fine("Received DOM response from pipeline.");

      // Only the direct children of the root element are scanned; deeper descendants are ignored.
      NodeList children = response.getDocumentElement().getChildNodes();

      Node entityId = null;
      Node merged = null;

      LOGGER.fine("Parsing returned DOM object...");
      for (int i = 0; i < children.getLength(); i++)
      {
        Node child = children.item(i);
        String name = child.getNodeName();
        LOGGER.finest("Processing DOM node.  name=[ " + name + " ]...");
        // Names are compared case-insensitively, so "_entityid" also matches. If the same name
        // appears twice, the later node replaces the earlier one.
        if (name.equalsIgnoreCase("_ENTITYID")) {
          entityId = child;
          LOGGER.fine("Extracted entityID node.  entityID=[ " + getText(entityId) + " ]");
        }
        else if (name.equalsIgnoreCase("_MERGED")) {
          merged = child;
          LOGGER.fine("Extracted merged flag node.  merged=[ " + getText(merged) + " ]");
        }

      }

      // The full serialised response is logged at SEVERE before the exception, because it is the
      // only record of what the pipeline returned.
      if ((merged == null) || (entityId == null)) {
        Writer writer = new StringWriter();
        t.transform(new DOMSource(response), new StreamResult(writer));

        LOGGER.log(Level.SEVERE, "Bad response to UMF_ENTITY: umfRequest=[ " + umfEntity + " ], umfResponse=[ " + writer.toString() + " ]");

        throw new Exception("Bad response to UMF_ENTITY");
      }

      LoadResult ret = new LoadResult();
      // Text that is not numeric, or that is empty, makes Long.parseLong throw
      // NumberFormatException, which the catch converts.
      ret.setEntityID(Long.parseLong(getText(entityId)));
      // Any non-zero value counts as merged: "0" gives false, while "1" and "2" give true.
      ret.setMerged(Long.parseLong(getText(merged)) != 0L);
      return ret;
    }
    catch (Throwable t)
    {
      // Catching Throwable means that parse errors, the two "response" exceptions and
      // number-format errors all reach the caller as RemoteException.
      LOGGER.log(Level.SEVERE, "Failure with loadRecord.  umf=[ " + umfEntity + " ]", t);

      t.printStackTrace();
      throw new RemoteException("Failed to process request", t);
    }
  }

  /**
   * basicQuery and score both delegate to process and share its parsing, pipeline call and error
   * wrapping.
   */
  public String basicQuery(String umfSearch) throws RemoteException
  {
    LOGGER.fine("Received 'basicQuery' request -- delegating to 'process'.  umf=[ " + umfSearch + " ]");

    return process(umfSearch);
  }

  /**
   * A new factory and transformer are built on every call, so no Transformer instance is shared
   * between concurrent requests.
   */
  public String process(String umfRequest) throws RemoteException {
    LOGGER.fine("Received 'process' request.  umf=[ " + umfRequest + " ]");
    try
    {
      // Secure processing keeps the incoming XML from pulling in external entities
      TransformerFactory factory = TransformerFactory.newInstance();
      factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      Transformer t = factory.newTransformer();
      t.setOutputProperty("omit-xml-declaration", "yes");

      WebServiceUtilities wsu = WebServiceUtilities.getThreadUtilities();
      PipelinePool pipePool = wsu.getPipelinePool();

      LOGGER.fine("Parsing UMF as a DOM object....");
      Reader xmlReader = new StringReader(umfRequest);
      DOMResult result = new DOMResult();
      t.transform(new StreamSource(xmlReader), result);
      Document requestDom = (Document)result.getNode();
      LOGGER.fine("Parsed UMF as a DOM object.");

      LOGGER.fine("Sending UMF to pipeline for processing....");
      Document response = pipePool.process(requestDom);
      LOGGER.fine("Received DOM response from pipeline.");

      LOGGER.fine("Parsing pipeline UMF response as a DOM object....");
      Writer writer = new StringWriter();
      // The same identity transformer now runs in reverse, turning the response DOM back into a
      // string.
      t.transform(new DOMSource(response), new StreamResult(writer));
      String umfResponse = writer.toString();

      // The guard skips building the long request and response string when FINE logging is off.
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.fine("Parsed pipeline UMF response as a DOM object.  umfRequest=[ " + umfRequest + " ], umfResponse=[ " + umfResponse + " ]");
      }

      return umfResponse;
    }
    catch (Throwable t)
    {
      LOGGER.log(Level.SEVERE, "Failure to process request.  umf=[ " + umfRequest + " ]", t);

      throw new RemoteException("Failed to process request", t);
    }
  }

  public String score(String scoreDefinition) throws RemoteException
  {
    LOGGER.fine("Received 'score' request -- delegating to 'process'.  umf=[ " + scoreDefinition + " ]");

    return process(scoreDefinition);
  }

  // Concatenates the direct text children of the node
  static String getText(Node node)
  {
    // For example, a node whose children are the text "4", an element, and the text "2" yields
    // "42".
    NodeList children = node.getChildNodes();
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      // CDATA sections and text inside nested elements are not included.
      if (child.getNodeType() == Node.TEXT_NODE) {
        buf.append(child.getNodeValue());
      }
    }
    return buf.toString();
  }
}
