/*
 * Mutable holder for one float in the public field value, which it copies, compares, hashes and
 * serializes by that value. Only another FloatPrimitive of exactly this class can be equal or
 * compared; other classes make compareTo throw IllegalArgumentException.
 */
package com.norvono.core.primitive;

import java.io.Serializable;

public final class FloatPrimitive implements Cloneable, Comparable, Serializable
{
	public float value;

    public FloatPrimitive()
    {
        this.value = 0.0f;
    }

    public FloatPrimitive(float value)
    {
        this.value = value;
    }

    public Object clone()
    {
        FloatPrimitive copy = null;
        try
        {
            copy = (FloatPrimitive) super.clone();
        }
        catch (CloneNotSupportedException e) {}
        return copy;
    }

    public int hashCode()
    {
        // Truncates toward zero, so 2.9f and 2.1f both hash to 2; values equal under == truncate
        // alike, which keeps hashCode consistent with equals.
        return (int) value;
    }

    public boolean equals(Object object)
    {
        if(object == null)
            return false;
        if(this == object)
            return true;
        if(object.getClass() != getClass())
            return false;
        FloatPrimitive object_FloatPrimitive = (FloatPrimitive)object;
        // Primitive ==, so 0.0f equals -0.0f, and both hash to 0.
        return value == object_FloatPrimitive.value;
    }

    public int compareTo(Object object)
        throws IllegalArgumentException
    {
        if(object.getClass() != getClass())
            throw new IllegalArgumentException((new StringBuilder()).append("Cannot compare objects of differing classes.  this.getClass()=[ ").append(getClass().getName()).append(" ], ").append("object.getClass()=[ ").append(object.getClass().getName()).append(" ]").toString());
        FloatPrimitive object_FloatPrimitive = (FloatPrimitive)object;
        if(value == object_FloatPrimitive.value)
            return 0;
        // Reached only for values unequal under ==: 1.5f against 2.5f gives -1.
        return value > object_FloatPrimitive.value ? 1 : -1;
    }

    public String toString()
    {
        return (new StringBuilder()).append("").append(value).toString();
    }
}
