/*
 * Holds one long in a public field that callers change directly; equality, hashing and ordering
 * are all read from that field at the moment of each call.
 */
package com.norvono.core.primitive;

import java.io.Serializable;

/**
 * Mutable long holder. Changing the public value changes equals, hashCode and compareTo, so sorted
 * or hashed collections holding it become inconsistent.
 */
public final class LongPrimitive implements Cloneable, Comparable, Serializable
{
	public long value;

    public LongPrimitive()
    {
        this.value = 0L;
    }

    public LongPrimitive(long value)
    {
        this.value = value;
    }

    public Object clone()
    {
        LongPrimitive copy = null;
        // The catch stays empty because the class implements Cloneable; the copy needs nothing
        // deeper, since its only field is a primitive.
        try
        {
            copy = (LongPrimitive) super.clone();
        }
        catch (CloneNotSupportedException e) {}
        return copy;
    }

    public int hashCode()
    {
        // XORs the high 32 bits into the low ones before truncating, so 1L << 32 hashes to 1
        // rather than 0.
        return (int) (value ^ (value >>> 32));
    }

    public boolean equals(Object object)
    {
        if(object == null)
            return false;
        if(this == object)
            return true;
        if(object.getClass() != getClass())
            return false;
        return value == ((LongPrimitive)object).value;
    }

    public int compareTo(Object object)
        throws IllegalArgumentException
    {
        if(object.getClass() != getClass())
            throw new IllegalArgumentException("Cannot compare objects of differing classes.  this.getClass()=[ " + getClass().getName() + " ], object.getClass()=[ " + object.getClass().getName() + " ]");
        long other = ((LongPrimitive)object).value;
        if(value == other)
            return 0;
        // Compares directly rather than subtracting, which could overflow: MIN_VALUE minus 1 wraps
        // to a positive result.
        return value < other ? -1 : 1;
    }

    public String toString()
    {
        return String.valueOf(value);
    }
}
