package com.norvono.core.sql.metadata;

import com.norvono.core.sql.dataaccess.DataAccess;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Set;

/**
 * Reads table meta data from the schema of a database. The implementation for a dialect is found
 * through {@link com.norvono.core.sql.dataaccess.DataAccessFactory}.
 *
 * @see DefaultSQLSchemaDataAccess
 */
public interface SQLSchemaDataAccess extends DataAccess {

	/**
	 * The names of the columns that are left out of the meta data unless the caller says otherwise.
	 */
	public Set getDefaultExcludedColumns();

	/**
	 * The meta data of the named table without the default excluded columns, or <code>null</code> if
	 * there is no such table.
	 */
	public SQLTableMetaData getTable(Connection connection, String tableName) throws SQLException;

	/**
	 * The meta data of the named table without the specified columns, or <code>null</code> if there
	 * is no such table.
	 */
	public SQLTableMetaData getTable(Connection connection, String tableName, Set excludedColumns)
		throws SQLException;

	/**
	 * The names of the tables the connection can see.
	 */
	public Set getTableNames(Connection connection) throws SQLException;

}
