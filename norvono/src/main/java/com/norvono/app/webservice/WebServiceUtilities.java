package com.norvono.app.webservice;

import com.norvono.app.webservice.security.Authenticator;
import com.norvono.app.webservice.security.Authorizer;
import com.norvono.app.webservice.security.RequestContext;
import com.norvono.core.io.IOUtilities;
import com.norvono.core.util.PropertiesUtilities;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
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
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

/**
* A class to provide access to utility functions used by many of the web service
* classes.
*/
public class WebServiceUtilities
	implements AccessRestriction.Constants
{
/** The key in the application scope under which we should place the
 * WebServiceUtilities object for the application. */
public static final String WEB_SERVICE_UTILITIES_KEY
	= WebServiceUtilities.class.getName();

/** The prefix we use to form the name of the SOAP resource. */
public static final String SOAP_RESOURCE_PREFIX = "SOAPWS.";

/** The prefix we use to form the name of the REST resource. */
public static final String REST_RESOURCE_PREFIX = "RESTWS.";

/** The prefix we use to form the name of the resource we use when
 * invoking the UMF interface. */
public static final String UMF_RESOURCE_PREFIX = "UMFWS.";

/** The key which is used to get the "access restriction" for this
 * instance. */
public static final String ACCESS_RESTRICTION_KEY
	= "accessRestriction";

/** The property key to use to look up the string content for the URL
 * to the PipelineSOA service to use for the SOAP service. */
public static final String PIPELINE_URL_KEY = "pipelineURL";

/** The property key to use to look up the string value specifying the
 * path to a directory containing any JAR files we should use to extend
 * the functionality we provide by default.  Additional directories can be
 * listed using property names prefixed with this plus a period. */
public static final String EXTENSION_DIR_KEY = "extensionDir";

/** The property key to use to look up the string value specifying the
 * path to a JAR file to use when extending functionality.  The
 * 'extensionDir' property may be used to specify the path to a directory
 * containing any extension JARs; this property may be used to specify
 * the path to a single, specific extension JAR.  If a "base" property
 * of this is specified (e.g., 'extensionJar' plain) then the JAR pointed
 * to by that property will be used.  Otherwise JARs may be specified
 * by appending a period and sequence number to this property (e.g.,
 * 'extensionJar.nn' where 'nn' is a sequence number). */
public static final String EXTENSION_JAR_KEY = "extensionJar";

/** The property key to use to look up the mode for determining when
 * we should authenticate callers. */
public static final String AUTHENTICATE_KEY = "authenticate";

/** The value to use to indicate that we should never authenticate the
 * request. */
public static final String AUTHENTICATE_NEVER = "NEVER";

/** The value to use to indicate that we should only authenticate
 * requests coming in from remote users--not from localhost. */
public static final String AUTHENTICATE_REMOTE = "REMOTE";

/** The value to use to indicate that we should always authenticate
 * requests; ALL requests. */
public static final String AUTHENTICATE_ALWAYS = "ALWAYS";

/** The property key to use to look up the mode for determining when
 * we should authorize callers. */
public static final String AUTHORIZE_KEY = "authorize";

/** The value to use to indicate that we should never authorize the
 * request. */
public static final String AUTHORIZE_NEVER = "NEVER";

/** The value to use to indicate that we should only authorize
 * requests coming in from remote users--not from localhost. */
public static final String AUTHORIZE_REMOTE = "REMOTE";

/** The value to use to indicate that we should always authorize
 * requests; ALL requests. */
public static final String AUTHORIZE_ALWAYS = "ALWAYS";

/** The property used to look up the name of the class implementing
 * the Authenticator interface and performing authentication. */
public static final String AUTHENTICATOR_KEY = "authenticator";

/** The property used to look up the class name for the authorization
 * interface implementation class. */
public static final String AUTHORIZER_KEY = "authorizer";

/** The prefix to use for any properties which are intended to be passed
 * to the authenticator for its initializing properties. */
public static final String AUTHENTICATOR_PROPERTY_PREFIX
	= AUTHENTICATOR_KEY + ".";

/** The prefix to use for any properties which are intended to be passed
 * to the authorizer for its initializing properties. */
public static final String AUTHORIZER_PROPERTY_PREFIX
	= AUTHORIZER_KEY + ".";

/** The configuration property key for the URL to specify for overriding
 * the lookups of resources used with the API.  For example, if the value
 * is "http://localhost/test/ws" then "http://localhost/test/ws" will be
 * prefixed to the resource's relative path and a GET will be done there
 * first to attempt to get the resource.  If that request results in a
 * 404 (not found), the lookup will be retried using the same resource path
 * using the default resources from the Web service itself. */
public static final String RESOURCE_OVERRIDE_URL_KEY
	= "resourceOverrideURL";

/** The prefix on the resource paths that will be used in attempting
 * to access any resources (WSDL, XML, or otherwise) that we need to
 * respond to a request.  When a request is received requiring a specific
 * resource to fulfill the request, we prepend the resource path with
 * the configured override URL (if any) and perform a GET for the then
 * formed URL.  If a 404 (not found) is received, we then prepend this
 * prefix to the resource path and look it up in the classpath. */
public static final String API_RESOURCE_PATH_PREFIX
	= "/com/norvono/app/webservice/resources/";

private static final Logger LOGGER
	= Logger.getLogger(WebServiceUtilities.class.getName());

/**
 * This field is static, so a thread holds at most one WebServiceUtilities across all instances.
 * setThreadUtilities replaces whatever was there.
 */
private static final ThreadLocal THREAD_UTILITIES = new ThreadLocal();

/**
 * Private copy of the constructor's properties.
 */
private Properties properties;
private AccessRestriction accessRestriction;
private PipelinePool pipelinePool;

/** The configured override URL prefix for API resources.  See the comment on
 * {@link #RESOURCE_OVERRIDE_URL_KEY} for details. */
private URL resourceOverrideURL;

/**
 * Guarded by monitor together with templatesCache. Keys are resource paths as requested and values
 * are their text. Entries leave only through clearResourceCache.
 */
private Map contentCache;	/* Map<String,String>, key==path & value==content */


/**
 * This is an inner-class instance, so resolved includes read through this object's content cache
 * and override URL.
 */
private URIResolver uriResolver;

/** Configured authenticator to use for authenticating HTTP API requests.
 * If the value is null, authentication will not be attempted. */
private Authenticator authenticator;

/** Authentication mode used to determine whether or not authentication should
 * be attempted for a particular request. */
private AuthenticationMode authenticationMode;

/** Configured authorizer to use for authorizing access to RESTful and SOAP
 * service invocations.  This may be null. */
private Authorizer authorizer;

/** Authorization mode used to determine whether or not authorization should
 * be attempted for a particular request. */
private AuthorizationMode authorizationMode;

/** A request context which is thread-specific. */
private ThreadLocal requestContext;

/**
 * Per-thread TransformerFactory, created lazily by getTransformerFactory.
 */
private ThreadLocal transformerFactory;
/**
 * Per-thread SoftReference to a map from path to Transformer; see getTransformerResource.
 */
private ThreadLocal transformerCache;

/** The templates we've parsed so far, cached as a map of path-to-obejct. */
private Map templatesCache;

/** A monitor to synchronize with. */
private Object monitor;

/**
* Constructs a new utility object for other web service utility classes.  The
* parameters provided in the specified properties object will control the
* function of the instance.  The properties, if any, required are dependent on
* the particular subclass being constructed and used.
*
* @param	props		Properties to use to configure the utilities.
*
* @throws	NullPointerException
*		if the specified parameter is null.
* @throws	IllegalArgumentException
*		if a required property is not found or if one or more of the
*		properties indicate invalid values.
* @throws	RuntimeException
*		if initialization fails for any reason not pertaining to
*		the parameters, but rather some state or requirement as part
*		of initializing the utility object.
*/
public WebServiceUtilities(Properties props)
	throws	NullPointerException, IllegalArgumentException
	{
	// The extension class loader must be built before the authenticator and authorizer are loaded
	// through it. Failures: null props gives NullPointerException; no pipeline, or an unloadable
	// or unsuitable class, gives IllegalArgumentException; a bad override URL or a failed
	// instantiation or initialization gives RuntimeException.
	LOGGER.finest("Constructing WebServiceUtilities.  properties=[ " + props
		+ "]");

	if (props == null)
		{
		throw new NullPointerException(
			"The specified parameter cannot be null.");
		}

	// Only entries stored directly in props are copied; values reachable only through its defaults
	// Properties are not seen. Later changes to the caller's object do not affect this instance.
	this.properties = new Properties();
	this.properties.putAll(props);

	/* See what sort of access restriction the caller has placed on us. */
	String accessArg = this.properties.getProperty(ACCESS_RESTRICTION_KEY);

	// A missing or blank value means NONE; otherwise the trimmed value is looked up.
	if ((accessArg != null) && (accessArg.trim().length() > 0))
		{
		accessArg = accessArg.trim();
		this.accessRestriction = AccessRestriction.find(accessArg);
		}
	else { this.accessRestriction = NONE; }

	/* Store the configured pipeline URL for this instance.  This is the
	 * URL for the pipeline that this SOAP service should use.  At least one
	 * must be provided, and it cannot be null. */
	String propVal = null;
	String key = null;
	String val = null;
	Map pipelineMap = new LinkedHashMap();

		/* See if the pipeline URL was specified as a single property.  If
		 * one was found, then this one is configured first. */
		propVal = this.properties.getProperty(PIPELINE_URL_KEY);
		key = PIPELINE_URL_KEY;
		val = propVal;

	String pipelineURLPrefix = PIPELINE_URL_KEY + ".";
	Iterator iter = this.properties.entrySet().iterator();

	// The do-while first handles the plain pipelineURL value, which is preset in key and val
	// above. Each later pass pulls the next "pipelineURL."-prefixed entry from the iterator. The
	// loop ends when the iterator runs out and key stays null. Sequenced entries arrive in
	// Properties iteration order, which is hash order rather than numeric order, so only the plain
	// property has a fixed position (first).
	do	{
		if (val != null)
			{
			PipelineURL pipeURL = null;

			// A value that fails to parse aborts construction, and the message names the property
			// key.
			try	{ pipeURL = PipelineURL.parse(val); }
			catch (Exception e)
				{
				throw new RuntimeException(
					"Failed to process specified pipeline URL."
					+ "  key=[ " + key + " ]",
					e);
				}

			/* Process this one... */
			String host = pipeURL.getHost();
			int port = pipeURL.getPort();
			// Pipelines are told apart by port and host only, for example "8080:hostA". Two URLs
			// that differ in anything else count as the same pipeline.
			String pipeKey = String.valueOf(port) + ':' + host;
			// On a duplicate host and port, the entry with the lower concurrency is kept, and on a
			// tie the later one replaces the earlier. Example: concurrency 4 then 8 keeps 4, and 8
			// then 4 also keeps 4. The warning names the entry that was dropped. Replacing an
			// existing key keeps that key's first insertion position in the LinkedHashMap, so pool
			// order follows where each host and port first appeared.
			PipelineURL prevPipeURL
				= (PipelineURL)pipelineMap.get(pipeKey);

			if (prevPipeURL != null)
				{
				int prevConcurrency = prevPipeURL.getConcurrency();
				int concurrency = pipeURL.getConcurrency();

				if (prevConcurrency < concurrency)
					{
					LOGGER.warning(
						"SOA pipeline configured multiple times."
						+ "  key=[ " + key + " ]"
						+ ", ignored=[ " + pipeURL + " ]");
					}
				else
					{
					LOGGER.warning(
						"SOA pipeline configured multiple times."
						+ "  key=[ " + key + " ]"
						+ ", ignored=[ " + prevPipeURL + " ]");
					pipelineMap.put(pipeKey, pipeURL);
					}
				}
			else
				{
				pipelineMap.put(pipeKey, pipeURL);
				}
			}

		/* Get ready for the next time through the loop. */
		key = null;
		val = null;

		/* Now look for any additional pipeline URLs which may have been
		 * configured using the pipelineURL.NUMBER format (for example,
		 * pipelineURL.23 would be a property of the format used to supply
		 * a PipelineSOA URL with this constructor. */
		while (iter.hasNext())
			{
			Map.Entry entry = (Map.Entry)iter.next();
			key = (String)entry.getKey();
			val = (String)entry.getValue();

			if (key.startsWith(pipelineURLPrefix)) { break; }

			/* Keep looking... */
			key = null;
			val = null;
			}
		}
	while (key != null);

	List pipelineURLs = new ArrayList(pipelineMap.size());
	pipelineURLs.addAll(pipelineMap.values());

	// At least one pipeline must be configured, through either the plain key or a sequenced key.
	if (pipelineURLs.size() == 0)
		{
		LOGGER.info(
			"No pipeline URLs were provided via the " + PIPELINE_URL_KEY
			+ " property or " + PIPELINE_URL_KEY + ".* properties.");

		throw new IllegalArgumentException(
			"An expected property key is missing from the specified"
			+ " Properties object.  propertyKey=[ " + PIPELINE_URL_KEY
			+ " ]");
		}

	this.pipelinePool = new PipelinePool(pipelineURLs);

	/* Assign the override URL for API resources, if one was provided. */
	propVal = this.properties.getProperty(RESOURCE_OVERRIDE_URL_KEY);
	// A blank value means no override; a malformed one aborts construction.
	if ((propVal != null) && (propVal.trim().length() > 0))
		{
		try	{
			LOGGER.fine("Setting resourceOverrideURL: " + propVal.trim());
			this.resourceOverrideURL = new URL(propVal.trim());
			LOGGER.fine("Set resourceOverrideURL: " + this.resourceOverrideURL);
			}
		catch (MalformedURLException e)
			{
			LOGGER.log(Level.SEVERE, "Failed to set API override URL", e);

			throw new RuntimeException(
				"The configuration parameter is not a valid URL."
				+ "  propertyKey=[ " + RESOURCE_OVERRIDE_URL_KEY + " ]",
				e);
			}
		}

	/* Process the other properties to see if there was a path to a directory
	 * containing extension JAR files or any paths directly to JARs that
	 * we should use when extending functionality. */
	List extURLs = new LinkedList();	// Collecting URLs!

	/* First get any extension JARs that may have been specified
	 * directly. */
		String[] extJars = null;

		// A plain "extensionJar" value wins; the sequenced "extensionJar.nn" values are read only
		// when it is absent. The same rule applies to "extensionDir" below.
		propVal = properties.getProperty(EXTENSION_JAR_KEY);

		if (propVal != null)
			{
			extJars = new String[] { propVal };
			}
		else
			{
			extJars = PropertiesUtilities.getSequencedValues(
				properties, EXTENSION_JAR_KEY);
			}

		WebServiceUtilities.processExtensionJars(extJars, extURLs);

	/* Then get any extension JARs out of any directories that may have
	 * been specified. */
		String[] extDirs = null;

		propVal = properties.getProperty(EXTENSION_DIR_KEY);
		if (propVal != null)
			{
			extDirs = new String[] { propVal };
			}
		else
			{
			extDirs = PropertiesUtilities.getSequencedValues(
				properties, EXTENSION_DIR_KEY);
			}

		WebServiceUtilities.processExtensionDirs(extDirs, extURLs);

	/* Get the class loader from which we should we should attempt to load
	 * the authenticator and authorizer. */
	ClassLoader loader = Thread.currentThread().getContextClassLoader();
	// When the thread has no context class loader, the loader of this class is used.
	if (loader == null) { loader = WebServiceUtilities.class.getClassLoader(); }

	/* If we found any extension JARs, then create a URLClassLoader to
	 * be used to load any extension classes. */
	if (extURLs.size() > 0)
		{
		URL[] urlArray = new URL[extURLs.size()];
		urlArray = (URL[])extURLs.toArray(urlArray);

		/* Note that we're layering the URLClassLoader on top of the
		 * servlet's class loader.  This is to allow classes not part of
		 * the standard application to be accessible from the standard
		 * application. */
		loader = new URLClassLoader(urlArray, loader);
		}

	/* Now check to see if authentication of callers is being requested.  The
	 * default value for this is NEVER.  If it is something other than NEVER,
	 * then we also need to see who is being configured for the authenticator
	 * to use for authentication. */
	propVal = this.properties.getProperty(AUTHENTICATE_KEY);
	// A missing or blank value means NEVER; otherwise the trimmed value is looked up.
	this.authenticationMode = AuthenticationMode.NEVER;
	if ((propVal != null) && (propVal.trim().length() > 0))
		{ this.authenticationMode = AuthenticationMode.find(propVal.trim()); }

	/* If authentication might be needed, then we need to get the name of
	 * the class implementing the authentication functionality. */
	propVal = this.properties.getProperty(AUTHENTICATOR_KEY);
	// The authenticator class is loaded only when the mode is not NEVER. With NEVER, a configured
	// class name is ignored and no authenticator exists.
	if ((this.authenticationMode != AuthenticationMode.NEVER)
		&& (propVal != null) && (propVal.trim().length() > 0))
		{
		String className = propVal.trim();
		this.authenticator = processAuthenticator(className, loader);
		}

	/* If after attempting to load an authenticator we don't have one and
	 * it is being requested explicitly or it may be needed implicitly, then
	 * use the default authenticator. */
	if ((this.authenticator == null)
		&& (this.authenticationMode != AuthenticationMode.NEVER)
		&& (this.authenticator == null))
		{ this.authenticator = new PasswordFileAuthenticator(); }

	/* If there is an authenticator, then initialize it using any properties
	 * which apply to the authenticator. */
	if (this.authenticator != null)
		{
		Properties initProps = new Properties();
		iter = this.properties.entrySet().iterator();
		// The +1 skips a key that is exactly the prefix with nothing after it, and the substring
		// strips the prefix. With "authenticator." (14 characters) the minimum key length is 15,
		// and "authenticator.file" becomes "file". The class-name key "authenticator" has no
		// period and is never passed on.
		int minPropLength = AUTHENTICATOR_PROPERTY_PREFIX.length() + 1;

		while (iter.hasNext())
			{
			Map.Entry entry = (Map.Entry)iter.next();
			key = (String)entry.getKey();
			val = (String)entry.getValue();

			if ((key.length() < minPropLength)
				|| (! key.startsWith(AUTHENTICATOR_PROPERTY_PREFIX)))
				{ continue; }

			key = key.substring(minPropLength - 1);
			initProps.setProperty(key, val);
			}

		// Any failure here, checked or not, aborts construction with a RuntimeException.
		try	{ this.authenticator.initialize(initProps); }
		catch (Exception e)
			{
			LOGGER.log(Level.SEVERE,
				"Failed to initialize authentiactor."
				+ "  className=[ " + this.authenticator.getClass().getName()
				+ " ], properties=[ " + initProps + " ]",
				e);
			throw new RuntimeException(
				"Failed to initialize authentiactor."
				+ "  className=[ " + this.authenticator.getClass().getName()
				+ " ], properties=[ " + initProps + " ]",
				e);
			}
		}

	/* Next we want to look for whether or not authorization for service
	 * and API invocations is required.  If access to an instance of the
	 * service is always granted to everyone that is ever permitted access
	 * as well, then there is no reason to authorize any service invocations
	 * as the authorization would either always succeed or always fail for
	 * any user that was able to access the web service endpoint. */
	propVal = this.properties.getProperty(AUTHORIZE_KEY);
	this.authorizationMode = AuthorizationMode.NEVER;
	if ((propVal != null) && (propVal.trim().length() > 0))
		{
		this.authorizationMode
			= AuthorizationMode.find(propVal.trim());
		}

	/* There is an authorizer if one was specified. */
	propVal = this.properties.getProperty(AUTHORIZER_KEY);
	// Unlike the authenticator, a named authorizer is loaded and initialized even when the mode is
	// NEVER. getAuthorizer checks the mode before handing it out.
	if ((propVal != null) && (propVal.trim().length() > 0))
		{
		String className = propVal.trim();
		this.authorizer = processAuthorizer(className, loader);
		}

	/* If after attempting to load an authorizer we don't have one and
	 * it is being requested explicitly, then use the default authorizer. */
	if ((this.authorizer == null)
		&& (this.authorizationMode != AuthorizationMode.NEVER)
		&& (this.authorizer == null))
		{ this.authorizer = new PolicyFileAuthorizer(); }

	/* If there is an authorizer, then initialize it using any properties
	 * which apply to the authorizer. */
	if (this.authorizer != null)
		{
		Properties initProps = new Properties();
		iter = this.properties.entrySet().iterator();
		// Prefix stripping works as for the authenticator, here with "authorizer." (11
		// characters): "authorizer.policy" becomes "policy".
		int minPropLength = AUTHORIZER_PROPERTY_PREFIX.length() + 1;

		while (iter.hasNext())
			{
			Map.Entry entry = (Map.Entry)iter.next();
			key = (String)entry.getKey();
			val = (String)entry.getValue();

			if ((key.length() < minPropLength)
				|| (! key.startsWith(AUTHORIZER_PROPERTY_PREFIX)))
				{ continue; }

			key = key.substring(minPropLength - 1);
			initProps.setProperty(key, val);
			}

		try	{ this.authorizer.initialize(initProps); }
		catch (Exception e)
			{
			LOGGER.log(Level.SEVERE,
				"Failed to initialize authentiactor."
				+ "  className=[ " + this.authorizer.getClass().getName()
				+ " ], properties=[ " + initProps + " ]",
				e);
			throw new RuntimeException(
				"Failed to initialize authentiactor."
				+ "  className=[ " + this.authorizer.getClass().getName()
				+ " ], properties=[ " + initProps + " ]",
				e);
			}
		}

	/* Allocate the content cache. */
	this.contentCache = new HashMap();

	/* Create the URI resolver for other resources needed when performing
	 * transforms. */
	this.uriResolver = new WebServiceURIResolver();

	/* Create the thread-local things we use... */
	this.requestContext = new ThreadLocal();
	this.transformerFactory = new ThreadLocal();
	this.transformerCache = new ThreadLocal();

	/* Allocate the cache of template objects we've created so far. */
	this.templatesCache = new HashMap();

	/* Allocate our synchronization monitor. */
	this.monitor = new Object();
	}

/**
 * Adds a file URL for each path in extJars, in array order; a null array adds nothing. The file's
 * existence is not checked here. A path that cannot be turned into a URL aborts construction with
 * IllegalArgumentException.
 */
private static void processExtensionJars(String[] extJars, List extURLs)
	{
	if (extJars != null)
		{
		int index = 0;

		while (index < extJars.length)
			{
			File jarFile = new File(extJars[index]);
			try	{ extURLs.add(jarFile.toURL()); }
			catch (MalformedURLException e)
				{
				LOGGER.log(Level.SEVERE,
					"Failed to convert JAR file path to URL."
					+ "  file=[ " + jarFile + " ]"
					+ ", failure=[ " + e + " ]");

				throw new IllegalArgumentException(
					"Bad Web service extension JAR file path."
					+ "  file=[ " + jarFile + " ]");
				}

			++index;
			}
		}
	}

/**
 * Adds a URL for each ".jar" file in each listed directory. A directory that does not exist is
 * skipped with a warning. A path that exists but is not a directory aborts construction. Matching
 * uses the exact, case-sensitive ".jar" suffix, and files come in whatever order the file system
 * lists them.
 */
private static void processExtensionDirs(String[] extDirs, List extURLs)
	{
	if (extDirs != null)
		{
		for (int index = 0; index < extDirs.length; ++index)
			{
			File extDir = new File(extDirs[index]);

			/* Ignore non- and/or not-yet-existent directories. */
			if (! extDir.exists())
				{
				LOGGER.warning("Ingoring extension directory since it"
					+ " does not exist: " + extDir);

				continue;
				}

			if (! extDir.isDirectory())
				{
				LOGGER.severe("Specified extension directory is not a directory: "
					+ extDir);

				throw new IllegalArgumentException(
					"The specified extension directory is not a directory: "
					+ extDir);
				}

			File[] jarFiles = extDir.listFiles(new FileFilter()
				{
				@Override
				public boolean accept(File file)
					{
					/* We only want to accept the accepatble. */
					return file.getName().endsWith(".jar");
					}
				});

			// listFiles returns null when the directory cannot be read; that case is treated as a
			// directory with no JARs.
			if (jarFiles == null) { continue; }	// Whatever...

			/* Now that we've got this directory's jar files listed, we
			 * want to add them to our collection. */
			int idx = 0;

			while (idx < jarFiles.length)
				{
				File jarFile = jarFiles[idx];

				try	{ extURLs.add(jarFile.toURL()); }
				catch (MalformedURLException e)
					{
					LOGGER.log(Level.SEVERE,
						"Failed to convert JAR file from extension directory from path to URL."
						+ "  extDir=[ " + extDir + " ]"
						+ ", file=[ " + jarFile + " ]"
						+ ", failure=[ " + e + " ]");

					throw new IllegalArgumentException(
						"Bad Web service extension JAR file path."
						+ "  extDir=[ " + extDir + " ]"
						+ ", file=[ " + jarFile + " ]");
					}

				++idx;
				}
			}
		}
	}

/**
* Processes the specified name of the authenticator class to load.  If it can
* be loaded, it is instatiated with its public, default constructor and
* returned.  If unable to load the class for any reason, an exception is
* thrown.
*
* @param	className	Name of the class to try and load.
* @param	loader		The class loader through which the class
*				should be loaded.
*
* @return	An instance of the loaded class.
*/
private static Authenticator processAuthenticator(
	String className, ClassLoader loader)
	{
	// Passing true to Class.forName runs the class's static initializer. A load failure becomes
	// IllegalArgumentException, but Errors such as linkage failures are not caught and propagate
	// unchanged.
	Class authClass = null;

	try	{ authClass = Class.forName(className, true, loader); }
	catch (Exception e)
		{
		LOGGER.log(Level.SEVERE,
			"Unable to load configured Authenticator class."
			+ "  className=[ " + className + " ]",
			e);

		throw new IllegalArgumentException(
			"Unable to load configured Authenticator class."
			+ "  className=[ " + className + " ]"
			+ ", failure=[ " + e + " ]");
		}

	/* Make sure the loaded class indeed implements the interface. */
	if (! Authenticator.class.isAssignableFrom(authClass))
		{
		throw new IllegalArgumentException(
			"The specified Authenticator class does not implement the "
			+ Authenticator.class.getName() + " interface."
			+ "  className=[ " + className + " ]");
		}

	/* Get the default constructor just to see if we can access it, if we
	 * can use that from which to create new instances of the class. */
	Constructor ctor = null;

	// getConstructor finds only a public no-argument constructor; if there is none, the result is
	// IllegalArgumentException. A constructor that throws yields RuntimeException below.
	try	{ ctor = authClass.getConstructor(); }
	catch (Exception e)
		{
		LOGGER.log(Level.SEVERE,
			"Failed to get public default constructor for specified"
			+ " Authenticator class."
			+ "  className=[ " + className + " ]",
			e);

		throw new IllegalArgumentException(
			"The specified Authenticator class does not appear to have"
			+ " a public default constructor."
			+ "  className=[ " + className + " ]");
		}

	try	{ return ((Authenticator)ctor.newInstance()); }
	catch (Exception e)
		{
		LOGGER.log(Level.SEVERE,
			"Failed to instantiate an instance of the Authenticator class."
			+ "  className=[ " + className + "]",
			e);

		throw new RuntimeException(
			"Failed to instantiate an instance of the configured"
			+ " Authenticator class."
			+ "  className=[ " + className + " ]",
			e);
		}
	}

/**
* Processes the specified name of the authorizer class to load.  If it can
* be loaded, it is instatiated with its public, default constructor and
* returned.  If unable to load the class for any reason, an exception is
* thrown.
*
* @param	className	Name of the class to try and load.
* @param	loader		The class loader through which the class
*				should be loaded.
*
* @return	An instance of the loaded authorizer class.
*/
private static Authorizer processAuthorizer(
	String className, ClassLoader loader)
	{
	// Same loading rules as processAuthenticator: static initializers run, load and constructor
	// lookup failures become IllegalArgumentException, and Errors propagate unchanged.
	Class authClass = null;

	try	{ authClass = Class.forName(className, true, loader); }
	catch (Exception e)
		{
		LOGGER.log(Level.SEVERE,
			"Unable to load configured Authorizer class."
			+ "  className=[ " + className + " ]",
			e);

		throw new IllegalArgumentException(
			"Unable to load configured Authorizer class."
			+ "  className=[ " + className + " ]"
			+ ", failure=[ " + e + " ]");
		}

	/* Make sure the loaded class indeed implements the interface. */
	if (! Authorizer.class.isAssignableFrom(authClass))
		{
		throw new IllegalArgumentException(
			"The specified Authorizer class does not implement the "
			+ Authorizer.class.getName() + " interface."
			+ "  className=[ " + className + " ]");
		}

	/* Get the default constructor just to see if we can access it, if we
	 * can use that from which to create new instances of the class. */
	Constructor ctor = null;

	try	{ ctor = authClass.getConstructor(); }
	catch (Exception e)
		{
		LOGGER.log(Level.SEVERE,
			"Failed to get public default constructor for specified"
			+ " Authorizer class."
			+ "  className=[ " + className + " ]",
			e);

		throw new IllegalArgumentException(
			"The specified Authorizer class does not appear to have"
			+ " a public default constructor."
			+ "  className=[ " + className + " ]");
		}

	try	{ return ((Authorizer)ctor.newInstance()); }
	catch (Exception e)
		{
		LOGGER.log(Level.SEVERE,
			"Failed to instantiate an instance of the Authorizer class."
			+ "  className=[ " + className + "]",
			e);

		throw new RuntimeException(
			"Failed to instantiate an instance of the configured"
			+ " Authorizer class."
			+ "  className=[ " + className + " ]",
			e);
		}
	}

/**
* Returns the access restriction on access to the service.
*
* @return	The restriction dictated by the configuration (on access
*		to the Web service), or NONE if none.
*/
public AccessRestriction getAccessRestriction()
	{
	return (this.accessRestriction);
	}

/**
* Returns the request context for the calling client which triggered this
* thread's processing.
*
* @return	The request context for this thread or null if it has not
*		been previously set for this thread. */
public RequestContext getRequestContext()
	{
	return ((RequestContext)this.requestContext.get());
	}

/**
* Sets the specified request context as the context for the current thread.
*
* @param	rc	The new request context for the thread.
*
* @throws	NullPointerException
*		if the specified request context is null.
*/
private void setRequestContext(RequestContext rc)
	throws	NullPointerException
	{
	if (rc == null)
		{
		throw new NullPointerException("The specified RequestContext"
			+ " cannot be null.");
		}

	this.requestContext.set(rc);
	}

/**
* Clears the request context for the currently executing thread.  If there was
* no context set prior to calling this... well, no! problem.
*/
private void clearRequestContext()
	{
	this.requestContext.set(null);
	}

/**
* Returns the configured authenticator to use for authenticating requests.  If
* a configured authenticator should be used for the authentication of the
* current request, the authenticator is returned.  If no authenticator is
* configured for the current request, or if one cannot be used for the
* specified request, null is returned.
*
* @return	The configured authenticator or null if none such is
*		configured for the specified request or for the service in
*		general.
*
* @throws	IllegalStateException
*		if the current request context for this thread has not been set.
*/
public Authenticator getAuthenticator() throws IllegalStateException
	{
	/* Get the current request context for this thread. */
	RequestContext rc = getRequestContext();

	if (rc == null)
		{
		throw new IllegalStateException(
			"The current RequestContext has not been set for this thread.");
		}

	// The mode decides per request from the context. Null tells the caller to skip authentication
	// even when an authenticator is configured.
	if (! authenticationMode.requiresAuthentication(rc)) { return (null); }

	return (this.authenticator);
	}

/**
* Returns the authorizer to use for authorizing access to logical Web service
* resources (e.g., SOAP methods, REST resources, or UMF request types).  If
* there is no authorizer that should be used, null is returned.
*
* @return	A reference to the configured authorizer for use with this
*		server's implementation.  If there is no such authorizer or
*		if it should not be used for the current request, then null
*		is returned.
*
* @throws	IllegalStateException
*		if the current request context for this thread has not been set.
*/
public Authorizer getAuthorizer() throws IllegalStateException
	{
	/* Get the current request context for this thread. */
	RequestContext rc = getRequestContext();

	if (rc == null)
		{
		throw new IllegalStateException(
			"The current RequestContext has not been set for this thread.");
		}

	// The mode decides per request from the context. Null tells the caller to skip authorization
	// even when an authorizer is configured.
	if (! authorizationMode.requiresAuthorization(rc)) { return (null); }

	return (this.authorizer);
	}

/**
* Authorizes a SOAP web service invocation for access to the requested
* service, port, and fully-qualified class name of the operation.  The SOAP
* resource name is constructed from the specified arguments, then used in the
* authorizer to determine whether or not access is allowed to that resource.
*
* @param	serviceName	Fully-qualified (Java) class name of the
*				SOAP service.
* @param	portName	Fully-qualified (Java) class name of the
*				SOAP service port.
* @param	operationName	Fully-qualified (Java) class name of the
*				SOAP service operation.
*
* @return	true if and only if the request is allowed; false otherwise.
*/
public boolean authorizeSOAP(
	String serviceName, String portName, String operationName)
	{
	/* Get the authorizer to see if we need to authorize first... */
	LOGGER.fine("Checking if we need to authorize....");
	// getAuthorizer throws IllegalStateException when no request context is set for this thread. A
	// null result means this request needs no authorization, and the call is allowed.
	Authorizer authorizer = getAuthorizer();

	if (LOGGER.isLoggable(Level.FINEST))
		{
		LOGGER.fine("Authorization is "
			+ ((authorizer == null) ? "not " : "") + "required."
			+ "  authorizer=[ "
			+ ((authorizer == null) ? "null" : authorizer.getClass().getName())
			+ " ]");
		}

	/* If the authorizer is null, then this is easy as we've got nothing
	 * to do (the default is to allow using the API!). */
	if (authorizer == null) { return (true); }

	/* Start with that resource prefix constant, then we'll just append
	 * these others. */
	String resourceName = SOAP_RESOURCE_PREFIX
		+ serviceName + '.'
		+ portName + '.'
		+ operationName;

	/* Now, let's see if we're allowed to do this operation. */
	RequestContext rc = getRequestContext();
	// Example resource name: service "a.Svc", port "a.Port" and operation "op" give
	// "SOAPWS.a.Svc.a.Port.op". After logging, runtime failures from the authorizer are rethrown
	// as they are and checked ones are wrapped in RuntimeException.
	try {
		return (authorizer.authorize(rc, resourceName));
		}
	catch (RuntimeException e)
		{
		LOGGER.log(Level.SEVERE,
			"Failed to authorize user for operation."
			+ "  userAccount=[ " + rc.getUserAccount() + " ]"
			+ ", serviceName=[ " + serviceName + " ]",
			e);

		throw e;
		}
	catch (Exception e)
		{
		LOGGER.log(Level.SEVERE,
			"Failed to authorize user for operation."
			+ "  userAccount=[ " + rc.getUserAccount() + " ]"
			+ ", serviceName=[ " + serviceName + " ]",
			e);

		throw new RuntimeException(e);
		}
	}

/**
* Returns the <code>WebServiceUtilities</code> from the specified servlet
* context.
*
* @return	The <code>WebServiceUtilities</code> from the specified
*		servlet context.
*
* @throws	NullPointerException
*		if the specified parameter is null.
* @throws	IllegalStateException
*		if an instance of the <code>WebServiceUtilities</code> object
*		cannot be found.  Presumably it was not previously set.
*/
public static WebServiceUtilities getUtilities(ServletContext context)
	throws	NullPointerException, IllegalStateException
	{
	// A null context throws NullPointerException from this call.
	WebServiceUtilities utilities = (WebServiceUtilities)context.getAttribute(
		WEB_SERVICE_UTILITIES_KEY);

	if (utilities == null)
		{
		IllegalStateException e = new IllegalStateException(
			"The WebServiceUtilities was not found as an attribute in"
			+ " the specified ServletContext under the expected"
			+ " attribute key.  attributeKey=[ "
			+ WEB_SERVICE_UTILITIES_KEY + " ]");
		LOGGER.log(Level.SEVERE, "No instance found in servlet context.", e);
		throw (e);
		}

	return (utilities);
	}

/**
* Sets the specified <code>WebServiceUtilities</code> as the
* <code>WebServiceUtilities</code> for the top-level application that owns
* the specified servlet context.
*
* @param	context		Servlet context which owns the new
*				<code>WebServiceUtilities</code> object.
* @param	utilities	New <code>WebServiceUtilities</code> for the
*				servlet context.
*
* @throws	NullPointerException
*		if either of the parameters is null.
*/
public static void setUtilities(
	ServletContext context, WebServiceUtilities utilities)
	throws	NullPointerException
	{
	if ((context == null) || (utilities == null))
		{
		NullPointerException e = new NullPointerException(
			"Neither of the parameters may be null."
			+ "  context=[ " + context + " ]"
			+ " utilities=[ " + utilities + " ]");
		LOGGER.log(Level.SEVERE, "Bad parameter to WebServiceUtilities.setUtilities()", e);
		throw (e);
		}

	context.setAttribute(WEB_SERVICE_UTILITIES_KEY, utilities);

	LOGGER.finer("Set WebServiceUtilities in ServletContext attributes using key=[ " + WEB_SERVICE_UTILITIES_KEY
		+ " ]");
	}

/**
* Removes any <code>WebServiceUtilities</code> from the specified
* ServletContext.  This will only remove them if they exist and have been
* put into the servlet context.
*
* @param	context		The servlet context to which we should remove
*				the utilities.
*
* @throws	NullPointerException
*		if the specified servlet context is null.
*/
public static void removeUtilities(ServletContext context)
	throws	NullPointerException
	{
	// A null context throws NullPointerException from this call. Removing an absent attribute has
	// no effect.
	context.removeAttribute(WEB_SERVICE_UTILITIES_KEY);
	LOGGER.finer("Removed WebServiceUtilities from ServletContext attributes using key=[ " + WEB_SERVICE_UTILITIES_KEY
		+ " ]");

	return;
	}

/**
* Returns the thread-local WebServiceUtilities, if any.
*
* @return	The thread-local WebServiceUtilities, if any.
*
* @throws	IllegalStateException
*		if there is no thread-local WebServiceUtilities when this is
*		called.
*/
public static WebServiceUtilities getThreadUtilities()
	{
	LOGGER.finer("Getting thread-local WebServiceUtilities."
		+ "  thread=[ " + Thread.currentThread().getName() + " / "
		+ System.identityHashCode(Thread.currentThread()));

	WebServiceUtilities utilities
		= (WebServiceUtilities)THREAD_UTILITIES.get();

	if (utilities == null)
		{
		IllegalStateException e = new IllegalStateException(
			"Could not find WebServiceUtilities configured for the"
			+ " current execution thread.");
		LOGGER.log(Level.SEVERE,
			"Attempt to get thread-local WebServiceUtilities"
			+ " when none was previously set.", e);
		throw (e);
		}

	return (utilities);
	}

/**
* Sets the specified utilities and request context into the thread-local store,
* replacing any which already existed and possible overwriting previously set
* request context data.  The <code>WebServiceUtilities</code> will be found
* from the application context, then used with the specified request
* context.
*
* @param	appContext	Application servlet context used to find the
*				<code>WebServiceUtilities</code> to use
*				with the thread's request context.
* @param	reqContext	Request context used with the specified
*				<code>WebServiceUtilities</code> to be set
*				as the thread's utilities.
*
* @return	The utilities found in the application servlet context and
*		set as the thread-local utilities.
*
* @throws	NullPointerException
*		if any of the parameters are null.
* @throws	IllegalStateException
*		if an instance of the <code>WebServiceUtilities</code> object
*		cannot be found.
*/
static WebServiceUtilities setThreadUtilities(
	ServletContext appContext, RequestContext reqContext)
	{
	// Throws IllegalStateException when the application context holds no utilities, and
	// NullPointerException when appContext is null.
	WebServiceUtilities utils = getUtilities(appContext);

	// The request context is set before the utilities, so a null context throws and leaves the
	// thread's current utilities untouched. The context lives in this instance's own ThreadLocal,
	// so it is visible only through this instance, on this thread.
	utils.setRequestContext(reqContext);
	THREAD_UTILITIES.set(utils);

	LOGGER.finer("Set thread-local WebServiceUtilities."
		+ "  thread=[ " + Thread.currentThread().getName() + " / "
		+ System.identityHashCode(Thread.currentThread()));

	return (utils);
	}

/**
* Clears any thread-local data set on a per-thread basis.  This is so that
* when we're finished we can release the thread we're running on back to the
* pool and be assured that next time we get a thread from the pool we won't
* inadvertently get data that belonged to another request.
*/
static void clearThreadUtilities()
	{
	// The request context is cleared through the utilities instance before the static slot is
	// emptied, because once that slot is null this method can no longer reach the instance holding
	// the context. Calling this with nothing set does nothing harmful.
	WebServiceUtilities utils = (WebServiceUtilities)THREAD_UTILITIES.get();

	if (utils != null) { utils.clearRequestContext(); }

	THREAD_UTILITIES.set(null);

	LOGGER.finer("Cleared thrad-local WebServiceUtilities."
		+ "  thread=[ " + Thread.currentThread().getName() + " / "
		+ System.identityHashCode(Thread.currentThread()));
	}

public void destroy()
	{
	/* Placeholder which subclasses may override and call
	 * (super.destroy()). */
	}

/**
* Returns the pipeline pool from which pipelines can be borrowed and then
* returned back to the pool.
*
* @return	The pipeline pool from which pipelines can be borrowed and
*		then returned.
*/
public PipelinePool getPipelinePool()
	{
	return (this.pipelinePool);
	}

/**
* Returns the text content of the specified resource.
*
* @param	resourcePath	The relative path the resource whose content
*				should be obtained.
*
* @return	The text content of the resource at the specified path.
*
* @throws	FileNotFoundException
*		if the specified resource does not exist.
* @throws	IOException
*		if an I/O error occurs while trying to access the specified
*		resource.
*/
public String getTextResource(String resourcePath)
	throws	IOException
	{
	// Content is cached under the path exactly as passed, before "." and ".." are resolved, so
	// equivalent spellings are fetched and cached separately. The lock is held only while the
	// cache is read or written, not while fetching. Two threads that miss at the same time both
	// fetch, and the later put wins. Cached text stays until clearResourceCache, whichever source
	// supplied it.
	LOGGER.finer("Text resource requested for path=[ " + resourcePath + " ]");

	/* Check to see if we already have that cached content... */
	synchronized (this.monitor)
		{
		String content = (String)this.contentCache.get(resourcePath);

		if (content != null)
			{
			LOGGER.finer("Text resource found in cache."
				+ "  resourcePath=[ " + resourcePath + " ]");
			return (content);
			}
		}

	LOGGER.finer("Text resource NOT found in cache."
		+ "  resourcePath=[ " + resourcePath + " ]");

	InputStream is = null;
	Reader reader = null;

	/* Not cached.  See if there is an override URL first. */
	if (this.resourceOverrideURL != null)
		{
		/* If there is an override URL configured, its the one we'll
		 * attempt to get the resource from. */
		URL newURL = new URL(resourceOverrideURL.toString() + "/" + resourcePath);
		LOGGER.finer("Trying API Override URL."
			+ "  overrideURL=[ " + resourceOverrideURL
			+ " ], newURL=[ " + newURL + " ]");

		lookup: {
			/* There's an override, so use it. */
			try	{
				LOGGER.finest("Opening URL connection for overridden resource."
					+ "  url=[ " + newURL + " ]...");

				URLConnection conn = newURL.openConnection();

				LOGGER.finest("Opened URL connection for overridden resource."
					+ "  url=[ " + newURL + " ].");

				// The charset declared in the content type is used. When there is none, the
				// reader uses the platform default charset.
				String encoding = null;
				String contentType = conn.getContentType();
				int charsetIdx = (contentType == null) ? -1 : contentType.toLowerCase().indexOf("charset=");
				if (charsetIdx >= 0)
					{
					encoding = contentType.substring(charsetIdx + 8).split(";")[0].trim().replace("\"", "");
					if (encoding.length() == 0)
						{ encoding = null; }
					}

				LOGGER.finest("Content encoding determined."
					+ "  newURL=[ " + newURL + " ]"
					+ ", encoding=[ " + encoding + " ]");

				is = conn.getInputStream();

				if (encoding == null)
					{ reader = new InputStreamReader(is); }
				else
					{ reader = new InputStreamReader(is, encoding); }

				is = null;

				String text;

				LOGGER.finest("Reading text from URL connection."
					+ "  url=[ " + newURL + " ]...");

				text = IOUtilities.readAll(reader);

				LOGGER.finest("Read text from URL connection."
					+ "  url=[ " + newURL + " ]"
					+ ", text=[ " + text + " ]");

				/* Since we found the resource, we'll break out at this
				 * point and make sure we cache the text we read. */
				synchronized (this.monitor)
					{
					this.contentCache.put(resourcePath, text);

					LOGGER.finest("Cached content for resource path."
						+ "  resourcePath=[ " + resourcePath + " ]");

					return (text);
					}
				}
			catch (FileNotFoundException e)
				{
				LOGGER.fine("Did not find resource at API Override URL."
					+ "  Try looking in the default resources instead."
					+ "  resourcePath=[ " + resourcePath + " ]");

				break lookup;
				}
			catch (RuntimeException e)
				{
				LOGGER.log(Level.SEVERE,
					"Failure while trying to obtain text resource."
					+ "  resourcePath=[ " + resourcePath + " ]",
					e);

				throw (e);
				}
			catch (Exception e)
				{
				LOGGER.log(Level.SEVERE,
					"Failure while trying to obtain text resource."
					+ "  resourcePath=[ " + resourcePath + " ]",
					e);

				throw new RuntimeException(
					"Failed to obtain resource due to unexpected exception.",
					e);
				}
			finally
				{
				IOUtilities.close(is);
				IOUtilities.close(reader);
				}
			}	/* End of URL lookup. */
		}	/* End of if override was given. */

	/* At this point, either no override was given or the override didn't
	 * have the resource we wanted... */
	try	{
		final String RESOURCE_PREFIX = API_RESOURCE_PATH_PREFIX;

		/* Perform the request on the default resource in our classpath.
		 * The resource is given a default path relative to us. */
		LOGGER.finer("Getting the default resource from classpath."
			+ "  resourcePath=[ " + resourcePath + " ]...");

		String fullPath = RESOURCE_PREFIX + resourcePath;
		LOGGER.finest("Initial full resource path: " + resourcePath);

		// Tokenizing on "/" drops empty segments, so "a//b" resolves like "a/b". The five
		// components of the prefix are on the stack too, so ".." may climb above the resources
		// directory. Only a path that climbs above the classpath root is rejected. Example:
		// "../x.xsl" resolves to "/com/norvono/app/webservice/x.xsl", while six leading ".." throw
		// IllegalArgumentException.
		StringTokenizer st = new StringTokenizer(fullPath, "/");
		List<String> pathComponents = new LinkedList<String>();
		int compCount;

		while (st.hasMoreTokens())
			{
			if (LOGGER.isLoggable(Level.FINEST))
				{ LOGGER.finest("Resource path components: " + pathComponents); }

			String token = st.nextToken();

			/* if it's ./ then it can be ignored.  If it's ../ then
			 * we remove the last element of the path; if there is no
			 * last element, then the path is invalid. */
			if (token.equals(".")) { /* No-op. */ }
			else if (token.equals(".."))
				{
				compCount = pathComponents.size();
				if (compCount == 0)
					{
					throw new IllegalArgumentException(
						"The resource path is not valid -- too many relative"
						+ " parent references."
						+ "  resourcePath=[ " + resourcePath + " ]");
					}

				pathComponents.remove(compCount - 1);
				}
			else { pathComponents.add(token); }
			}

		if (LOGGER.isLoggable(Level.FINEST))
			{ LOGGER.finest("Final resource path components: " + pathComponents); }

		/* Now, reconstruct the full path from the relative path. */
		StringBuilder sb = new StringBuilder(fullPath.length());
		for (String token : pathComponents)
			{
			sb.append("/");
			sb.append(token);
			}

		// The rebuilt path always starts with "/", so getResourceAsStream resolves it from the
		// classpath root rather than from this class's package.
		fullPath = sb.toString();

		LOGGER.finer("Resolved resource path to: " + fullPath);

		/* Now attempt to get the resource from the classpath. */
		is = WebServiceUtilities.class.getResourceAsStream(fullPath);

		/* If we didn't find the resource, then we throw an exception... */
		if (is == null)
			{
			// The message shows the path before "." and ".." were resolved, not the one actually
			// looked up.
			FileNotFoundException e = new FileNotFoundException(
				"Could not find resource: " + RESOURCE_PREFIX + resourcePath);
			LOGGER.log(Level.SEVERE, "Failure.", e);
			throw (e);
			}

		LOGGER.finer("Got the default resource from classpath."
			+ "  resourcePath=[ " + resourcePath + " ].");

		/* Read the content as UTF-8. */
		reader = new InputStreamReader(is, "UTF-8");
		is = null;

		String text;

		LOGGER.finest("Reading resource as UTF-8."
			+ "  resourcePath=[ " + resourcePath + " ]....");

		text = IOUtilities.readAll(reader);

		LOGGER.finest("Read resource as UTF-8."
			+ "  resourcePath=[ " + resourcePath + " ]"
			+ ", text=[ " + text + " ]");

		/* Make sure to cache this for the next time we need it. */
		synchronized (this.monitor)
			{
			this.contentCache.put(resourcePath, text);

			LOGGER.finest("Cached content for resource path."
				+ "  resourcePath=[ " + resourcePath + " ]");

			return (text);
			}
		}
	finally
		{
		/* Make sure to close the reader and IS, as appropriate. */
		IOUtilities.close(is);
		IOUtilities.close(reader);
		}
	}


/**
* Clears the cache of resource contents.
*/
public void clearResourceCache()
	{
	// Transformers already held in each thread's transformerCache are not dropped here. Threads
	// keep using them until their soft reference is cleared.
	synchronized (this.monitor)
		{
		this.contentCache.clear();
		this.templatesCache.clear();
		}

	LOGGER.finer("Cleared content cache.");
	}

/**
* Returns our URI resolver, allocated and assigned during construction.
*
* @return	Our URI resolver to pass to XSL/T processors.
*/
private URIResolver getURIResolver()
	{
	return (this.uriResolver);
	}

/**
 * Each thread gets its own factory, because a TransformerFactory is not guaranteed to be
 * thread-safe. Every factory uses the shared resolver, so xsl:include and xsl:import go through
 * getTextResource.
 */
private TransformerFactory getTransformerFactory()
	{
	TransformerFactory tfactory
		= (TransformerFactory)this.transformerFactory.get();

	if (tfactory != null) { return (tfactory); /* OK! */ }

	/* Create the transformer factory to use. */
	getClass().getClassLoader();
	tfactory = TransformerFactory.newInstance();

	/* Configure the factory to use our resolver.  Doing this allows us to
	 * include or import XSL from other files with XSLT. */
	tfactory.setURIResolver(this.getURIResolver());

	/* Save this in the thread-local for the next time. */
	this.transformerFactory.set(tfactory);

	return (tfactory);
	}

/**
 * Each thread keeps a soft-referenced map from path to Transformer, because a Transformer must not
 * be used by two threads at once. A repeat call on the same thread returns the same instance.
 * Parameters or output properties set by one caller are therefore still set for the next caller
 * unless cleared. A null path throws NullPointerException.
 */
public Transformer getTransformerResource(String resourcePath)
	throws	IOException, TransformerException
	{
	if (resourcePath == null)
		{
		throw new NullPointerException(
			"The specified path cannot be null.");
		}

	// If the garbage collector cleared the map, Transformers are rebuilt from the shared Templates
	// rather than recompiled.
	SoftReference ref = (SoftReference)this.transformerCache.get();
	Map map = null;
	Transformer t = null;

	if (ref != null) { map = (Map)ref.get(); }

	if (map == null)
		{
		/* Either this didn't exist or it was released by the garbage
		 * collector, re-create it... */
		map = new HashMap();
		ref = new SoftReference(map);
		this.transformerCache.set(ref);
		}

	t = (Transformer)map.get(resourcePath);
	if (t == null) { t = createTransformerResource(resourcePath); }

	map.put(resourcePath, t);

	return (t);
	}

/**
* Called if a cached XSL was not found for the specified resource.  This
* method will be called to either instantiate a new transformer or possible
* a cached one if one was already instantiated.  The transformer is then given
* a chance to be cached.
*
* @param	resourcePath	Path to the resource that contains the XSL
*				to load.
*
* @return	The transformer object created from the resource pointed
*		to by the specified path.
*/
protected Transformer createTransformerResource(String resourcePath)
	throws	IOException, TransformerException
	{
	// Templates are compiled once per path and shared by all threads, since Templates objects are
	// thread-safe; each call still returns a fresh Transformer. On a miss, the fetch and the
	// compile both run under the monitor, so other threads block on any resource cache access
	// until they finish. The call to getTextResource re-enters the same monitor, which Java
	// monitors allow.
	Templates templates = null;

	/* See if we have the Templates already allocated before... */
	synchronized (this.monitor)
		{
		templates = (Templates)this.templatesCache.get(resourcePath);
		if (templates == null)
			{
			/*
			* First, we need to get the resource (i.e., the XSL/T) that
			* we'll use to process the response.  Just load the resource
			* as a big string.
			*/
			String xslt = getTextResource(resourcePath);

			if (LOGGER.isLoggable(Level.FINEST))
				{
				LOGGER.finest("Got XSLT resources."
					+ "  path=[ " + resourcePath + " ]"
					+ ", xslt=[ " + xslt + " ]");
				}

			/* Get the transformer and templates classes to use... */
			StreamSource xsltSource = new StreamSource(
				new StringReader(xslt), "wsu:/" + resourcePath);
			TransformerFactory tfactory = getTransformerFactory();

			templates = tfactory.newTemplates(xsltSource);
			this.templatesCache.put(resourcePath, templates);
			}
		else
			{
			LOGGER.fine("Got cached Templates for XSLT path."
				+ "  path=[ " + resourcePath + " ]");
			}
		}	/* End of using shared cache synchronization. */

	/* Create a new transformer instance for the caller.  Return as
	 * appropriate. */
	return (templates.newTransformer());
	}


/**
* A class to resolve URIs which may be used when performing the transforms (XSL/T).
*/
private class WebServiceURIResolver
	implements URIResolver
	{
	public WebServiceURIResolver()
		{
		/* Nothing right now... */
		}

	@Override
	public Source resolve(String href, String base)
		throws TransformerException
		{
		LOGGER.fine("RESOLVING URI (HREF / BASE): " + href + " / " + base);

		// Returns null, leaving resolution to the processor's default, in two cases: the href is
		// an absolute URI other than "wsu:/", or the href is relative and the base is not a
		// "wsu:/" URI. An href counts as absolute when ":/" appears after its first character.
		if (((href.indexOf(":/") >= 1) && (! href.startsWith("wsu:/")))
			|| ((href.indexOf(":/") < 0) && (! base.startsWith("wsu:/"))))
			{
			/* If the HREF is not absolute or for a Web service, then
			* we don't do anything with it.  A null return will tell
			* the transformer go to the default... which is probably
			* to use the filenames as given. */
			LOGGER.fine("NOT A WEB SERVICE RESOURCE URI (HREF / BASE): "
				+ href + " / " + base);
			return (null);
			}

		String path = "";

		// Relative case: the href is appended to the base's directory. Example: base
		// "wsu:/xsl/main.xsl" and href "common.xsl" give "wsu:/xsl/common.xsl", which becomes
		// "xsl/common.xsl" once the scheme is stripped. A bare "wsu:/" href with nothing after it
		// also takes this branch.
		if ((! href.startsWith("wsu:/")) || (href.length() <= 5))
			{
			int lastSlash = base.lastIndexOf('/');

			/* If the resource ends with a slash, then that's a weird case.
			 * We WILL remove it from consideration! */
			if ((lastSlash >= 0) && (lastSlash == (base.length() - 1)))
				{
				base = base.substring(0, base.length() - 1);

				lastSlash = base.lastIndexOf('/');
				}

			if ((lastSlash >= 0) && (lastSlash < (base.length() - 1)))
				{
				/* Not the last slash, so give the base up to and including
				 * this one, then just append the HREF.  Cool, eh? */
				path = base.substring(0, lastSlash + 1);	// Include the slash!
				}

			path += href;
			if (path.startsWith("wsu:/") && (path.length() > 5))
				{ path = path.substring(5); }

			LOGGER.finer("GOT RELATIVE WEB SERVICE URI PATH: " + path);
			}
		else
			{
			// Absolute case: only the scheme is stripped, so "wsu:/xsl/a.xsl" becomes "xsl/a.xsl".
			path = href.substring(5);

			LOGGER.finer("GOT ABSOLUTE WEB SERVICE URI PATH: " + path);
			}

		// Any ".." in the joined path is resolved by getTextResource. The returned system ID lets
		// nested includes resolve relative to this resource. I/O failures, a missing resource
		// included, become TransformerException. Runtime failures, such as a path that climbs
		// above the classpath root, propagate unchanged.
		try	{
			/* Now, if we can get the text of the resource, we can return
			* that.  Note: we use this to keep it local and symmetric. */
			String text = getTextResource(path);

			/* Need to create a StringReader since the StreamSource doesn't
			* take text directly.  *sigh*...  And set the system ID (the
			* path from which this content came) */
			StringReader sr = new StringReader(text);
			return (new StreamSource(sr, "wsu:/" + path));
			}
		catch (IOException e)
			{
			/* Will barf due to the 404 probably...  translate to TE. */
			throw new TransformerException(e);
			}
		}
	}
}
