package com.norvono.core.sql.writer;

import com.norvono.core.handle.FloatHandle;
import com.norvono.core.handle.ReadableHandle;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * An SQLWriter implementation that writes float data to a PreparedStatement.
 *
 * This SQLWriter can be used for any numeric type, although you must be careful not to set a value that is greater than
 * the expected range of a float.
 */
public class SQLFloatWriter extends AbstractNumericSQLWriter implements SQLWriter {
    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLFloatWriter DEFAULT_INSTANCE = new SQLFloatWriter();

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLFloatWriter BIGINT_INSTANCE = new SQLFloatWriter(Types.BIGINT);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLFloatWriter DECIMAL_INSTANCE = new SQLFloatWriter(Types.DECIMAL);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLFloatWriter DOUBLE_INSTANCE = new SQLFloatWriter(Types.DOUBLE);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLFloatWriter FLOAT_INSTANCE = new SQLFloatWriter(Types.FLOAT);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLFloatWriter INTEGER_INSTANCE = new SQLFloatWriter(Types.INTEGER);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLFloatWriter NUMERIC_INSTANCE = new SQLFloatWriter(Types.NUMERIC);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLFloatWriter REAL_INSTANCE = new SQLFloatWriter(Types.REAL);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLFloatWriter SMALLINT_INSTANCE = new SQLFloatWriter(Types.SMALLINT);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLFloatWriter TINYINT_INSTANCE = new SQLFloatWriter(Types.TINYINT);

    /**
     * Creates an SQLFloatWriter with the default column type.
     */
    public SQLFloatWriter() {
    }

    /**
     * Creates an SQLFloatWriter with the specified SQL type, which must be a valid SQL numeric type.
     *
     * @param sqlType the SQL type for the column.
     */
    public SQLFloatWriter(int sqlType) throws IllegalArgumentException {
        // Any validation of sqlType happens in AbstractNumericSQLWriter. The no-argument
        // constructor keeps that class's default.
        super(sqlType);
    }

    /**
     * Obtains a float value from a ReadableHandle by interpreting the value as a float.
     *
     * @param handle if its value is null, returns 0.
     * @return The float representation of the handle's value.
     * @throws NullPointerException     if handle is null.
     * @throws IllegalArgumentException if handle is const and value is modifiable.
     * @see com.norvono.core.handle.FloatHandle#interpretValue
     */
    protected float obtainValue(final ReadableHandle handle) throws NullPointerException, IllegalArgumentException {
        // This gives 0.0f when a handle that is not a FloatHandle holds no value.
        float value = 0;
        // A FloatHandle is read without an isNull check, so its empty case is left to
        // getFloatValue.
        if (handle instanceof FloatHandle) {
            value = ((FloatHandle) handle).getFloatValue();
        } else {
            if (!handle.isNull()) {
                Object oval = handle.getValue();
                // Other value types are converted by FloatHandle.interpretValue, whose rules
                // decide the result and any loss of precision.
                value = FloatHandle.interpretValue(oval);
            }
        }
        return value;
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
        // Nulls use the configured type, and binding NULL is the only place the chosen instance
        // makes a difference.
        if (handle.isNull()) {
            ps.setNull(columnIndex++, this.getSQLTypeForColumn(0));
        } else {
            float value = this.obtainValue(handle);
            // setFloat is used for every configured type, so a DOUBLE or DECIMAL column gets only
            // float precision, about 7 significant digits. The index advances once.
            ps.setFloat(columnIndex++, value);
        }
        return columnIndex;
    }
}
