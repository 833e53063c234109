package com.norvono.core.sql.script;

import com.norvono.core.CoreConstants;
import com.norvono.core.CoreUtilities;
import com.norvono.core.spi.ProviderConfigurationException;
import com.norvono.core.spi.ServiceProviderList;
import com.norvono.core.sql.script.spi.SQLScriptProvider;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * This "static" finalized class provides a factory access to the
 * specified <code>SQLScript</code> instances for the application.
 *
 **/
public final class SQLScriptFactory
	implements CoreConstants
{
	/**
	 * This attribute defines the base property name for SQL script
	 * provider service definitions.
	 *
	 * @see com.norvono.core.spi.ServiceProviderList
	 **/
	public static final String SQL_SCRIPT_PROVIDER_PROPERTY_BASE
		= "com.norvono.sql.script.provider";

	/**
	 * This attribute defines the base property file name, for a service
	 * provider definition, that cannot be found in the provided
	 * configuration nor as a system property.
	 *
	 * @see com.norvono.core.spi.ServiceProviderList
	 **/
	public static final String SQL_SCRIPT_PROPERTIES_FILE
		= "sqlscript.properties";

	/**
	 * This attribute defines a human-readable service name for the service
	 * definition of the configured SQL script providers.
	 *
	 * @see com.norvono.core.spi.ServiceProviderList
	 **/
	public static final String SERVICE_NAME
		= "com.norvono.sql.script.factory";

	/**
	 * This attribute stores the <code>Logger</code> for this class.
	 **/
	private static final Logger LOGGER = CoreUtilities.getLogger(SQLScriptFactory.class);

	/**
	 * This attribute holds the <code>ServiceProviderList</code> instance
	 * used to store service providers for this class.
	 **/
	private static final ServiceProviderList PROVIDER_LIST
		= new ServiceProviderList(SERVICE_NAME, SQLScriptProvider.class,
								  SQL_SCRIPT_PROVIDER_PROPERTY_BASE,
								  SQL_SCRIPT_PROPERTIES_FILE);

	/**
	 * This block runs once, when the class is first initialized, so every later call works against
	 * a configured provider list, possibly an empty one.
	 */
	static
	{
		// Configure the providers.  If the reset reports true (or fails),
		// install an empty provider list.
		boolean reset = true;

		// reset starts as true so that, if the first reset throws, the finally block still
		// installs an empty list, and the exception does not leave the initializer.
		try
		{
			// A null context is passed because there is no caller context while the class
			// initializes.
			reset = PROVIDER_LIST.resetServiceProviders(null);
		}
		catch ( RuntimeException e )
		{
			// reset stays true, so an empty list is installed below.
		}
		finally
		{
			if ( reset )
			{
				// A zero-length array gives an empty provider list, for which doGetScript loops
				// zero times and returns null for every name.
				final SQLScriptProvider[] providers = new SQLScriptProvider[0];
				PROVIDER_LIST.resetServiceProviders(null, providers);
			}
		}
	}

	/**
	 * This "private" constructor ensures that this class cannot be
	 * instantiated.
	 **/
	private SQLScriptFactory()
	{
		// Does nothing.
	}

	/**
	 * This method returns the named <code>SQLScript</code> without providing
	 * any additional qualifiers.
	 *
	 * @param scriptName the <code>String</code> name of the script to retrieve.
	 * This name must not be <code>null</code>.
	 * @throws NullPointerException if the input name is <code>null</code>.
	 * @return the <code>SQLScript</code> that was found, if any, or
	 * <code>null</code> if no such script was found.
	 * @see #getScript(String, String)
	 **/
	public static SQLScript getScript(String scriptName)
		throws NullPointerException
	{
		// Verify input.
		LOGGER.finer("Script requested for: " + scriptName);

		// The name is logged before this check, so a null request still appears in the log as
		// "null".
		if ( scriptName == null )
		{
			throw new NullPointerException(
				"The specified script name cannot be null."
			);
		}

		// Forward request and return result.
		return doGetScript(scriptName, null);
	}

	/**
	 * This method returns the named <code>SQLScript</code> for the
	 * specified, non-<code>null</code> additional qualifiers.
	 *
	 * @param scriptName the <code>String</code> name of the script to retrieve.
	 * This name must not be <code>null</code>.
	 * @param qualifier the addition qualifier used for selecting (or
	 * disambiguating) the retrieved script.  This value must not be
	 * <code>null</code>; use {@link #getScript(String)} when no qualifier
	 * applies.
	 * @throws NullPointerException if the input name or qualifier is
	 * <code>null</code>.
	 * @return the <code>SQLScript</code> that was found, if any, or
	 * <code>null</code> if no such script was found.
	 * @see #getScript(String)
	 **/
	public static SQLScript getScript(String scriptName, String qualifier)
		throws NullPointerException
	{
		// Verify input.
		if ( scriptName == null || qualifier == null )
		{
			throw new NullPointerException(
				"The specified script name cannot be null."
			);
		}

		// Forward request and return result.
		return doGetScript(scriptName, qualifier);
	}

	/**
	 * This "private" convenience method performs the acutal work of scanning
	 * the configured <code>SQLScriptProvider</code>s for the specified script.
	 *
	 * @param scriptName the <code>String</code> name of the requested script.
	 * This name must not be <code>null.</code>
	 * @param qualifier the script qualifier used to further disambiguate
	 * the requested script or to extend the requested script.  This
	 * may be <code>null</code> if not applicable.
	 * @return the <code>SQLScript</code> that was found, if any, or
	 * <code>null</code> if no such script was found.
	 **/
	private static SQLScript doGetScript(String scriptName, String qualifier)
	{
		// The qualifier is null whenever the one-argument getScript was used; providers receive it
		// unchanged.
		LOGGER.finer("Script requested for: " + scriptName + " / " + qualifier);

		// Loop through providers until script is found or no providers remain.
		SQLScript script = null;
		// Lookups pass a null context, unlike the public provider accessors, which pass the
		// caller's context when a security manager is installed.
		List serviceProviders = PROVIDER_LIST.getServiceProviders(null);
		LOGGER.finer("Got provider list: " + serviceProviders.size() + " providers");

		// The loop stops at the first provider that returns a script, so list order decides
		// precedence: prepended providers are asked before the configured ones, and appended
		// providers are asked last.
		for (
			final Iterator iterator = serviceProviders.iterator();
			iterator.hasNext() && script == null;
		)
		{
			final SQLScriptProvider provider
					= (SQLScriptProvider) iterator.next();

			LOGGER.finer("Provider: " + provider);
			// An exception thrown by a provider is not caught here, so it ends the search and no
			// later provider is asked.
			script = provider.getScript(scriptName, qualifier);
			LOGGER.finer("Script found for provider: " + (script != null));
		}

		LOGGER.fine("Script found: " + (script != null));

		// Return the found script, if any.
		return script;
	}

	/**
	 * This method provides access to the list of configured
	 * <code>SQLScriptProvider</code> instances.
	 *
	 * @return the <code>List</code> of <code>SQLScriptProvider</code>s
	 * that this factory is configured to use.
	 * @throws SecurityException if the invoking code does not have the
	 * appropriate access to the providers.
	 * @see com.norvono.core.spi.ServiceProvider
	 **/
	public static List getSQLScriptProviders()
		throws SecurityException
	{
		// Get current ACC.
		final AccessControlContext accessControlContext
				= getAccessControlContext();

		// Get providers.
		return PROVIDER_LIST.getServiceProviders(accessControlContext);
	}

	/**
	 * This method resets this factory's configuration so that the
	 * providers are "re-initialized" using the same rules as specified
	 * for the <code>ServiceProviderList</code> class.
	 *
	 * @throws ProviderConfigurationException if something goes wrong during
	 * the configuration process.
	 * @throws SecurityException if the invoking code does not have the
	 * appropriate access to the providers.
	 * @see com.norvono.core.spi.ServiceProviderList
	 **/
	public static void resetSQLScriptProviders()
		throws ProviderConfigurationException, SecurityException
	{
		// Get current ACC.
		final AccessControlContext accessControlContext
				= getAccessControlContext();

		// Reset the providers.  If the reset reports true, install an
		// empty provider list.
		if ( PROVIDER_LIST.resetServiceProviders(accessControlContext) )
		{
			// As in the static initializer, a true result is answered by installing an explicit,
			// empty provider list.
			final SQLScriptProvider[] providers = new SQLScriptProvider[0];

			// Add this "blank" result to the internal <code>List</code>.
			PROVIDER_LIST.resetServiceProviders(accessControlContext,providers);
		}
	}

	/**
	 * This method reset <b>all</b> configured <code>SQLScriptProvider</code>s
	 * with the specified provider instances.
	 *
	 * @param providers the new <code>SQLScriptProvider</code>
	 * instances that will configure this factory.
	 * @throws NullPointerException if the input array or any element of the
	 * array are <code>null</code>.
	 * @throws IllegalArgumentException if the input array is rejected by
	 * the provider list.
	 * @throws IllegalStateException if the provider list cannot accept
	 * the input array in its current state.
	 * @throws SecurityException if the invoking code does not have the
	 * appropriate access to the providers.
	 **/
	public static void resetSQLScriptProviders(SQLScriptProvider[] providers)
		throws NullPointerException, IllegalArgumentException,
		IllegalStateException, SecurityException
	{
		// Get current ACC.
		final AccessControlContext accessControlContext
				= getAccessControlContext();

		// Change list contents.
		PROVIDER_LIST.resetServiceProviders(accessControlContext, providers);
	}

	/**
	 * This method prepends the specified <code>SQLScriptProvider</code>
	 * instances to the listing of configured providers.
	 *
	 * @param providers the <code>SQLScriptProvider</code>s to
	 * add to the <b>beginning</b> of the (observable) internal
	 * provider <code>List</code>.
	 * @throws NullPointerException if the input array or any element of the
	 * array are <code>null</code>.
	 * @throws IllegalArgumentException if the input array is rejected by
	 * the provider list.
	 * @throws IllegalStateException if the provider list cannot accept
	 * the input array in its current state.
	 * @throws SecurityException if the invoking code does not have the
	 * appropriate access to the providers.
	 **/
	public static void prependSQLScriptProviders(SQLScriptProvider[] providers)
		throws NullPointerException, IllegalArgumentException,
		IllegalStateException, SecurityException
	{
		// Get current ACC.
		final AccessControlContext accessControlContext
				= getAccessControlContext();

		// Change list contents.
		PROVIDER_LIST.prependServiceProviders(accessControlContext, providers);
	}

	/**
	 * This method appends the specified <code>SQLScriptProvider</code>
	 * instances to the listing of configured providers.
	 *
	 * @param providers the <code>SQLScriptProvider</code>s to
	 * add to the <b>end</b> of the (observable) internal provider list.
	 * @throws NullPointerException if the input array or any element of the
	 * array are <code>null</code>.
	 * @throws IllegalArgumentException if the input array is rejected by
	 * the provider list.
	 * @throws IllegalStateException if the provider list cannot accept
	 * the input array in its current state.
	 * @throws SecurityException if the invoking code does not have the
	 * appropriate access to the providers.
	 **/
	public static void appendSQLScriptProviders(SQLScriptProvider[] providers)
		throws NullPointerException, IllegalArgumentException,
		IllegalStateException, SecurityException
	{
		// Get current ACC.
		final AccessControlContext accessControlContext
				= getAccessControlContext();

		// Change list contents.
		PROVIDER_LIST.appendServiceProviders(accessControlContext, providers);
	}

	/**
	 * This "private" method is a convenience method for determining and returning
	 * the current <code>AccessControlContext</code> for use in this class.
	 *
	 * @return the current <code>AccessControlContext</code> if using a
	 * security manager, or <code>null</code> if not using a security
	 * manager.
	 **/
	private static AccessControlContext getAccessControlContext()
	{
		// Check if security manager is used.
		if ( System.getSecurityManager() == null )
		{
			// NO - ignore access control altogether.
			return null;
		}

		// Return current access control context.
		return AccessController.getContext();
	}
}
