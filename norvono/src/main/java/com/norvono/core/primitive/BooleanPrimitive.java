/*
 * Mutable holder for one boolean in the public field value, which it copies, compares, hashes and
 * serializes by that value. Equality and ordering accept only another BooleanPrimitive of exactly
 * this class, and false sorts before true.
 */
package com.norvono.core.primitive;

import java.io.Serializable;

public final class BooleanPrimitive implements Cloneable, Comparable, Serializable
{
	/**
	 * Public and not final, so callers may change it in place; a change alters hashCode and
	 * equals, so don't change an instance while it is a key in a hashed collection.
	 */
	public boolean value;

    public BooleanPrimitive()
    {
        this.value = false;
    }

    public BooleanPrimitive(boolean value)
    {
        this.value = value;
    }

    public Object clone()
    {
        BooleanPrimitive copy = null;
        try
        {
            copy = (BooleanPrimitive) super.clone();
        }
        catch (CloneNotSupportedException e) {}
        return copy;
    }

    public int hashCode()
    {
        // Consistent with equals: true hashes to 1 and false to 0.
        return value ? 1 : 0;
    }

    public boolean equals(Object object)
    {
        if(object == null)
            return false;
        if(this == object)
            return true;
        if(object.getClass() != getClass())
            return false;
        BooleanPrimitive object_BooleanPrimitive = (BooleanPrimitive)object;
        return value == object_BooleanPrimitive.value;
    }

    public int compareTo(Object object)
        throws IllegalArgumentException
    {
        if(object.getClass() != getClass())
            throw new IllegalArgumentException((new StringBuilder()).append("Cannot compare objects of differing classes.  this.getClass()=[ ").append(getClass().getName()).append(" ], ").append("object.getClass()=[ ").append(object.getClass().getName()).append(" ]").toString());
        BooleanPrimitive object_BooleanPrimitive = (BooleanPrimitive)object;
        if(value == object_BooleanPrimitive.value)
            return 0;
        return value ? 1 : -1;
    }

    public String toString()
    {
        return (new StringBuilder()).append("").append(value).toString();
    }
}
