package com.norvono.core.handle;

//==================[ INTERFACE ]===============================================

/**
 * Represents an object and provides access to the object while retaining
 * control of the object.  This class provides a mechanism for
 * 'passing by reference' an object.
 * <p>
 * Handles act as managed references to a value.  They specify their type
 * upon instantiation, and can throw errors if the wrong type
 * of object is attempted to be 'set' against that handle.
 * <p>
 * Handles do not enforce immutability of values.
 * <p>
 * Handles can be nullable or non-nullable.  Nullable handles can represent
 * a null value and are otherwise no different from non-nullable
 * handles.
 * <p>
 * Handle implementations are to provide state-sensitive equality methods,
 * since there are two levels on which handles can be said to 'equal' each other:
 * their handled objects (value-equality) and their entire state (handle equality).
 * To support both types of equality, Handle implementations should provide
 * an additional <code>handleEquals(Handle)</code> method.  That method should
 * provide handle-equality, while the <code>valueEquals(Object)</code> method
 * should provide value-equality.
 *
 */

public interface Handle extends ReadableHandle, WritableHandle {

	//-------------------------------------------------------------------------

    /**
     * Return the value internally represented by this handle.
     * <p>
     * Note that this method can return nulls.
     *
     * @return A reference to the handled object.  This object's actual type
     * will be the value returned from <code>getValueType()</code>.
     */

    public Object getValue();

	//-------------------------------------------------------------------------

    /**
     * Returns the type to which this handle allows objects to be
     * associated.  No non-null objects of other types will be allowed
     * to be set as a value.  The returned type is guaranteed
     * to be a Class object.
     *
     * @return The Class type of object to which this handle allows
     * values to be associated.
     */

    public Class getValueType();

	//-------------------------------------------------------------------------

    /**
     * Associates the specified Object with this handle.
     *
     * @param value The value to assign to this handle.
     * @throws NullPointerException if the provided value is null and
     * this handle cannot represent nulls
     * @throws IllegalArgumentException if the provided object is not
     * compatible with this handle.
     * @throws ClassCastException If this setValue method is being
     * invoked against a handle that does not support references of the
     * specified type.
     */

    public void setValue (Object value)
        throws NullPointerException, ClassCastException, IllegalArgumentException;

	//-------------------------------------------------------------------------

    /**
     * Returns true if this handle values are null, false
     * otherwise.  For most handle classes, the methodology used to
     * determine whether this handle is null is <code>this.getValue() == null</code>,
     * though this method is provided to encompass any other more sophisticated
     * null checks.
     *
     * @return True if the value represented by this handle is null,
     * false otherwise.
     */

    public boolean isNull();

	//-------------------------------------------------------------------------

    /**
     * Returns true if this handle allows values to be set to null, false
     * otherwise.
     * @return True if this handle can store null references, or false if
     * this handle allows only non-null references to be assigned at any time.
     */

    public boolean isNullable ();

	//-------------------------------------------------------------------------

    /**
     * Compares the state of this handle with the state of the provided
     * handle.
     *
     * @param hndl The handle to compare against this handle.
     * @return True if this handle is semantically equal to the supplied
     * handle, false otherwise.
     * @throws NullPointerException If the provided handle is null and the
     * implementation cannot compare against null.
     */

    public boolean handleEquals (Handle hndl) throws NullPointerException;

	//-------------------------------------------------------------------------

    /**
     * Differs from the equals(Object) method in that this method concerns
     * only the object equivalency of this handle's value and the object passed
     * into this method.  Returns true if this handle's value and the specified
     * object are semantically 'equal', false otherwise.
     *
     * @param val The object value to compare against this handle's value
     * @return True if this handle's value and the specified object are
     * semantically equal;  false otherwise.
     */

    public boolean valueEquals (Object val);

	// -------------------------------------------------------------------------

    /**
     * Returns a hash code value for the object handled by this handle.
     * <p>
     * Note that the implementation must guarantee that two handles
     * that are equal (via <code>handleEquals(Handle)</code>) must always
     * return the same hash code.
     *
     * @return A hash code for the handled value.  An
     * implementation returning zero is allowed.
     */

    public int valueHashCode ();

	//-------------------------------------------------------------------------

    /**
     * Handles that are equal must return the same hash codes.
     */

    public boolean equals (Object obj);

	//-------------------------------------------------------------------------

    /**
     * Returns a hash code consistent with <code>equals(Object)</code>.
     */

    public int hashCode ();

}
