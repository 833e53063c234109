package com.norvono.core.sql.writer;

import com.norvono.core.handle.BooleanHandle;
import com.norvono.core.handle.ReadableHandle;
import com.norvono.core.sql.SQLUtilities;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * An SQLWriter implementation that writes boolean data to a PreparedStatement with SQL Type INTEGER.
 * <p/>
 * The SQLType may be provides as INTEGER, TINYINT, BIT, or any other SQL integer type extended by various
 * implementations.
 */
public class SQLBooleanIntegerWriter extends AbstractNumericSQLWriter implements SQLWriter {
    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLBooleanIntegerWriter DEFAULT_INSTANCE = new SQLBooleanIntegerWriter();

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLBooleanIntegerWriter BIT_INSTANCE = new SQLBooleanIntegerWriter(Types.BIT);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLBooleanIntegerWriter BOOLEAN_INSTANCE = new SQLBooleanIntegerWriter(Types.BOOLEAN);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLBooleanIntegerWriter INTEGER_INSTANCE = new SQLBooleanIntegerWriter(Types.INTEGER);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLBooleanIntegerWriter NUMERIC_INSTANCE = new SQLBooleanIntegerWriter(Types.NUMERIC);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLBooleanIntegerWriter DECIMAL_INSTANCE = new SQLBooleanIntegerWriter(Types.DECIMAL);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLBooleanIntegerWriter BIGINT_INSTANCE = new SQLBooleanIntegerWriter(Types.BIGINT);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLBooleanIntegerWriter SMALLINT_INSTANCE = new SQLBooleanIntegerWriter(Types.SMALLINT);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLBooleanIntegerWriter TINYINT_INSTANCE = new SQLBooleanIntegerWriter(Types.TINYINT);

    /**
     * Creates an SQLBooleanIntegerWriter with the default SQL type.
     */
    public SQLBooleanIntegerWriter() {
    }

    /**
     * Creates an SQLBooleanIntegerWriter with the specified SQL type, which must be a valid SQL integer type.
     *
     * @param sqlType the SQL type for the column.
     */
    public SQLBooleanIntegerWriter(int sqlType) throws IllegalArgumentException {
        // Any check of sqlType is left to AbstractNumericSQLWriter. The no-argument constructor
        // keeps that class's default type.
        super(sqlType);
    }

    /**
     * Obtains a boolean value from a ReadableHandle by interpreting the value as a boolean.
     *
     * @param handle if its value is null, returns false.
     * @return the boolean representation of the handle's value.
     * @throws NullPointerException     if handle is null.
     * @throws IllegalArgumentException if handle is const and value is modifiable.
     * @see com.norvono.core.handle.BooleanHandle#interpretValue
     */
    protected boolean obtainValue(final ReadableHandle handle) throws NullPointerException, IllegalArgumentException {
        // This stays false when a handle that is not a BooleanHandle holds no value.
        boolean value = false;
        // A BooleanHandle is read without an isNull check, so its empty case is whatever
        // getBooleanValue returns.
        if (handle instanceof BooleanHandle) {
            value = ((BooleanHandle) handle).getBooleanValue();
        } else {
            if (!handle.isNull()) {
                Object oval = handle.getValue();
                // Any other value type is converted by BooleanHandle.interpretValue, so its rules
                // decide what counts as true.
                value = BooleanHandle.interpretValue(oval);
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
        // Nulls go through setNull with the configured type. obtainValue is reached only for
        // handles with a value, so its false default is not used from here.
        if (handle.isNull()) {
            ps.setNull(columnIndex++, this.getSQLTypeForColumn(0));
        } else {
            boolean value = this.obtainValue(handle);
            // The boolean is boxed and passed to SQLUtilities.setBooleanInt, which does the
            // binding. The index advances exactly once either way; for example, 2 in gives 3 out.
            SQLUtilities.setBooleanInt(columnIndex++, (value) ? Boolean.TRUE : Boolean.FALSE, ps);
        }
        return columnIndex;
    }
}
