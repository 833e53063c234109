package com.norvono.core.handle;

import java.io.Serializable;

//==================[ INTERFACE ]===============================================

/**
 * Represents a Class-based object as a distinct entity, and provides
 * limited mechanisms to allow interaction with the value.
 * <p>
 * This handle will only interact with java.lang.Class objects.
 * <p>
 * This handle also supports the ability to designate an 'ancestor' class.
 * Classes set as the value on this handle must be equal to or a descendant
 * of the specified 'ancestor' class.
 *
 */

public class ClassHandle extends AbstractHandle
    implements Handle, Cloneable, Serializable {

    /**
     * A null value is the null state. There is no separate flag and no substitute value.
     */
    private Class value;
    /**
     * Null means no restriction. Otherwise every stored class must be this class or a subtype of
     * it.
     */
    private Class ancestor;

	//-------------------------------------------------------------------------

    /**
     * Constructs a new ClassHandle that is nullable, and has no
     * initial value (the initial value will be null).
     */

    public ClassHandle () {
        this(null, true, null);
    }

	//-------------------------------------------------------------------------

    /**
     * Constructs a new ClassHandle with the provided initial value.  This
     * handle will be nullable, since a null initial value may be provided.
     *
     * @param value The initial value of this handle; this value can be
     * null.
     */

    public ClassHandle (Class value) {
        this(value, true, null);
    }

	//-------------------------------------------------------------------------

    /**
     * Constructs a new ClassHandle with the provided initial value and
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

    public ClassHandle (Class value, boolean isNullable) throws NullPointerException {

        this(value, isNullable, null);

    }

	//-------------------------------------------------------------------------

    /**
     * Constructs a new nullable ClassHandle with the provided initial value
     * and ancestor.
     *
     * @param value The initial value of this handle; this can be null.
     * @param ancestor The ancestor class against which the provided
     * value or setValue(Object) parameter validity is checked;  this
     * parameter can be null, which means ancestor checking will not be
     * performed.
     * @throws IllegalArgumentException If the provided initial value
     * does not represent either the ancestor value or a descendant of
     * the ancestor value.
     */

    public ClassHandle (Class value, Class ancestor) throws IllegalArgumentException {

        this(value, true, ancestor);

    }

	//-------------------------------------------------------------------------

    /**
     * Creates a new ClassHandle with a provided initial value, nullability,
     * and ancestoral designation.  This constructor sets an initial value
     * and initial nullability independent of each other to prevent an
     * illegal combination of the two to be specified.
     *
     * @param value The value to assign as the initial value of
     * this handle; must conform to the specified initial nullability,
     * be equal to or a descendant of the specified ancestor class,
     * and can be null.
     * @param nullability The initial nullability for this handle; if this
     * value is false, specify a non-null initial value for this handle.
     * @param ancestor The ancestor class against which the provided
     * initial value and setValue(Object) parameter's validity is checked;
     * this value can be null, which means ancestor checking will not be
     * performed.
     * @throws NullPointerException If the specified initial value is
     * null when the specified initial nullability is false.
     * @throws IllegalArgumentException If the provided initial value
     * is not the same as the provided ancestor class or a descendant
     * of that ancestor.
     */

    public ClassHandle (Class value, boolean nullability, Class ancestor)
        throws NullPointerException, IllegalArgumentException {

        super(nullability);

        // isNull is derived from value, so a non-nullable handle must start with a class.
        if ((!nullability) && (value == null)) {
            throw new NullPointerException("The specified initial value " +
                    "cannot be null if the specified nullability is false.");
        }

        // Check ancestral assignability
        if (value != null && ancestor != null && !ancestor.isAssignableFrom(value)) {
            // Uses isAssignableFrom. An ancestor of Number.class accepts Integer.class and
            // Number.class but not String.class. A null value skips this check.
            throw new IllegalArgumentException("The specified Class value is not " +
                    "assignable to the specified ancestor.  " +
                    "classValue=[ "+value+" ], ancestor=[ "+ancestor+" ]");
        }

        this.value = value;
        this.ancestor = ancestor;

    }

	//-------------------------------------------------------------------------

    /**
     * Returns java.lang.Class as the data type represented by this handle.
     * @return The java.lang.Class.class object.
     */

    public final Class getValueType() {

        return Class.class;

    }

	//-------------------------------------------------------------------------

    public boolean isNull() {

        // Follows the value alone, so storing null is the only way to become null.
        return (this.getValue() == null);

    }

	//-------------------------------------------------------------------------

    public Object getValue() {

        return this.getClassValue();

    }

	//-------------------------------------------------------------------------

    public Class getClassValue() {

        return this.value;

    }

	//-------------------------------------------------------------------------

    /**
     * Returns the ancestor class provided at constructor-level, or
     * null indicating no descendancy restraints.
     *
     * @return A class this handle's data class must be equal to or a
     * descendant of, or null.
     */

    public Class getAncestor() {

        return this.ancestor;

    }

	//-------------------------------------------------------------------------

    protected void doSetValue(Object obj)
        throws NullPointerException, IllegalArgumentException {

        if (obj == null) {
            // Null is stored without an ancestor check.
            this.value = null;
        } else {

            // Interpreting runs first, so unresolvable text fails with its own message before the
            // ancestor is consulted.
            Class value = interpretValue(obj);
            Class ancestor = this.getAncestor();
            // Classes resolved from text are tested too, e.g. "java.lang.String" is loaded and
            // then checked against the ancestor.
            if (ancestor != null && !ancestor.isAssignableFrom(value)) {
                StringBuffer msg = new StringBuffer();
                msg.append("The specified class is not assignable to the ");
                msg.append("ancestor class provided to this handle.  ");
                msg.append("ancestor=[ "); msg.append(ancestor.getName());
                msg.append(" ], class=[ "); msg.append(value.getName());
                msg.append(" ]");
                throw new IllegalArgumentException(msg.toString());
            }

            this.value = value;
        }

    }

	//-------------------------------------------------------------------------

    /**
     * Interpret the provided object as a java.lang.Class, or throw
     * an IllegalArgumentException if it cannot be interpreted.
     *
     * @param obj The Object to interpret
     * @return The Class to which the specified object
     * evaluated.
     * @throws NullPointerException If the specified object is null.
     * @throws IllegalArgumentException If the specified object cannot be
     * intepretted as a Class.
     */

    public static Class interpretValue(Object obj)
        throws NullPointerException, IllegalArgumentException {

        if (obj == null) {
            throw new NullPointerException("The specified value cannot be " +
                                           "null.");
        }

        Class result;
        if(obj instanceof Class) {
            result = (Class) obj;
        } else {
            // Text must be a binary name such as "java.lang.String" or "java.util.Map$Entry".
            // Simple names like "String" and primitive names like "int" are not found.
            String literal = obj.toString().trim();
            try {
                // Class.forName initializes the class it loads, so resolving a name can run that
                // class's static initializers.
                result = Class.forName(literal);
            } catch(Exception e) {
                StringBuffer msg = new StringBuffer();
                msg.append("The specified object could not be interpretted as ");
                msg.append("a Class object.  ");
                msg.append("objectClass=[ ");
                msg.append(obj.getClass().getName());
                // Reports the trimmed text rather than the object's untrimmed text.
                msg.append(" ], objectText=[ "); msg.append(literal);
                msg.append(" ]");
                throw new IllegalArgumentException(msg.toString());

            }
        }
        return result;
    }

	//-------------------------------------------------------------------------

    public Object clone() {

        ClassHandle clone = null;

        try {
            clone = (ClassHandle) super.clone();
        } catch (CloneNotSupportedException ignored) {}

        return clone;

    }

	//-------------------------------------------------------------------------

    public String toString() {

        StringBuffer buf = new StringBuffer();

        buf.append(super.toString());
        buf.append(", ancestor=[ ");
        buf.append(this.getAncestor());
        buf.append(" ]");

        return buf.toString();

    }

	//-------------------------------------------------------------------------

}
