package com.norvono.core.factory.spi;

import com.norvono.core.factory.ObjectFactory;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ServiceProvider;

/**
 * A ServiceProvider of the data to create factory objects by type and key for
 * {@link ObjectFactory}.
 */
public interface FactoryObjectProvider extends ServiceProvider
{
    /**
     * Returns the data of the factory object of the type and key, or null if this provider does
     * not have it; links to other factory objects are made through the linker.
     */
    FactoryObjectData getFactoryObjectData (String objectType, String objectKey, ObjectFactory.Linker linker)
        throws IllegalStateException, ProviderImplementationException;
}
