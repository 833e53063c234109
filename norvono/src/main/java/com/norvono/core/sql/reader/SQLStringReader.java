package com.norvono.core.sql.reader;

import com.norvono.core.handle.WritableHandle;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class is a SQLReader which reads a string value from a result set
 * or callable statement.
 */
public class SQLStringReader
    extends AbstractSQLReader
{
    /**
     * Provide access to a default instance of this class.
     */
    public static final SQLStringReader DEFAULT_INSTANCE = new SQLStringReader();

    /**
     * Provide access to a SQLStringReader which converts a SQL null string
     * to an empty string...
     */
    public static final SQLStringReader NULL_CONVERTING_INSTANCE =
        new SQLStringReader( true );

    /**
     * This flag indicates wether or not an SQL null should be converted to
     * an empty Java string prior to creating the value for storage...
     */
    private boolean convertNull;

    /**
     * Construct a string reader which does not convert nulls to empty strings.
     *
     * @see #SQLStringReader(boolean)
     */
    public SQLStringReader()
    {
        super();
        this.convertNull = false;

        return; // for emphasis
    }

    /**
     * Construct a string reader which converts nulls to empty strings if the
     * specified flag is set.  The conversion happens before the
     * interpretValue method is called.
     *
     * @param convertNull the flag indicating wether or not a sql source null
     * will be converted to an empty java string ("").
     *
     * @see #SQLStringReader()
     */
    public SQLStringReader( final boolean convertNull )
    {
        super();
        this.convertNull = convertNull;

        return; // for emphasis
    }

    /**
     * This method is used to post-process the string which was obtained from
     * the sql source.  The default implementation simply returns the value.
     * We intend for subclasses to redefine this method...
     *
     * @param value the string obtained from the sql source
     *
     * @return the object which should be set into the handle by the sqlRead
     * method.
     */
    protected String interpretValue( final String value )
    {
        return value;
    }

    /**
     * Returns true if this string reader instance will convert null sql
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
        String value;

        // Set our index for use in the operation:
        index = sqlIndex;

        // getString itself returns null for SQL NULL, so no wasNull call is needed. The
        // post-increment makes the return value one past this column.
        value = resultSet.getString( index++ );

        // This runs before interpretValue, so a converted NULL and a stored empty string reach a
        // subclass identically.
        if( (value == null) && this.isConvertingNull() ) { 
            // DB field value is a NULL string
            value = "";
        }

        // A subclass may return null even for a non-NULL column. Its result is stored as is.
        value = this.interpretValue( value );

        handle.setValue( value );

        // This is one past the consumed column; for example, sqlIndex 3 returns 4.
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
        String value;

        // Set our index for use in the operation:
        index = sqlIndex;
 
        value = callableStatement.getString( index++ );
        // This follows the same conversion and interpretation order as the result set variant.
        if( (value == null) && this.isConvertingNull() ) {
            // DB field value is a NULL string
            value = "";
        }

        value = this.interpretValue( value );

        handle.setValue( value );

        return index;
    }

}
