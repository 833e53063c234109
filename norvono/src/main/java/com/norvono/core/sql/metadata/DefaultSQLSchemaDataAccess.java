package com.norvono.core.sql.metadata;

import com.norvono.core.CoreUtilities;
import com.norvono.core.sql.SQLUtilities;
import com.norvono.core.sql.connect.ConnectionFactory;
import com.norvono.core.sql.dataaccess.AbstractDataAccess;
import com.norvono.core.sql.dataaccess.DataAccessFactory;
import com.norvono.core.sql.translate.SQLTranslator;
import com.norvono.core.util.logging.LogUtilities;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Uses JDBC DatabaseMetaData to get {@link SQLTableMetaData}.
 *
 */
public class DefaultSQLSchemaDataAccess
extends AbstractDataAccess implements SQLSchemaDataAccess, SQLColumnScheme.Constants {

	//******************************************************************************************************************
	//* Constants.
	//******************************************************************************************************************

	/**
	 * The key used for the default current schema for the connection.
	 * <p>
	 * Subclasses can fill in and check other attributes of the connection environment.  This setting is used to determine
	 * preference among duplicate table names.
	 *
	 */
	protected static final String CURRENT_SCHEMA_KEY = "currentSchema";

	protected static final String RESOLVED_TABLE_CATALOG_KEY = "resolvedTableCatalog";

	protected static final String RESOLVED_TABLE_SCHEMA_KEY = "resolvedTableSchema";

	protected static final String RESOLVED_TABLE_KEY = "resolvedTable";

	protected static final String RESOLVED_TABLE_TYPE_KEY = "resolvedTableType";

	/**
	 * Scores for the JDBC TABLE_TYPE values, used when several rows match one name. Keys are
	 * case-sensitive, and unlisted types score 0. Every value is far below the smallest schema
	 * bonus of 100000 in getTableRankScore, so a schema match always outweighs any difference in
	 * type.
	 */
	private static final Map TABLE_TYPE_RANK_SCORE_MAP;

	//******************************************************************************************************************
	//* Class attributes.
	//******************************************************************************************************************

	private static final Class CLASS = DefaultSQLSchemaDataAccess.class;
	private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);

	//******************************************************************************************************************
	//* Static initialization.
	//******************************************************************************************************************

	static {
		Map map = null;
		try {
			map = new HashMap();
			map.put("TABLE", new Integer(900));
			map.put("VIEW", new Integer(800));
			map.put("SYNONYM", new Integer(700));
			map.put("ALIAS", new Integer(600));
			map.put("SYSTEM TABLE", new Integer(500));
			map.put("LOCAL TEMPORARY", new Integer(400));
			map.put("GLOBAL TEMPORARY", new Integer(300));
		}
		finally {
			// Assigned in finally so the blank static final is set on every path through the
			// block.
			TABLE_TYPE_RANK_SCORE_MAP = Collections.unmodifiableMap(map);
		}
	}


	//******************************************************************************************************************
	//* Construction.
	//******************************************************************************************************************

	public DefaultSQLSchemaDataAccess() {
	}

	/**
	 * Creates an instance with a {@link SQLTranslator} to use.
	 * 
	 * @param translator
	 *            The {@link SQLTranslator} to associate with the data access.
	 */
	public DefaultSQLSchemaDataAccess(SQLTranslator translator) throws NullPointerException {
		super(translator);
	}

	//******************************************************************************************************************
	//* SQLSchemaDataAccess methods.
	//******************************************************************************************************************

	/**
	 * Returns an empty set.
	 * <p>
	 * Subclasses should override this method to provide a set of columns to exclude by default.
	 * 
	 * @return The set of columns to ignore by default.
	 *
	 */
	@Override
	public Set getDefaultExcludedColumns() {
		LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "getDefaultExcludedColumns()");
		try {
			return Collections.EMPTY_SET;
		}
		finally {
			utils.exiting(LOGGER, CLASS, "getDefaultExcludedColumns()");
		}
	}

	/**
	 * Calls {@link #getTable(Connection, String, Set)} passing <code>null</code> for the columns.
	 * 
	 * @param connection
	 *            The connection.
	 * @param tableName
	 *            The name of the table to get.
	 * @return The new SQLTableMetaData instance, or <code>null</code> if the table does not exist on the connection's database.
	 * @throws SQLException
	 *             DatabaseMetaData had a problem.
	 * @throws NullPointerException
	 *             The connection or tableName is <code>null</code>.
	 * @see com.norvono.core.sql.metadata.SQLSchemaDataAccess#getTable(java.sql.Connection, java.lang.String, java.util.Set)
	 */
	@Override
	public SQLTableMetaData getTable(Connection connection, String tableName) throws SQLException, NullPointerException {
		LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "getTable(Connection,String)");
		try {
			return getTable(connection, tableName, null);
		}
		finally {
			utils.exiting(LOGGER, CLASS, "getTable(Connection,String)");
		}
	}

	@Override
	public SQLTableMetaData getTable(Connection connection, String tableName, Set excludedColumns)
	throws SQLException, NullPointerException {
		LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "getTable(Connection,String,Set)");
		ResultSet tablesResultSet = null;
		ResultSet columnsResultSet = null;
		try {
			// Check the parameters.
			if (connection == null) {
				throw new NullPointerException("The connection cannot be null.");
			}
			// A null exclusion set means nothing is excluded.
			if (excludedColumns == null) {
				excludedColumns = Collections.EMPTY_SET;
			}

			DatabaseMetaData databaseMetaData = connection.getMetaData();

			utils.fine(LOGGER, "GETTING TABLE: ", tableName);	
			
			// Get the environment.
			Properties environment = getConnectionEnvironment(connection, databaseMetaData);
			if (utils.isLoggable(LOGGER, Level.FINEST)) {
				utils.finest(LOGGER, "CONNECTION ENVIRONMENT: ", environment);
			}

			// Get the table from the meta data.  If there is more than one, get the "best" one.
			tablesResultSet = databaseMetaData.getTables(null, null, tableName, null);
			// tableName is passed as a JDBC name pattern, so "_" and "%" act as wildcards, and
			// every row that matches enters the ranking below. The upper-case and then lower-case
			// retries only run when the previous search returned no rows.
			if (!tablesResultSet.next()) {
				utils.finer(LOGGER, "TABLE NOT FOUND WITH EXACT NAME: ", tableName);

				// Try uppercase, then lowercase.
				tablesResultSet.close();
				// Nulled after each close so the finally block closes only a result set that is
				// still open.
				tablesResultSet = null;
                
				String upperCaseTableName = tableName.toUpperCase();
                                utils.finer(LOGGER, "GETTING TABLE USING UPPER-CASE NAME: ", upperCaseTableName);	
				tablesResultSet = databaseMetaData.getTables(null, null, upperCaseTableName, null);
				if (!tablesResultSet.next()) {
                                    utils.finer(LOGGER, "TABLE NOT FOUND WITH UPPER-CASE SEARCH: ", upperCaseTableName);
                                    tablesResultSet.close();
                                    tablesResultSet = null;
                                    String lowerCaseTableName = tableName.toLowerCase();
                                    utils.finer(LOGGER, "GETTING TABLE USING LOWER-CASE NAME: ", lowerCaseTableName);	
                                    tablesResultSet = databaseMetaData.getTables(null, null, lowerCaseTableName, null);
                                    if (!tablesResultSet.next()) {
                                        utils.finer(LOGGER, "TABLE NOT FOUND WITH LOWER-CASE SEARCH: ", lowerCaseTableName);
                                        return null;
                                    }
				}
			}
			boolean orphan = false;
			
			int numCols = tablesResultSet.getMetaData().getColumnCount();

			String catalog = tablesResultSet.getString(1);
			String schema = tablesResultSet.getString(2);
			String tabName = tablesResultSet.getString(3);
			String tabType = tablesResultSet.getString(4);
			// Column 9 is SELF_REFERENCING_COL_NAME in the JDBC getTables layout. Drivers
			// returning fewer columns leave identity null here, and it is looked up after the view
			// check instead.
			String identity = numCols >= 9 ? tablesResultSet.getString(9) : null;
			int tabScore = getTableRankScore(environment, catalog, schema, tabName, tabType);
			
			if (utils.isLoggable(LOGGER, Level.FINEST)) {
				utils.finest(LOGGER, "INITIAL TABLE DATA: catalog=[ " + catalog + " ], schema=[ " + schema + " ], tableName=[ " + tabName + " ], tableType=[ " + tabType + " ], identityColumnName=[ " + identity + " ], tableRankScore=[ " + tabScore + " ]");
			}
			
			while (tablesResultSet.next()) {
				String curCat = tablesResultSet.getString(1);
				String curSchema = tablesResultSet.getString(2);
				String curTable = tablesResultSet.getString(3);
				String curType = tablesResultSet.getString(4);
				String curIdentity = numCols >= 9 ? tablesResultSet.getString(9) : null;
				int curScore = getTableRankScore(environment, curCat, curSchema, curTable, curType);
				
				if (utils.isLoggable(LOGGER, Level.FINEST)) {
					utils.finest(LOGGER, "ADDITIONAL TABLE DATA: catalog=[ " + curCat + " ], schema=[ " + curSchema + " ], tableName=[ " + curTable + " ], tableType=[ " + curType + " ], identityColumnName=[ " + curIdentity + " ], tableRankScore=[ " + curScore + " ]");
				}
				
				// Strict comparison, so on a tie the row the driver returned first is kept.
				if (curScore > tabScore) {
					catalog = curCat;
					schema = curSchema;
					tabName = curTable;
					tabType = curType;
					identity = curIdentity;
					tabScore = curScore;
				}
			}

			if (utils.isLoggable(LOGGER, Level.FINER)) {
				utils.finer(LOGGER, "FINAL TABLE DATA: catalog=[ " + catalog + " ], schema=[ " + schema + " ], tableName=[ " + tabName + " ], tableType=[ " + tabType + " ], identityColumnName=[ " + identity + " ], tableRankScore=[ " + tabScore + " ]");
			}
			// Closed before the column query opens, and the finally block still covers any
			// exception thrown before this point.
			tablesResultSet.close();
			tablesResultSet = null;

			// Let subclasses resolve the table.
			resolveTable(connection, databaseMetaData, environment, catalog, schema, tabName, tabType);

			// Determine if this is a real table or view.
			boolean isView = isView(connection, environment, catalog, schema, tabName, tabType);

			// Views do not have identity columns.
			if (isView) {
				// This also discards a name taken from column 9.
				identity = null;
			}
			
			// Create the SQLTableMetaData instance.
			SimpleSQLTableMetaData tmd = new SimpleSQLTableMetaData(tabName, !isView);

			// Get identity column right now if not already got.
			if (numCols < 9 && !isView) {
				utils.finest(LOGGER, "Getting identity column....");
				identity = getIdentityColumnName(connection, environment, catalog, schema, tabName);
				utils.finest(LOGGER, "Identity Column: " + identity);
			}

			if (utils.isLoggable(LOGGER, Level.FINE)) {
				utils.fine(LOGGER, "catalog=[ " + catalog + ", schema=[ " + schema + " ], tabName=[ " + tabName + " ]");
			}
			columnsResultSet = getColumnsMetaData(connection, databaseMetaData, environment, catalog, schema, tabName, tabType);
			while (columnsResultSet.next()) {
				// col-name.
				String colName = columnsResultSet.getString(4);

				// data-type.
				int type = columnsResultSet.getInt(5);

				// type-name.
				String typeName = columnsResultSet.getString(6);

				// size.
				int size = columnsResultSet.getInt(7);

				// decimal-digits.
				int digits = columnsResultSet.getInt(9);

				// remarks.
				String remarks = columnsResultSet.getString(13);

				// Nullable.
				boolean nullable = columnsResultSet.getInt(11) == 1;

				// Fall back to IS_NULLABLE when NULLABLE was null.
				if (columnsResultSet.wasNull()) {
					// Column 11 (NULLABLE) counts as nullable only for 1, so "unknown" (2) gives
					// false. IS_NULLABLE is used only when NULLABLE was SQL NULL, and there
					// anything but "NO", including an empty string, means nullable.
					nullable = !"NO".equals(columnsResultSet.getString(18));
				}

				// getColumn().
				String colNameIdx = colName.toLowerCase();
				if (excludedColumns.contains(colNameIdx)) {
					continue;
				}

				// This may return null for unmapped JDBC types, and the column is still added with
				// that scheme.
				SQLColumnScheme col = getColumnScheme(environment, tabName, colNameIdx, type, typeName, size, digits);

				tmd.addColumn(colNameIdx.toLowerCase(), type, col, size, digits, remarks, nullable);
			}
			columnsResultSet.close();
			columnsResultSet = null;
			
			// Views return before any key or identity work, and the instance was created with its
			// table flag set to false.
			if (isView) {  // Don't get keys for views.
				tmd.freeze();
				return tmd.getView();
			}

			// Get the primary key.
			SortedMap pkCols = new TreeMap();
			String pkName = getPrimaryKey(pkCols, connection, databaseMetaData, environment, catalog, schema, tabName, tabType);
			if (pkCols.size() > 0) {
				tmd.setPrimaryKey(pkName, pkCols.values());
			}

			// Get the indexes, lower-cased like the columns. Statistics rows are skipped, and an
			// index on an expression or on an excluded column is left out (null column list).
			Map idxCols = new TreeMap();
			Set uniqueIdx = new HashSet();
			ResultSet idxRs = databaseMetaData.getIndexInfo(catalog, schema, tabName, false, true);
			try {
				while (idxRs.next()) {
					String idxName = idxRs.getString(6);
					if (idxName == null || idxRs.getShort(7) == DatabaseMetaData.tableIndexStatistic) {
						continue;
					}
					idxName = idxName.toLowerCase();
					String idxCol = idxRs.getString(9);
					List cols = idxCols.containsKey(idxName) ? (List)idxCols.get(idxName) : new ArrayList();
					if (!idxRs.getBoolean(4)) {
						uniqueIdx.add(idxName);
					}
					boolean known = cols != null && idxCol != null && tmd.getColumn(idxCol) != null;
					if (known) {
						cols.add(idxCol);
					}
					idxCols.put(idxName, known ? cols : null);
				}
			}
			finally {
				SQLUtilities.close(idxRs);
			}
			for (Iterator iter = idxCols.entrySet().iterator(); iter.hasNext();) {
				Map.Entry idx = (Map.Entry)iter.next();
				if (idx.getValue() != null) {
					tmd.addIndex((String)idx.getKey(), (List)idx.getValue(), uniqueIdx.contains(idx.getKey()));
				}
			}

			// See if the primary key has only one column AND we couldn't determine the identity column.
			// If this column is an integer, try to infer whether it is an identity column.
			if (identity == null && pkCols.size() == 1) {
				String idxCol = (String)pkCols.values().iterator().next();
				SQLColumnMetaData col = tmd.getColumn(idxCol);
				if (col.getScheme() == INTEGER) {
					utils.finer(LOGGER, "INFERING IDENTITY COLUMN FROM POSSIBLE: ", col.getName());
					identity = inferIdentityColumn(connection, environment, catalog, schema, tabName, tabType, idxCol);
					utils.finer(LOGGER, "INFERRED IDENTITY COLUMN: ", identity);
					if (identity == null) {					
						utils.finer(LOGGER, "INFERING GENERIC IDENTITY COLUMN FROM POSSIBLE: ", col.getName());
						identity = inferGenericIdentityColumn(connection, environment, catalog, schema, tabName, tabType, idxCol);
						// Only the generic, sequence-table inference marks the identity column as
						// an orphan.
						orphan = identity != null;
						utils.finer(LOGGER, "INFERRED GENERIC IDENTITY COLUMN: " + identity);
					}
				}
			}

			// Set the identity column.
			if (identity != null) {
				// An excluded identity column is dropped rather than reported.
				if (!excludedColumns.contains(identity)) {
					tmd.setIdentityColumnName(identity, orphan);
				}
			}

			// Freeze the table and return it.
			tmd.freeze();
			SQLTableMetaData tableMetaData = tmd.getView();
			
			if (utils.isLoggable(LOGGER, Level.FINEST)) {
				utils.finest(LOGGER, "Returning: ", tableMetaData);
			}
			return tableMetaData;
		}
		finally {
			SQLUtilities.close(columnsResultSet);
			SQLUtilities.close(tablesResultSet);
			utils.exiting(LOGGER, CLASS, "getTable(Connection,String,Set)");
		}
	}


	/**
	 * Returns the TABLE_NAME column, lower-cased, for all rows of the tables meta data.  No schema name is
	 * included.
	 * 
	 * @param connection
	 *            The connection.
	 * @return The set of table names as strings.
	 * @throws NullPointerException
	 *             The connection is <code>null</code>.
	 * @throws SQLException
	 *             There was an SQL error, or got multiple tables with the same name.
	 * @see com.norvono.core.sql.metadata.SQLSchemaDataAccess#getTableNames(java.sql.Connection)
	 */
	@Override
	public Set getTableNames(Connection connection) throws NullPointerException, SQLException {
		LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "getTableNames(Connection)");
		ResultSet rs = null;
		try {
			if (connection == null) {
				throw new NullPointerException("The connection cannot be null.");
			}
			rs = connection.getMetaData().getTables(null, null, null, null);
			Set tableNames = new HashSet();
			while (rs.next()) {
				String tableName = rs.getString(3);
				// Names are compared lower-cased across all catalogs and schemas, so "Foo" in one
				// schema and "FOO" in another raise this exception instead of being merged.
				if (!tableNames.add(tableName.toLowerCase())) {
					throw new SQLException("Got multiple tables with the same name.  tableName=[ " + tableName + " ]");
				}
			}
			rs.close();
			rs = null;
			if (utils.isLoggable(LOGGER, Level.FINER)) {
				utils.finer(LOGGER, "Returning: ", tableNames);
			}
			return tableNames;
		}
		finally {
			SQLUtilities.close(rs);
			utils.exiting(LOGGER, CLASS, "getTableNames(Connection)");
		}
	}


	//******************************************************************************************************************
	//* Overidable methods.
	//******************************************************************************************************************

	/**
	 * Returns a new Properties instance that has a key {@link #CURRENT_SCHEMA_KEY} for the user name.
	 * 
	 * @param connection
	 *            The connection to get the environment for.
	 * @param databaseMetaData
	 *            The database meta data.  This can be used to get the user name.
	 * @return The fresh properties instance.
	 * @throws SQLException
	 *             DatabaseMetaData had a problem.
	 *
	 */
	protected Properties getConnectionEnvironment(Connection connection, DatabaseMetaData databaseMetaData)
	throws SQLException {
		LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "getConnectionEnvironment(...)");
		try {
			Properties p = new Properties();
			// Properties rejects null values, so a driver reporting a null user name makes this
			// throw NullPointerException.
			p.setProperty(CURRENT_SCHEMA_KEY, databaseMetaData.getUserName());
			
			if (utils.isLoggable(LOGGER, Level.FINER)) {
				utils.finer(LOGGER, "Returning: ", p);
			}
			return p;
		}
		finally{
			utils.exiting(LOGGER, CLASS, "getConnectionEnvironment(...)");
		}
	}

	// Maps the JDBC type of a column to its scheme, or null if the type is not handled.
	protected SQLColumnScheme getColumnScheme(Properties environment, String tabName, String colName, int type, String typeName, int size, int digits) {
		LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "getColumnScheme(...)");
		try {
			switch (type) {

			case Types.BIT:
				utils.checkpoint(LOGGER);
				break;

			// Deliberate fall-through: each case logs a checkpoint and continues to the shared
			// return below it.
			case Types.BIGINT:
				utils.checkpoint(LOGGER);
			case Types.INTEGER:
				utils.checkpoint(LOGGER);
			case Types.SMALLINT:
				utils.checkpoint(LOGGER);
			case Types.TINYINT:
				utils.checkpoint(LOGGER);
				utils.fine(LOGGER, "Returing: INTEGER");
				return INTEGER;

			case Types.BINARY:
				utils.checkpoint(LOGGER);
			case Types.BLOB:
				utils.checkpoint(LOGGER);
			case Types.LONGVARBINARY:
				utils.checkpoint(LOGGER);
			case Types.VARBINARY:
				utils.checkpoint(LOGGER);
				utils.fine(LOGGER, "Returning: BINARY");
				return BINARY;

			case Types.CHAR:
				utils.checkpoint(LOGGER);
				// A one-character CHAR column whose name ends in "_flag" maps to BOOLEAN. Any
				// other CHAR falls through to TEXT.
				if (colName.endsWith("_flag") && size == 1) {
					utils.fine(LOGGER, "Returning: BOOLEAN");
					return BOOLEAN;
				}
			case Types.CLOB:
				utils.checkpoint(LOGGER);
			case Types.LONGVARCHAR:
				utils.checkpoint(LOGGER);
			case Types.VARCHAR:
				utils.checkpoint(LOGGER);
				utils.fine(LOGGER, "Returning: TEXT");
				return TEXT;

			case Types.DECIMAL:
				utils.checkpoint(LOGGER);
			case Types.NUMERIC:
				utils.checkpoint(LOGGER);
				// NUMERIC(10,0) maps to INTEGER and NUMERIC(10,2) to DECIMAL.
				if (digits == 0) {
					utils.fine(LOGGER, "Returing: INTEGER");
					return INTEGER;
				}
				utils.fine(LOGGER, "Returing: DECIMAL");
				return DECIMAL;

			case Types.REAL:
				utils.checkpoint(LOGGER);
			case Types.DOUBLE:
				utils.checkpoint(LOGGER);
			case Types.FLOAT:
				utils.checkpoint(LOGGER);
				utils.fine(LOGGER, "Returning: FLOATING_POINT");
				return FLOATING_POINT;

			// BIT and BOOLEAN break out of the switch to the shared BOOLEAN return after it.
			case Types.BOOLEAN:
				break;

			case Types.DATE:
				utils.checkpoint(LOGGER);
				utils.fine(LOGGER, "Returning: DATE");
				return DATE;

			case Types.TIME:
				utils.checkpoint(LOGGER);
				utils.fine(LOGGER, "Returning: TIME");
				return TIME;

			case Types.TIMESTAMP:
				utils.checkpoint(LOGGER);
				utils.fine(LOGGER, "Returning: TIMESTAMP");
				return TIMESTAMP;

			// Types not listed map to null.
			default:
				utils.checkpoint(LOGGER);
				utils.fine(LOGGER, "Returning: null");
				return null;
			}
			// BIT and BOOLEAN.
			utils.checkpoint(LOGGER);
			utils.fine(LOGGER, "Returning: BOOLEAN");
			return BOOLEAN;
		}
		finally {
			utils.exiting(LOGGER, CLASS, "getColumnScheme(...)");
		}
	}
	
	protected String getIdentityColumnName(Connection connection, Properties environment, String catalog, String schema, String tabName) throws SQLException, NullPointerException {
		LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "getIdentityColumnName(...)");
		// The base class never knows the identity column, so for drivers without column 9 it can
		// only come from primary-key inference.
		String identity = null; // not yet known
		utils.exiting(LOGGER, CLASS, "getIdentityColumnName(...)");
		return identity;
	}


	/**
	 * Returns <code>null</code>.
	 * <p>
	 * Subclasses should override this method to provide meta data specific to the database.
	 * 
	 * @param connection
	 *            The connection.
	 * @param environment
	 *            The environment of the connection.
	 * @param catalog
	 *            The catalog name.
	 * @param schema
	 *            The schema name.
	 * @param tableName
	 *            The table name.
	 * @param tableType
	 *            The table type.
	 * @param possibleColumnName
	 *            The name of a column in table that could be an identity column.
	 * @return The column name to use as an identity column, or <code>null</code> if it can't be inferred.
	 * @throws SQLException
	 *             An error occurred reading the database.
	 * @see #inferGenericIdentityColumn(Connection, Properties, String, String, String, String, String)
	 */
	protected String inferIdentityColumn(Connection connection, Properties environment, String catalog, String schema, String tableName, String tableType, String possibleColumnName) throws SQLException {
		LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "inferIdentityColumn(...)");
		try {
			utils.fine(LOGGER, "Returning: null");
			return null;
		}
		finally {
			utils.exiting(LOGGER, CLASS, "inferIdentityColumn(...)");
		}
	}


	/**
	 * Returns the possible column name if the <code>system_sequence</code> table has a sequence named after the
	 * upper-cased table name followed by <code>_ID</code>, otherwise <code>null</code>.  Returns <code>null</code> as
	 * well if the query fails.
	 * <p>
	 * A returned column name is marked as an orphan identity column.
	 * 
	 * @param connection
	 *                The connection.
	 * @param environment
	 *                The environment of the connection.
	 * @param catalog
	 *                The catalog name.
	 * @param schema
	 *                The schema name.
	 * @param tableName
	 *                The table name.
	 * @param tableType
	 *                The table type.
	 * @param possibleColumnName
	 *                The name of a column in table that could be an identity column.
	 * @return The column name to use as an identity column, or <code>null</code> if it can't be inferred.
	 * @throws SQLException
	 *                 An error occurred reading the database.
	 * @see #inferIdentityColumn(Connection, Properties, String, String, String, String, String)
	 */
	protected String inferGenericIdentityColumn(Connection connection, Properties environment, String catalog, String schema, String tableName, String tableType, String possibleColumnName) throws SQLException {
		LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "inferGenericIdentityColumn(...)");
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// A table that has no sequence-name table, or any other SQL failure here, gives null
			// rather than an exception.
			ps = connection.prepareStatement("SELECT COUNT(*) FROM system_sequence WHERE sequence_name = ?");

			// For example, table "orders" is matched against the sequence "ORDERS_ID".
			String sequenceName = tableName.toUpperCase() + "_ID";
			ps.setString(1, sequenceName);
			utils.fine(LOGGER, "POTENTIAL SEQUENCE NAME: " + sequenceName);
			rs = ps.executeQuery();
			// COUNT(*) always returns exactly one row, so the result of next() is not checked.
			rs.next();
			int sequenceCount = rs.getInt(1);
                        
			utils.fine(LOGGER, "SEQUENCE COUNT: " + sequenceCount);

			if (sequenceCount == 0) {
				possibleColumnName = null;
			}
			return possibleColumnName;
		} catch (SQLException se) {
			return null;
		} finally {
			SQLUtilities.close(rs);
			SQLUtilities.close(ps);
			utils.exiting(LOGGER, CLASS, "inferGenericIdentityColumn(...)");
		}
	}


	protected boolean isView(Connection connection, Properties environment, String catalog, String schema, String tableName, String tableType) {
		LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "isView(...)");
		try {
			// Only the type "VIEW", in any case, counts as a view. SYNONYM, ALIAS and the other
			// types are treated as tables and get key lookups.
			boolean isView = "VIEW".equalsIgnoreCase(tableType);
			utils.fine(LOGGER, "Returning: " + isView);
			return isView;
		}
		finally {
			utils.exiting(LOGGER, CLASS, "isView(...)");
		}
	}


	protected String getCurrentSchema(Properties environment) {
		LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "getCurrentSchema(Properties)");
		try {
			String currentSchema = null;
			// A null environment yields no current schema rather than an exception.
			if (environment != null) {
				currentSchema = environment.getProperty(CURRENT_SCHEMA_KEY);
			}
			utils.fine(LOGGER, "Returning: " + currentSchema);
			return currentSchema;
		}
		finally {
			utils.exiting(LOGGER, CLASS, "getCurrentSchema(Properties)");
		}
	}


	protected int getTableRankScore(Properties environment, String catalog, String schema, String tableName, String tableType) {
		LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "getTableRankScore(...)");
		try {
			int rank = 0;

			// Give a high score if the table schema matches the current schema, highest for an exact match.
			String curSchema = getCurrentSchema(environment);
			// With no current schema, or a row with a null schema, there is no schema bonus, and
			// rows are ranked by type alone.
			if (schema != null && curSchema != null) {
				String trimSchema = curSchema.trim();
				// Only the first tier that matches is added: exact 250000, trimmed 200000,
				// case-insensitive 150000, trimmed and case-insensitive 100000. With current
				// schema "APP", a row in "APP" of type TABLE scores 250900, and a row in "app " of
				// type VIEW scores 100800.
				if (schema.equals(curSchema)) {
					utils.checkpoint(LOGGER);
					rank += 250000;
				} else if (schema.trim().equals(trimSchema)) {
					utils.checkpoint(LOGGER);
					rank += 200000;
				} else if (schema.equalsIgnoreCase(curSchema)) {
					utils.checkpoint(LOGGER);
					rank += 150000;
				} else if (schema.trim().equalsIgnoreCase(trimSchema)) {
					utils.checkpoint(LOGGER);
					rank += 100000;
				}
			}

			// A null or unlisted type adds nothing.
			Integer x = (Integer)TABLE_TYPE_RANK_SCORE_MAP.get(tableType);
			if (x != null) {
				utils.finer(LOGGER, "Using type score: " + x);
				rank += x.intValue();
			}

			utils.fine(LOGGER, "Returning: " + rank);
			return rank;
		}
		finally {
			utils.exiting(LOGGER, CLASS, "getTableRankScore(...)");
		}
	}


	protected void resolveTable(Connection conn, DatabaseMetaData metaData, Properties environment, String catalog, String schema, String table, String tableType) throws SQLException {
		LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "resolveTable(...)");
		try {
			// Nothing to resolve by default.
		}
		finally {
			utils.exiting(LOGGER, CLASS, "resolveTable(...)");
		}
	}


	protected String getPrimaryKey(SortedMap pkCols, Connection connection, DatabaseMetaData metaData, Properties environment, String catalog, String schema, String tabName, String tabType) throws SQLException {
		LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "getPrimaryKey(...)");
		ResultSet rs = null;
		try {
			// Uses the catalog and schema of the winning row, so keys come from that table and not
			// from a same-named one elsewhere.
			rs = metaData.getPrimaryKeys(catalog, schema, tabName);
			String pkName = null;
			while (rs.next()) {
				String colName = rs.getString(4);
				int idx = rs.getInt(5);			
				if (pkName == null) {
					// PK_NAME is taken from the first row and may be null if the driver does not
					// report one.
					pkName = rs.getString(6);
				}
				// KEY_SEQ is 1-based. A repeated sequence number would overwrite the earlier
				// column.
				pkCols.put(new Integer(idx), colName);
			}
			return pkName;
		}
		finally {
			SQLUtilities.close(rs);			
			utils.exiting(LOGGER, CLASS, "getPrimaryKey(...)");
		}
	}


	/**
	 * Escapes the wildcard characters of a name that is passed as a metadata pattern, so that it
	 * matches only itself.
	 */
	protected static String escapeLike(String name, String escape) {
		if (name == null || escape == null || escape.length() == 0) {
			return name;
		}
		return name.replace(escape, escape + escape).replace("_", escape + "_").replace("%", escape + "%");
	}


	protected ResultSet getColumnsMetaData(Connection connection, DatabaseMetaData metaData, Properties environment, String catalog, String schema, String tabName, String tabType) throws SQLException {
		LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "getColumnsMetaData(...)");
		try {
			// The caller owns and must close this result set; getTable does so in its finally
			// block. Schema and table are patterns here, so their wildcards are escaped.
			String escape = metaData.getSearchStringEscape();
			return metaData.getColumns(catalog, escapeLike(schema, escape), escapeLike(tabName, escape), null);
		}
		finally {
			utils.exiting(LOGGER, CLASS, "getColumnsMetaData(...)");
		}
	}


	//******************************************************************************************************************
	//* Main.
	//******************************************************************************************************************

	public static void main(String[] args) {
		try {
			if (args.length == 0) {
				System.err.println("Must specify database name and zero or more table names.");
				return;
		 	}

			String dbName = args[0];
			Connection connection = null;

			// The factory decides the implementation, which need not be this class.
			SQLSchemaDataAccess da = (SQLSchemaDataAccess)DataAccessFactory.getDataAccess(SQLSchemaDataAccess.class);		
			try {	
				connection = ConnectionFactory.getConnection(dbName);
				// Arguments after the first are table names. With only a database name, the
				// connection is opened and closed and nothing is printed.
				for (int i = 1; i < args.length; i++) {
					String tableName = args[i];
					SQLTableMetaData table = da.getTable(connection, tableName);	

					System.out.println();
					System.out.println();
					System.out.println("--------------------------------------------------");
					if (table == null) {
						System.out.println("NOT FOUND: " + tableName);
					}
					else {
						System.out.println("CREATE TABLE " + table.getName());
						for (Iterator iter = table.getColumns().values().iterator(); iter.hasNext();) {
							 SQLColumnMetaData col = (SQLColumnMetaData)iter.next();
							 System.out.println("COLUMN: " + col.getName() + " " + 
									 SQLUtilities.getSQLTypeName(col.getDataType()) + 
									 "( " + col.getPrecision() + ", " + col.getScale() + ") " + 
									 (col.isNullable() ? "" : "NOT ") + "NULL" + 
									 (col.getDefaultValue() != null ? " DEFAULT " + col.getDefaultValue() : ""));	
						}
						System.out.println();

						SQLPrimaryKeyMetaData pk = table.getPrimaryKey();
						if (pk != null) {
							System.out.println("PRIMARY KEY: " + pk.getName() + " " + pk.getColumnNames());
						}
						System.out.println();

						System.out.println("IDENTITY COLUMN: " + table.getIdentityColumnName());
						System.out.println();
						
						for (Iterator iter = table.getIndexes().values().iterator(); iter.hasNext();) {
							 SQLIndexMetaData idx = (SQLIndexMetaData)iter.next();
							 System.out.println("INDEX : " + idx.getName() + " " + 
									 (idx.isUnique() ? "UNIQUE " : "") + 
									 idx.getColumnNames());	
						}
					}
				}
			}
			finally {
				SQLUtilities.close(connection);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
