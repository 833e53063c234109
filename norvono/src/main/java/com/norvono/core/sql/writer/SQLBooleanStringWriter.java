package com.norvono.core.sql.writer;

import com.norvono.core.handle.BooleanHandle;
import com.norvono.core.handle.ReadableHandle;
import com.norvono.core.sql.SQLUtilities;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * An SQLWriter implementation that writes boolean data to a PreparedStatement with SQL Type CHAR or VARCHAR.
 * <p/>
 * If the defined column type is CHAR, booleans will be converted to 'T' or 'F'.
 * <p/>
 * If the defined column type is VARCHAR, LONGVARCHAR, booleans will be converted to "TRUE" or "FALSE".
 * <p/>
 * Otherwise, booleans will be converted to "true" or "false".
 */
public class SQLBooleanStringWriter extends AbstractSQLWriter implements SQLWriter {
    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLBooleanStringWriter DEFAULT_INSTANCE = new SQLBooleanStringWriter();

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLBooleanStringWriter VARIABLE_LENGTH_INSTANCE = new SQLBooleanStringWriter(false);

    /**
     * Stores whether char or varchar.
     */
    private boolean fixedLength;

    /**
     * Creates an SQLBooleanStringWriter without a defined column type or length.
     */
    public SQLBooleanStringWriter() {
    }

    /**
     * Creates an SQLBooleanStringWriter without a defined column type or length and whether length is fixed.
     *
     * @param fixedLength whether length is fixed defining whether the column type is CHAR or VARCHAR.
     */
    public SQLBooleanStringWriter(boolean fixedLength) throws IllegalArgumentException {
        // The flag chooses CHAR or VARCHAR for the type reported by doGetSQLTypeForColumn.
        this.fixedLength = fixedLength;
    }

    /**
     * Whether the column is or should be a CHAR type rather than VARCHAR.
     *
     * @return fixed length if true and false if variable length.
     */
    public boolean isFixedLength() {
        return this.fixedLength;
    }

    /**
     * Obtains the SQL type for the column.
     *
     * @param columnLength unused.
     * @return The SQL type for this column.
     */
    @Override
    protected int doGetSQLTypeForColumn(int columnLength) {
        // The no-argument constructor leaves the flag false, so DEFAULT_INSTANCE and
        // VARIABLE_LENGTH_INSTANCE both report VARCHAR.
        return this.isFixedLength()
                ? Types.CHAR
                : Types.VARCHAR;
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
        // Nulls are bound with the CHAR or VARCHAR type above, so only handles holding a value
        // reach obtainValue.
        if (handle.isNull()) {
            ps.setNull(columnIndex++, this.getSQLTypeForColumn(0));
        } else {
            boolean value = this.obtainValue(handle);
            // The text form of the boolean is produced inside SQLUtilities.setBooleanString. The
            // index advances once; for example, 5 in gives 6 out.
            SQLUtilities.setBooleanString(columnIndex++, value ? Boolean.TRUE : Boolean.FALSE, ps);
        }
        return columnIndex;
    }
}
