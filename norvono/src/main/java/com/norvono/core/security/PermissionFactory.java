/*
 * Looks up Permission objects by name by asking an ordered list of PermissionProvider instances,
 * and the first non-null answer wins. The list is configured when the class loads, from the
 * service name, property base and properties file given to ServiceProviderList. It falls back to
 * the default configuration when a reset returns true. The static management methods read, reset,
 * prepend to or append to that list, and they pass the caller's access control context whenever a
 * security manager is installed.
 */
package com.norvono.core.security;

import com.norvono.core.CoreConstants;
import com.norvono.core.CoreUtilities;
import com.norvono.core.security.spi.PermissionProvider;
import com.norvono.core.spi.ProviderConfigurationException;
import com.norvono.core.spi.ServiceProviderList;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.Permission;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class PermissionFactory implements CoreConstants
{
	public static final String PERMISSION_PROVIDER_PROPERTY_BASE = "com.norvono.security.permission.provider";
	public static final String PERMISSION_PROPERTIES_FILE = "permission.properties";
	public static final String SERVICE_NAME = "com.norvono.security.permission";

	private static final Logger LOGGER = CoreUtilities.getLogger( PermissionFactory.class );

	private static final ServiceProviderList PROVIDER_LIST =
		new ServiceProviderList(
			SERVICE_NAME,
			PermissionProvider.class,
			PERMISSION_PROVIDER_PROPERTY_BASE,
			PERMISSION_PROPERTIES_FILE
			);
	static
	{
		// Starts true so that if the first reset throws, the finally block still installs the
		// default providers, and the exception does not propagate.
		boolean resetRequired = true;
		try
		{
			resetRequired = PROVIDER_LIST.resetServiceProviders( null );
		}
		catch( RuntimeException e )
		{
			// resetRequired stays true, so the defaults are installed below.
		}
		finally
		{
			if( resetRequired )
			{
				// The defaults are an empty array. On this path the list starts with no providers,
				// and getPermission returns null for every name until providers are added.
				PermissionProvider[] providers = getDefaultProviderConfiguration();
				PROVIDER_LIST.resetServiceProviders( null, providers );
			}
		}
	}
	private PermissionFactory()
	{}

	public static Permission getPermission( String name )
		throws NullPointerException
	{
		if( name == null )
		{
			throw new NullPointerException( "The specified permission name cannot be null." );
		}

		LOGGER.finer( "Permission requested for: " + name );

		Permission perm = null;
		// The internal lookup passes a null context, unlike getPermissionProviders, so it uses no
		// caller context even under a security manager.
		List providers = PROVIDER_LIST.getServiceProviders( null );
		LOGGER.finer( "Got provider list: " + providers.size() + " providers" );
		// The loop condition stops at the first provider that returns non-null, and later
		// providers are not asked.
		for( Iterator i=providers.iterator(); (i.hasNext() && perm == null); )
		{
			PermissionProvider provider = (PermissionProvider)i.next();
			LOGGER.finer( "Provider: " + provider );
			perm = provider.getPermission( name );
			LOGGER.finer( "Permission created by provider: " + (perm != null) );
		}

		LOGGER.fine( "Permission found: " + (perm != null) );
		LOGGER.fine( "Permission: " + perm );
		// Null when the list is empty or every provider returned null.
		return perm;
	}

	//---------------------------------------------------------------------
	// Provider list management:
	public static List getPermissionProviders()
	{
		AccessControlContext accessControlContext = getAccessControlContext();
		return PROVIDER_LIST.getServiceProviders( accessControlContext );
	}

	public static void resetPermissionProviders()
		throws ProviderConfigurationException, SecurityException
	{
		AccessControlContext accessControlContext = getAccessControlContext();
		// Same two-step reset as the static initializer, but here an exception from the first call
		// reaches the caller, and defaults are installed only on a true result.
		if( PROVIDER_LIST.resetServiceProviders( accessControlContext ) )
		{
			PermissionProvider[] providers = getDefaultProviderConfiguration();
			PROVIDER_LIST.resetServiceProviders( accessControlContext, providers );
		}
	}

	public static void resetPermissionProviders( PermissionProvider[] providers )
		throws NullPointerException, IllegalArgumentException, IllegalStateException, SecurityException
	{
		AccessControlContext accessControlContext = getAccessControlContext();
		PROVIDER_LIST.resetServiceProviders( accessControlContext, providers );
	}

	public static void prependPermissionProviders( PermissionProvider[] providers )
		throws NullPointerException, IllegalArgumentException, IllegalStateException, SecurityException
	{
		AccessControlContext accessControlContext = getAccessControlContext();
		PROVIDER_LIST.prependServiceProviders( accessControlContext, providers );
	}

	public static void appendPermissionProviders( PermissionProvider[] providers )
		throws NullPointerException, IllegalArgumentException, IllegalStateException, SecurityException
	{
		AccessControlContext accessControlContext = getAccessControlContext();
		PROVIDER_LIST.appendServiceProviders( accessControlContext, providers );
	}

	private static AccessControlContext getAccessControlContext()
	{
		// Without a security manager the context is null; otherwise it is the current caller's
		// context, captured before delegating.
		return ( ( System.getSecurityManager() == null )
			? null
			: AccessController.getContext()
			);
	}

	private static PermissionProvider[] getDefaultProviderConfiguration()
	{
		return new PermissionProvider[0];
	}

	public static void main( String[] args )
	{
		try
		{
			Permission perm;
			String pname;
			// Prints each argument's lookup result, "null" when none. An exception ends the loop,
			// so later arguments are skipped.
			for( int i=0; i<args.length; i++ )
			{
				pname = args[i];
				perm = PermissionFactory.getPermission( pname );
				System.out.println( pname + ": " + perm );
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
}
