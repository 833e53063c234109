package com.norvono.core.sql.reader.spi;

import com.norvono.core.spi.ServiceProvider;
import com.norvono.core.sql.reader.SQLReader;

/**
 * A provider of named SQL readers, asked in turn by
 * {@link com.norvono.core.sql.reader.SQLReaderFactory}.
 */
public interface SQLReaderProvider
    extends ServiceProvider
{
    /**
     * The reader of the specified name, or <code>null</code> if this provider does not know it.
     */
    public SQLReader getSQLReader( String name );
}
