/*
 * Builds SQL table mappings from database metadata. For a requested name it fetches the table
 * metadata, then for each column picks a column class, a reader, a writer and a criteria writer,
 * registers read, write and criteria mappings on a SimpleSQLTable, and returns a frozen view of
 * it. Readers and writers are chosen in layers: a per-table, per-column override held by the
 * SQLTableProviderSupport, then instance maps filled from type_reader and type_writer
 * configuration, then static tables keyed by the column's scheme type and SQL type, and last an
 * object reader or writer. Configuration is applied once, through initialize. It loads those
 * instance maps, the identity column settings, the property-name conforming flag and the cache
 * flag. Column classes with the creation, modification and deletion IDs change the write SQL, the
 * chosen writers, and which properties are implied or restricted on insert and update.
 */
package com.norvono.core.sql;

import com.norvono.core.CoreUtilities;
import com.norvono.core.handle.BooleanHandle;
import com.norvono.core.spi.AbstractServiceProvider;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ProviderInitializationException;
import com.norvono.core.sql.function.SQLifNull;
import com.norvono.core.sql.function.SQLifThenElse;
import com.norvono.core.sql.metadata.SQLColumnMetaData;
import com.norvono.core.sql.metadata.SQLColumnScheme;
import com.norvono.core.sql.metadata.SQLMetaDataFactory;
import com.norvono.core.sql.metadata.SQLPrimaryKeyMetaData;
import com.norvono.core.sql.metadata.SQLTableMetaData;
import com.norvono.core.sql.reader.SQLReader;
import com.norvono.core.sql.reader.SQLReaderFactory;
import com.norvono.core.sql.reader.SQLReaders;
import com.norvono.core.sql.spi.AbstractSQLTableProvider;
import com.norvono.core.sql.spi.SQLTableProvider;
import com.norvono.core.sql.spi.SQLTableProviderSupport;
import com.norvono.core.sql.writer.SQLBigDecimalWriter;
import com.norvono.core.sql.writer.SQLBinaryWriter;
import com.norvono.core.sql.writer.SQLByteWriter;
import com.norvono.core.sql.writer.SQLDoubleWriter;
import com.norvono.core.sql.writer.SQLFloatWriter;
import com.norvono.core.sql.writer.SQLIntegerWriter;
import com.norvono.core.sql.writer.SQLLargeBinaryWriter;
import com.norvono.core.sql.writer.SQLLargeStringWriter;
import com.norvono.core.sql.writer.SQLLongWriter;
import com.norvono.core.sql.writer.SQLShortWriter;
import com.norvono.core.sql.writer.SQLWriter;
import com.norvono.core.sql.writer.SQLWriterFactory;
import com.norvono.core.sql.writer.SQLWriters;
import com.norvono.core.util.logging.LogUtilities;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Constants used unqualified below, such as LONG_READER, STRING_WRITER, OBJECT_WRITER, SQL_NOW and
 * CREATOR_ID, come from the interfaces this class implements.
 */
public class MetaDataSQLTableProvider extends AbstractSQLTableProvider
  implements
      SQLTableProvider,
      SQLReaders,
      SQLWriters,
      SQLColumnClass.Constants,
      SQLTextFragments
{
// FIELDS

  public static final String CONFORM_PROPERTY_NAMES_KEY = "conform-prop-names";
  /**
   * Base passed to support.extractTableColumnKeys when reading readers. Each resulting entry maps
   * an SQL type name, resolved by SQLUtilities.getSQLType, to a reader name, resolved by
   * SQLReaderFactory.
   */
  public static final String TYPE_READER_KEY_BASE = "type_reader";
  /**
   * Writer counterpart of TYPE_READER_KEY_BASE: each extracted entry maps an SQL type name to a
   * writer name resolved by SQLWriterFactory.getSQLWriter.
   */
  public static final String TYPE_WRITER_KEY_BASE = "type_writer";
  /**
   * A property key made of this base, a hyphen and a table name, such as identity-ORDERS, names
   * that table's identity column. Its value has the form column[:flag], and the table part must
   * equal the processed name's original name.
   */
  public static final String IDENTITY_KEY_BASE = "identity";
  /**
   * The value is trimmed, lower-cased and parsed with Boolean.valueOf. When the key is absent,
   * true is passed to setKeepingCache.
   */
  public static final String MAINTAIN_CACHE_KEY = "maintain-cache";

  private static final Class CLASS =
    MetaDataSQLTableProvider.class;

  private static final Logger LOGGER =
    CoreUtilities.getLogger( CLASS );

  /**
   * Maps a scheme's preferred Java class, from Boolean through Timestamp, to a read-only map from
   * SQL type key to reader. It is used only when a column has a scheme.
   */
  private static final Map SCHEME_READER_MAP;

  /**
   * Writer counterpart of SCHEME_READER_MAP. It has no Timestamp entry, so a column whose scheme
   * prefers Timestamp goes straight to TYPE_WRITER_MAP.
   */
  private static final Map SCHEME_WRITER_MAP;

  /**
   * Type-only fallback readers, consulted after a scheme binding misses; an SQL type missing here
   * ends at OBJECT_READER.
   */
  private static final Map TYPE_READER_MAP;

  /**
   * Type-only fallback writers, consulted after a scheme binding misses; an SQL type missing here
   * ends at OBJECT_WRITER.
   */
  private static final Map TYPE_WRITER_MAP;

  /**
   * Writer classes whose columns get no criteria mapping. isCriteriaColumn tests exact classes
   * with contains, so a subclass of one of these still counts as a criteria column.
   */
  private static final Set NON_CRITERIA_WRITER_SET;

  /**
   * When true, every column name is rewritten by SQLUtilities.conformColumnToProperty before it is
   * used as a property name. It is false until configuration sets it.
   */
  private boolean conformPropNames;

  /**
   * Holds reader, writer and column-class overrides looked up by the table's original name and the
   * column name. A hit here wins over every type-based choice in this class.
   */
  private SQLTableProviderSupport support;

  /**
   * Map : SQLType => SQLReader
   *
   */
  private Map typeReaderMap;

  /**
   * Map : SQLType => SQLWriter
   *
   */
  private Map typeWriterMap;

  /**
   * Maps a table's original name to its configured identity column, filled from identity-*
   * properties. An entry here replaces the metadata's own identity column for that table.
   */
  private Map identityColumnMap;

  /**
   * Same keys as identityColumnMap, each holding the flag parsed after the colon.
   * getIdentityColumn hands this flag to doGetTable as the generic argument of
   * setIdentityProperty.
   */
  private Map identitySchemeMap;

// CLASS INITIALIZER

  static
  {
    LogUtilities logUtils =
      LogUtilities.entering( LOGGER, CLASS, "[static initializer]" );

    // Tables are built in locals and assigned to the static finals exactly once, in the finally
    // block below.
    Map schemeReaderMap = null;
    Map schemeWriterMap = null;
    Map typeReaderMap = null;
    Map typeWriterMap = null;
    Set nonCriteriaWriterSet = null;
    Set types = null;
    Map bindingMap = null;

    try
    {
      schemeReaderMap = new HashMap();
      schemeWriterMap = new HashMap();
      typeReaderMap = new HashMap();
      typeWriterMap = new HashMap();
      nonCriteriaWriterSet = new HashSet();

      // Columns written by large string, large binary or binary writers are kept out of criteria
      // mappings.
      nonCriteriaWriterSet.add( SQLLargeStringWriter.class );
      nonCriteriaWriterSet.add( SQLLargeBinaryWriter.class );
      nonCriteriaWriterSet.add( SQLBinaryWriter.class );

      Map tempMap = new HashMap();

      // The Boolean reader binding covers only CHAR, VARCHAR and the integer and decimal types.
      // For example, a VARCHAR column whose scheme prefers Boolean reads through
      // BOOLEAN_STRING_READER, while a DATE column with the same scheme finds no entry and falls
      // back to TYPE_READER_MAP.
      tempMap.put(
          SQLUtilities.getSQLTypeKey( Types.CHAR ),
          BOOLEAN_STRING_READER );
      tempMap.put(
          SQLUtilities.getSQLTypeKey( Types.VARCHAR ),
          BOOLEAN_STRING_READER );

      tempMap.put(
          SQLUtilities.getSQLTypeKey( Types.BIGINT ),
          BOOLEAN_INTEGER_READER );
      tempMap.put(
          SQLUtilities.getSQLTypeKey( Types.INTEGER ),
          BOOLEAN_INTEGER_READER );
      tempMap.put(
          SQLUtilities.getSQLTypeKey( Types.SMALLINT ),
          BOOLEAN_INTEGER_READER );
      tempMap.put(
          SQLUtilities.getSQLTypeKey( Types.TINYINT ),
          BOOLEAN_INTEGER_READER );

      tempMap.put(
          SQLUtilities.getSQLTypeKey( Types.DECIMAL ),
          BOOLEAN_INTEGER_READER );
      tempMap.put(
          SQLUtilities.getSQLTypeKey( Types.NUMERIC ),
          BOOLEAN_INTEGER_READER );

      // Each binding is wrapped read-only before it is stored, so a map fetched from the shared
      // static tables cannot be changed through the lookup.
      bindingMap = Collections.unmodifiableMap( tempMap );

      schemeReaderMap.put(
        Boolean.class,
        bindingMap );

      tempMap = new HashMap();
      // For the numeric and Timestamp schemes, every type from SQLUtilities.getSQLTypes maps to
      // one shared reader, so the scheme alone picks the reader whatever the column's SQL type.
      types = SQLUtilities.getSQLTypes();

      for ( Iterator sqlTypeIter = types.iterator();
        sqlTypeIter.hasNext(); )
      {
        tempMap.put(
            ( Integer ) sqlTypeIter.next(),
            BYTE_READER );
      }

      bindingMap = Collections.unmodifiableMap( tempMap );

      schemeReaderMap.put(
          Byte.class,
          bindingMap );

      tempMap = new HashMap();
      types = SQLUtilities.getSQLTypes();

      for ( Iterator sqlTypeIter = types.iterator();
        sqlTypeIter.hasNext(); )
      {
         tempMap.put(
             ( Integer ) sqlTypeIter.next(),
             SHORT_READER );
      }

      bindingMap = Collections.unmodifiableMap( tempMap );

      schemeReaderMap.put(
          Short.class,
          bindingMap );

      tempMap = new HashMap();
      types = SQLUtilities.getSQLTypes();

      for ( Iterator sqlTypeIter = types.iterator();
        sqlTypeIter.hasNext(); )
      {
        tempMap.put(
            ( Integer ) sqlTypeIter.next(),
            INTEGER_READER );
      }

      bindingMap = Collections.unmodifiableMap( tempMap );

      schemeReaderMap.put(
          Integer.class,
          bindingMap );

      tempMap = new HashMap();
      types = SQLUtilities.getSQLTypes();

      for ( Iterator sqlTypeIter = types.iterator();
        sqlTypeIter.hasNext(); )
      {
        tempMap.put(
            ( Integer ) sqlTypeIter.next(),
            LONG_READER );
      }

      bindingMap = Collections.unmodifiableMap( tempMap );

      schemeReaderMap.put(
          Long.class,
          bindingMap );

      tempMap = new HashMap();
      types = SQLUtilities.getSQLTypes();

      for ( Iterator sqlTypeIter = types.iterator();
        sqlTypeIter.hasNext(); )
      {
        tempMap.put(
            ( Integer ) sqlTypeIter.next(),
            FLOAT_READER );
      }

      bindingMap = Collections.unmodifiableMap( tempMap );

      schemeReaderMap.put(
          Float.class,
          bindingMap );

      tempMap = new HashMap();
      types = SQLUtilities.getSQLTypes();

      for ( Iterator sqlTypeIter = types.iterator();
        sqlTypeIter.hasNext(); )
      {
        tempMap.put(
            ( Integer ) sqlTypeIter.next(),
            DOUBLE_READER );
      }

      bindingMap = Collections.unmodifiableMap( tempMap );

      schemeReaderMap.put(
          Double.class,
          bindingMap );

      tempMap = new HashMap();
      types = SQLUtilities.getSQLTypes();

      for ( Iterator sqlTypeIter = types.iterator();
        sqlTypeIter.hasNext(); )
      {
        tempMap.put(
            ( Integer ) sqlTypeIter.next(),
            BIG_DECIMAL_READER );
      }

      bindingMap = Collections.unmodifiableMap( tempMap );

      // BigInteger and BigDecimal share one binding, so columns preferring either class read
      // through BIG_DECIMAL_READER.
      schemeReaderMap.put(
          BigInteger.class,
          bindingMap );

      schemeReaderMap.put(
          BigDecimal.class,
          bindingMap );

      tempMap = new HashMap();
      types = SQLUtilities.getSQLTypes();

      for ( Iterator sqlTypeIter = types.iterator();
        sqlTypeIter.hasNext(); )
      {
        tempMap.put(
            ( Integer ) sqlTypeIter.next(),
            TIMESTAMP_READER );
      }

      bindingMap = Collections.unmodifiableMap( tempMap );

      schemeReaderMap.put(
          Timestamp.class,
          bindingMap );

      tempMap = new HashMap();

      // Boolean writing is bound per SQL type, each with its own writer constant; for example, a
      // SMALLINT column gets BOOLEAN_INTEGER_AS_SMALLINT_WRITER. Unlike the Boolean reader
      // binding, BIT and BOOLEAN are covered too.
      tempMap.put(
          SQLUtilities.getSQLTypeKey( Types.CHAR ),
          BOOLEAN_STRING_WRITER );
      tempMap.put(
          SQLUtilities.getSQLTypeKey( Types.VARCHAR ),
          BOOLEAN_VARIABLE_STRING_WRITER );

      tempMap.put(
          SQLUtilities.getSQLTypeKey( Types.BIGINT ),
          BOOLEAN_INTEGER_AS_BIGINT_WRITER );
      tempMap.put(
          SQLUtilities.getSQLTypeKey( Types.INTEGER ),
          BOOLEAN_INTEGER_AS_INTEGER_WRITER );
      tempMap.put(
          SQLUtilities.getSQLTypeKey( Types.SMALLINT ),
          BOOLEAN_INTEGER_AS_SMALLINT_WRITER );
      tempMap.put(
          SQLUtilities.getSQLTypeKey( Types.TINYINT ),
          BOOLEAN_INTEGER_AS_TINYINT_WRITER );

      tempMap.put(
          SQLUtilities.getSQLTypeKey( Types.DECIMAL ),
          BOOLEAN_INTEGER_AS_DECIMAL_WRITER );
      tempMap.put(
          SQLUtilities.getSQLTypeKey( Types.NUMERIC ),
          BOOLEAN_INTEGER_AS_NUMERIC_WRITER );

      tempMap.put(
          SQLUtilities.getSQLTypeKey( Types.BIT ),
          BOOLEAN_AS_BIT_WRITER );
      tempMap.put(
          SQLUtilities.getSQLTypeKey( Types.BOOLEAN ),
          BOOLEAN_AS_BOOLEAN_WRITER );

      bindingMap = Collections.unmodifiableMap( tempMap );

      schemeWriterMap.put(
        Boolean.class,
        bindingMap );

      tempMap = new HashMap();
      types = SQLUtilities.getSQLTypes();

      for ( Iterator sqlTypeIter = types.iterator();
        sqlTypeIter.hasNext(); )
      {
        // Unlike the shared reader constants, each writer is a new instance built with the type
        // code it is filed under. For example, the step for Types.INTEGER stores new
        // SQLByteWriter(Types.INTEGER) under that key.
        int sqlType = (( Integer ) sqlTypeIter.next()).intValue();

        tempMap.put(
            new Integer( sqlType ),
            new SQLByteWriter( sqlType ) );
      }

      bindingMap = Collections.unmodifiableMap( tempMap );

      schemeWriterMap.put(
          Byte.class,
          bindingMap );

      tempMap = new HashMap();
      types = SQLUtilities.getSQLTypes();

      for ( Iterator sqlTypeIter = types.iterator();
        sqlTypeIter.hasNext(); )
      {
        int sqlType = (( Integer ) sqlTypeIter.next()).intValue();

        tempMap.put(
            new Integer( sqlType ),
            new SQLShortWriter( sqlType ) );
      }

      bindingMap = Collections.unmodifiableMap( tempMap );

      schemeWriterMap.put(
          Short.class,
          bindingMap );

      tempMap = new HashMap();
      types = SQLUtilities.getSQLTypes();

      for ( Iterator sqlTypeIter = types.iterator();
        sqlTypeIter.hasNext(); )
      {
        int sqlType = (( Integer ) sqlTypeIter.next()).intValue();

        tempMap.put(
            new Integer( sqlType ),
            new SQLIntegerWriter( sqlType ) );
      }

      bindingMap = Collections.unmodifiableMap( tempMap );

      schemeWriterMap.put(
          Integer.class,
          bindingMap );

      tempMap = new HashMap();
      types = SQLUtilities.getSQLTypes();

      for ( Iterator sqlTypeIter = types.iterator();
        sqlTypeIter.hasNext(); )
      {
        int sqlType = (( Integer ) sqlTypeIter.next()).intValue();

        tempMap.put(
            new Integer( sqlType ),
            new SQLLongWriter( sqlType ) );
      }

      bindingMap = Collections.unmodifiableMap( tempMap );

      schemeWriterMap.put(
          Long.class,
          bindingMap );

      tempMap = new HashMap();
      types = SQLUtilities.getSQLTypes();

      for ( Iterator sqlTypeIter = types.iterator();
        sqlTypeIter.hasNext(); )
      {
        int sqlType = (( Integer ) sqlTypeIter.next()).intValue();

        tempMap.put(
            new Integer( sqlType ),
            new SQLFloatWriter( sqlType ) );
      }

      bindingMap = Collections.unmodifiableMap( tempMap );

      schemeWriterMap.put(
          Float.class,
          bindingMap );

      tempMap = new HashMap();
      types = SQLUtilities.getSQLTypes();

      for ( Iterator sqlTypeIter = types.iterator();
        sqlTypeIter.hasNext(); )
      {
        int sqlType = (( Integer ) sqlTypeIter.next()).intValue();

        tempMap.put(
            new Integer( sqlType ),
            new SQLDoubleWriter( sqlType ) );
      }

      bindingMap = Collections.unmodifiableMap( tempMap );

      schemeWriterMap.put(
          Double.class,
          bindingMap );

      tempMap = new HashMap();
      types = SQLUtilities.getSQLTypes();

      for ( Iterator sqlTypeIter = types.iterator();
        sqlTypeIter.hasNext(); )
      {
        int sqlType = (( Integer ) sqlTypeIter.next()).intValue();

        tempMap.put(
            new Integer( sqlType ),
            new SQLBigDecimalWriter( sqlType ) );
      }

      bindingMap = Collections.unmodifiableMap( tempMap );

      // BigInteger and BigDecimal share the SQLBigDecimalWriter binding, just as they share the
      // reader binding.
      schemeWriterMap.put(
          BigInteger.class,
          bindingMap );

      schemeWriterMap.put(
          BigDecimal.class,
          bindingMap );

      // Type-only readers. Some SQL types share a reader: DECIMAL and NUMERIC both use
      // BIG_DECIMAL_READER, and FLOAT and DOUBLE both use DOUBLE_READER. TINYINT gets SHORT_READER
      // while SMALLINT gets INTEGER_READER.
      typeReaderMap.put(
          SQLUtilities.getSQLTypeKey( Types.BIGINT ),
          LONG_READER );

      typeReaderMap.put(
          SQLUtilities.getSQLTypeKey( Types.BINARY ),
          BINARY_READER );

      //  BIT columns are read as booleans stored as integers
      typeReaderMap.put(
          SQLUtilities.getSQLTypeKey( Types.BIT ),
          BOOLEAN_INTEGER_READER );

      typeReaderMap.put(
          SQLUtilities.getSQLTypeKey( Types.BLOB ),
          LARGE_BINARY_READER );
      typeReaderMap.put(
          SQLUtilities.getSQLTypeKey( Types.BOOLEAN ),
          BOOLEAN_READER );

      typeReaderMap.put(
          SQLUtilities.getSQLTypeKey( Types.CHAR ),
          NULL_STRING_READER );
      typeReaderMap.put(
          SQLUtilities.getSQLTypeKey( Types.CLOB ),
          NULL_LARGE_STRING_READER );

      typeReaderMap.put(
          SQLUtilities.getSQLTypeKey( Types.DATE ),
          DATE_READER );
      typeReaderMap.put(
          SQLUtilities.getSQLTypeKey( Types.DECIMAL ),
          BIG_DECIMAL_READER );
      typeReaderMap.put(
          SQLUtilities.getSQLTypeKey( Types.DOUBLE ),
          DOUBLE_READER );

      typeReaderMap.put(
          SQLUtilities.getSQLTypeKey( Types.FLOAT ),
          DOUBLE_READER );

      typeReaderMap.put(
          SQLUtilities.getSQLTypeKey( Types.INTEGER ),
          INTEGER_READER );

      typeReaderMap.put(
          SQLUtilities.getSQLTypeKey( Types.JAVA_OBJECT ),
          OBJECT_READER );

      typeReaderMap.put(
          SQLUtilities.getSQLTypeKey( Types.LONGVARBINARY ),
          LARGE_BINARY_READER );
      typeReaderMap.put(
          SQLUtilities.getSQLTypeKey( Types.LONGVARCHAR ),
          NULL_LARGE_STRING_READER );

      typeReaderMap.put(
          SQLUtilities.getSQLTypeKey( Types.NUMERIC ),
          BIG_DECIMAL_READER );

      typeReaderMap.put(
          SQLUtilities.getSQLTypeKey( Types.OTHER ),
          OBJECT_READER );

      typeReaderMap.put(
          SQLUtilities.getSQLTypeKey( Types.REAL ),
          FLOAT_READER );

      typeReaderMap.put(
          SQLUtilities.getSQLTypeKey( Types.SMALLINT ),
          INTEGER_READER );

      typeReaderMap.put(
          SQLUtilities.getSQLTypeKey( Types.TIME ),
          TIME_READER );

      typeReaderMap.put(
          SQLUtilities.getSQLTypeKey( Types.TIMESTAMP ),
          TIMESTAMP_READER );

      typeReaderMap.put(
          SQLUtilities.getSQLTypeKey( Types.TINYINT ),
          SHORT_READER );

      typeReaderMap.put(
          SQLUtilities.getSQLTypeKey( Types.VARBINARY ),
          BINARY_READER );

      typeReaderMap.put(
          SQLUtilities.getSQLTypeKey( Types.VARCHAR ),
          NULL_STRING_READER );

      // Type-only writers, one per SQL type. CHAR and BINARY get fixed-length writers, while
      // VARCHAR and VARBINARY get STRING_WRITER and BINARY_WRITER.
      typeWriterMap.put(
          SQLUtilities.getSQLTypeKey( Types.BIGINT ),
          LONG_AS_BIGINT_WRITER );

      typeWriterMap.put(
          SQLUtilities.getSQLTypeKey( Types.BINARY ),
          FIXED_LENGTH_BINARY_WRITER );

      //  BIT columns are written as booleans
      typeWriterMap.put(
          SQLUtilities.getSQLTypeKey( Types.BIT ),
          BOOLEAN_AS_BIT_WRITER );

      typeWriterMap.put(
          SQLUtilities.getSQLTypeKey( Types.BLOB ),
          BLOB_LARGE_BINARY_WRITER );
      typeWriterMap.put(
          SQLUtilities.getSQLTypeKey( Types.BOOLEAN ),
          BOOLEAN_WRITER );

      typeWriterMap.put(
          SQLUtilities.getSQLTypeKey( Types.CHAR ),
          FIXED_LENGTH_STRING_WRITER );
      typeWriterMap.put(
          SQLUtilities.getSQLTypeKey( Types.CLOB ),
          CLOB_LARGE_STRING_WRITER );

      typeWriterMap.put(
          SQLUtilities.getSQLTypeKey( Types.DATE ),
          DATE_WRITER );
      typeWriterMap.put(
          SQLUtilities.getSQLTypeKey( Types.DECIMAL ),
          BIG_DECIMAL_AS_DECIMAL_WRITER );
      typeWriterMap.put(
          SQLUtilities.getSQLTypeKey( Types.DOUBLE ),
          DOUBLE_AS_DOUBLE_WRITER );

      typeWriterMap.put(
          SQLUtilities.getSQLTypeKey( Types.FLOAT ),
          DOUBLE_AS_FLOAT_WRITER );

      typeWriterMap.put(
          SQLUtilities.getSQLTypeKey( Types.INTEGER ),
          INTEGER_AS_INTEGER_WRITER );

      typeWriterMap.put(
          SQLUtilities.getSQLTypeKey( Types.JAVA_OBJECT ),
          OBJECT_AS_JAVA_OBJECT_WRITER );

      typeWriterMap.put(
          SQLUtilities.getSQLTypeKey( Types.LONGVARBINARY ),
          LARGE_BINARY_WRITER );
      typeWriterMap.put(
          SQLUtilities.getSQLTypeKey( Types.LONGVARCHAR ),
          LARGE_STRING_WRITER );

      typeWriterMap.put(
          SQLUtilities.getSQLTypeKey( Types.NUMERIC ),
          BIG_DECIMAL_AS_NUMERIC_WRITER );

      typeWriterMap.put(
          SQLUtilities.getSQLTypeKey( Types.OTHER ),
          OBJECT_AS_OTHER_WRITER );

      typeWriterMap.put(
          SQLUtilities.getSQLTypeKey( Types.REAL ),
          FLOAT_AS_REAL_WRITER );

      typeWriterMap.put(
          SQLUtilities.getSQLTypeKey( Types.SMALLINT ),
          INTEGER_AS_SMALLINT_WRITER );

      typeWriterMap.put(
          SQLUtilities.getSQLTypeKey( Types.TIME ),
          TIME_WRITER );

      typeWriterMap.put(
          SQLUtilities.getSQLTypeKey( Types.TIMESTAMP ),
          TIMESTAMP_WRITER );

      typeWriterMap.put(
          SQLUtilities.getSQLTypeKey( Types.TINYINT ),
          SHORT_AS_TINYINT_WRITER );

      typeWriterMap.put(
          SQLUtilities.getSQLTypeKey( Types.VARBINARY ),
          BINARY_WRITER );

      typeWriterMap.put(
          SQLUtilities.getSQLTypeKey( Types.VARCHAR ),
          STRING_WRITER );
    }
    finally
    {
      // The finally block publishes the read-only wrappers of every table and also logs the
      // initializer's exit.
      NON_CRITERIA_WRITER_SET =
        Collections.unmodifiableSet( nonCriteriaWriterSet );

      SCHEME_READER_MAP =
        Collections.unmodifiableMap( schemeReaderMap );

      SCHEME_WRITER_MAP =
        Collections.unmodifiableMap( schemeWriterMap );

      TYPE_READER_MAP =
        Collections.unmodifiableMap( typeReaderMap );

      TYPE_WRITER_MAP =
        Collections.unmodifiableMap( typeWriterMap );

      logUtils.exiting( LOGGER, CLASS, "[static initializer]" );
    }
  }

//  CONSTRUCTORS

  public MetaDataSQLTableProvider()
  {
    super( true, false );

    LogUtilities logUtils =
      LogUtilities.entering( LOGGER, CLASS, "MetaDataSQLTableProvider()", this );

    try
    {
      // Instance maps start empty and mutable. doInitialize(Properties) fills the two type maps
      // and then swaps them for read-only wrappers; the identity maps stay mutable.
      this.conformPropNames = false;
      this.support = new SQLTableProviderSupport();
      this.typeReaderMap = new HashMap();
      this.typeWriterMap = new HashMap();
      this.identityColumnMap = new HashMap();
      this.identitySchemeMap = new HashMap();
    }
    finally
    {
      logUtils.exiting( LOGGER, CLASS, "MetaDataSQLTableProvider()" );
    }
  }

//  ACCESSOR METHODS

  protected boolean isConformingPropertyNames()
  {
    LogUtilities logUtils =
      LogUtilities.entering( LOGGER, CLASS, "isConformingPropertyNames()", this );

    try
    {
      if ( logUtils.isLoggable( LOGGER, Level.FINE ) )
      {
        logUtils.fine(
            LOGGER,
            "Returning: "
                + this.conformPropNames );
      }

      // doGetTable reads this once per column, so the flag applies to every table this provider
      // builds.
      return this.conformPropNames;
    }
    finally
    {
      logUtils.exiting( LOGGER, CLASS, "isConformingPropertyNames()" );
    }
  }

  protected void setConformingPropertyNames( boolean conformPropNames )
    throws IllegalStateException
  {
    LogUtilities logUtils =
      LogUtilities.entering( LOGGER, CLASS, "setConformingPropertyNames(boolean)", this );

    try
    {
      // Changes are refused once the provider is initialized. doInitialize(Properties) calls this
      // before initialize reaches markInitialized, so that call passes the check.
      assertNotInitialized();

      if ( logUtils.isLoggable( LOGGER, Level.FINE ) )
      {
        logUtils.fine(
            LOGGER,
            "Setting conform props: "
                + conformPropNames );
      }

      this.conformPropNames = conformPropNames;
    }
    finally
    {
      logUtils.exiting( LOGGER, CLASS, "setConformingPropertyNames(boolean)" );
    }
  }

  @Override
  protected void doInitialize( String initString )
    throws ProviderInitializationException
  {
    LogUtilities logUtils =
      LogUtilities.entering( LOGGER, CLASS, "doInitialize(String)", this );

    try
    {
      if ( logUtils.isLoggable( LOGGER, Level.FINE ) )
      {
        logUtils.fine(
            LOGGER,
            "Init String: "
                + initString );
      }

      // A null string takes the same default path as null properties. Any other string is parsed
      // by AbstractServiceProvider.parseConfiguration and passed to the Properties overload.
      if ( initString == null )
      {
        logUtils.checkpoint( LOGGER );
        doInitialize( ( Properties ) null );
      }
      else
      {
        Properties properties;

        logUtils.checkpoint( LOGGER );

        try
        {
          properties = AbstractServiceProvider
            .parseConfiguration( initString, true );

          doInitialize( properties );
        }
        catch ( final Exception thrown )
        {
          // Any failure, from parsing or from the Properties overload, is wrapped in a new
          // ProviderInitializationException carrying the init string. This includes a
          // ProviderInitializationException thrown by that overload.
          throw new ProviderInitializationException(
              "Failed to initialize.  "
                  + "initParameter=[ "
                  + initString
                  + " ]",
              thrown );
        }
      }
    }
    finally
    {
      logUtils.exiting( LOGGER, CLASS, "doInitialize(String)" );
    }
  }

  public void initialize( Properties properties )
    throws IllegalStateException,
      ProviderInitializationException
  {
    LogUtilities logUtils =
      LogUtilities.entering( LOGGER, CLASS, "initialize(Properties)", this );

    try
    {
      if ( logUtils.isLoggable( LOGGER, Level.FINE ) )
      {
        logUtils.fine(
            LOGGER,
            "Init props: "
                + properties );
      }

      // The check, load and mark run under the monitor, so two threads cannot both pass
      // assertNotInitialized. If doInitialize throws, markInitialized is skipped.
      synchronized ( this.monitor )
      {
        assertNotInitialized();

        doInitialize( properties );
        markInitialized();
      }
    }
    finally
    {
      logUtils.exiting( LOGGER, CLASS, "initialize(Properties)" );
    }
  }

  protected void doInitialize( Properties properties )
    throws ProviderInitializationException
  {
    LogUtilities logUtils =
      LogUtilities.entering( LOGGER, CLASS, "doInitialize(Properties)", this );

    try
    {
      if ( logUtils.isLoggable( LOGGER, Level.FINE ) )
      {
        logUtils.fine(
            LOGGER,
            "Init props: "
                + properties );
      }

      // Null properties only set up name support and the support object and force conforming off.
      // The type maps and identity maps stay empty, and setKeepingCache is not called.
      if ( properties == null )
      {
        logUtils.checkpoint( LOGGER );

        initializeNameSupport( properties );
        setConformingPropertyNames( false );
        this.support.initialize( properties );

        logUtils.fine(
            LOGGER,
            "Initialized with default "
                + "setting." );
      }
      else
      {
        try
        {
          // A non-null set loads, in order: name support, the support object, type readers, type
          // writers, identity columns, the conforming flag and the cache flag.
          initializeNameSupport( properties );
          this.support.initialize( properties );

          // keyMap is reused for the reader pass and the writer pass, and is cleared in between.
          Map keyMap = new HashMap();
          String identityPrefix = null;

          Map propMap =
            properties;

          if ( propMap == null )
          {
            logUtils.checkpoint( LOGGER );

            propMap = Collections.EMPTY_MAP;
          }

          //  get sql reader init info
          this.support.extractTableColumnKeys(
              propMap,
              TYPE_READER_KEY_BASE,
              keyMap,
              Collections.EMPTY_MAP );

          // Each entry maps an SQL type name to a reader name. If either fails to resolve, an
          // IllegalArgumentException is thrown and the outer catch wraps it. A later entry for the
          // same type id replaces an earlier one.
          Iterator keyIter = keyMap.entrySet().iterator();

          while ( keyIter.hasNext() )
          {
            String sqlType;
            String sqlReadName;
            Map.Entry entry;

            entry = ( Map.Entry ) keyIter.next();

            sqlType = ( String ) entry.getKey();
            sqlReadName = ( String ) entry.getValue();

            Integer typeId = SQLUtilities
              .getSQLType( sqlType );

            if ( typeId == null )
            {
              throw new IllegalArgumentException(
                  "Unrecognized SQL "
                      + "type.  type={ "
                      + sqlType
                      + " ]" );
            }

            SQLReader reader = SQLReaderFactory
              .getSQLReader( sqlReadName );

            if ( reader == null )
            {
              throw new IllegalArgumentException(
                  "Unrecognized SQL "
                      + "reader name.  "
                      + "sqlReader=[ "
                      + sqlReadName
                      + " ]" );
            }

            this.typeReaderMap.put(
                typeId,
                reader );
          }

          // Wrapped read-only once filled. getSQLReader checks this map before
          // getDefaultSQLReader, so a configured reader for a type beats any scheme binding.
          this.typeReaderMap = Collections.unmodifiableMap(
              this.typeReaderMap );

          //  get sql writer init info
          keyMap.clear();

          // Since keyMap was just cleared, reader entries are not read again as writer entries.
          // This pass otherwise mirrors the reader pass, with SQLWriterFactory in place of
          // SQLReaderFactory.
          this.support.extractTableColumnKeys(
              propMap,
              TYPE_WRITER_KEY_BASE,
              keyMap,
              Collections.EMPTY_MAP );

          keyIter = keyMap.entrySet().iterator();

          while ( keyIter.hasNext() )
          {
            String sqlType;
            String sqlWriteName;
            Map.Entry entry;

            entry = ( Map.Entry ) keyIter.next();

            sqlType = ( String ) entry.getKey();
            sqlWriteName = ( String ) entry.getValue();

            Integer typeId = SQLUtilities
              .getSQLType( sqlType );

            if ( typeId == null )
            {
              throw new IllegalArgumentException(
                  "Unrecognized SQL "
                      + "type.  type={ "
                      + sqlType
                      + " ]" );
            }

            SQLWriter writer = SQLWriterFactory
              .getSQLWriter( sqlWriteName );

            if ( writer == null )
            {
              throw new IllegalArgumentException(
                  "Unrecognized SQL "
                      + "writer name.  "
                      + "sqlWriter=[ "
                      + sqlWriteName
                      + " ]" );
            }

            this.typeWriterMap.put(
                typeId,
                writer );
          }

          // getSQLWriter and getCriteriaSQLWriter check this map only after their column-class
          // cases. A configured writer therefore does not replace DUMMY_WRITER or TIMESTAMP_WRITER
          // for the creation, modification and deletion classes.
          this.typeWriterMap = Collections.unmodifiableMap(
              this.typeWriterMap );

          //  get identity column config

          int prefixLen;

          // The expected keys look like identity-ORDERS, with a value such as ORDER_ID:true.
          identityPrefix = IDENTITY_KEY_BASE
            + "-";
          prefixLen = identityPrefix.length();

          // Every key and value must be a String. Otherwise the cast throws, and the outer catch
          // wraps the ClassCastException into ProviderInitializationException.
          Iterator propIter = properties.entrySet().iterator();

          while ( propIter.hasNext() )
          {
            String currentKey;
            String currentValue;
            String pid;
            String columnName;
            Boolean schemeName;
            Map.Entry entry;

            entry = ( Map.Entry ) propIter.next();

            currentKey = ( String ) entry.getKey();
            currentValue = ( String ) entry.getValue();

            if ( !currentKey.startsWith( identityPrefix ) )
            {
              continue;
            }

            // A key of exactly identity- would leave an empty table name, so any key ending in a
            // hyphen is rejected.
            if ( currentKey.endsWith( "-" ) )
            {
              throw new IllegalArgumentException(
                  "The initialization key "
                      + "cannot end in a "
                      + "hyphen.  key=[ "
                      + currentKey
                      + " ]" );
            }

            // The table part, e.g. ORDERS from identity-ORDERS. getIdentityColumn later matches it
            // against the name's original name.
            pid =
              currentKey.substring( prefixLen );

            columnName = currentValue;
            schemeName = null;

            //  value format: column[:genericFlag]
            int delPos = currentValue.indexOf( ':' );

            // With a colon, the column is the text before it; ORDER_ID:true gives column ORDER_ID.
            if ( delPos >= 0 )
            {
              columnName = currentValue.substring( 0, delPos );
            }

            schemeName = Boolean.FALSE;

            // The flag is parsed from the text after delPos only when delPos is below length minus
            // one. For ORDER_ID:true, delPos 8 is below 12, so the flag is
            // Boolean.valueOf("true"). For ORDER_ID:, delPos 8 equals 8, so the flag stays FALSE.
            if ( delPos < ( currentValue.length() - 1 ) )
            {
              schemeName = Boolean.valueOf(
                  currentValue.substring( delPos + 1 ) );
            }

            // A later key for the same table replaces the earlier entry in both maps together, so
            // the two maps always share keys.
            this.identityColumnMap.put( pid, columnName );
            this.identitySchemeMap.put( pid, schemeName );
          }

          //  get conform prop names

          String conformProp =
            properties.getProperty(
                CONFORM_PROPERTY_NAMES_KEY );

          // Defaults to false. The value is trimmed and lower-cased first, so " TRUE " gives true
          // and any value other than true gives false.
          boolean booleanConform = false;

          if ( conformProp != null )
          {
            booleanConform = Boolean.valueOf(
                conformProp.trim().toLowerCase() ).booleanValue();
          }

          setConformingPropertyNames( booleanConform );

          //  get cache status

          String cacheProp =
            properties.getProperty(
                MAINTAIN_CACHE_KEY );

          // Defaults to true when the key is absent. A value such as no, or anything other than
          // true, turns the cache flag off.
          boolean booleanCacheFlag = true;

          if ( cacheProp != null )
          {
            booleanCacheFlag = Boolean.valueOf(
                cacheProp.trim().toLowerCase() ).booleanValue();
          }

          setKeepingCache( booleanCacheFlag );
        }

        catch ( final ProviderInitializationException pie )
        {
          // Rethrown as is so it is not wrapped a second time. Every other exception is wrapped
          // here, including the IllegalArgumentException from a bad type, reader, writer or
          // identity key.
          throw pie;
        }
        catch ( final Exception thrown )
        {
          throw new ProviderInitializationException(
              "Failed to initialize.",
              thrown );
        }
      }
    }
    finally
    {
      logUtils.exiting( LOGGER, CLASS, "doInitialize(Properties)" );
    }
  }

  @Override
  protected SQLTable doGetTable( ProcessedName name )
    throws ProviderImplementationException
  {
    LogUtilities logUtils =
      LogUtilities.entering( LOGGER, CLASS, "doGetTable(ProcessedName)", this );

    try
    {
      // Returns null when SQLMetaDataFactory has no table for the default substitute of the name.
      // Otherwise the table is built column by column, frozen, and returned as its view.
      SQLTableMetaData tableMetaData = null;

      //  get table from factory using name
      tableMetaData = SQLMetaDataFactory.getTable( getDefaultSubstitute( name ) );

      if ( tableMetaData == null )
      {
        return null;
      }

      //  instantiate a SimpleSQLTable
      SimpleSQLTable simpleTable = null;

      simpleTable = new SimpleSQLTable( tableMetaData.getName() );

      Collection columns = tableMetaData.getColumns().values();
      Iterator colIter = columns.iterator();
      SQLPrimaryKeyMetaData primaryKey = null;

      // The handle starts false, and getIdentityColumn sets it only when it settles on an identity
      // column, so generic stays false otherwise. A configured identity column missing from the
      // metadata makes getIdentityColumn throw IllegalStateException, which propagates from here.
      BooleanHandle genericHandle = new BooleanHandle( false );
      String identity = getIdentityColumn( name, tableMetaData, genericHandle );
      boolean generic = genericHandle.getBooleanValue();

      if ( logUtils.isLoggable( LOGGER, Level.FINE ) )
      {
        logUtils.fine(
            LOGGER,
            "Identity column / generic: "
              + identity + " / " + generic );
      }

      primaryKey = tableMetaData.getPrimaryKey();

      // With no primary key, the empty set makes the primary-key branch below a no-op for every
      // column.
      Set primaryColumns = Collections.EMPTY_SET;

      if ( primaryKey != null )
      {
        logUtils.checkpoint( LOGGER );

        primaryColumns = primaryKey.getColumns().keySet();
      }

      if ( logUtils.isLoggable( LOGGER, Level.FINE ) )
      {
        logUtils.fine(
            LOGGER,
            "Primary Key Columns: "
                + primaryColumns );
      }

      //  for each column in tableMetaData
      while ( colIter.hasNext() )
      {
        SQLColumnMetaData colData = null;

        colData = ( SQLColumnMetaData ) colIter.next();

        String colName = colData.getName();
        // The property name is the column name unless conforming is on. The same property name
        // keys every read, write, criteria, insert, update and identity entry made for this
        // column.
        String propertyName = colName;

        //  determine propertyName (conform column name)
        if ( isConformingPropertyNames() )
        {
          propertyName = SQLUtilities.conformColumnToProperty(
              colName );
        }

        // The column class is resolved first because createWriteColumn, getSQLWriter and
        // getCriteriaSQLWriter all branch on its numeric ID.
        SQLColumnClass columnClass = getSQLColumnClass(
            name,
            colData );
        SQLReadColumn sqlReadCol = createReadColumn(
            name,
            colData,
            columnClass );
        SQLWriteColumn sqlWriteCol = createWriteColumn(
            name,
            colData,
            columnClass );
        SQLCriteriaColumn sqlCriteriaCol = createCriteriaColumn(
            name,
            colData );

        //  get reader / writer
        SQLReader sqlReader = getSQLReader(
            name,
            colData,
            columnClass );
        SQLWriter sqlWriter = getSQLWriter(
            name,
            colData,
            columnClass );
        // The criteria writer is chosen apart from the write writer. For a MODIFICATION_ID column,
        // getSQLWriter yields DUMMY_WRITER, but the criteria writer is TIMESTAMP_WRITER.
        SQLWriter criteriaWriter = getCriteriaSQLWriter(
            name,
            colData,
            columnClass );

        // Every column gets a read mapping, whether or not the table is writable.
        simpleTable.addReadMapping(
            propertyName,
            sqlReadCol,
            sqlReader,
            columnClass );

        // The write mapping and all insert, update and identity rules below apply only when the
        // metadata marks the table writable.
        if ( tableMetaData.isWritable() )
        {
          simpleTable.addWriteMapping(
              propertyName,
              sqlWriteCol,
              sqlWriter,
              columnClass );
        }

        // Criteria mappings are added for read-only tables too. The test looks at the class of the
        // write writer, not the criteria writer.
        if ( isCriteriaColumn(
               name,
               colData,
               sqlReader,
               sqlWriter,
               criteriaWriter ) )
        {
          simpleTable.addCriteriaMapping(
              propertyName,
              sqlCriteriaCol,
              criteriaWriter,
              columnClass );
        }
        if ( tableMetaData.isWritable() )
        {
          // A non-nullable column with no default value is marked as an implied insert property.
          if ( ( !colData.isNullable() )
              && ( colData.getDefaultValue() == null ) )
          {
            simpleTable.addImpliedInsertProperty(
                propertyName );
          }

          // identity may be null, in which case equals returns false and no identity property is
          // set.
          if ( colName.equals( identity ) )
          {
            simpleTable.setIdentityProperty(
                propertyName,
                generic );
          }

          // The key set holds column names, so the test uses colName rather than propertyName.
          // Primary-key columns are implied on insert and restricted on update.
          if ( primaryColumns.contains( colName ) )
          {
            simpleTable.addImpliedInsertProperty(
              propertyName );

            simpleTable.addRestrictedUpdateProperty(
                propertyName );
          }

          // Cases fall through in pairs: CREATOR_ID runs into CREATION_ID, MODIFIER_ID into
          // MODIFICATION_ID, and DELETER_ID into DELETION_ID. Creation pairs are restricted on
          // update and implied on insert. Modification pairs also get addImpliedUpdateProperty
          // with 1. Deletion pairs are restricted on both insert and update.
          switch ( columnClass.getNumericID() )
          {
            case CREATOR_ID:
            {
              logUtils.checkpoint( LOGGER );
            }
            case CREATION_ID:
            {
              logUtils.checkpoint( LOGGER );

              simpleTable.addRestrictedUpdateProperty( propertyName );
              simpleTable.addImpliedInsertProperty( propertyName );

              break;
            }

            case MODIFIER_ID:
            {
              logUtils.checkpoint( LOGGER );
            }
            case MODIFICATION_ID:
            {
              logUtils.checkpoint( LOGGER );

              simpleTable.addRestrictedUpdateProperty( propertyName );
              simpleTable.addImpliedInsertProperty( propertyName );
              simpleTable.addImpliedUpdateProperty( 1, propertyName );

              break;
            }

            case DELETER_ID:
            {
              logUtils.checkpoint( LOGGER );
            }
            case DELETION_ID:
            {
              logUtils.checkpoint( LOGGER );

              simpleTable.addRestrictedInsertProperty( propertyName );
              simpleTable.addRestrictedUpdateProperty( propertyName );

              break;
            }

            default:
            {
              break;
            }
          }
        }
      }

      // freeze runs only after every mapping is registered, and callers receive getView() rather
      // than the mutable table.
      simpleTable.freeze();

      return simpleTable.getView();
    }
    finally
    {
      logUtils.exiting( LOGGER, CLASS, "doGetTable(ProcessedName)" );
    }
  }

  protected SQLReadColumn createReadColumn(
    ProcessedName name,
    SQLColumnMetaData columnMetaData,
    SQLColumnClass columnClass )
  {
    LogUtilities logUtils =
      LogUtilities.entering( LOGGER, CLASS, "createReadColumn(...)", this );

    try
    {
      // The read column depends only on the column's name.
      return new SimpleSQLReadColumn( columnMetaData.getName() );
    }
    finally
    {
      logUtils.exiting( LOGGER, CLASS, "createReadColumn(...)" );
    }
  }

  protected SQLWriteColumn createWriteColumn(
    ProcessedName name,
    SQLColumnMetaData columnMetaData,
    SQLColumnClass columnClass )
  {
    LogUtilities logUtils =
      LogUtilities.entering( LOGGER, CLASS, "createWriteColumn(...)", this );

    try
    {
      // The SQL carried by the write column depends on the column class. MODIFIER_ID and
      // DELETER_ID are not listed here, so they take the default, plain column.
      switch ( columnClass.getNumericID() )
      {
        case CREATOR_ID:
        {
          logUtils.checkpoint( LOGGER );

          // Built from SQL_PLACE_HOLDER plus an SQLifThenElse over the condition (1 = 0), which is
          // false in SQL, with the placeholder and the column's own name as its branches.
          return new SimpleSQLWriteColumn(
            columnMetaData.getName(),
            SQL_PLACE_HOLDER,
            new SQLifThenElse( "(1 = 0)", SQL_PLACE_HOLDER, columnMetaData.getName() ) );
        }

        case CREATION_ID:
        {
          logUtils.checkpoint( LOGGER );

          // Pairs SQL_NOW with the column's own name.
          return new SimpleSQLWriteColumn(
              columnMetaData.getName(),
              SQL_NOW,
              columnMetaData.getName() );
        }

        case MODIFICATION_ID:
        {
          logUtils.checkpoint( LOGGER );

          // Passes SQL_NOW alone, with no second expression.
          return new SimpleSQLWriteColumn(
              columnMetaData.getName(),
              SQL_NOW );
        }

        case DELETION_ID:
        {
          logUtils.checkpoint( LOGGER );

          // Nests SQL_IS_NULL, SQL_NULL and an SQLifNull over the column name and SQL_NOW into one
          // conditional expression.
          return new SimpleSQLWriteColumn(
              columnMetaData.getName(),
              new SQLifThenElse(
                SQL_IS_NULL,
                SQL_NULL,
                new SQLifNull(
                  columnMetaData.getName(),
                  SQL_NOW ) ) );
        }

        default:
        {
          logUtils.checkpoint( LOGGER );

          return new SimpleSQLWriteColumn( columnMetaData.getName() );
        }
      }
    }
    finally
    {
      logUtils.exiting( LOGGER, CLASS, "createWriteColumn(...)" );
    }
  }

  protected SQLCriteriaColumn createCriteriaColumn(
    ProcessedName name,
    SQLColumnMetaData columnMetaData )
  {
    LogUtilities logUtils =
      LogUtilities.entering( LOGGER, CLASS, "createCriteriaColumn(...)", this );

    try
    {
      // The criteria column depends only on the column's name.
      return new SimpleSQLCriteriaColumn( columnMetaData.getName() );
    }
    finally
    {
      logUtils.exiting( LOGGER, CLASS, "createCriteriaColumn(...)" );
    }
  }

  protected boolean isCriteriaColumn(
    ProcessedName name,
    SQLColumnMetaData columnMetaData,
    SQLReader sqlReader,
    SQLWriter sqlWriter,
    SQLWriter criteriaWriter )
  {
    LogUtilities logUtils =
      LogUtilities.entering( LOGGER, CLASS, "isCriteriaColumn(...)", this );

    try
    {
      // The answer depends only on sqlWriter's exact class. A column written by an
      // SQLLargeStringWriter, SQLLargeBinaryWriter or SQLBinaryWriter gets false, and every other
      // column gets true.
      return !( NON_CRITERIA_WRITER_SET.contains( sqlWriter.getClass() ) );
    }
    finally
    {
      logUtils.exiting( LOGGER, CLASS, "isCriteriaColumn(...)" );
    }
  }

  protected SQLReader getSQLReader(
    ProcessedName name,
    SQLColumnMetaData columnMetaData,
    SQLColumnClass columnClass )
  {
    LogUtilities logUtils =
      LogUtilities.entering( LOGGER, CLASS, "getSQLReader(...)", this );

    try
    {
      String columnName = columnMetaData.getName();
      SQLReader sqlReader = null;

      // First step: a support override for this table's original name and column wins outright.
      // The column class is never consulted for readers.
      sqlReader = this.support.getReader(
          name.getOriginalName(),
          columnName );

      if ( sqlReader != null )
      {
        logUtils.checkpoint( LOGGER );

        return sqlReader;
      }

      // Second step is the configured typeReaderMap, which is empty unless type_reader keys were
      // given. Third is getDefaultSQLReader, which always returns a reader by ending at
      // OBJECT_READER.
      Integer sqlTypeKey = SQLUtilities.getSQLTypeKey( columnMetaData.getDataType() );

      sqlReader = ( SQLReader ) this.typeReaderMap.get( sqlTypeKey );

      if ( sqlReader != null )
      {
        logUtils.checkpoint( LOGGER );

        return sqlReader;
      }
      else
      {
        return getDefaultSQLReader( columnMetaData );
      }
    }
    finally
    {
      logUtils.exiting( LOGGER, CLASS, "getSQLReader(...)" );
    }
  }

  protected SQLWriter getCriteriaSQLWriter(
    ProcessedName name,
    SQLColumnMetaData columnMetaData,
    SQLColumnClass columnClass )
  {
    LogUtilities logUtils =
      LogUtilities.entering( LOGGER, CLASS, "getSQLWriter(...)" );

    try
    {
      String columnName = columnMetaData.getName();
      SQLWriter sqlWriter = null;

      // A support override wins even for the creation, modification and deletion classes.
      sqlWriter = this.support.getWriter(
          name.getOriginalName(),
          columnName );

      if ( sqlWriter != null )
      {
        logUtils.checkpoint( LOGGER );

        return sqlWriter;
      }

      Integer sqlTypeKey = SQLUtilities.getSQLTypeKey( columnMetaData.getDataType() );

      // CREATION_ID falls into MODIFICATION_ID, which falls into DELETION_ID, so all three return
      // TIMESTAMP_WRITER for criteria. CREATOR_ID, MODIFIER_ID, DELETER_ID and all other classes
      // take the default and go on to the type lookup.
      switch ( columnClass.getNumericID() )
      {
        case CREATION_ID:
        {
          logUtils.checkpoint( LOGGER );
        }
        case MODIFICATION_ID:
        {
          logUtils.checkpoint( LOGGER );
        }
        case DELETION_ID:
        {
          logUtils.checkpoint( LOGGER );

          return TIMESTAMP_WRITER;
        }

        default:
        {
          logUtils.checkpoint( LOGGER );

          break;
        }
      }

      // Same fallback chain as for readers: the configured typeWriterMap, then
      // getDefaultSQLWriter.
      sqlWriter = ( SQLWriter ) this.typeWriterMap.get( sqlTypeKey );

      if ( sqlWriter != null )
      {
        logUtils.checkpoint( LOGGER );

        return sqlWriter;
      }
      else
      {
        return getDefaultSQLWriter( columnMetaData );
      }
    }
    finally
    {
      logUtils.exiting( LOGGER, CLASS, "getSQLWriter(...)" );
    }
  }

  protected SQLWriter getSQLWriter(
    ProcessedName name,
    SQLColumnMetaData columnMetaData,
    SQLColumnClass columnClass )
  {
    LogUtilities logUtils =
      LogUtilities.entering( LOGGER, CLASS, "getSQLWriter(...)", this );

    try
    {
      String columnName = columnMetaData.getName();
      SQLWriter sqlWriter = null;

      // A support override wins before any column-class case.
      sqlWriter = this.support.getWriter(
          name.getOriginalName(),
          columnName );

      if ( sqlWriter != null )
      {
        logUtils.checkpoint( LOGGER );

        return sqlWriter;
      }

      Integer sqlTypeKey = SQLUtilities.getSQLTypeKey( columnMetaData.getDataType() );

      // CREATION_ID falls into MODIFICATION_ID, and both return DUMMY_WRITER. DELETION_ID returns
      // TIMESTAMP_WRITER. These differ from the criteria writer only for creation and
      // modification.
      switch ( columnClass.getNumericID() )
      {
        case CREATION_ID:
        {
          logUtils.checkpoint( LOGGER );
        }
        case MODIFICATION_ID:
        {
          logUtils.checkpoint( LOGGER );

          return DUMMY_WRITER;
        }

        case DELETION_ID:
        {
          logUtils.checkpoint( LOGGER );

          return TIMESTAMP_WRITER;
        }

        default:
        {
          logUtils.checkpoint( LOGGER );

          break;
        }
      }

      // Other classes use the configured typeWriterMap, then getDefaultSQLWriter. The resulting
      // writer's class also decides isCriteriaColumn.
      sqlWriter = ( SQLWriter ) this.typeWriterMap.get( sqlTypeKey );

      if ( sqlWriter != null )
      {
        logUtils.checkpoint( LOGGER );

        return sqlWriter;
      }
      else
      {
        return getDefaultSQLWriter( columnMetaData );
      }
    }
    finally
    {
      logUtils.exiting( LOGGER, CLASS, "getSQLWriter(...)" );
    }
  }

  protected SQLColumnClass getSQLColumnClass(
    ProcessedName name,
    SQLColumnMetaData columnMetaData )
  {
    LogUtilities logUtils =
      LogUtilities.entering( LOGGER, CLASS, "getSQLColumnClass(...)", this );

    try
    {
      String columnName = columnMetaData.getName();
      SQLColumnClass sqlColumnClass = null;

      // Only a support override can give a column a class other than SQLColumnClass.STANDARD.
      sqlColumnClass = this.support.getColumnClass(
          name.getOriginalName(),
          columnName );

      if ( sqlColumnClass != null )
      {
        logUtils.checkpoint( LOGGER );

        return sqlColumnClass;
      }
      else
      {
        return SQLColumnClass.STANDARD;
      }
    }
    finally
    {
      logUtils.exiting( LOGGER, CLASS, "getSQLColumnClass(...)" );
    }
  }

  protected SQLReader getDefaultSQLReader( SQLColumnMetaData columnMetaData )
  {
    LogUtilities logUtils =
      LogUtilities.entering( LOGGER, CLASS, "getDefaultSQLReader(...)", this );

    try
    {
      Integer sqlTypeKey = SQLUtilities.getSQLTypeKey( columnMetaData.getDataType() );
      SQLReader sqlReader = null;

      // The scheme's best Java type for the column's precision selects a binding in
      // SCHEME_READER_MAP, which is then indexed by the SQL type key. For example, a TINYINT
      // column whose scheme prefers Byte gets BYTE_READER if the Byte binding holds that key.
      SQLColumnScheme scheme = columnMetaData.getScheme();

      if ( scheme != null )
      {
        logUtils.checkpoint( LOGGER );

        Class typeClass = scheme.getBestType( columnMetaData.getPrecision() );
        Map bindingMap = ( Map ) SCHEME_READER_MAP.get( typeClass );

        if ( bindingMap != null )
        {
          logUtils.checkpoint( LOGGER );

          sqlReader = ( SQLReader ) bindingMap.get( sqlTypeKey );
        }
      }

      // A miss at either level, no scheme, no binding for the class, or no entry for the type,
      // falls to TYPE_READER_MAP. A TINYINT column with no scheme gets SHORT_READER.
      if ( sqlReader == null )
      {
        logUtils.checkpoint( LOGGER );

        sqlReader = ( SQLReader ) TYPE_READER_MAP.get( sqlTypeKey );
      }

      // SQL types absent from every table still get a reader, so callers never receive null from
      // this fallback.
      if ( sqlReader == null )
      {
        logUtils.checkpoint( LOGGER );

        sqlReader = OBJECT_READER;
      }

      return sqlReader;
    }
    finally
    {
      logUtils.exiting( LOGGER, CLASS, "getDefaultSQLReader(...)" );
    }
  }

  protected SQLWriter getDefaultSQLWriter( SQLColumnMetaData columnMetaData )
  {
    LogUtilities logUtils =
      LogUtilities.entering( LOGGER, CLASS, "getDefaultSQLWriter(...)", this );

    try
    {
      Integer sqlTypeKey = SQLUtilities.getSQLTypeKey( columnMetaData.getDataType() );
      SQLWriter sqlWriter = null;

      // Mirrors getDefaultSQLReader with the writer tables. An INTEGER column whose scheme prefers
      // Long gets the SQLLongWriter built for that type key, if the Long binding holds it.
      SQLColumnScheme scheme = columnMetaData.getScheme();

      if ( scheme != null )
      {
        logUtils.checkpoint( LOGGER );

        Class typeClass = scheme.getBestType( columnMetaData.getPrecision() );
        Map bindingMap = ( Map ) SCHEME_WRITER_MAP.get( typeClass );

        if ( bindingMap != null )
        {
          logUtils.checkpoint( LOGGER );

          sqlWriter = ( SQLWriter ) bindingMap.get( sqlTypeKey );
        }
      }

      logUtils.checkpoint( LOGGER );

      // A Timestamp preference has no writer binding, so a TIMESTAMP column with such a scheme
      // still ends here with TIMESTAMP_WRITER.
      if ( sqlWriter == null )
      {
        logUtils.checkpoint( LOGGER );

        sqlWriter = ( SQLWriter ) TYPE_WRITER_MAP.get( sqlTypeKey );
      }

      if ( sqlWriter == null )
      {
        logUtils.checkpoint( LOGGER );

        // SQL types absent from every table end with OBJECT_WRITER, so callers never receive null
        // from this fallback.
        sqlWriter = OBJECT_WRITER;
      }

      logUtils.checkpoint( LOGGER );

      return sqlWriter;
    }
    finally
    {
      logUtils.exiting( LOGGER, CLASS, "getDefaultSQLWriter(...)" );
    }
  }

  protected String getIdentityColumn(
    ProcessedName name,
    SQLTableMetaData tableMetaData,
    BooleanHandle schemeComplianceFlag )
  {
    LogUtilities logUtils =
      LogUtilities.entering( LOGGER, CLASS, "getIdentityColumn(...)", this );

    try
    {
      String tableName = name.getOriginalName();
      String identity = null;

      // Looked up by the original table name, the same string that followed identity- in the
      // configuration key.
      identity = ( String ) this.identityColumnMap.get( tableName );

      if ( identity != null )
      {
        logUtils.checkpoint( LOGGER );

        // A configured column that the table metadata does not know raises IllegalStateException.
        // The metadata's own identity column is not used as a fallback.
        if ( tableMetaData.getColumn( identity ) == null )
        {
          logUtils.checkpoint( LOGGER );

          throw new IllegalStateException(
              "The explicitly designated "
                  + "identity column is not a "
                  + "valid column for the "
                  + "table.  identityColumn=[ "
                  + identity
                  + " ], tableName=[ "
                  + tableName
                  + " ], tableMetaData=[ "
                  + tableMetaData
                  + " ]" );
        }

        logUtils.checkpoint( LOGGER );

        Boolean schemeCompliance =
          ( Boolean ) this.identitySchemeMap.get( tableName );

        // For a configured table this map always holds a Boolean, since doInitialize stores a
        // non-null flag together with the column name. The handle therefore takes the flag parsed
        // after the colon.
        if ( schemeCompliance != null )
        {
          logUtils.checkpoint( LOGGER );

          schemeComplianceFlag.setValue( schemeCompliance.booleanValue() );
        }

        logUtils.checkpoint( LOGGER );
      }
      else
      {
        logUtils.checkpoint( LOGGER );

        // Without configuration, the metadata decides. The generic flag is copied from
        // isGenericIdentity only when a column is named; otherwise the handle keeps its starting
        // value and null is returned.
        identity = tableMetaData.getIdentityColumnName();

        if ( identity != null )
        {
          logUtils.checkpoint( LOGGER );

          schemeComplianceFlag.setValue( tableMetaData.isGenericIdentity() );
        }
      }

      return identity;
    }
    finally
    {
      logUtils.exiting( LOGGER, CLASS, "getIdentityColumn(...)" );
    }
  }
}
