package com.norvono.core.factory;

/**
 * Thrown when linked factory objects keep asking for further initialization passes without end.
 */
public class NonConvergingInitializationException extends RuntimeException
{
    public NonConvergingInitializationException(String message)
    {
        super(message);
    }
}
