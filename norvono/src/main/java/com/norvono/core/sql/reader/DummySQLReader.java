/*
 * A reader that does nothing. It reports zero columns, never touches the handle and returns the
 * ordinal it was given, so it can sit in a chain of readers without using up a column.
 */
package com.norvono.core.sql.reader;

import com.norvono.core.handle.WritableHandle;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads nothing and leaves the ordinal unchanged.
 */
public final class DummySQLReader
		extends AbstractSQLReader
		implements SQLReader {
	public final static DummySQLReader DEFAULT_INSTANCE = new DummySQLReader();

	public DummySQLReader() {
		super();
	}

	public int getColumnCount() {
		return 0;
	}

	public int sqlRead(
		final WritableHandle handle,
		final int ordinal,
		final ResultSet rs)
		throws SQLException, NullPointerException, IllegalArgumentException,
		ClassCastException {
		// Returning the ordinal unchanged, for example 3, means the next reader in a chain also
		// starts at column 3.
		return ordinal;
	}

	public int sqlRead(
		final WritableHandle handle,
		final int ordinal,
		final CallableStatement cs)
		throws SQLException, NullPointerException, IllegalArgumentException,
		ClassCastException {
		return ordinal;
	}
}
