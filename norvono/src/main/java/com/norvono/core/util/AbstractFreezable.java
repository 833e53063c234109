/*
 * Holds a one-way frozen flag: freeze validates through assertValid, sets the flag, then calls the
 * objectFrozen hook, while the assert methods let subclasses guard their mutators and readers.
 */
package com.norvono.core.util;

import java.io.Serializable;

public abstract class AbstractFreezable implements Freezable, Serializable
{
    private boolean frozen;
    

    protected AbstractFreezable()
    {
        this(false);
    }
    
    
    protected AbstractFreezable(boolean initialFrozenState)
    {
        this.frozen = initialFrozenState;
    }
    
    
    public final void freeze()
        throws IllegalStateException
    {
        // A second freeze is a no-op, so neither hook runs twice.
        if (!isFrozen())
        {
            // Validation precedes the flag, so an IllegalStateException from assertValid leaves
            // the object unfrozen; objectFrozen runs afterwards, so the hook already sees isFrozen
            // return true.
            assertValid();
            this.frozen = true;
            objectFrozen();
        }
    }
    
    
    public final boolean isFrozen()
    
    {
        return this.frozen;
    }
    
    
    public final void assertFrozen()
        throws IllegalStateException
    {
        if (isFrozen() == false)
        {
            throw new IllegalStateException("This object has not yet been frozen.");
        }
    }


    public final void assertNotFrozen()
        throws IllegalStateException
    {
        if (isFrozen())
        {
            throw new IllegalStateException("This object has already been frozen.");
        }
    }
    
    
    protected void assertValid()
        throws IllegalStateException
    {
    }
    

    protected void objectFrozen()
    
    {
    }
}
