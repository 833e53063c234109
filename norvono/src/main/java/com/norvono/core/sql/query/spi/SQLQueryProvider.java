package com.norvono.core.sql.query.spi;

import com.norvono.core.spi.ServiceProvider;

/**
 * A provider of named SQL query texts, asked in turn by
 * {@link com.norvono.core.sql.query.SQLQueryFactory}.
 */
public interface SQLQueryProvider extends ServiceProvider {

	/**
	 * The SQL text of the named query, or <code>null</code> if this provider does not know it.
	 */
	public String getQuery(String name);

}
