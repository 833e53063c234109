package com.norvono.core.naming;

import com.norvono.core.CoreConstants;
import com.norvono.core.naming.spi.NamingContextProvider;
import com.norvono.core.spi.NamedServiceProviderSupport;
import com.norvono.core.spi.ProviderConfigurationException;
import com.norvono.core.spi.ServiceProviderList;
import com.norvono.core.spi.ServiceProviderPermission;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingException;

/**
 * Static entry point that resolves context names through an ordered list of NamingContextProvider
 * instances. The first provider to return a non-null context wins.
 */
public final class NamingContextFactory implements ServiceProviderPermission.Constants,
		NamedServiceProviderSupport.Constants, NamingConstants, CoreConstants {
	/*
	==========================================[ STATIC VARS ]===========================================
	*/
	public static final String JNDI_CONTEXT_PROVIDER_PROPERTY_BASE = "com.norvono.naming.context.provider";

	public static final String JNDI_CONTEXT_PROPERTIES_FILE = "jndi-context.properties";

	public static final String SERVICE_NAME = "com.norvono.naming.context";

	/**
	 * Declared before the static block, which uses it, so the list exists when that block runs.
	 */
	private static final ServiceProviderList PROVIDER_LIST = new ServiceProviderList
			(SERVICE_NAME,NamingContextProvider.class,JNDI_CONTEXT_PROVIDER_PROPERTY_BASE,JNDI_CONTEXT_PROPERTIES_FILE);
	/*
	=========================================[ STATIC INITIALIZATION ]==================================
	*/
	static {
		// Create the provider list in the default configuration.
		
		// First, try to reset the provider list using the default provider configuration algorithm.  Store
		// the result in the 'reset' boolean variable.
		boolean reset = true;
		
		// reset starts true so the finally block still installs the built-in providers if
		// configuring from the usual sources throws. The exception does not leave the initializer.
		// A true result also asks for the built-in set; false keeps the configured list.
		try {
			// No access control context is passed while the class initializes.
			reset = PROVIDER_LIST.resetServiceProviders(null);
		} catch (RuntimeException e) {
			// reset stays true, so the built-in providers are installed below.
		} finally {

			 // If requested, or on error, apply the built-in default provider configuration.
			if (reset) {
				NamingContextProvider[] defaultProviderConfiguration = getDefaultProviderConfiguration();
				PROVIDER_LIST.resetServiceProviders(null,defaultProviderConfiguration);
			}
		}

	}
	/*
	==========================================[ CONSTRUCTOR ]============================================
	*/
	private NamingContextFactory () {
	}
	/*
	===========================================[ STATIC METHODS ]========================================
	*/
	/** 
	Creates and returns a naming context using the specified name.  The supplied
	name may be recognized directly by the naming system, or may be processed according
	to special rules to yeild a name recognized by the system.
	
	@param  name the name of the context to create.  This name will either be
	recognized as a root context directly by the naming system, or processed
	according to special rules to yeild a name recognized by the naming system.

	@return the requested context.

	@throws NullPointerException if the specified name is <i>null</i>.
	@throws NamingException if no context is found.
	*/ 
	public static Context getContext (String name) throws NullPointerException, NamingException {
		if (name == null) {
			throw new NullPointerException("The specified context name cannot be null.");
		}

		 // Get an iterator of the namingcontext provider, returning a naming context from the
		 // first one successful.
		Context context = null;
		// Passes null rather than the caller's access control context, unlike the list methods
		// below.
		Iterator iter = PROVIDER_LIST.getServiceProviders(null).iterator();
		// A provider that throws stops the search, and later providers are not asked. For example,
		// a NameNotFoundException from MapContextProvider propagates even though the catch-all
		// provider might have answered.
		while (iter.hasNext() && (context == null)) {
			NamingContextProvider provider = (NamingContextProvider) iter.next();
			context = provider.getContext(name);
		}

		 // Throw an exception if no context was found.
		if (context == null) {
			throw new NamingException("Failed to create a context for the specified name.  contextName=[ " + name + " ]");
		}
		return context;
	}
	/*
	===========================================[ SERVICE METHODS ]========================================
	*/
	/** 
	Returns a list of the currently configured service providers.
	
	@return the current provider list.
	*/ 
	public static List getNamingContextProviders () {
		AccessControlContext acc = getAccessControlContext();

		return PROVIDER_LIST.getServiceProviders(acc);
	}

	private static NamingContextProvider[] getDefaultProviderConfiguration () {
		// Order matters: the mapping provider comes first so mapped names resolve before the
		// catch-all provider, which accepts every name.
		NamingContextProvider[] providers = new NamingContextProvider[2];
		MapContextProvider provider = new MapContextProvider();
		Properties properties = new Properties();
		// Each value pairs a context name with the JNDI name to look up. For example,
		// "component-env" leads to a lookup of java:comp/env. "root" has an empty target, so the
		// initial context itself is returned.
		properties.setProperty("mappings.1", "root=");
		properties.setProperty("mappings.2", "component-root=java:comp");
		properties.setProperty("mappings.3", "component-env=java:comp/env");
		properties.setProperty("mappings.4", "component-url=java:comp/env/url");
		properties.setProperty("mappings.5", "component-ejb=java:comp/env/ejb");
		properties.setProperty("mappings.6", "component-jdbc=java:comp/env/jdbc");
		properties.setProperty("mappings.7", "component-jms=java:comp/env/jms");
		properties.setProperty("mappings.8", "component-mail=java:comp/env/mail");
		provider.initialize(properties);
		providers[0] = provider;

		// This provider supports every name and substitutes it with the initial context.
		SubstituteContextProvider substituteProvider = new SubstituteContextProvider();
		// Cleared so none of the mapping entries reach the substitute provider.
		properties.clear();
		properties.put("support.1","*");
		properties.put("substitute.0","");
		substituteProvider.initialize(properties);
		providers[1] = substituteProvider;
		return providers;
	}
	
	/**  
	Resets the list of providers to default.
	
	@throws ProviderConfigurationException if errors occur reconfiguring the list of providers.
	@throws SecurityException if the provider list cannot be reconfigured within the current execution context due to
	permission restrictions.
	*/
	public static void resetNamingContextProviders () throws ProviderConfigurationException, SecurityException {
		AccessControlContext acc = getAccessControlContext();

		// Same rule as the static initializer, but without the finally. If the configured reset
		// throws, the built-in set is not applied.
		if (PROVIDER_LIST.resetServiceProviders(acc)) {
			NamingContextProvider[] defaultProviderConfiguration = getDefaultProviderConfiguration();
			PROVIDER_LIST.resetServiceProviders(acc,defaultProviderConfiguration);
		}
	}
	/** 
	Resets the list of providers to the specified list of providers.
	
	@param providers the new list of providers.
	@throws NullPointerException if the specified list contains <i>null</i> elements.
	@throws IllegalArgumentException if the specified list contains more than one provider of the same class.
	@throws SecurityException if the provider list cannot be reconfigured within the current execution context due to
	permission restrictions.
	*/ 
	public static void resetNamingContextProviders (NamingContextProvider[] providers)
			throws NullPointerException, IllegalArgumentException, IllegalStateException, SecurityException {
		AccessControlContext acc = getAccessControlContext();

		PROVIDER_LIST.resetServiceProviders(acc,providers);
	}
	/** 
	Prepends the specified sub-list of providers to the beginning
	of the provider list.

	@param providers the sub-list of providers to prepend.
	@throws NullPointerException if the specified list
	of providers contains <i>null</i> elements.
	@throws IllegalArgumentException if the specified sub-list
	contains more than one provider of the same class.
	@throws SecurityException if the provider list cannot be reconfigured within the current execution
	context due to permission restrictions.
	*/
	public static void prependNamingContextProviders (NamingContextProvider[] providers)
			throws NullPointerException, IllegalArgumentException, IllegalStateException, SecurityException {
		AccessControlContext acc = getAccessControlContext();
		
		PROVIDER_LIST.prependServiceProviders(acc,providers);
	}
	/** 
	Appends the specified sub-list of providers to the end
	of the provider list.

	@param providers the sub-list of providers to append.
	@throws NullPointerException if the specified list
	of providers contains <i>null</i> elements.
	@throws IllegalArgumentException if the specified sub-list
	contains more than one provider of the same class.
	@throws SecurityException if the provider list 
	cannot be reconfigured within the current execution
	context due to permission restrictions.
	*/
	public static void appendNamingContextProviders (NamingContextProvider[] providers)
			throws NullPointerException, IllegalArgumentException, IllegalStateException, SecurityException {
		AccessControlContext acc = getAccessControlContext();
	
		PROVIDER_LIST.appendServiceProviders(acc,providers);
	}
	/** 
	Returns the current access control context for this thread, or null if no
	security manager is in place.
	
	@return the current access control context for this thread, or null if no
	security manager is in place.
	*/
	private static AccessControlContext getAccessControlContext () {
		// Use the access controller to extract the access control state of this thread to
		// pass along.
		if (System.getSecurityManager() == null) {
			return null;
		}
		return AccessController.getContext();
	}

}
