package com.norvono.core.sql.dataaccess.spi;

import com.norvono.core.spi.AbstractServiceProvider;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ServiceProvider;
import com.norvono.core.sql.dataaccess.DataAccess;

/**
 * AbstractDataAccessProvider.java - uses default service provider
 * lifecycle behavior.
 */
public abstract class AbstractDataAccessProvider extends AbstractServiceProvider
	implements ServiceProvider, DataAccessProvider {

	//**********************************************************
	// Constructors
	//**********************************************************
	/**
	 * Creates a new <code>AbstractDataAccessProvider</code> instance.
	 */
	protected AbstractDataAccessProvider() {
		super();
	}

	//**********************************************************
	// Service Provider Methods
	//**********************************************************
	public final DataAccess getDataAccess(final Class theClass)
		throws IllegalStateException, ProviderImplementationException {
		// The initialization check runs before the subclass hook. getDataAccess is final, so no
		// subclass can skip it. doGetDataAccess therefore only runs once this check has passed.
		assertInitialized();
		// Whatever the subclass returns is passed through unchanged, including null. A
		// ProviderImplementationException from the hook reaches the caller as is.
		return doGetDataAccess(theClass);
	}
	//**********************************************************
	// Service Provider Template Methods
	//**********************************************************
	/**
	 * Returns the <code>DataAccess</code> for the specified class.
     *
     * @param theClass the class whose DataAccess is requested.
	 * @return The DataAccess for this class.
	 *
	 * @exception ProviderImplementationException if the method
	 *  fails for some reason related to the underlying provider
	 *  implementation.
	 */
	protected abstract DataAccess doGetDataAccess(final Class theClass)
		throws ProviderImplementationException;
}
