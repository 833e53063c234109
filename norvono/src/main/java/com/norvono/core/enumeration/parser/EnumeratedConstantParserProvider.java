/*
 * Supplies parsers for EnumeratedConstant classes looked up by name. Configuration arrives either
 * as a string, which is parsed into Properties, or as Properties directly, and either way ends in
 * initializeNameSupport. The public Properties entry point runs under the monitor lock, guarded by
 * the not-initialized check. When a parser is requested, the processed name becomes a class name,
 * the class is loaded and checked, and its EnumerationProvider is wrapped in an
 * EnumeratedConstantParser. A null result means there is no parser for that name.
 */
package com.norvono.core.enumeration.parser;

import com.norvono.core.CoreUtilities;
import com.norvono.core.enumeration.EnumeratedConstant;
import com.norvono.core.enumeration.EnumerationProvider;
import com.norvono.core.spi.AbstractServiceProvider;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ProviderInitializationException;
import com.norvono.core.text.parser.ObjectParser;
import com.norvono.core.text.parser.spi.AbstractObjectParserProvider;
import com.norvono.core.text.parser.spi.ObjectParserProvider;

import java.lang.reflect.Modifier;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * Defines an {@link ObjectParserProvider ObjectParserProvider} that provides
 * {@link ObjectParser ObjectParser}s for {@link EnumeratedConstant
 * EnumeratedConstant}s.
 * </p>
 *
 * <p>
 * See {@link EnumeratedConstant EnumeratedConstant} for details.
 * </p>
 */
public class EnumeratedConstantParserProvider
        extends AbstractObjectParserProvider
        implements ObjectParserProvider {

    private static final Logger LOGGER =
        CoreUtilities.getLogger(EnumeratedConstantParserProvider.class);

    /**
     * <p>
     * Creates a new provider instance.
     * </p>
     */
    public EnumeratedConstantParserProvider() {
        super(true, false);
    }

    @Override
    protected void doInitialize(String initParameter)
            throws ProviderInitializationException {

        // A null parameter selects the default configuration rather than an error.
        if (initParameter == null) {
            doInitialize((Properties) null);
        }
        else {
            // Any failure here, whether from parsing or from the Properties overload, is rewrapped
            // with the raw parameter in the message. This includes a
            // ProviderInitializationException thrown by that overload.
            try {
                doInitialize(
                    AbstractServiceProvider.parseConfiguration(
                        initParameter, true));
            }
            catch (Exception e) {
                throw new ProviderInitializationException(
                    "Failed to initialize.  initParameter=[ "
                        + initParameter + " ]", e);
            }
        }
    }

    public void initialize(Properties configuration)
            throws IllegalStateException, ProviderInitializationException {

        // markInitialized is reached only when doInitialize returns normally, so a failed
        // configuration leaves the provider unmarked. Holding the monitor keeps the check, the
        // setup and the marking together for callers that use the same lock.
        synchronized (monitor) {
            assertNotInitialized();
            doInitialize(configuration);
            markInitialized();
        }
    }

    protected void doInitialize(Properties configuration)
            throws ProviderInitializationException {

        if (configuration == null) {
            //  Default configuration
            initializeNameSupport(null);
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.fine("Initialized with default setting.");
            }
            return;
        }

        try {
            initializeNameSupport(configuration);
        }
        catch (ProviderInitializationException e) {
            // Rethrown as it is, so the generic catch below does not wrap it a second time.
            throw e;
        }
        catch (Exception e) {
            throw new ProviderInitializationException(
                "Failed to initialize.", e);
        }
    }

    @Override
    protected ObjectParser doGetParser(ProcessedName processedName)
            throws ProviderImplementationException {

        String className = getDefaultSubstitute(processedName);

        // The thread's context loader is preferred. When it is null, the single-argument forName
        // uses the loader of this class instead.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();

        Class clazz = null;
        try {
            // The class is initialized on load. Errors other than ClassNotFoundException, such as
            // linkage or initializer failures, are not caught and propagate to the caller.
            clazz =
                (loader != null)
                    ? Class.forName(className, true, loader)
                    : Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            //  Class not found; no parser available.
            return null;
        }

        //  Make sure the class is an enumeration type.
        if (!EnumeratedConstant.class.isAssignableFrom(clazz)) {
            return null;
        }
        // Non-final classes are refused, as are types that are not EnumeratedConstant. Either case
        // yields null rather than an exception.
        if (!Modifier.isFinal(clazz.getModifiers())) {
            return null;
        }

        //  Find the provider that maintains the values of this enumeration.
        EnumerationProvider enumProvider =
            EnumeratedConstant.getProvider(clazz);

        return new EnumeratedConstantParser(enumProvider);
    }
}
