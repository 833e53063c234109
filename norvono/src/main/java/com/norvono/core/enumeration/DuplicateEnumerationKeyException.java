package com.norvono.core.enumeration;

/**
 * Thrown when two constants of one enumeration share a key.
 */
public class DuplicateEnumerationKeyException extends RuntimeException
{
    public DuplicateEnumerationKeyException(String message)
    {
        super(message);
    }
}
