/*
 * Base class for SQL query providers that look up query text by name through the named-object
 * provider machinery, with the object type set to String. Subclasses supply the lookup itself in
 * doGetObject.
 */
package com.norvono.core.sql.query.spi;

import com.norvono.core.spi.AbstractNamedObjectProvider;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ServiceProvider;

/**
 * {@link AbstractSQLQueryProvider} provides base implementation of <i><code>ServiceProvider</code></i>  <code>SQLQueryProvider</code> 
 */
public abstract class AbstractSQLQueryProvider
	extends AbstractNamedObjectProvider
	implements SQLQueryProvider, ServiceProvider
{
	/**
	 * Defaults to case-insensitive names and no thread safety.
	 */
	protected AbstractSQLQueryProvider() {
		this( true );
	}
	
	protected AbstractSQLQueryProvider(final boolean caseInsensitive) {
		this( caseInsensitive, false );
	}
	
	protected AbstractSQLQueryProvider(final boolean caseInsensitive, final boolean threadSafe) {
		super( caseInsensitive, threadSafe, String.class );
	}

	public String getQuery(final String name)
		throws IllegalStateException, ProviderImplementationException
	{
		// Casts whatever getObject returns to String, so a null result passes through as null.
		return (String)getObject( name );
	}

	protected abstract Object doGetObject(ProcessedName processedName)
		throws ProviderImplementationException;
}
