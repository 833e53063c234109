package com.norvono.core.naming;

import com.norvono.core.CoreUtilities;
import com.norvono.core.exception.ExceptionUtilities;
import com.norvono.core.naming.spi.AbstractNamingContextProvider;
import com.norvono.core.naming.spi.NamingContextProvider;
import com.norvono.core.spi.AbstractServiceProvider;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ProviderInitializationException;
import com.norvono.core.spi.ServiceProvider;
import com.norvono.core.util.PropertiesUtilities;

import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/*******************************************************************************
This concrete provider provides resolved names based entirely upon mapping
information.  Names without a mapping are not resolved by this provider.
*******************************************************************************/
public class MapContextProvider 
		extends AbstractNamingContextProvider implements ServiceProvider, NamingContextProvider {
	/*
	==========================================[ STATIC VARS ]===========================================
	*/
	private static final Logger LOGGER = CoreUtilities.getLogger(MapContextProvider.class);

	public static final String MAPPINGS_KEY_BASE = "mappings";

	public static final String PROPERTIES_KEY_BASE = "properties";
	/*
	==========================================[ INSTANCE VARS ]=========================================
	*/
	private Properties mappings = null;

	private Properties properties = null;
	/** 
	Creates a new instance of this class.
	*/
	public MapContextProvider () {
		super();
		LOGGER.fine("Constructing...");
	}
	/*
	==========================================[ ServiceProvider METHOD ]================================
	*/
	/** 
	Initializes the provider with the specified initialization parameter.
	
	@param  initParameter the initialization parameter, which may not be <i>null</i>.
	@throws ProviderInitializationException if the specified
	initialization parameter is <i>null</i>, or if the provider cannot be
	properly initialized.
	*/ 
	@Override
	protected void doInitialize (String initParameter) throws ProviderInitializationException {
		LOGGER.fine("Initializing: " + initParameter);
		// Unlike the Properties overload, this one rejects null, so a provider configured from a
		// string always needs a parameter.
		if (initParameter == null) {
			throw new ProviderInitializationException("The specified initialization parameter cannot be null.");
		}

		 // Try to parse the configuration.  On error, wrap the exception in a ProviderInitializationException
		 // whose message contains the specified initParameter.
		try {
			// Any failure here is wrapped again so the message carries the raw parameter. This
			// includes a ProviderInitializationException from the Properties overload.
			doInitialize(AbstractServiceProvider.parseConfiguration(initParameter, true));
		} catch (Exception exc) {
			throw new ProviderInitializationException("Failed to initialize.  initParameter=[ " + initParameter + " ]",exc);
		}
	}
	/** 
	Initializes the provider with the specified properties.
	After this method is envoked, the provider is in its initialized
	state.
	
	@param properties the properties supplied to the provider.
	@throws ProviderInitializationException
	if the provider cannot be properly initialized.
	@throws IllegalStateException if called while the provider
	is initialized.
	*/
	public void initialize (Properties properties) throws IllegalStateException, ProviderInitializationException {
		LOGGER.fine("Initializing: " + properties);
		// Check, initialization and marking share one lock, so two callers cannot both initialize.
		// If doInitialize throws, the provider stays unmarked and initialize may be called again.
		synchronized (monitor) {
			assertNotInitialized();
			doInitialize(properties);
			markInitialized();
		}
	}

	protected void doInitialize (Properties properties) throws ProviderInitializationException {
		if (properties == null) {
			// In cases where no properties are provided, empty mappings and
			// JNDI properties are used.
			
			initializeNameSupport(properties);
			// Empty tables rather than null mean no name has a mapping. doGetContext then returns
			// null for every name, leaving the request to later providers.
			mappings = new Properties();
			this.properties = new Properties();
			return;
		}

		 // On error, wrap the exception in a ProviderInitializationException.
		try {
			// Initialize the abstract base first.
			initializeNameSupport(properties);

			// Obtain the mappings and the JNDI properties as sub-properties.
			mappings = PropertiesUtilities.getSubProperties(properties,MAPPINGS_KEY_BASE);
			this.properties = PropertiesUtilities.getSubProperties(properties,PROPERTIES_KEY_BASE);
			LOGGER.finer("Mappings: " + mappings);
			LOGGER.finer("Properties: " + this.properties);
		} catch (ProviderInitializationException exc) {
			// Rethrown as is so the catch below does not wrap it a second time.
			throw exc;
		} catch (Exception exc) {
			throw new ProviderInitializationException("Failed to initialize.",exc);
		}
	}
	/*
	===========================================[ NamingContextProvider METHOD ]==========================
	*/
	/**
	Obtains a context from the concrete provider, returning <i>null</i> if
	no mapping exists for the name, or throwing an exception if an error occures.

	@throws NameNotFoundException if the mapped sub-context is not found.
	@throws NamingException if an error occurs resolving the specified name.
	@throws ProviderImplementationException if the sub-context lookup fails otherwise.
	*/
	@Override
	protected Context doGetContext (ProcessedName name) throws NamingException, ProviderImplementationException {
		LOGGER.finer("JNDI Context Requested: " + name);
		String defaultSubstitute = getDefaultSubstitute(name);
		// The lookup key is the default substitute of the processed name, not the raw name. No
		// entry means this provider declines and returns null.
		String subContextName = mappings.getProperty(defaultSubstitute);
		if (subContextName == null) {
			return null;
		}
		LOGGER.finer("Sub Context Name: " + subContextName);

		// Obtain an initial context as requested by the user...
		Context context = null;
		if (properties == null) {
			context = new InitialContext();
		} else {
			context = new InitialContext(properties);
		}
		LOGGER.finer("Base context obtained....");

		// An empty mapped value, such as the built-in "root=" entry, selects the initial context
		// itself with no lookup.
		if (subContextName.length() == 0) {
			LOGGER.finer("No sub-context needed, returning...");
			return context;
		}

		LOGGER.finer("Obtaining sub-context: " + subContextName);

		 // Handle lookup errors appopriately.
		try {
			return (Context) context.lookup(subContextName);
		} catch (NameNotFoundException exc) {
			// A mapped name whose target is missing is an error here, not a refusal. The exception
			// is rethrown unwrapped, which also ends the provider search in
			// NamingContextFactory.getContext.
			LOGGER.severe("SUB-CONTEXT NOT FOUND: " + subContextName);
			LOGGER.severe("STACK TRACE: " + ExceptionUtilities.getStackTrace(exc));
			throw exc;
		} catch (Exception exc) {
			// This also catches the ClassCastException raised when the bound object is not a
			// Context.
			throw new ProviderImplementationException
					("Failed to lookup sub-context.  subContextName=[ " + subContextName + " ], requestedName=[ " + name + " ]",exc);
		} finally {
			NamingUtilities.close(context);
		}
	}
}
