package com.norvono.core.sql.writer;

import com.norvono.core.handle.ReadableHandle;

import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * An SQLWriter implementation that writes character strings (Strings, StringBuffers, StringBuilders, etc) with
 * an underlying db type of character data (LONGVARCHAR, CLOB, etc.) and writes the string as a CharacterStream rather
 * than using a String as the PreparedStatement input.
 */
public class SQLLargeStringWriter extends AbstractSQLWriter implements SQLWriter {
    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLLargeStringWriter DEFAULT_INSTANCE = new SQLLargeStringWriter();

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLLargeStringWriter CLOB_INSTANCE = new SQLLargeStringWriter(true);

    /**
     * Stores whether clob or long varchar.
     */
    private boolean clob;

    /**
     * Creates an SQLLargeStringWriter without a defined column type, written as a long varchar.
     */
    public SQLLargeStringWriter() {
        // The no-argument form reports LONGVARCHAR.
        this(false);
    }

    /**
     * Creates an SQLLargeStringWriter with a specified clob value.
     *
     * @param clob determines whether written as a Clob.
     */
    public SQLLargeStringWriter(boolean clob) {
        this.clob = clob;
    }

    /**
     * Whether the defined column is or should be a clob or long varchar.
     *
     * @return true if clob and long varchar if false.
     */
    public boolean isBlob() {
        // This reports the clob flag set at construction.
        return this.clob;
    }

    /**
     * Obtains the SQL type for the column.
     *
     * @param columnLength unused.
     * @return The SQL type for this column.
     */
    @Override
    protected int doGetSQLTypeForColumn(int columnLength) {
        // columnLength is ignored, and only the clob flag picks CLOB or LONGVARCHAR.
        return this.isBlob()
                ? Types.CLOB
                : Types.LONGVARCHAR;
    }

    /**
     * Writes data within a ReadableHandle object to the specified PreparedStatement at the specified column index.
     * <p/>
     * The ReadableHandle's value is retrieved as an object and toString() is called.  The String is then written as a
     * character stream.
     *
     * @param handle      the ReadableHandle to be written to the PreparedStatement.
     * @param columnIndex the column index where handle is to be written.
     * @param ps          the PreparedStatement in which the ReadableHandle is to be written.
     * @return the column index after writing the ReadableHandle to the PreparedStatement.
     * @throws SQLException             if writing fails for any reason.
     * @throws NullPointerException     if handle is null.
     * @throws IllegalArgumentException if handle is const and value is modifiable.
     */
    @Override
    public int sqlWrite(final ReadableHandle handle, int columnIndex, PreparedStatement ps) throws SQLException,
            NullPointerException, IllegalArgumentException {
        // Nulls are bound with the CLOB or LONGVARCHAR type, so getValue below is only called for
        // handles that report a value.
        if (handle.isNull()) {
            ps.setNull(columnIndex++, this.getSQLTypeForColumn(0));
        } else {
            // toString is used, so any value type is accepted; a StringBuilder is sent as its
            // current text.
            String value = handle.getValue().toString();
            // The length counts UTF-16 chars, which is what StringReader yields. A character
            // outside the basic plane counts as 2, so "a" plus one emoji gives 3.
            ps.setCharacterStream(columnIndex++, new StringReader(value), value.length());
        }
        return columnIndex;
    }
}
