/*
 * Base for dynamic bean type providers that turns a load request into a checked hand-off to a
 * subclass hook. Constructors pass the initialized flag to the inherited named-provider base.
 * loadType requires that state, rejects a null type name, and runs the inherited processName on
 * the name. It calls doLoadType only when that result is not null.
 */
package com.norvono.core.beans.spi;

import com.norvono.core.CoreUtilities;
import com.norvono.core.beans.DynamicBeanType;
import com.norvono.core.spi.AbstractNamedServiceProvider;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ServiceProvider;

import java.util.logging.Logger;

public abstract class AbstractDynamicBeanTypeProvider
extends
    AbstractNamedServiceProvider
implements
    ServiceProvider,
    DynamicBeanTypeProvider
{
    private static final Logger LOGGER = CoreUtilities.getLogger(AbstractDynamicBeanTypeProvider.class);

    protected AbstractDynamicBeanTypeProvider()
    {
        this (false);
    }

    protected AbstractDynamicBeanTypeProvider(boolean initialized)
    {
        super (initialized);

        LOGGER.finer ("Constructing: initialized = " + initialized);
    }

    /**
     * A null processed name ends the call with false and doLoadType is never reached; otherwise
     * doLoadType's answer is returned as is.
     */
    @Override
    public boolean loadType(DynamicBeanType.Definer definer)
    throws IllegalStateException, ProviderImplementationException
    {
        LOGGER.finer ("Attempting to create dynamic bean type: " + definer);

        assertInitialized ();

        String typeName = definer.getTypeName ();

        if (typeName == null)
        {
            throw new NullPointerException ("The specified dynamic type name may not be null.");
        }

        ProcessedName processed = processName (typeName);

        LOGGER.finer ("Processed name=" + processed);

        if (processed == null)
        {
            return false;
        }

        boolean result = doLoadType (definer, processed);

        LOGGER.finer ("Type loaded: " + processed + " / " + result);

        return result;
    }
    
    /**
     * Receives a definer whose type name is non-null, plus its non-null processed name; a
     * ProviderImplementationException passes straight out of loadType.
     */
    protected abstract boolean doLoadType(DynamicBeanType.Definer definer, ProcessedName name) throws ProviderImplementationException;
}
