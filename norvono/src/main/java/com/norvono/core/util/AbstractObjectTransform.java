package com.norvono.core.util;

import java.io.Serializable;

public abstract class AbstractObjectTransform implements ObjectTransform, Serializable
{
    private boolean nullIdentity;
    
    
    /**
     * By default a null input passes through as null.
     */
    protected AbstractObjectTransform()
    {
        this(true);
    }
    
    
    protected AbstractObjectTransform(boolean nullIdentity)
    {
        this.nullIdentity = nullIdentity;
    }
    

    protected boolean isNullIdentity()
    {
        return this.nullIdentity;
    }
    
    
    /**
     * With nullIdentity set, doTransform never sees null. Without it, doTransform receives null
     * and must handle or reject it.
     */
    public final Object transform(Object input)
        throws NullPointerException, ClassCastException, IllegalArgumentException
    {
        /* If this is an identity transform with a null input, then we trivially
         * produce a null result and avoid invoking the underlying do transform
         * implementation.
         */
        if ((input == null) && isNullIdentity())
        {
            return null;
        }
        
        
        /* In all remaining cases, we invoke the implementation specific
         * transform method.
         */
        return doTransform(input);
    }
    

    protected abstract Object doTransform(Object input)
        throws NullPointerException, ClassCastException, IllegalArgumentException;
        
        
    public boolean equals(Object obj)
    {
        if (obj == null) return false;
        if (this == obj) return true;

        final Class thisClass = getClass();
        final Class thatClass = obj.getClass();

        // Only an exact class match counts, so subclasses never equal their parent.
        if (thisClass != thatClass) return false;

        final AbstractObjectTransform that = (AbstractObjectTransform) obj;

        if (this.isNullIdentity() != that.isNullIdentity())
        {
            return false;
        }

        return true;
    }
        
    
    public int hashCode()
    {
        // This mirrors equals: the class name hash, with nullIdentity carried in the lowest bit.
        int hash = getClass().getName().hashCode() ^ (isNullIdentity() ? 0 : 1);
        
        return hash;
    }
}
