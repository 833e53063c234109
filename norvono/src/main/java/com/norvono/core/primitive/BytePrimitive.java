/*
 * Mutable holder for one byte in the public field value, which it copies, compares, hashes and
 * serializes by that value. Equality and ordering accept only another BytePrimitive of exactly
 * this class; compareTo throws IllegalArgumentException for any other class and
 * NullPointerException for null.
 */
package com.norvono.core.primitive;

import java.io.Serializable;

public final class BytePrimitive implements Cloneable, Comparable, Serializable
{
	public byte value;

    public BytePrimitive()
    {
        this.value = 0;
    }

    public BytePrimitive(byte value)
    {
        this.value = value;
    }

    public Object clone()
    {
        BytePrimitive copy = null;
        try
        {
            copy = (BytePrimitive) super.clone();
        }
        catch (CloneNotSupportedException e) {}
        return copy;
    }

    public int hashCode()
    {
        // The byte widens to int, so equal values give equal hashes, e.g. -5 hashes to -5.
        return value;
    }

    public boolean equals(Object object)
    {
        if(object == null)
            return false;
        if(this == object)
            return true;
        if(object.getClass() != getClass())
            return false;
        BytePrimitive object_BytePrimitive = (BytePrimitive)object;
        return value == object_BytePrimitive.value;
    }

    public int compareTo(Object object)
        throws IllegalArgumentException
    {
        if(object.getClass() != getClass())
            throw new IllegalArgumentException((new StringBuilder()).append("Cannot compare objects of differing classes.  this.getClass()=[ ").append(getClass().getName()).append(" ], ").append("object.getClass()=[ ").append(object.getClass().getName()).append(" ]").toString());
        BytePrimitive object_BytePrimitive = (BytePrimitive)object;
        if(value == object_BytePrimitive.value)
            return 0;
        // Equality is ruled out above, so <= acts as <: 3 against 7 gives -1, and 7 against 3
        // gives 1.
        return value <= object_BytePrimitive.value ? -1 : 1;
    }

    public String toString()
    {
        return (new StringBuilder()).append("").append(value).toString();
    }
}
