package com.norvono.core.sql.reader;

import com.norvono.core.handle.ShortHandle;
import com.norvono.core.handle.WritableHandle;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads one short column into a handle. A SQL NULL becomes a null handle value, not zero.
 */
public class SQLShortReader
    extends AbstractSQLReader
{
    /**
     * Provide access to a default instance of this class.
     */
    public static final SQLShortReader DEFAULT_INSTANCE = new SQLShortReader();

    public SQLShortReader()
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
        short value;

        // Set our index for use in the operation:
        index = sqlIndex;
        // getShort gives 0 for SQL NULL, so wasNull must be checked straight after this call. The
        // post-increment makes the return value one past the consumed column; for example,
        // sqlIndex 6 returns 7.
        value = resultSet.getShort( index++ );

        if( resultSet.wasNull() ) { // Is there a NULL value?
            // Yep...so set to null the value of the handle:
            handle.setValue( null );
        } else {
            // A ShortHandle takes the primitive directly. Any other writable handle receives a
            // boxed Short.
            if( handle instanceof ShortHandle ) {
                ((ShortHandle)handle).setValue( value );
            } else {
                handle.setValue( new Short( value ) );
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
        short value;

        // Set our index for use in the operation:
        index = sqlIndex;
        // This follows the same NULL and index rules as the result set variant.
        value = callableStatement.getShort( index++ );

        if( callableStatement.wasNull() ) { // Is there a NULL value?
            // Yep...so set to null the value of the handle:
            handle.setValue( null );
        } else {
            if( handle instanceof ShortHandle ) {
                ((ShortHandle)handle).setValue( value );
            } else {
                handle.setValue( new Short( value ) );
            } // endif
        } // endif

        return index;
    }


}
