package com.norvono.core.sql.writer;

import com.norvono.core.handle.IntegerHandle;
import com.norvono.core.handle.ReadableHandle;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * An SQLWriter implementation that writes int data to a PreparedStatement.
 *
 * This SQLWriter can be used for any numeric type, although you must be careful not to set a value that is greater than
 * the expected range of an integer.
 */
public class SQLIntegerWriter extends AbstractNumericSQLWriter implements SQLWriter {
    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLIntegerWriter DEFAULT_INSTANCE = new SQLIntegerWriter();

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLIntegerWriter BIGINT_INSTANCE = new SQLIntegerWriter(Types.BIGINT);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLIntegerWriter DECIMAL_INSTANCE = new SQLIntegerWriter(Types.DECIMAL);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLIntegerWriter DOUBLE_INSTANCE = new SQLIntegerWriter(Types.DOUBLE);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLIntegerWriter FLOAT_INSTANCE = new SQLIntegerWriter(Types.FLOAT);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLIntegerWriter INTEGER_INSTANCE = new SQLIntegerWriter(Types.INTEGER);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLIntegerWriter NUMERIC_INSTANCE = new SQLIntegerWriter(Types.NUMERIC);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLIntegerWriter REAL_INSTANCE = new SQLIntegerWriter(Types.REAL);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLIntegerWriter SMALLINT_INSTANCE = new SQLIntegerWriter(Types.SMALLINT);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLIntegerWriter TINYINT_INSTANCE = new SQLIntegerWriter(Types.TINYINT);

    /**
     * Creates an SQLIntegerWriter with the default column type.
     */
    public SQLIntegerWriter() {
    }

    /**
     * Creates an SQLIntegerWriter with the specified SQL type, which must be a valid SQL numeric type.
     *
     * @param sqlType the SQL type for the column.
     */
    public SQLIntegerWriter(int sqlType) throws IllegalArgumentException {
        // Any validation of sqlType happens in AbstractNumericSQLWriter. The no-argument
        // constructor keeps that class's default.
        super(sqlType);
    }

    /**
     * Obtains an int value from a ReadableHandle by interpreting the value as an int.
     *
     * @param handle if its value is null, returns 0.
     * @return The int representation of the handle's value.
     * @throws NullPointerException     if handle is null.
     * @throws IllegalArgumentException if handle is const and value is modifiable.
     * @see com.norvono.core.handle.IntegerHandle#interpretValue
     */
    protected int obtainValue(final ReadableHandle handle) throws NullPointerException, IllegalArgumentException {
        // This gives 0 when a handle that is not an IntegerHandle holds no value.
        int value = 0;
        // An IntegerHandle is read without an isNull check, so its empty case is left to
        // getIntegerValue.
        if (handle instanceof IntegerHandle) {
            value = ((IntegerHandle) handle).getIntegerValue();
        } else {
            if (!handle.isNull()) {
                Object oval = handle.getValue();
                // Other value types are converted by IntegerHandle.interpretValue, whose rules
                // govern values outside the int range.
                value = IntegerHandle.interpretValue(oval);
            }
        }
        return value;
    }

    /**
     * Evaluates whether the underlying object is null.
     *
     * @param handle the handle to evaluate.
     * @return true if null and false otherwise.
     * @see com.norvono.core.handle.ReadableHandle#isNull
     */
    protected boolean isNull(final ReadableHandle handle) {
        // This is an overridable hook. sqlWrite asks it, while obtainValue calls handle.isNull
        // directly, so an override changes only whether NULL is bound.
        return handle.isNull();
    }

    /**
     * Writes data within a ReadableHandle object to the specified PreparedStatement at the specified column index.
     * <p/>
     * If handle is null, writes null to the PreparedStatement.
     *
     * @param handle      the ReadableHandle to be written to the PreparedStatement.
     * @param columnIndex the column index where handle is to be written.
     * @param ps          the PreparedStatement in which the ReadableHandle is to be written.
     * @return the column index after writing the ReadableHandle to the PreparedStatement.
     * @throws SQLException             if writing fails for any reason.
     * @throws NullPointerException     if handle is null.
     * @throws IllegalArgumentException if handle is const and value is modifiable.
     * @see #obtainValue(ReadableHandle)
     */
    @Override
    public int sqlWrite(final ReadableHandle handle, int columnIndex, PreparedStatement ps) throws SQLException,
            NullPointerException, IllegalArgumentException {
        // This goes through the isNull hook rather than handle.isNull, so subclasses can decide
        // when NULL is written.
        if (isNull(handle)) {
            ps.setNull(columnIndex++, this.getSQLTypeForColumn(0));
        } else {
            int value = this.obtainValue(handle);
            // setInt is used for every configured type, so a BIGINT column still receives a value
            // in the int range. The index advances once; for example, 3 in gives 4 out.
            ps.setInt(columnIndex++, value);
        }
        return columnIndex;
    }
}
