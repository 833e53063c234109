/*
 * Holds per-column SQL readers, writers and column classes for table providers, each with a global
 * mapping by column name and optional per-table overrides. initialize parses a Properties set
 * once. For each of three key bases it splits keys of the form base-column or base-table-column
 * with extractTableColumnKeys, resolves reader and writer names through SQLReaderFactory and
 * SQLWriterFactory and class names through SQLColumnClass.find, and records the results with the
 * add*Mapping methods. Those methods work only before the initialized flag is set, and initialize
 * sets it last. getReader, getWriter and getColumnClass then look up the table-specific entry
 * first and fall back to the global one.
 */
package com.norvono.core.sql.spi;

import com.norvono.core.spi.ProviderInitializationException;
import com.norvono.core.sql.SQLColumnClass;
import com.norvono.core.sql.reader.SQLReader;
import com.norvono.core.sql.reader.SQLReaderFactory;
import com.norvono.core.sql.writer.SQLWriter;
import com.norvono.core.sql.writer.SQLWriterFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class SQLTableProviderSupport
{
   /**
    * Default key prefixes: a key such as "reader-id" maps column id for every table, and
    * "reader-orders-id" maps column id of table orders only.
    */
   public static final String READER_KEY_BASE = "reader";
   public static final String WRITER_KEY_BASE = "writer";
   public static final String COLUMN_CLASS_KEY_BASE = "class";
   
   /**
    * Column name to SQLReader, used for a column of any table that has no table-specific reader.
    */
   private Map globalReaders = new HashMap();
   /**
    * Table name to a TreeMap of column name to SQLReader, consulted before globalReaders; the
    * writer and column-class pairs below follow the same layout.
    */
   private Map tableReaderMaps = new HashMap();
   
   private Map globalWriters = new HashMap();
   private Map tableWriterMaps = new HashMap();
   
   private Map globalColumnClasses = new HashMap();
   private Map tableColumnClassMaps = new HashMap();
   
   /**
    * Prefixes that doInitialize actually uses; they are set only in the constructor.
    */
   private String readerKeyBase;
   private String writerKeyBase;
   private String columnClassKeyBase;
   
   /**
    * Set only by markInitialized, which initialize calls after doInitialize returns.
    */
   private boolean initialized = false;
   
   
   // --------------------------------------------------------------------
   //
   //                      S T A T I C   M E T H O D S
   //
   // --------------------------------------------------------------------
   
   /**
    * Extracts the global and table-specific column keys that start with
    * the given key base followed by a hyphen.  For example,
    * <p>
    * <blockquote><pre>
    * Map p = new Properties();
    * p.put("reader-global1", "ColumnGlobal1Reader");
    * p.put("reader-global2", "ColumnGlobal2Reader");
    * p.put("reader-tableJ-fieldA", "FieldA_read");
    * p.put("reader-tableJ-fieldB", "FieldB_read");
    * p.put("reader-tableJ-global1", "ColumnGlobal1ReaderTableJ");
    * 
    * String keyBase = "reader";
    * 
    * Map gcm = new HashMap();
    * Map tsm = new HashMap();
    * 
    * extractTableColumnKeys(p, keyBase, gcm, tsm);
    * 
    * Map tableSpecificHash = (Map)tsm.get("tableJ");
    * 
    * String nameA = (String)tableSpecificHash.get("fieldA");
    * // nameA now equals "FieldA_read"   
    * </pre></blockquote>
    * 
    * The order in which the keys are extracted should be considered
    * undefined.  A key without a further hyphen after the key base is a
    * global column key; otherwise the text up to the next hyphen is the
    * table name and the remainder is the column name.
    * 
    * @param properties the map from which the keys are extracted.
    * @param keyBase the prefix with which the keys must start.
    * @param globals the map in which the values of the global column
    * keys are stored, keyed by column name.
    * @param tableSpecificMaps the map of maps in which the values of the
    * table-specific keys are stored, keyed by column name and in turn
    * by table name.
    */
   public static void extractTableColumnKeys
      (Map properties, String keyBase, Map globals, Map tableSpecificMaps)
   {
      // A null source map is treated as empty, so nothing is extracted and the output maps keep
      // whatever they already hold.
      if (properties == null) { properties = Collections.EMPTY_MAP; }
      
      if ((keyBase == null) || (globals == null) || (tableSpecificMaps == null))
      {
         throw new NullPointerException
            ("The specified parameters may be null.  baseKey=[ " + keyBase
             + " ], globals=[ " + globals + " ], tableSpecificMaps=[ "
             + tableSpecificMaps + " ]");
      }
      
      String key, subKey, value;
      
      // The hyphen is part of the prefix, so a key equal to keyBase alone, or one like "readerX",
      // is skipped.
      String subKeyBase = keyBase + "-";
      int subKeyFrontPos = subKeyBase.length();
      Map.Entry entry;
      
      for (Iterator it = properties.entrySet().iterator(); it.hasNext(); )
      {
         entry = (Map.Entry)it.next();
         // Every key is cast to String before the prefix test, so any non-String key in the map
         // throws ClassCastException; values are cast only for matching keys.
         key = (String)entry.getKey();
         if (!key.startsWith(subKeyBase)) { continue; }
         // Rejects keys whose last part is empty, such as "reader-orders-"; entries stored from
         // keys visited earlier stay in the output maps.
         if (key.endsWith("-"))
         {
            throw new IllegalArgumentException
               ("The initialization key cannot end in a hyphen.  key=[ " + key + " ]");
         }
         
         // With keyBase "reader", subKeyFrontPos is 7, so "reader-orders-id" gives subKey
         // "orders-id".
         subKey = key.substring(subKeyFrontPos);
         value = (String)entry.getValue();
         
         // Only the first hyphen separates table from column: "orders-id" gives tablePos 6, table
         // "orders" and column "id", while "a-b-c" gives table "a" and column "b-c"; a subKey that
         // starts with a hyphen gives an empty table name.
         int tablePos = subKey.indexOf('-');
         // With no hyphen left, e.g. subKey "id", the value becomes the global entry for column id
         // and replaces any entry already in globals.
         if (tablePos < 0)
         {
            // Referencing a global...
            globals.put(subKey, value);
            continue;
         }
         
         String tableName = subKey.substring(0, tablePos);
         String columnName = subKey.substring(tablePos + 1);
         
         // Each table's inner map is created on first use and then shared by all of that table's
         // columns.
         Map tableSpecificHash = (Map)tableSpecificMaps.get(tableName);
         if (tableSpecificHash == null)
         {
            tableSpecificHash = new HashMap();
            tableSpecificMaps.put(tableName, tableSpecificHash);
         }
         
         tableSpecificHash.put(columnName, value);
      }
      
   }  // extractTableColumnKeys(Map,String,Map,Map)
   
   
   // --------------------------------------------------------------------
   
   public SQLTableProviderSupport()
   { this(null); }
   
   /**
    * Entries of keyBasesMap are looked up under the default bases "reader" and "writer", and a
    * non-null value replaces that base; for example {reader=rd} makes doInitialize read keys like
    * "rd-id". The column class base is not looked up and stays "class".
    */
   public SQLTableProviderSupport(Map keyBasesMap)
   {
      this.readerKeyBase = READER_KEY_BASE;
      this.writerKeyBase = WRITER_KEY_BASE;
      this.columnClassKeyBase = COLUMN_CLASS_KEY_BASE;
      
      if (keyBasesMap != null)
      {
         String result = (String)keyBasesMap.get(readerKeyBase);
         if (result != null)
         { readerKeyBase = result; }
         
         result = (String)keyBasesMap.get(writerKeyBase);
         if (result != null)
         { writerKeyBase = result; }
      }
   }

   // --------------------------------------------------------------------
   
   public String getReaderKeyBase()
   { return readerKeyBase; }
   
   public String getWriterKeyBase()
   { return writerKeyBase; }
   
   public String getColumnClassKeyBase()
   { return columnClassKeyBase; }
   
   /**
    * The order matters: the add*Mapping calls inside doInitialize assert that the instance is not
    * yet initialized, so the flag can be set only after they finish. If doInitialize throws, the
    * flag stays false and mappings already added remain.
    */
   public final void initialize(Properties properties)
      throws IllegalStateException
   {
      assertNotInitialized();
      doInitialize(properties);
      markInitialized();
   }
   
   
   public final boolean isInitialized()
   { return initialized; }
   
   
   /**
    * Protected and final, so a subclass can mark an instance initialized without calling
    * initialize; a later initialize call then throws IllegalStateException.
    */
   protected final void markInitialized()
   { initialized = true; }
   
   
   /**
    * Throws IllegalStateException until initialize or markInitialized has run.
    */
   protected final void assertInitialized()
      throws IllegalStateException
   {
      if (!isInitialized())
      { throw new IllegalStateException("This instance has not yet been initialized."); }
   }
   
   
   protected final void assertNotInitialized()
      throws IllegalStateException
   {
      if (isInitialized())
      { throw new IllegalStateException("This instance has alrady been initialized."); }
   }
   
   
   /**
    * A later call for the same column replaces the earlier reader.
    */
   protected void addReaderMapping(String columnName, SQLReader sqlReader)
      throws NullPointerException, IllegalStateException
   {
      assertNotInitialized();
      if ((columnName == null) || (sqlReader == null))
      {  
         throw new NullPointerException
            ("Neither parameter can be null.  columnName=[ " 
             + columnName + " ], sqlReader=[ " + sqlReader + " ]");
      }
      
      globalReaders.put(columnName, sqlReader);
   }


   /**
    * Stores a reader for one table's column and creates that table's TreeMap on first use; it
    * replaces any earlier reader for the same table and column.
    */
   protected void addReaderMapping
      (String tableName, String columnName, SQLReader sqlReader)
   {
      assertNotInitialized();
      if ((tableName == null) || (columnName == null) || (sqlReader == null))
      {
         throw new NullPointerException
            ("None of the parameters can be null.  tableName=[ " + tableName
             + " ], columnName=[ " + columnName + " ], sqlReade=[ " + sqlReader + " ]");
      }
      
      Map columnMap = (Map)tableReaderMaps.get(tableName);
      if (columnMap == null)
      {
         columnMap = new TreeMap();
         tableReaderMaps.put(tableName, columnMap);
      }
      
      columnMap.put(columnName, sqlReader);
   }
   
   
   /**
    * Global writer for the column, with the same rules as the global reader mapping.
    */
   protected void addWriterMapping(String columnName, SQLWriter sqlWriter)
      throws NullPointerException, IllegalStateException
   {
      assertNotInitialized();
      if ((columnName == null) || (sqlWriter == null))
      {  
         throw new NullPointerException
            ("Neither parameter can be null.  columnName=[ " 
             + columnName + " ], sqlWriter=[ " + sqlWriter + " ]");
      }
      
      globalWriters.put(columnName, sqlWriter);
   }


   /**
    * Table-specific writer; the same layout and replacement rules as the table-specific reader
    * mapping.
    */
   protected void addWriterMapping
      (String tableName, String columnName, SQLWriter sqlWriter)
   {
      assertNotInitialized();
      if ((tableName == null) || (columnName == null) || (sqlWriter == null))
      {
         throw new NullPointerException
            ("None of the parameters can be null.  tableName=[ " + tableName
             + " ], columnName=[ " + columnName + " ], sqlWriter=[ " + sqlWriter + " ]");
      }
      
      Map columnMap = (Map)tableWriterMaps.get(tableName);
      if (columnMap == null)
      {
         columnMap = new TreeMap();
         tableWriterMaps.put(tableName, columnMap);
      }
      
      columnMap.put(columnName, sqlWriter);
   }
   
   
   /**
    * A null columnClass, for example one that SQLColumnClass.find returned in doInitialize, throws
    * NullPointerException here.
    */
   protected void addColumnClassMapping(String columnName, SQLColumnClass columnClass)
      throws NullPointerException, IllegalStateException
   {
      assertNotInitialized();
      if ((columnName == null) || (columnClass == null))
      {  
         throw new NullPointerException
            ("Neither parameter can be null.  columnName=[ " 
             + columnName + " ], columnClass=[ " + columnClass + " ]");
      }
      
      globalColumnClasses.put(columnName, columnClass);
   }


   protected void addColumnClassMapping
      (String tableName, String columnName, SQLColumnClass columnClass)
   {
      assertNotInitialized();
      if ((tableName == null) || (columnName == null) || (columnClass == null))
      {
         throw new NullPointerException
            ("None of the parameters can be null.  tableName=[ " + tableName
             + " ], columnName=[ " + columnName + " ], columnClass=[ " + columnClass + " ]");
      }
      
      Map classMap = (Map)tableColumnClassMaps.get(tableName);
      if (classMap == null)
      {
         classMap = new TreeMap();
         tableColumnClassMaps.put(tableName, classMap);
      }
      
      classMap.put(columnName, columnClass);
   }
   
      
   /**
    * Runs three passes over the same configuration, one per key base, reusing gcm and tsm; each
    * pass adds global mappings before table-specific ones.
    */
   protected void doInitialize(Properties properties)
      throws ProviderInitializationException
   {
      Map config = properties;
      // Properties is a Map, so it is used directly; null means no mappings at all.
      if (config == null) { config = Collections.EMPTY_MAP; }
            
      Map gcm = new HashMap();
      Map tsm = new HashMap();
      
      // 
      // readers
      //
      extractTableColumnKeys(config, getReaderKeyBase(), gcm, tsm);  
      
      String columnName;
      String sqlReaderName;
      SQLReader sqlReader;
      Map.Entry entry;
      
      for (Iterator it = gcm.entrySet().iterator(); it.hasNext(); )
      {
         entry = (Map.Entry)it.next();
         
         columnName = (String)entry.getKey();
         sqlReaderName = (String)entry.getValue();
         
         // An unknown name stops initialization with IllegalArgumentException before this column
         // is mapped; mappings from earlier entries are kept.
         sqlReader = SQLReaderFactory.getSQLReader(sqlReaderName);
         if (sqlReader == null)
         {
            throw new IllegalArgumentException
               ("Unrecognized SQL reader name.  sqlReader=[ " + sqlReaderName + " ]");
         }
      
         addReaderMapping(columnName, sqlReader);
      }
      
      // Table-specific readers; iteration over the HashMaps has no fixed order, so when several
      // names are invalid, which one is reported can vary.
      for (Iterator it = tsm.entrySet().iterator(); it.hasNext(); )
      {
         entry = (Map.Entry)it.next();
         String tableName = (String)entry.getKey();
         Map map = (Map)entry.getValue();
         
         for (Iterator it2 = map.entrySet().iterator(); it2.hasNext(); )
         {
            Map.Entry entry2 = (Map.Entry)it2.next();
            columnName = (String)entry2.getKey();
            sqlReaderName = (String)entry2.getValue();
         
            sqlReader = SQLReaderFactory.getSQLReader(sqlReaderName);
            if (sqlReader == null)
            {
               throw new IllegalArgumentException
                  ("Unrecognized SQL reader name.  sqlReader=[ " + sqlReaderName + " ]");
            }
      
            addReaderMapping(tableName, columnName, sqlReader);
         } // inner iteration
      }  // outter iteration
      
      
      //
      // writers
      //
      gcm.clear();
      // Both maps are emptied before reuse; otherwise reader entries would be resolved again as
      // writer names.
      tsm.clear();
      extractTableColumnKeys(config, getWriterKeyBase(), gcm, tsm);
      
      String sqlWriterName;
      SQLWriter sqlWriter;
      
      for (Iterator it = gcm.entrySet().iterator(); it.hasNext(); )
      {
         entry = (Map.Entry)it.next();
         
         columnName = (String)entry.getKey();
         sqlWriterName = (String)entry.getValue();
         
         // Writer names resolve through SQLWriterFactory, with the same failure rule as reader
         // names.
         sqlWriter = SQLWriterFactory.getSQLWriter(sqlWriterName);
         if (sqlWriter == null)
         {
            throw new IllegalArgumentException
               ("Unrecognized SQL writer name.  sqlWriter=[ " + sqlWriterName + " ]");
         }
      
         addWriterMapping(columnName, sqlWriter);
      }
      
      for (Iterator it = tsm.entrySet().iterator(); it.hasNext(); )
      {
         entry = (Map.Entry)it.next();
         String tableName = (String)entry.getKey();
         Map map = (Map)entry.getValue();
         
         for (Iterator it2 = map.entrySet().iterator(); it2.hasNext(); )
         {
            Map.Entry entry2 = (Map.Entry)it2.next();
            columnName = (String)entry2.getKey();
            sqlWriterName = (String)entry2.getValue();
         
            sqlWriter = SQLWriterFactory.getSQLWriter(sqlWriterName);
            if (sqlWriter == null)
            {
               throw new IllegalArgumentException
                  ("Unrecognized SQL writer name.  sqlWriter=[ " + sqlWriterName + " ]");
            }
      
            addWriterMapping(tableName, columnName, sqlWriter);
         } // inner iteration
      }  // outter iteration
      
      
      //
      // class map
      //
      gcm.clear();
      // Cleared again before the column class pass.
      tsm.clear();
      extractTableColumnKeys(config, getColumnClassKeyBase(), gcm, tsm);
      
      for (Iterator it = gcm.entrySet().iterator(); it.hasNext(); )
      {
         entry = (Map.Entry)it.next();
         
         columnName = (String)entry.getKey();
         String className = (String)entry.getValue();
         
         // The result of find goes straight to addColumnClassMapping, so a name for which find
         // returns null ends in NullPointerException there rather than in
         // IllegalArgumentException.
         addColumnClassMapping(columnName, SQLColumnClass.find(className));
      }
      for (Iterator it = tsm.entrySet().iterator(); it.hasNext(); )
      {
         entry = (Map.Entry)it.next();
         String tableName = (String)entry.getKey();
         Map map = (Map)entry.getValue();
         
         for (Iterator it2 = map.entrySet().iterator(); it2.hasNext(); )
         {
            Map.Entry entry2 = (Map.Entry)it2.next();
            
            columnName = (String)entry2.getKey();
            String className = (String)entry2.getValue();
         
            addColumnClassMapping(tableName, columnName, SQLColumnClass.find(className));
         } // inner iteration
      }  // outter iteration
   }
   
   
   /**
    * The table-specific mapping wins over the global one. With reader X for global id and reader Y
    * for orders/id, getReader("orders", "id") returns Y, getReader("items", "id") returns X, and
    * an unmapped column returns null.
    */
   public SQLReader getReader(String tableName, String columnName)
   {
      if ((tableName == null) || (columnName == null))
      {
         throw new NullPointerException
            ("The specified table name and column name cannot be null.  tableName=[ " 
             + tableName + " ], columnName=[ " + columnName + " ]");
      }
      
      SQLReader result = null;
      
      Map hash = (Map)tableReaderMaps.get(tableName);
      if (hash != null)
      { result = (SQLReader)hash.get(columnName); }
      
      if (result == null)
      { result = (SQLReader)globalReaders.get(columnName); }
      
      return result;
   }
   
   
   /**
    * Same lookup order as getReader, over the writer maps.
    */
   public SQLWriter getWriter(String tableName, String columnName)
   {
      if ((tableName == null) || (columnName == null))
      {
         throw new NullPointerException
            ("The specified table name and column name cannot be null.  tableName=[ " 
             + tableName + " ], columnName=[ " + columnName + " ]");
      }
      
      SQLWriter result = null;
      
      Map hash = (Map)tableWriterMaps.get(tableName);
      if (hash != null)
      { result = (SQLWriter)hash.get(columnName); }
      
      if (result == null)
      { result = (SQLWriter)globalWriters.get(columnName); }
      
      return result;
   }
   
   
   /**
    * Same lookup order, over the column-class maps; returns null when neither map has the column.
    */
   public SQLColumnClass getColumnClass(String tableName, String columnName)
   {
      if ((tableName == null) || (columnName == null))
      {
         throw new NullPointerException
            ("The specified table name and column name cannot be null.  tableName=[ " 
             + tableName + " ], columnName=[ " + columnName + " ]");
      }
      
      SQLColumnClass result = null;
      
      Map hash = (Map)tableColumnClassMaps.get(tableName);
      if (hash != null)
      { result = (SQLColumnClass)hash.get(columnName); }
      
      if (result == null)
      { result = (SQLColumnClass)globalColumnClasses.get(columnName); }
      
      return result;
   }
   
   
}  // class SQLTableProviderSupport
