package com.norvono.core.sql.reader;

import com.norvono.core.handle.WritableHandle;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

/**
 * Reads one timestamp column into a handle. There is no wasNull check, so a SQL NULL arrives as
 * the null that getTimestamp returns.
 */
public class SQLTimestampReader
    extends AbstractSQLReader
{
    /**
     * Provide access to a default instance of this class.
     */
    public static final SQLTimestampReader DEFAULT_INSTANCE =
        new SQLTimestampReader();

    public SQLTimestampReader()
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
        Calendar calendar;

        // Set our index for use in the operation:
        index = sqlIndex;

        // Use this calendar object as our seed and calculation basis for the
        // date.
        calendar = this.getCalendar();

        // Without a calendar the driver builds the timestamp in the JVM default time zone. A
        // calendar from getCalendar sets the zone used instead.
        if( calendar == null ) {
            handle.setValue( resultSet.getTimestamp( index++ ) );
        } else {
            handle.setValue( resultSet.getTimestamp( index++, calendar ) );
        }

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
        Calendar calendar;

        // Set our index for use in the operation:
        index = sqlIndex;
        calendar = this.getCalendar();

        if( calendar == null ) {
            handle.setValue( callableStatement.getTimestamp( index++ ) );
        } else {
            handle.setValue( callableStatement.getTimestamp( index++, calendar ) );
        }

        return index;
    }

    /**
     * Consulted on every read by both sqlRead variants. Null means the default time zone, and a
     * subclass overrides this to supply a calendar.
     */
    public Calendar getCalendar()
    {
        return null;
    }

}
