package com.norvono.core.resource;

import com.norvono.core.CoreConstants;
import com.norvono.core.CoreUtilities;
import com.norvono.core.resource.spi.ResourceProvider;
import com.norvono.core.spi.ProviderConfigurationException;
import com.norvono.core.spi.ServiceProviderList;
import com.norvono.core.spi.ServiceProviderPermission;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 *	Creates resource context objects.
 */
public final class ResourceFactory implements ServiceProviderPermission.Constants,CoreConstants
{
	// The name of the property used to define provider class names (i.e. SPIs).
	public static final String RESOURCE_PROVIDER_PROPERTY_BASE="com.norvono.resource.provider";

	// The name of the resource properties file.  This is used to initialize the provider list.
	public static final String RESOURCE_PROPERTIES_FILE="resource.properties";

	public static final String SERVICE_NAME="com.norvono.resource";

	// Static data members.
	private static final Logger LOGGER=CoreUtilities.getLogger(ResourceFactory.class);
	/**
	 * Providers are configured from RESOURCE_PROVIDER_PROPERTY_BASE properties and the
	 * resource.properties file.
	 */
	private static final ServiceProviderList PROVIDER_LIST=
		new ServiceProviderList(SERVICE_NAME
		                        ,ResourceProvider.class
		                        ,RESOURCE_PROVIDER_PROPERTY_BASE
		                        ,RESOURCE_PROPERTIES_FILE);

	// Static initializer.
	static {
		// Stays true if the reset throws, so the finally block still installs the default
		// providers, and the exception does not leave the initializer.
		boolean	useDefaultConfig=true;

		try {
			// A true result means no configuration was found and the default configuration must be
			// installed.
			useDefaultConfig=PROVIDER_LIST.resetServiceProviders(null);
		}
		catch(RuntimeException e) {
			// useDefaultConfig stays true, so the defaults are installed below.
		}
		finally {
			if(useDefaultConfig)
			{
				ResourceProvider[]	config=getDefaultProviderConfiguration();
				PROVIDER_LIST.resetServiceProviders(null,config);
			}
		}
	}

	/*
	 *	There's no reason to construct this class.
	 */
	private ResourceFactory()
	{
	}

	public static ResourceContext getResourceContext(String resourceContextName)
		throws MissingResourceException
	{
		ResourceContext	context=null;

		// The cast picks the ResourceContext overload; a bare null would be ambiguous with the
		// Locale overload.
		context=getResourceContext(resourceContextName,(ResourceContext)null);
		if(context==null)
		{
			throw new MissingResourceException("The specified context name could not be found.  contextName=[ "+resourceContextName+" ]"
			                                   ,resourceContextName,"");
		}

		return context;
	}

	public static ResourceContext getResourceContext(String resourceContextName
	                                                 ,ResourceContext defaultRC)
	{
		// A null locale is passed on to the providers; BundleResourceProvider substitutes
		// Locale.getDefault().
		return getResourceContext(resourceContextName,(Locale)null,defaultRC);
	}

	public static ResourceContext getResourceContext(String resourceContextName
	                                                 ,Locale locale)
		throws MissingResourceException
	{
		ResourceContext	context=null;

		context=getResourceContext(resourceContextName,locale,(ResourceContext)null);
		if(context==null)
		{
			throw new MissingResourceException("The specified context name could not be found.  contextName=[ "+resourceContextName+" ]"
			                                   +", locale=[ "+locale+" ]"
			                                   ,resourceContextName,"");
		}

		return context;
	}

	public static ResourceContext getResourceContext(String resourceContextName
	                                                 ,Locale locale
	                                                 ,ResourceContext defaultRC)
	{
		LOGGER.fine("ResourceContext requested for: " + resourceContextName + " / " + locale);

		ResourceContext	resourceContext=null;
		// A null access context skips the permission check for plain lookups.
		List providers=PROVIDER_LIST.getServiceProviders(null);
		LOGGER.finer("Got provider list: " + providers.size() + " providers");
		Iterator i=providers.iterator();
		// The first provider returning a non-null context wins, so provider order decides
		// precedence.
		while((resourceContext==null) && i.hasNext())
		{
			ResourceProvider	result=(ResourceProvider)i.next();
			// The guard avoids calling the provider's toString when FINER is off.
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.finer("Provider: " + result);
			}
			// Null default so that a provider's miss shows up as null and the loop moves on.
			resourceContext=result.getResourceContext(resourceContextName, locale, null);
			LOGGER.finer("ResourceContext found for provider: " + (resourceContext
					!= null));
		}

		LOGGER.fine("ResourceContext found: " + (resourceContext
				!= null));

		return (resourceContext==null)?defaultRC:resourceContext;
	}

	/*
	 *	Returns the current list of resource providers.
	 */
	public static List getResourceProviders()
	{
		// Check the caller's security permissions.
		AccessControlContext	acc=getAccessControlContext();

		// Return the current list of resource providers.
		return PROVIDER_LIST.getServiceProviders(acc);
	}

	/**
	 * Providers returning null, such as bundle-based ones, contribute nothing. Names shared by
	 * several providers appear once.
	 */
	public static Set getResourceContextNames()
	{
		Set	resourceContextNames=new HashSet();
		Iterator i=PROVIDER_LIST.getServiceProviders(null).iterator();
		while(i.hasNext())
		{
			ResourceProvider	result=(ResourceProvider)i.next();
			Set	rcNames=result.getResourceContextNames();
			if(rcNames!=null)
				resourceContextNames.addAll(rcNames);
		}

		resourceContextNames=Collections.unmodifiableSet(resourceContextNames);

		return resourceContextNames;
	}

	/**
	 * Order matters: the dynamically resolved loader is consulted first, and the system loader is
	 * the fallback.
	 */
	private static ResourceProvider[] getDefaultProviderConfiguration()
	{
		ResourceProvider[]	config=null;
		int					offset=0;
		BundleResourceProvider			provider=null;

		// Create a default provider configuration that is essentially a
		// link to Resource Bundles.
		config=new ResourceProvider[2];

		provider=new BundleResourceProvider();
		provider.initialize(null);              // Finds calling context dynamically.
		config[offset++]=provider;

		provider=new BundleResourceProvider();
		provider.initialize("system");          // Finds resource properties in the system class loader.
		config[offset++]=provider;

		return config;
	}


	/*
	 *	Resets the element list of resource providers backing this factory.
	 *	<P>Note: Only clients with permission will be able to execute this method.</P>
	 *	@throws	SecurityException If the current AccessControlContext denies the permision needed
	 *				 to execute this operation.
	 */
	public static void resetResourceProviders() throws ProviderConfigurationException, SecurityException
	{
		// Check the caller's security permissions.
		AccessControlContext	acc=getAccessControlContext();

		// As in the static initializer, a true result installs the two default bundle providers.
		if(PROVIDER_LIST.resetServiceProviders(acc))
		{
			ResourceProvider[]	config=getDefaultProviderConfiguration();
			PROVIDER_LIST.resetServiceProviders(acc,config);
		}
	}

	public static void resetResourceProviders(ResourceProvider[] providers) throws NullPointerException, IllegalArgumentException, IllegalStateException,SecurityException
	{
		// Check the caller's security permissions.
		AccessControlContext	acc=getAccessControlContext();

		// Perform the specified operation.
		PROVIDER_LIST.resetServiceProviders(acc,providers);
	}

	public static void prependResourceProviders(ResourceProvider[] providers) throws NullPointerException, IllegalArgumentException, IllegalStateException,SecurityException
	{
		// Check the caller's security permissions.
		AccessControlContext	acc=getAccessControlContext();

		// Perform the specified operation.
		PROVIDER_LIST.prependServiceProviders(acc,providers);
	}

	public static void appendResourceProviders(ResourceProvider[] providers) throws NullPointerException, IllegalArgumentException, IllegalStateException,SecurityException
	{
		// Check the caller's security permissions.
		AccessControlContext	acc=getAccessControlContext();

		// Perform the specified operation.
		PROVIDER_LIST.appendServiceProviders(acc,providers);
	}

	/**
	 * Null when no security manager is installed; otherwise a snapshot of the caller's context,
	 * used for permission checks.
	 */
	private static AccessControlContext getAccessControlContext()
	{
		AccessControlContext	acc=null;
		SecurityManager			sm=System.getSecurityManager();

		if(sm==null)
		{
			acc=null;
		}
		else
			acc=AccessController.getContext();

		return acc;
	}

	public static void main(String args[])
	{
		try {
			if(args.length==0)
			{
				System.out.println("Please specify a resource context name.");
				return;
			}

			ResourceContext context=getResourceContext(args[0]);
			// Walks from the root locale down to the found context's locale and dumps every key at
			// each level.
			List lineage=ResourceUtilities.getLocaleLineage(context.getLocale());
			Iterator classes=lineage.iterator();

			while(classes.hasNext())
			{
				context=getResourceContext(args[0],(Locale)classes.next());

				System.out.println("\n\n--------------------------------\n");
				System.out.println("\nLocale=[ "+context.getLocale()+" ]\n");

				Iterator keys=context.getKeySet().iterator();
				while(keys.hasNext())
				{
					String key=(String)keys.next();

					System.out.println(key+" = "+context.getString(key,null));
					System.out.println(key+" = "+context.getString(key));
				}
			}

			// Reset the link with the default ResourceBundle wrapper implementation.
			resetResourceProviders();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
