package com.norvono.core.handle;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;

/**
 * The <CODE>AbstractHandle</CODE> is the abstract implementation of the <CODE>Handle</CODE> interface.
 */

public abstract class AbstractHandle implements Handle, Serializable
{
    /**
     * The flag indicating whether the handle is nullable.
     */
    protected boolean nullable;
    /**
     * The flag indicating whether the handle will treat the value as a single value even if someone attempts to set a multi-value value into the handle.  The value is resolved using standard Java utility styles.
     */
    protected boolean reduceToSingleValue;

    /**
     * Nullability constructor.
     *
     * @param nullable The flag indicating whether the handle is nullable.
     */
    protected AbstractHandle (boolean nullable)
    {
        // Single-value reduction is on by default for every handle built through this constructor.
        this (nullable, true);
    }

    /**
     * Nullability and reduction to single value constructor.
     *
     * @param nullable The flag indicating whether the handle is nullable.
     * @param reduceToSingleValue The flag indicating whether the handle will treat the value as a single value even if someone attempts to set a multi-value value into the handle (default is <CODE>true</CODE>).
     */
    protected AbstractHandle (boolean nullable, boolean reduceToSingleValue)
    {
        this.nullable = nullable;
        this.reduceToSingleValue = reduceToSingleValue;
    }

    /**
     * NOTICE:  This method is not supported by the handle class.
     *
     * Equality is meant to be determined by identity.  For representing the value equality check use <CODE>valueEquals</CODE>.
     *
     * @see com.norvono.core.handle.Handle
     */
    public final boolean equals (Object other)
    {
        // Equality is Object identity, and the method is final so subclasses cannot switch to
        // value equality. Value comparisons go through handleEquals and valueEquals.
        return (super.equals (other));
    }

    /**
     * NOTICE:  This method is not supported by the handle class.
     *
     * Equality is meant to be determined by identity.  For representing the value equality check use <CODE>valueHashCode</CODE>.
     *
     * @see com.norvono.core.handle.Handle
     */
    public final int hashCode ()
    {
        // Kept consistent with identity equality: two handles holding equal values still normally
        // hash differently.
        return (super.hashCode ());
    }

    /**
     * Returns the flag representing whether the value associated with the handle can be set to null.
     *
     * @return                            <CODE>true</CODE> if the handle is legally nullable.
     */
    public boolean isNullable ()
    {
        return (nullable);
    }

    /**
     * An implementation must implement this method to directly support checking of null state.  Many primitives will return <CODE>false</CODE> all the time.
     *
     * @return <CODE>true</CODE> if the value is currently <CODE>null</CODE>.
     */
    public abstract boolean isNull ();

    /**
     * Returns <CODE>true</CODE> if the specified handle is value equal to this one.
     * <P>
     * This implementation determines handle equality by acquiring the values of the handles and delegating to the <CODE>Object.equals</CODE>
     * method of the encapsulated values.  If one value is null and the other is not, then the handles are not
     * considered equal.  This implementation also requires the two handles to have the same value type.
     * </P>
     * @param handle            The <CODE>Handle</CODE> to compare against.
     *
     * @return                  <CODE>true</CODE> if the other handle is value equal to this one.
     */
    public boolean handleEquals (Handle handle) throws NullPointerException
    {
        // Value types must be the same Class object, so a subtype never matches. A null handle
        // throws NullPointerException here.
        if (getValueType () != handle.getValueType ())
        {
            return (false);
        }

        Object value = getValue ();
        Object otherValue = handle.getValue ();

        // Null equals only null. Otherwise the value's own equals decides.
        return (value == null ? otherValue == null : value.equals (otherValue));
    }

    /**
     * Returns <CODE>true</CODE> if the value is equal to the specified value.
     * <P>
     * This implementation determines value equality by delegating to the <CODE>Object.equals</CODE> method of the value.  If the value is null and the specified
     * value is not null, or vice versa, then the values are not considered equal.
     * </P>
     * @param other             The <CODE>Object</CODE> representing the value to compare against.
     *
     * @return                  <CODE>true</CODE> if the other handle is value equal to this one.
     */
    public boolean valueEquals (Object other) throws NullPointerException
    {
        Object value = getValue ();
        Object otherValue = other;

        // No conversion takes place, so the String "5" does not equal a BigDecimal value of 5.
        return (value == null ? otherValue == null : value.equals (otherValue));
    }

    /**
     * Returns the value hash code for the value.
     * <P>
     * This implementation determines the value hash code by delegating to the <CODE>Object.hashCode</CODE> method of the value.
     * If the value is null then the specific value of zero (0) is returned.
     * </P>
     * @return                  The hash code.
     */
    public int valueHashCode ()
    {
        Object value = getValue ();

        // Null hashes to 0, which keeps the hash consistent with valueEquals.
        return (value == null ? 0 : value.hashCode ());
    }

    /**
     * This method permits subclasses to determine whether they are inherently single valued, multi valued, or variable.
     * It basically can handle arrays and collections, but a subclass can override this to ignore them or change how
     * they are examined (i.e., if they know it is a single valued Collection).  The return value is used in
     * combination with the reduceToSingleValue to determine whether values need to be reduced into single values
     * before being passed into the <CODE>doSetValue(Object)</CODE> method.
     * <P>
     * You should override it if you have a case where you need to support passing in an array or Collection for a
     * single valued handle.
     * <P>
     * This implementation examines the value type that the handle represents.  It provides no exceptions to that.
     *
     * @return <CODE>true</CODE> if the handle is representing a single valued type.
     */
    protected boolean isSingleValued ()
    {
        // The decision comes from the declared value type, not from the value currently held.
        return (isSingleValued (getValueType ()));
    }

    /**
     * This method permits subclasses to determine whether they are inherently single valued, multi valued, or variable.
     * It basically can handle arrays and collections, but a subclass can override this to ignore them or change how
     * they are examined (i.e., if they know it is a single valued Collection).  The return value is used in
     * combination with the reduceToSingleValue to determine whether values need to be reduced into single values
     * before being passed into the <CODE>doSetValue(Object)</CODE> method.
     * <P>
     * You should override it if you have a case where you need to support passing in an array or Collection for a
     * single valued handle.
     * <P>
     * This implementation examines the value type that the handle represents.  It provides no exceptions to that.
     *
     * @param type The <CODE>Class</CODE> type to examine to determine if this type array or Collection represents a single valued entity.
     * @return <CODE>true</CODE> if the handle is representing a single valued type.
     */
    protected boolean isSingleValued (Class type)
    {
        if (type == null)
        {
            // A null type counts as single-valued.
            return (true);
        }
        else if (type.isArray ())
        {
            // Arrays of any component type, including primitive arrays, count as multi-valued.
            return (false);
        }
        else if (Collection.class.isAssignableFrom (type))
        {
            // Any Collection counts as multi-valued. A Map is not a Collection, so it stays
            // single-valued.
            return (false);
        }
        else
        {
            return (true);
        }
    }

    /**
     * Gets the reduced value for the specified value.  This is effectively called when a multi-valued object is set into a
     * non-multi-valued handle (e.g., a String implementation).  If <CODE>reduceToSingleValue</CODE> is <CODE>true</CODE>
     * then this compacts the value stored by the handle into a single value -- with the key point being there will be a
     * difference between a null value and an empty value (i.e., '' versus 'null').
     * <P>
     * This implementation always returns the first value from the <CODE>Iterator</CODE> on the values
     * contained in the <CODE>Collection</CODE> if the value object is an instance of the Collection interface.
     * <P>
     * The implementation also supports arrays, so if the value is an array, the first entry is checked.  In both
     * cases the compaction is not recursive.
     * <P>
     * If the value is neither an array nor a collection then it is returned unchanged.
     * @param value The value to reduce to a single value.
     * @return The single value representation of the specified values.
     */
    protected Object getSingleValue (Object value)
    {
        // This form is strict: more than one element throws instead of taking the first. setValue
        // uses this form.
        return (getSingleValue (value, true));
    }

    /**
     * Gets the reduced value for the specified value.  This is effectively called when a multi-valued object is set into a
     * non-multi-valued handle (e.g., a String implementation).  If <CODE>reduceToSingleValue</CODE> is <CODE>true</CODE>
     * then this compacts the value stored by the handle into a single value -- with the key point being there will be a
     * difference between a null value and an empty value (i.e., '' versus 'null').
     * <P>
     * This implementation always returns the first value from the <CODE>Iterator</CODE> on the values
     * contained in the <CODE>Collection</CODE> if the value object is an instance of the Collection interface.
     * <P>
     * The implementation also supports arrays, so if the value is an array, the first entry is checked.  In both
     * cases the compaction is not recursive.
     * <P>
     * If the value is neither an array nor a collection then it is returned unchanged.
     * @param value The value to reduce to a single value.
     * @param strict A flag indicating whether the single value logic should be strict. If it is not and there are multiple values in the collection or array then the first is used (unless empty or null).
     * @return The single value representation of the specified values.
     */
    protected Object getSingleValue (Object value, boolean strict) throws IllegalArgumentException
    {
        if (value == null)
        {
            return (null);
        }
        else if (value.getClass ().isArray ())
        {
            // Array.getLength and Array.get also work on primitive arrays. The element comes back
            // boxed, e.g. new int[] {7} gives Integer 7.
            int length = Array.getLength (value);

            if (length == 0)
            {
                return null;
            }
            else if (strict && length != 1)
            {
                // Strict mode allows exactly one element. Length 1 returns element 0; length 3
                // throws.
                throw new IllegalArgumentException ("Cannot specify multi-valued array value for single-valued handle."
                    + "  arrayLength=[ " + length + " ], values=[ " + Arrays.deepToString (new Object [] { value }) + " ]");
            }
            else
            {
                // Non-strict mode with several elements takes index 0. Reduction is not recursive,
                // so that element may itself be null or an array.
                return Array.get (value, 0);
            }
        }
        else if (value instanceof Collection)
        {
            Collection collection = (Collection)value;

            if (collection.isEmpty ())
            {
                // An empty collection reduces to null, the same as an empty array.
                return (null);
            }
            else if (strict && collection.size () != 1)
            {
                throw new IllegalArgumentException ("Cannot specify multi-valued collection value for single-valued handle."
                    + "  size=[ " + collection.size () + " ], values=[ " + collection + " ]");
            }
            else
            {
                // The first element is whatever the iterator yields first. For an unordered
                // collection holding several elements, the choice depends on that collection.
                return collection.iterator ().next ();
            }
        }
        else
        {
            return value;
        }
    }

    /**
     * Sets the specified value into the handle-retained property.
     *
     * @param value           The value to set.
     *
     * @exception NullPointerException
     *                        If the value is null but the handle is not nullable.
     * @exception IllegalArgumentException
     *                        If the value is otherwise illegal.  The type of the value is either unsupported or invalid in some way.
     * @exception ClassCastException
     *                        If the value is not the correct type.
     */
    public final void setValue (Object value) throws NullPointerException, IllegalArgumentException, ClassCastException
    {
        // Reduction applies only when it is enabled, the handle type is single-valued and the
        // runtime value is an array or Collection.
        if (reduceToSingleValue && isSingleValued () && value != null && !isSingleValued (value.getClass ()))
        {
            value = getSingleValue (value);
        }

        // Nullability is enforced here once for all subclasses, after reduction, so an empty array
        // or collection counts as null.
        if (!isNullable () && value == null)
        {
            throw new NullPointerException ("The specified value may not be null.");
        }

        // Subclasses receive either null or a value already reduced under the rules above.
        doSetValue (value);
    }

    /**
     * The actual implementation method that will be called to set a new value into the handle-retained property.
     *
     * @param value           The value to set.
     *
     * @exception IllegalArgumentException
     *                        If the value is otherwise illegal.  The type of the value is either unsupported or invalid in some way.
     * @exception ClassCastException
     *                        If the value is not the correct type.
     */
    protected abstract void doSetValue (Object value) throws IllegalArgumentException, ClassCastException;

    /**
     * Returns the string representation of the object.
     *
     * @return                The string representation.
     */
    public String toString ()
    {
        return ("class=[ " + getClass ().getName () + " ]"
                  + ", value=[ " + getValue () + " ]"
                  + ", nullable=[ " + isNullable () + " ]");
    }
}
