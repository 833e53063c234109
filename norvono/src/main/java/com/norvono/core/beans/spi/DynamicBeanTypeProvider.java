package com.norvono.core.beans.spi;

import com.norvono.core.beans.DynamicBeanType;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ServiceProvider;

/**
 * Service provider consulted by {@link DynamicBeanType#forName(String)} to define bean types.
 */
public interface DynamicBeanTypeProvider extends ServiceProvider
{
    /**
     * Defines the type named by the definer, if this provider knows it.
     *
     * @return whether the type was defined.
     */
    public boolean loadType( DynamicBeanType.Definer definer )
        throws IllegalStateException, ProviderImplementationException;
}
