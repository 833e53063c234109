package com.norvono.core.factory;

/**
 * Thrown when a value factory object links to an entity factory object.
 */
public class ValueLinkedToEntityException extends RuntimeException
{
    public ValueLinkedToEntityException(String message)
    {
        super(message);
    }
}
