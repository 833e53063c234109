package com.norvono.core.sql.writer;

import com.norvono.core.handle.BooleanHandle;
import com.norvono.core.handle.ReadableHandle;
import com.norvono.core.sql.SQLUtilities;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * An SQLWriter implementation that writes boolean data to a PreparedStatement with SQL Type BOOLEAN or BIT.
 * <p/>
 * The SQLType may be provides as BIT, BOOLEAN, or any other SQL integer type extended by various implementations.
 *
 * @see SQLUtilities
 */
public class SQLBooleanWriter extends AbstractSQLWriter implements SQLWriter {
    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLBooleanWriter DEFAULT_INSTANCE = new SQLBooleanWriter();

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLBooleanWriter BIT_INSTANCE = new SQLBooleanWriter(Types.BIT);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLBooleanWriter BOOLEAN_INSTANCE = new SQLBooleanWriter(Types.BOOLEAN);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLBooleanWriter INTEGER_INSTANCE = new SQLBooleanWriter(Types.INTEGER);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLBooleanWriter NUMERIC_INSTANCE = new SQLBooleanWriter(Types.NUMERIC);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLBooleanWriter DECIMAL_INSTANCE = new SQLBooleanWriter(Types.DECIMAL);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLBooleanWriter BIGINT_INSTANCE = new SQLBooleanWriter(Types.BIGINT);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLBooleanWriter SMALLINT_INSTANCE = new SQLBooleanWriter(Types.SMALLINT);

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLBooleanWriter TINYINT_INSTANCE = new SQLBooleanWriter(Types.TINYINT);

    /**
     * The SQL type for this column.
     */
    private int sqlTypeForColumn;

    /**
     * Creates an SQLBooleanWriter with SQL type BOOLEAN.
     */
    public SQLBooleanWriter() {
        // The no-argument form binds NULLs with Types.BOOLEAN.
        this(Types.BOOLEAN);
    }

    /**
     * Creates an SQLBooleanWriter with the specified SQL type, which must be a valid SQL type.
     *
     * @param sqlType the SQL type for the column.
     */
    public SQLBooleanWriter(int sqlType) throws IllegalArgumentException {
        // The type is checked before it is stored, so an invalid value leaves no instance. For the
        // static instances above, such a failure would surface as ExceptionInInitializerError when
        // the class loads.
        if (!SQLUtilities.checkSQLType(sqlType))
            throw new IllegalArgumentException("The specified SQL type is not valid.  sqlType=[ " + sqlType + " ]");
        // The stored type is used only when binding NULL; values that are present always go
        // through setBoolean.
        this.sqlTypeForColumn = sqlType;
    }

    /**
     * Obtains the SQL type for the column.
     *
     * @param columnLength unused.
     * @return The SQL type for this column.
     * @see #sqlTypeForColumn
     */
    @Override
    protected int doGetSQLTypeForColumn(int columnLength) {
        // columnLength is ignored, and the type fixed at construction is returned.
        return this.sqlTypeForColumn;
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
        // A BooleanHandle is read without an isNull check, so its empty case is left to
        // getBooleanValue.
        if (handle instanceof BooleanHandle) {
            value = ((BooleanHandle) handle).getBooleanValue();
        } else {
            if (!handle.isNull()) {
                Object oval = handle.getValue();
                // Other value types are converted by BooleanHandle.interpretValue, whose rules
                // decide true or false.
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
        // Nulls are bound with the configured type, so obtainValue only sees handles holding a
        // value.
        if (handle.isNull()) {
            ps.setNull(columnIndex++, this.getSQLTypeForColumn(0));
        } else {
            boolean value = this.obtainValue(handle);
            // Whatever type was configured, the value is bound with setBoolean, so for
            // INTEGER_INSTANCE or DECIMAL_INSTANCE the driver does the conversion.
            ps.setBoolean(columnIndex++, value);
        }
        return columnIndex;
    }
}
