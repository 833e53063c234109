package com.norvono.core.sql.writer.spi;

import com.norvono.core.spi.ServiceProvider;
import com.norvono.core.sql.writer.SQLWriter;

/**
 * A provider of named SQL writers, asked in turn by
 * {@link com.norvono.core.sql.writer.SQLWriterFactory}.
 */
public interface SQLWriterProvider extends ServiceProvider {

  /**
   * The writer of the specified name, or <code>null</code> if this provider does not know it.
   */
  public SQLWriter getSQLWriter(String name);

}//end SQLWriterProvider.
