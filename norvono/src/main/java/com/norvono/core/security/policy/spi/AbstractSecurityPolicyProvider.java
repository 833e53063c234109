package com.norvono.core.security.policy.spi;

import com.norvono.core.security.policy.SecurityPolicy;
import com.norvono.core.spi.AbstractNamedObjectProvider;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ServiceProvider;

/**
 * Provides base functionality for dynamically read security policy providers.
 *
 */
public abstract class AbstractSecurityPolicyProvider extends AbstractNamedObjectProvider
    implements ServiceProvider, SecurityPolicyProvider
{
    /**
     * Initializes default settings.
     */
    protected AbstractSecurityPolicyProvider()
    {
        // By default names are validated and objects are not cached.
        this(true);
    }

    /**
     * Initializes default settings.
     *
     * @param validateNames Validates supplied names if <code>true</code>.
     */
    protected AbstractSecurityPolicyProvider(boolean validateNames)
    {
        this(validateNames, false);
    }

    /**
     * Specifies the validation and caching criteria.
     *
     * @param validateNames Validate supplied names.
     * @param cacheObjects Cache objects for faster lookups.
     */
    protected AbstractSecurityPolicyProvider(boolean validateNames, boolean cacheObjects)
    {
        // SecurityPolicy.class is the object type handed to the superclass, and getSecurityPolicy
        // casts getObject results to it.
        super(validateNames, cacheObjects, SecurityPolicy.class);
    }

    public final SecurityPolicy getSecurityPolicy(String name)
        throws IllegalStateException, NullPointerException, ProviderImplementationException
    {
        // A result that is not a SecurityPolicy fails here with ClassCastException.
        return (SecurityPolicy)getObject(name);
    }

    protected abstract Object doGetObject(ProcessedName name)
        throws ProviderImplementationException;
}
