package com.norvono.core.beans.ejb;

import com.norvono.core.beans.SQLDataBeanTypeProvider;
import com.norvono.core.cache.CachedValue;
import com.norvono.core.cache.SimpleCachedValue;
import com.norvono.core.cache.ThreadLocalCache;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.spi.ProviderImplementationException;

import java.util.Properties;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Stateless session bean that defines SQL-table-backed bean types on the server, where the
 * database is. Each SQL configuration gets one {@link SQLDataBeanTypeProvider}, built on first use
 * and kept in a cache keyed by the configuration.
 */
public class DynamicBeanTypeManagerBean implements SessionBean {

	/**
	 * Type providers by SQL configuration.
	 */
	private static final ThreadLocalCache PROVIDER_CACHE = new ThreadLocalCache() {

		/**
		 * Keys must be Properties, or the cast fails. The built provider is wrapped for caching.
		 */
		protected CachedValue obtainValue( Object pConnectConfig ) {
			SQLDataBeanTypeProvider tp = createProvider( ( Properties )pConnectConfig );
			return new SimpleCachedValue( tp );
		}

	};


	public void ejbCreate() throws CreateException {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	public void setSessionContext( SessionContext pContext ) {
	}


	/**
	 * Obtains the definition of a SQL-table-backed bean type.
	 *
	 * @param pSqlConfig The configuration of the SQL data bean type provider; <code>null</code> means
	 *        the default configuration.
	 * @param pTypeName The name of the type.
	 * @param pProcessedName The processed type name, giving the table substitutes.
	 * @return The type info, or <code>null</code> if there is no table meta data for the type.
	 */
	public SQLDataBeanTypeProvider.TypeInfo getTypeInfo( Properties pSqlConfig, String pTypeName, ProcessedName pProcessedName )
	throws ProviderImplementationException {
		Properties config = ( pSqlConfig == null ) ? new Properties() : pSqlConfig;
		SQLDataBeanTypeProvider provider = ( SQLDataBeanTypeProvider )PROVIDER_CACHE.get( config ).getValue();
		return provider.getTypeInfo( pTypeName, pProcessedName );
	}


	/**
	 * Builds the type provider for a SQL configuration; called by the provider cache.
	 */
	static SQLDataBeanTypeProvider createProvider( Properties pConnectConfig ) {
		SQLDataBeanTypeProvider provider = new SQLDataBeanTypeProvider();
		provider.initialize( pConnectConfig );
		return provider;
	}

}
