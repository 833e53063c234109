package com.norvono.core.sql.writer;

import com.norvono.core.handle.ReadableHandle;
import com.norvono.core.handle.SQLDateHandle;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * An SQLWriter implementation that writes Date data to a PreparedStatement.
 */
public class SQLDateWriter extends AbstractSQLWriter implements SQLWriter {
    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLDateWriter DEFAULT_INSTANCE = new SQLDateWriter();

    /**
     * Creates an SQLDateWriter without a defined column type or length.
     */
    public SQLDateWriter() {
    }

    /**
     * Obtains the SQL type for the column.
     *
     * @param columnLength unused.
     * @return The SQL type for this column.
     */
    @Override
    protected int doGetSQLTypeForColumn(int columnLength) {
        // The type is always DATE, and columnLength is ignored.
        return Types.DATE;
    }

    /**
     * Obtains a Date object from the value held by the ReadableHandle object.
     *
     * @param handle the ReadableHandle to be written out.
     * @return The Date object, or null if the handle's value is null.
     * @throws NullPointerException     if handle is null.
     * @throws IllegalArgumentException if handle is const and value is modifiable.
     * @see com.norvono.core.handle.SQLDateHandle#interpretValue
     */
    protected Date obtainValue(final ReadableHandle handle) throws NullPointerException, IllegalArgumentException {
        // This returns null for a handle without a value. A null handle throws
        // NullPointerException here.
        if (handle.isNull()) return null;
        // Conversion from other value types is left to SQLDateHandle.interpretValue.
        return SQLDateHandle.interpretValue(handle.getValue());
    }

    /**
     * Writes date data within a ReadableHandle object to the specified PreparedStatement at the specified column index.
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
     * @see java.sql.PreparedStatement#setDate
     */
    @Override
    public int sqlWrite(final ReadableHandle handle, int columnIndex, PreparedStatement ps) throws SQLException,
            NullPointerException, IllegalArgumentException {
        // Nulls are bound through setNull with DATE, so setDate below only sees handles that hold
        // a value.
        if (handle.isNull()) {
            ps.setNull(columnIndex++, this.getSQLTypeForColumn(0));
        } else {
            Date value = this.obtainValue(handle);
            // The returned index is one past the bound parameter; for example, 4 in gives 5 out.
            ps.setDate(columnIndex++, value);
        }
        return columnIndex;
    }
}
