package com.norvono.core.factory;

/**
 * Thrown when a factory object is prepared or initialized after its initialization.
 */
public class AlreadyInitializedException extends IllegalStateException
{
    public AlreadyInitializedException(String message)
    {
        super(message);
    }
}
