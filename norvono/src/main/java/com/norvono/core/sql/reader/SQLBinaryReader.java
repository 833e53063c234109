/*
 * Reads a binary column as a byte array and passes it through the interpretValue hook before
 * storing it in the handle. Subclasses can override that hook to store another representation.
 * When null conversion is on, a SQL NULL becomes a zero-length array first.
 */
package com.norvono.core.sql.reader;

import com.norvono.core.handle.WritableHandle;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SQLBinaryReader
		extends AbstractSQLReader {
	public static final SQLBinaryReader DEFAULT_INSTANCE = new SQLBinaryReader();
	/**
	 * A shared instance that turns NULL into an empty array, while DEFAULT_INSTANCE keeps null.
	 */
	public static final SQLBinaryReader NULL_CONVERTING_INSTANCE = new SQLBinaryReader(
			true );
	/**
	 * Every converted NULL is stored as this same zero-length array, across all instances.
	 */
	private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

	private boolean convertNull;

	public SQLBinaryReader() {
		this( false );
	}

	public SQLBinaryReader(
		final boolean convertNull) {
		super();
		this.convertNull = convertNull;
	}

	/**
	 * Receives null when a NULL column is read and null conversion is off.
	 */
	protected Object interpretValue(
		final byte[] bytes) {
		// Default is to return the byte array as is.
		return bytes;
	}

	protected boolean isConvertingNull() {
		return this.convertNull;
	}

	public int sqlRead(
		final WritableHandle handle,
		int ordinal,
		final ResultSet rs)
		throws SQLException, NullPointerException, IllegalArgumentException,
		ClassCastException {
		// NULL is converted before interpretValue runs, so a converting subclass sees the empty
		// array rather than null. The returned ordinal is one past the column read.
		byte[] value = rs.getBytes( ordinal++ );
		if( value == null ) {
			if( isConvertingNull() ) {
				value = EMPTY_BYTE_ARRAY;
			}
		}
		handle.setValue( interpretValue( value ) );
		return ordinal;
	}

	public int sqlRead(
		final WritableHandle handle,
		int ordinal,
		final CallableStatement rs)
		throws SQLException, NullPointerException, IllegalArgumentException,
		ClassCastException {
		byte[] value = rs.getBytes( ordinal++ );
		if( value == null ) {
			if( isConvertingNull() ) {
				value = EMPTY_BYTE_ARRAY;
			}
		}
		handle.setValue( interpretValue( value ) );
		return ordinal;
	}
}
