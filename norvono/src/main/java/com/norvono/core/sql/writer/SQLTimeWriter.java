/*
 * Binds a handle's value to one JDBC parameter as a java.sql.Time with the fixed type Types.TIME.
 * obtainValue converts the value through SQLTimeHandle.interpretValue and returns null for a null
 * handle. sqlWrite binds either NULL or the converted Time with setTime, and returns the next
 * parameter index.
 */
package com.norvono.core.sql.writer;

import com.norvono.core.handle.ReadableHandle;
import com.norvono.core.handle.SQLTimeHandle;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;

public class SQLTimeWriter extends AbstractSQLWriter implements SQLWriter {
	public static final SQLTimeWriter DEFAULT_INSTANCE = new SQLTimeWriter();
	public SQLTimeWriter() {
		super();
	}
	/**
	 * The ordinal is ignored; every column reports TIME, which is also the type given to setNull.
	 */
	protected int doGetSQLTypeForColumn(int ordinal) {
		return Types.TIME;
	}
	protected Time obtainValue(ReadableHandle handle) throws NullPointerException, IllegalArgumentException {
		Time ret = null;
		if (handle.isNull() == false) {
			Object handleValue = handle.getValue();
			ret = SQLTimeHandle.interpretValue(handleValue);
		}
		return ret;
	}
	public int sqlWrite(ReadableHandle handle, int index, PreparedStatement statement) throws SQLException, NullPointerException, IllegalArgumentException {
		if (handle.isNull() == true) {
			statement.setNull(index++, this.getSQLTypeForColumn(0));
		} else {
			Time value = this.obtainValue(handle);
			statement.setTime(index++, value);
		}
		return index;
	}
}
