package com.norvono.core.handle;

import com.norvono.core.time.TemporalRange;
import com.norvono.core.time.TimeUtilities;

import java.io.Serializable;
import java.util.Date;

//==================[ INTERFACE ]===============================================

/**
 * Represents a java.util.Date-based object as a distinct entity, and provides
 * limited mechanisms to allow interaction with the value.
 * <p>
 * This handle also supports ranges of data, so values set on the handle
 * via setValue will only be allowed if they are within temporal bounds.
 * <p>
 * The Dates associated with this handle are wrapped as unmodifiable
 * Dates via TimeUtilities.
 *
 */

public class DateHandle extends AbstractHandle
    implements Handle, Cloneable, Serializable {

    /**
     * A null value is the null state. There is no separate flag and no substitute value.
     */
    private Date value;
    /**
     * Never null after construction, because a missing range becomes TemporalRange.ALL.
     */
    private TemporalRange range;

	//-------------------------------------------------------------------------

    /**
     * Constructs a new DateHandle that is nullable, and has no
     * initial value (the initial value will be null).
     */

    public DateHandle () {
        this(null, true, null);
    }

	//-------------------------------------------------------------------------

    /**
     * Constructs a new DateHandle that is nullable, and has no
     * initial value (the initial value will be null).
     *
     * @param range The range of valid values for this date handle.
     */

    public DateHandle (TemporalRange range) {
        // Starts with no value. The range limits only the values set later.
        this(null, true, range);
    }

	//-------------------------------------------------------------------------

    /**
     * Constructs a new DateHandle with the provided initial value.  This
     * handle will be nullable, since a null initial value may be provided.
     *
     * @param value The initial value of this handle; this value can be
     * null.
     */

    public DateHandle (Date value) {
        this(value, true, null);
    }

	//-------------------------------------------------------------------------

    /**
     * Constructs a new DateHandle with the provided initial value and
     * nullability.  This constructor allows explicit specification of
     * nullability independent of initial value.
     *
     * @param value The initial value of this handle; if this value
     * is not null, it must conform to the set of initial values represented
     * by the nullability parameter to this method.
     * @param isNullable A boolean indicating whether this handle is
     * capable of representing null values.
     * @throws NullPointerException If the specified initial value is null
     * when the specified initial nullability is false.
     */

    public DateHandle (Date value, boolean isNullable) throws NullPointerException {

        this(value, isNullable, null);

    }

	//-------------------------------------------------------------------------

    /**
     * Constructs a new nullable DateHandle with the provided initial value
     * and range.
     *
     * @param value The initial value of this handle; this can be null.
     * @param range The range of valid values for this date handle.
     * @throws IllegalArgumentException If the provided initial value
     * does not represent an element from the specified range.
     */

    public DateHandle (Date value, TemporalRange range)
        throws IllegalArgumentException {

        this(value, true, range);

    }

	//-------------------------------------------------------------------------

    /**
     * Creates a new DateHandle with a provided initial value, nullability,
     * and range.  This constructor sets an initial value
     * and initial nullability independent of each other to prevent an
     * illegal combination of the two to be specified.
     *
     * @param value The value to assign as the initial value of
     * this handle; must conform to the specified initial nullability and
     * the specified range.
     * @param isNullable The initial nullability for this handle; if this
     * value is false, specify a non-null initial value for this handle.
     * @param range The range of valid values for this date handle.
     * @throws NullPointerException If the specified initial value is
     * null when the specified initial nullability is false.
     * @throws IllegalArgumentException If the provided value
     * does not conform to the specified range.
     */

    public DateHandle (Date value, boolean isNullable, TemporalRange range)
        throws NullPointerException, IllegalArgumentException {

        super(isNullable);

        // isNull is derived from value, so a non-nullable handle must start with a date.
        if ((!isNullable) && (value == null)) {
            throw new NullPointerException("The specified initial value " +
                    "cannot be null if the specified nullability is false.");
        }

        // The caller's Date is range-checked before it is wrapped. A null initial value skips the
        // range check.
        if ((value != null) && (range != null) && (!range.contains(value))) {
            StringBuffer msg = new StringBuffer();
            msg.append("The specified value does not fall within the ");
            msg.append("specified range.  ");
            msg.append("value={ "); msg.append(value); msg.append(" }, ");
            msg.append("range={ "); msg.append(range); msg.append(" }");
            throw new IllegalArgumentException(msg.toString());
        }

        // Stores the result of TimeUtilities.unmodifiableBasicDate, not the argument object
        // itself.
        this.value = TimeUtilities.unmodifiableBasicDate(value);

        // This default lets doSetValue call contains without checking the range for null.
        this.range = ((range == null) ? TemporalRange.ALL : range);

    }

	//-------------------------------------------------------------------------

    /**
     * Returns java.util.Date as the data type represented by this handle.
     * @return The java.util.Date.class object.
     */

    public final Class getValueType() {

        return Date.class;

    }

	//-------------------------------------------------------------------------

    public boolean isNull() {

        // Follows the value alone, so storing null is the only way to become null.
        return (this.getValue() == null);

    }

	//-------------------------------------------------------------------------

    public Object getValue() {

        return this.getDateValue();

    }

	//-------------------------------------------------------------------------

    public Date getDateValue() {

        return this.value;

    }

	//-------------------------------------------------------------------------

    public TemporalRange getRange() {

        return this.range;

    }

	//-------------------------------------------------------------------------

    protected void doSetValue(Object obj)
        throws IllegalArgumentException {

        if (obj == null) {
            // Null is stored without a range check.
            this.value = null;
        } else {

            // Interpreting runs first, and the converted Date is what is range-checked and stored.
            Date value = interpretValue(obj);
            TemporalRange range = this.getRange();
            // A rejected date leaves the previous value in place.
            if (!range.contains(value)) {
                StringBuffer msg = new StringBuffer();
                msg.append("The specified Date is not within the legal range ");
                msg.append("of values for this handle.  ");
                msg.append("value={ "); msg.append(value); msg.append(" }, ");
                msg.append("range={ "); msg.append(range); msg.append(" }");
                throw new IllegalArgumentException(msg.toString());
            }

            this.value = value;
        }

    }

	//-------------------------------------------------------------------------

    /**
     * Interprets the specified object and returns a Date object that it
     * represents.  Text is parsed as a date, or failing that, as a
     * number of milliseconds.
     *
     * @param obj The element to attempt to interpret as a Date.
     * @return A Date object representing the interpreted value.
     * @throws NullPointerException If the specified object is null.
     * @throws IllegalArgumentException If the specified object cannot be
     * interpreted as a Date.
     * @see com.norvono.core.time.TimeUtilities#unmodifiableBasicDate
     */

    public static Date interpretValue (Object obj)
        throws NullPointerException, IllegalArgumentException {

        if (obj == null) {
            throw new NullPointerException("The specified value cannot be " +
                                           "null.");
        }

        Date result;
        if (obj instanceof Date) {
            // A Date argument is only wrapped and never parsed.
            result = TimeUtilities.unmodifiableBasicDate((Date) obj);
        } else {
            // Text is trimmed and parsed as a date first. Any exception from that attempt falls
            // through to the millisecond reading.
            String literal = obj.toString().trim();
            try {
                result = TimeUtilities.parseDate(literal);
            } catch (Exception e1) {
                try {
                    // Whole milliseconds only. "0" is the epoch instant and "-1000" is one second
                    // before it. Decimals and grouping separators fail.
                    result = TimeUtilities.unmodifiableDate(Long.parseLong(literal));
                } catch(NumberFormatException e) {
                    StringBuffer msg = new StringBuffer();
                    msg.append("The specified object could not be interpretted ");
                    msg.append("as a Date.  ");
                    msg.append("objectClass=[ ");
                    msg.append(obj.getClass().getName());
                    msg.append(" ], object=[ "); msg.append(obj);
                    // The message carries the number-parse failure. The date-parse exception e1 is
                    // dropped.
                    msg.append(" ], exception=[ "); msg.append(e);
                    msg.append(" ]");
                    throw new IllegalArgumentException(msg.toString());
                }
            }
        }

        return result;

    }

	//-------------------------------------------------------------------------

    public Object clone() {

        DateHandle clone = null;

        try {
            clone = (DateHandle) super.clone();
        } catch (CloneNotSupportedException ignored) {}

        return clone;

    }

	//-------------------------------------------------------------------------

    public String toString() {

        StringBuffer buf = new StringBuffer();

        buf.append(super.toString());
        buf.append(", range=[ ");
        buf.append(this.getRange());
        buf.append(" ]");

        return buf.toString();

    }

	//-------------------------------------------------------------------------

}
