package com.norvono.core.factory;

/**
 * Thrown when a factory object is initialized before it was prepared.
 */
public class NeverPreparedException extends IllegalStateException
{
    public NeverPreparedException(String message)
    {
        super(message);
    }
}
