/*
 * Binds any handle value to one JDBC parameter through setObject, letting the driver convert it to
 * a fixed target SQL type. The type code is validated once in the constructor and is then reported
 * for every column ordinal. sqlWrite uses that one code both for setNull on a null handle and as
 * the setObject target type, and returns the index after the bound parameter.
 */
package com.norvono.core.sql.writer;

import com.norvono.core.handle.ReadableHandle;
import com.norvono.core.sql.SQLUtilities;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

public class SQLObjectWriter extends AbstractSQLWriter implements SQLWriter {
	/**
	 * Targets Types.JAVA_OBJECT through the no-argument constructor.
	 */
	public static final SQLObjectWriter DEFAULT_INSTANCE = new SQLObjectWriter();
	/**
	 * There is one shared preset per java.sql.Types code, and all of them are built when the class
	 * loads. A code rejected by SQLUtilities.checkSQLType here would therefore make class
	 * initialization fail.
	 */
	public static final SQLObjectWriter ARRAY_INSTANCE = new SQLObjectWriter(Types.ARRAY);
	public static final SQLObjectWriter BIGINT_INSTANCE = new SQLObjectWriter(Types.BIGINT);
	public static final SQLObjectWriter BINARY_INSTANCE = new SQLObjectWriter(Types.BINARY);
	public static final SQLObjectWriter BIT_INSTANCE = new SQLObjectWriter(Types.BIT);
	public static final SQLObjectWriter BLOB_INSTANCE = new SQLObjectWriter(Types.BLOB);
	public static final SQLObjectWriter BOOLEAN_INSTANCE = new SQLObjectWriter(Types.BOOLEAN);
	public static final SQLObjectWriter CHAR_INSTANCE = new SQLObjectWriter(Types.CHAR);
	public static final SQLObjectWriter CLOB_INSTANCE = new SQLObjectWriter(Types.CLOB);
	public static final SQLObjectWriter DATALINK_INSTANCE = new SQLObjectWriter(Types.DATALINK);
	public static final SQLObjectWriter DATE_INSTANCE = new SQLObjectWriter(Types.DATE);
	public static final SQLObjectWriter DECIMAL_INSTANCE = new SQLObjectWriter(Types.DECIMAL);
	public static final SQLObjectWriter DISTINCT_INSTANCE = new SQLObjectWriter(Types.DISTINCT);
	public static final SQLObjectWriter DOUBLE_INSTANCE = new SQLObjectWriter(Types.DOUBLE);
	public static final SQLObjectWriter FLOAT_INSTANCE = new SQLObjectWriter(Types.FLOAT);
	public static final SQLObjectWriter INTEGER_INSTANCE = new SQLObjectWriter(Types.INTEGER);
	public static final SQLObjectWriter JAVA_OBJECT_INSTANCE = new SQLObjectWriter(Types.JAVA_OBJECT);
	public static final SQLObjectWriter LONGVARBINARY_INSTANCE = new SQLObjectWriter(Types.LONGVARBINARY);
	public static final SQLObjectWriter LONGVARCHAR_INSTANCE = new SQLObjectWriter(Types.LONGVARCHAR);
	public static final SQLObjectWriter NULL_INSTANCE = new SQLObjectWriter(Types.NULL);
	public static final SQLObjectWriter NUMERIC_INSTANCE = new SQLObjectWriter(Types.NUMERIC);
	public static final SQLObjectWriter OTHER_INSTANCE = new SQLObjectWriter(Types.OTHER);
	public static final SQLObjectWriter REAL_INSTANCE = new SQLObjectWriter(Types.REAL);
	public static final SQLObjectWriter REF_INSTANCE = new SQLObjectWriter(Types.REF);
	public static final SQLObjectWriter SMALLINT_INSTANCE = new SQLObjectWriter(Types.SMALLINT);
	public static final SQLObjectWriter STRUCT_INSTANCE = new SQLObjectWriter(Types.STRUCT);
	public static final SQLObjectWriter TIME_INSTANCE = new SQLObjectWriter(Types.TIME);
	public static final SQLObjectWriter TIMESTAMP_INSTANCE = new SQLObjectWriter(Types.TIMESTAMP);
	public static final SQLObjectWriter TINYINT_INSTANCE = new SQLObjectWriter(Types.TINYINT);
	public static final SQLObjectWriter VARBINARY_INSTANCE = new SQLObjectWriter(Types.VARBINARY);
	public static final SQLObjectWriter VARCHAR_INSTANCE = new SQLObjectWriter(Types.VARCHAR);
	/**
	 * Set only in the constructor, with no setter, so a shared preset keeps the same target type
	 * for its whole life.
	 */
	private int sqlTypeForColumn;
	public SQLObjectWriter() {
		this(Types.JAVA_OBJECT);
	}
	/**
	 * A code that SQLUtilities.checkSQLType does not accept raises IllegalArgumentException,
	 * quoting the value, before anything is stored.
	 */
	public SQLObjectWriter(int sqlTypeForColumn) throws IllegalArgumentException {
		super();
		if (SQLUtilities.checkSQLType(sqlTypeForColumn) == false) {
			throw new IllegalArgumentException("The specified SQL type is not valid.  sqlType=[ " + sqlTypeForColumn + " ]");
		}
		this.sqlTypeForColumn = sqlTypeForColumn;
	}
	/**
	 * The ordinal is ignored because the writer covers a single parameter.
	 */
	protected int doGetSQLTypeForColumn(int ordinal) {
		return this.sqlTypeForColumn;
	}
	/**
	 * A null handle goes to setNull with the stored type. Otherwise the raw value from getValue is
	 * passed on unchanged and the driver does the conversion: for example, VARCHAR_INSTANCE given
	 * an Integer asks the driver for a VARCHAR. Either way one position is used and index + 1 is
	 * returned.
	 */
	public int sqlWrite(ReadableHandle handle, int index, PreparedStatement statement) throws SQLException, NullPointerException, IllegalArgumentException {
		if (handle.isNull() == true) {
			statement.setNull(index++, this.getSQLTypeForColumn(0));
		} else {
			Object value = handle.getValue();
			statement.setObject(index++, value, this.getSQLTypeForColumn(0));
		}
		return index;
	}
}
