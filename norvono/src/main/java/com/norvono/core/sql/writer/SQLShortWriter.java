/*
 * Binds a handle's value to one JDBC statement parameter as a short. sqlWrite binds SQL NULL when
 * the handle is null; otherwise it converts the value through obtainValue and binds it with
 * setShort. It then returns the next free parameter index. The column type held by the numeric
 * base class is used only for the NULL case.
 */
package com.norvono.core.sql.writer;

import com.norvono.core.handle.ReadableHandle;
import com.norvono.core.handle.ShortHandle;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

public class SQLShortWriter extends AbstractNumericSQLWriter implements SQLWriter {
	public static final SQLShortWriter DEFAULT_INSTANCE = new SQLShortWriter();
	/**
	 * Each preset differs only in the type code given to setNull; non-null values are always bound
	 * with setShort.
	 */
	public static final SQLShortWriter BIGINT_INSTANCE = new SQLShortWriter(Types.BIGINT);
	public static final SQLShortWriter DECIMAL_INSTANCE = new SQLShortWriter(Types.DECIMAL);
	public static final SQLShortWriter DOUBLE_INSTANCE = new SQLShortWriter(Types.DOUBLE);
	public static final SQLShortWriter FLOAT_INSTANCE = new SQLShortWriter(Types.FLOAT);
	public static final SQLShortWriter INTEGER_INSTANCE = new SQLShortWriter(Types.INTEGER);
	public static final SQLShortWriter NUMERIC_INSTANCE = new SQLShortWriter(Types.NUMERIC);
	public static final SQLShortWriter REAL_INSTANCE = new SQLShortWriter(Types.REAL);
	public static final SQLShortWriter SMALLINT_INSTANCE = new SQLShortWriter(Types.SMALLINT);
	public static final SQLShortWriter TINYINT_INSTANCE = new SQLShortWriter(Types.TINYINT);
	public SQLShortWriter() {
		super();
	}
	public SQLShortWriter(int sqlTypeForColumn) throws IllegalArgumentException {
		super(sqlTypeForColumn);
	}
	/**
	 * Reads the primitive directly from a ShortHandle and converts any other handle's value
	 * through ShortHandle.interpretValue. A null handle that is not a ShortHandle yields 0,
	 * although sqlWrite never calls this for a null handle.
	 */
	protected short obtainValue(ReadableHandle handle) throws NullPointerException, IllegalArgumentException {
		short value = 0;
		if (handle instanceof ShortHandle) {
			ShortHandle shortHandle = (ShortHandle)handle;
			value = shortHandle.getShortValue();
		} else {
			if (handle.isNull()) {
				value = 0;
			} else {
				Object handleValue = handle.getValue();
				value = ShortHandle.interpretValue(handleValue);
			}
		}
		return value;
	}
	/**
	 * Uses exactly one parameter: called with index 5 it binds position 5 and returns 6, so the
	 * caller can chain the next writer.
	 */
	public int sqlWrite(ReadableHandle handle, int index, PreparedStatement statement) throws SQLException, NullPointerException, IllegalArgumentException {
		if (handle.isNull() == true) {
			statement.setNull(index++, this.getSQLTypeForColumn(0));
		} else {
			short value = this.obtainValue(handle);
			statement.setShort(index++, value);
		}
		return index;
	}
}
