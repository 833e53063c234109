package com.norvono.core.security.spi;

import com.norvono.core.spi.AbstractNamedObjectProvider;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ServiceProvider;

import java.security.Permission;

/**
 * Provides base functionality for permission providers.
 *
 */
public abstract class AbstractPermissionProvider extends AbstractNamedObjectProvider
    implements PermissionProvider, ServiceProvider
{
    /**
     * Initializes default settings.
     */
    protected AbstractPermissionProvider()
    {
        // By default names are validated and objects are not cached.
        this(true);
    }

    /**
     * Initializes default settings.
     *
     * @param validateNames Validates supplied names if <code>true</code>.
     */
    protected AbstractPermissionProvider(boolean validateNames)
    {
        this(validateNames, false);
    }

    /**
     * Specifies the validation and caching criteria.
     *
     * @param validateNames Validate supplied names.
     * @param cacheObjects Cache objects for faster lookups.
     */
    protected AbstractPermissionProvider(boolean validateNames, boolean cacheObjects)
    {
        // Permission.class is the object type handed to the superclass, and getPermission casts
        // getObject results to it.
        super(validateNames, cacheObjects, Permission.class);
    }

    public Permission getPermission(String name)
            throws IllegalStateException, ProviderImplementationException
    {
        // Unlike getSecurityPolicy, this method is not final, so subclasses may override it.
        return (Permission)getObject(name);
    }

    protected abstract Object doGetObject(ProcessedName name)
        throws ProviderImplementationException;
}
