package com.norvono.core.beans;

/**
 * Thrown on an attempt to write a bean property that is not writable.
 */
public class PropertyNotWritableException extends RuntimeException
{
    public PropertyNotWritableException( String message )
    {
        super( message );
    }
}
