/*
 * Defines a closed set of twelve SQL value types as EnumeratedConstant instances. Each carries a
 * string key, an integer ordinal, and the SQLReader and SQLWriter used for its values, taken from
 * constants inherited through SQLReaders and SQLWriters. Once every constant is built, the class
 * is sealed through sealEnumeration. The static lookup and find methods pass a key or ordinal to
 * the resulting provider. The nested Constants interface repeats every constant, key and id.
 */
package com.norvono.core.sql;

import com.norvono.core.enumeration.EnumeratedConstant;
import com.norvono.core.enumeration.EnumerationProvider;
import com.norvono.core.sql.reader.SQLReader;
import com.norvono.core.sql.reader.SQLReaders;
import com.norvono.core.sql.writer.SQLWriter;
import com.norvono.core.sql.writer.SQLWriters;

/**
 * A <tt>BasicSQLType</tt> enumerates the basic SQL value types, each paired with the
 * {@link SQLReader} and {@link SQLWriter} used to transfer its values.
 *
 *
 */
public final
class BasicSQLType
   extends EnumeratedConstant
   implements SQLReaders, SQLWriters
{
  /*====================================================================================*/
  /* Enumerated Classifiers                                                             */
  /*====================================================================================*/
  public static final String       SQL_BOOLEAN_KEY     = "BOOLEAN";
  /**
   * Ordinals run from 0 to 11 in declaration order with no gaps. Each id is passed to the
   * constructor as the ordinal, and is the number that lookup(int) and find(int) hand to the
   * provider.
   */
  public static final int          SQL_BOOLEAN_ID      = 0;
  /**
   * BOOLEAN_READER and BOOLEAN_WRITER come from the SQLReaders and SQLWriters interfaces this
   * class implements. If either were null, the constructor would throw and class initialisation
   * would fail with ExceptionInInitializerError.
   */
  public static final BasicSQLType SQL_BOOLEAN      = new BasicSQLType (SQL_BOOLEAN_KEY, SQL_BOOLEAN_ID, BOOLEAN_READER, BOOLEAN_WRITER);
  public static final String       SQL_BYTE_KEY        = "BYTE";
  public static final int          SQL_BYTE_ID         = 1;
  public static final BasicSQLType SQL_BYTE         = new BasicSQLType (SQL_BYTE_KEY, SQL_BYTE_ID, BYTE_READER, BYTE_WRITER);
  public static final String       SQL_INTEGER_KEY     = "INTEGER";
  public static final int          SQL_INTEGER_ID      = 2;
  public static final BasicSQLType SQL_INTEGER      = new BasicSQLType (SQL_INTEGER_KEY, SQL_INTEGER_ID, INTEGER_READER, INTEGER_WRITER);
  public static final String       SQL_LONG_KEY        = "LONG";
  public static final int          SQL_LONG_ID         = 3;
  public static final BasicSQLType SQL_LONG         = new BasicSQLType (SQL_LONG_KEY, SQL_LONG_ID, LONG_READER, LONG_WRITER);
  public static final String       SQL_SHORT_KEY       = "SHORT";
  public static final int          SQL_SHORT_ID        = 4;
  public static final BasicSQLType SQL_SHORT        = new BasicSQLType (SQL_SHORT_KEY, SQL_SHORT_ID, SHORT_READER, SHORT_WRITER);
  public static final String       SQL_FLOAT_KEY       = "FLOAT";
  public static final int          SQL_FLOAT_ID        = 5;
  public static final BasicSQLType SQL_FLOAT        = new BasicSQLType (SQL_FLOAT_KEY, SQL_FLOAT_ID, FLOAT_READER, FLOAT_WRITER);
  public static final String       SQL_DOUBLE_KEY      = "DOUBLE";
  public static final int          SQL_DOUBLE_ID       = 6;
  public static final BasicSQLType SQL_DOUBLE       = new BasicSQLType (SQL_DOUBLE_KEY, SQL_DOUBLE_ID, DOUBLE_READER, DOUBLE_WRITER);
  /**
   * This key is the only one with an underscore. Keys are the exact strings that lookup(String)
   * and find(String) pass to the provider.
   */
  public static final String       SQL_BIG_DECIMAL_KEY = "BIG_DECIMAL";
  public static final int          SQL_BIG_DECIMAL_ID  = 7;
  public static final BasicSQLType SQL_BIG_DECIMAL  = new BasicSQLType (SQL_BIG_DECIMAL_KEY, SQL_BIG_DECIMAL_ID, BIG_DECIMAL_READER, BIG_DECIMAL_WRITER);
  public static final String       SQL_STRING_KEY      = "STRING";
  public static final int          SQL_STRING_ID       = 8;
  public static final BasicSQLType SQL_STRING       = new BasicSQLType (SQL_STRING_KEY, SQL_STRING_ID, STRING_READER, STRING_WRITER);
  public static final String       SQL_DATE_KEY        = "DATE";
  public static final int          SQL_DATE_ID         = 9;
  public static final BasicSQLType SQL_DATE         = new BasicSQLType (SQL_DATE_KEY, SQL_DATE_ID, DATE_READER, DATE_WRITER);
  public static final String       SQL_TIME_KEY        = "TIME";
  public static final int          SQL_TIME_ID         = 10;
  public static final BasicSQLType SQL_TIME         = new BasicSQLType (SQL_TIME_KEY, SQL_TIME_ID, TIME_READER, TIME_WRITER);
  public static final String       SQL_TIMESTAMP_KEY   = "TIMESTAMP";
  public static final int          SQL_TIMESTAMP_ID    = 11;
  /**
   * A constant added after this one would take ordinal 12 in sequence. It must sit above the
   * PROVIDER field: static fields initialise in source order, and sealEnumeration runs when
   * PROVIDER is initialised.
   */
  public static final BasicSQLType SQL_TIMESTAMP    = new BasicSQLType (SQL_TIMESTAMP_KEY, SQL_TIMESTAMP_ID, TIMESTAMP_READER, TIMESTAMP_WRITER);


  /*====================================================================================*/
  /* Enumeration Management                                                             */
  /*====================================================================================*/
  private static final EnumerationProvider PROVIDER = EnumeratedConstant.sealEnumeration(BasicSQLType.class);


  /*====================================================================================*/
  /* Instance Life-Cycle Management                                                     */
  /*====================================================================================*/
  private SQLReader                 reader;
  /**
   * Both fields are assigned only in the constructor after a null check, so getReader and
   * getWriter never return null for any constant.
   */
  private SQLWriter                 writer;

  /**
   * Private, so the twelve constants above are the only instances this code creates.
   */
  private BasicSQLType(
    String     key,
    int        ordinal,
    SQLReader  reader,
    SQLWriter  writer)
    throws NullPointerException
  {
    // Java requires the super call first, so the key and ordinal are passed up before the reader
    // and writer are checked.
    super(key, ordinal);

    // Rejects a missing reader or writer with a NullPointerException that reports both values.
    if (reader == null || writer == null)
      {
        throw new NullPointerException(
                                       "Neither the SQLReader, nor the SQLWriter may be null."
                                       + "  reader=[ " + reader + " ], writer=[ " + writer + " ]");
      }

    this.reader= reader;
    this.writer= writer;
  }


  /*====================================================================================*/
  /* SQLReaders Interface                                                               */
  /*====================================================================================*/

  /**
   *  {@inheritDoc}
   *
   *  @pre (result != null)
   **/
  public SQLReader
  getReader()
  {
    // Non-null for every constant, because the constructor rejects a null reader.
    return reader;
  }

  /*====================================================================================*/
  /* SQLWriters Interface                                                               */
  /*====================================================================================*/

  /**
   *  {@inheritDoc}
   *
   *  @pre (result != null)
   **/
  public SQLWriter
  getWriter()
  {
    // Non-null for every constant, because the constructor rejects a null writer.
    return writer;
  }


  /*====================================================================================*/
  /* Enumeration Interface                                                              */
  /*====================================================================================*/
  /**
   *  {@inheritDoc}
   **/
  public static EnumerationProvider
  getProvider()
  { return PROVIDER; }

  /**
   *  {@inheritDoc}
   **/
  public static BasicSQLType
  lookup(String key)
  { return (BasicSQLType)BasicSQLType.getProvider().lookup(key); }

  /**
   *  {@inheritDoc}
   **/
  public static BasicSQLType
  lookup(int ordinal)
  { return (BasicSQLType)BasicSQLType.getProvider().lookup(ordinal); }

  /**
   *  {@inheritDoc}
   **/
  public static BasicSQLType
  find(String key)
    throws NullPointerException, IllegalArgumentException
  { return (BasicSQLType)BasicSQLType.getProvider().find(key); }

  /**
   *  {@inheritDoc}
   **/
  public static BasicSQLType
  find(int ordinal)
    throws IllegalArgumentException
  { return (BasicSQLType)BasicSQLType.getProvider().find(ordinal); }


  /*--------------------------------------------------------------------------------------------------*
   | Enumerated Constants                                                                             |
   *--------------------------------------------------------------------------------------------------*/
  public static
  interface Constants
  {
    /**
     * Each entry refers to the same object or value as the matching BasicSQLType field, so ==
     * comparisons between the two hold. A class that implements Constants can use these names
     * unqualified.
     */
    public static final BasicSQLType SQL_BOOLEAN      = BasicSQLType.SQL_BOOLEAN;
    public static final String       SQL_BOOLEAN_KEY  = BasicSQLType.SQL_BOOLEAN_KEY;
    public static final int          SQL_BOOLEAN_ID   = BasicSQLType.SQL_BOOLEAN_ID;

    public static final BasicSQLType SQL_BYTE         = BasicSQLType.SQL_BYTE;
    public static final String       SQL_BYTE_KEY     = BasicSQLType.SQL_BYTE_KEY;
    public static final int          SQL_BYTE_ID      = BasicSQLType.SQL_BYTE_ID;

    public static final BasicSQLType SQL_INTEGER      = BasicSQLType.SQL_INTEGER;
    public static final String       SQL_INTEGER_KEY  = BasicSQLType.SQL_INTEGER_KEY;
    public static final int          SQL_INTEGER_ID   = BasicSQLType.SQL_INTEGER_ID;

    public static final BasicSQLType SQL_LONG         = BasicSQLType.SQL_LONG;
    public static final String       SQL_LONG_KEY     = BasicSQLType.SQL_LONG_KEY;
    public static final int          SQL_LONG_ID      = BasicSQLType.SQL_LONG_ID;

    public static final BasicSQLType SQL_SHORT        = BasicSQLType.SQL_SHORT;
    public static final String       SQL_SHORT_KEY    = BasicSQLType.SQL_SHORT_KEY;
    public static final int          SQL_SHORT_ID     = BasicSQLType.SQL_SHORT_ID;

    public static final BasicSQLType SQL_FLOAT        = BasicSQLType.SQL_FLOAT;
    public static final String       SQL_FLOAT_KEY    = BasicSQLType.SQL_FLOAT_KEY;
    public static final int          SQL_FLOAT_ID     = BasicSQLType.SQL_FLOAT_ID;

    public static final BasicSQLType SQL_DOUBLE       = BasicSQLType.SQL_DOUBLE;
    public static final String       SQL_DOUBLE_KEY   = BasicSQLType.SQL_DOUBLE_KEY;
    public static final int          SQL_DOUBLE_ID    = BasicSQLType.SQL_DOUBLE_ID;

    public static final BasicSQLType SQL_BIG_DECIMAL  = BasicSQLType.SQL_BIG_DECIMAL;
    public static final String       SQL_BIG_DECIMAL_KEY=BasicSQLType.SQL_BIG_DECIMAL_KEY;
    public static final int          SQL_BIG_DECIMAL_ID =BasicSQLType.SQL_BIG_DECIMAL_ID;

    public static final BasicSQLType SQL_STRING       = BasicSQLType.SQL_STRING;
    public static final String       SQL_STRING_KEY   = BasicSQLType.SQL_STRING_KEY;
    public static final int          SQL_STRING_ID    = BasicSQLType.SQL_STRING_ID;

    public static final BasicSQLType SQL_DATE         = BasicSQLType.SQL_DATE;
    public static final String       SQL_DATE_KEY     = BasicSQLType.SQL_DATE_KEY;
    public static final int          SQL_DATE_ID      = BasicSQLType.SQL_DATE_ID;

    public static final BasicSQLType SQL_TIME         = BasicSQLType.SQL_TIME;
    public static final String       SQL_TIME_KEY     = BasicSQLType.SQL_TIME_KEY;
    public static final int          SQL_TIME_ID      = BasicSQLType.SQL_TIME_ID;

    /**
     * Ends the mirror list; any new BasicSQLType constant needs its three entries repeated here as
     * well.
     */
    public static final BasicSQLType SQL_TIMESTAMP    = BasicSQLType.SQL_TIMESTAMP;
    public static final String       SQL_TIMESTAMP_KEY= BasicSQLType.SQL_TIMESTAMP_KEY;
    public static final int          SQL_TIMESTAMP_ID = BasicSQLType.SQL_TIMESTAMP_ID;
  }


}
