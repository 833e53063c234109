/*
 * Reads a one-byte numeric column into a handle and stores null for SQL NULL. A ByteHandle
 * receives the primitive byte directly, and any other handle receives a boxed Byte.
 */
package com.norvono.core.sql.reader;

import com.norvono.core.handle.ByteHandle;
import com.norvono.core.handle.WritableHandle;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SQLByteReader
	extends AbstractSQLReader
{
	public static final SQLByteReader DEFAULT_INSTANCE = new SQLByteReader();

	public SQLByteReader() {
		super();
	}

	public int sqlRead(
		final WritableHandle handle,
		int ordinal,
		final ResultSet rs)
		throws SQLException, NullPointerException, IllegalArgumentException,
			ClassCastException
	{
		// getByte yields 0 for SQL NULL, so wasNull must be called right after this read, before
		// any other column is read, to tell NULL apart from a real 0.
		final byte value = rs.getByte( ordinal++ );
		if( rs.wasNull() ) {
			handle.setValue( null );
		} else {
			// A ByteHandle takes the primitive through its own setter, so no Byte object is
			// created.
			if( handle instanceof ByteHandle ) {
				final ByteHandle h = (ByteHandle)handle;
				h.setValue( value );
			} else {
				handle.setValue( new Byte( value ) );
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
		final byte value = cs.getByte( ordinal++ );
		if( cs.wasNull() ) {
			handle.setValue( null );
		} else {
			if( handle instanceof ByteHandle ) {
				final ByteHandle h = (ByteHandle)handle;
				h.setValue( value );
			} else {
				handle.setValue( new Byte( value ) );
			}
		}
		return ordinal;
	}
}
