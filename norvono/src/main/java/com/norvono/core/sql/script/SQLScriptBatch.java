package com.norvono.core.sql.script;

import java.sql.SQLException;
import java.util.Map;

/**
 * A batch of runs of one {@link SQLScript}, each with its own parameter values.
 */
public interface SQLScriptBatch
{
	/**
	 * Whether runs were added since the last execution.
	 */
	public boolean isBatchPending();

	/**
	 * The number of runs added since the last execution.
	 */
	public int getBatchCount();

	/**
	 * Adds a run with the specified parameter values (name to value).
	 */
	public void addBatch(Map parameters) throws SQLException;

	/**
	 * Executes the pending runs.
	 *
	 * @return the update counts of the runs.
	 */
	public int[] executeBatch() throws SQLException;

	public boolean isClosed();

	/**
	 * Releases the batch; closing twice does nothing.
	 */
	public void close() throws SQLException;
}
