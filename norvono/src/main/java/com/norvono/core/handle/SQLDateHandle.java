package com.norvono.core.handle;

import com.norvono.core.time.TemporalRange;
import com.norvono.core.time.TimeUtilities;

import java.io.Serializable;
import java.sql.Date;

/**
 * Implementation of a {@link Handle} in which the backing value is a java.sql.Date.
 * All of the values in this handle are kept to be immutable (by specifying new Dates
 * instead of mutating the existing java.sql.Date).
 *
 */
public class SQLDateHandle
		extends AbstractHandle
		implements Handle, Cloneable, Serializable
{
	
	/* ************************************************************
	 *      INSTANCE VARIABLES
	 * ************************************************************/

	/** Most current value of the handle.  This Date is kep to be immutable. */
	private java.sql.Date value;
	
	/** Range (in time) of values to set on the handle. */
	private TemporalRange range;
	
	

	/* ************************************************************
	 *      CONSTRUCTORS
	 * ************************************************************/

	/**
	 * Creates a null, nullable SQLDateHandle with a range of {@link TemporalRange#ALL}.
	 */
	public SQLDateHandle()
	{
		// create a handle that is null and has range checking...
		this( null, true, null );
	}

	/**
	 * Creates a null, nullable SQLDateHandle with the specified range.
	 * @param range the range (in time) of allowable values for this handle.  If
	 * this range is null, then the handle has no range checking.
	 */
	public SQLDateHandle( TemporalRange range )
	{
		// create a handle that is null and has range checking...
		this( null, true, range );
	}
	

	/**
	 * Creates a nullable handle with the given initial value and TemporalRange.ALL.
	 */
	public SQLDateHandle( java.sql.Date value )
			throws NullPointerException
	{
		this( value, true );
	}
	
	/**
	 * With no range given, TemporalRange.ALL applies. A null value throws NullPointerException
	 * when nullableValue is false.
	 */
	public SQLDateHandle( java.sql.Date value, boolean nullableValue )
			throws NullPointerException
	{
		this( value, nullableValue, null );
	}
	
	/**
	 * Creates a nullable handle whose non-null initial value must lie in the given range.
	 */
	public SQLDateHandle( java.sql.Date value, TemporalRange range )
			throws IllegalArgumentException
	{
		this( value, true, range );
	}

	
	/**
	 * Creates an SQLDateHandle with the specified initial value and range.
	 * @param value the initial value of the handle, in UTC time.
	 * @param nullableValue the nullability of the handle.
	 * @param range the range (of time) that this handle must fall under.
	 * @exception NullPointerException thrown if the private field
	 * nullability is false and <i>value</i> if null.
	 */
	public SQLDateHandle( java.sql.Date value, boolean nullableValue, TemporalRange range )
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
		
		// The referenced java.sql.Date is now ours....
		this.value = TimeUtilities.unmodifiableSQLDate( value );
		// A null range becomes TemporalRange.ALL, so getRange() never returns null and doSetValue
		// calls contains() without a null check.
		this.range = ( range == null ) ? TemporalRange.ALL : range;
	}

	
	
	
	
	
	/* ************************************************************
	 *		ACCESSOR METHODS
	 * ************************************************************/


	 /** 
	  * Overloaded to pluck the java.sql.Date value.
	  * @return the current SQLDate field value
	  */
	 @Override
	 public Object getValue()
	 {
	 	// Returns the held reference directly; it is null when the handle is null.
	 	return getSQLDateValue();
	 }

	 /**
	  * As identified by this Handle, the type of this class is java.sql.Date, regardless
	  * of whether the handle is currently null.
	  * @return java.sql.Date
	  */
	 @Override
	 public final Class getValueType()
	 {
	 	return java.sql.Date.class;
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
	 * Returns the value stored in this handle as a java.sql.Date.
	 * @return a java.sql.Date object representing the value of this field.
	 */
	public java.sql.Date getSQLDateValue()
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
	 * to a java.sql.Date instance.
	 * @exception IllegalArgumentException thrown if the specified value (as a java.sql.Date)
	 * is outside of the Legal range.
	 * @see {@link #interpretValue(Object)}
	 */
	@Override
	protected void doSetValue( Object object )
			throws IllegalArgumentException
	{
		if( object == null ) {
			// Null is stored without a range check. Nullability is not checked in this method.
			this.value = ( java.sql.Date )null;
			return;
		}
		
		// The value must be valid under the specified Renge:
		java.sql.Date value = interpretValue( object );
		TemporalRange range = getRange();

		// The range is tested on the converted date. When the test fails, the previous value is
		// kept.
		if( !range.contains( value ) ) {
			throw new IllegalArgumentException(
				"The specified java.sql.Date is not within the legal range of values for this handle."
				+ "  value={ " + value + " }"
				+ ", range={ " + range + " }" );
		}
		
		this.value = value;
		return;
	}

	/**
	 * Provides overloaded property setting by interpretting the specified object
	 * as a valid java.sql.Date value before setting it on the underlying
	 * field.
	 * <i>No range checking occurs within this method
	 * (namely because we don't know the range that should be applied to the value).</i>
	 * @throws NullPointerException thrown if the specified object is null.
	 * @throws IllegalArgumentException thrown if the object is non-null and cannot
	 * be converted to a valid java.sql.Date value.
	 */
	public static java.sql.Date interpretValue( Object object )
			throws NullPointerException, IllegalArgumentException
	{
		if( object == null ) {
			throw new NullPointerException( "The specified value cannot be null." );
		}

		// java.sql.Date must be tested before java.util.Date because it is a subclass; in the
		// other order it would take the millisecond branch. java.sql.Time and java.sql.Timestamp
		// also extend java.util.Date, so they take the millisecond branch.
		if( object instanceof java.sql.Date ) {
			return TimeUtilities.unmodifiableSQLDate( ( java.sql.Date )object );
		}

		// Next, handle the case in which a java.util.Date is provided
		// to be converted to a java.sql.Date:
		if( object instanceof java.util.Date ) {
			return TimeUtilities.unmodifiableSQLDate( TimeUtilities.getMillisecondTime( ( java.util.Date )object ) );
		}

		// If we make it here, just try to parse the value as a date String or a long;
		// if neither of these convert properly, an IllegalArgumentException is thrown.
		String strValue = object.toString().trim();
		try {
			// Any exception from parseSQLDate, not only a parse error, causes a retry as a long.
			return TimeUtilities.parseSQLDate( strValue );
		}
		catch( Exception e ) {
			try {
				// The parsed long is passed to the long overload of unmodifiableSQLDate.
				return TimeUtilities.unmodifiableSQLDate( Long.parseLong( strValue ) );
			}
			catch( NumberFormatException ex ) {
				// Only the NumberFormatException from the long attempt is reported; the exception
				// from parseSQLDate is dropped.
				throw new IllegalArgumentException(
					"The specified object could not be interpretted as a java.sql.Date."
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
		SQLDateHandle retval = null;
		
		try {
			// This method adds no copying of value or range beyond what the superclass clone does.
			retval = ( SQLDateHandle )super.clone();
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
