/*
 * Reads one column as a Boolean into a handle. SQLUtilities.getBoolean does the read and the
 * conversion for both result sets and callable statements.
 */
package com.norvono.core.sql.reader;

import com.norvono.core.handle.WritableHandle;
import com.norvono.core.sql.SQLUtilities;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SQLBooleanReader
	extends AbstractSQLReader
{
	public static final SQLBooleanReader DEFAULT_INSTANCE = new SQLBooleanReader();

	public SQLBooleanReader() {
		super();
	}

	public int sqlRead(
		final WritableHandle handle,
		int ordinal,
		final ResultSet rs)
		throws SQLException, NullPointerException, IllegalArgumentException,
			ClassCastException
	{
		// The post-increment hands the current ordinal to the helper and leaves the next column
		// index to be returned, so chained readers move one column at a time.
		final Boolean value = SQLUtilities.getBoolean( ordinal++, rs );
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
		final Boolean value = SQLUtilities.getBoolean( ordinal++, cs );
		handle.setValue( value );
		return ordinal;
	}
}
