package com.norvono.core.category.spi;

import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ServiceProvider;

/**
 * A ServiceProvider of the data of categorizations by name for
 * {@link com.norvono.core.category.Categorization}.
 */
public interface CategorizationProvider extends ServiceProvider {

    /**
     * Returns the data of the named categorization, or null if this provider does not have it.
     */
    CategorizationData getCategorizationData (String categorizationName)
            throws IllegalStateException, ProviderImplementationException;
}
