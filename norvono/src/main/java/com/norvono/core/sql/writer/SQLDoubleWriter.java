package com.norvono.core.sql.writer;

import com.norvono.core.handle.DoubleHandle;
import com.norvono.core.handle.ReadableHandle;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * An SQLWriter implementation that writes double data to a PreparedStatement.
 *
 * This SQLWriter can be used for any numeric type, although you must be careful not to set a value that is greater than
 * the expected range of a double.
 */
public class SQLDoubleWriter extends AbstractNumericSQLWriter implements SQLWriter {
    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLDoubleWriter DEFAULT_INSTANCE = new SQLDoubleWriter();

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLDoubleWriter BIGINT_INSTANCE = new SQLDoubleWriter(Types.BIGINT);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLDoubleWriter DECIMAL_INSTANCE = new SQLDoubleWriter(Types.DECIMAL);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLDoubleWriter DOUBLE_INSTANCE = new SQLDoubleWriter(Types.DOUBLE);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLDoubleWriter FLOAT_INSTANCE = new SQLDoubleWriter(Types.FLOAT);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLDoubleWriter INTEGER_INSTANCE = new SQLDoubleWriter(Types.INTEGER);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLDoubleWriter NUMERIC_INSTANCE = new SQLDoubleWriter(Types.NUMERIC);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLDoubleWriter REAL_INSTANCE = new SQLDoubleWriter(Types.REAL);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLDoubleWriter SMALLINT_INSTANCE = new SQLDoubleWriter(Types.SMALLINT);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLDoubleWriter TINYINT_INSTANCE = new SQLDoubleWriter(Types.TINYINT);

    /**
     * Creates an SQLDoubleWriter with the default column type.
     */
    public SQLDoubleWriter() {
    }

    /**
     * Creates an SQLDoubleWriter with the specified SQL type, which must be a valid SQL numeric type.
     *
     * @param sqlType the SQL type for the column.
     */
    public SQLDoubleWriter(int sqlType) throws IllegalArgumentException {
        // Any validation of sqlType happens in AbstractNumericSQLWriter. The no-argument
        // constructor keeps that class's default.
        super(sqlType);
    }

    /**
     * Obtains a double value from a ReadableHandle by interpreting the value as a double.
     *
     * @param handle if its value is null, returns 0.
     * @return The double representation of the handle's value.
     * @throws NullPointerException     if handle is null.
     * @throws IllegalArgumentException if handle is const and value is modifiable.
     * @see com.norvono.core.handle.DoubleHandle#interpretValue
     */
    protected double obtainValue(final ReadableHandle handle) throws NullPointerException, IllegalArgumentException {
        // This gives 0.0 when a handle that is not a DoubleHandle holds no value.
        double value = 0;
        // A DoubleHandle is read without an isNull check, so its empty case is left to
        // getDoubleValue.
        if (handle instanceof DoubleHandle) {
            value = ((DoubleHandle) handle).getDoubleValue();
        } else {
            if (!handle.isNull()) {
                Object oval = handle.getValue();
                // Other value types are converted by DoubleHandle.interpretValue, whose rules
                // decide the result.
                value = DoubleHandle.interpretValue(oval);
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
            double value = this.obtainValue(handle);
            // setDouble is used for every configured type, so for an INTEGER or TINYINT column the
            // driver must fit the double. The index advances once; for example, 2 in gives 3 out.
            ps.setDouble(columnIndex++, value);
        }
        return columnIndex;
    }
}
