package com.norvono.core.resource.spi;

import com.norvono.core.resource.ResourceContext;
import com.norvono.core.spi.AbstractServiceProvider;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ServiceProvider;

import java.util.Locale;

/**
 * Base implementation of the {@link ResourceProvider} interface providing some basic functionality. <br><br>
 * 
 *
 */
public abstract class AbstractResourceProvider
		extends AbstractServiceProvider
		implements ServiceProvider, ResourceProvider {
	
	
	// constructor(s) //
	// -------------- //
	
	
	protected AbstractResourceProvider() {
		super();
	}
	
	
	
	protected AbstractResourceProvider( boolean enabled ) {
		super( enabled );
	}
	
	
	
	// get resource context //
	// -------------------- //
	
	
	/**
	 * Retrieves a ResourceContext via the service provider interface.
	 * 
	 * @param name					The name of the desired ResourceContext.
	 * @param locale				The Locale for which the ResourceContext is desired.
	 * @param oldResourceContext	The ResourceContext to pass on to {@link #doGetResourceContext}.
	 * 
	 * @return	The requested ResourceContext, or null if none could be found.
	 * 
	 * @throws IllegalStateException			The <tt>AbstractResourceProvider</tt> has not been properly initialized. 
	 * @throws ProviderImplementationException	An error occurred while implementing this provider.
	 * 
	 */
	public final ResourceContext getResourceContext( String name, Locale locale, ResourceContext oldResourceContext )
			throws IllegalStateException, ProviderImplementationException {
		
		// getResourceContext is final, so subclasses cannot skip this check. They override
		// doGetResourceContext, which is reached only after assertInitialized returns.
		this.assertInitialized();
		// The arguments are forwarded unchanged. A null return means no context was found.
		return this.doGetResourceContext( name, locale, oldResourceContext );
	}
	
	
	/**
	 * Does the actual work of retrieving a ResourceContext via the service provider interface.  This is called by {@link #getResourceContext}
	 * after the <tt>AbstractResourceProvider</tt> has been properly initialized.
	 * 
	 * @param name					The name of the desired ResourceContext.
	 * @param locale				The Locale for which the ResourceContext is desired.
	 * @param oldResourceContext	The ResourceContext to send to the provider.  If there is an already-existing version of the desired ResourceContext and the <tt>ResourceProvider</tt> decides to update / rebuild it, it should use this ResourceContext as the starting point.
	 * 
	 * @return	The requested ResourceContext, or null if none could be found.
	 * 
	 * @throws ProviderImplementationException	An error occurred while implementing this provider.
	 * 
	 */
	protected abstract ResourceContext doGetResourceContext( String name, Locale locale, ResourceContext oldResourceContext )
			throws ProviderImplementationException;
	
	
}
