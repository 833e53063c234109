/*
 * Reads a column holding a string flag as a Boolean. SQLUtilities.getBooleanString decides which
 * strings map to which value and how NULL is handled.
 */
package com.norvono.core.sql.reader;

import com.norvono.core.handle.WritableHandle;
import com.norvono.core.sql.SQLUtilities;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SQLBooleanStringReader
	extends AbstractSQLReader
{
	public static final SQLBooleanStringReader DEFAULT_INSTANCE = new SQLBooleanStringReader();

	public SQLBooleanStringReader() {
		super();
	}

	public int sqlRead(
		final WritableHandle handle,
		int ordinal,
		final ResultSet rs)
		throws SQLException, NullPointerException, IllegalArgumentException,
		ClassCastException
	{
		// The helper reads at the given ordinal and the method returns ordinal plus one. For
		// example, a read at 4 hands 5 to the next reader.
		final Boolean value = SQLUtilities.getBooleanString( ordinal++, rs );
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
		final Boolean value = SQLUtilities.getBooleanString( ordinal++, cs );
		handle.setValue( value );
		return ordinal;
	}
}
