package com.norvono.core.handle;

import com.norvono.core.math.ByteRange;

import java.io.Serializable;

//==================[ INTERFACE ]===============================================

/**
 * Represents a byte data value as a distinct entity, and provides
 * limited mechanisms to allow interaction with the value.
 * <p>
 * This class represents primitive values as Objects by wrapping them.  For
 * instance, in the byte case, the handle returns its value as a
 * java.lang.Byte object, and its value type is always java.lang.Byte.
 * <p>
 * Values can be set from Numbers or from text that parses as a byte;
 * setting <code>null</code> marks the handle as null.
 * <p>
 * This handle provides a value to use as a 'default' for this handle to
 * return if it represents a <code>null</code> value.
 *
 */

public class ByteHandle extends AbstractHandle
    implements PrimitiveReadableHandle, Handle, Cloneable, Serializable {

	//-------------------------------------------------------------------------

    private byte value;
    /**
     * Fixed at construction. While the handle is null it is returned in place of the value, and it
     * is also the null substitute.
     */
    private final byte initialValue;
    private ByteRange range;
    /**
     * A primitive field cannot hold null, so this flag carries the null state. While it is true
     * the getters ignore value.
     */
    private boolean nullValue;

	//-------------------------------------------------------------------------

    public ByteHandle () {
        this((byte) 0, false, null);
    }

	//-------------------------------------------------------------------------

    public ByteHandle (boolean isNullable) {
        this((byte) 0, isNullable, null);
    }

	//-------------------------------------------------------------------------

    public ByteHandle (byte value) {
        this(value, null);
    }

	//-------------------------------------------------------------------------

    public ByteHandle (byte value, boolean isNullable) {
        this(value, isNullable, null);
    }

	//-------------------------------------------------------------------------

    public ByteHandle (byte value, ByteRange range) {
        this(value, false, range);
    }

	//-------------------------------------------------------------------------

    public ByteHandle (byte value, boolean isNullable, ByteRange range) {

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
        // Every handle starts non-null, even a nullable one. It becomes null only when null is
        // set.
        this.nullValue = false;
        // A missing range becomes ByteRange.ALL, so setValue can call contains without a null
        // check.
        this.range = ((range == null) ? ByteRange.ALL : range);

    }

	//-------------------------------------------------------------------------

    public Object getValue() {

        Object result = null;

        if (!isNull() ) {
            // A null handle gives null here, while getByteValue gives the initial value.
            result = new Byte(getByteValue());
        }

        return result;

    }

	//-------------------------------------------------------------------------

    public final Class getValueType() {

        return Byte.class;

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

        return new Byte(getInitialValue());

    }

	//-------------------------------------------------------------------------

    public byte getInitialValue() {

        return this.initialValue;

    }

	//-------------------------------------------------------------------------

    public byte getByteValue() {

        // While null this returns the initial value. A handle built with 5 and then set to null
        // reads as 5.
        return (this.isNull() ? this.getInitialValue() : this.value);

    }

	//-------------------------------------------------------------------------

    public boolean handleEquals (Handle hndl) {

        boolean result;

        // Compares the substituted values and not the null flags. A null handle built with 5
        // matches a non-null handle holding 5.
        if (hndl instanceof ByteHandle) {
            ByteHandle typedHndl = (ByteHandle) hndl;
            result = this.getByteValue() == typedHndl.getByteValue();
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

        // Only a Byte matches. An Integer 5 does not equal a handle holding 5.
        if (!(value instanceof Byte)) {
            return false;
        }

        Byte typedValue = (Byte) value;
        return this.getByteValue() == typedValue.byteValue();

    }

	//-------------------------------------------------------------------------

    public int valueHashCode() {

        // The byte itself is the hash, e.g. -3 hashes to -3, so equal bytes give equal hashes.
        return (int) this.getByteValue();

    }

	//-------------------------------------------------------------------------

    public ByteRange getRange() {
        return this.range;
    }

	//-------------------------------------------------------------------------

    protected void doSetValue (Object obj)
        throws IllegalArgumentException {

        // Null only raises the flag. The last value stays in the field, hidden behind the initial
        // value.
        if (obj == null) {
            this.setNull(true);
        } else {
            this.setValue(ByteHandle.interpretValue(obj));
        }

    }

	//-------------------------------------------------------------------------

    /**
     * Interpret the provided object as an byte, or throw an
     * exception if it cannot be interpreted.
     *
     * @param obj The Object to interpret
     * @throws NullPointerException If the value provided is null
     * @throws java.lang.IllegalArgumentException if the value provided
     * cannot be interpretted as an byte
     * @return A byte representing the interpretted value
     */

    public static byte interpretValue (Object obj)
        throws NullPointerException, IllegalArgumentException {

        if (obj == null) {
            throw new NullPointerException("The specified value cannot be " +
                                           "null.");
        }

        if (obj instanceof Number) {
            // A number whose whole part lies outside the byte range is rejected instead of being
            // narrowed, so an Integer 300 fails here rather than wrapping to 44.
            double doubleValue = ((Number) obj).doubleValue();
            if ((doubleValue <= Byte.MIN_VALUE - 1) || (doubleValue >= Byte.MAX_VALUE + 1)) {
                throw new IllegalArgumentException("The specified number does not fall within the range of a byte.  objectClass=[ " + obj.getClass().getName() + " ], object=[ " + obj + " ]");
            }
            return ((Number) obj).byteValue();
        } else {
            // Text is trimmed and must be a decimal in -128..127, so "128" fails here as Integer
            // 128 does above.
            String literal = obj.toString().trim();
            try {
                return Byte.parseByte(literal);
            } catch (NumberFormatException e) {
                StringBuffer msg = new StringBuffer();
                msg.append("The specified object could not be interpretted as ");
                msg.append("a byte.  ");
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
     * @param value The byte value to attempt to assign
     * @throws IllegalArgumentException if the specified value does not
     * represent a valid range value.
     */

    public void setValue (byte value)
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
            // Clearing the flag is what makes the new value visible to the getters.
            this.setNull(false);
            this.value = value;
        }

    }

	//-------------------------------------------------------------------------

    public Object clone() {

        ByteHandle clone = null;

        try {
            clone = (ByteHandle) super.clone();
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
