package com.norvono.core.util;

import java.io.Serializable;

/**
 * The base of a range bound: whether the bound value itself is inside the range (INCLUSIVE) or
 * not (EXCLUSIVE). Subclasses add the value.
 */
public abstract class Bound implements Serializable
{
    private final BoundType type;

    protected Bound(BoundType type)
            throws NullPointerException
    {
        if (type == null)
            throw new NullPointerException("The specified bound type cannot be null.");
        this.type = type;
    }

    public final BoundType getType()
    {
        return type;
    }

    /**
     * Equal when the other object is of exactly the same class and has the same bound type;
     * subclasses compare their values after this.
     */
    public boolean equals(Object other)
    {
        if (this == other)
            return true;
        if (other == null || other.getClass() != getClass())
            return false;
        return type == ((Bound) other).type;
    }

    public int hashCode()
    {
        return getClass().getName().hashCode() ^ type.hashCode();
    }
}
