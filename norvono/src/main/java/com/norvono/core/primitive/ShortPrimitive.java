/*
 * Mutable holder for one short in the public field value, which it copies, compares, hashes and
 * serializes by that value. Equality and ordering accept only another ShortPrimitive of exactly
 * this class; compareTo throws IllegalArgumentException for other classes and NullPointerException
 * for null.
 */
package com.norvono.core.primitive;

import java.io.Serializable;

public final class ShortPrimitive implements Cloneable, Comparable, Serializable
{
	public short value;

    public ShortPrimitive()
    {
        this.value = 0;
    }

    public ShortPrimitive(short value)
    {
        this.value = value;
    }

    public Object clone()
    {
        ShortPrimitive copy = null;
        try
        {
            // Object.clone copies the single field; the class implements Cloneable, so the catch
            // is not entered.
            copy = (ShortPrimitive) super.clone();
        }
        catch (CloneNotSupportedException e) {}
        return copy;
    }

    public int hashCode()
    {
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
        ShortPrimitive object_ShortPrimitive = (ShortPrimitive)object;
        return value == object_ShortPrimitive.value;
    }

    public int compareTo(Object object)
        throws IllegalArgumentException
    {
        if(object.getClass() != getClass())
            throw new IllegalArgumentException((new StringBuilder()).append("Cannot compare objects of differing classes.  this.getClass()=[ ").append(getClass().getName()).append(" ], ").append("object.getClass()=[ ").append(object.getClass().getName()).append(" ]").toString());
        ShortPrimitive object_ShortPrimitive = (ShortPrimitive)object;
        if(value == object_ShortPrimitive.value)
            return 0;
        // After the equality test, <= acts as <: -100 against 20 gives -1, and 20 against -100
        // gives 1.
        return value <= object_ShortPrimitive.value ? -1 : 1;
    }

    public String toString()
    {
        return (new StringBuilder()).append("").append(value).toString();
    }
}
