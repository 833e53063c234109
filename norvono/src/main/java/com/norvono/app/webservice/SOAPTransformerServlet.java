/*
 * Handles SOAP over HTTP by running each request through an XSLT stylesheet into an internal
 * document, passing that document to a pipeline pool, and running the pipeline's reply through a
 * second stylesheet straight into the HTTP response. init must run first: it reads the required
 * service name, resource subdirectory and wrapped-document-literal flag, plus any optional
 * operation-name mappings, loads build properties, and sets up the parser factory from which
 * getDocumentBuilder creates one builder per thread. doPost parses the body and takes the
 * operation name either from the first element inside the SOAP Body or from the SOAPAction header.
 * It then builds the stylesheet paths from the resource subdirectory, the last URI segment and the
 * operation, checks authorization, and runs the two transforms. Failures before the response
 * starts are returned as a SOAP fault, and later ones as HTTP 500.
 */
package com.norvono.app.webservice;

import com.norvono.core.exception.ExceptionUtilities;
import com.norvono.core.io.IOUtilities;
import com.norvono.core.net.ChunkedEncodingOutputStream;
import com.norvono.core.text.ASCIISubset;
import com.norvono.core.web.ServletUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SOAPTransformerServlet extends WebServiceServlet
{
    /**
     * Namespace used first when searching for the Body element in wrapped-document-literal mode.
     */
    public static final String SOAP_NAMESPACE_URI = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String SERVICE_NAME_KEY = "SERVICE_NAME";
    public static final String RESOURCE_SUBDIRECTORY_KEY = "RESOURCE_SUBDIRECTORY";
    public static final String WRAPPED_DOCUMENT_LITERAL_KEY = "WRAPPED_DOCUMENT_LITERAL";
    /**
     * An init parameter named with this prefix followed by at least one more character adds a
     * mapping whose key is the text after the prefix and whose value is the parameter value.
     */
    public static final String DOCUMENT_LITERAL_MAPPING_PREFIX = "DOCUMENT_LITERAL_MAPPING_";
    
    /**
     * Set only by init, which rejects a missing or empty value, and passed to authorizeSOAP as the
     * service for every request.
     */
    private String serviceName = null;
    /**
     * Leading part of every stylesheet path; the port path and the request_ or response_ file name
     * are appended to it.
     */
    private String resourceSubdir = null;
    /**
     * Chooses how doPost finds the operation name: from the Body's first child element when true,
     * or from the SOAPAction header when false.
     */
    private boolean wrappedDocLiteral = false;
    /**
     * Stays null when no mapping parameters exist, and doPost skips remapping in that case.
     */
    private Map<String, String> docLiteralMappings = null;
    /**
     * Read only by doGet; it is empty when loading fails, so doGet then prints "null - null".
     */
    private Properties buildProps;
    /**
     * Shared by all threads, so getDocumentBuilder synchronizes on it whenever it creates a
     * builder.
     */
    private DocumentBuilderFactory docBuilderFactory = null;
    /**
     * Holds one DocumentBuilder per request thread, because a builder is not meant for concurrent
     * use while requests run in parallel.
     */
    private ThreadLocal docBuilder = null;
    
    /** True if HTTP 1.1 responses are to be chunked manually by wrapping
     * the output stream; read from the "com.ibm.eas.http.manual.chunking"
     * system property (defaults to false).
     */
    private static final boolean MANUAL_CHUNKED_ENCODING;
    
    
	private static final Logger LOGGER =
		Logger.getLogger(SOAPTransformerServlet.class.getName());
	/**
	 * Boolean.valueOf yields true only for "true" in any letter case, so any other value, or no
	 * property at all, leaves manual chunking off.
	 */
	static
	{
	    boolean manualChunking = false;
	    
	    try
	    {
    	    String prop = System.getProperty("com.ibm.eas.http.manual.chunking");
    	    if (prop != null)
    	    {
    	        manualChunking = Boolean.valueOf(prop);
    	    }
	    }
	    finally
	    {
	        // Assigning in finally guarantees that the blank final field gets a value on every
	        // path out of the try block.
	        MANUAL_CHUNKED_ENCODING = manualChunking;
	    }
	}
    
    
    public SOAPTransformerServlet()
    {
        super();
    }


    
    
	/**
	 * Any missing required parameter, or a flag value other than true or false, throws
	 * ServletException, so the servlet never serves requests half-configured.
	 */
	public void init() throws ServletException
	{
	    ServletConfig config = this.getServletConfig();
		
	    // Read the servlet initialization parameters.
	    Properties initProps = ServletUtilities.getInitProperties(config, true);
		String prop = initProps.getProperty(SERVICE_NAME_KEY);
		if ((prop == null) || (prop.length() == 0) )
		{
			throw new ServletException("Missing value for initialization "
					+ "parameter.  key=[ " + SERVICE_NAME_KEY + " ]");
		}
		this.serviceName = prop;
		
		// Read the resource subdirectory property.
		prop = initProps.getProperty(RESOURCE_SUBDIRECTORY_KEY);
		if ((prop == null) || (prop.length() == 0) )
		{
			throw new ServletException("Missing value for initialization "
					+ "parameter.  key=[ " + RESOURCE_SUBDIRECTORY_KEY + " ]");
		}
		resourceSubdir = prop;
		
	    // Read the wrapped document literal property.
		prop = initProps.getProperty(WRAPPED_DOCUMENT_LITERAL_KEY);
		if ((prop == null) || (prop.length() == 0) )
		{
			throw new ServletException("Missing value for initialization "
					+ "parameter.  key=[ " + WRAPPED_DOCUMENT_LITERAL_KEY + " ]");
		}

		// The comparison ignores case, so "TRUE" and "False" are both accepted.
		if (prop.equalsIgnoreCase("true"))
		{
		    this.wrappedDocLiteral = true;
		}
		else if (prop.equalsIgnoreCase("false"))
		{
		    this.wrappedDocLiteral = false;
		}
		else
		{
		    throw new ServletException("Invalid value for initialization "
				+ "parameter.  key=[ " + WRAPPED_DOCUMENT_LITERAL_KEY 
				+ " ], value=[ " + prop + " ]");
		}
		
		// Determine if there are any "document literal" mappings.
		// These are used to map the operation name in the request(s).
		int prefixLength = DOCUMENT_LITERAL_MAPPING_PREFIX.length();
		// Example: DOCUMENT_LITERAL_MAPPING_GetQuoteRequest = GetQuote stores GetQuoteRequest ->
		// GetQuote, so a Body element named GetQuoteRequest is handled as operation GetQuote. A
		// key equal to the bare prefix fails the length test and is ignored.
		for (Iterator iter = initProps.entrySet().iterator(); iter.hasNext(); )
		{
		    Map.Entry entry = (Map.Entry)iter.next();
		    String key = (String)entry.getKey();
		    if ((key.length() > prefixLength) 
		            && (key.startsWith(DOCUMENT_LITERAL_MAPPING_PREFIX)) )
		    {
		        key = key.substring(prefixLength);
		        String val = (String)entry.getValue();
		        if (this.docLiteralMappings == null)
		        {
		            this.docLiteralMappings = new HashMap<String, String>();
		        }
		        this.docLiteralMappings.put(key, val);
		    }
		}
		
		InputStream is = null;
		// Load the build information shown by doGet.
		buildProps = new Properties();
	    try
		{
            is = this.getClass().getResourceAsStream("/resources/eas-web-service-build.properties");
		    // A missing resource makes is null, and the exception that load then throws is caught
		    // below and logged as a warning, so init still completes.
		    buildProps.load(is);
		}
		catch (Exception e)
		{
	        LOGGER.log(Level.WARNING, "Failed to load eas-web-service-build.properties", e);
		}
	    finally
	    {
	        IOUtilities.close(is);
	    }
	    
	    // Namespace awareness is needed because doPost looks up Body by namespace URI and reads
	    // the operation from getLocalName.
	    this.docBuilderFactory = DocumentBuilderFactory.newInstance();
	    this.docBuilderFactory.setNamespaceAware(true);
	    // Requests come from clients, so do not resolve external entities.
	    this.docBuilderFactory.setExpandEntityReferences(false);
	    // Failure to set any one of these features is only logged, so init goes on with whichever
	    // settings took effect before the exception.
	    try
	    {
	        this.docBuilderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
	        this.docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        this.docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        this.docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    }
	    catch (ParserConfigurationException e)
	    {
	        LOGGER.log(Level.WARNING, "Failed to restrict XML entity handling.", e);
	    }
	    this.docBuilder = new ThreadLocal();
	}

	/**
	 * Requires init to have run, because both the thread-local holder and the factory are created
	 * there. Each thread builds its own instance on its first call and reuses it afterwards.
	 */
	protected DocumentBuilder getDocumentBuilder() throws ParserConfigurationException
	{
	    DocumentBuilder db = (DocumentBuilder)this.docBuilder.get();
	    if (db == null)
	    {
	        // If we need a new instance, synchronize on the document builder factory.
	        synchronized (this.docBuilderFactory) 
	        {
		        db = this.docBuilderFactory.newDocumentBuilder();
            }
	        // Only the creation step needs the lock; storing the builder in the thread-local needs
	        // no synchronization because each thread sees only its own value.
	        this.docBuilder.set(db);
	    }
	    return db;
	}
	
   /**
    * Writes an HTML page with the build number and date, then one name = value line for each
    * servlet init parameter; values are written without HTML escaping.
    */
   public void doGet(HttpServletRequest request,
	      HttpServletResponse response)
	    throws IOException, ServletException
	{
		response.setContentType("text/html; charset=utf-8");
        OutputStream os = response.getOutputStream();
        OutputStreamWriter osw = new java.io.OutputStreamWriter(os, "UTF-8");
 		PrintWriter pw = new PrintWriter(osw);
		pw.println("<HTML><HEAD></HEAD><BODY><PRE>");
		pw.println(buildProps.get("BuildNumber") + " - " +
		                 buildProps.get("BuildDate"));
		pw.println();
		pw.println("- - - - - - - - - - - - - - - - - - - - ");
		ServletConfig sc = this.getServletConfig();
		Enumeration e = sc.getInitParameterNames();
		while (e.hasMoreElements())
		{
		    String name = (String)e.nextElement();
		    String value = sc.getInitParameter(name);
		    pw.println(name + " = " + value);
		}
		pw.println("</PRE></BODY></HTML>");
		pw.flush();
		pw.close();
	}
	
	/** Handles the HTTP <code>POST</code> method.
	* @param request servlet request
	* @param response servlet response
	*/
	public void doPost(HttpServletRequest request,
				       HttpServletResponse response)
		throws IOException, ServletException
	{
	    // Kept outside the try block so the finally clause can close whichever writer was opened,
	    // whether on the success path or the fault path.
	    Writer writer = null;
	    // Becomes true just before headers and body are written, which tells the catch block
	    // whether a SOAP fault body can still be sent.
	    boolean responseStarted = false;
	    
		try
		{
			// Obtain the WebServiceUtilities.
			// This is the object that fronts access to the resources
			// used by the servlet.
			WebServiceUtilities utils;
		    utils = WebServiceUtilities.getUtilities(getServletContext());

			// Get the document builder.  It is used to parse
			// the request.
			DocumentBuilder builder = this.getDocumentBuilder();

		    // Create a DOM version of the SOAP request.
			InputSource soapRequestInputSource;
			// The body is read as characters through the request reader, so the decoding follows
			// the request's character encoding rather than any XML declaration.
			soapRequestInputSource = new InputSource(request.getReader());
			Document soapRequestDOM = builder.parse(soapRequestInputSource);
			LOGGER.finer("Parsed SOAP request.");
			
			LOGGER.finer("Determing SOAP operation from message.");
			
			// Attempt to determine the SOAP operation.
			String operationName = null;
			if (this.wrappedDocLiteral)
			{
			    LOGGER.finer("Assuming SOAP messages uses wrapped-document-literal.");
			    
			    // The SOAP operation for wrapped-document-literal is derived from 
			    // the SOAP body's first child element.
			    // Obtain the SOAP body node.
			    // If possible, we'll use the SOAP namespace to determine
			    // the body element; otherwise any "Body" element is used.
			    NodeList nodes = soapRequestDOM.getElementsByTagNameNS(SOAP_NAMESPACE_URI, "Body");
			    // When no Body element has the SOAP namespace, Body elements in any namespace are
			    // searched. In that fallback case several matches are not rejected, and the first
			    // one in document order is used.
			    if (nodes.getLength() == 0)
			    {
			        LOGGER.finer("Failed to find body element with SOAP namespace.");
		            nodes = soapRequestDOM.getElementsByTagNameNS("*", "Body");
			    }
			    else if (nodes.getLength() != 1)
				{
				    throw new IllegalArgumentException("Too many SOAP "
						    + "Body element.  Unable to proceed.");
				}
			    if (nodes.getLength() == 0)
				{
				    throw new IllegalArgumentException("Unable to find SOAP "
						    + "Body element.");
				}
			    
		        // The first child element of the SOAP body is the
			    // wrapped-document-literal element.
			    Node bodyNode = nodes.item(0);
				nodes = bodyNode.getChildNodes();
				Element operationNode = null;
				// Text and comment nodes such as whitespace before the wrapper are skipped; the
				// first child that is an Element names the operation.
				for (int index = 0; index < nodes.getLength(); index++)
				{
				    Node bodyChild = nodes.item(index);
				    if (bodyChild instanceof Element)
				    {
				        operationNode = (Element)bodyChild;
				        break;
				    }
				}
				if (operationNode == null)
				{
				    throw new IllegalArgumentException("Unable to find "
						    + "wrapped document literal element.");
				}
				LOGGER.finer("Found wrapped document literal element "
						+ "as child to SOAP body: "
						+ operationNode.getNodeName());
				// Because the parser is namespace aware, <ns:GetQuote> gives "GetQuote" with the
				// prefix dropped.
				operationName = operationNode.getLocalName();
				LOGGER.fine("Wrapped-document-literal node name: " + operationName);
				
				// Check for an operation name mapping.
				if (this.docLiteralMappings != null)
				{
				    LOGGER.fine("Attempting to remap the node name: " + operationName);
				    String newOpName = this.docLiteralMappings.get(operationName);
				    if (newOpName != null)
				    {
				        operationName = newOpName;
				        LOGGER.fine("Re-mapped operation name: " 
				                + operationName + " / " + newOpName);
				    }
				    else
				    {
				        LOGGER.fine("No mapping found for operation name: " + operationName);
				    }
				}
			}
			else
			{
			    LOGGER.finer("Assuming SOAP messages does NOT use "
					    + "wrapped-document-literal -- we need to use SOAPAction");
            
			    // Only the header text is used here; the message body has already been parsed but
			    // plays no part in choosing the operation on this path.
			    String soapAction = request.getHeader("SOAPAction");
			    if ( (soapAction == null) || (soapAction.trim().length() == 0) )
				{
				    LOGGER.finer("Unable to find SOAP action header.");
				    throw new IllegalArgumentException("Failed to "
						    + "find SOAP action header with document-literal message");
				}
			    soapAction = soapAction.trim();
			    String origSOAPAction = soapAction;
		        LOGGER.finer("Raw SOAPAction: " + soapAction);
    			
			    int headerLen = soapAction.length();
			    StringBuilder sb = new StringBuilder(headerLen);
			    boolean leadingTrimmed = false;
			    // Keeps only the last run of characters that ASCIISubset.ALPHANUMERIC contains.
			    // Example: if letters count and quote, colon and hash do not,
			    // "\"urn:svc#GetQuote\"" produces the runs urn, svc and GetQuote, and each new run
			    // clears the one before, leaving GetQuote.
			    for (int index = 0; index < headerLen; index++)
				{
				    char headerChar = soapAction.charAt(index);
				    // One character outside ASCIISubset.ASCII rejects the whole header, even if it
				    // lies outside the final run.
				    if (!ASCIISubset.ASCII.contains(headerChar))
				    {
				        throw new IllegalStateException("The SOAPAction header "
								+ "contained non-ASCII characters.  This violates "
								+ "the HTTP/1.1 specification.  header=[ " + soapAction + " ]");
				    }
				    
				    // While inside a run of alphanumeric characters, append
				    // further alphanumerics; any other character ends the run.
				    if (leadingTrimmed)
				    {
				        if (ASCIISubset.ALPHANUMERIC.contains(headerChar))
				        {
				            sb.append(headerChar);
				        }
				        else
				        {
				            leadingTrimmed = false;
				        }
				    }
				    // Otherwise, an alphanumeric character starts a new run,
				    // replacing any earlier one.
				    else if (ASCIISubset.ALPHANUMERIC.contains(headerChar))
				    {
				        if (sb.length() > 0)
				        {
				            sb.delete(0, sb.length());
				        }
				        leadingTrimmed = true;
				        sb.append(headerChar);
				    }
				}
			    soapAction = sb.toString();
    		        
			    LOGGER.finer("Normalized SOAPAction: " + soapAction);
    			
			    // A header with no qualifying characters at all, such as "\"#\"", ends up empty
			    // here.
			    if (soapAction.length() == 0)
				{
				    throw new IllegalArgumentException("Failed to extract operation "
						    + "name from SOAP action header: " + origSOAPAction);
				}
    			
			    // The operation name is the last alphanumeric run of the
			    // SOAP action.
			    operationName = soapAction;
				}
			LOGGER.fine("Determined operation name.  operationName=["
					+ " " + operationName + " ]");

			// Determine the port name to be used for checking authorization.
			String portPath = "";
			String requestURI = request.getRequestURI();
			int lastSlash = requestURI.lastIndexOf("/");
			if ((lastSlash >= 0) && (lastSlash < (requestURI.length() - 1)))
			{
			    portPath = requestURI.substring(lastSlash);
			}
			if (portPath == null)
			{
			    portPath = "";
			}
			if (portPath.equals("/"))
			{
			    portPath = "";
			}
			String portName = "";
			if (portPath.length() > 1)
			{
			    portName = portPath.substring(1);
			}
			
			// Determine the path to the SOAP request resources.
			String requestXSLTPath = this.resourceSubdir + portPath 
			        + "/request_" + operationName + ".xsl";
			
			// Determine the path to the SOAP response resources.
			String responseXSLTPath = this.resourceSubdir + portPath 
			        + "/response_" + operationName + ".xsl";

			if (LOGGER.isLoggable(Level.FINEST))
			{
    			LOGGER.finest("Determined request & response XSLT paths.  "
					    + "requestXSLTPath=[ " + requestXSLTPath + " ], "
					    + "responseXSLTPath=[ " + responseXSLTPath + " ]");
    			LOGGER.finest("Getting XSLT resources...");
			}

			// Get the transformers that map between SOAP and the internal
			// UMF DOM representation.
			Transformer requestTransformer = utils.getTransformerResource(requestXSLTPath);
			Transformer responseTransformer = utils.getTransformerResource(responseXSLTPath);

			if (LOGGER.isLoggable(Level.FINE))
			{
			    LOGGER.fine("Checking authorization for operation.  service=[ " 
			            + this.serviceName + " ], port=[ " + portName 
			            + " ], operation=[ " + operationName + " ]");
			}
			
			// Obtain authorization.
			boolean authorized = utils.authorizeSOAP(this.serviceName, portName, operationName);

			// A refused caller gets a bare 403 with no SOAP fault body; the finally block still
			// runs while writer is null.
			if (authorized == false)
			{
			    if (LOGGER.isLoggable(Level.FINE))
			    {
			        LOGGER.fine("Client is " + (authorized ? "" : "not ") + "authorized for operation.  "
			            + "service=[ " + this.serviceName + " ], port=[ "
					    + portName + " ], operation=[ " + operationName + " ]");
			    }
				response.sendError(HttpServletResponse.SC_FORBIDDEN);
				return;
			}

			LOGGER.finer("Transforming the SOAP request...");
    		    
			// The request stylesheet's output is buffered as text and parsed again below, so the
			// pipeline receives a fresh DOM rather than the SOAP one.
			StringWriter requestWriter = new StringWriter(2048);
			StreamResult requestResult = new StreamResult(requestWriter);
			requestTransformer.transform(new DOMSource(soapRequestDOM), requestResult);
			LOGGER.finer("Transformed the request.  transformedRequest=[ "
					+ requestWriter.toString() + " ]");

			// Parse the transformed UMF request.
			LOGGER.finer("Parsing transformed request UMF as DOM....");
			InputSource requestInputSource = new InputSource(
					new StringReader(requestWriter.toString()));
			Document umfRequestDOM = builder.parse(requestInputSource);
			LOGGER.finer("Parsed transformed request UMF as DOM.");

			LOGGER.fine("Sending transformed request UMF DOM to pipeline "
					+ "for processing....");
			PipelinePool pipePool = utils.getPipelinePool();
			// The pipeline's reply is not checked here; any exception it throws reaches the catch
			// block while responseStarted is still false and becomes a SOAP fault.
			Document responseDOM = pipePool.process(umfRequestDOM);

			LOGGER.fine("Received UMF response DOM from pipeline.");
			
			LOGGER.finest("Transforming UMF response DOM and "
					+ "sending result directly to HTTP client....");

			DOMSource responseSource = new DOMSource(responseDOM);

			// Set before any header is written. From this point a failure, even one inside the
			// response transform, is reported with sendError instead of a fault body.
			responseStarted = true;
			
			boolean isHTTP11 = "HTTP/1.1".equalsIgnoreCase(request.getProtocol());
			response.setContentType("text/xml; charset=utf-8");
			if (isHTTP11)
			{
			    // The header is set for every HTTP/1.1 request. The stream is wrapped in
			    // ChunkedEncodingOutputStream only when the system property also enabled manual
			    // chunking.
			    response.setHeader("Transfer-Encoding", "chunked");
			}
			OutputStream os = response.getOutputStream();
			if ( (MANUAL_CHUNKED_ENCODING) && (isHTTP11) )
			{
			    os = new ChunkedEncodingOutputStream(os);
			}
	        writer = new OutputStreamWriter(os, "UTF-8");
			StreamResult httpResult = new StreamResult(writer);
			// The response stylesheet writes directly to the client as it runs, so no buffered
			// copy of the reply exists.
			responseTransformer.transform(responseSource, httpResult);
			// Flushing pushes the encoder's buffered characters to the stream; the finally block
			// then closes the writer.
			writer.flush();
			
			LOGGER.finest("Transformed UMF response DOM and "
					+ "sent result directly to HTTP client.");
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Failed to handle SOAP request.", e);
			// If the response has started, simply set an HTTP error.
	        if (responseStarted)
	        {
                // Headers and part of the body may already have gone out, so only a status code is
                // attempted here.
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	        }
	        else
	        {
	            // Otherwise, use SOAP to propogate the error.
				response.setContentType("text/xml; charset=utf-8");
				// Repeats the success path's chunking setup, because the catch block may run
				// before that code was reached.
				boolean isHTTP11 = "HTTP/1.1".equalsIgnoreCase(request.getProtocol());
				if (isHTTP11)
				{
				    response.setHeader("Transfer-Encoding", "chunked");
				}

				OutputStream os = response.getOutputStream();
				if ( (MANUAL_CHUNKED_ENCODING) && (isHTTP11) )
				{
				    os = new ChunkedEncodingOutputStream(os);
				}
				
				PrintWriter pw = new PrintWriter(new OutputStreamWriter(os, "UTF-8"));
				// Assigned so that the shared finally block closes this writer as well.
				writer = pw;
				pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				pw.println("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"" +
			               " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"" +
			               " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
			    pw.println("  <soapenv:Body>");
			    pw.println("    <soapenv:Fault>");
			    // Every failure, whatever its cause, is reported with this one fault code.
			    pw.println("      <faultcode>soapenv:Server.userException</faultcode>");
			    pw.println("      <faultstring>");
			    // Both the exception text and its full stack trace are escaped because they can
			    // contain <, > or &, which would otherwise break the XML of the fault.
			    pw.println(xmlEscape(e.toString()));
			    pw.println(xmlEscape(ExceptionUtilities.getStackTrace(e)));
			    pw.println("      </faultstring>");
			    pw.println("      <detail/>");
			    pw.println("    </soapenv:Fault>");
			    pw.println("  </soapenv:Body>");
			    pw.println("</soapenv:Envelope>");
				pw.flush();
	        }
		}
	    finally
	    {
	        // Closes the writer from whichever path set it; on the 403 return and on an early
	        // failure it is null at this point.
	        IOUtilities.close(writer);
	    }
	}
   
   /**
    * Escapes only &, < and >, which is enough for element text. "&" goes first so the entities
    * added afterwards are not escaped again. For example, "a<b&c" becomes "a&lt;b&amp;c". Null
    * comes back as null, and text without these characters is returned as is.
    */
   private String xmlEscape(String text)
   {
       // Checking for the three characters first returns text that needs no change without running
       // the three regular-expression replacements.
       if (text == null)
       {
           return text;
       }
       
       if ((text.indexOf("&") < 0) && (text.indexOf("<") < 0) && (text.indexOf(">") < 0))
       {
           return text;
       }
       
       // replaceAll takes a regular expression, but &, < and > have no special meaning in one, so
       // each matches literally, and the replacements contain no $ or backslash.
       text = text.replaceAll("&", "&amp;");
       text = text.replaceAll("<", "&lt;");
       text = text.replaceAll(">", "&gt;");
       return text;
   }
   
}
