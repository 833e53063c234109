/*
 * A writer with no columns that writes nothing and returns its starting parameter index unchanged,
 * so inside a chain it uses up no parameters.
 */
package com.norvono.core.sql.writer;

import com.norvono.core.handle.ReadableHandle;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public final class DummySQLWriter extends AbstractSQLWriter implements SQLWriter {
  
  //
  // EXPORTED VARIABLES.
  //
  
  public static final DummySQLWriter DEFAULT_INSTANCE = new DummySQLWriter();
  
  //
  // PUBLIC INSTANCE METHODS.
  //
  
  public int getColumnCount() {
    return 0;
  }//end getColumnCount().
  
  protected int doGetSQLTypeForColumn(int columnIndex) {
    // Not reached through getSQLTypeForColumn, since a count of 0 makes the base class reject
    // every index first. It throws only when called directly.
    throw new IllegalArgumentException("Invalid column index.  columnIndex=[ " + columnIndex + " ]");
  }//end doGetSQLTypeForColumn(int).
  
  public int sqlWrite(ReadableHandle value, int firstParameter, PreparedStatement ps) throws SQLException, NullPointerException, IllegalArgumentException {
    return firstParameter;
  }//end sqlWrite(ReadableHandle, int, PreparedStatement).
  
}//end DummySQLWriter.
