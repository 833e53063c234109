package com.norvono.core.sql.spi;

import com.norvono.core.spi.ServiceProvider;
import com.norvono.core.sql.SQLTable;

/**
 * A provider of table mappings, asked in turn by {@link com.norvono.core.sql.SQLTableFactory}.
 */
public interface SQLTableProvider extends ServiceProvider
{
   /**
    * The table mapping of the specified name, or <code>null</code> if this provider does not know it.
    */
   public SQLTable getTable(String tableName);
}
