package com.norvono.core.time;

/**
 * Thrown when the bounds of a temporal range do not form a range (start after end).
 */
public class InvalidTemporalRangeException extends IllegalArgumentException
{
    public InvalidTemporalRangeException(String message)
    {
        super(message);
    }
}
