package com.norvono.core.math;

/**
 * Thrown when the bounds of a numeric range do not form a range (lower above upper).
 */
public class InvalidNumericRangeException extends IllegalArgumentException
{
    public InvalidNumericRangeException(String message)
    {
        super(message);
    }
}
