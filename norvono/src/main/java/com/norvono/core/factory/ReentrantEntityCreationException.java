package com.norvono.core.factory;

/**
 * Thrown when creating an entity factory object asks for that same entity while it is being created.
 */
public class ReentrantEntityCreationException extends RuntimeException
{
    public ReentrantEntityCreationException(String message)
    {
        super(message);
    }
}
