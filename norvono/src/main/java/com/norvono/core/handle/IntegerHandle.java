package com.norvono.core.handle;

import com.norvono.core.enumeration.EnumeratedConstant;
import com.norvono.core.math.IntegerRange;

import java.io.Serializable;

/**
 * Implementation of a {@link Handle} in which the backing value is a primitive int
 * (instead of storage as an Object).  An integer handle is considered null iff it has
 * been set to null.
 * The advantage to using an Integer handle over a {@link ObjectHandle} is that you get
 * automatic range checking.
 *
 */
public class IntegerHandle
		extends AbstractHandle
		implements PrimitiveReadableHandle, Handle, Cloneable, Serializable
{
	
	/* ************************************************************
	 *      INSTANCE VARIABLES
	 * ************************************************************/


	/** Most current value of the handle. */
	private int value;
	
	/** Initial value of the handle. */
	private final int initialValue;
	
	/** Legal range of values to set on the handle. */
	private IntegerRange range;
	
	/** Field indicating whether or not the handle is considered null. */
	private boolean nullValue;


	
	/* ************************************************************
	 *      CONSTRUCTORS
	 * ************************************************************/

	/**
	 * Creates a non-nullable integer handle set to the value 0 with no bounds checking.
	 */
	public IntegerHandle()
	{
		// The no-argument handle is not nullable and starts non-null at 0, with IntegerRange.ALL
		// as its range.
		this( 0, false, null );
	}
	
	/**
	 * Creates an IntegerHandle (set to 0) with no bounds checking and the specified
	 * nullability.
	 */
	public IntegerHandle( boolean nullableValue )
	{
		this( 0, nullableValue, null );
	}
	
	/**
	 * Creates an IntegerHandle (with the specified initial value) with no
	 * bound checking.
	 */
	public IntegerHandle( int value )
	{
		this( value, null );
	}
	
	/**
	 * Creates an IntegerHandle (with the specified initial value) with no
	 * bound checking.
	 */
	public IntegerHandle( int value, boolean nullable )
	{
		this( value, nullable, null );
	}

	/**
	 * Creates a non-nullable handle whose initial value must lie in the given range. A null range
	 * means IntegerRange.ALL.
	 */
	public IntegerHandle( int value, IntegerRange range )
	{
		this( value, false, range );
	}
	
	/**
	 * Creates an IntegerHandle with the specified initial value and range.
	 * @param nullableValue The nullability of the handle.
	 * @param range the range of values on which the handle is measured.  If this is null,
	 * no bounds checking is applied.
	 */
	public IntegerHandle( int value, boolean nullableValue, IntegerRange range )
	{
		super( nullableValue );
		
		// The range is checked before any field is assigned, so a rejected initial value throws
		// before the handle is usable. A null range skips this check.
		if( ( range != null ) && ( !range.contains( value ) ) ) {
			throw new IllegalArgumentException( "The specified value does not fall within the specified range.  value={ " + value + " }, range={ " + range + " }" );
		}

		this.value = value;
		this.initialValue = value;
		// A new handle is never null, even when nullable; only doSetValue( null ) sets the flag.
		this.nullValue = false;

		// A null range becomes IntegerRange.ALL, so getRange() never returns null and setValue can
		// call contains() directly.
		this.range = ( range == null ) ? IntegerRange.ALL : range;
	}

 	

	
	
	/* ************************************************************
	 *		ACCESSOR METHODS
	 * ************************************************************/
	
	/**
	 * Overload to pluck the wrapped object value (as an Integer) out of the private
	 * (primitive) value variable not storing a java.lang.Integer.
	 * @return the current handled field value
	 */
	@Override
	public Object getValue()
	{
		// A null handle yields null here, whereas getIntegerValue() yields the initial value.
		return ( isNull() ) ? null : new Integer( getIntegerValue() );
	}
	
	/**
	 * As identified by the SimpleHandle, the type of this class is java.lang.Integer, regardless
	 * of whether the handle is currently null.
	 * @return java.lang.Integer.
	 */
	@Override
	public final Class getValueType()
	{
		return java.lang.Integer.class;
	}
	
	/**
	 * Returns true iff the private nullValue is true.
	 * @return the private <i>nullValue</i> for this handle (true
	 * if it is currently null, false otherwise).
	 */
	@Override
	public boolean isNull()
	{
		return nullValue;
	}
	
	/**
	 * Convenience method for setting the nullValue of this Handle.  This is
	 * a protected method, as this operation isn't accessible by an outside party.
	 * 
	 */
	protected void setNull( boolean nullValue )
	{
		this.nullValue = nullValue;	
		return;
	}

	
	
	/**
	 * Returns the initial value of this field as an Integer.
	 */
	@Override
	public Object getNullSubstituteValue()
	{
		// Returns the initial value whether or not the handle is currently null.
		return new Integer( getInitialValue() );
	}
	
	/**
	 * Returns the private <i>initialValue</i> of this field.
	 * @return the initial value of the field.
	 */
	public int getInitialValue()
	{
		return this.initialValue;
	}
	
	/**
	 * Returns the most current value of the field (<i>value</i>); if the field is null,
	 * the initial value is returned.
	 * @return the most current value of the IntegerHandle.
	 */
	public int getIntegerValue()
	{
		// A null handle reports its initial value. For example, built with 5, set to 9, then set
		// to null, this returns 5 while getValue() returns null.
		return ( isNull() ) ?  getInitialValue() : this.value;
	}

	
	/**
	 * Overloads the handle equals in order to provide comparison between an IntegerHandle and
	 * any other handle; if the specified object is an IntegerHandle, the underlying value of
	 * the IntegerHandles are compared, otherwise the values are compared.
	 * @see valueEquals( Object obj )
	 */
	@Override
	public boolean handleEquals( Handle handle )
	{
		boolean retval = false;
		
		if( handle instanceof IntegerHandle ) {
			IntegerHandle integerHandle = ( IntegerHandle )handle;
			// Both sides go through getIntegerValue(), so a null handle built with 5 equals a
			// non-null handle holding 5.
			retval = ( this.getIntegerValue() == integerHandle.getIntegerValue() );
		}
		else {
			// In this case, rather than comparing the underlying types, treat the
			// equality as one of values:
			retval = super.valueEquals( handle );
		}

		return retval;
	}

	/**
	 * Overloaded to return true iff the specified <i>object</i> is a Java Integer object
	 * whose value is equal to the private <i>value</i> of this Handle.
	 * @return true if <i>object</i> is a Java Integer and equals the private primitive field value
	 * of this handle.
	 */
	@Override
	public boolean valueEquals( Object obj )
	{
		if( obj == null ) {
			return false;
		}
		// Only java.lang.Integer matches; a Long or Short holding the same number gives false.
		if( !( obj instanceof Integer ) ) {
			return false;
		}
		
		Integer objInteger = ( Integer )obj;
		return ( this.getIntegerValue() == objInteger.intValue() );
	}
	
	/**
	 * Returns the private <i>value</i> of this Handle.
	 * @return the underlying (private) value of this Handle.
	 */
	@Override
	public int valueHashCode()
	{
		// The hash is the int itself, read through the same getIntegerValue() as valueEquals, so
		// equal values hash alike.
		return this.getIntegerValue();
	}

	
	

	/* ************************************************************
	 *		VALUE METHODS
	 * ************************************************************/

	
	/**
	 * Returns the <i>range</i> of values to which this field is limited.
	 */
	public IntegerRange getRange()
	{
		return this.range;
	}

	/* ************************************************************
	 *		MUTATOR METHODS
	 * ************************************************************/


	
	/**
	 * Overridden to hide the java.lang.Integer value wrapped by the Object <i>value</i> and instead
	 * store the java.lang.Integer value in the Object value as a primitive.  
	 * <p>
	 * A null object marks the handle as null.
	 * @param object an object representing a new value for this field.
	 * @exception IllegalArgumentException thrown if the specified object cannot be interpreted
	 * as an int or if the value is not within the range of the handle.
	 */
	@Override
	protected void doSetValue( Object object )
			throws IllegalArgumentException
	{
		if( object == null ) {
			// Only the flag changes. The old primitive stays stored but hidden, because reads fall
			// back to the initial value. Null is never range checked.
			setNull( true );
			return;
		}
		// Conversion runs before the null flag is touched, so an object that cannot be read as an
		// int leaves the handle unchanged.
		int value = interpretValue( object );
		
		setValue( value );

		return;
	}
	
	/**
	 * Utility method for converting the specified object to a valid int value.
	 */
	public static int interpretValue( Object object )
			throws NullPointerException, IllegalArgumentException
	{
		if( object == null ) {
			throw new NullPointerException( "The specified value cannot be null." );
		}

		if( object instanceof Number ) {
			// A number whose whole part lies outside the int range is rejected instead of being
			// narrowed, so a Long 4294967297 fails here rather than wrapping to 1. A Double 2.9
			// still becomes 2.
			double doubleValue = ( ( Number )object ).doubleValue();
			if( ( doubleValue <= Integer.MIN_VALUE - 1.0 ) || ( doubleValue >= Integer.MAX_VALUE + 1.0 ) ) {
				throw new IllegalArgumentException( "The specified number does not fall within the range of an int.  objectClass=[ " + object.getClass().getName() + " ], object=[ " + object + " ]" );
			}
			return ( ( Number )object ).intValue();
		}
		
		if( object instanceof EnumeratedConstant ) {
			// Enumerated constants are coerced into their numeric id.
			return ( ( EnumeratedConstant )object ).getNumericID();
		}
		
		// If we make it here, just try to parse the value as an int.
		String strValue = object.toString().trim();
		try {
			// The string is trimmed first, so " 42 " parses to 42, while "4.2" or an empty string
			// fails.
			return Integer.parseInt( strValue );
		}
		catch( NumberFormatException e ) {
			throw new IllegalArgumentException( "The specified object could not be interpretted as an int.  objectClass=[ " + object.getClass().getName() + " ], object=[ " + object + " ], exception=[ " + e + " ]" );
		}
	}


	/**
	 * Sets a primitive value directly, with the same range check as doSetValue, and clears the
	 * null flag.
	 */
	public void setValue( int value )
			throws IllegalArgumentException
	{
		// The range is checked before the flag is cleared, so an out-of-range value leaves both
		// the null state and the stored value unchanged.
		if( !getRange().contains( value ) ) {
			throw new IllegalArgumentException( "The specified value does not fall within the valid range of allowed values.  value={ " + value + " }, range={ " + getRange() + " }" );
		}

		// Flag indicating that the handle is no longer null:
		setNull( false );
		
		this.value = value;
		return;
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
		IntegerHandle retval = null;
		
		try {
			// This class holds only primitives and the range reference, and no method reassigns
			// the range, so nothing here needs a deep copy.
			retval = ( IntegerHandle )super.clone();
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
