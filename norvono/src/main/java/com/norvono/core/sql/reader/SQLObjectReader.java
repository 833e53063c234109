package com.norvono.core.sql.reader;

import com.norvono.core.handle.WritableHandle;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * This reader class simply reads the object obtained by invoking the
 * getObject method on the specified result set or callable statement.
 * This class is thread-safe and reentrant as long as subclasses do not
 * hold state or violate threading rules.
 *
 * @note this class does not call the wasNull method to determine if a 
 * translation should occur.
 */
public class SQLObjectReader
    extends AbstractSQLReader
{
    /**
     * Obtain a reference to a default instance of this class.
     */
    public static final SQLObjectReader DEFAULT_INSTANCE = 
        new SQLObjectReader();

    /**
     * Construct an instance of this class.
     */
    public SQLObjectReader()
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
        Map mapping;

        index = sqlIndex;
        // The type map is asked for on every read, so a subclass can supply a different one per
        // call. Null selects the one-argument getObject.
        mapping = this.getTypeMap();

        if( mapping == null ) {
            // There is no wasNull check here. A SQL NULL reaches the handle as whatever getObject
            // returns, which JDBC defines as null.
            handle.setValue( resultSet.getObject( index++ ) );
        } else {
            handle.setValue( resultSet.getObject( index++, mapping ) );
        }
        // This is one past the consumed column; for example, sqlIndex 1 returns 2.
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
        Map mapping;

        index = sqlIndex;
        mapping = this.getTypeMap();

        if( mapping == null ) {
            handle.setValue( callableStatement.getObject( index++ ) );
        } else {
            // This follows the same type map choice as the result set variant.
            handle.setValue( callableStatement.getObject( index++, mapping ) );
        }
        return index;
    }


    //*************************************************************************
    //* Public Methods:
    //*************************************************************************
    
    /**
     * This method supplies the type map which associates the SQL types with
     * the Java types.  The default implementation returns null, in which case
     * the type map of the SQL source is used.
     * 
     * @return the type map, or null.
     */
    public Map getTypeMap()
    {
        // Null keeps the source's own type map. A subclass returning a map switches both sqlRead
        // variants to the mapped getObject.
        return null;
    }
}
