package com.norvono.core.sql.writer;

import com.norvono.core.handle.ReadableHandle;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Writes the value of a handle to one or more consecutive parameters of a prepared statement.
 *
 * @see AbstractSQLWriter
 */
public interface SQLWriter {

  /**
   * The number of parameters this writer sets.
   */
  public int getColumnCount();

  /**
   * The SQL type ({@link java.sql.Types}) of the parameter at the specified (zero-based) position.
   *
   * @throws IllegalArgumentException if the index is out of range.
   */
  public int getSQLTypeForColumn(int columnIndex) throws IllegalArgumentException;

  /**
   * Sets the value of the handle starting at parameter <code>firstParameter</code>.
   *
   * @return the index of the first parameter after those set.
   */
  public int sqlWrite(ReadableHandle value, int firstParameter, PreparedStatement ps) throws SQLException;

}//end SQLWriter.
