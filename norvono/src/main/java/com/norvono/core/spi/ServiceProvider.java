package com.norvono.core.spi;

/**
 * A pluggable provider of a service, created by a {@link ServiceProviderList} from its class name,
 * then initialized once with its configuration text and destroyed when the list drops it.
 */
public interface ServiceProvider
{
    /**
     * Sets up this provider from its configuration text (format chosen by the provider; may be null).
     *
     * @throws IllegalStateException if already initialized.
     * @throws ProviderInitializationException if initialization fails.
     */
    void initialize(String configuration)
            throws IllegalStateException, ProviderInitializationException;

    boolean isInitialized();

    /** Releases what this provider holds; later calls do nothing. */
    void destroy();
}
