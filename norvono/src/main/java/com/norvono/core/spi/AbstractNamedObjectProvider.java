package com.norvono.core.spi;

import com.norvono.core.CoreUtilities;
import com.norvono.core.cache.CachedValue;
import com.norvono.core.cache.SimpleCachedValue;
import com.norvono.core.cache.ThreadLocalCache;
import com.norvono.core.util.logging.LogUtilities;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A specialized base class for Providers which deal primarily with named
 * instances of specific <code>Objects</code>.  For example, an
 * implementation which "provides" <code>DataSource</code> instances, which
 * acquires these instances by looking them up in the JNDI tree.
 */
public abstract class AbstractNamedObjectProvider extends
        AbstractNamedServiceProvider
        implements ServiceProvider
{
    /**
     * CLASS names this class in the entry and exit trace, so methods defined here log under this
     * class even when they run on a subclass instance.
     */
    private static final Class CLASS = AbstractNamedObjectProvider.class;
    private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);

    // PRIVATE INSTANCE DATA: ==================================================

    /** Whether or not provided objects are kept in the cache. **/
    private boolean cacheObjects;

    /** A cache containing objects which have been previously looked up. **/
    private ThreadLocalCache objectCache = new ThreadLocalCache()
    {
        /**
         * {@inheritDoc}
         */
        protected Object narrowKey(Object key)
        {
            LogUtilities loggerUtil = LogUtilities.entering(LOGGER, CLASS,
                    "objectCache.narrowKey(Object)",
                    AbstractNamedObjectProvider.this);
            try
            {
                if (loggerUtil.isLoggable(LOGGER, Level.FINER))
                {
                    loggerUtil.finer(LOGGER, "Key Parameter: " + key);
                }

                // The cast assumes every cache key is a ProcessedName; any other key type fails
                // here with ClassCastException.
                ProcessedName pn = (ProcessedName) key;

                // The narrowed key is the original name string rather than the ProcessedName
                // instance itself.
                String narrowKey = pn.getOriginalName();

                loggerUtil.fine(LOGGER, "Narrowd key: " + narrowKey);

                return narrowKey;
            }
            finally
            {
                loggerUtil.exiting(LOGGER, CLASS, "objectCache.narrowKey(Object)");
            }
        }

        /**
         * {@inheritDoc}
         */
        protected CachedValue obtainValue(Object key)
        {
            // The type check below lives only in this cache callback, so it applies only when
            // caching is on; the non-caching path in getObject returns doGetObject's result
            // unchecked.
            LogUtilities loggerUtil = LogUtilities.entering(LOGGER, CLASS,
                    "objectCache.obtainValue(Object)",
                    AbstractNamedObjectProvider.this);
            try
            {
                if (loggerUtil.isLoggable(LOGGER, Level.FINER))
                {
                    loggerUtil.finer(LOGGER, "Key Parameter: " + key);
                }

                ProcessedName processedName = (ProcessedName) key;

                // Acquire the object, since it isn't in the cache.
                Object object = doGetObject(processedName);

                // FINEST logs the object itself; FINE logs only whether it was non-null, which
                // keeps the object's toString out of less verbose logs.
                if (loggerUtil.isLoggable(LOGGER, Level.FINEST))
                {
                    loggerUtil.finest(LOGGER, "Got object: " + object);
                } else if (loggerUtil.isLoggable(LOGGER, Level.FINE))
                {
                    loggerUtil.fine(LOGGER, "Got non-null object: "
                            + String.valueOf(object != null));
                }

                // Sanity-checking.
                Class type = getObjectType();
                // A null result passes this check, and a null objectType turns the check off. For
                // example, with type DataSource, a String result throws IllegalStateException.
                if ((object != null) && (type != null)
                        && (!type.isInstance(object)))
                {
                    loggerUtil.checkpoint(LOGGER);

                    throw new IllegalStateException(
                            "Generated an object of the wrong type.  type=[ "
                                    + type + " ], objectClass=[ "
                                    + object.getClass().getName()
                                    + " ], object=[ " + object + " ]");
                }

                // The result is wrapped even when it is null; getObject unwraps it with
                // getValue().
                return new SimpleCachedValue(object);
            } finally
            {
                loggerUtil.exiting(LOGGER, CLASS, "objectCache.obtainValue(Object)");
            }
        } // obtainValue
    }; // objectCache

    /** If specified, the class of objects which will be provided.  Objects
     * obtained for the cache are checked against this type. */
    private Class objectType;

    // CONSTRUCTION: ===========================================================

    /**
     * Constructs a caching provider with no specific object type.
     */
    protected AbstractNamedObjectProvider()
    {
        this(null);
    } // Default Constructor

    /**
     * Constructs a caching provider.
     *
     * @param objectType The class of objects which will be provided, or null.
     */
    protected AbstractNamedObjectProvider(Class objectType)
    {
        // Defaults to caching on, not initialized and the given type check.
        this(true, false, objectType);
    } // Constructor

    /**
     * Method AbstractNamedObjectProvider
     *
     *
     * @param keepCache If true, this Provider will keep an internal cache
     * of assets passed back to the caller.  Subsequent calls will first
     * attempt to draw from the cache.
     *
     */
    protected AbstractNamedObjectProvider(boolean keepCache)
    {
        // The provider stays uninitialized and has no type check.
        this(keepCache, null);
    } // Constructor

    /**
     * Method AbstractNamedObjectProvider
     *
     *
     * @param keepCache Whether or not provided objects are cached.
     * @param objectType The class of objects which will be provided, or null.
     */
    protected AbstractNamedObjectProvider(boolean keepCache, Class objectType)
    {
        this(keepCache, false, objectType);
    }

    /**
     * Method AbstractNamedObjectProvider
     *
     *
     * @param keepCache Whether or not provided objects are cached.
     * @param initialized Whether or not this provider is already initialized.
     */
    protected AbstractNamedObjectProvider(boolean keepCache,
            boolean initialized)
    {
        this(keepCache, initialized, null);
    } // Constructor

    /**
     * Method AbstractNamedObjectProvider
     *
     *
     * @param keepCache Whether or not provided objects are cached.
     * @param initialized Whether or not this provider is already initialized.
     * @param objectType The class of objects which will be provided, or null.
     */
    protected AbstractNamedObjectProvider(boolean keepCache,
            boolean initialized, Class objectType)
    {
        // super(initialized) must run first. When initialized is true, the parent builds and
        // initializes the default name support before this constructor body runs.
        super(initialized);

        LogUtilities loggerUtil = LogUtilities.entering(LOGGER, CLASS,
                "AbstractNamedObjectProvider(...)", this);
        try
        {
            loggerUtil.finer(LOGGER, "Constructing: initialized = "
                    + initialized);
            loggerUtil.finer(LOGGER, "Constructing: caching = " + keepCache);
            loggerUtil.finer(LOGGER, "Constructing: object type = "
                    + objectType);

            // cacheObjects can change later through setKeepingCache, but only before
            // initialization.
            cacheObjects = keepCache;

            this.objectType = objectType;
        } finally
        {
            loggerUtil.exiting(LOGGER, CLASS, "AbstractNamedObjectProvider(...)");
        }
    }

    // SETTINGS METHODS: =======================================================

    /**
     * Getter to determine whether or not this object maintains a cache.
     */
    protected boolean isKeepingCache()
    {
        LogUtilities loggerUtil = LogUtilities.entering(LOGGER, CLASS,
                "isKeepingCache()", this);
        try
        {
            loggerUtil.fine(LOGGER, "Returning: ", cacheObjects);

            return cacheObjects;
        } finally
        {
            loggerUtil.exiting(LOGGER, CLASS, "isKeepingCache()");
        }
    }

    /**
     * Specify whether or not the Provider should attempt to cache the objects
     * which it provides.  By default, it will.
     */
    protected void setKeepingCache(boolean shouldCache)
            throws IllegalStateException
    {
        LogUtilities loggerUtil = LogUtilities.entering(LOGGER, CLASS,
                "setKeepingCache(boolean)", this);
        try
        {
            // The caching mode is fixed once the provider is initialized; changing it afterwards
            // throws IllegalStateException.
            assertNotInitialized();

            if (loggerUtil.isLoggable(LOGGER, Level.FINEST))
            {
                loggerUtil.finest(LOGGER, "Setting keep cache: " + shouldCache);
            }

            cacheObjects = shouldCache;
        } finally
        {
            loggerUtil.exiting(LOGGER, CLASS, "setKeepingCache(boolean)");
        }
    }

    /**
     * Returns the class of objects which will be provided, or null if none
     * was specified.
     */
    protected Class getObjectType()
    {
        LogUtilities loggerUtil = LogUtilities.entering(LOGGER, CLASS,
                "getObjectType()", this);
        try
        {
            if (loggerUtil.isLoggable(LOGGER, Level.FINE))
            {
                loggerUtil.fine(LOGGER, "Returning: " + objectType);
            }

            return objectType;
        } finally
        {
            loggerUtil.exiting(LOGGER, CLASS, "getObjectType()");
        }
    }

    // BASE METHOD: ============================================================

    /**
     * Retrieve the value in a thread-safe manner.
     */
    protected Object getObject(String objectName)
    {
        LogUtilities loggerUtil = LogUtilities.entering(LOGGER, CLASS,
                "getObject(String)", this);
        try
        {
            if (loggerUtil.isLoggable(LOGGER, Level.FINER))
            {
                loggerUtil.finer(LOGGER, getClass().getName()
                        + " attempting to obtain object: " + objectName);
            }

            // This check comes before the null-name test, so an uninitialized provider reports
            // IllegalStateException even when the name is null.
            assertInitialized();

            if (objectName == null)
            {
                loggerUtil.checkpoint(LOGGER);

                throw new NullPointerException(
                        "The specified name may not be null.");
            }

            // Preprocess the name.
            loggerUtil.checkpoint(LOGGER);

            // A null ProcessedName marks an excluded name, and it surfaces as a null result rather
            // than an exception.
            ProcessedName processedName = processName(objectName);

            if (loggerUtil.isLoggable(LOGGER, Level.FINER))
            {
                loggerUtil.finer(LOGGER, "Processed name=" + processedName);
            }

            // If the name is to be excluded, return null.
            if (processedName == null)
            {
                loggerUtil.checkpoint(LOGGER);

                loggerUtil.fine(LOGGER, "Returning: null");

                return null;
            }

            Object object = null;

            // The cached path goes through obtainValue, which applies the type check. The direct
            // path calls doGetObject on every request.
            if (isKeepingCache())
            {
                loggerUtil.checkpoint(LOGGER);

                // Retrieve from the cache.
                object = objectCache.get(processedName).getValue();

                if (loggerUtil.isLoggable(LOGGER, Level.FINEST))
                {
                    loggerUtil.finest(LOGGER, "Obtained cached object: "
                            + processedName + " / " + object);
                } else if (loggerUtil.isLoggable(LOGGER, Level.FINE))
                {
                    loggerUtil.fine(LOGGER, "Cached object found: "
                            + processedName + " / "
                            + String.valueOf(object == null));
                }
            } else
            {
                loggerUtil.checkpoint(LOGGER);

                // Bypass the cache.
                object = doGetObject(processedName);

                if (loggerUtil.isLoggable(LOGGER, Level.FINEST))
                {
                    loggerUtil.finest(LOGGER, "Obtained object: "
                            + processedName + " / " + object);
                } else if (loggerUtil.isLoggable(LOGGER, Level.FINE))
                {
                    loggerUtil.fine(LOGGER, "Object found: " + processedName
                            + " / " + String.valueOf(object == null));
                }
            }

            // A null result can mean either that the name was excluded or that doGetObject
            // returned null; the caller cannot tell which.
            return object;
        } finally
        {
            loggerUtil.exiting(LOGGER, CLASS, "getObject(String)");
        }
    } // getObject

    // CALLBACK: ===============================================================

    /**
     * Acquires the object for the specified processed name.
     *
     * @param name The processed name of the object.
     *
     * @return The object, or null.
     *
     * @throws ProviderImplementationException
     *
     */
    protected abstract Object doGetObject(ProcessedName name)
            throws ProviderImplementationException;

}
