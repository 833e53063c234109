/*
 * Reads one column as a BigDecimal from either a result set or a callable statement and stores it
 * in the given handle.
 */
package com.norvono.core.sql.reader;

import com.norvono.core.handle.WritableHandle;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SQLBigDecimalReader
		extends AbstractSQLReader {
	public static final SQLBigDecimalReader DEFAULT_INSTANCE = new SQLBigDecimalReader();

	public SQLBigDecimalReader() {
		super();
	}

	public int sqlRead(
		final WritableHandle handle,
		int ordinal,
		final ResultSet rs)
		throws SQLException, NullPointerException, IllegalArgumentException,
		ClassCastException {
		// Reads the column at the given ordinal and returns the ordinal plus one, so a read at 2
		// returns 3 for the next reader. SQL NULL reaches the handle as null, because JDBC
		// getBigDecimal returns null for it.
		final BigDecimal value = rs.getBigDecimal( ordinal++ );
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
		ClassCastException {
		final BigDecimal value = cs.getBigDecimal( ordinal++ );
		handle.setValue( value );
		return ordinal;
	}

}
