/*
 * Base for writers that report the SQL type of each column they fill. getSQLTypeForColumn checks
 * the index against getColumnCount before asking the subclass through doGetSQLTypeForColumn.
 * Equality and hashing depend only on the class and that list of column types.
 */
package com.norvono.core.sql.writer;

public abstract class AbstractSQLWriter implements SQLWriter {
  
  //
  // PUBLIC INSTANCE METHODS.
  //
  
  public int getColumnCount() {
    // A single column is the default; writers that fill several columns or none override this.
    return 1;
  }//end getColumnCount().
  
  public final int getSQLTypeForColumn(int columnIndex) throws IllegalArgumentException {
    int columns = getColumnCount();
    // Because of this check, doGetSQLTypeForColumn only sees indices in [0, count). When the count
    // is 0, every index is rejected.
    if((columnIndex < 0) || (columnIndex >= columns))
      throw new IllegalArgumentException("The specified column index must be between 0 (inclusive) and " + columns + " (exclusive).  columnIndex=[ " + columnIndex + " ]");
    return doGetSQLTypeForColumn(columnIndex);
  }//end getSQLTypeForColumn(int).
  
  public boolean equals(Object obj) {
    if(obj == null)
      return false;
    else if(this == obj)
      return true;
    else if(getClass() != obj.getClass())
      return false;
    else {
      AbstractSQLWriter other = (AbstractSQLWriter)obj;
      int columns = getColumnCount();
      if(columns != other.getColumnCount())
        return false;
      // Two writers of the same class are equal only if their types match column by column.
      for(int i = 0; i < columns; ++i)
        if(getSQLTypeForColumn(i) != other.getSQLTypeForColumn(i))
          return false;
      return true;
    }
  }//end equals(Object).
  
  public int hashCode() {
    int value = getClass().getName().hashCode();
    int columns = getColumnCount();
    value ^= columns;
    for(int i = 0; i < columns; ++i)
      value ^= getSQLTypeForColumn(i);
    return value;
  }//end hashCode().
  
  //
  // PROTECTED INSTANCE METHODS.
  //
  
  protected abstract int doGetSQLTypeForColumn(int columnIndex);
  
  //
  // CONSTRUCTORS.
  //
  
  protected AbstractSQLWriter() {
  }//end AbstractSQLWriter().
  
}//end AbstractSQLWriter.
