package com.norvono.core.factory;

/**
 * Thrown when the settings given to a factory object lack a required value or hold one of the wrong type.
 */
public class IllegalSettingsException extends IllegalArgumentException
{
    public IllegalSettingsException(String message)
    {
        super(message);
    }

    public IllegalSettingsException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
