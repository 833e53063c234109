package com.norvono.core.spi;

import com.norvono.core.CoreUtilities;
import com.norvono.core.util.logging.LogUtilities;

import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An intermediate base class for ServiceProvider implementations that need
 * to deal with named instances of specific entities.
 * <p>
 * This class provides a new level of "name" support.  In addition to the
 * base functionality provided by AbstractServiceProvider, this class will
 * process names through the NamedServiceProviderSupport class.
 *
 *
 * @see ServiceProvider
 */
public abstract class AbstractNamedServiceProvider
        extends AbstractServiceProvider
        implements ServiceProvider
{
    /**
     * This key is the only member of DEFAULT_SUBSTITUTE_SET and the principal substitute for the
     * default support. getDefaultSubstitute also reads it directly.
     */
    public static final String DEFAULT_SUBSTITUTE_KEY_BASE = "substitute";
    private static final Class CLASS = AbstractNamedServiceProvider.class;
    private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);

    // PRIVATE INSTANCE DATA: ==================================================

    /** Support instance for name-processing. */
    private NamedServiceProviderSupport namedSupport;

    // PROTECTED STATIC DATA: ==================================================

    protected static final Set DEFAULT_SUBSTITUTE_SET = Collections.singleton(
            DEFAULT_SUBSTITUTE_KEY_BASE);

    // CONSTRUCTION: ===========================================================

    /**
     * Constructor AbstractNamedServiceProvider, uninitialized.
     */
    protected AbstractNamedServiceProvider()
    {
        // Uninitialized: no name support is built here, and getNamedSupport creates it lazily on
        // first use.
        this(false);
    }

    /**
     * Constructor AbstractNamedServiceProvider
     *
     * @param initialized Whether or not this provider is already initialized.
     */
    protected AbstractNamedServiceProvider(boolean initialized)
     {
        super(initialized);

        LogUtilities loggerUtil = LogUtilities.entering(LOGGER, CLASS,
                "AbstractNamedServiceProvider(boolean)", this);
        try
        {
            loggerUtil.fine(LOGGER, "Initialized: " + initialized);

            // Support is built here only for a provider that is already initialized, since
            // initializeNameSupport can no longer run for it. It gets no alias map and null
            // properties.
            if (initialized)
            {
                loggerUtil.checkpoint(LOGGER);

                // Uses the constants rather than the overridable getters, because overrides called
                // from a constructor would run before subclass fields are assigned.
                namedSupport = new NamedServiceProviderSupport(
                        DEFAULT_SUBSTITUTE_SET,
                        null, DEFAULT_SUBSTITUTE_KEY_BASE);
                namedSupport.initialize(null);
            }
        } finally
        {
            loggerUtil.exiting(LOGGER, CLASS,
                    "AbstractNamedServiceProvider(boolean)");
        }
    }

    /**
     * Constructor AbstractNamedServiceProvider
     *
     * @param support A NamedServiceProviderSupport instance.
     *
     * @throws NullPointerException If support is null.
     * @throws IllegalArgumentException If support is not initialized.
     */
    protected AbstractNamedServiceProvider(NamedServiceProviderSupport support)
    {
        // A supplied support marks the provider initialized at once, so initialize(String) and
        // initializeNameSupport both throw IllegalStateException afterwards.
        super(true);

        LogUtilities loggerUtil = LogUtilities.entering(LOGGER, CLASS,
                "AbstractNamedServiceProvider(...)", this);
        try
        {
            if (support == null)
            {
                loggerUtil.checkpoint(LOGGER);

                throw new NullPointerException(
                        "The specified parameter cannot be null.");
            }

            // The support must already be initialized, because this provider starts initialized
            // and has no later point at which to initialize it.
            if (!support.isInitialized())
            {
                loggerUtil.checkpoint(LOGGER);

                throw new IllegalArgumentException(
                        "Must specify an initialized NamedServiceProviderSupport instance.  support=[ "
                                + support + " ]");
            }

            namedSupport = support;
        } finally
        {
            loggerUtil.exiting(LOGGER, CLASS,
                    "AbstractNamedServiceProvider(...)");
        }
    }

    /**
     * Creates the appropriate NamedServiceProviderSupport instance.  This
     * method will be called internally to get the support instance on
     * request.
     */
    protected NamedServiceProviderSupport createNamedSupport()
    {
        LogUtilities loggerUtil = LogUtilities.entering(LOGGER, CLASS,
                "createNamedSupport()", this);
        try
        {
            // The returned support is not initialized yet; initializeNameSupport does that.
            NamedServiceProviderSupport support =
                    new NamedServiceProviderSupport(getNamedSupportSubstituteSet(),
                            getNamedSupportAliasMap(), getNamedSupportPrincipalSubstitute());

            return support;
        } finally
        {
            loggerUtil.exiting(LOGGER, CLASS, "createNamedSupport()");
        }
    }

    /**
     * Returns a map of aliases to be passed to the NamedServiceProviderSupport
     * instance returned by {@link #createNamedSupport()}.  If null is returned
     * (the default), no aliases will be generated.
     */
    protected Map getNamedSupportAliasMap()
    {
        LogUtilities loggerUtil = LogUtilities.entering(LOGGER, CLASS,
                "getNamedSupportAliasMap()", this);
        try
        {
            loggerUtil.fine(LOGGER, "Returning: null");
            return null;
        } finally
        {
            loggerUtil.exiting(LOGGER, CLASS, "getNamedSupportAliasMap()");
        }
    }

    /**
     * Returns the set of substitute-keys to be passed to the
     * NamedServiceProviderSupport instance returned by {@link
     * #createNamedSupport()}.  By default, the returned set will have
     * a single entry, "substitute".
     */
    protected Set getNamedSupportSubstituteSet()
    {
        LogUtilities loggerUtil = LogUtilities.entering(LOGGER, CLASS,
                "getNamedSupportSubstituteSet()", this);
        try
        {
            if (loggerUtil.isLoggable(LOGGER, Level.FINEST))
            {
                loggerUtil.finest(LOGGER, "Returning: "
                        + DEFAULT_SUBSTITUTE_SET);
            }
            return DEFAULT_SUBSTITUTE_SET;
        } finally
        {
            loggerUtil.exiting(LOGGER, CLASS, "getNamedSupportSubstituteSet()");
        }
    }

    /**
     * Returns the name of the principal substitute-key (the one which
     * represents the original name) to be passed to the
     * NamedServiceProviderSupport instance returned by {@link
     * #createNamedSupport()}.  The default implementation of this class will
     * return the first item in the return value of getNamedSupportSubstituteSet
     * (and should always be the same as the value returned by {@link
     * #getDefaultSubstitute(ProcessedName)}).
     */
    protected String getNamedSupportPrincipalSubstitute()
    {
        LogUtilities loggerUtil = LogUtilities.entering(LOGGER, CLASS,
                "getNamedSupportPrincipalSubstitute()", this);
        try
        {
            // A null or empty substitute set gives a null principal substitute.
            Set sub = getNamedSupportSubstituteSet();
            if (sub == null)
            {
                loggerUtil.checkpoint(LOGGER);

                loggerUtil.fine(LOGGER, "Returning: null");

                return null;
            }

            if (sub.size() == 0)
            {
                loggerUtil.checkpoint(LOGGER);

                loggerUtil.fine(LOGGER, "Returning: null");

                return null;
            }

            // The first item follows the set's iteration order. With the default singleton, it is
            // "substitute".
            String retVal = (String) sub.iterator().next();

            loggerUtil.fine(LOGGER, "Returning: " + retVal);

            return (String) sub.iterator().next();
        } finally
        {
            loggerUtil.exiting(LOGGER, CLASS,
                    "getNamedSupportPrincipalSubstitute()");
        }
    }

    /**
     * Returns the NamedServiceProviderSupport instance to be used for
     * processing of names.
     */
    protected final NamedServiceProviderSupport getNamedSupport()
    {
        LogUtilities loggerUtil = LogUtilities.entering(LOGGER, CLASS,
                "getNamedSupport()", this);
        try
        {
            // The support is created on first use rather than in the constructor, so overridden
            // getters are consulted after construction has finished.
            if (namedSupport == null)
            {
                loggerUtil.checkpoint(LOGGER);

                namedSupport = createNamedSupport();
            }

            return namedSupport;
        } finally
        {
            loggerUtil.exiting(LOGGER, CLASS, "getNamedSupport()");
        }
    }

    /**
     * Returns the key base representing the group of keys by which support
     * settings will be retrieved.  Subclasses may wish to override this if the
     * setting keys should be of a special format, such as XML paths.
     * <p>The default implementation of this class asks the
     * NamedServiceProviderSupport instance.
     */
    public String getSupportKeyBase()
    {
        LogUtilities loggerUtil = LogUtilities.entering(LOGGER, CLASS,
                "getSupportKeyBase()", this);
        try
        {
            // The first call to any of these key getters creates the support if it does not exist
            // yet.
            String base = getNamedSupport().getSupportKeyBase();

            loggerUtil.fine(LOGGER, "Returning: " + base);

            return base;
        } finally
        {
            loggerUtil.exiting(LOGGER, CLASS, "getSupportKeyBase()");
        }
    }

    /**
     * Returns the key base representing the group of exclude keys by which
     * support settings will be retrieved.  Subclasses may wish to override
     * this if the setting keys should be of a special format, such as XML
     * paths.
     * <p>The default implementation of this class asks the
     * NamedServiceProviderSupport instance.
     */
    public String getExcludeKeyBase()
    {
        LogUtilities loggerUtil = LogUtilities.entering(LOGGER, CLASS,
                "getExcludeKeyBase()", this);
        try
        {
            String base = getNamedSupport().getExcludeKeyBase();

            loggerUtil.fine(LOGGER, "Returning: " + base);

            return base;
        } finally
        {
            loggerUtil.exiting(LOGGER, CLASS, "getExcludeKeyBase()");
        }
    }

    /**
     * Returns the key representing the group of keys which specify how
     * names will be treated, whether global substitute patterns should
     * be used, and to what set each name should be bound.
     * Subclasses may wish to override this if the setting keys
     * should be of a special format, such as XML paths.
     * <p>The default implementation of this class asks the
     * NamedServiceProviderSupport instance.
     */
    public String getPatternModeKey()
    {
        LogUtilities loggerUtil = LogUtilities.entering(LOGGER, CLASS,
                "getPatternModeKey()", this);
        try
        {
            String key = getNamedSupport().getPatternModeKey();

            loggerUtil.fine(LOGGER, "Returning: " + key);

            return key;
        } finally
        {
            loggerUtil.exiting(LOGGER, CLASS, "getPatternModeKey()");
        }
    }

    /**
     * Returns the default substitute name as text which can be parsed into
     * the specified ProcessedName object.  The default implementation simply
     * asks the ProcessedName object for the default substitute.
     * @param name The ProcessedName instance.
     * @return A String which describes the default substitution.
     * @throws NullPointerException if name is null.
     */
    protected String getDefaultSubstitute(ProcessedName name)
    {
        LogUtilities loggerUtil = LogUtilities.entering(LOGGER, CLASS,
                "getDefaultSubstitute(ProcessedName)", this);
        try
        {
            if (name == null)
            {
                loggerUtil.checkpoint(LOGGER);

                throw new NullPointerException(
                        "The specified ProcessedName cannot be null.");
            }

            // This reads the fixed default key, not getNamedSupportPrincipalSubstitute(). A
            // subclass that changes the substitute set should override this method as well, or the
            // two will disagree.
            String substitute = name.getSubstitute(DEFAULT_SUBSTITUTE_KEY_BASE);

            loggerUtil.fine(LOGGER, "Returning: " + substitute);

            return substitute;
        } finally
        {
            loggerUtil.exiting(LOGGER, CLASS, "getDefaultSubstitute(ProcessedName)");
        }
    }

    /**
     * Initialize name-processing support for this instance.
     * @throws IllegalStateException if the object has already been initialized.
     * @see NamedServiceProviderSupport#initialize(Properties)
     */
    protected final void initializeNameSupport(Properties props)
            throws IllegalStateException
    {
        LogUtilities loggerUtil = LogUtilities.entering(LOGGER, CLASS,
                "initializeNameSupport(Properties)", this);
        try
        {
            if (loggerUtil.isLoggable(LOGGER, Level.FINEST))
            {
                loggerUtil.finest(LOGGER, "Initialization props: " + props);
            }

            // This must happen before the provider is marked initialized. It can be called from
            // doInitialize, which runs before markInitialized sets the flag, but throws after
            // initialize(String) has completed.
            assertNotInitialized();

            getNamedSupport().initialize(props);
        } finally
        {
            loggerUtil.exiting(LOGGER, CLASS, "initializeNameSupport(Properties)");
        }
    }

    /**
     * Processes the specified name through the NamedServiceProviderSupport
     * instance.
     */
    protected ProcessedName processName(String name)
    {
        LogUtilities loggerUtil = LogUtilities.entering(LOGGER, CLASS,
                "processName(String)", this);
        try
        {
            NamedServiceProviderSupport namedSupport = getNamedSupport();

            // getNamedSupport creates a support when none exists, so this branch is reached only
            // if createNamedSupport returns null.
            if (namedSupport == null)
            {
                loggerUtil.checkpoint(LOGGER);

                throw new IllegalStateException(
                        "You must call baseInitialize(Properties) before processing any names.");
            }

            loggerUtil.checkpoint(LOGGER);

            // getObject treats a null result as an excluded name.
            return namedSupport.processName(name);
        } finally
        {
            loggerUtil.exiting(LOGGER, CLASS, "processName(String)");
        }
    }
}
