/*
 * Supplies SQLWriter objects by name through the inherited getObject, with SQLWriter.class given
 * to the base class as the object type. getSQLWriter only casts what getObject returns.
 */
package com.norvono.core.sql.writer;

import com.norvono.core.spi.AbstractFieldReflectObjectProvider;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.sql.writer.spi.SQLWriterProvider;

public class FieldReflectSQLWriterProvider extends AbstractFieldReflectObjectProvider implements SQLWriterProvider {
  
  public FieldReflectSQLWriterProvider() {
    super(SQLWriter.class);
  }//end FieldReflectSQLWriterProvider().
  
  public SQLWriter getSQLWriter(String name) throws IllegalStateException, ProviderImplementationException {
    return(SQLWriter)getObject(name);
  }//end getSQLWriter(String).
  
}//end FieldReflectSQLWriterProvider.
