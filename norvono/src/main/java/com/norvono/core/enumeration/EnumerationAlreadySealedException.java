package com.norvono.core.enumeration;

/**
 * Thrown when an enumeration class is sealed or extended after it was sealed.
 */
public class EnumerationAlreadySealedException extends RuntimeException
{
    public EnumerationAlreadySealedException(String message)
    {
        super(message);
    }
}
