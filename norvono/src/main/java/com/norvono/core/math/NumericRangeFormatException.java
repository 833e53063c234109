package com.norvono.core.math;

/**
 * Thrown when the text of a numeric range cannot be parsed.
 */
public class NumericRangeFormatException extends Exception
{
    public NumericRangeFormatException(String message)
    {
        super(message);
    }
}
