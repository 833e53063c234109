package com.norvono.core.sql.script.spi;

import com.norvono.core.CoreUtilities;
import com.norvono.core.spi.AbstractNamedServiceProvider;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ServiceProvider;
import com.norvono.core.sql.script.SQLScript;

import java.util.logging.Logger;

/**
 * This class is intended to participate with <code>SQLScriptFactory</code>
 * for the purpose of looking-up named scripts.
 *
 **/
public abstract class AbstractSQLScriptProvider
	extends AbstractNamedServiceProvider
	implements ServiceProvider, SQLScriptProvider
{
	/**
	 * This attribute stores the <code>Logger</code> for this class.
	 **/
	private static final Logger LOGGER = CoreUtilities.getLogger(AbstractSQLScriptProvider.class);

	/**
	 * This "protected" constructor provides a means for the instantiation of
	 * a provider instance.  Subclasses should contain a public constructor
	 * that calls this one.
	 *
	 * @see #AbstractSQLScriptProvider(boolean)
	 * @see #assertInitialized()
	 **/
	protected AbstractSQLScriptProvider()
	{
		// Do the default thing.
		this(false);
	}

	/**
	 * This "protected" constructor allows the initialization status of this
	 * object to be set.
	 *
	 * @param initialized a <code>boolean</code> flag indicating if the object
	 * is initialized or not.
	 **/
	protected AbstractSQLScriptProvider(boolean initialized)
	{
		// Forward init. status to superclass.
		super(initialized);

		// Log construction.
		LOGGER.finer("Constructing: initialized = " + initialized);
	}

	/**
	 * This method returns the identified script for the specified
	 * <code>SQlScript</code> identifier and qualifier
	 *
	 * @param name the name of the script to return.
	 * This must not be <code>null</code>.
	 * @param qualifier a <code>String</code> qualifier used to further
	 * restrict the search of the requested script.  This may be used,
	 * for example, when providing different script syntaxes for
	 * different databases.
	 * @return the <code>SQLScript</code> instance represented by the
	 * specified name, or <code>null</code> if not found.
	 * @throws NullPointerException if the specified name is <code>null</code>.
	 * @throws IllegalStateException if this provider is not initialized.
	 * @throws ProviderImplementationException if something went wrong while
	 * the script was built.
	 **/
	public SQLScript getScript(String name, String qualifier)
		throws IllegalStateException, ProviderImplementationException
	{
		// Verify input.
		LOGGER.finer("Attempting to retrieve script: " + name);
		// The initialization check comes first, so an uninitialized provider throws
		// IllegalStateException even when the name is null.
		assertInitialized();

		if ( name == null )
		{
			throw new NullPointerException(
				"The specified database name may not be null."
			);
		}

		// Process the name prior to doing anything else.
		ProcessedName processed = processName(name);
		// processed may still be null here; it is logged before the null check below.
		LOGGER.finer("Substituted name=" + processed);

		// A null processed name means this provider does not handle the name. Returning null lets
		// SQLScriptFactory go on to the next provider, and doGetScript is never called with a null
		// name.
		if ( processed == null )
		{
			// Cannot translate.  Return null.
			return null;
		}

		// Forward request and return result.
		return doGetScript(processed, qualifier);
	}

	/**
	 * This "protected" method should be implemented in subclasses to perform the
	 * actual work of generating the requested <code>SQLScript</code>.
	 *
	 * @param processedName the <code>ProcessedName</code> representation of
	 * the requested <code>SQLScript</code>.  This name is not
	 * <code>null</code>.
	 * @param qualifier a <code>String</code> qualifier used to further
	 * restrict the search of the requested script.  This may be used,
	 * for example, when providing different script syntaxes for
	 * different databases.
	 * @return the <code>SQLScript</code> instance represented by the
	 * specified name, or <code>null</code> if not found.
	 * @throws ProviderImplementationException if something went wrong while
	 * the script was built.
	 **/
	protected abstract SQLScript doGetScript(ProcessedName processedName,
											 String qualifier)
		throws ProviderImplementationException;
}
