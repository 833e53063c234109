package com.norvono.core.sql.script;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * A script of SQL statements run as one unit: named parameters go in, named results come out.
 *
 * @see com.norvono.core.sql.script.spi.SimpleSQLScript
 */
public interface SQLScript
{
	/**
	 * The script parameters: name to {@link com.norvono.core.sql.BasicSQLType}.
	 */
	public Map getParameterMap();

	/**
	 * The script results: name to {@link com.norvono.core.sql.BasicSQLType}.
	 */
	public Map getResultMap();

	/**
	 * The number of statements in the script.
	 */
	public int getStatementCount();

	/**
	 * Whether the script can be run as a batch (see {@link #startBatch}).
	 */
	public boolean isBatchAllowed();

	/**
	 * Starts a batch of runs of the script on the connection.
	 *
	 * @throws IllegalStateException if the script does not allow batching.
	 */
	public SQLScriptBatch startBatch(Connection connection)
		throws SQLException, IllegalStateException;

	/**
	 * Runs the script on the connection with the specified parameter values (name to value).
	 *
	 * @throws IllegalArgumentException if a parameter value is missing.
	 */
	public SQLScriptResult execute(Connection connection, Map parameterMap)
		throws SQLException, IllegalArgumentException;
}
