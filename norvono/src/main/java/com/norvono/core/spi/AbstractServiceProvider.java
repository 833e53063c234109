package com.norvono.core.spi;

import com.norvono.core.CoreUtilities;
import com.norvono.core.exception.ExceptionUtilities;
import com.norvono.core.util.PropertiesUtilities;
import com.norvono.core.util.logging.LogUtilities;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides baseline functionality for one-step ServiceProviders.
 *
 */
public abstract class AbstractServiceProvider implements Serializable,
        ServiceProvider
{
    private static final Class CLASS = AbstractServiceProvider.class;
    private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);

    // PRIVATE INSTANCE DATA ===================================================

    /** Whether or not this provider has been initialized. */
    private boolean initialized;

    /** Whether or not this provider has been been destroyed. */
    private boolean destroyed;

    // PROTECTED INSTANCE DATA =================================================

    /**
     * A monitor which can be used for access synchronization.  Not advertized.
     */
    protected final transient Object monitor = new Object();

    /** A Logger instance; not set by this class. */
    private Logger logger = null;

    // CONSTRUCTION ============================================================

    /**
     * Constructs a single-step ServiceProvider base instance in the
     * uninitialized state.
     */
    protected AbstractServiceProvider()
    {
        this(false);
    }

    /**
     * Passing true skips doInitialize entirely, so a subclass constructed this way must set up its
     * own state in its constructor.
     */
    protected AbstractServiceProvider(boolean initialized)
    {
        super();

        this.initialized = initialized;
        destroyed = false;
    }

    /**
     * Restores the transient monitor, which default deserialization leaves null.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        try
        {
            Field field = CLASS.getDeclaredField("monitor");
            field.setAccessible(true);
            field.set(this, new Object());
        } catch (ReflectiveOperationException ex)
        {
            throw new IOException(ex);
        }
    }

    /**
     * Garbage collection ends up calling destroy(). Its own guard keeps doDestroy from running
     * twice, and it swallows Exceptions from doDestroy.
     */
    protected void finalize() throws Throwable
    {
       LogUtilities loggerUtil = LogUtilities.entering(LOGGER, CLASS, "finalize()",
              this);
       try
       {
          destroy();
       }
       finally
       {
          loggerUtil.exiting(LOGGER, CLASS, "finalize()");
       }
    }

    // GENERIC BASE-LEVEL IMPLEMENTATION METHODS ===============================

    /**
     * Initializes this ServiceProvider.  This method is final while
     * initialization-time functionality is provided by {@link
     * #doInitialize(String)}.
     * <p>Attempting to initialize a ServiceProvider which has already been
     * initialized (or was constructed initialized) will throw an
     * <code>IllegalStateException</code>.
     *
     * @param configuration A <code>String</code> describing how this provider
     * should be initialized - may be of any format as long as it contains
     * relevant initialization data.
     *
     * @throws IllegalStateException If this ServiceProvider has already been
     * initialized.
     * @throws ProviderInitializationException if initialization fails.
     *
     * @see #doInitialize(String)
     */
    public final void initialize(String configuration)
            throws IllegalStateException,
            ProviderInitializationException
    {
        LogUtilities loggerUtil = LogUtilities.entering(LOGGER, CLASS,
                "initialize(String)", this);
        try
        {
            // Holding monitor across the check, doInitialize and markInitialized serializes
            // concurrent initialize calls. The second caller sees the flag set and gets
            // IllegalStateException.
            synchronized (monitor)
            {
                // Throws ISE if already initialized.
                assertNotInitialized();

                // If doInitialize throws, markInitialized is skipped and the provider stays
                // uninitialized, so initialize can be called again.
                doInitialize(configuration);

                markInitialized();
            }
        } finally
        {
            loggerUtil.exiting(LOGGER, CLASS, "initialize(String)");
        }
    }

    /**
     * Useful for testing and subclass initialization protocol.  Calling this
     * method will change the initialization state of the receiver without
     * perturbing it in any other way.  In particular, no other instance state
     * required for proper use of the receiver will be altered, so this should
     * be used with care.
     * <p>After a successful call to {@link #initialize(String)}, this method
     * will be called to set the state of the object.  This method may also
     * be called in the case of the class being designed to be initialized
     * from the constructor.
     */
    protected final void markInitialized()
    {
        LogUtilities loggerUtil = LogUtilities.entering(LOGGER, CLASS,
                "markInitialized()", this);
        try
        {
            // monitor is reentrant, so calling this from inside initialize's synchronized block
            // does not block.
            synchronized (monitor)
            {
                initialized = true;
            }
        } finally
        {
            loggerUtil.exiting(LOGGER, CLASS, "markInitialized()");
        }
    }

    /**
     * The callback method invoked when a ServiceProvider is initialized.
     * See {@link #initialize(String)} for details.
     *
     * @throws ProviderInitializationException if initialization fails.
     */
    protected abstract void doInitialize(String configuration)
            throws ProviderInitializationException;

    /**
     * Returns whether or not this ServiceProvider has been initialized.
     * @see ServiceProvider#isInitialized()
     */
    public final boolean isInitialized()
    {
        LogUtilities loggerUtil = LogUtilities.entering(LOGGER, CLASS,
                "isInitialized()", this);
        try
        {
            synchronized (monitor)
            {
                loggerUtil.fine(LOGGER, "Returning: ", initialized);

                return initialized;
            }
        } finally
        {
            loggerUtil.exiting(LOGGER, CLASS, "isInitialized()");
        }
    }

    /**
     * Destroys this ServiceProvider.  If the subclass initializes any
     * heavyweight resources from {@link #doInitialize(String)}, it should
     * destroy them when this method is invoked.  If any errors occur during
     * invocation of {@link #doDestroy()}, their stack traces are printed and
     * they are otherwise ignored.
     * <p>Successor implementations should limit their overrides to the
     * <code>protected</code> method {@link #doDestroy()}.
     *
     * @see #doDestroy()
     */
    public final void destroy()
    {
        LogUtilities loggerUtil = LogUtilities.entering(LOGGER, CLASS,
                "destroy()", this);
        try
        {
            synchronized (monitor)
            {
                try
                {
                    loggerUtil.checkpoint(LOGGER);

                    // Calls after the first return here, so doDestroy runs at most once per
                    // instance.
                    if (isDestroyed())
                    {
                        loggerUtil.checkpoint(LOGGER);

                        // Sanity-checking.
                        return;
                    }

                    doDestroy();
                } catch (Exception ex)
                {
                    loggerUtil.checkpoint(LOGGER);

                    ExceptionUtilities.printStackTrace(ex);
                }

                markDestroyed();
            } // synchronized
        } finally
        {
            loggerUtil.exiting(LOGGER, CLASS, "destroy()");
        }
    }

    /**
     * The callback method invoked when a ServiceProvider is destroyed.
     * See {@link #destroy()} for details.  This implementation does nothing.
     * Exceptions thrown during invocation of this method will be caught,
     * recorded, and ignored.
     */
    protected void doDestroy()
    {
    }

    /**
     * Useful for testing.  Calling this method will change the destroyed
     * state of the receiver without perturbing it in any other way.  In
     * particular, no other instance state required for proper use of the
     * receiver will be altered, so this should be used with care.  After
     * a call to doDestroy during destroy, this method will be
     * called to set the state of the object.
     */
    protected final void markDestroyed()
    {
        LogUtilities loggerUtil = LogUtilities.entering(LOGGER, CLASS,
                "markDestroyed()", this);
        try
        {
            synchronized (monitor)
            {
                destroyed = true;
            }
        } finally
        {
            loggerUtil.exiting(LOGGER, CLASS, "markDestroyed()");
        }
    }

    /**
     * Returns true if this ServiceProvider has been destroyed.
     */
    public final boolean isDestroyed()
    {
        LogUtilities loggerUtil = LogUtilities.entering(LOGGER, CLASS,
                "isDestroyed()", this);
        try
        {
            synchronized (monitor)
            {
                loggerUtil.fine(LOGGER, "Returning: ", destroyed);

                return destroyed;
            }
        } finally
        {
            loggerUtil.exiting(LOGGER, CLASS, "isDestroyed()");
        }
    }

    /**
     * Asserts that the isInitialized() method returns true.
     * @throws IllegalStateException If the isInitialized() method returns
     * false.
     */
    protected final void assertInitialized()
            throws IllegalStateException
    {
        LogUtilities loggerUtil = LogUtilities.entering(LOGGER, CLASS,
                "assertInitialized()", this);
        try
        {
            if (!initialized)
            {
                loggerUtil.checkpoint(LOGGER);

                throw new IllegalStateException(
                        "This ServiceProvider has not yet been initialized.  class=[ "
                                + getClass().getName() + " ]");
            }
        } finally
        {
            loggerUtil.exiting(LOGGER, CLASS, "assertInitialized()");
        }
    }

    /**
     * True only after initialization and before destruction.
     */
    public final boolean isReady()
    {
        LogUtilities loggerUtil = LogUtilities.entering(LOGGER, CLASS,
                "isReady()", this);
        try
        {
            synchronized (monitor)
            {
                if (loggerUtil.isLoggable(LOGGER, Level.FINE))
                {
                    loggerUtil.fine(LOGGER, "Initialized: " + initialized);
                    loggerUtil.fine(LOGGER, "Destroyed: " + destroyed);
                    loggerUtil.fine(LOGGER, "Returning: ", (initialized && !destroyed));
                }

                return (initialized && !destroyed);
            }
        } finally
        {
            loggerUtil.exiting(LOGGER, CLASS, "isReady()");
        }
    }

    /**
     * Initialization is checked first, so an instance destroyed without ever being initialized
     * reports that it is not initialized.
     */
    protected final void assertReady()
            throws IllegalStateException
    {
        LogUtilities loggerUtil = LogUtilities.entering(LOGGER, CLASS,
                "assertReady()", this);
        try
        {
            assertInitialized();
            assertNotDestroyed();
        } finally
        {
            loggerUtil.exiting(LOGGER, CLASS, "assertReady()");
        }
    }

    /**
     * Asserts that this instance has NOT been initialized.
     * @throws IllegalStateException if the instance has already been
     * initialized.
     */
    protected final void assertNotInitialized()
            throws IllegalStateException
    {
        LogUtilities loggerUtil = LogUtilities.entering(LOGGER, CLASS,
                "assertNotInitialized()", this);
        try
        {
            if (initialized)
            {
                throw new IllegalStateException(
                        "This ServiceProvider has already initialized.  class=[ "
                                + getClass().getName() + " ]");
            }
        } finally
        {
            loggerUtil.exiting(LOGGER, CLASS, "assertNotInitialized()");
        }
    }

    /**
     * Asserts that this instance has NOT been destroyed.
     * @throws IllegalStateException if the instance has already been
     * destroyed.
     */
    protected final void assertNotDestroyed()
            throws IllegalStateException
    {
        LogUtilities loggerUtil = LogUtilities.entering(LOGGER, CLASS,
                "assertNotDestroyed()", this);
        try
        {
            if (destroyed)
            {
                throw new IllegalStateException(
                        "This ServiceProvider has already been destroyed.  class=[ "
                                + getClass().getName() + " ]");
            }
        } finally
        {
            loggerUtil.exiting(LOGGER, CLASS, "assertNotDestroyed()");
        }
    }

    /**
     * Parses the ServiceProvider configuration string into a Properties
     * instance, using the standard format and returning the resultant
     * Properties object.
     * <p>For more information, see {@link PropertiesUtilities#parseProperties(
     * String, boolean)}
     *
     * @param configuration The String containing the configuration.
     * @param ignoreBadLines Passed through to the properties parser.
     *
     * @see PropertiesUtilities#parseProperties(String, boolean)
     */
    protected static Properties parseConfiguration(
            String configuration, boolean ignoreBadLines)
    {
        // This method is static, so the entry trace carries no instance.
        LogUtilities loggerUtil = LogUtilities.entering(LOGGER, CLASS,
                "parseConfiguration(...)");
        try
        {
            return PropertiesUtilities.parseProperties(
                    configuration, ignoreBadLines);
        } finally
        {
            loggerUtil.exiting(LOGGER, CLASS, "parseConfiguration(...)");
        }
    }
}
