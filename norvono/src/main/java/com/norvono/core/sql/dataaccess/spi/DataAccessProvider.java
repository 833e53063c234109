package com.norvono.core.sql.dataaccess.spi;

import com.norvono.core.spi.ServiceProvider;
import com.norvono.core.sql.dataaccess.DataAccess;

/**
 * A provider of {@link DataAccess} implementations, asked in turn by
 * {@link com.norvono.core.sql.dataaccess.DataAccessFactory}.
 */
public interface DataAccessProvider extends ServiceProvider {

	/**
	 * Obtains an implementation of the specified data-access interface, or <code>null</code> if this
	 * provider has none.
	 */
	public DataAccess getDataAccess(Class interfaceClass);

}
