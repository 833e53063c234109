package com.norvono.core.enumeration;

/**
 * Thrown when the provider of an enumeration that was never sealed is asked for.
 */
public class EnumerationNotSealedException extends RuntimeException
{
    public EnumerationNotSealedException(String message)
    {
        super(message);
    }
}
