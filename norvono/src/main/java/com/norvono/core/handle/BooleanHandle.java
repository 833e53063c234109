package com.norvono.core.handle;

import java.io.Serializable;

/**
 * The <CODE>BooleanHandle</CODE> is the concrete implementation of the <CODE>Handle</CODE> interface to manage <CODE>Boolean</CODE> property values.
 */

public class BooleanHandle extends AbstractHandle implements PrimitiveReadableHandle, Handle, Cloneable, Serializable
{
    private boolean value;
    private boolean initialValue;
    private boolean nullValue;

    /**
     * Base constructor.  Creates a non-nullable <CODE>BooleanHandle</CODE> instance containing a <CODE>false</CODE> initial value.
     */

    public BooleanHandle ()
    {
        // Non-nullable by default, unlike the BigDecimal and BigInteger handles.
        this (false, false);
    }

    /**
     * Value constructor.  Creates a <CODE>BooleanHandle</CODE> instance using the specified value as the initial value.
     * The handle will not be nullable.
     *
     * @param value           The initial value for the associated property.
     */

    public BooleanHandle (boolean value)
    {
        this (value, false);
    }

    /**
     * Value and nullability constructor.  Creates a <CODE>BooleanHandle</CODE> instance using the specified value as the initial value and the flag representing its nullability.
     *
     * @param value           The initial value for the associated property.
     * @param nullable        The flag representing whether the handle can be set to a <CODE>null</CODE> value once it has been initialized.
     */

    public BooleanHandle (boolean value, boolean nullable)
    {
        super (nullable);

        // initialValue is fixed here and is what the handle reports while it is null.
        this.initialValue = value;
        this.value = value;
        // Every handle starts non-null, whatever the nullable flag says.
        this.nullValue = false;
    }

    /**
     * Acquires the value associated with this handle.
     *
     * @return                The value associated with the handle.
     */

    public Object getValue ()
    {
        // A null handle returns null here, while getBooleanValue still returns the initial value.
        return (isNull () ? null : (getBooleanValue () ? Boolean.TRUE : Boolean.FALSE));
    }

    /**
     * Acquires the <CODE>Class</CODE> for the value associated with this handle -- in this case <CODE>java.lang.Boolean.class</CODE>.
     *
     * @return                The <CODE>Class</CODE> for the value.
     */

    public final Class getValueType ()
    {
        return (Boolean.class);
    }

    /**
     * An implementation must implement this method to directly support checking of null state.  Many primitives will return <CODE>false</CODE> all the time.
     *
     * @return <CODE>true</CODE> if the value is currently <CODE>null</CODE>.
     */
    public boolean isNull ()
    {
        return (nullValue);
    }

    /**
     * Sets the null state.
     *
     * @param newNullValue      The new null state value.
     */

    protected void setNull (boolean newNullValue)
    {
        // The nullable flag is not consulted here; setValue(Object) is where nullability is
        // enforced.
        nullValue = newNullValue;
    }

    /**
     * Returns the value that will be used to replace or stand in for the null value within the context of this reference.
     * This value is defined on a context specific basis and represents the value that the code using this reference will use
     * if a null value is encountered for this reference.
     * <P>
     * This implementation of this method returns the initial value of the handle.
     *
     * @return                The null substitute <CODE>Object</CODE> value.
     */

    public Object getNullSubstituteValue ()
    {
        // Never null, since it is derived from the primitive initial value.
        return (getInitialValue () ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Acquires the initial <CODE>boolean</CODE> property value.  This is the value assigned when the handle is created,
     * so, if it is <CODE>null</CODE> the interface will cause it to be interpreted as the initial value.
     *
     * @return                The initial <CODE>boolean</CODE> value.
     */

    public boolean getInitialValue ()
    {
        return (initialValue);
    }

    /**
     * Acquires the current <CODE>boolean</CODE> property value managed by this handle.
     *
     * @return                The <CODE>boolean</CODE> value.
     */

    public boolean getBooleanValue ()
    {
        // While null, this returns the initial value rather than the last value set. Example:
        // created true, set to false, then set to null gives true.
        return (isNull () ? getInitialValue () : value);
    }

    /**
     * Returns <CODE>true</CODE> if the specified handle is value equal to this one.  If the specified handle is an <CODE>BooleanHandle</CODE> instance, it returns
     * <CODE>true</CODE> if its value is equal to the value of this handle.  If the specified handle is not an <CODE>BooleanHandle</CODE> instance, it compares
     * the handle itself against the value of this handle using the default value equality.
     *
     * @param handle            The <CODE>Handle</CODE> to compare against.
     *
     * @return                  <CODE>true</CODE> if the other handle is value equal to this one.
     */
    public boolean handleEquals (Handle handle)
    {
        if (handle instanceof BooleanHandle)
        {
            BooleanHandle other = (BooleanHandle)handle;

            // Effective booleans are compared, so a null handle equals a handle holding its
            // initial value.
            return (getBooleanValue () == other.getBooleanValue ());
        }
        else
        {
            return (super.valueEquals (handle));
        }
    }

    /**
     * Returns <CODE>true</CODE> if the value is equal to the specified value.  Two objects are equal if they are the same type and have the same value.
     *
     * @param other             The <CODE>Object</CODE> to compare against.
     *
     * @return                  <CODE>true</CODE> if the other handle is value equal to this one.
     */
    public boolean valueEquals (Object other)
    {
        // Only Boolean instances can match. Null or the String "true" never equals, even when this
        // handle is null.
        if (other == null)
        {
            return (false);
        }
        else if (!(other instanceof Boolean))
        {
            return (false);
        }

        Boolean another = (Boolean)other;

        return (getBooleanValue () == another.booleanValue ());
    }

    /**
     * Returns the value hash code for the value.
     * <P>
     * This implementation uses zero (0) for false and one (1) for true, so that the value hash code will be different for booleans.
     * If the value is null then the initial value is used.
     * </P>
     * @return                  The hash code.
     */
    public int valueHashCode ()
    {
        // A null handle hashes as its initial value, consistent with getBooleanValue and
        // handleEquals.
        return (getBooleanValue () ? 1 : 0);
    }

    /**
     * Sets the <CODE>boolean</CODE> property value to the new value.
     *
     * @param newValue        The new <CODE>boolean</CODE> value.  If this is <CODE>null</CODE> then the interface will set it to null.
     */

    protected void doSetValue (Object newValue)
    {
        // Reached through setValue(Object), which has already rejected null for non-nullable
        // handles.
        if (newValue == null)
        {
            setNull (true);
        }
        else
        {
            // Delegates to the boolean overload, which also clears the null state.
            setValue (interpretValue (newValue));
        }
    }

    /**
     * Interprets the specified object into a <CODE>boolean</CODE> value.  If the object is a <CODE>Boolean</CODE> then it is simply cast and returned.  If it is an object instance that has a non-null
     * string representation it is trimmed and parsed to see if it matches the case-insensitive <I>true</I> --  return <CODE>true</CODE>.  Otherwise, <CODE>false</CODE> is returned.
     *
     * @param value           The value to interpret as a <CODE>boolean</CODE>.
     *
     * @return                The <CODE>boolean</CODE> representation.
     *
     * @exception NullPointerException
     *                        If the value is <CODE>null</CODE>.
     */

    public static boolean interpretValue (Object value) throws NullPointerException
    {
        if (value == null)
        {
            throw new NullPointerException ("The specified value cannot be null.");
        }
        else if (value instanceof Boolean)
        {
            return (((Boolean)value).booleanValue ());
        }
        else
        {
            // After trimming and lowercasing, only "true" gives true. " TRUE " is true, while
            // "yes", "1" and "" are false; none of them throw.
            String string = value.toString ().trim ().toLowerCase ();

            return (string.equals ("true"));
        }
    }

    /**
     * Sets the <CODE>boolean</CODE> property value to the new value.
     *
     * @param newValue        The new <CODE>boolean</CODE> value.
     */

    public void setValue (boolean newValue)
    {
        // The null flag is cleared so the new value shows through getBooleanValue and getValue.
        setNull (false);

        value = newValue;
    }

    /**
     * Returns a clone of this handle.
     *
     * @return                The clone.
     */

    public Object clone ()
    {
        BooleanHandle handle = null;

        try
        {
            // This is a shallow copy. All three primitive fields, including the null state and
            // initial value, are duplicated.
            handle = (BooleanHandle)super.clone ();
        }
        catch (CloneNotSupportedException exception)
	    {
		    // This shouldn't happen, since we support Cloneable.
	    }

        return (handle);
    }
}
