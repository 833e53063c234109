/*
 * Binds a handle's value to one JDBC parameter as a java.sql.Timestamp with the fixed type
 * Types.TIMESTAMP. obtainValue converts the value through SQLTimestampHandle.interpretValue and
 * returns null for a null handle. sqlWrite binds either NULL or the converted Timestamp with
 * setTimestamp, and returns the next parameter index.
 */
package com.norvono.core.sql.writer;

import com.norvono.core.handle.ReadableHandle;
import com.norvono.core.handle.SQLTimestampHandle;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

public class SQLTimestampWriter extends AbstractSQLWriter implements SQLWriter {
	public static final SQLTimestampWriter DEFAULT_INSTANCE = new SQLTimestampWriter();
	public SQLTimestampWriter() {
		super();
	}
	/**
	 * The ordinal is ignored; every column reports TIMESTAMP, which is also the type given to
	 * setNull.
	 */
	protected int doGetSQLTypeForColumn(int ordinal) {
		return Types.TIMESTAMP;
	}
	protected Timestamp obtainValue(ReadableHandle handle) throws NullPointerException, IllegalArgumentException {
		Timestamp ret = null;
		if (handle.isNull() == false) {
			Object handleValue = handle.getValue();
			ret = SQLTimestampHandle.interpretValue(handleValue);
		}
		return ret;
	}
	public int sqlWrite(ReadableHandle handle, int index, PreparedStatement statement) throws SQLException, NullPointerException, IllegalArgumentException {
		if (handle.isNull() == true) {
			statement.setNull(index++, this.getSQLTypeForColumn(0));
		} else {
			Timestamp valueTimestamp = this.obtainValue(handle);
			statement.setTimestamp(index++, valueTimestamp);
		}
		return index;
	}
}
