package com.norvono.core.sql.spi;

import com.norvono.core.sql.SQLTable;

/**
 * Builds a table mapping in code. Builder classes are named in the configuration of
 * {@link com.norvono.core.sql.MapBuilderSQLTableProvider} and
 * {@link com.norvono.core.sql.SubstituteBuilderSQLTableProvider}, which create them through a
 * public no-argument constructor.
 */
public interface SQLTableBuilder
{
   /**
    * Creates the table mapping.
    */
   public SQLTable createTable();
}
