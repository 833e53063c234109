package com.norvono.core.handle;

import com.norvono.core.time.TimeOfDay;
import com.norvono.core.time.TimeOfDayRange;
import com.norvono.core.time.TimeUtilities;

import java.io.Serializable;
import java.sql.Time;
import java.util.Date;

/**
 * Implementation of a {@link Handle} in which the backing value is a {@link java.sql.Time}.
 * The java.sql.Time is expected to be immutable, they being encapsulated by the handle as
 * such (by not allowing any direct access to the contents of the java.sql.Time).
 *
 */
public class SQLTimeHandle
		extends AbstractHandle
		implements Handle, Cloneable, Serializable
{
	
	/* ************************************************************
	 *      INSTANCE VARIABLES
	 * ************************************************************/

	/** Most current value of the handle. */
	private java.sql.Time value;
	
	/** Range (in time) of values to set on the handle. */
	private TimeOfDayRange range;

	
	
	/* ************************************************************
	 *      CONSTRUCTORS
	 * ************************************************************/

	/**
	 * Creates a null, nullable SQLTimeHandle with a range of {@link TimeOfDayRange#ALL}.
	 */
	public SQLTimeHandle()
	{
		// create a handle that is null and has range checking...
		this( ( Time )null, true, null );
	}

	/**
	 * Creates a null, nullable SQLTimeHandle with the specified range.
	 * @param range the range (in time) of allowable values for this handle.  If
	 * this range is null, then the handle has no range checking.
	 */
	public SQLTimeHandle( TimeOfDayRange range )
	{
		// create a handle that is null and has range checking...
		this( ( Time )null, true, range );
	}
	

	/**
	 * Creates a nullable handle with the given initial value and TimeOfDayRange.ALL.
	 */
	public SQLTimeHandle( Time value )
			throws NullPointerException
	{
		this( value, true );
	}
	
	/**
	 * With no range given, TimeOfDayRange.ALL applies. A null value throws NullPointerException
	 * when nullableValue is false.
	 */
	public SQLTimeHandle( Time value, boolean nullableValue )
			throws NullPointerException
	{
		this( value, nullableValue, null );
	}
	
	/**
	 * Creates a nullable handle whose non-null initial value must lie in the given range.
	 */
	public SQLTimeHandle( Time value, TimeOfDayRange range )
		throws IllegalArgumentException
	{
		this( value, true, range );
	}
	
	/**
	 * Creates an SQLTimeHandle with the specified initial value and range.
	 * @param value the initial value of the handle, in UTC time.
	 * @param nullableValue the nullability of the handle.
	 * @param range the range (of time) that this handle must fall under.  If
	 * this range is null, then no range checking is done.
	 * @exception NullPointerException thrown if the private field
	 * nullability is false and <i>value</i> if null.
	 */
	public SQLTimeHandle( Time value, boolean nullableValue, TimeOfDayRange range )
			throws NullPointerException, IllegalArgumentException
	{
		super( nullableValue );
	
		// Nullability is checked before the range, so a null value on a non-nullable handle throws
		// NullPointerException.
		if( !nullableValue && value == null ) {
			throw new NullPointerException( "The specified initial value cannot be null if the specified nullability is false." );
		}

		// A null initial value is never range checked, and a null range skips the check.
		if( ( value != null ) && ( range != null ) && ( !range.contains( value ) ) ) {
			throw new IllegalArgumentException(
					"The specified value does not fall within the specified range.  value={ " + value + " }"
					+ ", range={ " + range + " }" );
		}

		// The java.sql.Time instance is now encapsulated:
		this.value = TimeUtilities.unmodifiableSQLTime( value );
		// A null range becomes TimeOfDayRange.ALL, so getRange() never returns null and doSetValue
		// calls contains() without a null check.
		this.range = ( range == null ) ? TimeOfDayRange.ALL : range;
	}

	
	
	
	
	
	/* ************************************************************
	 *		ACCESSOR METHODS
	 * ************************************************************/


	 /** 
	  * Overloaded to pluck the java.sql.Time value.
	  * @return the current SQLTime field value
	  */
	 @Override
	 public Object getValue()
	 {
	 	// Returns the held reference directly; it is null when the handle is null.
	 	return getSQLTimeValue();
	 }

	 /**
	  * As identified by this Handle, the type of this class is java.sql.Time, regardless
	  * of whether the handle is currently null.
	  * @return java.sql.Time
	  */
	 @Override
	 public final Class getValueType()
	 {
	 	return java.sql.Time.class;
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
	 * Returns the value stored in this handle as a java.sql.Time.
	 * @return a java.sql.Time object representing the value of this field.
	 */
	public java.sql.Time getSQLTimeValue()
	{
		return this.value;
	}

	
	
	/**
	 * Returns the TimeOfDayRange specified during construction.  This is the range that
	 * this handle must fall under when values are set.  This will be non-null.
	 * @return the range that this handle must fall under when values are set.
	 */
	public TimeOfDayRange getRange()
	{
		return this.range;
	}
	
	

	/**
	 * Overriden to support range checking.  The specified object is converted
	 * to a java.sql.Time instance.
	 * @exception IllegalArgumentException thrown if the specified value (as a java.sql.Time)
	 * is outside of the Legal range.
	 * @see {@link #interpretValue(Object)}
	 */
	@Override
	protected void doSetValue( Object object )
			throws IllegalArgumentException
	{
		if( object == null ) {
			// Null is stored without a range check. Nullability is not checked in this method.
			this.value = ( java.sql.Time )null;
			return;
		}

		// The value must be valid under the specified Renge:
		java.sql.Time value = interpretValue( object );
		TimeOfDayRange range = getRange();

		// The range is tested on the converted time. When the test fails, the previous value is
		// kept.
		if( !range.contains( value ) ) {
			throw new IllegalArgumentException(
				"The specified java.sql.Time is not within the legal range of values for this handle."
				+ "  value={ " + value + " }"
				+ ", range={ " + range + " }" );
		}
		
		this.value = value;
		return;
	}

	/**
	 * Provides overloaded property setting by interpretting the specified object
	 * as a valid java.sql.Time value before setting it on the underlying
	 * field.
	 * <i>No range checking occurs within this method
	 * (namely because we don't know the range that should be applied to the value).</i>
	 * @throws NullPointerException thrown if the specified object is null.
	 * @throws IllegalArgumentException thrown if the object is non-null and cannot
	 * be converted to a valid java.sql.Time value.
	 */
	public static java.sql.Time interpretValue( Object object )
			throws NullPointerException, IllegalArgumentException
	{
		if( object == null ) {
			throw new NullPointerException( "The specified value cannot be null." );
		}

		// java.sql.Time must be tested before java.util.Date because it is a subclass; in the
		// other order it would take the millisecond branch.
		if( object instanceof java.sql.Time ) {
			return TimeUtilities.unmodifiableSQLTime( ( Time )object );
		}

		// Next, handle the case in which a java.util.Date is provided
		// to be converted to a java.sql.Time:
		if( object instanceof java.util.Date ) {
			return TimeUtilities.unmodifiableSQLTime( TimeUtilities.getMillisecondTime( ( Date )object ) );
		}

		if( object instanceof TimeOfDay ) {
			// A TimeOfDay is converted from its milliseconds within the day, through the long
			// overload.
			return TimeUtilities.unmodifiableSQLTime( ( ( TimeOfDay )object ).getMillisecondsInDay() );
		}

		// If we make it here, just try to parse the value as a time String or a long;
		// if neither of these convert properly, an IllegalArgumentException is thrown.
		String strValue = object.toString().trim();
		try {
			// Time.valueOf accepts only the "hh:mm:ss" form and throws otherwise. So "13:05:00" is
			// accepted here, while "46800000" fails and is retried as a long.
			return TimeUtilities.unmodifiableSQLTime( Time.valueOf( strValue ) );
		}
		catch( Exception e ) {
			try {
				// The parsed long is passed to the long overload of unmodifiableSQLTime.
				return TimeUtilities.unmodifiableSQLTime( Long.parseLong( strValue ) );
			}
			catch( NumberFormatException ex ) {
				// Only the NumberFormatException from the long attempt is reported; the exception
				// from Time.valueOf is dropped.
				throw new IllegalArgumentException(
					"The specified object could not be interpretted as a java.sql.Time."
					+ "  objectClass=[ " + object.getClass().getName() + " ]"
					+ ", object=[ " + object + " ]"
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
		SQLTimeHandle retval = null;
		
		try {
			// This method adds no copying of value or range beyond what the superclass clone does.
			retval = ( SQLTimeHandle )super.clone();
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
