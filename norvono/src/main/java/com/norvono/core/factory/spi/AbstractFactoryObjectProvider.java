package com.norvono.core.factory.spi;

import com.norvono.core.CoreUtilities;
import com.norvono.core.factory.ObjectFactory;
import com.norvono.core.spi.AbstractNamedServiceProvider;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ServiceProvider;

import java.util.logging.Logger;

/**
 * The <CODE>AbstractFactoryObjectProvider</CODE> implements the <CODE>ServiceProvider</CODE> and <CODE>FactoryObjectProvider</CODE> interfaces and extends the <CODE>AbstractNamedServiceProvider</CODE> class to provide a
 * foundation for implementing concrete factory object providers.  This class requires the subclass to override or implement the <CODE>doGetFactoryObjectData</CODE>.
 */

public abstract class AbstractFactoryObjectProvider extends AbstractNamedServiceProvider implements ServiceProvider, FactoryObjectProvider
{
    private static final Logger LOGGER = CoreUtilities.getLogger (AbstractFactoryObjectProvider.class);

    /**
     * Base constructor.  Creates an abstract factory object provider instance that has not been initialized.
     */

    protected AbstractFactoryObjectProvider ()
    {
        // The no-argument form starts uninitialized. getFactoryObjectData then fails its
        // initialization check until the inherited state is set.
        this (false);
    }

    /**
     * Initializing constructor.  Creates an abstract factory object provider instance in the specified initialization state.
     *
     * @param initialized           The flag representing the initialized state of the factory object provider instance.
     */

    protected AbstractFactoryObjectProvider (boolean initialized)
    {
        super (initialized);

        LOGGER.finer ("Constructing: initialized = " + initialized);
    }

    /**
     * Gets the <CODE>FactoryObjectData</CODE> representing the factory object configuration for the object represented by the specified factory object type and key.
     *
     * @param objectType                     The type of the factory object.
     * @param objectKey                      The unique key of the factory object within the scope of the object type.
     * @param linker                         The <CODE>Linker</CODE> used to augment and remove factory objects from the factory caches.
     *
     * @return                               The factory object data, or <CODE>null</CODE> if no such data exists.
     *
     * @exception NullPointerException       If the object type or key are <CODE>null</CODE>.
     * @exception IllegalStateException      If the provider has not been initialized.
     * @exception ProviderImplementationException
     *                                       If there is an error in the provider implementation.
     */

    public FactoryObjectData getFactoryObjectData (String objectType, String objectKey, ObjectFactory.Linker linker)
        throws IllegalStateException, ProviderImplementationException
    {
        // Logged before any check, so null or uninitialized requests still show up in the trace.
        LOGGER.finer ("Attempting to create factory object: " + objectType + " / " + objectKey);

        // Initialization is checked before the arguments. An uninitialized provider reports
        // IllegalStateException even when the type or key is null.
        assertInitialized ();

        // Null type or key is rejected here, so doGetFactoryObjectData never receives a null key.
        if (objectType == null || objectKey == null)
        {
            throw new NullPointerException ("The specified object type and object key may not be null."
                    + "  objectType=[ " + objectType + " ], objectKey=[ " + objectKey + " ]");
        }

        // Only the processed name reaches the subclass, never the raw objectType string.
        ProcessedName name = processName (objectType);

        LOGGER.finer ("Substitute object type=" + name);

        // A null processed name is reported as "no data", and the subclass is not consulted.
        if (name == null)
        {
            return (null);
        }

        // The linker is passed through without any check.
        return (doGetFactoryObjectData (name, objectKey, linker));
    }

    /**
     * The method that will be called to retrieve the factory object data represented by the specified factory object type and key.
     *
     * @param objectType                     The type of the factory object.
     * @param objectKey                      The unique key of the factory object within the scope of the object type.
     * @param linker                         The <CODE>Linker</CODE> used to augment and remove factory objects from the factory caches.
     *
     * @return                               The factory object data, or <CODE>null</CODE> if no such data exists.
     *
     * @exception ProviderImplementationException
     *                                       If there is an error in the provider implementation.
     */

    protected abstract FactoryObjectData doGetFactoryObjectData (ProcessedName objectType, String objectKey, ObjectFactory.Linker linker)
        throws ProviderImplementationException;
}
