package com.norvono.core.spi;

/**
 * Thrown when a service provider list is configured with a provider that cannot be loaded or set up.
 */
public class ProviderConfigurationException extends RuntimeException
{
    public ProviderConfigurationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
