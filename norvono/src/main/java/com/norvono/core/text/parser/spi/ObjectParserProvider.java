package com.norvono.core.text.parser.spi;

import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ServiceProvider;
import com.norvono.core.text.parser.ObjectParser;

/**
 * A ServiceProvider of ObjectParsers by name for
 * {@link com.norvono.core.text.parser.ObjectParserFactory}.
 */
public interface ObjectParserProvider extends ServiceProvider
{
    /**
     * Returns the parser of the name (usually a type name), or null if this provider has none.
     */
    ObjectParser getParser(String parserName)
                           throws IllegalStateException,
                                  ProviderImplementationException;
}
