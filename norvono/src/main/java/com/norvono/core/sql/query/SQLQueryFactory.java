/*
 * Resolves named SQL query text through an ordered list of query providers held in one static
 * ServiceProviderList. Class initialisation loads the configured providers and falls back to an
 * empty list when the configured reset returns true or throws. getQuery asks each provider in turn
 * and keeps the first non-null text. The other public methods list, reset, prepend or append
 * providers, passing the caller's access control context when a security manager is installed and
 * null otherwise. main prints the queries for names given on the command line.
 */
package com.norvono.core.sql.query;

import com.norvono.core.CoreConstants;
import com.norvono.core.CoreUtilities;
import com.norvono.core.spi.ProviderConfigurationException;
import com.norvono.core.spi.ServiceProviderList;
import com.norvono.core.sql.query.spi.SQLQueryProvider;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class SQLQueryFactory
		implements CoreConstants {
	/**
	 * {@link #SQL_QUERY_PROVIDER_PROPERTY_BASE} represents the base property set
	 * that can be used to extend the service provider list.
	 */
	public final static String SQL_QUERY_PROVIDER_PROPERTY_BASE = "com.norvono.sql.query.provider";

	public final static String SQL_QUERY_PROPERTIES_FILE = "sqlquery.properties";

	public final static String SERVICE_NAME = "com.norvono.sql.query.factory";

	private final static Logger LOGGER = CoreUtilities
			.getLogger( SQLQueryFactory.class );

	/**
	 * Every static method here shares this list, and its order decides which provider answers
	 * getQuery first.
	 */
	private static final ServiceProviderList PROVIDER_LIST = new ServiceProviderList(
			SERVICE_NAME, //
			SQLQueryProvider.class, //
			SQL_QUERY_PROVIDER_PROPERTY_BASE, //
			SQL_QUERY_PROPERTIES_FILE );

	static {
		// Starts true so the list is still reset to empty when the configured reset throws, not
		// only when it returns true. The exception is not passed on.
		boolean cleanup = true;
		try {
			cleanup = PROVIDER_LIST.resetServiceProviders( null );
		} catch( RuntimeException e ) {
			// cleanup stays true, so the list is reset to empty below.
		} finally {
			if( cleanup ) {
				final SQLQueryProvider[] providers = new SQLQueryProvider[] {};
				PROVIDER_LIST.resetServiceProviders( null, providers );
			}
		}
	}

	private SQLQueryFactory() {
		super();
	}

	public static String getQuery(
		final String name) {
		LOGGER.finer( "Query requested for: " + name );

		// The name is logged before this check, so a null request still appears in the log as null
		// just before the exception.
		if( name == null ) {
			throw new NullPointerException( "The specified query name cannot be null." );
		}

		String query = null;

		// Passes null here rather than the context that the other public methods obtain through
		// getAccessControlContext.
		final List sqlProviderList = PROVIDER_LIST.getServiceProviders( null );		
		LOGGER.finer( "Got provider list: " + sqlProviderList.size() + " providers" );
		final Iterator i = sqlProviderList.iterator();
		// The loop stops at the first provider that returns non-null. If providers A then B both
		// know the name, A's text is returned and B is never asked. An empty list or no match
		// leaves query null, and null is returned.
		while( i.hasNext() && query == null ) {
			final SQLQueryProvider provider = (SQLQueryProvider)i.next();
			LOGGER.finer( "Provider: " + provider );
			query = provider.getQuery( name );
			LOGGER.finer( "Query found for provider: " + ( query != null ) );
		}

		LOGGER.fine( "Query found: " + ( query != null ) );
		// The full query text goes into a log message only when FINEST is enabled.
		if( LOGGER.isLoggable( Level.FINEST ) ) {
			LOGGER.finest( "QUERY: " + query );
		}
		return query;
	}

	public static List getSQLQueryProviders() {
		final AccessControlContext acc = getAccessControlContext();
		return PROVIDER_LIST.getServiceProviders( acc );
	}

	public static void resetSQLQueryProviders()
			throws ProviderConfigurationException, SecurityException {
		final AccessControlContext acc = getAccessControlContext();
		// Uses the same fallback as class initialisation, but an exception from the configured
		// reset reaches the caller and the list is not emptied.
		if( PROVIDER_LIST.resetServiceProviders( acc ) ) {
			final SQLQueryProvider[] providers = new SQLQueryProvider[] {};
			PROVIDER_LIST.resetServiceProviders( acc, providers );
		}
	}

	public static void resetSQLQueryProviders(
		final SQLQueryProvider[] providers)
		throws NullPointerException, IllegalArgumentException,
		IllegalStateException, SecurityException {
		final AccessControlContext acc = getAccessControlContext();
		PROVIDER_LIST.resetServiceProviders( acc, providers );
	}

	public static void prependSQLQueryProviders(
		final SQLQueryProvider[] providers)
		throws NullPointerException, IllegalArgumentException,
		IllegalStateException, SecurityException {
		final AccessControlContext acc = getAccessControlContext();
		PROVIDER_LIST.prependServiceProviders( acc, providers );
	}

	public static void appendSQLQueryProviders(
		final SQLQueryProvider[] providers)
		throws NullPointerException, IllegalArgumentException,
		IllegalStateException, SecurityException {
		final AccessControlContext acc = getAccessControlContext();
		PROVIDER_LIST.appendServiceProviders( acc, providers );
	}

	/**
	 * With no security manager installed, null is returned and the provider list gets no context.
	 */
	private static AccessControlContext getAccessControlContext() {
		if( System.getSecurityManager() == null ) {
			return null;
		}
		return AccessController.getContext();
	}

	/**
	 * Simply provide method to input query names from the command line and view
	 * them for inspection or to vet them.
	 */
	public static void main(
		final String[] args) {
		try {
			// The first lookup that throws ends the loop, so later names are not printed. A name
			// with no query prints the word null.
			for( int i = 0; i < args.length; i++ ) {
				final String name = args[i];
				final String query = getQuery( name );
				System.out.println();
				System.out.println( "QUERY: " + name );
				System.out.println( "--------------------------------------------------" );
				System.out.println( query );
			}
		} catch( Exception t ) {
			t.printStackTrace();
		}
	}
}
