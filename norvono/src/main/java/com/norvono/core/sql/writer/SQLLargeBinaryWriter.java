package com.norvono.core.sql.writer;

import com.norvono.core.handle.ReadableHandle;

import java.io.ByteArrayInputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * An SQLWriter implementation that writes binary/byte[] data to a PreparedStatement as a binary stream.
 */
public class SQLLargeBinaryWriter extends AbstractSQLWriter implements SQLWriter {
    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLLargeBinaryWriter DEFAULT_INSTANCE = new SQLLargeBinaryWriter();

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLLargeBinaryWriter BLOB_INSTANCE = new SQLLargeBinaryWriter(true);

    /**
     * Stores whether long binary or blob.
     */
    private boolean blob;

    /**
     * Creates an SQLLargeBinaryWriter without a defined column type or length.
     */
    public SQLLargeBinaryWriter() {
        // The no-argument form reports LONGVARBINARY.
        this(false);
    }

    /**
     * Creates an SQLLargeBinaryWriter without a defined column type or length.
     *
     * @param blob whether the column is or should be a blob or long binary.
     */
    public SQLLargeBinaryWriter(boolean blob) {
        // The flag only picks BLOB or LONGVARBINARY for NULL; data is always sent through
        // setBinaryStream.
        this.blob = blob;
    }

    /**
     * Whether the defined column is or should be a blob or long binary.
     *
     * @return blob if true and false if long binary.
     */
    public boolean isBlob() {
        return this.blob;
    }

    /**
     * Obtains the SQL type for the column.
     *
     * @param columnLength unused.
     * @return The SQL type for this column.
     */
    @Override
    protected int doGetSQLTypeForColumn(int columnLength) {
        return this.isBlob()
                ? Types.BLOB
                : Types.LONGVARBINARY;
    }

    /**
     * Writes data within a ReadableHandle object to the specified PreparedStatement at the specified column index.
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
        // Nulls are bound with the BLOB or LONGVARBINARY type before any conversion is tried.
        if (handle.isNull()) {
            ps.setNull(columnIndex++, this.getSQLTypeForColumn(0));
        } else {
            // This uses the same conversion as SQLBinaryWriter, so strings and other Serializable
            // values are stored in serialized form.
            byte[] value = SQLBinaryWriter.getBytesFromHandle(handle);
            // The stream wraps the array without copying, and the int length tells the driver how
            // many bytes to read; a 10-byte array is sent as 10.
            ps.setBinaryStream(columnIndex++, new ByteArrayInputStream(value), value.length);
        }
        return columnIndex;
    }
}
