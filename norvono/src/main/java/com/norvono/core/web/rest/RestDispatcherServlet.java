/*
 * Servlet that loads parameter parsers and result serializers named in numbered init parameters,
 * reads an XML file of URL-to-target mappings, and forwards each HTTP request to the first mapping
 * whose regular expression matches its path info. init builds the parsers and serializers, finds
 * and parses the configuration, then hands the document to initialize. initialize validates the
 * document against a bundled schema when one is found and fills the mapping list. service walks
 * that list in configuration order, extracts path parameters through regex replacement templates,
 * and forwards a wrapped request and response that carry the wrapped parser and serializer lists.
 * destroy calls destroy on the parser and serializer instances that init created.
 */
package com.norvono.core.web.rest;

import com.norvono.core.CoreUtilities;
import com.norvono.core.xml.SimpleErrorHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.GenericServlet;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public
class RestDispatcherServlet
extends GenericServlet
{

    // Constants.

    /**
     * The servlet parameter used to define the <code>URL</code> of the XML configuration file to be parsed.  Defaults
     * to loading the file from the default location.  Takes precedence over the <code>configPath</code>
     * parameter.
     */
    public static final String CONFIG_URL_KEY                           = "configURL";

    /**
     * The servlet parameter used to define the context path of the XML configuration file to be parsed.  Defaults
     * to <code>/WEB-INF/rest-dispatch.xml</code>.  Ignored when the <code>configURL</code> parameter is
     * specified.
     */
    public static final String CONFIG_PATH_KEY                          = "configPath";

    /**
     * Parser class names come from init parameters parameterParser.1, parameterParser.2 and so on,
     * and loading stops at the first missing index. Parameters starting with parameterParser.N.
     * become parser N's properties with that prefix removed.
     */
    public static final String PARAMETER_PARSER_BASE_KEY                = "parameterParser";

    /**
     * Serializers use the same scheme: resultSerializer.1, resultSerializer.2 and so on until a
     * gap, with resultSerializer.N.key passed to serializer N as property key.
     */
    public static final String RESULT_SERIALIZER_BASE_KEY               = "resultSerializer";

    /**
     * Resolved through the servlet context, not the file system, when neither configURL nor
     * configPath is set.
     */
    private static final String DEFAULT_CONFIG_PATH                     = "/WEB-INF/rest-dispatch.xml";

    /**
     * Looked up with getClass().getResource, so the relative name resolves inside the package of
     * the runtime class. When it is absent, validation is skipped with a warning.
     */
    private static final String SCHEMA_RELATIVE_PATH                    = "rest-dispatch.xsd";

    /**
     * Regex-quoted form of the literal token ${M}, which both forward handlers replace with the
     * lowercased HTTP method; for example, /api/${M}/user.jsp becomes /api/get/user.jsp for a GET
     * request.
     */
    private static final String METHOD_PATTERN                          = Pattern.quote("${M}");

    private static final Logger LOGGER                                  = CoreUtilities.getLogger(RestDispatcherServlet.class);

    // Fields.

    private List<RestMapping> _mappings = new LinkedList<RestMapping>();

    /**
     * Original parser instances, kept so destroy can reach them; service passes only the wrapped
     * list to requests.
     */
    private List<ParameterParser> _parsers = new LinkedList<ParameterParser>();

    /**
     * Wrappers from RestUtilities.unmodifiableParser, one per parser in the same order; null until
     * init has built them.
     */
    private List<ParameterParser> _uparsers = null;

    /**
     * Original serializer instances, used by destroy; service passes only the wrapped list.
     */
    private List<ResultSerializer> _serializers = new LinkedList<ResultSerializer>();

    /**
     * Wrappers from RestUtilities.unmodifiableSerializer in load order; null until init has built
     * them.
     */
    private List<ResultSerializer> _userializers = null;

    // Constructors.

    public RestDispatcherServlet () { }

    // Methods.

    @SuppressWarnings({"unchecked"})
    public void init ()
    throws ServletException
    {
        try
        {
            Class parameterParserClass = null;
            // Prefers the thread's context class loader and falls back to the loader of this class
            // when the thread has none.
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            if ( classLoader == null ) { classLoader = getClass().getClassLoader(); }
            String rsKey = null, psKey = null, configKey = null, pref = null;
            String serializerClassName = null;
            ResultSerializer serializer = null;
            URL configURL = null;
            DocumentBuilder docBuilder = null;

            // Numbering starts at 1, so parameterParser.0 is never read.
            int index = 1;

            // ParameterParsers
            parameterLoop :
            do
            {
                // Post-increment: this pass uses the current index and the next pass uses the one
                // after it, so the first pass reads parameterParser.1.
                psKey = PARAMETER_PARSER_BASE_KEY + '.' + index++;
                final String parserClassName = getInitParameter(psKey);
                // The first missing index ends the loop: with parameterParser.1 and
                // parameterParser.3 set, only the first is loaded.
                if ( parserClassName == null ) { break parameterLoop; }
                // The class is loaded and initialized through the chosen loader.
                // ClassNotFoundException reaches the generic catch and becomes a ServletException.
                parameterParserClass = Class.forName(parserClassName, true, classLoader);
                // Checked before instantiation, so a wrong class fails with a message naming it
                // rather than a ClassCastException.
                if ( !ParameterParser.class.isAssignableFrom(parameterParserClass) )
                {
                    throw new IllegalArgumentException("The specified parameter parser class does not implement " + ParameterParser.class.getName() + ".  class=[ " + parameterParserClass.getName() + " ]");
                }
                // newInstance needs an accessible no-argument constructor; its exceptions are
                // wrapped by the outer catch.
                ParameterParser parser = (ParameterParser) parameterParserClass.newInstance();
                Properties parserProps = new Properties();
                // Every init parameter is scanned for each parser. With prefix parameterParser.1.,
                // the parameter parameterParser.1.encoding=UTF-8 becomes property encoding=UTF-8.
                // parameterParser.10.x is not taken, because the prefix includes the trailing dot.
                Enumeration e = getInitParameterNames();
                pref = psKey + '.';
                String parserPName;
                String parserPValue;
                while ( e.hasMoreElements() )
                {
                    parserPName = (String) e.nextElement();
                    if ( !parserPName.startsWith(pref) ) { continue; }
                    parserPValue = getInitParameter(parserPName);
                    parserProps.setProperty(parserPName.substring(pref.length()), parserPValue);
                }
                // init runs before the parser is added, so a parser whose init throws never enters
                // the list; the exception also aborts the servlet's init.
                parser.init(parserProps);
                _parsers.add(parser);
            } while ( true );
            // Frozen once loading ends; afterwards the list is only read, by the wrapping loop
            // below and by destroy.
            _parsers = Collections.unmodifiableList(_parsers);
            _uparsers = new ArrayList<ParameterParser>(_parsers.size());
            for ( ParameterParser parser : _parsers )
            {
                _uparsers.add(RestUtilities.unmodifiableParser(parser));
            }
            _uparsers = Collections.unmodifiableList(_uparsers);
            // Reset so that serializer numbering also starts at resultSerializer.1.
            index = 1;
            serializerLoop :
            do
            {
                rsKey = RESULT_SERIALIZER_BASE_KEY + '.' + index++;
                serializerClassName = getInitParameter(rsKey);
                // Same gap rule as for parsers: the first missing index ends serializer loading.
                if ( serializerClassName == null ) { break serializerLoop; }
                final Class serializerClass = Class.forName(serializerClassName, true, classLoader);
                if ( !ResultSerializer.class.isAssignableFrom(serializerClass) )
                {
                    throw new IllegalArgumentException("The specified parameter parser class does not implement " + ResultSerializer.class.getName() + ".  class=[ " + serializerClass.getName() + " ]");
                }
                serializer = (ResultSerializer) serializerClass.newInstance();
                Properties sProps = new Properties();
                // Same prefix extraction as for parsers, here with the prefix resultSerializer.N.
                // and its trailing dot.
                Enumeration e = getInitParameterNames();
                pref = rsKey + '.';
                String sPName;
                String sPValue;
                while ( e.hasMoreElements() )
                {
                    sPName = (String) e.nextElement();
                    if ( !sPName.startsWith(pref) ) { continue; }
                    sPValue = getInitParameter(sPName);
                    sProps.setProperty(sPName.substring(pref.length()), sPValue);
                }
                // init runs before the serializer is added, so one that fails is never listed for
                // destroy.
                serializer.init(sProps);
                _serializers.add(serializer);
            } while ( true );
            _serializers = Collections.unmodifiableList(_serializers);
            _userializers = new ArrayList<ResultSerializer>(_serializers.size());
            for ( ResultSerializer userializer : _serializers )
            {
                _userializers.add(RestUtilities.unmodifiableSerializer(userializer));
            }
            _userializers = Collections.unmodifiableList(_userializers);

            // configURL wins over configPath; configPath is read only when configURL is absent.
            configKey = getInitParameter(CONFIG_URL_KEY);
            String configPath = null;
            if ( configKey == null )
            {
                configPath = getInitParameter(CONFIG_PATH_KEY);
                // The default path is used as is; a supplied path is trimmed first.
                if ( configPath == null ) { configPath = DEFAULT_CONFIG_PATH; }
                else { configPath = configPath.trim(); }
                // ServletContext.getResource returns null when nothing exists at the path, which
                // is handled just below.
                configURL = getServletContext().getResource(configPath);
            }
            else { configURL = new URL(configKey.trim()); }
            // Only the context-path branch can give null here; a malformed configURL throws
            // MalformedURLException instead, which the outer catch wraps.
            if ( configURL == null )
            {
                throw new ServletException("Failed to find configuration file.  defaultPath=[ " + DEFAULT_CONFIG_PATH + " ]");
            }
            final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            // External entities are not resolved when reading the configuration.
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // setFeature throws ParserConfigurationException when the installed parser does not
            // recognize a feature, and that aborts init through the outer catch.
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docBuilder = docBuilderFactory.newDocumentBuilder();
            // The stream is closed in the finally block even when parsing throws.
            final InputStream configStream = configURL.openStream();
            Document doc;
            try { doc = docBuilder.parse(configStream); }
            finally { configStream.close(); }
            // Runs only after both plugin lists are built; the mappings it adds are what service
            // reads.
            initialize(doc);
        }
        catch ( ServletException se ) { throw se; }
        catch ( Exception e ) { throw new ServletException("Failed to initialize " + getClass().getName(), e); }
    }

    /**
     * Validates the configuration when a schema is available, then turns each rest-mapping element
     * under the document root into a RestMapping appended to _mappings in document order. Any
     * exception, validation failures included, is rethrown as a ServletException.
     */
    protected void initialize ( final Document doc ) throws ServletException
    {
        try
        {
            final SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
            LOGGER.fine("Attempting to validate XML configuration file....");
            // Resolved relative to the package of the runtime class, so a subclass in another
            // package looks for the schema next to itself.
            final URL schemaURL = getClass().getResource(SCHEMA_RELATIVE_PATH);
            if ( schemaURL != null )
            {
                LOGGER.fine("Schema found, validating....");
                final InputStream schemaStream = schemaURL.openStream();
                Schema schema;
                try { schema = schemaFactory.newSchema(new StreamSource(schemaStream)); }
                finally { schemaStream.close(); }
                // The handler is checked after validate returns; if it recorded errors, its text
                // goes into the IllegalArgumentException message.
                SimpleErrorHandler eh = new SimpleErrorHandler();
                Validator validator = schema.newValidator();
                validator.setErrorHandler(eh);
                validator.validate(new DOMSource(doc));
                if ( eh.anyErrorsDetected() )
                {
                    throw new IllegalArgumentException("Failed to parse configuration file: " + eh);
                }
            }
            else
            {
                // A missing schema does not fail initialization; mappings are then read from an
                // unvalidated document.
                LOGGER.warning("Skipping validation because we failed to find XML schema for configuration at: " + SCHEMA_RELATIVE_PATH);
            }

            Node n = null;
            Node m = null;
            Node t = null;

            XPathFactory pathFactory = XPathFactory.newInstance();
            XPath path = pathFactory.newXPath();
            XPathExpression mexpr;
            XPathExpression uexpr;
            XPathExpression fexpr;
            XPathExpression cexpr;
            XPathExpression pexpr;
            XPathExpression kexpr;
            XPathExpression vexpr;
            XPathExpression txtexpr;

            // Every expression is relative and is evaluated against a context node: the root for
            // rest-mapping, a mapping or forward element for the others, and a path-param element
            // for the name and value.
            mexpr = path.compile("./rest-mapping");
            uexpr = path.compile("./url-pattern");
            fexpr = path.compile("./forward");
            cexpr = path.compile("./name-pattern");
            pexpr = path.compile("./path-param");
            kexpr = path.compile("./param-name");
            vexpr = path.compile("./param-value");
            // In STRING mode this yields the first text node of the element, untrimmed; whitespace
            // around a url-pattern therefore becomes part of the regex.
            txtexpr = path.compile("text()");
            NodeList mnodes = (NodeList) mexpr.evaluate(doc.getDocumentElement(), XPathConstants.NODESET);
            final int mcount = mnodes.getLength();
            String urlPattern = null;
            String fURLPattern = null;
            String fNamePattern = null;
            LOGGER.fine("Found " + mcount + " rest mappings.");
            for ( int i = 0; i < mcount; i++ )
            {
                n = mnodes.item(i);
                // The mapping's own url-pattern is the request regex. The url-pattern inside
                // forward, read below, is the target path.
                t = (Node) uexpr.evaluate(n, XPathConstants.NODE);
                urlPattern = (String) txtexpr.evaluate(t, XPathConstants.STRING);

                // m holds the forward element here and is reused below for each path-param
                // element.
                m = (Node) fexpr.evaluate(n, XPathConstants.NODE);
                t = (Node) uexpr.evaluate(m, XPathConstants.NODE);
                // Reset on each mapping so a target from the previous mapping is not carried over.
                fURLPattern = null;
                if ( t != null )
                {
                    fURLPattern = (String) txtexpr.evaluate(t, XPathConstants.STRING);
                }
                t = (Node) cexpr.evaluate(m, XPathConstants.NODE);
                fNamePattern = null;
                if ( t != null )
                {
                    fNamePattern = (String) txtexpr.evaluate(t, XPathConstants.STRING);
                }
                // Exactly one target kind is allowed: both set, or neither set, rejects the whole
                // configuration.
                if ( fURLPattern != null && fNamePattern != null )
                {
                    throw new IllegalArgumentException("Cannot specify both a forward name and forward URL.  forwardNamePattern=[ " + fNamePattern + " ], forwardURLPattern=[ " + fURLPattern + " ]");
                }
                if ( fURLPattern == null && fNamePattern == null )
                {
                    throw new IllegalArgumentException("Cannot specify a mapping without a forwarding location.  urlPattern=[ " + urlPattern + " ]");
                }
                // A URL target resolves through getRequestDispatcher and a name target through
                // getNamedDispatcher, both after ${M} substitution.
                ForwardHandler forwardHandler = (fURLPattern != null ? (ForwardHandler) new URLForwardHandler(fURLPattern) : new NameForwardHandler(fNamePattern));
                // LinkedHashMap keeps the document order of path-param entries; a repeated
                // param-name overwrites the earlier value but keeps its first position.
                Map pathParams = new LinkedHashMap();

                Node k = null;
                Node v = null;
                String pkey = null;
                Object pvalue = null;
                NodeList pnodes = (NodeList) pexpr.evaluate(n, XPathConstants.NODESET);
                final int pcount = pnodes.getLength();
                for ( int j = 0; j < pcount; j++ )
                {
                    m = pnodes.item(j);
                    k = (Node) kexpr.evaluate(m, XPathConstants.NODE);
                    pkey = (String) txtexpr.evaluate(k, XPathConstants.STRING);
                    v = (Node) vexpr.evaluate(m, XPathConstants.NODE);
                    // The value is a regex replacement template, such as $1, applied to the
                    // url-pattern match in RestMapping.parsePath.
                    pvalue = txtexpr.evaluate(v, XPathConstants.STRING);
                    pathParams.put(pkey, pvalue);
                }
                // The constructor compiles urlPattern, so an invalid regex fails initialization
                // with a PatternSyntaxException wrapped in ServletException.
                RestMapping mapping = new RestMapping(urlPattern, forwardHandler, pathParams);
                // The level check avoids building the mapping's string when fine logging is off.
                if ( LOGGER.isLoggable(Level.FINE) )
                {
                    LOGGER.fine("Configuring Mapping: " + mapping);
                }
                // List order is match priority: service takes the first mapping that matches.
                _mappings.add(mapping);
            }
        }
        catch ( Exception e ) { throw new ServletException(e); }
    }

    public void service ( final ServletRequest req, final ServletResponse res )
    throws ServletException, IOException
    {
        // Only HTTP requests and responses are dispatched; anything else is rejected before any
        // mapping is tried.
        if ( !(req instanceof HttpServletRequest) || !(res instanceof HttpServletResponse) )
        {
            throw new ServletException("Illegal request and response types.");
        }
        final HttpServletRequest httpReq = (HttpServletRequest) req;
        final HttpServletResponse httpRes = (HttpServletResponse) res;
        LOGGER.fine("RECEIVED REQUEST FOR: " + httpReq.getPathInfo());
        boolean handlerFound = false;
        Map pathParams;
        RequestDispatcher forwardDispatcher;
        RestServletRequestWrapper restRequest;
        // Mappings are tried in configuration order, and a mapping matches only when its regex
        // covers the whole path info.
        for ( RestMapping mapping : _mappings )
        {
            LOGGER.finer("CHECKING HANDLER: " + mapping);
            if ( mapping.matches(httpReq) )
            {
                // Extracted before forwarding so the request wrapper carries this request's path
                // values.
                pathParams = mapping.parsePath(httpReq);
                LOGGER.finer("ATTEMPTING TO FORWARD " + httpReq.getPathInfo() + " USING " + mapping);
                forwardDispatcher = mapping.getForwardDispatcher(httpReq);
                // A null dispatcher ends the search without trying later mappings, and the request
                // gets a 404.
                if ( forwardDispatcher == null ) { break; }
                // Each request gets a new wrapper holding its path parameters and the wrapped
                // parser list built in init.
                restRequest = new RestServletRequestWrapper(httpReq, pathParams, _uparsers);
                // The response wrapper receives the request wrapper as well as the wrapped
                // serializer list.
                forwardDispatcher.forward(restRequest, new RestServletResponseWrapper(httpRes, restRequest, _userializers));
                handlerFound = true;
                break;
            }
        }
        // Reached when no mapping matched or when the matching mapping's target could not be
        // resolved.
        if ( !handlerFound )
        {
            httpRes.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    /**
     * Calls destroy on the original instances, not the wrappers: parsers first, then serializers,
     * each in load order.
     */
    public void destroy ()
    {
        for ( ParameterParser parser : _parsers )
        {
            parser.destroy();
        }
        for ( ResultSerializer serializer : _serializers )
        {
            serializer.destroy();
        }
    }

    // Nested Classes.

    protected
    interface ForwardHandler
    extends Serializable
    {

        // Methods.

        public RequestDispatcher getDispatcher ( HttpServletRequest req );

    }

    /**
     * One configured route: a compiled regex for the path info, a forward target, and named
     * replacement templates that derive path parameters from the match.
     */
    protected
    class RestMapping
    {

        // Fields.

        private Pattern _pattern = null;

        /**
         * Parameter name to replacement template, copied into an unmodifiable map so later changes
         * to the caller's map do not reach the mapping.
         */
        private Map<String,String> _pathParams = null;

        private ForwardHandler _forwardHandler = null;

        // Constructors.

        protected RestMapping ( final String url, final ForwardHandler forwardHandler, final Map<String,String> pathParams )
        {
            _pattern = Pattern.compile(url);
            _forwardHandler = forwardHandler;
            _pathParams = new LinkedHashMap<String, String>();
            _pathParams.putAll(pathParams);
            _pathParams = Collections.unmodifiableMap(_pathParams);
        }

        // Methods.

        public boolean matches ( final HttpServletRequest req )
        {
            final String pathInfo = req.getPathInfo();
            // A request with no path info after the servlet mapping never matches.
            if ( pathInfo == null ) { return false; }
            final Matcher pathMatcher = _pattern.matcher(pathInfo);
            return pathMatcher.matches();
        }

        public Map<String,String> parsePath ( final HttpServletRequest req )
        {
            // Path info is not null-checked here; service calls this only after matches succeeded.
            final Matcher matcher = _pattern.matcher(req.getPathInfo());
            if ( !matcher.matches() ) { return Collections.emptyMap(); }
            StringBuffer temp = new StringBuffer();
            Map<String,String> pathParams = new LinkedHashMap<String, String>();
            String tparam = null;
            for ( Map.Entry<String,String> e : _pathParams.entrySet() )
            {
                tparam = e.getKey();
                // appendReplacement appends the input from the append position up to the match
                // start, then the expanded template. Since the whole path matched, the match
                // starts at 0 and only the template is appended: pattern /users/(\d+)/orders/(\d+)
                // on /users/7/orders/42 with template $2 gives 42.
                matcher.appendReplacement(temp, e.getValue());
                pathParams.put(tparam, temp.toString());
                // Cleared so each parameter's value holds only its own expansion.
                temp.delete(0, temp.length());
                // Rewind so the next replacement starts from a fresh full match.
                matcher.reset();
                // After reset, matches must run again so group references have a current match. It
                // succeeds because the same input matched above.
                matcher.matches();
            }
            // Keys keep the configured order; a mapping with no path-param entries gives an empty
            // map.
            return pathParams;
        }

        public RequestDispatcher getForwardDispatcher ( final HttpServletRequest req )
        {
            return _forwardHandler.getDispatcher(req);
        }

        public String toString ()
        {
            final StringBuilder buff = new StringBuilder();
            buff.append("pattern=[ ");
            buff.append(_pattern);
            buff.append(" ], ");
            buff.append("forward=[ ");
            buff.append(_forwardHandler);
            buff.append(" ], ");
            buff.append("params=[ ");
            buff.append(_pathParams);
            buff.append(" ]");
            return buff.toString();
        }

    }

    /**
     * Target given as a context-relative path, after ${M} is replaced with the lowercased request
     * method.
     */
    protected
    class URLForwardHandler
    implements ForwardHandler
    {

        // Fields.

        private String _urlPattern = null;

        // Constructors.

        protected URLForwardHandler ( final String urlPattern )
        {
            _urlPattern = urlPattern;
        }

        // Methods.

        public RequestDispatcher getDispatcher ( final HttpServletRequest req )
        {
            // Lowercased with the default locale: POST gives post, so /rest/${M}.jsp becomes
            // /rest/post.jsp.
            final String method = req.getMethod().toLowerCase();
            // getRequestDispatcher returns null when the container cannot provide a dispatcher for
            // the path; service then stops searching and sends a 404.
            return getServletContext().getRequestDispatcher(_urlPattern.replaceAll(METHOD_PATTERN, method));
        }

        public String toString ()
        {
            return "URL: " + _urlPattern;
        }

    }

    /**
     * Target given as a servlet name, with ${M} replaced the same way as for URL targets.
     */
    protected
    class NameForwardHandler
    implements ForwardHandler
    {

        // Fields.

        private String _namePattern = null;

        // Constructors.

        protected NameForwardHandler ( final String namePattern )
        {
            _namePattern = namePattern;
        }

        // Methods.

        public RequestDispatcher getDispatcher ( final HttpServletRequest req )
        {
            final String method = req.getMethod().toLowerCase();
            // getNamedDispatcher returns null when no servlet has the resulting name, which makes
            // service send a 404.
            return getServletContext().getNamedDispatcher(_namePattern.replaceAll(METHOD_PATTERN, method));
        }

        public String toString ()
        {
            return "NAME: " + _namePattern;
        }

    }

}
