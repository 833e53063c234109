/*
 * Finds table metadata by asking an ordered list of SQLMetaDataProvider instances in turn and
 * returning the first non-null answer. The list lives in one static ServiceProviderList built from
 * a service name, a property base and a properties file name. Class initialization and the
 * no-argument reset load the list from that configuration, then install four built-in providers
 * when the reset call returns true. The public reset, prepend and append methods edit the same
 * shared list, passing the caller's access control context when a security manager is installed. A
 * main method prints the metadata for each table named on the command line.
 */
package com.norvono.core.sql.metadata;

import com.norvono.core.CoreConstants;
import com.norvono.core.CoreUtilities;
import com.norvono.core.spi.NamedServiceProviderSupport;
import com.norvono.core.spi.ProviderConfigurationException;
import com.norvono.core.spi.ServiceProviderList;
import com.norvono.core.sql.SQLUtilities;
import com.norvono.core.sql.metadata.spi.SQLMetaDataProvider;
import com.norvono.core.util.logging.LogUtilities;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class SQLMetaDataFactory implements CoreConstants, NamedServiceProviderSupport.Constants 
{
	public static final String SQL_META_DATA_PROVIDER_PROPERTY_BASE = "com.norvono.sql.metadata.provider";
	public static final String SQL_META_DATA_PROPERTIES_FILE = "sql-metadata.properties";

	public static final String SERVICE_NAME = "com.norvono.sql.metadata";

	//Debug logging support
	private static final Class CLASS = SQLMetaDataFactory.class;
	private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);
	
	/**
	 * Shared by every method here, so a reset, prepend or append by one caller changes the
	 * provider order that all later getTable calls see.
	 */
	private static final ServiceProviderList PROVIDER_LIST =
		new ServiceProviderList( SQLMetaDataFactory.SERVICE_NAME
		                       , SQLMetaDataProvider.class
		                       , SQLMetaDataFactory.SQL_META_DATA_PROVIDER_PROPERTY_BASE
		                       , SQLMetaDataFactory.SQL_META_DATA_PROPERTIES_FILE 
		                       );

	/**
	 * reset starts as true so that the finally block installs the default providers even if the
	 * configured reset throws. The exception is not passed on, so class initialization does not
	 * fail. The defaults are also installed whenever the call returns true.
	 */
	static 
	{
		boolean reset = true;
		try 
		{
			reset = PROVIDER_LIST.resetServiceProviders(null);	
		} 
		catch (RuntimeException e)
		{
			// reset stays true, so the defaults are installed below.
		}
		finally 
		{
			if (reset) 
			{
				SQLMetaDataProvider[] providers = getDefaultProviderConfiguration();
				// Class initialization passes a null context here, whereas the public reset passes
				// the caller's context when a security manager is present.
				PROVIDER_LIST.resetServiceProviders(null, providers);
			}
		}
	}

	private SQLMetaDataFactory() {}

	public static SQLTableMetaData getTable(String name) 
	{
		LogUtilities log = LogUtilities.entering(LOGGER, CLASS, "getTable(String)");
		try
		{
			// A null name fails before any provider is asked, so providers never receive null from
			// this method.
			if (name == null) 
				throw new NullPointerException( "The specified table name cannot be null." );

			log.finer(LOGGER, "SQLTableMetData requested for: "+name);
		
			// Sequentially check each provider for the table meta data.
			
			SQLTableMetaData table = null;
			// This lookup passes a null context, unlike getSQLMetaDataProviders, which passes the
			// caller's context.
			List providers = PROVIDER_LIST.getServiceProviders(null);
	
			log.finer(LOGGER, "Got provider list: "+providers.size()+" providers");
	
			Iterator i = providers.iterator();
	
			// The loop stops at the first provider that returns non-null, so list order decides
			// which provider wins. If the list is empty or every provider returns null, the method
			// returns null.
			while ((i.hasNext()) && (table == null)) 
			{
				SQLMetaDataProvider provider = ((SQLMetaDataProvider)i.next());
				log.finer(LOGGER, "Provider: "+provider);
				table = provider.getTable(name);
				log.finer(LOGGER, "SQLTableMetaData created by provider: "+((table==null) ? "false" : "true"));
			} /* endwhile */

			log.fine(LOGGER, "SQLTableMetaData found: "+((table==null) ? "false" : "true"));
			// The level check avoids building the string from the table when FINEST logging is
			// off.
			if (log.isLoggable(LOGGER, Level.FINEST))
				log.finest(LOGGER, "Returning: "+table);
			return( table );
		}
		finally
		{
			log.exiting(LOGGER, CLASS, "getTable(String)");
		}
	}

	public static List getSQLMetaDataProviders() 
	{
		LogUtilities log = LogUtilities.entering(LOGGER, CLASS, "getSQLMetaDataProviders()");
		try
		{
			AccessControlContext context = getAccessControlContext();
	
			return( PROVIDER_LIST.getServiceProviders(context) );
		}
		finally
		{
			log.exiting(LOGGER, CLASS, "getSQLMetaDataProviders()");
		}
	}

	public static void resetSQLMetaDataProviders()
	throws ProviderConfigurationException, SecurityException 
	{
		LogUtilities log = LogUtilities.entering(LOGGER, CLASS, "resetSQLMetaDataProviders()");
		try
		{
			AccessControlContext context = getAccessControlContext();
	
			// This is the same two-step reset as the static block, but exceptions reach the caller
			// instead of being swallowed. The defaults are installed only when this call returns
			// true.
			if (PROVIDER_LIST.resetServiceProviders(context)) 
			{
				SQLMetaDataProvider[] providers = getDefaultProviderConfiguration();
				PROVIDER_LIST.resetServiceProviders(context, providers);
			} /* endif */
		}
		finally
		{
			log.exiting(LOGGER, CLASS, "resetSQLMetaDataProviders()");
		}
	}

	public static void resetSQLMetaDataProviders(SQLMetaDataProvider[] providers)
	throws NullPointerException, IllegalArgumentException, IllegalStateException, SecurityException 
	{
		LogUtilities log = LogUtilities.entering(LOGGER, CLASS, "resetSQLMetaDataProviders(...)");
		try
		{
			AccessControlContext context = getAccessControlContext();
	
			// Replaces the list with exactly the given providers; the built-in defaults are not
			// added.
			PROVIDER_LIST.resetServiceProviders(context, providers);
		}
		finally
		{
			log.exiting(LOGGER, CLASS, "resetSQLMetaDataProviders(...)");
		}
	}

	public static void prependSQLMetaDataProviders(SQLMetaDataProvider[] providers)
	throws NullPointerException, IllegalArgumentException, IllegalStateException, SecurityException 
	{
		LogUtilities log = LogUtilities.entering(LOGGER, CLASS, "prependSQLMetaDataProviders(...)");
		try
		{
			AccessControlContext context = getAccessControlContext();
			
			// getTable asks prepended providers first, so they can answer names that the defaults
			// would otherwise handle.
			PROVIDER_LIST.prependServiceProviders(context, providers);
		}
		finally
		{
			log.exiting(LOGGER, CLASS, "prependSQLMetaDataProviders(...)");
		}
	}

	public static void appendSQLMetaDataProviders(SQLMetaDataProvider[] providers)
	throws NullPointerException, IllegalArgumentException, IllegalStateException, SecurityException 
	{
		LogUtilities log = LogUtilities.entering(LOGGER, CLASS, "appendSQLMetaDataProviders(...)");
		try
		{
			AccessControlContext context = getAccessControlContext();
	
			// Appended providers are asked only after every earlier provider has returned null for
			// a name.
			PROVIDER_LIST.appendServiceProviders(context, providers);
		}
		finally
		{
			log.exiting(LOGGER, CLASS, "appendSQLMetaDataProviders(...)");
		}
	}

	private static AccessControlContext getAccessControlContext()
	{
		LogUtilities log = LogUtilities.entering(LOGGER, CLASS, "getAccessControlContext()");
		try
		{
			AccessControlContext context = null;
			
			// With no security manager there is no context to capture, so null is returned and
			// passed straight to the provider list.
			if (System.getSecurityManager() == null)
			{
				log.checkpoint(LOGGER);
				log.fine(LOGGER, "Returning: null");
				return( context );
			}
	
			log.checkpoint(LOGGER);
			// Captures the context of the current call stack, which includes the caller of the
			// public method.
			context = AccessController.getContext();

			return( context );
		}
		finally
		{
			log.exiting(LOGGER, CLASS, "getAccessControlContext()");
		}
	}

	private static SQLMetaDataProvider[] getDefaultProviderConfiguration() 
	{
		LogUtilities log = LogUtilities.entering(LOGGER, CLASS, "getDefaultProviderConfiguration()");
		try
		{
			// Array order sets lookup priority: the caching table provider, the caching query
			// provider, then the non-caching table and query providers.
			final SQLMetaDataProvider[] providers = new SQLMetaDataProvider[4];		
			SQLMetaDataProvider provider = null;
		
			// Create a regular meta data provider, that caches meta data for tables accessed via
			// database schema pattern: DATABASE.TABLE
			
			provider = new DatabaseSQLMetaDataProvider();
			Properties properties = new Properties();
			// In regex mode, "(.*)\\.(.*)" on "sales.orders" captures $1 = "sales" and $2 =
			// "orders", which the .1 database and name templates use. Greedy matching splits
			// "a.b.c" into "a.b" and "c". The .2 pattern "(.*)" captures the whole name as $1 and
			// is paired with database "default".
			properties.setProperty("pattern-mode", "regex");
			// Both support patterns are paired with an exclude pattern for names starting with
			// "nocache:", the prefix that the last two providers' support patterns require.
			properties.setProperty("table-exclude.1", "nocache:.*");
			properties.setProperty("table-support.1", "(.*)\\.(.*)");
			properties.setProperty("table-exclude.2", "nocache:.*");
			properties.setProperty("table-support.2", "(.*)");
			properties.setProperty("column-exclude.1", "*");
			properties.setProperty("table-database.1", "$1");
			properties.setProperty("table-database.2", "default");
			properties.setProperty("table-name.1", "$2");
			properties.setProperty("table-name.2", "$1");
			provider.initialize(properties);
			providers[0] = provider;
		
			// Create a regular SQL Query meta data provider, that caches meta data for queries (sets table meta data)
			// accessed via DATABASE.QUERY
	
			provider = new SQLQueryMetaDataProvider();
			// A fresh Properties keeps keys such as column-exclude.1 from the table provider out
			// of this query provider. Here query-database and query-name take the place of the
			// table templates.
			properties = new Properties();
			properties.setProperty("pattern-mode", "regex");
			properties.setProperty("table-exclude.1", "nocache:.*");
			properties.setProperty("table-support.1", "(.*)\\.(.*)");
			properties.setProperty("table-exclude.2", "nocache:.*");
			properties.setProperty("table-support.2", "(.*)");
			properties.setProperty("query-database.1", "$1");
			properties.setProperty("query-database.2", "default");
			properties.setProperty("query-name.1", "$2");
			properties.setProperty("query-name.2", "$1");
			provider.initialize(properties);
			providers[1] = provider;
		
			// Create an SQL Database meta data provider that does not cache meta data and only acts as a 'view' of
			// the underlying database meta data.
			
			provider = new DatabaseSQLMetaDataProvider();
			properties = new Properties();
			// maintain-cache is set to false only on providers 2 and 3. Their support patterns put
			// the "nocache:" prefix outside the capture groups, so "nocache:sales.orders" still
			// yields $1 = "sales" and $2 = "orders".
			properties.setProperty("maintain-cache", "false");
			properties.setProperty("pattern-mode", "regex");
			properties.setProperty("table-support.1", "nocache:(.*)\\.(.*)");
			properties.setProperty("table-support.2", "nocache:(.*)");
			properties.setProperty("column-exclude.1", "*");
			properties.setProperty("table-database.1", "$1");
			properties.setProperty("table-database.2", "default");
			properties.setProperty("table-name.1", "$2");
			properties.setProperty("table-name.2", "$1");
			provider.initialize(properties);
			providers[2] = provider;
	
			// Create an SQL Query meta data provider that does not cache meta data and only acts as a 'view' of
			// the underlying SQL Query meta data.
			
			provider = new SQLQueryMetaDataProvider();
			properties = new Properties();
			properties.setProperty("maintain-cache", "false");
			properties.setProperty("pattern-mode", "regex");
			properties.setProperty("table-support.1", "nocache:(.*)\\.(.*)");
			properties.setProperty("table-support.2", "nocache:(.*)");
			properties.setProperty("query-database.1", "$1");
			properties.setProperty("query-database.2", "default");
			properties.setProperty("query-name.1", "$2");
			properties.setProperty("query-name.2", "$1");
			provider.initialize(properties);
			providers[3] = provider;
		
			return( providers );
		}
		finally
		{
			log.exiting(LOGGER, CLASS, "getDefaultProviderConfiguration()");
		}
	}

	public static void main(String[] arguments) 
	{
		String table;
		try 
		{
			// Any exception ends the whole loop, so names after a failing one are not looked up.
			for (int i = 0; i < arguments.length; i++) 
			{
				table = arguments[i];
				SQLTableMetaData metaData = getTable(table);

				System.out.println();
				System.out.println();
				System.out.println("--------------------------------------------------");

				if (metaData == null) 
				{
					System.out.println("NOT FOUND: " + table);
				} 
				else 
				{
					System.out.println("TABLE: " + metaData.getName());

					// Columns without a scheme print "unknown" in place of a key.
					for (SQLColumnMetaData column : (Collection<SQLColumnMetaData>) metaData.getColumns().values())
					{
						System.out.println( "COLUMN: " + column.getName() + " "
						                  + SQLUtilities.getSQLTypeName(column.getDataType()) + "( " + column.getPrecision() 
						                  + ", " + column.getScale() + ") "
						                  + (column.isNullable() ? "" : "NOT ") + "NULL"
						                  + (column.getDefaultValue() != null ? " DEFAULT " + column.getDefaultValue() : "")
						                  + "\t -- " + (column.getScheme() == null ? "unknown" : column.getScheme().getKey())
						                  );
					}

					System.out.println();

					SQLPrimaryKeyMetaData primaryKey = metaData.getPrimaryKey();
				
					// Tables without a primary key skip this line.
					if ( primaryKey != null )
						System.out.println( "PRIMARY KEY: " + primaryKey.getName() + " " + primaryKey.getColumnNames() );

					System.out.println();

					// Printed for every table found; a null identity column name concatenates as
					// the text null.
					System.out.println( "IDENTITY COLUMN: " + metaData.getIdentityColumnName()
										    + " (" + (metaData.isGenericIdentity() ? "generic" : "native") + ")" );
					
					System.out.println();

					for (SQLIndexMetaData index : (Collection<SQLIndexMetaData>) metaData.getIndexes().values()) 
					{
						// UNIQUE is printed only for unique indexes, followed by the index's
						// column names.
						System.out.println("INDEX : " + index.getName() 
						                  + " " + (index.isUnique() ? "UNIQUE " : "")
													 + index.getColumnNames()
													 );
					}
				} 
			} 
		} 
		catch (Exception e) 
		{
			// Prints the stack trace and returns normally rather than rethrowing.
			e.printStackTrace();
		} /* endtry */
	}
}
