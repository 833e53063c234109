package com.norvono.core.handle;

import com.norvono.core.time.TemporalRange;
import com.norvono.core.time.TimeUtilities;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Implementation of a {@link Handle} in which the backing value is a java.sql.Timestamp.
 * The java.sql.Timestamp is expected to be maintained immutably.  This implies that the
 * handle keeps the underlying instance immutable, creating copies of this instance when
 * new values are set.
 *
 */
public class SQLTimestampHandle
		extends AbstractHandle
		implements Handle, Cloneable, Serializable
{
	
	/* ************************************************************
	 *      INSTANCE VARIABLES
	 * ************************************************************/

	/** Most current value of the handle.
	 * A copy of the timestamp is kept to preserve immutability of the instance.
	 */
	private Timestamp value;
	
	/** Range (in time) of values to set on the handle. */
	private TemporalRange range;

	
	
	/* ************************************************************
	 *      CONSTRUCTORS
	 * ************************************************************/

	/**
	 * Creates a null, nullable SQLTimestampHandle with a range of {@link TemporalRange#ALL}.
	 */
	public SQLTimestampHandle()
	{
		// create a handle that is null and has range checking...
		this( ( Timestamp )null, true, null );
	}

	
	/**
	 * Creates a null, nullable SQLTimestampHandle with the specified range.
	 * @param range the range (in time) of allowable values for this handle.  If
	 * this range is null, then the handle has no range checking.
	 */
	public SQLTimestampHandle( TemporalRange range )
	{
		// create a handle that is null and has range checking...
		this( ( Timestamp )null, true, range );
	}
	

	/**
	 * Creates a nullable handle with the given initial value and TemporalRange.ALL.
	 */
	public SQLTimestampHandle( Timestamp value )
			throws NullPointerException
	{
		this( value, true );
	}
	
	/**
	 * With no range given, TemporalRange.ALL applies. A null value throws NullPointerException
	 * when nullableValue is false.
	 */
	public SQLTimestampHandle( Timestamp value, boolean nullableValue )
			throws NullPointerException
	{
		this( value, nullableValue, null );
	}
	
	/**
	 * Creates a nullable handle whose non-null initial value must lie in the given range.
	 */
	public SQLTimestampHandle( Timestamp value, TemporalRange range )
		throws IllegalArgumentException
	{
		this( value, true, range );
	}
	
	/**
	 * Creates an SQLTimestampHandle with the specified initial value and range.
	 * No modifications are made to the referenced java.sql.Timestamp instance,
	 * and the value of this Handle is set to a copy of the reference instance.
	 * @param value the initial value of the handle, in UTC time.
	 * @param nullableValue the nullability of the handle.
	 * @param range the range (of time) that this handle must fall under.  If
	 * this range is null, then no range checking is done.
	 * @exception NullPointerException thrown if the private <i>nullableValue</i> field
	 * is false and <i>value</i> is null.
	 * @see {@link TimeUtilities#unmodifiableSQLTimestamp(java.sql.Timestamp)}
	 */
	public SQLTimestampHandle( Timestamp value, boolean nullableValue, TemporalRange range )
			throws NullPointerException, IllegalArgumentException
	{
		super( nullableValue );
	
		// Nullability is checked before the range, so a null value on a non-nullable handle throws
		// NullPointerException.
		if( !nullableValue && value == null ) {
			throw new NullPointerException( "The specified initial value cannot be null if the specified nullability is false." );
		}

		// The caller's instance is range checked before it is wrapped. A null value or a null
		// range skips the check.
		if( ( value != null ) && ( range != null ) && ( !range.contains( value ) ) ) {
			throw new IllegalArgumentException(
					"The specified value does not fall within the specified range.  value={ " + value + " }"
					+ ", range={ " + range + " }" );
		}

		// The now-encapsulated instance has its own reference of the java.sql.Timestamp
		this.value = TimeUtilities.unmodifiableSQLTimestamp( value );
		// A null range becomes TemporalRange.ALL, so getRange() never returns null and doSetValue
		// calls contains() without a null check.
		this.range = ( range == null ) ? TemporalRange.ALL : range;
	}

	
	
	
	
	
	/* ************************************************************
	 *		ACCESSOR METHODS
	 * ************************************************************/


	 /** 
	  * Overloaded to pluck the java.sql.Timestamp value.
	  * @return the current SQLTimestamp field value
	  */
	 @Override
	 public Object getValue()
	 {
	 	// Returns the held reference directly; it is null when the handle is null.
	 	return getSQLTimestampValue();
	 }

	 /**
	  * As identified by this Handle, the type of this class is java.sql.Timestamp, regardless
	  * of whether the handle is currently null.
	  * @return java.sql.Timestamp
	  */
	 @Override
	 public final Class getValueType()
	 {
	 	return java.sql.Timestamp.class;
	 }
	
	
	/**
	 * Returns true iff <i>value</i> is null.
	 * @return true if it is currently null, false otherwise.
	 */
	@Override
	public boolean isNull()
	{
		return ( getValue() == null );
	}
	
	
	
	
	
	
	

	/**
	 * Returns the value stored in this handle as a java.sql.Timestamp.  The
	 * returned instance is immutable.
	 * @return a java.sql.Timestamp object representing the value of this field.
	 */
	public java.sql.Timestamp getSQLTimestampValue()
	{
		return this.value;
	}

	
	
	/**
	 * Returns the TemporalRange specified during construction.  This is the temporal range that
	 * this handle must fall under when values are set.  This will be non-null.
	 * @return the temporal range that this handle must fall under when values are set.
	 */
	public TemporalRange getRange()
	{
		return this.range;
	}
	
	

	/**
	 * Overriden to support range checking.  The specified object is converted
	 * to a java.sql.Timestamp instance.
	 * @exception IllegalArgumentException thrown if the specified value (as a java.sql.Timestamp)
	 * is outside of the Legal range.
	 * @see {@link #interpretValue(Object)}
	 */
	@Override
	protected void doSetValue( Object object )
			throws IllegalArgumentException
	{
		if( object == null ) {
			// Null is stored without a range check. Nullability is not checked in this method.
			this.value = ( java.sql.Timestamp )null;
			return;
		}

		// The value must be valid under the specified Renge:
		java.sql.Timestamp timestamp = interpretValue( object );
		TemporalRange range = getRange();

		// The range is tested on the converted timestamp. When the test fails, the previous value
		// is kept.
		if( !range.contains( timestamp ) ) {
			throw new IllegalArgumentException(
				"The specified java.sql.Timestamp is not within the legal range of values for this handle."
				+ "  value={ " + timestamp + " }"
				+ ", range={ " + range + " }" );
		}
		
		this.value = timestamp;
		return;
	}

	/**
	 * Provides overloaded property setting by interpretting the specified object
	 * as a valid java.sql.Timestamp value before setting it on the underlying
	 * field.
	 * <i>No range checking occurs within this method
	 * (namely because we don't know the range that should be applied to the value).</i>
	 * @throws NullPointerException thrown if the specified object is null.
	 * @throws IllegalArgumentException thrown if the object is non-null and cannot
	 * be converted to a valid java.sql.Timestamp value.
	 */
	public static java.sql.Timestamp interpretValue( Object object )
			throws NullPointerException, IllegalArgumentException
	{
		if( object == null ) {
			throw new NullPointerException( "The specified value cannot be null." );
		}

		// java.sql.Timestamp must be tested before java.util.Date because it is a subclass; in the
		// other order it would take the millisecond branch.
		if( object instanceof java.sql.Timestamp ) {
			return TimeUtilities.unmodifiableSQLTimestamp( ( java.sql.Timestamp )object );
		}

		// Next, handle the case in which a java.util.Date is provided
		// to be converted to a java.sql.Timestamp:
		if( object instanceof java.util.Date ) {
			// Any other java.util.Date, including java.sql.Date and java.sql.Time, is rebuilt from
			// its millisecond time.
			return TimeUtilities.unmodifiableSQLTimestamp( TimeUtilities.getMillisecondTime( ( java.util.Date )object ) );
		}

		// If we make it here, just try to parse the value as a timestamp String or a long;
		// if neither of these convert properly, an IllegalArgumentException is thrown.
		String strValue = object.toString().trim();
		try {
			// Any exception from parseSQLTimestamp, not only a parse error, causes a retry as a
			// long.
			return TimeUtilities.parseSQLTimestamp( strValue );
		}
		catch( Exception e ) {
			try {
				// The parsed long is passed to the long overload of unmodifiableSQLTimestamp.
				return TimeUtilities.unmodifiableSQLTimestamp( Long.parseLong( strValue ) );
			}
			catch( NumberFormatException ex ) {
				// Only the NumberFormatException from the long attempt is reported; the exception
				// from parseSQLTimestamp is dropped.
				throw new IllegalArgumentException(
					"The specified object could not be interpretted as a java.sql.Timestamp."
					+ "  objectClass=[ " + object.getClass().getName() + " ]"
					+ ", value=[ " + object + " ]"
					+ ", exception=[ " + ex + " ]" );
			}
		}
	}
	
	


	/* ************************************************************
	 *		GENERIC METHODS
	 * ************************************************************/
	


	/**
	 * Returns a copy of this handle.
	 */
	@Override
	public Object clone()
	{
		SQLTimestampHandle retval = null;
		
		try {
			// This method adds no copying of value or range beyond what the superclass clone does.
			retval = ( SQLTimestampHandle )super.clone();
		}
		catch( CloneNotSupportedException ex ) {
			// ignore this error, as it should never happen.
		}
		
		// retval stays null only if the superclass clone throws CloneNotSupportedException.
		return retval;
	}
	
	
	/**
	 * Returns a verbose string representation of this Handle and contained field's state information.
	 * @return a verbose string representation of this Handle and contained field's state information.
	 */
	@Override
	public String toString()
	{
		return super.toString() + ", range=[ " + getRange() + " ]";
	}	


}
