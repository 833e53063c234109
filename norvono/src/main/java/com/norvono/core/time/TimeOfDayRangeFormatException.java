package com.norvono.core.time;

/**
 * Thrown when the text of a time-of-day range cannot be parsed.
 */
public class TimeOfDayRangeFormatException extends Exception
{
    public TimeOfDayRangeFormatException(String message)
    {
        super(message);
    }
}
