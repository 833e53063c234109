package com.norvono.core.handle;

import com.norvono.core.math.BigIntegerRange;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * The <CODE>BigIntegerHandle</CODE> is the concrete implementation of the <CODE>Handle</CODE> interface to manage <CODE>BigInteger</CODE> property values.
 */

public class BigIntegerHandle extends AbstractHandle implements Handle, Cloneable, Serializable
{
    private BigInteger value;
    private BigIntegerRange range;

    /**
     * Base constructor.  Creates a nullable <CODE>BigIntegerHandle</CODE> instance containing a <CODE>null</CODE> initial value.
     */

    public BigIntegerHandle ()
    {
        // The default handle is nullable, starts at null and uses BigIntegerRange.ALL.
        this (null, true, null);
    }

    /**
     * Range constructor.  Creates a nullable <CODE>BigIntegerHandle</CODE> instance using the specified range as the legal range for values stored in this handle.
     *
     * @param range             The range representing the legal values for the handle.  If <CODE>null</CODE> is passed for the range, the handle can have any value.
     */

    public BigIntegerHandle (BigIntegerRange range)
    {
        this (null, true, range);
    }

    /**
     * Value constructor.  Creates a <CODE>BigIntegerHandle</CODE> instance using the specified value as the initial value.
     * The handle will be nullable.
     *
     * @param value           The initial value for the associated property; this must be a value within the default range.
     */

    public BigIntegerHandle (BigInteger value)
    {
        // The null range passed here becomes BigIntegerRange.ALL in the main constructor.
        this (value, true, null);
    }

    /**
     * Value and nullability constructor.  Creates a <CODE>BigIntegerHandle</CODE> instance using the specified value as the initial value and the flag representing its nullability.
     *
     * @param value           The initial value for the associated property; this must be a value within the default range.
     * @param nullable        The flag representing whether the handle can be set to a <CODE>null</CODE> value once it has been initialized.
     *
     * @exception NullPointerException
     *                        If the value is <CODE>null</CODE> and the nullable flag is <CODE>false</CODE>.
     * @exception IllegalArgumentException
     *                        If the value is not within the default range of values.
     */

    public BigIntegerHandle (BigInteger value, boolean nullable) throws NullPointerException
    {
        this (value, nullable, null);
    }

    /**
     * Value and range constructor.  Creates a <CODE>BigIntegerHandle</CODE> instance using the specified value as the initial value and the specified range to limit its values; the handle is nullable.
     *
     * @param value           The initial value for the handle value; this must be a value within the specified range.
     * @param range           The range representing the legal values for the handle.  If <CODE>null</CODE> is passed for the range, any <CODE>BigInteger</CODE> value is allowed.
     *
     * @exception IllegalArgumentException
     *                        If the value is out of the range.
     */

    public BigIntegerHandle (BigInteger value, BigIntegerRange range) throws IllegalArgumentException
    {
        this (value, true, range);
    }

    /**
     * Value constructor.  Creates a <CODE>BigIntegerHandle</CODE> instance using the specified value as the initial value and the specified range to limit its values; the handle is nullability set by caller.
     *
     * @param value           The default initial value for the handle value; this must be a value within the specified range.
     * @param nullable        The flag indicating whether the handle is nullable.
     * @param range           The range representing the legal values for the handle.  If <CODE>null</CODE> is passed for the range, any <CODE>BigInteger</CODE> value is allowed.
     *
     * @exception NullPointerException
     *                        If the value is <CODE>null</CODE> and the nullable flag is <CODE>false</CODE>.
     * @exception IllegalArgumentException
     *                        If the value is out of the range.
     */

    public BigIntegerHandle (BigInteger value, boolean nullable, BigIntegerRange range) throws NullPointerException, IllegalArgumentException
    {
        // reduceToSingleValue defaults to true through AbstractHandle(boolean).
        super (nullable);

        // The initial value bypasses setValue, so no interpretation or reduction happens. It must
        // already be a BigInteger.
        if (!nullable && value == null)
        {
            throw new NullPointerException ("The specified initial value cannot be null if the specified nullability is false.");
        }

        // With a null range every value passes, matching the BigIntegerRange.ALL that is
        // substituted below.
        if (value != null && range != null && !range.contains (value))
        {
            throw new IllegalArgumentException ("The specified value does not fall within the specified range.  value={ " + value + " }, range={ " + range + " }");
        }

        this.value = value;
        // The range is never null after construction, so doSetValue and callers of getRange need
        // no null check.
        this.range = range == null ? BigIntegerRange.ALL : range;
    }

    /**
     * Acquires the value associated with this handle.
     *
     * @return                The value associated with the handle.
     */

    public Object getValue ()
    {
        return (getBigIntegerValue ());
    }

    /**
     * Acquires the <CODE>Class</CODE> for the value associated with this handle -- in this case <CODE>java.math.BigInteger.class</CODE>.
     *
     * @return                The <CODE>Class</CODE> for the value.
     */

    public final Class getValueType ()
    {
        return (BigInteger.class);
    }

    /**
     * An implementation must implement this method to directly support checking of null state.  The <CODE>BigInteger</CODE> implementation examines the value of the handle.
     *
     * @return <CODE>true</CODE> if the value is currently <CODE>null</CODE>.
     */
    public boolean isNull ()
    {
        return (getValue () == null);
    }

    /**
     * Acquires the <CODE>BigInteger</CODE> property value managed by this handle.
     *
     * @return                The <CODE>BigInteger</CODE> value.
     */

    public BigInteger getBigIntegerValue ()
    {
        return (value);
    }

    /**
     * Acquires the range used to limit the legal values that this handle can have.
     *
     * @return                The legal range of values.
     */

    public BigIntegerRange getRange ()
    {
        return (range);
    }

    /**
     * Sets the <CODE>BigInteger</CODE> property value to the new value.
     *
     * @param newValue        The new <CODE>BigInteger</CODE> value.
     *
     * @exception IllegalArgumentException
     *                        If the new value is not a <CODE>BigInteger</CODE>, cannot be interpreted to be a <CODE>BigInteger</CODE>, or the <CODE>BigInteger</CODE> falls outside the range of legal values.
     */

    protected void doSetValue (Object newValue) throws NullPointerException, IllegalArgumentException
    {
        // Null is stored without a range check. Nullability was already enforced in setValue.
        if (newValue == null)
        {
            value = null;

            return;
        }

        // Interpretation happens before the range check. An unparsable value throws before the
        // stored value changes.
        BigInteger integer = interpretValue (newValue);
        BigIntegerRange range = getRange ();

        // An out-of-range value leaves the previous value in place.
        if (!range.contains (integer))
        {
            throw new IllegalArgumentException ("The specified BigInteger is not within the legal range of values for this handle."
                    + "  value={ " + integer + " }, range={ " + range + " }");
        }

        value = integer;
    }

    /**
     * Interprets the specified object into a <CODE>BigInteger</CODE> object.  If the object is a <CODE>BigInteger</CODE> then it is simply cast and returned.  If it is an object instance that has a non-null
     * string representation it is trimmed and parsed as a <CODE>BigInteger</CODE> and its value is returned.  If the object cannot be interpreted as a <CODE>BigInteger</CODE> then an
     * <CODE>IllegalArgumentException</CODE> is thrown.
     *
     * @param value           The value to interpret as a <CODE>BigInteger</CODE>.
     *
     * @return                The <CODE>BigInteger</CODE> representation.
     *
     * @exception NullPointerException
     *                        If the value is <CODE>null</CODE>.
     * @exception IllegalArgumentException
     *                        If the object could not be interpreted into a <CODE>BigInteger</CODE>.
     */

    public static BigInteger interpretValue (Object value) throws NullPointerException, IllegalArgumentException
    {
        if (value == null)
        {
            throw new NullPointerException ("The specified value cannot be null.");
        }
        else if (value instanceof BigInteger)
        {
            return ((BigInteger)value);
        }
        else
        {
            // Any other object goes through toString and trim, e.g. Long 42 gives "42" and " -7 "
            // gives "-7".
            String string = value.toString ().trim ();

            try
            {
                // BigInteger parsing accepts only an optional sign and digits. "1.5", "1e3" and
                // Double 2.0, whose text is "2.0", all fail.
                return (new BigInteger (string));
            }
            catch (NumberFormatException exception)
            {
                // NumberFormatException is wrapped, so callers see the IllegalArgumentException
                // that the setter declares.
                throw new IllegalArgumentException ("The specified object could not be interpretted as a BigInteger."
                    + "  objectClass=[ " + value.getClass ().getName () + " ]"
                    + ", value=[ " + value + " ]"
                    + ", exception=[ " + exception + " ]");
            }
        }
    }

    /**
     * Returns a clone of this handle.
     *
     * @return                The clone.
     */

    public Object clone ()
    {
        BigIntegerHandle handle = null;

        try
        {
            // This is a shallow copy. The clone shares the value and range references, but a later
            // setValue on one handle does not change the other.
            handle = (BigIntegerHandle)super.clone ();
        }
        catch (CloneNotSupportedException exception)
	    {
		    // This shouldn't happen, since we support Cloneable.
	    }

        // The result is null only if super.clone throws, which the Cloneable declaration prevents.
        return (handle);
    }

    /**
     * Returns a string representation of the object.
     *
     * @return                A string representation of the object.
     */

    public String toString ()
    {
        return (super.toString () + ", "
                + "range=[ " + getRange () + " ]");
    }
}
