package com.norvono.core.time;

import com.norvono.core.handle.AbstractHandle;
import com.norvono.core.handle.Handle;

import java.io.Serializable;
import java.util.Date;

/**
 * A Handle implementation representing the time-of-day portion of a
 * date/time value.
 */
public class TimeOfDayHandle
    extends AbstractHandle
    implements Handle, Cloneable, Serializable
{

    /** The value managed by this Handle. */
    private TimeOfDay value;

    /** The range of legal values for our value. */
    private TimeOfDayRange range;


    /**
     * Constructs a nullable handle with no defined range of legal
     * values and no input mask.
     */
    public TimeOfDayHandle()
    {
	this (null, true, null);
    }


    /**
     * Constructs a nullable handle with a defined range of legal
     * values and no input mask.
     *
     * @param range The legal range for values for this handle.
     */
    public TimeOfDayHandle (TimeOfDayRange range)
    {
	this (null, true, range);
    }


    /**
     * Constructs a nullable handle with no defined range of legal
     * values and no input mask.
     *
     * @param value The initial value for this Handle.
     */
    public TimeOfDayHandle (TimeOfDay value)
    {
	this (value, true, null);
    }


    /**
     * Constructs a handle from the specified initial value
     * and nullability.
     *
     * @param value The initial value for this Handle.
     *
     * @param isNullable An indication of whether or not this handle
     * accepts null values.
     *
     * @throws NullPointerException
     *   <em>isNullable</em> is <code>false</code> but <em>value</em>
     *   is <code>null</code>
     */
    public TimeOfDayHandle (TimeOfDay value, boolean isNullable)
        throws NullPointerException
    {
	this (value, isNullable, null);
    }


    /**
     * Constructs a nullable handle with a defined range of legal
     * values.
     *
     * @param value The initial value for this Handle.
     *
     * @param range The legal range for values for this handle.
     */
    public TimeOfDayHandle (TimeOfDay value, TimeOfDayRange range)
        throws IllegalArgumentException
    {
	this (value, true, range);
    }


    /**
     * Constructs a handle with a defined range of legal values.
     *
     * @param value The initial value for this Handle, or
     * <code>null</code> if this Handle is to maintain no current value.
     *
     * @param isNullable An indication of whether or not this handle
     * accepts null values.
     *
     * @param range The legal range for values for this handle,
     * <code>null</code> to specify a default range of {@link
     * TimeOfDayRange#ALL}.
     *
     * @throws NullPointerException
     *   <em>isNullable</em> is <code>false</code> but <em>value</em>
     *   is <code>null</code>
     *
     * @throws IllegalArgumentException
     *   <em>value</em> is not inside the specified range
     */
    public TimeOfDayHandle (TimeOfDay value, boolean isNullable, TimeOfDayRange range)
        throws NullPointerException, IllegalArgumentException
    {
        // super(isNullable) must come first in a constructor, so the argument checks follow it.
        super (isNullable);

        // The null check runs before the range check, so a null value never reaches
        // range.contains.
        if (isNullable == false && value == null)
        throw new NullPointerException
            ("The specified initial value cannot be null " +
             "if the specified nullability is false.");

        // The value is only range-checked when a range is given; a null range stands for ALL,
        // which would accept it anyway.
        if  (value != null &&
             range != null &&
             !range.contains (value))
        throw new IllegalArgumentException
            ("The specified value does not fall within the specified range.  " +
             "value={ " + value + " }" +
             ", range={ " + range + " }");

        this.value = value;
        // From here on, range is never null, so doSetValue can call getRange().contains without a
        // null test.
        this.range = (range == null ? TimeOfDayRange.ALL : range);
    }


    /**
     * @return
     *   The object managed by this handle, or <code>null</code> if the
     *   current value is <code>null</code>.
     *
     * @see #getTimeOfDayValue()
     */
    public Object getValue()
    {
	return (getTimeOfDayValue());
    }


    /**
     * @return The type of object managed by this handle.
     */
    public final Class getValueType()
    {
	return (TimeOfDay.class);
    }


    /**
     * @return
     *   An indication of whether or not this Handle currently maintains
     *  null value.
     */
    public boolean isNull()
    {
	// Goes through getValue rather than the field, so an override of getValue changes what counts
	// as null.
	return (getValue() == null);
    }


    /**
     * @return The value referenced by this Handle.
     */
    public TimeOfDay getTimeOfDayValue()
    {
	return (value);
    }


    /**
     * @return
     *  The range of legal values for this handle.  Never
     * <code>null</code>; an unspecified range is replaced with
     * {@link TimeOfDayRange#ALL}.
     */
    public TimeOfDayRange getRange()
    {
	return (range);
    }


    /**
     * Sets the value referenced by this Handle.
     *
     * <p>
     * The default implementation never converts the object to any type
     * except <A HREF="TimeOfDay.html">TimeOfDay</A>.  Conversion is
     * done in the following order:
     * </p>
     * <ol>
     *  <li>The object is an instance of
     *       <A HREF="TimeOfDay.html">TimeOfDay</A>.</li>
     *  <li>If the object is an instance of
     *       <A HREF="java.util.Date.html">Date</A>, it is initialized
     *       to a <A HREF="TimeOfDay.html">TimeOfDay</A> instance using
     *       that value as the initial value.</li>
     *  <li>The <A HREF="java.lang.Object.html#toString()">Object's
     *       toString()</A> method is called and the resulting
     *       <A HREF="java.lang.String.html">String</A> is interpretted
     *       using the <A HREF="TimeOfDay.html">TimeOfDay's</A>
     *       {@link TimeOfDay#parse(java.lang.String)} method.</li>
     *  <li>An <A HREF="java.lang.IllegalArgumentException.html">IllegalArgumentException</A>
     *       is thrown indicating that the specified object cannot
     *       be used.</li>
     * </ol>
     *
     * @param o
     *   The new value for this <em>handle</em>, or <code>null</code> to
     *   indicate that the <em>handle</em> should not reference any
     *   particular object.
     *
     * @throws IllegalArgumentException
     *   The specified object cannot be used by this object, or its
     *   value is outside the legal range of this handle.
     */
    protected void doSetValue (Object o)
        throws IllegalArgumentException
    {
        if (o == null)
        {
            // Null clears the value without any range check.
            this.value = null;
        }
        else
        {
            // Conversion runs before the range check, so Date and string inputs are checked in
            // TimeOfDay form. If either step throws, the previous value stays.
            TimeOfDay todValue = interpretValue (o);

            TimeOfDayRange range = getRange();
            if (! range.contains (todValue))
            throw new IllegalArgumentException
                ("The specified TimeOfDay is not within the legal "+
                 "range of values for this handle.  " +
                 "value={ " + todValue + " }" +
                 ", range={ " + range + " }");

            this.value = todValue;
        }
    }


    /**
     * @param value
     *   The object to be interpretted to a <A
     *   HREF="TimeOfDay.html">TimeOfDay</A>.
     *
     * @return
     *   The interpretted value for the specified object.
     *
     * @throws NullPointerException
     *   <em>value</em> is <code>null</code>.
     *
     * @throws IllegalArgumentException
     *   <em>value</em> cannot be interpretted as a <A
     *   HREF="TimeOfDay.html">TimeOfDay</A>.
     */
    public static TimeOfDay interpretValue (Object  value)
        throws NullPointerException, IllegalArgumentException
    {
        if (value == null)
            throw new NullPointerException
                ("The specified value cannot be null.");

        // TimeOfDay is tested before Date, and only then is toString parsed, so any other object
        // type reaches TimeOfDay.parse.
        if (value instanceof TimeOfDay) {
            return ((TimeOfDay) value);
        } else if (value instanceof Date) {
            Date date = (Date) value;
            return (new TimeOfDay (date));
        } else {
            String stringValue = value.toString();
            try {
                return (TimeOfDay.parse (stringValue));
            }
            catch (Exception e) {
                // Every exception from parsing is turned into an IllegalArgumentException. The
                // original is kept only as text in the message, not as the cause.
                throw new IllegalArgumentException
                    ("The specified object could not be interpretted as a TimeOfDay.  " +
                     "objectClass=[ " + value.getClass().getName() + " ]" +
                     ", value=[ " + value + " ]" +
                     ", exception=[ " + e + " ]");
            }
        }
    }


    /**
     * @return A shallow copy of this object.
     */
    public Object clone()
    {
	TimeOfDayHandle clone = null;

	try {
	    // Nothing here copies value or range beyond what super.clone does. If the exception were
	    // thrown, null would be returned.
	    clone = (TimeOfDayHandle)super.clone();
	}
	catch (CloneNotSupportedException iNeverWillGetHere) {
	    // SHOULDN'T HAPPEN, DO NOTHING
	}

	return (clone);
    }


    /**
     * @return A description of this Handle.
     */
    public String toString()
    {
	return ( getClass().getName() + "= { " +
		 "nullable={ " + isNullable() + " }" +
		 ", value={ " + getValue() + " }" +
		 ", range={ " + getRange() + " }" +
                 " }" );
    }

}
