package com.norvono.core.sql.metadata.spi;

import com.norvono.core.CoreUtilities;
import com.norvono.core.cache.CachedValue;
import com.norvono.core.cache.SimpleCachedValue;
import com.norvono.core.cache.ThreadLocalCache;
import com.norvono.core.spi.AbstractServiceProvider;
import com.norvono.core.spi.NamedServiceProviderSupport;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ServiceProvider;
import com.norvono.core.sql.metadata.SQLTableMetaData;
import com.norvono.core.util.PropertiesUtilities;
import com.norvono.core.util.logging.LogUtilities;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractSQLMetaDataProvider
    extends AbstractServiceProvider
    implements ServiceProvider, SQLMetaDataProvider, NamedServiceProviderSupport.Constants {
  /**
   * Initialization key for table support specifications.  The number appended to this
   * key indicates the order in which table name substitutions are processed.
   */
  public static final String TABLE_SUPPORT_KEY_BASE = "table-support";

  /**
   * Initialization key for table exclusions.  The number appended to this key indicates the
   * order in which name exclusions are processed.
   */
  public static final String TABLE_EXCLUDE_KEY_BASE = "table-exclude";

  /**
   * Initialization key for column exclusions.  The number appended to this key indicates
   * the order in which name exclusions are processed.
   */
  public static final String COLUMN_EXCLUDE_KEY_BASE = "column-exclude";

  /**
   * Default table alias map.
   */
  protected static final Map DEFAULT_TABLE_ALIAS_MAP;

  private static final Class CLASS = AbstractSQLMetaDataProvider.class;

  private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);

  /**
   * Whether to cache tables.
   */
  private boolean cacheMetaData;

  /**
   * Table name to table meta data.
   */
  private ThreadLocalCache tableCache =
      new ThreadLocalCache() {
        // Cache entries are keyed by the name as originally given, not by the processed form, so
        // two ProcessedName objects with the same original name share one entry. Keys must be
        // ProcessedName instances; anything else fails the cast with ClassCastException.
        protected Object narrowKey(Object keyParam) {
          LogUtilities logUtilities = LogUtilities.entering(LOGGER, CLASS, "tablecCache.narrowKey(Object)", AbstractSQLMetaDataProvider.this);
          try {
            if (logUtilities.isLoggable(LOGGER, Level.FINER)) {
              logUtilities.finer(LOGGER, "Key Parameter: ", keyParam);
            }

            if (keyParam == null) {
              logUtilities.fine(LOGGER, "Returning: null");

              return null;
            }

            ProcessedName processedName = (ProcessedName) keyParam;
            String returnValue = processedName.getOriginalName();

            if (logUtilities.isLoggable(LOGGER, Level.FINE)) {
              logUtilities.fine(LOGGER, "Returning: ", returnValue);
            }

            return returnValue;
          } finally {
            logUtilities.exiting(LOGGER, CLASS, "tablecCache.narrowKey(Object)");
          }
        }

        // Runs when the cache holds no value for the key, and calls doGetTable with the full
        // ProcessedName. The result is wrapped even when null, so an absent table is represented
        // by a value holding null.
        protected CachedValue obtainValue(Object keyParam) {
          LogUtilities logUtilities = LogUtilities.entering(LOGGER, CLASS, "tablecCache.obtainValue(Object)", AbstractSQLMetaDataProvider.this);
          try {
            if (logUtilities.isLoggable(LOGGER, Level.FINE)) {
              logUtilities.fine(LOGGER, "Table not found in cache, attempting to obtain from provider: ", keyParam);
            }

            ProcessedName processedName = (ProcessedName) keyParam;
            SQLTableMetaData table = doGetTable(processedName);

            if (logUtilities.isLoggable(LOGGER, Level.FINER)) {
              logUtilities.finer(LOGGER, "Table: ", table);
            } else if (logUtilities.isLoggable(LOGGER, Level.FINE)) {
              logUtilities.fine(LOGGER, "Table found: " + (table != null));
            }

            return new SimpleCachedValue(table);
          } finally {
            logUtilities.exiting(LOGGER, CLASS, "tablecCache.obtainValue(Object)");
          }
        }
      };

  private NamedServiceProviderSupport tableNameSupport;

  private Map columnExclusionMap;

  /**
   * Create a SQL meta data provider that caches meta data and is not marked initialized.
   */
  protected AbstractSQLMetaDataProvider() {
    this(true);
  }

  /**
   * Create a SQL meta data provider that is not marked initialized.
   *
   * @param keepCacheParam Whether to cache meta data (when true).
   */
  protected AbstractSQLMetaDataProvider(boolean keepCacheParam) {
    this(keepCacheParam, false);
  }

  /**
   * Create a SQL meta data provider.
   *
   * @param keepCacheParam Whether to cache meta data (when true).
   * @param initializedParam Whether this provider is initialized.
   */
  protected AbstractSQLMetaDataProvider(boolean keepCacheParam, boolean initializedParam) {
    super(initializedParam);

    LogUtilities logUtilities = LogUtilities.entering(LOGGER, CLASS, "AbstractSQLMetaDataProvider(boolean, boolean)", this);
    try {
      if (logUtilities.isLoggable(LOGGER, Level.FINE)) {
        logUtilities.fine(LOGGER, "Constructing with: " +
            "cacheMetaData=[ " + keepCacheParam + " ], " +
            "initialized=[ " + initializedParam + " ]");
      }

      // Once initialized, initializeNameSupport can no longer run because it asserts the provider
      // is not initialized, so name support is built here from the default alias map alone, with
      // no properties.
      if (initializedParam) {
        logUtilities.checkpoint(LOGGER);

        tableNameSupport = new NamedServiceProviderSupport(DEFAULT_TABLE_ALIAS_MAP);

        tableNameSupport.initialize(null);
      }

      cacheMetaData = keepCacheParam;

      // Null marks column exclusions as not yet set up; getExcludedColumns throws
      // IllegalStateException until initializeColumnExclusions assigns the map.
      columnExclusionMap = null;
    } finally {
      logUtilities.exiting(LOGGER, CLASS, "AbstractSQLMetaDataProvider(boolean, boolean)");
    }
  }

  /**
   * Obtain the set of columns that are excluded by default for all tables.  Typically used for
   * exclusions of system columns.
   *
   * @return The set of default excluded columns, never null.
   */
  protected Set getDefaultExcludedColumns() {
    LogUtilities logUtilities = LogUtilities.entering(LOGGER, CLASS, "getDefaultExcludedColumns()", this);
    try {
      logUtilities.fine(LOGGER, "Returning: [empty set]");

      // Subclasses override this; the result feeds '*' column exclusions in
      // initializeColumnExclusions, which runs while the provider is not yet initialized and
      // treats a null result as empty.
      return Collections.EMPTY_SET;
    } finally {
      logUtilities.exiting(LOGGER, CLASS, "getDefaultExcludedColumns()");
    }
  }

  /**
   * Obtain the set of excluded columns for the specified table name.
   *
   * @param databaseNameParam The database in which the table exists.
   * @param tableNameParam The table for which to obtain excluded column names.
   * @return The set of excluded columns for the specified table.
   * @throws IllegalStateException When initializeColumnExclusions(Properties) has not been called.
   */
  protected Set getExcludedColumns(String databaseNameParam, String tableNameParam) {
    LogUtilities logUtilities = LogUtilities.entering(LOGGER, CLASS, "getExcludedColumns(String, String)", this);
    try {
      if (logUtilities.isLoggable(LOGGER, Level.FINE)) {
        logUtilities.fine(LOGGER, "Obtaining excluded columns for database and table.  " +
            "database=[ " + databaseNameParam + " ], table=[ " + tableNameParam + " ]");
      }

      // The state check comes before the null check, so before initializeColumnExclusions has run
      // even null arguments give IllegalStateException.
      if (null == columnExclusionMap) {
        logUtilities.checkpoint(LOGGER);

        throw new IllegalStateException("You must call initializeColumnExclusions(Properties) " +
            "before calling this method.  database=[ " + databaseNameParam + " ], " +
            "table=[ " + tableNameParam + " ]");
      } else if (databaseNameParam == null || tableNameParam == null) {
        logUtilities.checkpoint(LOGGER);

        throw new NullPointerException("Neither of the specified arguments can be null.  " +
            "databaseName=[ " + databaseNameParam + " ], tableName=[ " + tableNameParam + " ]");
      }

      // Fetch the three-tier key maps for the various databases and names.
      Map globalTables = (Map) columnExclusionMap.get(null);

      if (logUtilities.isLoggable(LOGGER, Level.FINEST)) {
        logUtilities.finest(LOGGER, "globalTables = ", globalTables);
      }

      Set globalColumns;

      if (globalTables != null) {
        // The null table key within the null database holds columns excluded everywhere, from
        // single-part exclusions and a bare '*'.
        globalColumns = (Set) globalTables.get(null);
      } else {
        globalColumns = null;
      }

      if (logUtilities.isLoggable(LOGGER, Level.FINEST)) {
        logUtilities.finest(LOGGER, "globalColumns = ", globalColumns);
      }

      Set tableColumns;

      if (globalTables != null) {
        // Two-part exclusions such as "orders.flag" live here and apply to table orders in every
        // database.
        tableColumns = (Set) globalTables.get(tableNameParam);
      } else {
        tableColumns = null;
      }

      if (logUtilities.isLoggable(LOGGER, Level.FINEST)) {
        logUtilities.finest(LOGGER, "tableColumns = ", tableColumns);
      }

      Map dbTables = (Map) columnExclusionMap.get(databaseNameParam);

      if (logUtilities.isLoggable(LOGGER, Level.FINEST)) {
        logUtilities.finest(LOGGER, "dbTables = ", dbTables);
      }

      Set dbColumns;

      if (dbTables != null) {
        // The null table key within a database holds that database's '*' table exclusions.
        dbColumns = (Set) dbTables.get(null);
      } else {
        dbColumns = null;
      }

      if (logUtilities.isLoggable(LOGGER, Level.FINEST)) {
        logUtilities.finest(LOGGER, "dbColumns = ", dbColumns);
      }

      Set dbTableColumns;

      if (dbTables != null) {
        dbTableColumns = (Set) dbTables.get(tableNameParam);
      } else {
        dbTableColumns = null;
      }

      if (logUtilities.isLoggable(LOGGER, Level.FINEST)) {
        logUtilities.finest(LOGGER, "dbTableColumns = ", dbTableColumns);
      }

      // Count the number of sets.
      int setCount = 0;

      if (dbTableColumns != null) {
        setCount += 1;
      }

      if (dbColumns != null) {
        setCount += 1;
      }

      if (tableColumns != null) {
        setCount += 1;
      }

      if (globalColumns != null) {
        setCount += 1;
      }

      if (logUtilities.isLoggable(LOGGER, Level.FINEST)) {
        logUtilities.finest(LOGGER, "setCount = " + setCount);
      }

      // No set applies, so the shared immutable empty set is returned.
      if (setCount == 0) {
        logUtilities.checkpoint(LOGGER);

        if (logUtilities.isLoggable(LOGGER, Level.FINE)) {
          logUtilities.fine(LOGGER, "No excluded columns found -- returning empty set.  " +
              "database=[ " + databaseNameParam + " ], table=[ " + tableNameParam + " ]");
        }

        return Collections.EMPTY_SET;
      } else if (logUtilities.isLoggable(LOGGER, Level.FINE)) {
        logUtilities.fine(LOGGER, "Discovered " + setCount + " excluded column " +
            "sets that apply.  database=[ " + databaseNameParam + " ], table=[ " + tableNameParam + " ]");
      }

      // A single applicable set is returned as stored; it is unmodifiable and shared by every call
      // that resolves to it.
      if (setCount == 1) {
        logUtilities.checkpoint(LOGGER);

        if (globalColumns != null) {
          logUtilities.checkpoint(LOGGER);

          if (logUtilities.isLoggable(LOGGER, Level.FINEST)) {
            logUtilities.finest(LOGGER, "Returning global excluded column set.  " +
                "database=[ " + databaseNameParam + " ], table=[ " + tableNameParam + " ], " +
                "columns=[ " + globalColumns + " ]");
          }

          return globalColumns;
        } else if (dbColumns != null) {
          logUtilities.checkpoint(LOGGER);

          if (logUtilities.isLoggable(LOGGER, Level.FINEST)) {
            logUtilities.finest(LOGGER, "Returning database-specific excluded column set.  " +
                "database=[ " + databaseNameParam + " ], table=[ " + tableNameParam + " ], " +
                "columns=[ " + dbColumns + " ]");
          }

          return dbColumns;
        } else if (tableColumns != null) {
          logUtilities.checkpoint(LOGGER);

          if (logUtilities.isLoggable(LOGGER, Level.FINEST)) {
            logUtilities.finest(LOGGER, "Returning table-specific excluded column set.  " +
                "database=[ " + databaseNameParam + " ], table=[ " + tableNameParam + " ]. " +
                "columns=[ " + tableColumns + " ]");
          }

          return tableColumns;
        } else if (dbTableColumns != null) {
          logUtilities.checkpoint(LOGGER);

          if (logUtilities.isLoggable(LOGGER, Level.FINEST)) {
            logUtilities.finest(LOGGER, "Returning database-and-table-specific excluded column " +
                "set.  database=[ " + databaseNameParam + " ], table=[ " + tableNameParam + " ]. " +
                "columns=[ " + dbTableColumns + " ]");
          }

          return dbTableColumns;
        }
      }

      logUtilities.checkpoint(LOGGER);

      if (logUtilities.isLoggable(LOGGER, Level.FINE)) {
        logUtilities.fine(LOGGER, "Merging " + setCount + " excluded column " +
            "sets.  database=[ " + databaseNameParam + " ], table=[ " + tableNameParam + " ]");
      }

      // The result is a union of all applicable sets, so the order of the addAll calls does not
      // matter. Example: with "created", "sales.orders.NOTE" and "sales.*.rowid", a lookup of
      // ("sales", "orders") finds global {created}, database {rowid} and database-and-table
      // {note}, giving {created, rowid, note}.
      Set columns = new HashSet();

      if (globalColumns != null) { columns.addAll(globalColumns); }
      if (dbColumns != null) { columns.addAll(dbColumns); }
      if (dbTableColumns != null) { columns.addAll(dbTableColumns); }
      if (tableColumns != null) { columns.addAll(tableColumns); }

      if (logUtilities.isLoggable(LOGGER, Level.FINEST)) {
        logUtilities.finest(LOGGER, "Returning merged excluded column set.  " +
            "database=[ " + databaseNameParam + " ], table=[ " + tableNameParam + " ]. " +
            "columns=[ " + columns + " ]");
      }

      return Collections.unmodifiableSet(columns);
    } finally {
      logUtilities.exiting(LOGGER, CLASS, "getExcludedColumns(String, String)");
    }
  }

  /**
   * Create the name support object that should be used to support table name substitution
   * and aliases.
   *
   * @return The name support.
   */
  protected NamedServiceProviderSupport createTableNameSupport() {
    LogUtilities logUtilities = LogUtilities.entering(LOGGER, CLASS, "createTableNameSupport()", this);
    try {
      NamedServiceProviderSupport returnValue;
      // These hooks are overridable and run during initializeNameSupport;
      // getTableNamePrincipalSubstitute calls getTableNameSubstituteSet again, so an override
      // should return the same set each time.
      Set substituteSet = getTableNameSubstituteSet();
      Map aliasMap = getTableNameAliasMap();
      String principalSub = getTableNamePrincipalSubstitute();

      if (logUtilities.isLoggable(LOGGER, Level.FINEST)) {
        logUtilities.finest(LOGGER, "Constructing name support with: " +
            "substituteSet=[ " + substituteSet + " ], " +
            "aliasMap=[ " + aliasMap + " ], " +
            "principalSub=[ " + principalSub + " ]");
      }

      returnValue = new NamedServiceProviderSupport(substituteSet, aliasMap, principalSub);

      return returnValue;
    } finally {
      logUtilities.exiting(LOGGER, CLASS, "createTableNameSupport()");
    }
  }

  /**
   * Obtain an alias map for various prefixes designed to represent the tokens to look for in
   * order to perform table name substitutions.
   *
   * @return The table name alias map, never null.
   */
  protected Map getTableNameAliasMap() {
    LogUtilities logUtilities = LogUtilities.entering(LOGGER, CLASS, "getTableNameAliasMap()", this);
    try {
      if (logUtilities.isLoggable(LOGGER, Level.FINEST)) {
        logUtilities.finest(LOGGER, "Returning: " + DEFAULT_TABLE_ALIAS_MAP);
      }

      // Unmodifiable; maps "support" and "exclude" to the table-support and table-exclude key
      // bases.
      return DEFAULT_TABLE_ALIAS_MAP;
    } finally {
      logUtilities.exiting(LOGGER, CLASS, "getTableNameAliasMap()");
    }
  }

  /**
   * Obtain an <b>ordered</b> set of substitutions to apply to table names.
   *
   * @return The set of substitutions to perform, possibly null or empty.
   */
  protected Set getTableNameSubstituteSet() {
    LogUtilities logUtilities = LogUtilities.entering(LOGGER, CLASS, "getTableNameSubstituteSet()", this);
    try {
      // Null by default, meaning no substitutions are configured.
      Set returnValue = null;

      logUtilities.finest(LOGGER, "Returning: " + returnValue);

      return returnValue;
    } finally {
      logUtilities.exiting(LOGGER, CLASS, "getTableNameSubstituteSet()");
    }
  }

  /**
   * Obtain the string to substitute for parsing names.
   *
   * @return The single name substitute, or null when there is none.
   */
  protected String getTableNamePrincipalSubstitute() {
    LogUtilities logUtilities = LogUtilities.entering(LOGGER, CLASS, "getTableNamePrincipalSubstitute()", this);
    try {
      String returnValue;
      Set substituteSet = getTableNameSubstituteSet();

      // Null and empty sets both mean there is no principal substitute.
      if (substituteSet == null) {
        logUtilities.checkpoint(LOGGER);

        returnValue = null;

        logUtilities.finer(LOGGER, "Returning: " + returnValue);

        return returnValue;
      } else if (substituteSet.size() == 0) {
        logUtilities.checkpoint(LOGGER);

        returnValue = null;

        logUtilities.finer(LOGGER, "Returning: " + returnValue);

        return returnValue;
      }

      Iterator iterator = substituteSet.iterator();

      // The first element in iteration order; it is only meaningful when the set keeps a defined
      // order, since a hash-based set yields an arbitrary element.
      returnValue = (String) iterator.next();

      logUtilities.finer(LOGGER, "Returning: ", returnValue);

      return returnValue;
    } finally {
      logUtilities.exiting(LOGGER, CLASS, "getTableNamePrincipalSubstitute()");
    }
  }

  /**
   * Obtain the name support object used to support table name substitutions and aliases.
   *
   * @return The table name support.
   */
  protected final NamedServiceProviderSupport getTableNameSupport() {
    LogUtilities logUtilities = LogUtilities.entering(LOGGER, CLASS, "getTableNameSupport()", this);
    try {
      return tableNameSupport;
    } finally {
      logUtilities.exiting(LOGGER, CLASS, "getTableNameSupport()");
    }
  }

  /**
   * Initialize processing for table name substitutions and aliases.
   *
   * @param properties The properties defining name support.
   * @throws IllegalStateException When this provider has already been initialized.
   */
  protected final void initializeNameSupport(Properties properties)
      throws IllegalStateException {
    LogUtilities logUtilities = LogUtilities.entering(LOGGER, CLASS, "initializeNameSupport(Properties)", this);
    try {
      // Allowed only before initialization; any earlier name support is replaced.
      assertNotInitialized();

      tableNameSupport = createTableNameSupport();

      tableNameSupport.initialize(properties);
    } finally {
      logUtilities.exiting(LOGGER, CLASS, "initializeNameSupport(Properties)");
    }
  }

  /**
   * Initialize processing for columns that are excluded.
   *
   * @param properties The properties defining column exclusions.
   * @throws IllegalStateException When this provider has already been initialized.
   */
  protected final void initializeColumnExclusions(Properties properties)
      throws IllegalStateException {
    LogUtilities logUtilities = LogUtilities.entering(LOGGER, CLASS, "initializeColumnExclusions(Properties)", this);
    try {
      assertNotInitialized();

      Map databaseMap = new HashMap();

      // Key null holds the exclusions that apply to every database.
      Map defaultTableMap = new HashMap();

      databaseMap.put(null, defaultTableMap);

      Object exclusionObj = null;
      String exclusion = null;

      StringTokenizer tokenizer;

      String databaseName;
      String tableName;
      String columnName;

      // Values come from keys formed from "column-exclude" plus a number, processed in that
      // number's order; null means there are none.
      String[] exclusions = PropertiesUtilities.getSequencedValues(properties, COLUMN_EXCLUDE_KEY_BASE);

      if (logUtilities.isLoggable(LOGGER, Level.FINE)) {
        logUtilities.fine(LOGGER, "Discovered " + (exclusions == null ? 0 : exclusions.length) + " column exclusions.");
      } else if (logUtilities.isLoggable(LOGGER, Level.FINEST)) {
        logUtilities.finest(LOGGER, "Discovered " + (exclusions == null ? 0 : exclusions.length) +
            " column exclusions.  exclusions=[ ", exclusions, " ]");
      }

      if (exclusions == null) {
        logUtilities.checkpoint(LOGGER);

        columnExclusionMap = databaseMap;

        return;
      }

      // Each value takes the form DATABASE.TABLE.COLUMN, TABLE.COLUMN or COLUMN; '*' may stand for
      // the table only in the three-part form, and for the column in any form.
      for (int i = 0; i < exclusions.length; i++) {
        Map tableMap;
        Set columns;

        exclusion = exclusions[i];

        logUtilities.fine(LOGGER, "Processing exclusion: " + exclusion);

        // Tokenize the property value:
        tokenizer = new StringTokenizer(exclusion, ".");

        int tokenCount = tokenizer.countTokens();

        logUtilities.fine(LOGGER, "tokenCount=" + tokenCount);

        // StringTokenizer skips empty tokens, so "db..col" counts as two tokens, and a value that
        // is empty or made only of dots counts as zero and falls to the default branch.
        switch (tokenCount) {
          case 3: {
            logUtilities.checkpoint(LOGGER);

            databaseName = tokenizer.nextToken();
            tableName = tokenizer.nextToken();
            columnName = tokenizer.nextToken();

            // A '*' database would be stored under the literal key "*" rather than the null key
            // that stands for every database.
            if (databaseName.equals("*")) {
              throw new IllegalArgumentException("The database name cannot be specified " +
                  "as the asterisk wildcard character.  To exclude a column globally for " +
                  "every database, simply specify leave off the database name portion of " +
                  "the exclusion specifier.  exclusion=[ " + exclusion + " ]");
            }

            break;
          }

          case 2: {
            logUtilities.checkpoint(LOGGER);

            databaseName = null;
            tableName = tokenizer.nextToken();
            columnName = tokenizer.nextToken();

            // Rejected because after the '*' to null substitution below, "*.col" would land in the
            // same slot as a bare "col".
            if (tableName.equals("*")) {
              throw new IllegalArgumentException("The table name can only be specified " +
                  "as the asterisk wildcard character when the database name is specified " +
                  "as well.  To exclude a column globally for every database and every " +
                  "table, simply specify the column name.  exclusion=[ " + exclusion + " ]");
            }

            break;
          }

          case 1: {
            logUtilities.checkpoint(LOGGER);

            // An exclusion for default tables and the default database.
            databaseName = null;
            tableName = null;
            // The whole property value is kept as the column name.
            columnName = exclusion;

            break;
          }

          default: {
            logUtilities.checkpoint(LOGGER);

            throw new IllegalArgumentException("The specified column exclusion is not " +
                "formatted properly.  exclusion=[ " + exclusion + " ]");
          }
        }

        if (logUtilities.isLoggable(LOGGER, Level.FINE)) {
          logUtilities.fine(LOGGER, "Extracted database / table / column name for exclusion: " +
              databaseName + " / " + tableName + " / " + columnName);
        }

        // A '*' table becomes the null key, so "sales.*.rowid" is stored under database "sales",
        // table null, and applies to every table of that database; getExcludedColumns reads it
        // through dbTables.get(null).
        if ("*".equals(tableName)) {
          logUtilities.checkpoint(LOGGER);

          logUtilities.fine(LOGGER, "Substituting null for '*' table name.");

          tableName = null;
        }

        // Get the DATABASE-LEVEL table map (or create it).
        tableMap = (Map) databaseMap.get(databaseName);

        if (tableMap == null) {
          logUtilities.checkpoint(LOGGER);
          logUtilities.finest(LOGGER, "Creating map for database name: " + databaseName);

          tableMap = new HashMap();

          databaseMap.put(databaseName, tableMap);
        }

        // Get the DATABASE TABLE-LEVEL column set (or create it).
        columns = (Set) tableMap.get(tableName);

        if (columns == null) {
          logUtilities.checkpoint(LOGGER);
          logUtilities.finest(LOGGER, "Creating column set for table name: " + tableName);

          columns = new HashSet();

          tableMap.put(tableName, columns);
        }

        // A '*' column expands to the default excluded columns at parse time, so later changes in
        // getDefaultExcludedColumns do not reach sets already built. When there are none, the slot
        // still holds the empty set created above.
        if (columnName.equals("*")) {
          logUtilities.checkpoint(LOGGER);
          logUtilities.fine(LOGGER, "Encountered wildcard for columns.  Getting default column exclusions.");

          Set defaultColumns = getDefaultExcludedColumns();

          if (defaultColumns == null || defaultColumns.size() <= 0) {
            logUtilities.checkpoint(LOGGER);
            logUtilities.fine(LOGGER, "Discovered no default column exclusions.");
          } else {
            logUtilities.checkpoint(LOGGER);

            if (logUtilities.isLoggable(LOGGER, Level.FINE)) {
              logUtilities.fine(LOGGER, "Adding default column exclusions to set.  " +
                  "database=[ " + databaseName + " ], table=[ " + tableName + " ], " +
                  "columns=[ " + defaultColumns + " ]");
            }

            // Add all default column names to the set.
            Iterator iter = defaultColumns.iterator();
            String defaultName;

            while (iter.hasNext()) {
              defaultName = (String) iter.next();
              // Column names are stored lower-case, so callers matching against the returned sets
              // must lower-case column names the same way; database and table names are kept as
              // given and matched case-sensitively.
              defaultName = defaultName.toLowerCase();

              logUtilities.finest(LOGGER, "Adding excl. column: " + defaultName);

              columns.add(defaultName);
            }
          }
        } else {
          logUtilities.checkpoint(LOGGER);
          logUtilities.fine(LOGGER, "Adding column name to exclusion set.  " +
              "database=[ " + databaseName + " ], table=[ " + tableName + " ], column=[ " + columnName + " ]");

          // Add the column name to the set:
          String excludedColumn = columnName.toLowerCase();

          logUtilities.finest(LOGGER, "Adding excl. column: " + excludedColumn);

          columns.add(excludedColumn);
        }
      }

      Map.Entry databaseEntry;
      Map.Entry columnSetEntry;

      String database;
      String table;

      Set columnSet;

      Iterator databaseIter = databaseMap.entrySet().iterator();

      while (databaseIter.hasNext()) {
        databaseEntry = (Map.Entry) databaseIter.next();

        database = (String) databaseEntry.getKey();

        // The loop reuses this variable for each database's table map; the map for the null
        // database is already held in databaseMap.
        defaultTableMap = (Map) databaseEntry.getValue();

        Iterator defaultTableIter = defaultTableMap.entrySet().iterator();

        while (defaultTableIter.hasNext()) {
          columnSetEntry = (Map.Entry) defaultTableIter.next();

          table = (String) columnSetEntry.getKey();

          columnSet = (Set) columnSetEntry.getValue();

          if (logUtilities.isLoggable(LOGGER, Level.FINEST)) {
            logUtilities.finest(LOGGER, "Finalizing excluded columns for database and table.  " +
                "database=[ " + database + " ], table=[ " + table + " ], columns=[ " + columnSet + " ]");
          }

          // Setting an entry's value while iterating does not change the map's structure, so the
          // iteration stays valid. After this pass every column set is unmodifiable, which lets
          // getExcludedColumns hand a single stored set straight to callers.
          columnSetEntry.setValue(Collections.unmodifiableSet(columnSet));
        }
      }

      // Assigned only after every exclusion has parsed and every set has been wrapped; an
      // IllegalArgumentException from a badly formed exclusion leaves this field as it was.
      columnExclusionMap = databaseMap;
    } finally {
      logUtilities.exiting(LOGGER, CLASS, "initializeColumnExclusions(Properties)");
    }
  }

  /**
   * Process a simple table name.  This method must be called instead of directly using
   * the name support for thread safety.
   *
   * @param name The simple table name to process.
   * @return The processed table name.
   */
  protected ProcessedName processTableName(String name) {
    LogUtilities logUtilities = LogUtilities.entering(LOGGER, CLASS, "processTableName(String)", this);
    try {
      logUtilities.fine(LOGGER, "Processing name: " + name);

      NamedServiceProviderSupport support = getTableNameSupport();

      // Null until initializeNameSupport runs, unless the provider was constructed as initialized.
      if (support == null) {
        logUtilities.checkpoint(LOGGER);

        throw new IllegalStateException("You must call initializeNameSupport(Properties) " +
            "before processing any names.");
      }

      return support.processName(name);
    } finally {
      logUtilities.exiting(LOGGER, CLASS, "processTableName(String)");
    }
  }

  /**
   * Determine whether to cache tables.
   *
   * @return True when to cache tables, false otherwise.
   */
  protected boolean isKeepingCache() {
    LogUtilities logUtilities = LogUtilities.entering(LOGGER, CLASS, "isKeepingCache()", this);
    try {
      if (logUtilities.isLoggable(LOGGER, Level.FINE)) {
        logUtilities.fine(LOGGER, "Returning: " + cacheMetaData);
      }

      return cacheMetaData;
    } finally {
      logUtilities.exiting(LOGGER, CLASS, "isKeepingCache()");
    }
  }

  /**
   * Set whether to cache tables.
   *
   * @param keepCacheParam True to cache, false otherwise.
   * @throws IllegalStateException If this provider is currently initialized.
   */
  protected void setKeepingCache(boolean keepCacheParam) throws IllegalStateException {
    LogUtilities logUtilities = LogUtilities.entering(LOGGER, CLASS, "setKeepingCache(boolean)", this);
    try {
      // cacheMetaData can change only while the provider is not initialized.
      assertNotInitialized();

      if (logUtilities.isLoggable(LOGGER, Level.FINE)) {
        logUtilities.fine(LOGGER, "Setting keep cache: " + keepCacheParam);
      }

      cacheMetaData = keepCacheParam;
    } finally {
      logUtilities.exiting(LOGGER, CLASS, "setKeepingCache(boolean)");
    }
  }

  /**
   * Obtain the meta data for the specified table name.
   *
   * @param tableName The table name for which to obtain meta data.
   * @return The table meta data, or null when unable to obtain it.
   */
  public SQLTableMetaData getTable(String tableName)
      throws IllegalStateException, ProviderImplementationException {
    LogUtilities logUtilities = LogUtilities.entering(LOGGER, CLASS, "getTable(String)", this);
    try {
      logUtilities.finer(LOGGER, "Attempting to obtain table meta data: " + tableName);

      // Checked before the null name, so an uninitialized provider throws IllegalStateException
      // even for a null argument.
      assertInitialized();

      if (tableName == null) {
        logUtilities.checkpoint(LOGGER);

        throw new NullPointerException("The specified table name may not be null.");
      }

      ProcessedName processedName = processTableName(tableName);

      logUtilities.finer(LOGGER, "Processed name=", processedName);

      // A name that processes to null yields null without calling doGetTable or touching the
      // cache.
      if (processedName == null) {
        logUtilities.checkpoint(LOGGER);
        logUtilities.fine(LOGGER, "Returning: null");

        return null;
      }

      SQLTableMetaData meta = null;

      // Checked on every call, so an override of isKeepingCache takes effect per lookup.
      if (isKeepingCache()) {
        logUtilities.checkpoint(LOGGER);

        logUtilities.finer(LOGGER, "Keeping cache.... attempting to get table....");

        CachedValue value = tableCache.get(processedName);

        meta = (SQLTableMetaData) value.getValue();
      } else {
        logUtilities.checkpoint(LOGGER);

        logUtilities.finer(LOGGER, "Attempting to get table without cache....");

        meta = doGetTable(processedName);
      }

      if (logUtilities.isLoggable(LOGGER, Level.FINE)) {
        logUtilities.fine(LOGGER, "Table found: " + processedName + " / " + (meta != null));
      } else if (logUtilities.isLoggable(LOGGER, Level.FINEST)) {
        logUtilities.finest(LOGGER, "Table found: " + processedName + " / " + meta);
      }

      return meta;
    } finally {
      logUtilities.exiting(LOGGER, CLASS, "getTable(String)");
    }
  }

  /**
   * Obtain the SQLTableMetaData object for the given ProcessedName without looking
   * at the cache.
   *
   * @param name The processed table name.
   * @return The table meta data, or null when not found.
   * @throws ProviderImplementationException When there is an error obtaining the table meta data.
   */
  protected abstract SQLTableMetaData doGetTable(ProcessedName name)
      throws ProviderImplementationException;

  static {
    // This block runs after CLASS and LOGGER in textual order, which it needs because it logs with
    // them; it must stay below their declarations.
    LogUtilities logUtilities = LogUtilities.entering(LOGGER, CLASS, "[static initializer]");

    Map tempMap = new HashMap();

    try {
      // Set up the default alias map for tables.
      tempMap.put("support", TABLE_SUPPORT_KEY_BASE);
      tempMap.put("exclude", TABLE_EXCLUDE_KEY_BASE);
    } finally {
      // Wrapped as unmodifiable because the same instance is returned by getTableNameAliasMap and
      // handed to name support by every provider.
      DEFAULT_TABLE_ALIAS_MAP = Collections.unmodifiableMap(tempMap);

      logUtilities.exiting(LOGGER, CLASS, "[static initializer]");
    }
  }
}
