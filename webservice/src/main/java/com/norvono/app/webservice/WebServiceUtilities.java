package com.norvono.app.webservice;

import com.norvono.core.io.IOUtilities;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

/**
 * Contains static methods for accessing the per-servlet-context WebServcieUtilities object.
 */
public class WebServiceUtilities implements AccessRestriction.Constants
{
    /////////////////////////////////////////
    // String Constants
    /////////////////////////////////////////    

    /**
     * The key used to put the WebServiceUtilities object in ServletContext attributes.
     */
    public static final String WEB_SERVICE_UTILITIES_KEY = WebServiceUtilities.class.getName();


    /////////////////////////////////////////
    // Configuration Property Keys
    /////////////////////////////////////////

    /**
     * The configuration property key for the access restriction.
     */
    public static final String ACCESS_RESTRICTION_KEY = "accessRestriction";

    /**
     * The configuration property key for the pipeline URL.
     */
    public static final String PIPELINE_URL_KEY = "pipelineURL";

    /**
     * The configuration property key for the API override URL (for JAR resources).
     */
    public static final String RESOURCE_OVERRIDE_URL_KEY = "resourceOverrideURL";





    // /////////////////////////////////////
    // static members
    // /////////////////////////////////////

    /**
     * The resource path prefix for text resources.
     */
    public static final String API_RESOURCE_PATH_PREFIX = "/com/norvono/app/webservice/resources/";

    
    
    
    private static final Logger LOGGER = Logger.getLogger(WebServiceUtilities.class.getName());

    /**
     * Per-thread WebServiceUtilities access.
     */
    private static final ThreadLocal THREAD_UTILITIES = new ThreadLocal();

    /////////////////////////////////////////
    // Non-static members
    ////////////////////////////////////////

    //
    // configuration 
    //

    /**
     * The Properties passed into the constructor.
     */
    private Properties properties;

    /**
     * The access restriction level used in authorizing users to access WS resources.
     */
    private AccessRestriction accessRestriction;

    /**
     * The pool for pipeline connections.
     */
    private PipelinePool pipelinePool;

    /**
     * The override URL for accessing resources (embedded in JAR).
     */
    private URL resourceOverrideURL;

    /**
     * Cache for API resources.
     */
    private Map contentCache;

    /**
     * Resolver callback for URIs, used by transformers.
     */
    private URIResolver uriResolver;

    /**
     * The TransformerFactory for creating templates or transformers.
     */
    private ThreadLocal transformerFactory;

    /**
     * Cache for transformer instances.
     */
    private ThreadLocal transformerCache; // Map<URI,Transformer>. Stored as SoftReference<Map<URI,Transformer>>...
    
    /**
     * Cache for templates (used to generate per-thread transformer instances).
     */
    private Map templatesCache; // Map<URI,Templates>

    /**
     * A lock/synch object.
     */
    private Object monitor;

    /**
     * Constructs a new object based on the specified servlet init parameters.
     *
     * @param props the set of properties, used to configure the utilities object
     *
     * @throws NullPointerException if the specified properties argument is null
     */
    public WebServiceUtilities(Properties props)
        throws NullPointerException
    {
        // acquire the full set of configuration properties
        LOGGER.finest("Constructing WebServiceUtilities.  properties=[ " + props + "]");
        if (props == null) {
            throw new NullPointerException("The specified parameter cannot be null.");
        }

        // save the properties
        this.properties = new Properties();
        // This copies only the entries held directly in props. Defaults attached to the passed
        // Properties are not copied and will not be seen by getProperty below. Later changes to
        // the caller's object do not affect this instance.
        this.properties.putAll(props);

        // prepare to create AccessRestriction instance
        String accessArg = this.properties.getProperty(ACCESS_RESTRICTION_KEY);
        // A missing or blank value means no restriction.
        if (accessArg == null || accessArg.trim().length() <= 0) {
            this.accessRestriction = NONE;
        } else {
            accessArg = accessArg.trim();
            this.accessRestriction = AccessRestriction.find(accessArg);
        }

        // get the pipeline URLs
        String propVal = null;
        Map pipelineMap = new LinkedHashMap(); // preserve order

        propVal = this.properties.getProperty(PIPELINE_URL_KEY);
        String pipelineURLPrefix = PIPELINE_URL_KEY + ".";
        Iterator iter = this.properties.entrySet().iterator();
        String key = PIPELINE_URL_KEY;
        String val = propVal;
        // The first pass handles the bare "pipelineURL" key. Each later pass uses the next entry
        // whose key starts with "pipelineURL.". The bare key never matches that prefix, so it is
        // never processed twice. Entries come in Properties hash order, not file order.
        do {
            if (val != null) {
                //  process the pipeline URL
                PipelineURL pipeURL = null;
                try {
                    pipeURL = PipelineURL.parse(val);
                } catch (Exception e) {
                    // A parse failure aborts construction, and the message names the offending
                    // key.
                    throw new RuntimeException("Failed to process specified pipeline URL.  key=[ "+key+" ]", e);
                }
                String host = pipeURL.getHost();
                int port = pipeURL.getPort();
                // Pipelines are identified by port and host. Example: port 8080 on host "h" gives
                // the key "8080:h".
                String pipeKey = String.valueOf(port)+":"+host;
                PipelineURL prevPipeURL = (PipelineURL)pipelineMap.get(pipeKey);
                // When two entries name the same port and host, only one is kept. The earlier one
                // stays if its concurrency is lower; otherwise the later one replaces it. The
                // warning names the dropped entry.
                if (prevPipeURL != null) {
                    int prevConcurrency = prevPipeURL.getConcurrency();
                    int concurrency = pipeURL.getConcurrency();
                    if (prevConcurrency < concurrency) {
                        LOGGER.warning("SOA pipeline configured multiple times.  key=[ " + key + " ], ignored=[ "+pipeURL+" ]");
                    } else {
                        LOGGER.warning("SOA pipeline configured multiple times.  key=[ " + key + " ], ignored=[ "+prevPipeURL+" ]");
                        pipelineMap.put(pipeKey, pipeURL);
                    }
                } else {
                    pipelineMap.put(pipeKey, pipeURL);
                }
            }
            // Clearing key and val here makes the loop end once no further prefixed key is found.
            key = null;
            val = null;
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry)iter.next();
                key = (String)entry.getKey();
                val = (String)entry.getValue();
                if (key.startsWith(pipelineURLPrefix)) {
                    break;
                } else {
                    key = null;
                    val = null;
                }
            }
        } while (key != null);
        List pipelineURLs = new ArrayList(pipelineMap.size());
        pipelineURLs.addAll(pipelineMap.values());
        // At least one pipeline URL is required. Without one the constructor fails and no pool is
        // created.
        if (pipelineURLs.size() == 0) {
            LOGGER.info("No pipeline URLs were provided via the "+PIPELINE_URL_KEY+" property"
                        + " or "+PIPELINE_URL_KEY+".* properties.");
            throw new IllegalArgumentException("An expected property key is missing from the specified"
                                               + " Properties object."
                                               + "  propertyKey=[ "+PIPELINE_URL_KEY+" ]");
        } else {
            // create the pool backed by the pipeline URL list
            this.pipelinePool = new PipelinePool(pipelineURLs);
        }

        // set the override URL (if specified)
        propVal = this.properties.getProperty(RESOURCE_OVERRIDE_URL_KEY);
        if (propVal != null && propVal.trim().length() > 0) {
            try {
                LOGGER.fine("Setting resourceOverrideURL: "+propVal.trim());
                this.resourceOverrideURL = new URL(propVal.trim());
                LOGGER.fine("Set resourceOverrideURL: "+this.resourceOverrideURL);
            } catch (MalformedURLException e) {
                LOGGER.log(Level.SEVERE, "Failed to set API override URL", e);
                throw new RuntimeException("The configuration parameter is not a valid URL."
                                           + "  propertyKey=[ "+RESOURCE_OVERRIDE_URL_KEY+" ]", e);
            }
        }

        // initialize other members
        this.contentCache = new HashMap();

        // create the URI resolver
        this.uriResolver = new WebServiceURIResolver();

        // create TransformerFactory and transformer cache
        this.transformerFactory = new ThreadLocal();
        this.transformerCache = new ThreadLocal();
        this.templatesCache = new HashMap(); // Map<URI,Templates>

        // create the monitor
        this.monitor = new Object();

        return;
    }


    /**
     * The access restriction level used in authorizing users to access WS resources.
     */
    public AccessRestriction getAccessRestriction() { return this.accessRestriction; }

    /**
     * Gets the WebServiceUtilities object stored in the servlet context attributes.
     *
     * @throws NullPointerException if the specified parameter is null
     * @throws IllegalStateException if the WebServiceUtilities instance is not found in the servlet context
     */
    public static WebServiceUtilities getUtilities(ServletContext context)
        throws NullPointerException, IllegalStateException
    {
        // A null context fails here with NullPointerException from the getAttribute call.
        WebServiceUtilities utilities = (WebServiceUtilities)context.getAttribute(WEB_SERVICE_UTILITIES_KEY);
        if (utilities == null) {
            IllegalStateException e = new IllegalStateException("The WebServiceUtilities was not found as an attribute"
                                                                +" in the specified ServletContext under the expected"
                                                                +" attribute key."
                                                                +"  attributeKey=[ " + WEB_SERVICE_UTILITIES_KEY + " ]");
            LOGGER.log(Level.SEVERE, "No instance found in servlet context.", e);
            throw e;
        }
        return utilities;
    }

    /**
     * Stores the specified instance in the servlet context arguments.
     *
     * @throws NullPointerException if either parameter is null
     */
    public static void setUtilities(ServletContext context, WebServiceUtilities utilities)
        throws NullPointerException
    {
        if (context == null || utilities == null) {
            NullPointerException e = new NullPointerException("Neither of the parameters may be null."
                                                              +"  context=[ "+context+" ] utilities=[ "+utilities+" ]");
            LOGGER.log(Level.SEVERE,
                       "Bad parameter to WebServiceUtilities.setUtilities()",
                       e);
            throw e;
        }
        context.setAttribute(WEB_SERVICE_UTILITIES_KEY, utilities);
        LOGGER.finer("Set WebServiceUtilities in ServletContext attributes using key=[ "
                     + WEB_SERVICE_UTILITIES_KEY + " ]");
        return;
    }

    /**
     * Removes the WebServiceUtilities if it is currently stored in the servlet context attributes.
     *
     * @throws NullPointerException if the specified parameter is null
     */
    public static void removeUtilities(ServletContext context)
        throws NullPointerException
    {
        context.removeAttribute(WEB_SERVICE_UTILITIES_KEY);
        LOGGER.finer("Removed WebServiceUtilities from ServletContext attributes using key=[ "
                     + WEB_SERVICE_UTILITIES_KEY + " ]");
        return;
    }

    /**
     * Gets the thread-local WebServiceUtilities instance or throws IllegalStateException.
     *
     * @throws IllegalStateException if there is no thread-local instance
     */
    public static WebServiceUtilities getThreadUtilities()
        throws IllegalStateException
    {
        LOGGER.finer("Getting thread-local WebServiceUtilities."
                     + "  thread=[ "+ Thread.currentThread().getName()
                     + " / " + System.identityHashCode(Thread.currentThread()));
        // Only set by setThreadUtilities, which the filter calls for each request. Code outside a
        // filtered request gets IllegalStateException.
        WebServiceUtilities utilities = (WebServiceUtilities)THREAD_UTILITIES.get();
        if (utilities == null) {
            IllegalStateException e = new IllegalStateException("Could not find WebServiceUtilities"
                                                                +" configured for the current execution"
                                                                +" thread.");
            LOGGER.log(Level.SEVERE, "Attempt to get thread-local WebServiceUtilities when none was previously set.", e);
            throw e;
        }
        return utilities;
    }
            
    /**
     * Gets the WebServiceUtilities instance from the servlet context and sets it to be the thread-local instance
     * for the current thread.
     *
     * @throws NullPointerException if the specified parameter is null
     * @throws IllegalStateException if a WebServiceUtilities instance is not found in the servlet context under the
     *         expected key
     */
    static WebServiceUtilities setThreadUtilities(ServletContext context)
        throws NullPointerException, IllegalStateException
    {
        WebServiceUtilities utils = WebServiceUtilities.getUtilities(context);
        // Pooled container threads keep this value until clearThreadUtilities runs, so every set
        // must be paired with a clear.
        THREAD_UTILITIES.set(utils);
        LOGGER.finer("Set thread-local WebServiceUtilities."
                      + "  thread=[ "+ Thread.currentThread().getName()
                      + " / " + System.identityHashCode(Thread.currentThread()));
        return utils;
    }

    /**
     * Sets the thread-local instance to null.
     */
    static void clearThreadUtilities()
    {
        THREAD_UTILITIES.set(null);
        LOGGER.finer("Cleared thrad-local WebServiceUtilities."
                     + "  thread=[ "+ Thread.currentThread().getName()
                     + " / " + System.identityHashCode(Thread.currentThread()));
        return;
    }

    /**
     * Destroys this object instance (should be called when the servlet container destroys the servlet context).
     */
    public void destroy()
    {
        return;
    }

    /**
     * Gets the pipeline pool instance, to be used by consumers to create/obtain pipeline connections for services.
     */
    public PipelinePool getPipelinePool()
    {
        return this.pipelinePool;
    }

    /**
     * Gets the text resource content for the specified text resource path.
     *
     * @param resourcePath the path to the text resource
     *
     * @return the resource content as a String value
     *
     * @throws NullPointerException if the specified parameter is null
     * @throws FileNotFoundException if the resource obtained cannot be found
     * @throws IOException if an I/O error occurs while reading the resource
     */
    public String getTextResource(String resourcePath) throws IOException
    {
        LOGGER.finer("Text resource requested for path=[ "+resourcePath+" ]");

        // check for the content in the cache first
        synchronized (this.monitor) {
            // The lock covers only the lookup and the later put. Two threads that miss at the same
            // time both read the resource, and the later put overwrites the earlier one.
            String content = (String)this.contentCache.get(resourcePath);
            if (content != null) {
                LOGGER.finer("Text resource found in cache.  resourcePath=[ "+resourcePath+" ]");
                return content;
            }
        }
        LOGGER.finer("Text resource NOT found in cache.  resourcePath=[ "+resourcePath+" ]");

        // not in the cache -- try to get the resource from the override URL
        InputStream is = null;
        Reader reader = null;
        if (this.resourceOverrideURL != null) {
            URL newURL = new URL(this.resourceOverrideURL.toString()+"/"+resourcePath);
            LOGGER.finer("Trying API Override URL.  overrideURL=[ "+this.resourceOverrideURL
                          + " ], newURL=[ "+newURL+" ]");
            try {
                // make the connection to the overridden resource
                LOGGER.finest("Opening URL connection for overridden resource.  url=[ "+newURL+" ]...");
                URLConnection conn = newURL.openConnection();
                LOGGER.finest("Opened URL connection for overridden resource.  url=[ "+newURL+" ].");

                // get the charset declared in the content type
                String encoding = null;
                String contentType = conn.getContentType();
                int charsetIdx = (contentType == null) ? -1 : contentType.toLowerCase().indexOf("charset=");
                if (charsetIdx >= 0) {
                    encoding = contentType.substring(charsetIdx + 8).split(";")[0].trim().replace("\"", "");
                    if (encoding.length() == 0) encoding = null;
                }
                LOGGER.finest("Content encoding determined.  newURL=[ "+newURL+" ], encoding=[ "+encoding+" ]");

                // read the content as a reader (using the declared charset)
                is = conn.getInputStream();
                // Without a declared encoding, the reader uses the platform default charset.
                if (encoding == null) {
                    reader = new InputStreamReader(is);
                } else {
                    reader = new InputStreamReader(is, encoding);
                }
                is = null; // the reader owns and will close this stream now that the reader is constructed
                LOGGER.finest("Reading text from URL connection.  url=[ "+newURL+" ]...");
                String text = IOUtilities.readAll(reader);
                LOGGER.finest("Read text from URL connection.  url=[ "+newURL+" ], text=[ "+text+" ]");

                // cache the content for the resource path
                synchronized (this.monitor) {
                    this.contentCache.put(resourcePath, text);
                    LOGGER.finest("Cached content for resource path.  resourcePath=[ "+resourcePath+" ]");
                }
                
                // return the resource value
                return text;
            } catch (FileNotFoundException e) {
                // A resource missing from the override location is not an error. Execution falls
                // through to the classpath copy.
                LOGGER.fine("Did not find resource at API Override URL.  Try looking in the default resources instead."
                             + "  resourcePath=[ "+resourcePath+" ]");
            } catch (RuntimeException e) {
                LOGGER.log(Level.SEVERE, "Failure while trying to obtain text resource.  resourcePath=[ "+resourcePath+" ]", e);
                throw e;
            } catch (Exception e) {
                // Any checked failure other than a missing file is wrapped in RuntimeException, so
                // it does not reach callers as an IOException.
                LOGGER.log(Level.SEVERE, "Failure while trying to obtain text resource.  resourcePath=[ "+resourcePath+" ]", e);
                throw new RuntimeException("Failed to obtain resource due to unexpected exception.", e);
            } finally {
                // Only one of these is non-null when it needs closing: the stream before the
                // reader exists, the reader after.
                IOUtilities.close(is);
                IOUtilities.close(reader);
            }
        }
        
        // if not found in overridden resources, look in the default location within the jar
        try {
            // determine the path to the resource, which may contain some relative path components
            LOGGER.finer("Getting the default resource from classpath.  resourcePath=[ "+resourcePath+" ]...");
            String fullPath = API_RESOURCE_PATH_PREFIX + resourcePath;
            LOGGER.finest("Initial full resource path: "+resourcePath);
            // "." segments are dropped and ".." removes the previous segment. Empty segments
            // vanish because StringTokenizer skips consecutive slashes. Example: "a/../b/./c.xsl"
            // resolves to "/com/norvono/app/webservice/resources/b/c.xsl". The prefix's five
            // segments are the most ".." can climb.
            StringTokenizer st = new StringTokenizer(fullPath, "/");
            List pathComponents = new LinkedList();
            while(st.hasMoreTokens()) {
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.finest("Resource path components: "+pathComponents);
                }
                String token = st.nextToken();
                if (token.equals(".")) {
                    continue;
                } else if (token.equals("..")) {
                    int compCount = pathComponents.size();
                    if (compCount == 0) {
                        // This path escapes the class-path root.
                        throw new java.lang.IllegalArgumentException("The resource path is not valid -- too many"
                                                                     + " relative parent references."
                                                                     + "  resourcePath=[ "+resourcePath+" ]");
                    }
                    pathComponents.remove(compCount - 1);
                } else {
                    pathComponents.add(token);
                }
            }
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.finest("Final resource path components: "+pathComponents);
            }
            StringBuilder sb = new StringBuilder(fullPath.length());
            for (Iterator iter = pathComponents.iterator(); iter.hasNext(); ) {
                String token = (String)iter.next();
                sb.append("/").append(token);
            }
            // The result always starts with "/", so getResourceAsStream treats it as an absolute
            // class-path name, not one relative to this package.
            fullPath = sb.toString();
            LOGGER.finer("Resolved resource path to: "+fullPath);
            is = WebServiceUtilities.class.getResourceAsStream(fullPath);
            
            // get a reader to read the text content
            if (is == null) {
                FileNotFoundException e = new FileNotFoundException("Could not find resource: "
                                                                    + API_RESOURCE_PATH_PREFIX + resourcePath);
                LOGGER.log(Level.SEVERE, "Failure.", e);
                throw e;
            }
            LOGGER.finer("Got the default resource from classpath.  resourcePath=[ "+resourcePath+" ].");
            LOGGER.finest("Reading resource as UTF-8.  resourcePath=[ "+resourcePath+" ]....");
            // Class-path resources are always decoded as UTF-8, whatever the platform default is.
            reader = new InputStreamReader(is, "UTF-8");
            is = null; // the is is owned by the reader now and will be closed when reader is closed
            
            // read all of the content
            String text = IOUtilities.readAll(reader);
            LOGGER.finest("Read resource as UTF-8.  resourcePath=[ "+resourcePath+" ], text=[ "+text+" ]");
            
            // cache the content for the resource path
            synchronized (this.monitor) {
                // The cache key is the path as given, not the normalized one, so two spellings of
                // the same file are cached separately.
                this.contentCache.put(resourcePath, text);
                LOGGER.finest("Cached content for resource path.  resourcePath=[ "+resourcePath+" ]");
            }
            
            // return the resource value
            return text;
        } finally {
            IOUtilities.close(is);
            IOUtilities.close(reader);
        }
    }

    /**
     * Clears the content cache for text resources.
     */
    public void clearResourceCache()
    {
        // Templates are dropped along with the text, so the next createTransformerResource call
        // recompiles from fresh content. Transformers already cached per thread are not touched
        // and keep using their old templates.
        synchronized (this.monitor) {
            this.contentCache.clear();
            this.templatesCache.clear();
        }
        LOGGER.finer("Cleared content cache.");
        return;
    }

    /**
     * Gets the URIResolver callback used for resolving inclusions in XSLT transformers.
     */
    private URIResolver getURIResolver() {
        return this.uriResolver;
    }

    /**
     * Gets the TransformerFactory.
     */
    private TransformerFactory getTransformerFactory()
    {
        // One TransformerFactory is kept per thread, because a factory is not required to be
        // usable from several threads at once.
        TransformerFactory tfactory = (TransformerFactory)this.transformerFactory.get();
        if (tfactory != null) {
            return tfactory;
        }
        
        // initialize the transformer factory for the current thread
        getClass().getClassLoader();
        tfactory = TransformerFactory.newInstance();
        // do not let parsed documents pull in external DTDs
        try {
            tfactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        } catch (IllegalArgumentException e) {
            // A factory that does not recognize the attribute throws IllegalArgumentException.
            // Construction then goes on without the restriction.
            LOGGER.fine("TransformerFactory does not support restricting external DTD access.");
        }
        // Setting the resolver on the factory routes xsl:include and xsl:import during compilation
        // through WebServiceURIResolver.
        tfactory.setURIResolver(getURIResolver());
        this.transformerFactory.set(tfactory);
        return tfactory;
    }

    /**
     * Gets a transfomer for a resource path.   Creates and caches one if needed.   This method does a cache lookup based on
     * thread so it is safe to invoke it concurrently for the same URI (resource path) from multiple threads.
     *
     * @throws NullPointerException if the specified parameter is null
     */
    public Transformer getTransformerResource(String resourcePath) throws IOException, TransformerException
    {
        // verify the parameter
        if (resourcePath == null) {
            throw new NullPointerException("The specified path cannot be null.");
        }

        // lookup the cache by thread (check for stale reference)
        SoftReference ref = (SoftReference)this.transformerCache.get();
        Map map = null;
        if (ref != null) map = (Map)ref.get();
        if (map == null) {
            map = new HashMap();
            ref = new SoftReference(map);
            this.transformerCache.set(ref);
        }

        // check for existing transformer for the resource path
        Transformer t = (Transformer)map.get(resourcePath);

        // create the transformer instance from the resource if needed
        if (t == null) {
            t = createTransformerResource(resourcePath);
        }

        // cache the transformer for the resource path
        map.put(resourcePath, t);

        // return the transformer instance
        return t;
    }

    /**
     * Gets a transfomer for a resource path.   Does not cache the Transformer instance that is created.
     *
     * @throws NullPointerException if the specified parameter is null
     */
    protected Transformer createTransformerResource(String resourcePath) throws IOException, TransformerException
    {
        // use a monitor to manipulate the templates without polluting the resource content cache; this also assures that
        // each template is created only once
        Templates templates = null;
        // The monitor is held while the stylesheet is read and compiled, so the templates for one
        // path are built once. Any other thread's cache lookup waits meanwhile. getTextResource
        // and the resolver re-enter the same monitor on this thread, which Java's reentrant locks
        // allow.
        synchronized(this.monitor) {
            // look in the templates cache for the templates instance for the resouce path
            templates = (Templates) this.templatesCache.get(resourcePath);
            if (templates == null) {

                // get the XSLT resource
                String xslt = getTextResource(resourcePath);
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.finest("Got XSLT resources.  path=[ "+resourcePath+" ], xslt=[ "+xslt+" ]");
                }

                // create the source for the template transformer (stylesheet -- NOTE: the systemID
                // should provide meaningful relative links, but we provide a dummy path instead; this
                // breaks cross-stylesheet imports and includes but those should go through the URIResolverCallback)
                StreamSource xsltSource = new StreamSource(new StringReader(xslt), "wsu:/"+resourcePath);

                // create the templates for the transformer
                TransformerFactory tfactory = getTransformerFactory();
                templates = tfactory.newTemplates(xsltSource);

                // cache the templates
                this.templatesCache.put(resourcePath, templates);
                
            } else {
                LOGGER.fine("Got cached Templates for XSLT path.  path=[ "+resourcePath+" ]");
            }
        }

        // create the transformer instance from the resource
        Transformer t = templates.newTransformer();

        // return the transformer instance
        return t;
    }

    /**
     * URI resolver implementation that resolves "wsu:/" URIs (and URIs relative to them) through
     * <code>getTextResource(...)</code>.
     */
    private class WebServiceURIResolver implements URIResolver
    {
        public WebServiceURIResolver()
        {
            return;
        }

        @Override
        public Source resolve(String href, String base) throws TransformerException
        {
            LOGGER.fine("RESOLVING URI (HREF / BASE): "+href+" / "+base);

            // check if this is a service URI or not...
            if ((href.indexOf(":/") >= 1 && !href.startsWith("wsu:/"))
                || (href.indexOf(":/") < 0 && !base.startsWith("wsu:/")))
            {
                // this is not a web service URI, don't try to handle it
                LOGGER.fine("NOT A WEB SERVICE RESOURCE URI (HREF / BASE): "+href+" / "+base);
                return null; // let the default resolver try to handle it
            }

            // this is a Web Service URI, get the resource content and return it
            String path = "";
            // "wsu:/" is five characters, so "wsu:/common/x.xsl" becomes "common/x.xsl". An href
            // of exactly "wsu:/" takes the relative branch instead.
            if (href.startsWith("wsu:/") && href.length() > 5) {
                path = href.substring(5);
                LOGGER.finer("GOT ABSOLUTE WEB SERVICE URI PATH: "+path);

            } else { // cross-resource relative URI path
                // get the parent path of (dir containing) the base path
                int lastSlash = base.lastIndexOf((int)'/');
                // Example: base "wsu:/xsl/main.xsl" and href "inc.xsl" give "wsu:/xsl/inc.xsl",
                // then "xsl/inc.xsl" once the scheme is trimmed. A trailing slash on the base is
                // dropped first, so the last remaining segment is treated like a file name and
                // replaced. Any ".." in the href is passed through and normalized by
                // getTextResource.
                if (lastSlash >= 0 && lastSlash == base.length() - 1) {
                    base = base.substring(0, base.length() - 1);
                    lastSlash = base.lastIndexOf((int)'/');
                }
                if (lastSlash >= 0 && lastSlash < base.length() - 1) {
                    path = base.substring(0, lastSlash + 1);
                }
                // append on the relative path
                path = path + href;
                // trim off leading "wsu:/" if needed
                if (path.startsWith("wsu:/") && path.length() > 5) path = path.substring(5);
                LOGGER.finer("GOT RELATIVE WEB SERVICE URI PATH: "+path);
            }
                
            // get the text content
            try {
                String text = getTextResource(path);
                StringReader sr = new StringReader(text);
                // The returned system ID is again a "wsu:/" URI, so includes nested inside this
                // resource are resolved relative to its path.
                return new StreamSource(sr, "wsu:/"+path); // dummy URI, and may be incorrect
            } catch (IOException e) {
                throw new TransformerException(e);
            }
        }
    }

}
