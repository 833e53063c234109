package com.norvono.core.spi;

/**
 * Thrown when a service provider fails to initialize from its configuration string.
 */
public class ProviderInitializationException extends RuntimeException
{
    public ProviderInitializationException(String message)
    {
        super(message);
    }

    public ProviderInitializationException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ProviderInitializationException(Throwable cause)
    {
        super(cause);
    }
}
