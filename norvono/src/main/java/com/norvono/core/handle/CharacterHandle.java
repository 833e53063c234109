package com.norvono.core.handle;

import com.norvono.core.text.CharacterSubset;

import java.io.Serializable;

//==================[ INTERFACE ]===============================================

/**
 * Represents a character data value as a distinct entity, and provides
 * limited mechanisms to allow interaction with the value.
 * <p>
 * This class represents primitive values as Objects by wrapping them.  For
 * instance, in the character case, the handle returns its value as a
 * java.lang.Character object, and its value type is always
 * java.lang.Character.
 * <p>
 * Values can be set from Characters or from single-character text;
 * setting <code>null</code> or an empty String marks the handle as null.
 * <p>
 * This handle provides a value to use as a 'default' for this handle to
 * return if it represents a <code>null</code> value.
 * <p>
 * Handle values must be contained in this handle's <code>CharacterSubset</code>,
 * if one is specified at construction time.
 *
 */

public class CharacterHandle extends AbstractHandle
    implements PrimitiveReadableHandle, Handle, Cloneable, Serializable {

	//-------------------------------------------------------------------------

    private char value;
    /**
     * May stay null, meaning any char is accepted. Unlike the numeric handles, there is no
     * all-inclusive default.
     */
    private CharacterSubset charSubset;
    /**
     * Fixed at construction. While the handle is null it is returned in place of the value, and it
     * is also the null substitute.
     */
    private final char initialValue;
    /**
     * A primitive char cannot hold null, so this flag carries the null state.
     */
    private boolean nullValue;

	//-------------------------------------------------------------------------

    public CharacterHandle () {
        // The default initial value is char 0, which is also what a null handle reads as.
        this((char) 0, false, null);
    }

	//-------------------------------------------------------------------------

    public CharacterHandle (boolean isNullable) {
        this((char) 0, isNullable, null);
    }

	//-------------------------------------------------------------------------

    public CharacterHandle (char value) {
        this(value, null);
    }

	//-------------------------------------------------------------------------

    public CharacterHandle (char value, boolean isNullable) {
        this(value, isNullable, null);
    }

	//-------------------------------------------------------------------------

    public CharacterHandle (char value, CharacterSubset charSubset) {
        this(value, false, charSubset);
    }

	//-------------------------------------------------------------------------

    public CharacterHandle (char value,
                            boolean isNullable,
                            CharacterSubset charSubset) {

        super(isNullable);

        // Only the initial value is checked here. Later values are checked in setValue.
        if ((charSubset != null) && (!charSubset.contains(value))) {
            throw new IllegalArgumentException("The specified value does not " +
                    "fall within the specified CharacterSubset.  " +
                    "value=[ "+value+" ], charSubset=[ "+charSubset+" ]");
        }

        this.value = value;
        this.initialValue = value;
        // Every handle starts non-null, even a nullable one.
        this.nullValue = false;
        this.charSubset = charSubset;

    }

	//-------------------------------------------------------------------------

    public Object getValue() {

        Object result = null;

        if (!isNull() ) {
            // A null handle gives null here, while getCharValue gives the initial value.
            result = new Character(getCharValue());
        }

        return result;

    }

	//-------------------------------------------------------------------------

    public final Class getValueType() {

        return Character.class;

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

        return new Character(getInitialValue());

    }

	//-------------------------------------------------------------------------

    public char getInitialValue() {

        return this.initialValue;

    }

	//-------------------------------------------------------------------------

    public char getCharValue() {

        // While null this returns the initial value, so a handle built with 'x' and set to null
        // reads as 'x'.
        return (this.isNull() ? this.getInitialValue() : this.value);

    }

	//-------------------------------------------------------------------------

    public boolean handleEquals (Handle hndl) {

        boolean result;

        // Compares the substituted chars and not the null flags. A null handle built with 'x'
        // matches one holding 'x'.
        if (hndl instanceof CharacterHandle) {
            CharacterHandle typedHndl = (CharacterHandle) hndl;
            result = this.getCharValue() == typedHndl.getCharValue();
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

        // Only a Character matches. The String "a" does not equal a handle holding 'a'.
        if (!(value instanceof Character)) {
            return false;
        }

        Character typedValue = (Character) value;
        return this.getCharValue() == typedValue.charValue();

    }

	//-------------------------------------------------------------------------

    public int valueHashCode() {

        // The char code is the hash, e.g. 'A' hashes to 65.
        return (int) this.getCharValue();

    }

	//-------------------------------------------------------------------------

    public CharacterSubset getCharacterSubset() {
        return this.charSubset;
    }

	//-------------------------------------------------------------------------

    protected void doSetValue (Object obj)
        throws IllegalArgumentException {

        // Null only raises the flag. The previous char stays in the field, hidden behind the
        // initial value.
        if (obj == null) {
            this.setNull(true);
        } else if ((obj instanceof String) &&
                    (((String) obj).length() == 0)) {
            // Only an empty String means null. Another object whose text is empty goes to
            // interpretValue and is rejected there.
            this.setNull(true);
        } else {
            this.setValue(CharacterHandle.interpretValue(obj));
        }

    }

	//-------------------------------------------------------------------------

    /**
     * Interpret the provided object as an char, or throw an
     * exception if it cannot be interpreted.
     *
     * @param obj The Object to interpret
     * @throws NullPointerException If the value provided is null
     * @throws java.lang.IllegalArgumentException if the value provided
     * cannot be interpretted as an char
     * @return An char representing the interpretted value
     */

    public static char interpretValue (Object obj)
        throws NullPointerException, IllegalArgumentException {

        if (obj == null) {
            throw new NullPointerException("The specified value cannot be " +
                                           "null.");
        }

        if (obj instanceof Character) {
            return ((Character) obj).charValue();
        } else {
            // There is no trimming. " " is accepted as a space, and " a" is rejected for having
            // two characters.
            String literal = obj.toString();
            // Length counts UTF-16 units, so a character outside the Basic Multilingual Plane,
            // which takes two units, is rejected.
            if (literal.length() != 1) {
                StringBuffer msg = new StringBuffer();
                msg.append("The specified object could not be interpretted ");
                msg.append("as a single character.  ");
                msg.append("objectClass=[ ");
                msg.append(obj.getClass().getName());
                msg.append(" ], object=[ "); msg.append(obj);
                msg.append(" ]");
                throw new IllegalArgumentException(msg.toString());
            } else {
                return literal.charAt(0);
            }
        }

    }

	//-------------------------------------------------------------------------

    /**
     * Sets the value of this handle.
     *
     * @param value The char value to attempt to assign
     * @throws IllegalArgumentException if the specified value is not a member
     * of the set of valid values.
     * @see com.norvono.core.text.CharacterSubset
     */

    public void setValue (char value) {

        // The subset is read on every set. A null subset skips the check.
        CharacterSubset charSub = this.getCharacterSubset();

        if ((charSub != null) && (!charSub.contains(value))) {

            StringBuffer msg = new StringBuffer();
            msg.append("The specified value is not contained in the set of ");
            msg.append("valid values.  ");
            msg.append("value=[ "); msg.append(value); msg.append(" ], ");
            msg.append("charSubset=[ "); msg.append(charSub); msg.append(" ]");
            throw new IllegalArgumentException(msg.toString());

        } else {

            // The check above runs first, so a rejected char leaves the old value and the null
            // flag untouched.
            this.setNull(false);
            this.value = value;

        }

    }

	//-------------------------------------------------------------------------

    public Object clone() {

        CharacterHandle clone = null;

        try {
            clone = (CharacterHandle) super.clone();
        } catch (CloneNotSupportedException ignored) {}

        return clone;

    }

	//-------------------------------------------------------------------------

    public String toString() {

        StringBuffer buf = new StringBuffer();

        buf.append(super.toString());
        buf.append(", charSubset=[ ");
        buf.append(this.getCharacterSubset());
        buf.append(" ]");

        return buf.toString();

    }

	//-------------------------------------------------------------------------

}
