package com.norvono.core.beans;

/**
 * Thrown when a bean has no property of the given name.
 */
public class UnknownPropertyException extends RuntimeException
{
    public UnknownPropertyException( String message )
    {
        super( message );
    }
}
