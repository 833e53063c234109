package com.norvono.core.handle;

import com.norvono.core.math.LongRange;

import java.io.Serializable;

/**
 * Implementation of a {@link Handle} in which the backing value is a primitive long
 * (instead of storage as an Object).  A long handle is considered null iff it has
 * been set to null.
 * The advantage to using an Long handle over a {@link ObjectHandle} is that you get
 * automatic range checking.
 *
 */
public class LongHandle
		extends AbstractHandle
		implements PrimitiveReadableHandle, Handle, Cloneable, Serializable
{
	
	/* ************************************************************
	 *      INSTANCE VARIABLES
	 * ************************************************************/


	/** Most current value of the handle. */
	private long value;
	
	/** Initial value of the handle. */
	private final long initialValue;
	
	/** Legal range of values to set on the handle. */
	private LongRange range;
	
	/** Field indicating whether or not the handle is considered null. */
	private boolean nullValue;

	
	/* ************************************************************
	 *      CONSTRUCTORS
	 * ************************************************************/

	/**
	 * Creates a non-nullable long handle set to the value 0 with no bounds checking.
	 */
	public LongHandle()
	{
		// The no-argument handle is not nullable and starts non-null at 0, with LongRange.ALL as
		// its range.
		this( 0, false, null );
	}
	
	/**
	 * Creates an LongHandle (set to 0) with no bounds checking and the specified
	 * nullability.
	 */
	public LongHandle( boolean nullableValue )
	{
		this( 0, nullableValue, null );
	}
	
	/**
	 * Creates an LongHandle (with the specified initial value) with no
	 * bound checking.
	 */
	public LongHandle( long value )
	{
		this( value, null );
	}
	
	/**
	 * Creates an LongHandle (with the specified initial value) with no
	 * bound checking.
	 */
	public LongHandle( long value, boolean nullable )
	{
		this( value, nullable, null );
	}

	/**
	 * Creates a non-nullable handle whose initial value must lie in the given range. A null range
	 * means LongRange.ALL.
	 */
	public LongHandle( long value, LongRange range )
	{
		this( value, false, range );
	}
	
	/**
	 * Creates an LongHandle with the specified initial value and range.
	 * @param nullableValue The nullability of the handle.
	 * @param range the range of values on which the handle is measured.  If this is null,
	 * no bounds checking is applied.
	 */
	public LongHandle( long value, boolean nullableValue, LongRange range )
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

		// A null range becomes LongRange.ALL, so getRange() never returns null and setValue can
		// call contains() directly.
		this.range = ( range == null ) ? LongRange.ALL : range;
	}

 	

	
	
	/* ************************************************************
	 *		ACCESSOR METHODS
	 * ************************************************************/
	
	/**
	 * Overload to pluck the wrapped object value (as an Long) out of the private
	 * (primitive) value variable not storing a java.lang.Long.
	 * @return the current handled field value
	 */
	@Override
	public Object getValue()
	{
		// A null handle yields null here, whereas getLongValue() yields the initial value.
		return ( isNull() ) ? null : new Long( getLongValue() );
	}
	
	/**
	 * As identified by the SimpleHandle, the type of this class is java.lang.Long, regardless
	 * of whether the handle is currently null.
	 * @return java.lang.Long.
	 */
	@Override
	public final Class getValueType()
	{
		return java.lang.Long.class;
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
	 * Returns the initial value of this field as an Long.
	 */
	@Override
	public Object getNullSubstituteValue()
	{
		return new Long( getInitialValue() );
	}
	
	/**
	 * Returns the private <i>initialValue</i> of this field.
	 * @return the initial value of the field.
	 */
	public long getInitialValue()
	{
		return this.initialValue;
	}
	
	/**
	 * Returns the most current value of the field (<i>value</i>); if the field is null,
	 * the initial value is returned.
	 * @return the most current value of the LongHandle.
	 */
	public long getLongValue()
	{
		// A null handle reports its initial value. For example, built with 5, set to 9, then set
		// to null, this returns 5 while getValue() returns null.
		return ( isNull() ) ?  getInitialValue() : this.value;
	}
	
	/**
	 * Overloaded in order to provide comparison between a LongHandle and any other
	 * handle; if the specified object is an LongHandle, the underlying (this and obj,
	 * respectively) values of each are compared, otherwise the values are compared.
	 * @see valueEquals( Object obj )
	 */
	@Override
	public boolean handleEquals( Handle handle )
	{
		boolean retval = false;
		
		if( handle instanceof LongHandle ) {
			LongHandle longHandle = ( LongHandle )handle;
			// Both sides go through getLongValue(), so a null handle built with 5 equals a
			// non-null handle holding 5.
			retval = ( this.getLongValue() == longHandle.getLongValue() );
		}
		else {
			// In this case, rather than comparing the underlying types, treat the
			// equality as one of values:
			retval = super.valueEquals( handle );
		}

		return retval;
	}

	/**
	 * Overloaded to return true iff the specified object is a Java Long object
	 * whose value is equal to the private <i>value</i> of this Handle.
	 */
	@Override
	public boolean valueEquals( Object obj )
	{
		if( obj == null ) {
			return false;
		}
		// Only java.lang.Long matches; an Integer 5 gives false even when this handle holds 5.
		if( !( obj instanceof Long ) ) {
			return false;
		}
		
		Long objLong = ( Long )obj;
		return ( this.getLongValue() == objLong.longValue() );
	}
	
	/**
	 * Returns the private <i>value</i> of this Handle.
	 * @return the underlying (private) value of this Handle.
	 */
	@Override
	public int valueHashCode()
	{
		// The cast keeps the low 32 bits, so 4294967297 hashes to 1, the same as 1. Distinct
		// values may share a hash, but equality still compares all 64 bits.
		return ( int )this.getLongValue();
	}

	
	

	/* ************************************************************
	 *		VALUE METHODS
	 * ************************************************************/

	
	/**
	 * Returns the <i>range</i> of values to which this field is limited.
	 */
	public LongRange getRange()
	{
		return this.range;
	}

	/* ************************************************************
	 *		MUTATOR METHODS
	 * ************************************************************/


	
	/**
	 * Overridden to hide the java.lang.Long value wrapped by the Object <i>value</i> and instead
	 * store the java.lang.Long value in the Object value as a primitive.  
	 * <p>
	 * A null object marks the handle as null.
	 * @param object an object representing a new value for this field.
	 * @exception IllegalArgumentException thrown if the specified object cannot be interpreted
	 * as a long or if the value is not within the range of the handle.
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
		// Conversion runs before the null flag is touched, so an object that cannot be read as a
		// long leaves the handle unchanged.
		long value = interpretValue( object );
		
		setValue( value );

		return;
	}

	/**
	 * Utility method for converting the specified object to a valid long value.
	 */
	public static long interpretValue( Object object )
			throws NullPointerException, IllegalArgumentException
	{
		if( object == null ) {
			throw new NullPointerException( "The specified value cannot be null." );
		}
		
		if( object instanceof Number ) {
			// longValue() truncates fractions, so a Double 2.9 becomes 2. Unlike IntegerHandle,
			// this method has no EnumeratedConstant case; every non-Number is parsed from
			// toString().
			return ( ( Number )object ).longValue();
		}
		// If we make it here, just try to parse the value as a long.
		String strValue = object.toString().trim();
		try {
			// The string is trimmed first, so " 42 " parses to 42, while "4.2" or an empty string
			// fails.
			return Long.parseLong( strValue );
		}
		catch( NumberFormatException e ) {
			throw new IllegalArgumentException( "The specified object could not be interpretted as a long.  objectClass=[ " + object.getClass().getName() + " ], object=[ " + object + " ], exception=[ " + e + " ]" );
		}
	}



	/**
	 * Sets a primitive value directly, with the same range check as doSetValue, and clears the
	 * null flag.
	 */
	public void setValue( long value )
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
		LongHandle retval = null;
		
		try {
			// This class holds only primitives and the range reference, and no method reassigns
			// the range, so nothing here needs a deep copy.
			retval = ( LongHandle )super.clone();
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
