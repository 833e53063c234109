package com.norvono.core.enumeration;

/**
 * Thrown when a class cannot be sealed as an enumeration of constants.
 */
public class InvalidEnumerationClassException extends RuntimeException
{
    public InvalidEnumerationClassException(String message)
    {
        super(message);
    }
}
