package com.norvono.core.sql.reader;

import com.norvono.core.handle.WritableHandle;
import com.norvono.core.io.IOUtilities;

import java.io.IOException;
import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class is a SQLReader which can read large character data from a
 * result set column.  The value obtained from the SQL source may be a Clob,
 * a Reader or a String.
 */
public class SQLLargeStringReader
    extends AbstractSQLReader
{
    /**
     * Provide access to a default instance of this class.  
     */
    public static final SQLLargeStringReader DEFAULT_INSTANCE = 
        new SQLLargeStringReader();

    /**
     * Provide access to a SQLLargeStringReader which converts a 
     * SQL null string to an empty string...
     */
    public static final SQLLargeStringReader NULL_CONVERTING_INSTANCE = 
        new SQLLargeStringReader( true );

    /**
     * This flag indicates wether or not an SQL null (which was loaded via
     * a call to wasNull) should be converted to an empty Java string prior to 
     * creating the value for storage...
     */
    private boolean convertNull;

    /**
     * Construct a string reader which does not convert nulls to empty strings
     *
     * @see #SQLLargeStringReader(boolean)
     */
    public SQLLargeStringReader()
    {
        super();
        this.convertNull = false;

        return;
    }

    /**
     * Construct a string reader which converts nulls to empty strings if the 
     * specified flag is set.  The conversion happens before the
     * interpretValue method is called.
     * 
     * @param convertNull the flag indicating wether or not a sql source null
     * will be converted to an empty java string ("").
     *
     * @see #SQLLargeStringReader()
     */
    public SQLLargeStringReader( final boolean convertNull )
    {
        super();
        this.convertNull = convertNull;

        return;
    }

    /**
     * This method is used to post-process the string which was constructed
     * within the sqlRead method.  The default implementation simply returns the
     * string.  We intend for subclasses to redefine this method...
     *
     * @param value the string obtained from the sql source
     * 
     * @return the object which should be set into the handle by the sqlRead
     * method.
     */
    protected String interpretValue( final String value )
    {
        // A subclass may rewrite the string. The handle receives the result unchanged.
        return value;
    }

    /**
     * Returns true if this large string reader instance will convert null sql
     * sources to empty strings (not null) upon invocation of its sqlRead
     * method.
     *
     * @return true if this string converts null sql sources to empty strings;
     * false otherwise.
     */
    protected boolean isConvertingNull()
    {
        return this.convertNull;
    }

    /**
     * This method encapsulates the necessary logic to access the character
     * data which is available from the specified SQL object which was obtained
     * from the result set.  Subclasses can readily redefine this method.
     *
     * @param object the object obtained from the result set.
     *
     * @exception SQLException when an error occurs in obtaining the character
     * data from the SQL object.
     * @exception IOException thrown when reading the character stream obtained
     * from the SQL object fails.
     */
    protected String getStringFromSQLObject( Object object )
    throws SQLException,
        IOException
    {
        Reader reader;
        String data;

        // A Clob is replaced by its character stream so the Reader branch below reads it.
        if( object instanceof Clob ) {
            object = ((Clob)object).getCharacterStream();
        }

        if( object instanceof Reader ) {
            reader = (Reader)object;
            // The reader, whether returned by the driver or taken from a Clob, is closed here
            // whether or not reading its characters succeeds.
            try {
                data = IOUtilities.readAll( reader );
            } finally {
                // cleanup...
                IOUtilities.close( reader );
            }
            reader = null;
        } else if( object instanceof String ) {
            data = (String)object;
        } else {
            // Any other type is rejected here, including null. sqlRead only calls this for
            // non-NULL columns.
            throw new SQLException(
                "Cannot read a large string from the object obtained from " +
                "the result set.  object=[ " + object + " ]"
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
        Reader reader;
        String data;
        Object object;

        // Set our index for use in the operation:
        reader = null;
        try {
            index = sqlIndex;
            data = null;

            // getObject is used because the driver may hand back a Clob, a Reader or a String.
            // wasNull must follow this call directly.
            object = resultSet.getObject( index++ );

            // On SQL NULL the object is never inspected, so data stays null.
            if( !resultSet.wasNull() ) {
                data = getStringFromSQLObject( object );
            } // endif

            // This runs before interpretValue, so a subclass sees "" instead of null only when the
            // flag is set. A converted NULL then looks the same as a stored empty string.
            if((data == null) && this.isConvertingNull() ) {
                data = "";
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
            IOUtilities.close( reader );
        } // end try/finally
        // This is one past the consumed column; for example, sqlIndex 2 returns 3.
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
        Reader reader;
        String data;
        Object object;

        // Set our index for use in the operation:
        reader = null;
        try {
            index = sqlIndex;
            data = null;
            // This follows the same rules as the result set variant: one column is consumed, and
            // NULL stays null unless conversion is on.
            object = callableStatement.getObject( index++ );

            if( !callableStatement.wasNull() ) {
                data = getStringFromSQLObject( object );
            } // endif

            if((data == null) && this.isConvertingNull() ) {
                data = "";
            } // endif
            handle.setValue( this.interpretValue( data ) );
        } catch( IOException e ) {
            throw new SQLException( "Failed to read from character stream.  " +
                "reason=[ " + e + " ]"
            );
        } finally {
            IOUtilities.close( reader );
        } // end try/finally
        return index;
    }

}
