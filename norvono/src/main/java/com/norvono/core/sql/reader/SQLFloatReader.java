/*
 * Reads a single-precision column into a handle and stores null for SQL NULL. A FloatHandle
 * receives the primitive float, and any other handle receives a boxed Float. The returned ordinal
 * points at the next column.
 */
package com.norvono.core.sql.reader;

import com.norvono.core.handle.FloatHandle;
import com.norvono.core.handle.WritableHandle;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SQLFloatReader
	extends AbstractSQLReader
{
	public static final SQLFloatReader DEFAULT_INSTANCE = new SQLFloatReader();

	public SQLFloatReader() {
		super();
	}

	public int sqlRead(
		final WritableHandle handle,
		int ordinal,
		final ResultSet rs)
		throws SQLException, NullPointerException, IllegalArgumentException,
			ClassCastException
	{
		// getFloat returns 0 for SQL NULL, so wasNull has to be checked immediately after this
		// read, before any other column is read.
		final float value = rs.getFloat( ordinal++ );
		if( rs.wasNull() ) {
			handle.setValue( null );
		} else {
			// A FloatHandle takes the primitive through its own setter, so no Float object is
			// created.
			if( handle instanceof FloatHandle ) {
				final FloatHandle h = (FloatHandle)handle;
				h.setValue( value );
			} else {
				handle.setValue( new Float( value ) );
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
		final float value = cs.getFloat( ordinal++ );
		if( cs.wasNull() ) {
			handle.setValue( null );
		} else {
			if( handle instanceof FloatHandle ) {
				final FloatHandle h = (FloatHandle)handle;
				h.setValue( value );
			} else {
				handle.setValue( new Float( value ) );
			}
		}
		return ordinal;
	}
}
