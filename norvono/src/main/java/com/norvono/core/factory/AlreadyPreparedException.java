package com.norvono.core.factory;

/**
 * Thrown when a factory object is prepared a second time.
 */
public class AlreadyPreparedException extends IllegalStateException
{
    public AlreadyPreparedException(String message)
    {
        super(message);
    }
}
