package com.norvono.core.sql.writer;

import com.norvono.core.sql.SQLUtilities;

import java.sql.Types;

/**
 * A one-column writer whose SQL type is fixed at construction and reported for every valid column
 * index. The no-argument form uses Types.NUMERIC.
 */
public abstract class AbstractNumericSQLWriter extends AbstractSQLWriter implements SQLWriter {
  
  //
  // PRIVATE INSTANCE VARIABLES.
  //
  
  private int sqlTypeForColumn;
  
  //
  // PROTECTED INSTANCE METHODS.
  //
  
  protected int doGetSQLTypeForColumn(int columnIndex) {
    return sqlTypeForColumn;
  }//end doGetSQLTypeForColumn(int).
  
  //
  // CONSTRUCTORS.
  //
  
  public AbstractNumericSQLWriter() {
    this(Types.NUMERIC);
  }//end AbstractNumericSQLWriter().
  
  /**
   * Throws: IllegalArgumentException If the specified SQL type is not valid.
   */
  public AbstractNumericSQLWriter(int sqlType) throws IllegalArgumentException {
    // The type is checked before the field is assigned, so a rejected type never leaves a partly
    // built writer.
    if(!SQLUtilities.checkSQLType(sqlType))
      throw new IllegalArgumentException("The specified SQL type is not valid.  sqlType=[ " + sqlType + " ]");
    sqlTypeForColumn = sqlType;
  }//end AbstractNumericSQLWriter(int).
  
}//end AbstractNumericSQLWriter.
