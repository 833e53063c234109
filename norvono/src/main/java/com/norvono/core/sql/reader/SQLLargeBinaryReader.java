package com.norvono.core.sql.reader;

import com.norvono.core.handle.WritableHandle;
import com.norvono.core.io.IOUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class is a SQLReader which can read large binary data from a
 * result set column.  The value obtained from the SQL source may be a Blob,
 * an InputStream or a byte array.
 */
public class SQLLargeBinaryReader
    extends AbstractSQLReader
{
    /**
     * Provide access to a default instance of this class.  
     */
    public static final SQLLargeBinaryReader DEFAULT_INSTANCE = 
        new SQLLargeBinaryReader();

    /**
     * Provide access to a SQLLargeBinaryReader which converts a 
     * SQL null large binary to an empty array -- specifically not null.
     */
    public static final SQLLargeBinaryReader NULL_CONVERTING_INSTANCE = 
        new SQLLargeBinaryReader( true );

    /**
     * A static empty byte array -- used in converting SQL null values to
     * empty large byte arrays... 
     */
    private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    /**
     * This flag indicates whether or not an SQL null (which was loaded via
     * a call to wasNull) should be converted to an empty byte array prior to 
     * creating the value for storage...
     */
    private boolean convertNull;

    /**
     * Construct a large binary reader which does not convert nulls to
     * empty byte arrays.
     *
     * @see #SQLLargeBinaryReader(boolean)
     */
    public SQLLargeBinaryReader()
    {
        super();
        this.convertNull = false;

        return;
    }

    /**
     * Construct a large binary reader which converts nulls to empty byte
     * arrays if the specified flag is set.  The conversion happens before
     * the interpretValue method is called.
     * 
     * @param convertNull the flag indicating whether or not a sql source null
     * will be converted to an empty byte array.
     *
     * @see #SQLLargeBinaryReader()
     */
    public SQLLargeBinaryReader( final boolean convertNull )
    {
        super();
        this.convertNull = convertNull;

        return;
    }

    /**
     * This method is used to post-process the byte array which was constructed
     * within the sqlRead method.  The default implementation simply returns the
     * byte array.  We intend for subclasses to redefine this method...
     *
     * @param value the byte array obtained from the sql source
     * 
     * @return the object which should be set into the handle by the sqlRead
     * method.
     */
    protected Object interpretValue( final byte[] value )
    {
        // A subclass may return a type other than byte[]. The handle receives it unchanged.
        return value;
    }

    /**
     * Returns true if this large binary reader instance will convert null sql
     * sources to empty byte arrays (not null) upon invocation of its sqlRead
     * method.
     *
     * @return true if this binary reader converts null binary data to empty
     * byte arrays; false otherwise.
     */
    protected boolean isConvertingNull()
    {
        return this.convertNull;
    }

    /**
     * This method encapsulates the necessary logic to access the byte data
     * which is available from the specified SQL object which was obtained
     * from the result set.  Subclasses can readily redefine this method.
     *
     * @param object the object obtained from the result set.
     *
     * @exception SQLException when an error occurs in obtaining the byte data
     * from the SQL object.
     * @exception IOException thrown when reading the stream obtained from
     * the SQL object fails.
     */
    protected byte[] getBytesFromSQLObject( Object object )
    throws SQLException,
        IOException
    {
        InputStream in;
        byte[] data;

        // A Blob is replaced by its binary stream so the InputStream branch below reads it.
        if( object instanceof Blob ) {
            object = ((Blob)object).getBinaryStream();
        }

        if( object instanceof InputStream ) {
            in = (InputStream)object;
            // The stream, whether returned by the driver or taken from a Blob, is closed here
            // whether or not reading its bytes succeeds.
            try {
                data = IOUtilities.readAll( in );
            } finally {
                // cleanup...
                IOUtilities.close( in );
                in = null;
            }
        } else if( object instanceof byte[] ) {
            data = (byte[])object;
        } else {
            // Any other type is rejected here, including null, because instanceof fails for null.
            // sqlRead only calls this for non-NULL columns.
            throw new SQLException(
                "Cannot read a large binary array from the object obtained " +
                "from the result set.  object=[ " + object + " ]"
            );
        }

        return data;
    }

    public int sqlRead( 
        final WritableHandle handle,
        final int sqlIndex,
        final ResultSet resultSet )
    throws SQLException,
        NullPointerException,
        IllegalArgumentException,
        ClassCastException
    {
        int index;
        InputStream in;
        byte[] data;
        Object object;

        // Set our index for use in the operation:
        in = null;
        try {
            index = sqlIndex;
            data = null;

            // getObject is used because the driver may hand back a Blob, an InputStream or a byte
            // array. wasNull must follow this call directly.
            object = resultSet.getObject( index++ );

            // On SQL NULL the object is never inspected, so data stays null.
            if( !resultSet.wasNull() ) {
                data = getBytesFromSQLObject( object );
            } // endif

            // This runs before interpretValue, so a subclass sees an empty array instead of null
            // only when the flag is set. Every converted NULL shares the one zero-length array.
            if((data == null) && this.isConvertingNull() ) {
                data = SQLLargeBinaryReader.EMPTY_BYTE_ARRAY;
            } // endif

            // Whatever interpretValue returns, null included, is stored in the handle.
            handle.setValue( this.interpretValue( data ) );
        } catch( IOException e ) {
            // An IOException from reading the stream is rethrown as SQLException, so callers deal
            // with a single exception type.
            throw new SQLException( "Failed to read from character stream.  " +
                "reason=[ " + e + " ]"
            );
        } finally {
            IOUtilities.close( in );
        } // end try/finally
        // This is one past the consumed column; for example, sqlIndex 4 returns 5.
        return index;
    }

    public int sqlRead (
        final WritableHandle handle,
        final int sqlIndex,
        final CallableStatement callableStatement )
    throws SQLException,
        NullPointerException,
        IllegalArgumentException,
        ClassCastException
    {
        int index;
        InputStream in;
        byte[] data;
        Object object;

        // Set our index for use in the operation:
        in = null;
        try {
            index = sqlIndex;
            data = null;
            // This follows the same rules as the result set variant: one column is consumed, and
            // NULL stays null unless conversion is on.
            object = callableStatement.getObject( index++ );

            if( !callableStatement.wasNull() ) {
                data = getBytesFromSQLObject( object );
            } // endif

            if((data == null) && this.isConvertingNull() ) {
                data = SQLLargeBinaryReader.EMPTY_BYTE_ARRAY;
            } // endif
            handle.setValue( this.interpretValue( data ) );
        } catch( IOException e ) {
            throw new SQLException( "Failed to read from character stream.  " +
                "reason=[ " + e + " ]"
            );
        } finally {
            IOUtilities.close( in );
        } // end try/finally
        return index;
    }

}
