package com.norvono.core.naming;

import com.norvono.core.CoreUtilities;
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

/** 
This concrete JNDI context provider looks up the default substitute of the requested name within an
initial context.  If the substitute is empty or "/", the initial context itself is returned; if the
substitute is not found, no context is returned.
<p>On top of that simple logic, this context provider allows users to optionally specify JNDI properties
to use in lieu of a generic initial context.  As defined per JNDI,  passing an <i>InitialContext</i>
with no supplied parameters will produce a context based upon the JNDI properties and java
system information contained within the current classloader and system properties.  At times,
however, it is necessary to specify a different set of properties, as per the destination
JNDI implementation.
<p>
<li><b><i>properties.<i>key</i></b> -- defines an individual JNDI properties 
parameter using the value.
*/
public class SubstituteContextProvider extends AbstractNamingContextProvider implements ServiceProvider, NamingContextProvider {
	/*
	==========================================[ STATIC VARS ]===========================================
	*/
	private static final Logger LOGGER = CoreUtilities.getLogger(SubstituteContextProvider.class);

	public static final String PROPERTIES_KEY_BASE = "properties";
	/*
	==========================================[ INSTANCE VARS ]=========================================
	*/
	private Properties properties = null;
	/** 
	Creates a new instance of this class.
	*/
	public SubstituteContextProvider () {
		super();
		LOGGER.fine("Constructing...");
	}
	/*
	==========================================[ ServiceProvider METHODS ]================================
	*/
	/** 
	Initializes the provider with the specified initialization parameter.
	
	@param  initParameter an optional initialization parameter,
	may be <i>null</i> if no parameter was provided.
	@throws ProviderInitializationException
	if the provider cannot be properly initialized.
	*/ 
	@Override
	protected void doInitialize (String initParameter) throws ProviderInitializationException {
		LOGGER.fine("Initializing: " + initParameter);
		// Unlike MapContextProvider, a null parameter is allowed and means no JNDI properties.
		if (initParameter == null) {
			// Handle this situation as if no properties had been provided.
			doInitialize((Properties) null);
			return;
		}

		 // Try to parse the configuration.  On error, wrap the exception in a ProviderInitializationException
		 // whose message contains the specified initParameter.
		try {
			doInitialize(AbstractServiceProvider.parseConfiguration(initParameter,true));
		} catch (ProviderInitializationException exc) {
			// Rethrown as is so it is not wrapped a second time.
			throw exc;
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
		// Check, initialization and marking share one lock. A failed doInitialize leaves the
		// provider unmarked, so it can be initialized again.
		synchronized (monitor) {
			assertNotInitialized();
			doInitialize(properties);
			markInitialized();
		}
	}

	protected void doInitialize (Properties properties) throws ProviderInitializationException {
		if (properties == null) {
			// Without properties, no JNDI properties are kept and a generic initial context is used.
			
			initializeNameSupport(properties);
			// Null selects the no-argument InitialContext in doGetContext. That context takes its
			// settings from system properties and jndi.properties resources.
			this.properties = null;
			return;
		}

		 // On error, wrap the exception in a ProviderInitializationException.
		try {
			// Initialize the abstract base first.
			initializeNameSupport(properties);

			// Obtain the JNDI properties as sub-properties.
			this.properties = PropertiesUtilities.getSubProperties(properties,PROPERTIES_KEY_BASE);
		} catch (ProviderInitializationException exc) {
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
	the substitute name is not found, or throwing an exception if an error occures.

	@throws NamingException if an error occurs resolving the specified name.
	@throws ProviderImplementationException if the sub-context lookup fails otherwise.
	*/
	@Override
	protected Context doGetContext (ProcessedName name) throws NamingException, ProviderImplementationException {
		String defaultSubstitute = getDefaultSubstitute(name);

		// Obtain an initial context as requested by the user...
		Context context = null;
		if (properties == null) {
			context = new InitialContext();
		} else {
			context = new InitialContext(properties);
		}

		 // If no sub-context name is required, return the initial context.
		if ((defaultSubstitute.length() == 0) || defaultSubstitute.equals("/")) {
			return context;
		}

		 // Handle lookup errors appopriately.
		try {
			return (Context) context.lookup(defaultSubstitute);
		} catch (NameNotFoundException exc) {
			// A missing name is a refusal rather than an error here. Returning null lets
			// NamingContextFactory ask the next provider, whereas MapContextProvider rethrows in
			// the same case.
			return null;
		} catch (Exception exc) {
			// This also catches the ClassCastException raised when the bound object is not a
			// Context.
			throw new ProviderImplementationException("Failed to lookup sub-context.  requestedName=[ " + defaultSubstitute + " ]",exc);
		} finally {
			NamingUtilities.close(context);
		}
	}
}
