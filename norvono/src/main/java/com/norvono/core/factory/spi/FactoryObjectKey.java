package com.norvono.core.factory.spi;

import java.io.Serializable;

/**
 * The <CODE>FactoryObjectKey</CODE> represents a key that uniquely reference a single <CODE>FactoryObjectData</CODE> instance based on the object type and encoded key that were used to acquire it.
 */

public final class FactoryObjectKey implements Serializable, Comparable
{
    private String objTypeName;
    private String encodedKey;

    /**
     * Key constructor.  Creates a <CODE>FactoryObjectKey</CODE> instance referencing the object specified by the object type and encoded key.
     *
     * @param objTypeName                 The unique name of the object type retrieved from the provider.  This is the substitute (user-friendly) name of the type before it was run through the parse chain.
     * @param encodedKey                  The encoded key used to acquire the data.
     *
     * @exception NullPointerException    If any of the parameters are <CODE>null</CODE>.
     */

    public FactoryObjectKey (String objTypeName, String encodedKey) throws NullPointerException
    {
        // Empty strings are accepted here; only the parsers reject them.
        if (objTypeName == null || encodedKey == null)
        {
            throw new NullPointerException ("The specified object type and object key cannot be null."
                + "  objTypeName=[ " + objTypeName + " ], encodedKey=[ " + encodedKey + " ]");
        }

        // Neither field is reassigned after construction, so equal keys stay equal while stored in
        // hashed or sorted collections.
        this.objTypeName = objTypeName;
        this.encodedKey = encodedKey;
    }

    /**
     * Returns the unique name of the object type retrieved from the provider.  This is the substitute (user-friendly) name of the type before it was run through the parse chain.  This value should be used in most cases
     * to avoid introducing ambiguity.
     *
     * @return                            The name.
     */

    public String getTypeName ()
    {
        return (objTypeName);
    }

    /**
     * Returns the encoded key used to acquire the data.
     *
     * @return                            The encoded key.
     */

    public String getEncodedKey ()
    {
        return (encodedKey);
    }

    /**
     * Returns <CODE>true</CODE> if the specified object is functionally equal to this one.
     * <CODE>FactoryObjectKey</CODE> instances are considered functionally equivalent if the object type is identical and the entire encoded key is identical.
     *
     * @param other                       The <CODE>Object</CODE> to compare against.
     *
     * @return                            <CODE>true</CODE> if the other object is functionally equal to this one.
     */

    public boolean equals (Object other)
    {
        if (other == null)
        {
            return (false);
        }
        if (this == other)
        {
            return (true);
        }
        // The class is final, so an exact class match behaves the same as an instanceof check
        // here.
        if (getClass () != other.getClass ())
        {
            return (false);
        }

        FactoryObjectKey key = (FactoryObjectKey)other;

        // Both parts compare case-sensitively, so ("a", "b") and ("A", "b") are different keys.
        return (getTypeName ().equals (key.getTypeName ()) && getEncodedKey ().equals (key.getEncodedKey ()));
    }

    /**
     * Returns the hash code for this object.
     *
     * @return                            The hash code.
     */

    public int hashCode ()
    {
        // This is an XOR of the two hashes. Swapped pairs such as ("x", "y") and ("y", "x") hash
        // the same, but equals still keeps them apart.
        return (getTypeName ().hashCode () ^ getEncodedKey ().hashCode ());
    }

    /**
     * Compares the object to the other object.  If this object is less than the other object the result is a negative number; if the other object is equal to this object, the result is zero; if this object is
     * greater than the other object the result is a positive number.
     *
     * @param other                       The <CODE>Object</CODE> to compare against.
     *
     * @return                            An <CODE>int</CODE> representing the relation.
     */

    public int compareTo (Object other)
    {
        // A non-key argument throws ClassCastException and null throws NullPointerException. The
        // ordering agrees with equals.
        FactoryObjectKey key = (FactoryObjectKey)other;
        int compareTo = getTypeName ().compareTo (key.getTypeName ());

        // Type name decides first, e.g. ("a", "z") sorts before ("b", "a"). The encoded key only
        // breaks ties.
        if (compareTo != 0)
        {
            return (compareTo);
        }

        return (getEncodedKey ().compareTo (key.getEncodedKey ()));
    }

    /**
     * Returns the <CODE>String</CODE> representation of this object for debugging and logging purposes.
     *
     * @return                            The string representation.
     */

    public String toString ()
    {
        return ("class=[ " + getClass ().getName () + " ]"
                + ", objectTypeName=[ " + getTypeName () + " ]"
                + ", encodedKey=[ " + getEncodedKey () + " ]");
    }
}
