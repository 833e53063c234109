/*
 * Adapts the default schema data access to the ZDB2 system catalog. The public constructor binds
 * the native ZDB2 translator, and subclasses can pass another translator through the protected
 * one. Two column names form a fixed exclusion set. getConnectionEnvironment adds the session's
 * current schema to the superclass environment. getIdentityColumnName finds identity columns
 * through sysibm.syscolumns, and inferIdentityColumn confirms a caller-supplied column through a
 * matching sequence in sysibm.syssequences. Each method logs entry through LogUtilities and logs
 * exit in a finally block, so exit is logged even when a query throws.
 */
package com.norvono.core.sql.metadata.zdb2;

import com.norvono.core.CoreUtilities;
import com.norvono.core.sql.SQLUtilities;
import com.norvono.core.sql.metadata.DefaultSQLSchemaDataAccess;
import com.norvono.core.sql.translate.NativeZDB2Translator;
import com.norvono.core.sql.translate.SQLTranslator;
import com.norvono.core.util.logging.LogUtilities;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * {@link SQLSchemaDataAccess} implementation for ZDB2 that excludes the
 * ibmqrep* columns by default.
 */
public class SQLSchemaDataAccess
		extends DefaultSQLSchemaDataAccess {
	/**
	 * Every entering and exiting call in this class passes CLASS, so those log records name this
	 * class.
	 */
	private static final Class CLASS = SQLSchemaDataAccess.class;

	private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);

	/**
	 * {@link #DEFAULT_EXCLUDE_COLUMN_SET} provides set of columns whose
	 * names are excluded by default in interactions with ZDB2.
	 */
	public static final Set DEFAULT_EXCLUDE_COLUMN_SET;

	static {
		// The names go into a local set that is wrapped as unmodifiable in the finally block. The
		// final static field is therefore assigned exactly once, and any caller that tries to add
		// or remove a name gets UnsupportedOperationException.
		Set set = new HashSet();
		try {
			set.add("ibmqrepVERTIME");
			set.add("ibmqrepVERNODE");
		} finally {
			DEFAULT_EXCLUDE_COLUMN_SET = Collections.unmodifiableSet( set );
		}
	}
	
	public SQLSchemaDataAccess() {
		super( NativeZDB2Translator.INSTANCE );
	}
	
	protected SQLSchemaDataAccess(
		final SQLTranslator translator) {
		super( translator );
	}
	
	/**
	 * Returns the shared unmodifiable set itself rather than a new set, so every caller sees the
	 * same two names.
	 */
	public Set getDefaultExcludedColumns() {
		final Level level = Level.FINEST;

		final LogUtilities utilities = LogUtilities.entering( LOGGER, CLASS, "getDefaultExcludedColumns()" );
		try {
			if( utilities.isLoggable( LOGGER, level ) ) {
				utilities.finest( LOGGER, "Returning: " + DEFAULT_EXCLUDE_COLUMN_SET );
			}
			return DEFAULT_EXCLUDE_COLUMN_SET;
		} finally {
			utilities.exiting( LOGGER, CLASS, "getDefaultExcludedColumns()" );
		}
	}

	protected Properties getConnectionEnvironment(
		final Connection connection,
		final DatabaseMetaData metaData)
		throws SQLException {
		final Level level = Level.FINEST;

		final LogUtilities utilities = LogUtilities.entering( LOGGER, CLASS, "getConnectionEnvironment(...)" );
		try {
			// The superclass builds the properties and this method adds to that same object, so
			// each key the superclass set stays unless it is also named currentSchema.
			final Properties environment = super.getConnectionEnvironment( connection, metaData );

			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				// The first column of the first row is stored under the key currentSchema in the
				// environment that is returned.
				ps = connection.prepareStatement( "SELECT current schema FROM sysibm.sysdummy1" );
				rs = ps.executeQuery();
				rs.next();
				environment.setProperty( "currentSchema", rs.getString( 1 ) );
			} finally {
				// The result set is closed before its statement, and both closes also run when
				// preparing, executing or reading throws.
				SQLUtilities.close( rs );
				SQLUtilities.close( ps );
			}
			
			if( utilities.isLoggable( LOGGER, level ) ) {
				utilities.finest( LOGGER, "Returning: " + environment );
			}
			return environment;
		} finally {
			utilities.exiting( LOGGER, CLASS, "getConnectionEnvironment(...)" );
		}
	}

	/**
	 * Looks up the identity column in sysibm.syscolumns, where identity
	 * columns have a default of <code>I</code> or <code>J</code>.
	 */
	protected String getIdentityColumnName(
		final Connection connection,
		final Properties environment,
		final String catalog,
		final String schema,
		final String table)
		throws SQLException, NullPointerException {
		final LogUtilities utilities = LogUtilities.entering( LOGGER, CLASS, "getIdentityColumnName(...)" );
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Rows match on tbcreator equal to the schema and tbname equal to the table. If
			// several columns match, only the first row returned is used, and no matching row
			// gives null.
			ps = connection.prepareStatement( "SELECT name FROM sysibm.syscolumns WHERE tbcreator=? AND tbname=? AND default IN ('I','J')" );
			ps.setString( 1, schema );
			ps.setString( 2, table );
			rs = ps.executeQuery();
			if( ! rs.next() ) {
				return null;
			}
			final String name = rs.getString( 1 );
			if( utilities.isLoggable( LOGGER, Level.FINE ) ) {
				utilities.fine( LOGGER, "Returning: " + name );
			}
			return name;
		} finally {
			SQLUtilities.close( rs );
			SQLUtilities.close( ps );
			utilities.exiting( LOGGER, CLASS, "getIdentityColumnName(...)" );
		}
	}

	/**
	 * Infers the identity column by looking in syssequences for a sequence named
	 * <i>SCHEMA</i><code>.SEQ_</code><i>TABLENAME</i><code>_ID</code>; returns the
	 * given identity column if such a sequence exists, otherwise <code>null</code>.
	 */
	protected String inferIdentityColumn(
		final Connection connection,
		final Properties environment,
		final String catalog,
		final String schema,
		final String table,
		final String remarks,
		final String identityColumn)
		throws SQLException {
		final LogUtilities utilities = LogUtilities.entering( LOGGER, CLASS, "inferIdentityColumn(...)" );

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = connection.prepareStatement( "SELECT COUNT(*) FROM sysibm.syssequences WHERE schema=? AND name=?" );
			ps.setString( 1, schema );
			// For example, schema APP and table orders check for a sequence APP.SEQ_ORDERS_ID. The
			// table must be non-null, or toUpperCase throws NullPointerException before the query
			// runs, though the prepared statement is still closed.
			ps.setString( 2, "SEQ_" + table.toUpperCase() + "_ID" );
			rs = ps.executeQuery();
			rs.next();
			// A count above zero returns the caller's identityColumn unchanged, and that value may
			// itself be null. The method returns only null or that argument and builds no column
			// name of its own.
			if( rs.getInt( 1 ) == 0 ) {
				utilities.fine( LOGGER, "Returning: " + null );
				return null;
			} else {
				utilities.fine( LOGGER, "Returning: " + identityColumn );
				return identityColumn;
			}
		} finally {
			SQLUtilities.close( rs );
			SQLUtilities.close( ps );
			utilities.exiting( LOGGER, CLASS, "inferIdentityColumn(...)" );
		}
	}
}
