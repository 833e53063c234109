package com.norvono.core.enumeration;

/**
 * Thrown when two constants of one enumeration share an id.
 */
public class DuplicateEnumerationIDException extends RuntimeException
{
    public DuplicateEnumerationIDException(String message)
    {
        super(message);
    }
}
