/*
 * Binds a handle's value to one JDBC statement parameter as a long. sqlWrite binds SQL NULL when
 * the handle is null; otherwise it converts the value through obtainValue and binds it with
 * setLong. It then returns the next free parameter index. The column type held by the numeric base
 * class is used only for the NULL case.
 */
package com.norvono.core.sql.writer;

import com.norvono.core.handle.LongHandle;
import com.norvono.core.handle.ReadableHandle;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

public class SQLLongWriter extends AbstractNumericSQLWriter implements SQLWriter {
	public static final SQLLongWriter DEFAULT_INSTANCE = new SQLLongWriter();
	/**
	 * Each preset differs only in the type code given to setNull; non-null values are always bound
	 * with setLong.
	 */
	public static final SQLLongWriter BIGINT_INSTANCE = new SQLLongWriter(Types.BIGINT);
	public static final SQLLongWriter DECIMAL_INSTANCE = new SQLLongWriter(Types.DECIMAL);
	public static final SQLLongWriter DOUBLE_INSTANCE = new SQLLongWriter(Types.DOUBLE);
	public static final SQLLongWriter FLOAT_INSTANCE = new SQLLongWriter(Types.FLOAT);
	public static final SQLLongWriter INTEGER_INSTANCE = new SQLLongWriter(Types.INTEGER);
	public static final SQLLongWriter NUMERIC_INSTANCE = new SQLLongWriter(Types.NUMERIC);
	public static final SQLLongWriter REAL_INSTANCE = new SQLLongWriter(Types.REAL);
	public static final SQLLongWriter SMALLINT_INSTANCE = new SQLLongWriter(Types.SMALLINT);
	public static final SQLLongWriter TINYINT_INSTANCE = new SQLLongWriter(Types.TINYINT);
	public SQLLongWriter() {
		super();
	}
	public SQLLongWriter(int sqlTypeForColumn) throws IllegalArgumentException {
		super(sqlTypeForColumn);
	}
	/**
	 * Reads the primitive directly from a LongHandle and converts any other handle's value through
	 * LongHandle.interpretValue. A null handle that is not a LongHandle yields 0L, although
	 * sqlWrite never calls this for a null handle.
	 */
	protected long obtainValue(ReadableHandle handle) throws NullPointerException, IllegalArgumentException {
		long value = 0L;
		if (handle instanceof LongHandle) {
			LongHandle longHandle = (LongHandle)handle;
			value = longHandle.getLongValue();
		} else {
			if (handle.isNull()) {
				value = 0L;
			} else {
				Object handleValue = handle.getValue();
				value = LongHandle.interpretValue(handleValue);
			}
		}
		return value;
	}
	/**
	 * Uses exactly one parameter: called with index 3 it binds position 3 and returns 4, so the
	 * caller can chain the next writer.
	 */
	public int sqlWrite(ReadableHandle handle, int index, PreparedStatement statement) throws SQLException, NullPointerException, IllegalArgumentException {
		if (handle.isNull() == true) {
			statement.setNull(index++, this.getSQLTypeForColumn(0));
		} else {
			long value = this.obtainValue(handle);
			statement.setLong(index++, value);
		}
		return index;
	}
}
