package com.norvono.core.sql.reader;

import com.norvono.core.handle.IntegerHandle;
import com.norvono.core.handle.WritableHandle;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads one integer column into a handle. A SQL NULL becomes a null handle value, not zero.
 */
public class SQLIntegerReader
    extends AbstractSQLReader
{
    /**
     * Provide access to a default instance of this class.
     */
    public static final SQLIntegerReader DEFAULT_INSTANCE = new SQLIntegerReader();

    public SQLIntegerReader()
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
        int value;

        // Set our index for use in the operation:
        index = sqlIndex;
        // getInt gives 0 for SQL NULL, so wasNull must be checked straight after this call and
        // before any other column is read. The post-increment makes the return value point one
        // past the consumed column; for example, sqlIndex 3 returns 4.
        value = resultSet.getInt( index++ );

        if( resultSet.wasNull() ) { // Is there a NULL value?
            // Yep...so set to null the contents of the handle:
            handle.setValue( null );
        } else {
            // An IntegerHandle takes the primitive directly. Any other writable handle receives a
            // boxed Integer.
            if( handle instanceof IntegerHandle ) {
                ((IntegerHandle)handle).setValue( value );
            } else {
                handle.setValue( new Integer( value ) );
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
        int value;

        // Set our index for use in the operation:
        index = sqlIndex;
        // This follows the same NULL and index rules as the result set variant.
        value = callableStatement.getInt( index++ );

        if( callableStatement.wasNull() ) { // Is there a NULL value?
            // Yep...so set to null the contents of the handle:
            handle.setValue( null );
        } else {
            if( handle instanceof IntegerHandle ) {
                ((IntegerHandle)handle).setValue( value );
            } else {
                handle.setValue( new Integer( value ) );
            } // endif
        } // endif

        return index;
    }

}
