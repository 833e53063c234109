package com.norvono.core.handle;

import com.norvono.core.util.TypeChecker;

import java.io.Serializable;

/**
 * Implementation of a {@link Handle} in which the backing value is an Object.
 *
 */
public class ObjectHandle
		extends AbstractHandle
		implements Handle, Cloneable, Serializable
{
	
	/* ************************************************************
	 *      INSTANCE VARIABLES
	 * ************************************************************/

	/** Most current value of the handle. */
	private Object value;
	
	/** Type checker if this is to be constrained. */
	private TypeChecker typeChecker;

	
	

	/* ************************************************************
	 *      CONSTRUCTORS
	 * ************************************************************/

	/**
	 * Creates a null ObjectHandle with no type checker.
	 */
	public ObjectHandle()
	{
		// The no-argument handle is nullable, starts null and accepts values of any type.
		this( null, true, null );
	}
	
	/**
	 * Creates a null, nullable ObjectHandle with the specified type checker.
	 */
	public ObjectHandle( TypeChecker typeChecker )
	{
		this( null, true, typeChecker );
	}

	/**
	 * Creates an ObjectHandle with the specified initial value and with a nullableValue set to
	 * true and no type checking.
	 * @see #ObjectHandle(Object,boolean)
	 */
	public ObjectHandle( Object value )
	{
		// Delegates through the two-argument constructor, so the handle is nullable and has no
		// type checker.
		this( value, true );
	}

	/**
	 * Creates an ObjectHandle with the specified initial value and with a nullableValue set to
	 * true.
	 * @see #ObjectHandle(Object,boolean)
	 */
	public ObjectHandle( Object value, TypeChecker typeChecker )
	{
		this( value, true, typeChecker );
	}
	
	/**
	 * Creates an ObjectHandle with the specified initial value.
	 * @param nullableValue the nullability of the handle.
	 * @exception NullPointerException thrown if the private field
	 * nullability is false and <i>value</i> if null.
	 */
	public ObjectHandle( Object value, boolean nullableValue )
	{
		this( value, nullableValue, null );
	}

	/**
	 * Primary constructor for creating an ObjectHandle; creates an ObjectHandle with the specified
	 * (optional) type checker, initial value, and nullability.
	 * @param typeChecker the type checker instance responsible for validating values.
	 * @param nullableValue the nullability of the handle.
	 */
	public ObjectHandle( Object value, boolean nullableValue, TypeChecker typeChecker )
			throws NullPointerException
	{
		super( nullableValue );

		// Nullability is checked first, so a null value on a non-nullable handle throws
		// NullPointerException before any type check.
		if( !nullableValue && value == null ) {
			throw new NullPointerException( "The specified initial value cannot be null because the specified nullability is false." );
		}
		
		// A null value is never passed to the type checker, and a null checker accepts every
		// value.
		if( ( value != null ) && ( typeChecker != null ) && ( !typeChecker.isValid( value ) ) ) {
			throw new IllegalArgumentException(
					"The specified initial value is not a legal value for the specified TypeChecker.  valueClass=[ "
						+ value.getClass() + " ], value=[ " + value + " ], typeChecker=[ " + typeChecker + " ]" );
		}

		this.value = value;
		this.typeChecker = typeChecker;
	}


	
	/* ************************************************************
	 *		ACCESSOR METHODS
	 * ************************************************************/
	
	/** 
	 * Returns the Object value of this handle.
	 * @return the current field value
	 */
	@Override
	public Object getValue()
	{
		return this.value;
	}
	
	/**
	 * Returns the value type of this handle.
	 * @return the class type of the Handle as determined by the associated TypeChecker;
	 * if there is no associated type checker, the most general
	 * type is returned to prevent ClassCastException's.
	 */
	@Override
	public final Class getValueType()
	{
		TypeChecker typeChecker = getTypeChecker();
		// Without a type checker the reported type is Object.class.
		return ( typeChecker == null ) ? Object.class : typeChecker.getObjectType();
	}
	
	/**
	 * Returns true iff the value of this handle is null.
	 * @return true if it is currently null, false otherwise.
	 */
	@Override
	public boolean isNull()
	{
		// Null-ness is just the stored reference being null. There is no separate flag and no
		// initial value to fall back to.
		return ( getValue() == null );
	}
	

	/**
	 * Returns the TypeChecker specified during construction.  This is the type checker
	 * responsible for validating all values set into this handle.  This may
	 * be null to imply that this handle has no legal value
	 * checking.
	 * @return the type checker responsible for validating all values
	 * set into this handle.
	 */
	public TypeChecker getTypeChecker()
	{
		return this.typeChecker;
	}
	

	/**
	 * Overriden to provide support for the optional TypeChecker legal value checking.
	 * @param object an object representing a new value for this field.
	 * @exception IllegalArgumentException thrown if the specified value
	 * is invalid according to the {@link #getTypeChecker() type checker}.
	 */
	@Override
	protected void doSetValue( Object object )
			throws IllegalArgumentException
	{
		TypeChecker typeChecker = getTypeChecker();
		// A null object skips the type checker and is stored as is. Nullability is not checked in
		// this method.
		if( ( object != null ) && ( typeChecker != null ) && ( !typeChecker.isValid( object ) ) ) {
			throw new IllegalArgumentException( "The specified object is not of a valid type.  objectClass=[ " + object.getClass() + " ], object=[ " + object + " ], typeChecker=[ " + typeChecker + " ]" );
		}
		
		// The reference is stored as passed, not copied, so later changes to a mutable value are
		// visible through the handle.
		this.value = object;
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
		ObjectHandle retval = null;
		
		try {
			// This method adds no copying of value or typeChecker beyond what the superclass clone
			// does.
			retval = ( ObjectHandle )super.clone();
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
		return super.toString() + ", typeChecker=[ " + getTypeChecker() + " ]";
	}	

}
