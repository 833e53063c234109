package com.norvono.core.handle;

import com.norvono.core.math.BigDecimalRange;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The <CODE>BigDecimalHandle</CODE> is the concrete implementation of the <CODE>Handle</CODE> interface to manage <CODE>BigDecimal</CODE> property values.
 */

public class BigDecimalHandle extends AbstractHandle implements Handle, Cloneable, Serializable
{
    private BigDecimal value;
    private BigDecimalRange range;

    /**
     * Base constructor.  Creates a nullable <CODE>BigDecimalHandle</CODE> instance containing a <CODE>null</CODE> initial value.
     */

    public BigDecimalHandle ()
    {
        // The default handle is nullable, starts at null and uses BigDecimalRange.ALL.
        this (null, true, null);
    }

    /**
     * Range constructor.  Creates a nullable <CODE>BigDecimalHandle</CODE> instance using the specified range as the legal range for values stored in this handle.
     *
     * @param range             The range representing the legal values for the handle.  If <CODE>null</CODE> is passed for the range, the handle can have any value.
     */

    public BigDecimalHandle (BigDecimalRange range)
    {
        this (null, true, range);
    }

    /**
     * Value constructor.  Creates a <CODE>BigDecimalHandle</CODE> instance using the specified value as the initial value.
     * The handle will be nullable.
     *
     * @param value           The initial value for the associated property; this must be a value within the default range.
     */

    public BigDecimalHandle (BigDecimal value)
    {
        // The null range passed here becomes BigDecimalRange.ALL in the main constructor.
        this (value, true, null);
    }

    /**
     * Value and nullability constructor.  Creates a <CODE>BigDecimalHandle</CODE> instance using the specified value as the initial value and the flag representing its nullability.
     *
     * @param value           The initial value for the associated property; this must be a value within the default range.
     * @param nullable        The flag representing whether the handle can be set to a <CODE>null</CODE> value once it has been initialized.
     *
     * @exception NullPointerException
     *                        If the value is <CODE>null</CODE> and the nullable flag is <CODE>false</CODE>.
     * @exception IllegalArgumentException
     *                        If the value is not within the default range of values.
     */

    public BigDecimalHandle (BigDecimal value, boolean nullable) throws NullPointerException
    {
        this (value, nullable, null);
    }

    /**
     * Value and range constructor.  Creates a <CODE>BigDecimalHandle</CODE> instance using the specified value as the initial value and the specified range to limit its values; the handle is nullable.
     *
     * @param value           The initial value for the handle value; this must be a value within the specified range.
     * @param range           The range representing the legal values for the handle.  If <CODE>null</CODE> is passed for the range, any <CODE>BigDecimal</CODE> value is allowed.
     *
     * @exception IllegalArgumentException
     *                        If the value is out of the range.
     */

    public BigDecimalHandle (BigDecimal value, BigDecimalRange range) throws IllegalArgumentException
    {
        this (value, true, range);
    }

    /**
     * Value constructor.  Creates a <CODE>BigDecimalHandle</CODE> instance using the specified value as the initial value and the specified range to limit its values; the handle is nullability set by caller.
     *
     * @param value           The default initial value for the handle value; this must be a value within the specified range.
     * @param nullable        The flag indicating whether the handle is nullable.
     * @param range           The range representing the legal values for the handle.  If <CODE>null</CODE> is passed for the range, any <CODE>BigDecimal</CODE> value is allowed.
     *
     * @exception NullPointerException
     *                        If the value is <CODE>null</CODE> and the nullable flag is <CODE>false</CODE>.
     * @exception IllegalArgumentException
     *                        If the value is out of the range.
     */

    public BigDecimalHandle (BigDecimal value, boolean nullable, BigDecimalRange range) throws NullPointerException, IllegalArgumentException
    {
        // reduceToSingleValue defaults to true through AbstractHandle(boolean).
        super (nullable);

        // The initial value bypasses setValue, so no interpretation or reduction happens. It must
        // already be a BigDecimal.
        if (!nullable && value == null)
        {
            throw new NullPointerException ("The specified initial value cannot be null if the specified nullability is false.");
        }

        // With a null range every value passes, matching the BigDecimalRange.ALL that is
        // substituted below.
        if (value != null && range != null && !range.contains (value))
        {
            throw new IllegalArgumentException ("The specified value does not fall within the specified range.  value={ " + value + " }, range={ " + range + " }");
        }

        this.value = value;
        // The range is never null after construction, so doSetValue and callers of getRange need
        // no null check.
        this.range = range == null ? BigDecimalRange.ALL : range;
    }

    /**
     * Acquires the value associated with this handle.
     *
     * @return                The value associated with the handle.
     */

    public Object getValue ()
    {
        return (getBigDecimalValue ());
    }

    /**
     * Acquires the <CODE>Class</CODE> for the value associated with this handle -- in this case <CODE>java.math.BigDecimal.class</CODE>.
     *
     * @return                The <CODE>Class</CODE> for the value.
     */

    public final Class getValueType ()
    {
        return (BigDecimal.class);
    }

    /**
     * An implementation must implement this method to directly support checking of null state.  The <CODE>BigDecimal</CODE> implementation examines the value of the handle.
     *
     * @return <CODE>true</CODE> if the value is currently <CODE>null</CODE>.
     */
    public boolean isNull ()
    {
        return (getValue () == null);
    }

    /**
     * Acquires the <CODE>BigDecimal</CODE> property value managed by this handle.
     *
     * @return                The <CODE>BigDecimal</CODE> value.
     */

    public BigDecimal getBigDecimalValue ()
    {
        return (value);
    }

    /**
     * Acquires the range used to limit the legal values that this handle can have.
     *
     * @return                The legal range of values.
     */

    public BigDecimalRange getRange ()
    {
        return (range);
    }

    /**
     * Sets the <CODE>BigDecimal</CODE> property value to the new value.
     *
     * @param newValue        The new <CODE>BigDecimal</CODE> value.
     *
     * @exception IllegalArgumentException
     *                        If the new value is not a <CODE>BigDecimal</CODE>, cannot be interpreted to be a <CODE>BigDecimal</CODE>, or the <CODE>BigDecimal</CODE> falls outside the range of legal values.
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
        BigDecimal decimal = interpretValue (newValue);
        BigDecimalRange range = getRange ();

        // An out-of-range value leaves the previous value in place.
        if (!range.contains (decimal))
        {
            throw new IllegalArgumentException ("The specified BigDecimal is not within the legal range of values for this handle."
                    + "  value={ " + decimal + " }, range={ " + range + " }");
        }

        value = decimal;
    }

    /**
     * Interprets the specified object into a <CODE>BigDecimal</CODE> object.  If the object is a <CODE>BigDecimal</CODE> then it is simply cast and returned.  If it is an object instance that has a non-null
     * string representation it is trimmed and parsed as a <CODE>BigDecimal</CODE> and its value is returned.  If the object cannot be interpreted as a <CODE>BigDecimal</CODE> then an
     * <CODE>IllegalArgumentException</CODE> is thrown.
     *
     * @param value           The value to interpret as a <CODE>BigDecimal</CODE>.
     *
     * @return                The <CODE>BigDecimal</CODE> representation.
     *
     * @exception NullPointerException
     *                        If the value is <CODE>null</CODE>.
     * @exception IllegalArgumentException
     *                        If the object could not be interpreted into a <CODE>BigDecimal</CODE>.
     */

    public static BigDecimal interpretValue (Object value) throws NullPointerException, IllegalArgumentException
    {
        if (value == null)
        {
            throw new NullPointerException ("The specified value cannot be null.");
        }
        else if (value instanceof BigDecimal)
        {
            // An existing BigDecimal is returned as is, so its scale is kept.
            return ((BigDecimal)value);
        }
        else
        {
            // Any other object goes through toString and trim, e.g. Integer 5 gives "5" and " 0.1
            // " gives "0.1".
            String string = value.toString ().trim ();

            try
            {
                // The written scale is kept: "1.50" gives scale 2 and does not equal "1.5" under
                // valueEquals, which uses BigDecimal.equals.
                return (new BigDecimal (string));
            }
            catch (NumberFormatException exception)
            {
                // NumberFormatException is wrapped, so callers see the IllegalArgumentException
                // that the setter declares.
                throw new IllegalArgumentException ("The specified object could not be interpretted as a BigDecimal."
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
        BigDecimalHandle handle = null;

        try
        {
            // This is a shallow copy. The clone shares the value and range references, but a later
            // setValue on one handle does not change the other.
            handle = (BigDecimalHandle)super.clone ();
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
