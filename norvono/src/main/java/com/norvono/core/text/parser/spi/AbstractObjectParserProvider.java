/*
 * Hands out ObjectParser instances by name and leaves building each parser to the subclass's
 * doGetParser. getParser checks initialization first, then rejects a null name, then normalizes
 * the name with processName, and returns null when processing yields null. With caching on,
 * lookups go through a ThreadLocalCache keyed by the processed name's original name. Its
 * obtainValue hook wraps doGetParser's result. With caching off, doGetParser runs on every call.
 */
package com.norvono.core.text.parser.spi;

import com.norvono.core.CoreUtilities;
import com.norvono.core.cache.CachedValue;
import com.norvono.core.cache.SimpleCachedValue;
import com.norvono.core.cache.ThreadLocalCache;
import com.norvono.core.spi.AbstractNamedServiceProvider;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ServiceProvider;
import com.norvono.core.text.parser.ObjectParser;

import java.util.logging.Logger;

public abstract class AbstractObjectParserProvider
    extends AbstractNamedServiceProvider
    implements ServiceProvider, ObjectParserProvider
{

    private static final Logger LOGGER = CoreUtilities.getLogger(AbstractObjectParserProvider.class);

    /**
     * Fixed at construction and read through isKeepingCache; it decides whether getParser consults
     * parserCache or calls doGetParser directly.
     */
    private boolean cacheParsers;
    /**
     * Keys are narrowed to ProcessedName.getOriginalName(), so processed names that share an
     * original name share one entry. obtainValue wraps whatever doGetParser returns, null
     * included, in a SimpleCachedValue.
     */
    private ThreadLocalCache parserCache = new ThreadLocalCache()
    {
        @Override
        protected Object narrowKey(final Object key)
        {
            // A null key is narrowed to null without the cast, so it never raises a
            // ClassCastException here.
            if(key == null) return null;

            return(((ProcessedName) key)
                    .getOriginalName()
                  );
        }

        @Override
        protected CachedValue obtainValue(final Object key)
        {
            ProcessedName name = (ProcessedName) key;
            ObjectParser parser = doGetParser(name);

            return(new SimpleCachedValue(parser));
        }
    };

    /**
     * Caching is on by default, and false is passed as the initialized flag to the superclass.
     */
    protected AbstractObjectParserProvider()
    {
        this(true, false);
    }

    protected AbstractObjectParserProvider(final boolean cacheParsers)
    {
        this(cacheParsers, false);
    }

    protected AbstractObjectParserProvider(final boolean cacheParsers,
                                           final boolean initialized
                                          )
    {
        // The superclass constructor must run first, so the flag is logged and stored only after
        // it.
        super(initialized);

        LOGGER.finer("Constructing: initialized = " + initialized);
        LOGGER.finer("Constructing: caching = " + cacheParsers);

        this.cacheParsers = cacheParsers;
    }

    protected boolean isKeepingCache()
    {
        return(cacheParsers);
    }

    @Override
    public ObjectParser getParser(final String parserName)
                           throws IllegalStateException,
                                  ProviderImplementationException
    {
        ObjectParser parser;

        LOGGER.finer("Attempting to create object parser: " + parserName);

        // Initialization is checked before the name is validated, so an uninitialized provider
        // fails here even when the name is null.
        assertInitialized();

        if(parserName == null)
        {
            throw(new NullPointerException(
                "The specified parser name may not be null."
                                          )
                 );
        }

        ProcessedName name = processName(parserName);

        LOGGER.finer("Processed name=" + name);

        // A null processed name short-circuits, and neither the cache nor doGetParser is
        // consulted.
        if(name == null) return(null);

        if(isKeepingCache())
        {
            parser = (ObjectParser) parserCache.get(name).getValue();

            // The logged boolean is true when no parser was found, not when one was.
            LOGGER.finer("Cached parser found: " + name + " / " + (parser==null));
        }
        else
        {
            parser = doGetParser(name);

            LOGGER.finer("Parser found: " + name + " / " + (parser==null));
        }

        return(parser);
    }

    /**
     * Subclass hook that builds the parser; with caching off it is called on every getParser
     * request.
     */
    protected abstract ObjectParser doGetParser(ProcessedName name)
                                         throws ProviderImplementationException;
}
