/*
 * Answers getCategorizationData by checking initialization, rejecting a null name, rewriting the
 * name with processName and passing the result to the subclass hook doGetCategorizationData. If
 * processName returns null, the hook is skipped and the caller gets null. Subclasses implement
 * only the hook. Both construction and each lookup are logged at the finer level.
 */
package com.norvono.core.category.spi;

import com.norvono.core.CoreUtilities;
import com.norvono.core.spi.AbstractNamedServiceProvider;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ServiceProvider;

import java.util.logging.Logger;

/**
 * <p>
 * Provides a convenience implementation of the <code>CategorizationProvider</code>
 * interface.  Subclasses supply the data through <code>doGetCategorizationData</code>.
 * </p>
 *
 */
public abstract class AbstractCategorizationProvider extends AbstractNamedServiceProvider
        implements ServiceProvider, CategorizationProvider {

    /**
     * Constructs a new, uninitialized instance.
     */
    protected AbstractCategorizationProvider () {
        // The no-argument form passes false, so the instance starts uninitialized.
        this(false);
    }

    /**
     * Constructs a new instance, specifying an initialized flag.
     */
    protected AbstractCategorizationProvider (final boolean initialized) {
        super(initialized);
        LOGGER.finer("Constructing: initialized = " + initialized);
    }

    /*====================================
     * CategorizationProvider Interface
     *====================================*/

    public CategorizationData getCategorizationData (final String categorizationName)
            throws IllegalStateException, ProviderImplementationException {

        LOGGER.finer("Attempting to get categorization data: " + categorizationName);
        // The initialization check runs before the null check, so an uninitialized provider
        // reports that state even for a null name.
        assertInitialized();
        if ( categorizationName == null ) {
            throw new NullPointerException(
                    "The specified categorization name may not be null.  "
                    + "name=[ " + categorizationName + " ]");
        }
        final ProcessedName processedName = processName(categorizationName);
        LOGGER.finer("Substitute categorization name=" + processedName);
        // A null processed name means no lookup is attempted and null is returned.
        final CategorizationData data =
                (processedName == null) ? null : doGetCategorizationData(processedName);
        return data;
    }

    /**
     * Called only with a non-null processed name.
     */
    protected abstract CategorizationData doGetCategorizationData (ProcessedName processedName)
            throws ProviderImplementationException;

    /*===============
     * Constants
     *===============*/

    private static final Logger LOGGER = CoreUtilities.getLogger(AbstractCategorizationProvider.class);

}
