/*
 * Reads a column holding an integer flag as a Boolean, from a result set or a callable statement.
 * SQLUtilities.getBooleanInt does the conversion, including the handling of NULL, and the handle
 * receives whatever it returns.
 */
package com.norvono.core.sql.reader;

import com.norvono.core.handle.WritableHandle;
import com.norvono.core.sql.SQLUtilities;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SQLBooleanIntegerReader
	extends AbstractSQLReader
{
	public static final SQLBooleanIntegerReader DEFAULT_INSTANCE = new SQLBooleanIntegerReader();

	public SQLBooleanIntegerReader() {
		super();
	}

	public int sqlRead(
		final WritableHandle handle,
		int ordinal,
		final ResultSet rs)
		throws SQLException, NullPointerException, IllegalArgumentException,
			ClassCastException
	{
		// The helper reads at the original ordinal and the method returns the next one. For
		// example, ordinal 5 reads column 5 and returns 6.
		final Boolean value = SQLUtilities.getBooleanInt( ordinal++, rs );
		handle.setValue( value );
		return ordinal;
	}

	/**
	 * @see com.norvono.core.sql.reader.SQLReader#sqlRead(com.norvono.core.handle.WritableHandle,
	 *      int, java.sql.CallableStatement)
	 */
	public int sqlRead(
		final WritableHandle handle,
		int ordinal,
		final CallableStatement cs)
		throws SQLException, NullPointerException, IllegalArgumentException,
		ClassCastException
	{
		final Boolean value = SQLUtilities.getBooleanInt( ordinal++, cs );
		handle.setValue( value );
		return ordinal;
	}
}
