/*
 * Reads a DATE column into a handle as a java.sql.Date. The getCalendar hook decides whether the
 * plain JDBC getter or the one that takes a Calendar is used.
 */
package com.norvono.core.sql.reader;

import com.norvono.core.handle.WritableHandle;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

public class SQLDateReader
	extends AbstractSQLReader
{
	public static final SQLDateReader DEFAULT_INSTANCE = new SQLDateReader();
	
	public SQLDateReader() {
		super();
	}
	
	public int sqlRead(
		final WritableHandle handle,
		int ordinal,
		final ResultSet rs)
		throws SQLException, NullPointerException, IllegalArgumentException, ClassCastException
	{
		// As written here getCalendar returns null, so the plain getDate is used. A subclass that
		// returns a Calendar makes the driver build the date in that calendar's time zone. The
		// ordinal is advanced inside whichever branch runs.
		final Calendar calendar = getCalendar();
		if( calendar == null ) {
			handle.setValue( rs.getDate( ordinal++ ) );
		} else {
			handle.setValue( rs.getDate( ordinal++, calendar ) );
			
		}
		return ordinal;
	}

	/**
	 * @see com.norvono.core.sql.reader.SQLReader#sqlRead(com.norvono.core.handle.WritableHandle, int, java.sql.CallableStatement)
	 */
	public int sqlRead(
		final WritableHandle handle,
		int ordinal,
		final CallableStatement cs)
		throws SQLException, NullPointerException, IllegalArgumentException, ClassCastException
	{
		final Calendar calendar = getCalendar();
		if( calendar == null ) {
			handle.setValue( cs.getDate( ordinal++ ) );
		} else {
			handle.setValue( cs.getDate( ordinal++, calendar ) );
		}
		return ordinal;
	}

	/**
	 * Override point for subclasses. Returning null selects the getter without a calendar.
	 */
	public Calendar getCalendar()
	{
		return null;
	}

}
