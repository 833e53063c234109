/*
 * Names every shared writer as an interface constant, grouped by writer class. Where a class
 * offers several instances, the plain field takes its default and each _AS_ field takes a variant
 * whose suffix matches a java.sql.Types constant name, such as DECIMAL, BIT or SMALLINT. As with
 * the readers, these fields are filled when the interface is first initialized, which initializes
 * every writer class listed, and renaming a field stops it being found under its old name.
 */
package com.norvono.core.sql.writer;

/**
 * The shared writer instances, by name. {@link SQLWriterFactory} finds them by field name.
 */
public interface SQLWriters {

  /**
   * Three instances of one class: the default and two variants named for DECIMAL and NUMERIC; a
   * caller chooses among them by field name.
   */
  public static final SQLWriter BIG_DECIMAL_WRITER                 = SQLBigDecimalWriter.DEFAULT_INSTANCE;
  public static final SQLWriter BIG_DECIMAL_AS_DECIMAL_WRITER      = SQLBigDecimalWriter.DECIMAL_INSTANCE;
  public static final SQLWriter BIG_DECIMAL_AS_NUMERIC_WRITER      = SQLBigDecimalWriter.NUMERIC_INSTANCE;
  /**
   * Binary writers pair a default with a fixed-length instance, and the large-binary class adds a
   * BLOB-named instance.
   */
  public static final SQLWriter BINARY_WRITER                      = SQLBinaryWriter.DEFAULT_INSTANCE;
  public static final SQLWriter FIXED_LENGTH_BINARY_WRITER         = SQLBinaryWriter.FIXED_LENGTH_INSTANCE;
  public static final SQLWriter LARGE_BINARY_WRITER                = SQLLargeBinaryWriter.DEFAULT_INSTANCE;
  public static final SQLWriter BLOB_LARGE_BINARY_WRITER           = SQLLargeBinaryWriter.BLOB_INSTANCE;
  /**
   * Booleans are written through three classes, plain, integer-backed and string-backed, each with
   * its own instances below.
   */
  public static final SQLWriter BOOLEAN_WRITER                     = SQLBooleanWriter.DEFAULT_INSTANCE;
  public static final SQLWriter BOOLEAN_AS_BIT_WRITER              = SQLBooleanWriter.BIT_INSTANCE;
  public static final SQLWriter BOOLEAN_AS_BOOLEAN_WRITER          = SQLBooleanWriter.BOOLEAN_INSTANCE;
  /**
   * SQLBooleanIntegerWriter has no default field here; its six fields are named for BIGINT,
   * DECIMAL, INTEGER, NUMERIC, SMALLINT and TINYINT.
   */
  public static final SQLWriter BOOLEAN_INTEGER_AS_BIGINT_WRITER   = SQLBooleanIntegerWriter.BIGINT_INSTANCE;
  public static final SQLWriter BOOLEAN_INTEGER_AS_DECIMAL_WRITER  = SQLBooleanIntegerWriter.DECIMAL_INSTANCE;
  public static final SQLWriter BOOLEAN_INTEGER_AS_INTEGER_WRITER  = SQLBooleanIntegerWriter.INTEGER_INSTANCE;
  public static final SQLWriter BOOLEAN_INTEGER_AS_NUMERIC_WRITER  = SQLBooleanIntegerWriter.NUMERIC_INSTANCE;
  public static final SQLWriter BOOLEAN_INTEGER_AS_SMALLINT_WRITER = SQLBooleanIntegerWriter.SMALLINT_INSTANCE;
  public static final SQLWriter BOOLEAN_INTEGER_AS_TINYINT_WRITER  = SQLBooleanIntegerWriter.TINYINT_INSTANCE;
  /**
   * The string-backed boolean has a default and a variable-length instance.
   */
  public static final SQLWriter BOOLEAN_STRING_WRITER              = SQLBooleanStringWriter.DEFAULT_INSTANCE;
  public static final SQLWriter BOOLEAN_VARIABLE_STRING_WRITER     = SQLBooleanStringWriter.VARIABLE_LENGTH_INSTANCE;
  public static final SQLWriter BYTE_WRITER                        = SQLByteWriter.DEFAULT_INSTANCE;
  public static final SQLWriter DATE_WRITER                        = SQLDateWriter.DEFAULT_INSTANCE;
  public static final SQLWriter DOUBLE_WRITER                      = SQLDoubleWriter.DEFAULT_INSTANCE;
  /**
   * Doubles have DOUBLE, REAL and FLOAT variants besides the default, while floats further down
   * have FLOAT and REAL.
   */
  public static final SQLWriter DOUBLE_AS_DOUBLE_WRITER            = SQLDoubleWriter.DOUBLE_INSTANCE;
  public static final SQLWriter DOUBLE_AS_REAL_WRITER              = SQLDoubleWriter.REAL_INSTANCE;
  public static final SQLWriter DOUBLE_AS_FLOAT_WRITER             = SQLDoubleWriter.FLOAT_INSTANCE;
  public static final SQLWriter DUMMY_WRITER                       = DummySQLWriter.DEFAULT_INSTANCE;
  public static final SQLWriter FLOAT_WRITER                       = SQLFloatWriter.DEFAULT_INSTANCE;
  public static final SQLWriter FLOAT_AS_FLOAT_WRITER              = SQLFloatWriter.FLOAT_INSTANCE;
  public static final SQLWriter FLOAT_AS_REAL_WRITER               = SQLFloatWriter.REAL_INSTANCE;
  public static final SQLWriter INTEGER_WRITER                     = SQLIntegerWriter.DEFAULT_INSTANCE;
  public static final SQLWriter INTEGER_AS_INTEGER_WRITER          = SQLIntegerWriter.INTEGER_INSTANCE;
  public static final SQLWriter INTEGER_AS_SMALLINT_WRITER         = SQLIntegerWriter.SMALLINT_INSTANCE;
  /**
   * Large strings pair a default with a CLOB-named instance, as large binaries do with BLOB.
   */
  public static final SQLWriter LARGE_STRING_WRITER                = SQLLargeStringWriter.DEFAULT_INSTANCE;
  public static final SQLWriter CLOB_LARGE_STRING_WRITER           = SQLLargeStringWriter.CLOB_INSTANCE;
  public static final SQLWriter LONG_WRITER                        = SQLLongWriter.DEFAULT_INSTANCE;
  public static final SQLWriter LONG_AS_BIGINT_WRITER              = SQLLongWriter.BIGINT_INSTANCE;
  /**
   * Object writers offer JAVA_OBJECT and OTHER variants besides the default.
   */
  public static final SQLWriter OBJECT_WRITER                      = SQLObjectWriter.DEFAULT_INSTANCE;
  public static final SQLWriter OBJECT_AS_JAVA_OBJECT_WRITER       = SQLObjectWriter.JAVA_OBJECT_INSTANCE;
  public static final SQLWriter OBJECT_AS_OTHER_WRITER             = SQLObjectWriter.OTHER_INSTANCE;
  public static final SQLWriter SHORT_WRITER                       = SQLShortWriter.DEFAULT_INSTANCE;
  public static final SQLWriter SHORT_AS_TINYINT_WRITER            = SQLShortWriter.TINYINT_INSTANCE;
  /**
   * The string default stands beside a fixed-length instance, matching the binary pair above.
   */
  public static final SQLWriter STRING_WRITER                      = SQLStringWriter.DEFAULT_INSTANCE;
  public static final SQLWriter FIXED_LENGTH_STRING_WRITER         = SQLStringWriter.FIXED_LENGTH_INSTANCE;
  public static final SQLWriter TIME_WRITER                        = SQLTimeWriter.DEFAULT_INSTANCE;
  public static final SQLWriter TIMESTAMP_WRITER                   = SQLTimestampWriter.DEFAULT_INSTANCE;

}//end SQLWriters.
