package com.norvono.core.sql.writer;

import com.norvono.core.handle.ByteHandle;
import com.norvono.core.handle.ReadableHandle;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * An SQLWriter implementation that writes byte data to a PreparedStatement.
 *
 * This SQLWriter can be used for any numeric type, although you must be careful not to set a value that is greater than
 * the expected range of a byte.
 */
public class SQLByteWriter extends AbstractNumericSQLWriter implements SQLWriter {
    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLByteWriter DEFAULT_INSTANCE = new SQLByteWriter();

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLByteWriter BIGINT_INSTANCE = new SQLByteWriter(Types.BIGINT);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLByteWriter DECIMAL_INSTANCE = new SQLByteWriter(Types.DECIMAL);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLByteWriter DOUBLE_INSTANCE = new SQLByteWriter(Types.DOUBLE);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLByteWriter FLOAT_INSTANCE = new SQLByteWriter(Types.FLOAT);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLByteWriter INTEGER_INSTANCE = new SQLByteWriter(Types.INTEGER);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLByteWriter NUMERIC_INSTANCE = new SQLByteWriter(Types.NUMERIC);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLByteWriter REAL_INSTANCE = new SQLByteWriter(Types.REAL);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLByteWriter SMALLINT_INSTANCE = new SQLByteWriter(Types.SMALLINT);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLByteWriter TINYINT_INSTANCE = new SQLByteWriter(Types.TINYINT);

    /**
     * Creates an SQLByteWriter with the default column type.
     */
    public SQLByteWriter() {
    }

    /**
     * Creates an SQLByteWriter with the specified SQL type, which must be a valid SQL numeric type.
     *
     * @param sqlType the SQL type for the column.
     */
    public SQLByteWriter(int sqlType) throws IllegalArgumentException {
        // Any validation of sqlType happens in AbstractNumericSQLWriter. The no-argument
        // constructor keeps that class's default.
        super(sqlType);
    }

    /**
     * Obtains a byte value from a ReadableHandle by interpreting the value as a byte.
     *
     * @param handle if its value is null, returns 0.
     * @return The byte representation of the handle's value.
     * @throws NullPointerException     if handle is null.
     * @throws IllegalArgumentException if handle is const and value is modifiable.
     * @see com.norvono.core.handle.ByteHandle#interpretValue
     */
    protected byte obtainValue(final ReadableHandle handle) throws NullPointerException, IllegalArgumentException {
        // This gives 0 when a handle that is not a ByteHandle holds no value.
        byte value = 0;
        // A ByteHandle is read without an isNull check, so its empty case is left to getByteValue.
        if (handle instanceof ByteHandle) {
            value = ((ByteHandle) handle).getByteValue();
        } else {
            if (!handle.isNull()) {
                Object oval = handle.getValue();
                // Other values are narrowed by ByteHandle.interpretValue, whose rules govern
                // anything outside -128..127.
                value = ByteHandle.interpretValue(oval);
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
            byte value = this.obtainValue(handle);
            // setByte is used for every configured type, so even a FLOAT or DECIMAL column
            // receives a value in -128..127. The index advances once; for example, 1 in gives 2
            // out.
            ps.setByte(columnIndex++, value);
        }
        return columnIndex;
    }
}
