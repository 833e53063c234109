/*
 * Writes one value as a single BigDecimal parameter, or as SQL NULL tagged with the writer's
 * configured column type. The shared instances differ only in that type, which is NUMERIC when
 * none is given.
 */
package com.norvono.core.sql.writer;

import com.norvono.core.handle.BigDecimalHandle;
import com.norvono.core.handle.ReadableHandle;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

public class SQLBigDecimalWriter extends AbstractNumericSQLWriter implements SQLWriter {
  
  //
  // EXPORTED STATIC VARIABLES.
  //
  
  public static final SQLBigDecimalWriter DEFAULT_INSTANCE = new SQLBigDecimalWriter();
  /**
   * For every instance, a non-null value goes through setBigDecimal. The type chosen here is used
   * only for setNull and for getSQLTypeForColumn.
   */
  public static final SQLBigDecimalWriter BIGINT_INSTANCE = new SQLBigDecimalWriter(Types.BIGINT);
  public static final SQLBigDecimalWriter DECIMAL_INSTANCE = new SQLBigDecimalWriter(Types.DECIMAL);
  public static final SQLBigDecimalWriter DOUBLE_INSTANCE = new SQLBigDecimalWriter(Types.DOUBLE);
  public static final SQLBigDecimalWriter FLOAT_INSTANCE = new SQLBigDecimalWriter(Types.FLOAT);
  public static final SQLBigDecimalWriter INTEGER_INSTANCE = new SQLBigDecimalWriter(Types.INTEGER);
  public static final SQLBigDecimalWriter NUMERIC_INSTANCE = new SQLBigDecimalWriter(Types.NUMERIC);
  public static final SQLBigDecimalWriter REAL_INSTANCE = new SQLBigDecimalWriter(Types.REAL);
  public static final SQLBigDecimalWriter SMALLINT_INSTANCE = new SQLBigDecimalWriter(Types.SMALLINT);
  public static final SQLBigDecimalWriter TINYINT_INSTANCE = new SQLBigDecimalWriter(Types.TINYINT);
  
  //
  // PROTECTED INSTANCE METHODS.
  //
  
  /**
   * Throws: NullPointerException If the specified value is null.
   *         IllegalArgumentException If the specified value cannot be converted
   *         into a BigDecimal.
   */
  protected BigDecimal obtainValue(ReadableHandle value) throws NullPointerException, IllegalArgumentException {
    // A BigDecimalHandle's own value is returned directly. Otherwise a null handle gives null, and
    // any other value is converted by BigDecimalHandle.interpretValue. A null argument throws
    // NullPointerException at isNull.
    if(value instanceof BigDecimalHandle)
      return((BigDecimalHandle)value).getBigDecimalValue();
    else if(value.isNull())
      return null;
    else
      return BigDecimalHandle.interpretValue(value.getValue());
  }//end obtainValue(ReadableHandle).

  //
  // PUBLIC INSTANCE METHODS.
  //
  
  public int sqlWrite(ReadableHandle value, int startAt, PreparedStatement ps) throws SQLException, NullPointerException, IllegalArgumentException {
    int position = startAt;
    BigDecimal number;
    // A null handle becomes setNull with the type of column 0, so INTEGER_INSTANCE sends
    // Types.INTEGER.
    if(value.isNull()) {
      // Both branches use exactly one parameter: with startAt 3, parameter 3 is set and 4 is
      // returned.
      ps.setNull(position++, getSQLTypeForColumn(0));
      return position;
    }
    number = obtainValue(value);
    ps.setBigDecimal(position++, number);
    return position;
  }//end sqlWrite(ReadableHandle, int, PreparedStatement).
  
  //
  // CONSTRUCTORS.
  //
  
  public SQLBigDecimalWriter() {
    // The no-argument base constructor selects Types.NUMERIC.
    super();
  }//end SQLBigDecimalWriter().
  
  /**
   * Throws: IllegalArgumentException If the specified SQL type is not valid.
   */
  public SQLBigDecimalWriter(int sqlTypeForColumn) throws IllegalArgumentException {
    super(sqlTypeForColumn);
  }//end SQLBigDecimalWriter(int).
  
}//end SQLBigDecimalWriter.
