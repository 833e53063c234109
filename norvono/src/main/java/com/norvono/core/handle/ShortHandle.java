package com.norvono.core.handle;

import com.norvono.core.math.ShortRange;

import java.io.Serializable;

/**
 * Implementation of a {@link Handle} in which the backing value is a primitive short
 * (instead of storage as an Object).  A short handle is considered null iff it has
 * been set to null.
 * The advantage to using an Short handle over a {@link ObjectHandle} is that you get
 * automatic range checking.
 *
 */
public class ShortHandle
		extends AbstractHandle
		implements PrimitiveReadableHandle, Handle, Cloneable, Serializable
{
	
	/* ************************************************************
	 *      INSTANCE VARIABLES
	 * ************************************************************/


	/** Most current value of the handle. */
	private short value;
	
	/** Initial value of the handle. */
	private final short initialValue;
	
	/** Legal range of values to set on the handle. */
	private ShortRange range;
	
	/** Field indicating whether or not the handle is considered null. */
	private boolean nullValue;


	
	/* ************************************************************
	 *      CONSTRUCTORS
	 * ************************************************************/

	/**
	 * Creates a non-nullable short handle set to the value 0 with no bounds checking.
	 */
	public ShortHandle()
	{
		// The cast is required because an int literal is not narrowed to short in a constructor
		// call, so this( 0, ... ) would not match.
		this( ( short )0, false, null );
	}
	
	/**
	 * Creates an ShortHandle (set to 0) with no bounds checking and the specified
	 * nullability.
	 */
	public ShortHandle( boolean nullableValue )
	{
		// As above, the cast selects the short constructor.
		this( ( short )0, nullableValue, null );
	}
	
	/**
	 * Creates an ShortHandle (with the specified initial value) with no
	 * bound checking.
	 */
	public ShortHandle( short value )
	{
		this( value, null );
	}
	
	/**
	 * Creates an ShortHandle (with the specified initial value) with no
	 * bound checking.
	 */
	public ShortHandle( short value, boolean nullable )
	{
		this( value, nullable, null );
	}

	/**
	 * Creates a non-nullable handle whose initial value must lie in the given range. A null range
	 * means ShortRange.ALL.
	 */
	public ShortHandle( short value, ShortRange range )
	{
		this( value, false, range );
	}
	
	/**
	 * Creates an ShortHandle with the specified initial value and range.
	 * @param nullableValue The nullability of the handle.
	 * @param range the range of values on which the handle is measured.  If this is null,
	 * no bounds checking is applied.
	 */
	public ShortHandle( short value, boolean nullableValue, ShortRange range )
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

		// A null range becomes ShortRange.ALL, so getRange() never returns null and setValue can
		// call contains() directly.
		this.range = ( range == null ) ? ShortRange.ALL : range;
	}

 	

	
	
	/* ************************************************************
	 *		ACCESSOR METHODS
	 * ************************************************************/
	
	/**
	 * Overload to pluck the wrapped object value (as an Short) out of the private
	 * (primitive) value variable not storing a java.lang.Short.
	 * @return the current handled field value
	 */
	@Override
	public Object getValue()
	{
		// A null handle yields null here, whereas getShortValue() yields the initial value.
		return ( isNull() ) ? null : new Short( getShortValue() );
	}
	
	/**
	 * As identified by the SimpleHandle, the type of this class is java.lang.Short, regardless
	 * of whether the handle is currently null.
	 * @return java.lang.Short.
	 */
	@Override
	public final Class getValueType()
	{
		return java.lang.Short.class;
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
	 * Returns the initial value of this field as an Short.
	 */
	@Override
	public Object getNullSubstituteValue()
	{
		return new Short( getInitialValue() );
	}
	
	/**
	 * Returns the private <i>initialValue</i> of this field.
	 * @return the initial value of the field.
	 */
	public short getInitialValue()
	{
		return this.initialValue;
	}
	
	/**
	 * Returns the most current value of the field (<i>value</i>); if the field is null,
	 * the initial value is returned.
	 * @return the most current value of the ShortHandle.
	 */
	public short getShortValue()
	{
		// A null handle reports its initial value. For example, built with 5, set to 9, then set
		// to null, this returns 5 while getValue() returns null.
		return ( isNull() ) ?  getInitialValue() : this.value;
	}
	
	/**
	 * Overloaded to provide comparison between an ShortHandle and
	 * any other handle; if the specified object is an ShortHandle, the underlying value of
	 * the ShortHandles are compared, otherwise the values are compared.
	 * @see valueEquals( Object obj )
	 */
	@Override
	public boolean handleEquals( Handle handle )
	{
		boolean retval = false;
		
		if( handle instanceof ShortHandle ) {
			ShortHandle shortHandle = ( ShortHandle )handle;
			// Both sides go through getShortValue(), so a null handle built with 5 equals a
			// non-null handle holding 5.
			retval = ( this.getShortValue() == shortHandle.getShortValue() );
		}
		else {
			// In this case, rather than comparing the underlying types, treat the
			// equality as one of values:
			retval = super.valueEquals( handle );
		}

		return retval;
	}

	/**
	 * Overloaded to return true iff the specified <i>object</i> is a Java Short object
	 * whose value is equal to the private <i>value</i> of this Handle.
	 * @return true if <i>object</i> is a Java Short and equals the private primitive field value
	 * of this handle.
	 */
	@Override
	public boolean valueEquals( Object obj )
	{
		if( obj == null ) {
			return false;
		}
		// Only java.lang.Short matches; an Integer 5 gives false even when this handle holds 5.
		if( !( obj instanceof Short ) ) {
			return false;
		}
		
		Short objShort = ( Short )obj;
		return ( this.getShortValue() == objShort.shortValue() );
	}
	
	/**
	 * Returns the private <i>value</i> of this Handle.
	 * @return the underlying (private) value of this Handle.
	 */
	@Override
	public int valueHashCode()
	{
		// The short widens to an int with its sign kept, so -1 hashes to -1, and equal values hash
		// alike.
		return this.getShortValue();
	}

	
	

	/* ************************************************************
	 *		VALUE METHODS
	 * ************************************************************/

	
	/**
	 * Returns the <i>range</i> of values to which this field is limited.
	 */
	public ShortRange getRange()
	{
		return this.range;
	}

	/* ************************************************************
	 *		MUTATOR METHODS
	 * ************************************************************/


	
	/**
	 * Overridden to hide the java.lang.Short value wrapped by the Object <i>value</i> and instead
	 * store the java.lang.Short value in the Object value as a primitive.  
	 * <p>
	 * A null object marks the handle as null.
	 * @param object an object representing a new value for this field.
	 * @exception IllegalArgumentException thrown if the specified object cannot be interpreted
	 * as a short or if the value is not within the range of the handle.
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
		// short leaves the handle unchanged.
		short value = interpretValue( object );
		
		setValue( value );

		return;
	}

	/**
	 * Utility method for converting the specified object to a valid short value.
	 */
	public static short interpretValue( Object object )
			throws NullPointerException, IllegalArgumentException
	{
		if( object == null ) {
			throw new NullPointerException( "The specified value cannot be null." );
		}

		if( object instanceof Number ) {
			// A number whose whole part lies outside the short range is rejected instead of being
			// narrowed, so an Integer 70000 fails here rather than wrapping.
			double doubleValue = ( ( Number )object ).doubleValue();
			if( ( doubleValue <= Short.MIN_VALUE - 1 ) || ( doubleValue >= Short.MAX_VALUE + 1 ) ) {
				throw new IllegalArgumentException( "The specified number does not fall within the range of a short.  objectClass=[ " + object.getClass().getName() + " ], object=[ " + object + " ]" );
			}
			return ( ( Number )object ).shortValue();
		}
		
		// Try to parse the value as a short.
		String strValue = object.toString().trim();
		try {
			// parseShort rejects "70000" with NumberFormatException. So an out-of-range string
			// fails, as the same number does as a Number.
			return Short.parseShort( strValue );
		}
		catch( NumberFormatException e ) {
			throw new IllegalArgumentException( "The specified object could not be interpretted as a short.  objectClass=[ " + object.getClass().getName() + " ], object=[ " + object + " ], exception=[ " + e + " ]" );
		}
	}


	/**
	 * Sets a primitive value directly, with the same range check as doSetValue, and clears the
	 * null flag.
	 */
	public void setValue( short value )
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
		ShortHandle retval = null;
		
		try {
			// This class holds only primitives and the range reference, and no method reassigns
			// the range, so nothing here needs a deep copy.
			retval = ( ShortHandle )super.clone();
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
