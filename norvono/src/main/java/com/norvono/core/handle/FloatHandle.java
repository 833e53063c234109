package com.norvono.core.handle;

import com.norvono.core.math.FloatRange;

import java.io.Serializable;

//==================[ INTERFACE ]===============================================

/**
 * Represents a float data value as a distinct entity, and provides
 * limited mechanisms to allow interaction with the value.
 * <p>
 * This class represents primitive values as Objects by wrapping them.  For
 * instance, in the float case, the handle returns its value as a
 * java.lang.Float object, and its value type is always java.lang.Float.
 * <p>
 * Values can be set from Numbers or from text that parses as a float;
 * setting <code>null</code> marks the handle as null.
 * <p>
 * This handle provides a value to use as a 'default' for this handle to
 * return if it represents a <code>null</code> value.
 *
 */

public class FloatHandle extends AbstractHandle
    implements PrimitiveReadableHandle, Handle, Cloneable, Serializable {

	//-------------------------------------------------------------------------

    private float value;
    /**
     * Fixed at construction. While the handle is null it is returned in place of the value, and it
     * is also the null substitute.
     */
    private final float initialValue;
    private FloatRange range;
    /**
     * A primitive float cannot hold null, so this flag carries the null state.
     */
    private boolean nullValue;

	//-------------------------------------------------------------------------

    public FloatHandle () {
        this(0f, false, null);
    }

	//-------------------------------------------------------------------------

    public FloatHandle (boolean isNullable) {
        this(0f, isNullable, null);
    }

	//-------------------------------------------------------------------------

    public FloatHandle (float value) {
        this(value, null);
    }

	//-------------------------------------------------------------------------

    public FloatHandle (float value, boolean isNullable) {
        this(value, isNullable, null);
    }

	//-------------------------------------------------------------------------

    public FloatHandle (float value, FloatRange range) {
        this(value, false, range);
    }

	//-------------------------------------------------------------------------

    public FloatHandle (float value, boolean isNullable, FloatRange range) {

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
        // A missing range becomes FloatRange.ALL, so setValue can call contains without a null
        // check.
        this.range = ((range == null) ? FloatRange.ALL : range);

    }

	//-------------------------------------------------------------------------

    public Object getValue() {

        Object result = null;

        if (!isNull() ) {
            result = new Float(getFloatValue());
        }

        return result;

    }

	//-------------------------------------------------------------------------

    public final Class getValueType() {

        return Float.class;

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

        return new Float(getInitialValue());

    }

	//-------------------------------------------------------------------------

    public float getInitialValue() {

        return this.initialValue;

    }

	//-------------------------------------------------------------------------

    public float getFloatValue() {

        // While null this returns the initial value, so a handle built with 2.5f and set to null
        // reads as 2.5f.
        return (this.isNull() ? this.getInitialValue() : this.value);

    }

	//-------------------------------------------------------------------------

    public boolean handleEquals (Handle hndl) {

        boolean result;

        if (hndl instanceof FloatHandle) {
            FloatHandle typedHndl = (FloatHandle) hndl;
            // Compares the substituted values with ==, ignoring the null flags. 0.0f and -0.0f
            // compare equal.
            result = this.getFloatValue() == typedHndl.getFloatValue();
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

        // Only a Float matches. A Double 1.5 does not equal a handle holding 1.5f.
        if (!(value instanceof Float)) {
            return false;
        }

        Float typedValue = (Float) value;
        return this.getFloatValue() == typedValue.floatValue();

    }

	//-------------------------------------------------------------------------

    public int valueHashCode() {

        // Truncates toward zero, so 2.7f and 2.2f both hash to 2 and -0.5f hashes to 0. Values
        // equal under == always share a hash.
        return (int) this.getFloatValue();

    }

	//-------------------------------------------------------------------------

    public FloatRange getRange() {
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
            this.setValue(FloatHandle.interpretValue(obj));
        }

    }

	//-------------------------------------------------------------------------

    /**
     * Interpret the provided object as an float, or throw an
     * exception if it cannot be interpreted.
     *
     * @param obj The Object to interpret
     * @throws NullPointerException If the value provided is null
     * @throws java.lang.IllegalArgumentException if the value provided
     * cannot be interpretted as an float
     * @return A float representing the interpretted value
     */

    public static float interpretValue (Object obj)
        throws NullPointerException, IllegalArgumentException {

        if (obj == null) {
            throw new NullPointerException("The specified value cannot be " +
                                           "null.");
        }

        if (obj instanceof Number) {
            // Converts through floatValue. Integer 16777217 becomes 16777216.0f, and Double 1e40
            // becomes Infinity.
            return ((Number) obj).floatValue();
        } else {
            // Text is trimmed and rounded to the nearest float. "0.1" gives a value that differs
            // from Double 0.1.
            String literal = obj.toString().trim();
            try {
                return Float.parseFloat(literal);
            } catch (NumberFormatException e) {
                StringBuffer msg = new StringBuffer();
                msg.append("The specified object could not be interpretted as ");
                msg.append("a float.  ");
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
     * @param value The float value to attempt to assign
     * @throws IllegalArgumentException if the specified value does not
     * represent a valid range value.
     */

    public void setValue (float value)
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

        FloatHandle clone = null;

        try {
            clone = (FloatHandle) super.clone();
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
