package com.norvono.core.resource.spi;

import com.norvono.core.resource.ResourceContext;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ServiceProvider;

import java.util.Locale;
import java.util.Set;

/**
 * A ServiceProvider of ResourceContexts for {@link com.norvono.core.resource.ResourceFactory}.
 */
public interface ResourceProvider extends ServiceProvider {

	/**
	 * Returns the named context for the locale, or null if this provider has none by that name.
	 *
	 * @param oldResourceContext An existing version of the context to rebuild from, or null.
	 */
	ResourceContext getResourceContext( String name, Locale locale, ResourceContext oldResourceContext )
			throws IllegalStateException, ProviderImplementationException;

	/** The names of the contexts this provider knows of, or null when it cannot list them. */
	Set getResourceContextNames() throws IllegalStateException, ProviderImplementationException;
}
