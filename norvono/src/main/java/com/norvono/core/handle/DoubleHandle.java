package com.norvono.core.handle;

import com.norvono.core.math.DoubleRange;

import java.io.Serializable;

//==================[ INTERFACE ]===============================================

/**
 * Represents a double data value as a distinct entity, and provides
 * limited mechanisms to allow interaction with the value.
 * <p>
 * This class represents primitive values as Objects by wrapping them.  For
 * instance, in the double case, the handle returns its value as a
 * java.lang.Double object, and its value type is always java.lang.Double.
 * <p>
 * Values can be set from Numbers or from text that parses as a double;
 * setting <code>null</code> marks the handle as null.
 * <p>
 * This handle provides a value to use as a 'default' for this handle to
 * return if it represents a <code>null</code> value.
 *
 */

public class DoubleHandle extends AbstractHandle
    implements PrimitiveReadableHandle, Handle, Cloneable, Serializable {

	//-------------------------------------------------------------------------

    private double value;
    /**
     * Fixed at construction. While the handle is null it is returned in place of the value, and it
     * is also the null substitute.
     */
    private final double initialValue;
    private DoubleRange range;
    /**
     * A primitive double cannot hold null, so this flag carries the null state.
     */
    private boolean nullValue;

	//-------------------------------------------------------------------------

    public DoubleHandle () {
        this(0.0, false, null);
    }

	//-------------------------------------------------------------------------

    public DoubleHandle (boolean isNullable) {
        this(0.0, isNullable, null);
    }

	//-------------------------------------------------------------------------

    public DoubleHandle (double value) {
        this(value, null);
    }

	//-------------------------------------------------------------------------

    public DoubleHandle (double value, boolean isNullable) {
        this(value, isNullable, null);
    }

	//-------------------------------------------------------------------------

    public DoubleHandle (double value, DoubleRange range) {
        this(value, false, range);
    }

	//-------------------------------------------------------------------------

    public DoubleHandle (double value, boolean isNullable, DoubleRange range) {

        super(isNullable);

        // Only the initial value is checked here. Later values are checked in setValue against the
        // stored range.
        if ((range != null) && (!range.contains(value))) {
            StringBuffer msg = new StringBuffer();
            msg.append("The specified value does not fall within the ");
            msg.append("specified range.  ");
            msg.append("value={ "); msg.append(value); msg.append(" }, ");
            msg.append("range={ "); msg.append(range); msg.append(" }");
            throw new IllegalArgumentException(msg.toString());
        }

        this.value = value;
        this.initialValue = value;
        // Every handle starts non-null, even a nullable one.
        this.nullValue = false;
        // A missing range becomes DoubleRange.ALL, so setValue can call contains without a null
        // check.
        this.range = ((range == null) ? DoubleRange.ALL : range);

    }

	//-------------------------------------------------------------------------

    public Object getValue() {

        Object result = null;

        if (!isNull() ) {
            result = new Double(getDoubleValue());
        }

        return result;

    }

	//-------------------------------------------------------------------------

    public final Class getValueType() {

        return Double.class;

    }

	//-------------------------------------------------------------------------

    public boolean isNull() {

        return this.nullValue;

    }

	//-------------------------------------------------------------------------

    protected void setNull (boolean isNull) {

        this.nullValue = isNull;

    }

	//-------------------------------------------------------------------------

    public Object getNullSubstituteValue() {

        return new Double(getInitialValue());

    }

	//-------------------------------------------------------------------------

    public double getInitialValue() {

        return this.initialValue;

    }

	//-------------------------------------------------------------------------

    public double getDoubleValue() {

        // While null this returns the initial value, so a handle built with 2.5 and set to null
        // reads as 2.5.
        return (this.isNull() ? this.getInitialValue() : this.value);

    }

	//-------------------------------------------------------------------------

    public boolean handleEquals (Handle hndl) {

        boolean result;

        if (hndl instanceof DoubleHandle) {
            DoubleHandle typedHndl = (DoubleHandle) hndl;
            // Compares the substituted values with ==, ignoring the null flags. 0.0 and -0.0
            // compare equal.
            result = this.getDoubleValue() == typedHndl.getDoubleValue();
        } else {
            result = super.valueEquals(hndl);
        }

        return result;

    }

	//-------------------------------------------------------------------------

    public boolean valueEquals (Object value) {

        if (value == null) {
            return false;
        }

        // Only a Double matches. A Float 1.5f or an Integer 1 does not equal a handle holding that
        // number.
        if (!(value instanceof Double)) {
            return false;
        }

        Double typedValue = (Double) value;
        return this.getDoubleValue() == typedValue.doubleValue();

    }

	//-------------------------------------------------------------------------

    public int valueHashCode() {

        // Truncates toward zero, so 2.7 and 2.2 both hash to 2 and -0.5 hashes to 0. Values equal
        // under == always share a hash.
        return (int) this.getDoubleValue();

    }

	//-------------------------------------------------------------------------

    public DoubleRange getRange() {
        return this.range;
    }

	//-------------------------------------------------------------------------

    protected void doSetValue (Object obj)
        throws IllegalArgumentException {

        if (obj == null) {
            // Null only raises the flag. The last value stays in the field, hidden behind the
            // initial value.
            this.setNull(true);
        } else {
            this.setValue(DoubleHandle.interpretValue(obj));
        }

    }

	//-------------------------------------------------------------------------

    /**
     * Interpret the provided object as an double, or throw an
     * exception if it cannot be interpreted.
     *
     * @param obj The Object to interpret
     * @throws NullPointerException If the value provided is null
     * @throws java.lang.IllegalArgumentException if the value provided
     * cannot be interpretted as an double
     * @return A double representing the interpretted value
     */

    public static double interpretValue (Object obj)
        throws NullPointerException, IllegalArgumentException {

        if (obj == null) {
            throw new NullPointerException("The specified value cannot be " +
                                           "null.");
        }

        if (obj instanceof Number) {
            // Converts through doubleValue. Long 9007199254740993 becomes 9007199254740992.0
            // because a double has 53 bits of precision.
            return ((Number) obj).doubleValue();
        } else {
            // Text is trimmed and passed to parseDouble, which accepts forms like "1e3", "NaN",
            // "Infinity" and a trailing d or f suffix.
            String literal = obj.toString().trim();
            try {
                return Double.parseDouble(literal);
            } catch (NumberFormatException e) {
                StringBuffer msg = new StringBuffer();
                msg.append("The specified object could not be interpretted as ");
                msg.append("a double.  ");
                msg.append("objectClass=[ ");
                msg.append(obj.getClass().getName());
                msg.append(" ], object=[ "); msg.append(obj);
                msg.append(" ], exception=[ "); msg.append(e);
                msg.append(" ]");
                throw new IllegalArgumentException(msg.toString());
            }
        }

    }

	//-------------------------------------------------------------------------

    /**
     * Sets the value of this handle.
     *
     * @param value The double value to attempt to assign
     * @throws IllegalArgumentException if the specified value does not
     * represent a valid range value.
     */

    public void setValue (double value)
        throws IllegalArgumentException {

        // The check runs before any state change, so a rejected value leaves the old value and the
        // null flag as they were.
        if (!this.getRange().contains(value)) {
            StringBuffer msg = new StringBuffer();
            msg.append("The specified value does not fall within the valid ");
            msg.append("range of allowed values.  ");
            msg.append("value={ "); msg.append(value); msg.append(" }, ");
            msg.append("range={ "); msg.append(this.getRange());
            msg.append(" }");
            throw new IllegalArgumentException(msg.toString());
        } else {
            this.setNull(false);
            this.value = value;
        }

    }

	//-------------------------------------------------------------------------

    public Object clone() {

        DoubleHandle clone = null;

        try {
            clone = (DoubleHandle) super.clone();
        } catch (CloneNotSupportedException ignored) {}

        return clone;

    }

	//-------------------------------------------------------------------------

    public String toString() {

        StringBuffer buf = new StringBuffer();

        buf.append(super.toString());
        buf.append(", range=[ "); buf.append(this.getRange()); buf.append(" ]");

        return buf.toString();

    }

	//-------------------------------------------------------------------------

}
