/*
 * Reads a double-precision column into a handle and stores null for SQL NULL. A DoubleHandle
 * receives the primitive value, and any other handle receives a boxed Double. The returned ordinal
 * points at the next column.
 */
package com.norvono.core.sql.reader;

import com.norvono.core.handle.DoubleHandle;
import com.norvono.core.handle.WritableHandle;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SQLDoubleReader
	extends AbstractSQLReader
{
	public static final SQLDoubleReader DEFAULT_INSTANCE = new SQLDoubleReader();

	public SQLDoubleReader() {
		super();
	}

	public int sqlRead(
		final WritableHandle handle,
		int ordinal,
		final ResultSet rs)
		throws SQLException, NullPointerException, IllegalArgumentException,
			ClassCastException
	{
		// getDouble returns 0.0 for SQL NULL, so wasNull must be checked straight after this read
		// to tell NULL apart from a stored zero.
		final double value = rs.getDouble( ordinal++ );
		if( rs.wasNull() ) {
			handle.setValue( null );
		} else {
			// A DoubleHandle is set through its primitive setter, so no Double object is created.
			if( handle instanceof DoubleHandle ) {
				final DoubleHandle h = (DoubleHandle)handle;
				h.setValue( value );
			} else {
				handle.setValue( new Double( value ) );
			}
		}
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
		final double value = cs.getDouble( ordinal++ );
		if( cs.wasNull() ) {
			handle.setValue( null );
		} else {
			if( handle instanceof DoubleHandle ) {
				final DoubleHandle h = (DoubleHandle)handle;
				h.setValue( value );
			} else {
				handle.setValue( new Double( value ) );
			}
		}
		return ordinal;
	}
}
