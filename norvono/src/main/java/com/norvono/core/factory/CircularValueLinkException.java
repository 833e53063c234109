package com.norvono.core.factory;

/**
 * Thrown when value factory objects link to each other in a circle.
 */
public class CircularValueLinkException extends RuntimeException
{
    public CircularValueLinkException(String message)
    {
        super(message);
    }
}
