package com.norvono.core.beans;

/**
 * Thrown on an attempt to read a bean property that is not readable.
 */
public class PropertyNotReadableException extends RuntimeException
{
    public PropertyNotReadableException( String message )
    {
        super( message );
    }
}
