package com.norvono.core.sql.writer;

import com.norvono.core.handle.ByteHandle;
import com.norvono.core.handle.ReadableHandle;
import com.norvono.core.io.IOUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * An SQLWriter implementation that writes binary/byte[] data to a PreparedStatement.
 */
public class SQLBinaryWriter extends AbstractSQLWriter implements SQLWriter {
    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLBinaryWriter DEFAULT_INSTANCE = new SQLBinaryWriter();

    /**
     * Static public instance that may be used to avoid allocating another instance.
     */
    public static final SQLBinaryWriter FIXED_LENGTH_INSTANCE = new SQLBinaryWriter(true);

    /**
     * Stores whether binary or varbinary.
     */
    private boolean fixedLength;

    /**
     * Creates an SQLBinaryWriter without a defined column type or length.
     */
    public SQLBinaryWriter() {
        // The no-argument form is variable length, so DEFAULT_INSTANCE reports VARBINARY.
        this(false);
    }

    /**
     * Creates an SQLBinaryWriter without a defined column type or length.
     *
     * @param fixedLength whether the column is or should be binary or varbinary.
     */
    public SQLBinaryWriter(boolean fixedLength) throws IllegalArgumentException {
        // The flag is read only by doGetSQLTypeForColumn. sqlWrite binds the same bytes through
        // setBytes either way, so the flag changes only the type given with a NULL.
        this.fixedLength = fixedLength;
    }

    /**
     * Whether the defined column is or should be binary or varbinary.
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
        // columnLength plays no part here. Only the flag picks BINARY or VARBINARY.
        return this.isFixedLength()
                ? Types.BINARY
                : Types.VARBINARY;
    }

    /**
     * Internal method to assist in obtaining byte array values from the ReadableHandle's value.
     *
     * @throws NullPointerException     if handle is null.
     * @throws IllegalArgumentException if handle is const and value is modifiable.
     */
    protected byte[] obtainValue(final ReadableHandle handle) throws NullPointerException, IllegalArgumentException {
        // This is an instance hook, so a subclass can change the conversion without touching
        // sqlWrite.
        return getBytesFromHandle(handle);
    }

    /**
     * Obtains the byte array value from a ReadableHandle.
     * <p/>
     * NOTE: If the specified handle is a ByteHandle, the value of the handle will be returned as a byte[] of
     * length 1.  Specifying handles of this nature (or the purpose of this utility method) may be less efficient than
     * directly using ByteHandle methods.
     * <BR/>
     * Specifying a const handle with a value that is modifiable may cause generation of an
     * IllegalArgumentException.
     * <p/>
     * If the handle's value is null, returns null.
     * <p/>
     * NOTE: Use "isNull" to determine the difference between a null handle and array and a handle that has a null or
     * emptyarray.
     *
     * @param handle the handle to read; if its value is null, returns null.
     * @return the byte array form of the handle's value.
     * @throws NullPointerException     if handle is null.
     * @throws IllegalArgumentException if handle is const and value is modifiable.
     */
    public static byte[] getBytesFromHandle(final ReadableHandle handle)
            throws NullPointerException, IllegalArgumentException {
        byte[] value = null;
        // A null handle throws NullPointerException here. A handle that reports no value gives a
        // null array.
        if (!handle.isNull()) {
            // ByteHandle is tested before getValue so its primitive is read directly, giving a
            // one-element array; for example, 7 becomes {7}.
            if (handle instanceof ByteHandle) {
                byte bytevalue = ((ByteHandle) handle).getByteValue();
                value = new byte[]{bytevalue};
            } else {
                Object rval = handle.getValue();
                if (rval instanceof byte[]) {
                    // The held array is returned as is, not copied, so later writes to it by the
                    // handle's owner show through.
                    value = (byte[]) rval;
                } else if (rval instanceof Byte) {
                    value = new byte[]{(Byte) rval};
                } else if (rval instanceof ByteArrayOutputStream) {
                    // This takes a snapshot of only what has been written to the stream so far.
                    value = ((ByteArrayOutputStream) rval).toByteArray();
                } else if (rval instanceof InputStream) {
                    try {
                        // Reading consumes the stream. An IOException is rethrown as
                        // IllegalArgumentException so callers face only the declared exceptions.
                        value = IOUtilities.readAll((InputStream) rval);
                    } catch (IOException e) {
                        throw new IllegalArgumentException(
                                "Unable to convert value to a " + "byte array due to IOException.  exception=[ " + e +
                                        " ]");
                    }
                } else {
                    // Strings, numbers and other Serializable values land here and are stored in
                    // Java serialized form, not as their text. Only non-serializable values reach
                    // the toString branch.
                    if (rval instanceof Serializable) {
                        ByteArrayOutputStream baos = null;
                        ObjectOutputStream oos = null;
                        try {
                            // 8192 is only the starting capacity; the buffer grows for larger
                            // objects.
                            baos = new ByteArrayOutputStream(8192);
                            oos = new ObjectOutputStream(baos);
                            oos.writeObject(rval);
                            // ObjectOutputStream buffers block data, so it must be flushed before
                            // the bytes are taken.
                            oos.flush();
                            value = baos.toByteArray();
                        } catch (IOException e) {
                            throw new IllegalArgumentException(
                                    "Unable to convert value to a byte array due to IOException." + "  exception=[ "
                                            + e + " ]");
                        } finally {
                            IOUtilities.close(oos);
                            IOUtilities.close(baos);
                        }
                    } else {
                        // This is encoded with the platform default charset, so the bytes can
                        // differ between JVMs.
                        value = rval.toString().getBytes();
                    }
                }
            }
        }
        return value;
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
        // A handle without a value is bound as SQL NULL with this writer's type. The 0 is ignored
        // by doGetSQLTypeForColumn.
        if (handle.isNull()) {
            ps.setNull(columnIndex++, this.getSQLTypeForColumn(0));
        } else {
            byte[] value = this.obtainValue(handle);
            // The post-increment binds at the given index and returns the next one; called with 3,
            // it sets parameter 3 and returns 4.
            ps.setBytes(columnIndex++, value);
        }
        return columnIndex;
    }
}
