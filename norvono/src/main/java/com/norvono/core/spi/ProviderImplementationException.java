package com.norvono.core.spi;

/**
 * Thrown when an initialized service provider fails while doing its work.
 */
public class ProviderImplementationException extends RuntimeException
{
    public ProviderImplementationException(String message)
    {
        super(message);
    }

    public ProviderImplementationException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ProviderImplementationException(Throwable cause)
    {
        super(cause);
    }
}
