package com.norvono.core.sql.metadata.spi;

import com.norvono.core.spi.ServiceProvider;
import com.norvono.core.sql.metadata.SQLTableMetaData;

import java.util.Properties;

/**
 * A provider of table meta data, asked in turn by
 * {@link com.norvono.core.sql.metadata.SQLMetaDataFactory}.
 */
public interface SQLMetaDataProvider extends ServiceProvider {

  /**
   * The meta data of the named table, or <code>null</code> if this provider does not know it.
   */
  public SQLTableMetaData getTable(String tableName);

  /**
   * Initializes the provider from parsed configuration properties.
   */
  public void initialize(Properties properties);

}
