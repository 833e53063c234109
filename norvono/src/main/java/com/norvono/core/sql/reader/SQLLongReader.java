package com.norvono.core.sql.reader;

import com.norvono.core.handle.LongHandle;
import com.norvono.core.handle.WritableHandle;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads one long column into a handle. A SQL NULL becomes a null handle value, not zero.
 */
public class SQLLongReader
    extends AbstractSQLReader
{
    /**
     * Provide access to a default instance of this class.
     */
    public static final SQLLongReader DEFAULT_INSTANCE = new SQLLongReader();

    public SQLLongReader()
    {
        super();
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
        long value;

        // Set our index for use in the operation:
        index = sqlIndex;
        // getLong gives 0 for SQL NULL, so wasNull must be checked straight after this call. The
        // post-increment makes the return value one past the consumed column; for example,
        // sqlIndex 2 returns 3.
        value = resultSet.getLong( index++ );

        if( resultSet.wasNull() ) { // Is there a NULL value?
            // Yep...so set to null the contents of the handle:
            handle.setValue( null );
        } else {
            // A LongHandle takes the primitive directly. Any other writable handle receives a
            // boxed Long.
            if( handle instanceof LongHandle ) {
                ((LongHandle)handle).setValue( value );
            } else {
                handle.setValue( new Long( value ) );
            } // endif
        } // endif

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
        long value;

        // Set our index for use in the operation:
        index = sqlIndex;
        // This follows the same NULL and index rules as the result set variant.
        value = callableStatement.getLong( index++ );

        if( callableStatement.wasNull() ) { // Is there a NULL value?
            // Yep...so set to null the contents of the handle:
            handle.setValue( null );
        } else {
            if( handle instanceof LongHandle ) {
                ((LongHandle)handle).setValue( value );
            } else {
                handle.setValue( new Long( value ) );
            } // endif
        } // endif

        return index;
    }

}
