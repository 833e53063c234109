package com.norvono.core.sql.statement;

import com.norvono.core.CoreUtilities;
import com.norvono.core.beans.BeanProperty;
import com.norvono.core.beans.BeanPropertyDescriptor;
import com.norvono.core.beans.DynamicBean;
import com.norvono.core.beans.TypedDynamicBean;
import com.norvono.core.exception.ExceptionUtilities;
import com.norvono.core.handle.ObjectHandle;
import com.norvono.core.handle.WritableHandle;
import com.norvono.core.security.SecurityToken;
import com.norvono.core.security.UnauthorizedAccessException;
import com.norvono.core.sql.SQLTable;
import com.norvono.core.sql.reader.SQLReader;
import com.norvono.core.util.logging.LogUtilities;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An instance of this class represents the result of a SQL SELECT statement.
 *
 */
public final class SQLSelectResult
{
  
  /**
   * The class of this type.
   */
  private static final Class CLASS = SQLSelectResult.class;
  
  /**
   * The logger for this type.
   */
  private static final Logger LOGGER 
    = CoreUtilities.getLogger(CLASS);
  
  /**
   * Thread local object handle.
   */
  private static final ThreadLocal OBJECT_HANDLE = new ThreadLocal()
  {
    // One ObjectHandle per thread, so reads on different threads never share the scratch handle
    // that the Object-returning reads fill.
    protected Object initialValue()
    {
      return new ObjectHandle();
    }
  };
  
  /**
   * The table index to fill all properties.
   */
  private static final int ALL_TABLES = -1;
  
  /**
   * The table index to fill only meta only properties.
   */
  private static final int META_PROPERTIES = -2;
  
  /**
   * The current SQL SELECT instance.
   */
  private SQLSelect select;
  
  /**
   * The current result set.
   */
  private ResultSet resultSet;
  
  /**
   * Indicates whether or not this instance is closed.
   */
  private boolean closed;
  
  /**
   * Constructor.
   * Creates a new SQLSelectResult instance.
   * This constructor is package private.
   * @param select the current SQLSelect instance
   * @throws NullPointerException if any argument is null.
   */
  SQLSelectResult(SQLSelect select)
    throws NullPointerException
  {
    // An instance built here has no result set. The cursor methods then return false, 0 or
    // FETCH_UNKNOWN, or do nothing, and the map and bean reads return without reading.
    LogUtilities utilities 
      = LogUtilities.entering(LOGGER, CLASS, "SQLSelectResult(SQLSelect)");
    
    // The check sits inside the try, so the exiting trace is written even when the constructor
    // throws.
    try
    {
      if(select == null)
        throw new NullPointerException
          ("The specified SQLSelect cannot be null.");
        
      this.select = select;
      resultSet = null;
      closed = false;
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "SQLSelectResult(SQLSelect)");
    }
  }
  
  /**
   * Constructor.
   * Creates a new SQLSelectResult instance.
   * This constructor is package private.
   * This constructor may only be used after a statement has been executed / successful.
   * @param select the current SQLSelect instance
   * @param resultSet the current result set.
   * @throws NullPointerException if any argument is null.
   */
  SQLSelectResult(SQLSelect select, ResultSet resultSet)
  {
    // For an executed statement. Both arguments are required, so the cursor methods delegate to
    // the result set.
    LogUtilities utilities 
      = LogUtilities.entering(LOGGER, CLASS, "SQLSelectResult(SQLSelect, ResultSet)");
    
    try
    {
      if(select == null || resultSet == null)
        throw new NullPointerException
          ("Neither of the specified parameters may be null.  select=[ " + select + " ], resultSet=[ " + resultSet + " ]");
        
      this.select = select;
      this.resultSet = resultSet;
      closed = false;
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "SQLSelectResult(SQLSelect, ResultSet)");
    }
  }
  
  /**
   * Indicates whether or not this instance is closed.
   * @return true if it is closed, false otherwise.
   */
  public boolean isClosed()
  {
    LogUtilities utilities 
      = LogUtilities.entering(LOGGER, CLASS, "isClosed()");
    
    try
    {
      return closed;
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "isClosed()");
    }
  }
  
  /**
   * Asserts that this instance is not closed.
   * @throws IllegalStateException if it is closed.
   */
  protected void assertNotClosed()
    throws IllegalStateException
  {
    LogUtilities utilities = LogUtilities
      .entering(LOGGER, CLASS, "assertNotClosed()");
    
    try
    {
      if(isClosed())
        throw new IllegalStateException
          ("This instance has already been closed.");
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "assertNotClosed()");
    }
  }
  
  /**
   * Returns the current SQL SELECT instance.
   * @return the current SQL SELECT instance.
   */
  public SQLSelect getSQLSelect()
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "getSQLSelect()");
    
    try
    {
      return select;
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "getSQLSelect()");
    }
  }
  
  /**
   * Moves the cursor to the next record and returns true if successful, false otherwise.
   * @return true if there is at least one remaining record.
   * @throws SQLException if an error occurs.
   */
  public boolean next()
    throws SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "next()");
    
    try
    {
      // A missing result set behaves like an empty one: false, and no exception.
      if(resultSet == null)
        return false;
      else
        return resultSet.next();
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "next()");
    }
  }

  /**
   * Moves the cursor to the previous record and returns true if successful, false otherwise.
   * @return true if the cursor is on a valid record, false otherwise.
   * @throws SQLException if an error occurs.
   */
  public boolean previous()
    throws SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "previous()");
    
    try
    {
      if(resultSet == null)
        return false;
      else
        return resultSet.previous();
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "previous()");
    }
  }
  
  /**
   * Moves the cursor to the top of the rowset, before the first record.
   * @throws SQLException
   */
  public void beforeFirst()
    throws SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "beforeFirst()");
    
    try
    {
      if(resultSet == null)
        return;
      else
        resultSet.beforeFirst();
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "beforeFirst()");
    }
  }
  
  /**
   * Moves the cursor to the bottom of the rowset, behind the last record.
   * @throws SQLException
   */
  public void afterLast()
    throws SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "afterLast()");
    
    try
    {
      if(resultSet == null)
        return;
      else
        resultSet.afterLast();
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "afterLast()");
    }
  }
  
  /**
   * Moves the cursor to the first record in the rowset.
   * @return true if successful, false otherwise
   * @throws SQLException
   */
  public boolean first()
    throws SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "first()");
    
    try
    {
      return (resultSet == null) ? false : resultSet.first();
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "first()");
    }
  }
  
  /**
   * Moves the cursor to the last record in the rowset.
   * @return true if successful, false otherwise
   * @throws SQLException
   */
  public boolean last()
    throws SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "last()");
    
    try
    {
      return (resultSet == null) ? false : resultSet.last();
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "last()");
    }
  }
  
  /**
   * Moves the cursor to the absolute row specified.
   * The offset is one based.
   * @param row the row to move to
   * @return true if successful, false otherwise/
   * @throws SQLException
   */
  public boolean absolute(int row)
    throws SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "absolute()");
    
    try
    {
      if(resultSet == null)
        return false;
      else
        return resultSet.absolute(row);
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "absolute()");
    }
  }

  /**
   * Moves the cursor to the relative row specified.
   * This is relative to the current position.
   * The offset is one based.
   * @param offset the relative offset.
   * @return true if successful, false otherwise.
   * @throws SQLException
   */
  public boolean relative(int offset)
    throws SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "relative(...)");
    
    try
    {
      if(resultSet == null)
        return false;
      else
        return resultSet.relative(offset);
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "relative(...)");
    }
  }

  /**
   * Indicates whether or not the cursor is behind the last row in the resultset.
   * @return true if the cursor is behind the untimate row, false otherwise
   * @throws SQLException
   */
  public boolean isAfterLast()
    throws SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "isAfterLast()");
    
    try
    {
      return (resultSet == null) ? false : resultSet.isAfterLast();
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "isAfterLast()");
    }
  }

  /**
   * Indicates whether or not the cursor is in front of the first row in the resultset.
   * @return true if the cursor is in front of the first row, false otherwise
   * @throws SQLException
   */
  public boolean isBeforeFirst()
    throws SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "isBeforeFirst()");
    
    try
    {
      return (resultSet == null) ? false : resultSet.isBeforeFirst();
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "isBeforeFirst()");
    }
  }

  /**
   * Indicates whether or not the cursor is pointing to the first row in the resultset.
   * @return true if the cursor is in pointing to the first row.
   * @throws SQLException
   */
  public boolean isFirst()
    throws SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "isFirst()");
    
    try
    {
      return (resultSet == null) ? false : resultSet.isFirst();
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "isFirst()");
    }
  }
  
  /**
   * Indicates whether or not the cursor is pointing to the last row in the resultset.
   * @return true if the cursor is in pointing to the last row.
   * @throws SQLException
   */
  public boolean isLast()
    throws SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "isLast()");
    
    try
    {
      return (resultSet == null) ? false : resultSet.isLast();
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "isLast()");
    }
  }

  /**
   * Returns the row number of the current row.  Rows are numbered starting with 1.
   * @return the row number.
   * @throws SQLException
   */
  public int getRow()
    throws SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "getRow()");
    
    try
    {
      // 0 matches the JDBC value for no current row.
      if(resultSet == null)
        return 0;
      else
        return resultSet.getRow();
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "getRow()");
    }
  }

  /**
   * Returns the fetch size for this instance.
   * @return the fetch size.
   * @throws SQLException
   */
  public int getFetchSize()
    throws SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "getFetchSize()");
    
    try
    {
      return (resultSet == null) ? 0 : resultSet.getFetchSize();
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "getFetchSize()");
    }
  }

  /**
   * Sets the fetch size for this instance.
   * @param size the fetch size.
   * @throws SQLException
   */
  public void setFetchSize(int size)
    throws SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "getFetchSize(int)");
    
    try
    {
      if(resultSet == null)
        return;
      else
        resultSet.setFetchSize(size);
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "getFetchSize(int)");
    }
  }

  /**
   * Returns the fetch direction for this instance.
   * @return the fetch direction
   * @throws SQLException
   */
  public int getFetchDirection()
    throws SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "getFetchDirection()");
    
    try
    {
      return (resultSet == null) ? ResultSet.FETCH_UNKNOWN : resultSet.getFetchDirection();
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "getFetchDirection()");
    }
  }
  
  /**
   * Sets the fetch direction for this instance.
   * @param direction the fetch direction
   * @throws SQLException
   */
  public void setFetchDirection(int direction)
    throws SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "setFetchDirection(...)");
    
    try
    {
      if(resultSet == null)
        return;
      else
        resultSet.setFetchDirection(direction);
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "setFetchDirection(...)");
    }

  }
  
  /**
   * Reads the current record into a SortedMap.
   * The map returned is sorted using the SQLPropertyKey keys present in the SQL select statement property map.
   * @return the SortedMap
   * @throws SQLException
   */
  public SortedMap readByKey()
    throws SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "readByKey()");
    
    try
    {
      return doReadAll(null, ALL_TABLES, true, false);
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "readByKey()");
    }
  }

  /**
   * Reads the current record from a specific table into a SortedMap.
   * The map returned is sorted using the SQLPropertyKey keys present in the SQL select statement property map.
   * @param tableIndex the index of the table to read
   * @return the SortedMap
   * @throws IndexOutOfBoundsException if the specified index is negative.
   * @throws SQLException
   */
  public SortedMap readByKey(int tableIndex)
    throws IndexOutOfBoundsException, SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "readByKey(int)");
    
    try
    {
      // Negative values are rejected because doReadAll reserves -1 and -2 for ALL_TABLES and
      // META_PROPERTIES. Without this check, a caller could reach those modes through the
      // table-index overload.
      if(tableIndex < 0)
        throw new IndexOutOfBoundsException
          ("The specified index cannot be negative.  tableIndex=[ " + tableIndex + " ]");
        
      return doReadAll(null, tableIndex, true, false);
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "readByKey(int)");
    }
  }

  /**
   * Reads the current record into a SortedMap.
   * The map returned is sorted using String keys present in the SQL select statement property map.
   * @return the SortedMap
   * @throws SQLException
   */
  public SortedMap readByName()
    throws SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "readByName()");
    
    try
    {
      return doReadAll(null, ALL_TABLES, false, false);
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "readByName()");
    }
  }

  /**
   * Reads the current record from a specific table into a SortedMap.
   * The map returned is sorted using String keys present in the SQL select statement property map.
   * @param tableIndex the index of the table to read
   * @return the SortedMap
   * @throws IndexOutOfBoundsException if the specified index is negative.
   * @throws SQLException
   */
  public SortedMap readByName(int tableIndex)
    throws IndexOutOfBoundsException, SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "readByName(int)");
    
    try
    {
      // Same guard as readByKey(int): negative indexes are reserved for the internal read modes.
      if(tableIndex < 0)
        throw new IndexOutOfBoundsException
        ("The specified index cannot be negative.  tableIndex=[ " + tableIndex + " ]");
     
      return doReadAll(null, tableIndex, false, false);
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "readByName(int)");
    }
  }

  /**
   * Reads the current record from the database into the specified map.
   * @param map the map to read the current resultset into.
   * @param tableIndex the index of the table to read from.  ALL_TABLES reads all properties, META_PROPERTIES reads only the meta properties.
   * @param byKey specifies whether or not the map should be keyed by SQLPropertyKeys.  If false, the map is keyed by String values.
   * @param overwrite specifies whether or not any attributes which have already been set are to be overwritten.
   * @return the created map, or null if a map was given.
   * @throws SQLException
   */
  private SortedMap doReadAll(Map map, int tableIndex, boolean byKey, boolean overwrite)
    throws SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "doReadAll(...)");
    
    try
    {
      TreeMap createdMap = null;
    
      // A caller's map is filled in place and createdMap stays null, so null is returned. Only a map
      // created here is returned.
      if(map == null)
      {
        // Reading by key across all tables puts String meta keys and SQLPropertyKey keys into one
        // map, so a comparator that orders both is needed. A single table, the meta properties, or
        // a by-name read yields keys of one kind only.
        if(byKey && tableIndex == ALL_TABLES)
        {
          SQLPropertyComparator comparator 
            = SQLPropertyComparator.ASCENDING_STRINGS_FIRST;
          
          createdMap = new TreeMap(comparator);
        }
        else
          createdMap = new TreeMap();
        
        map = createdMap;
      }
    
      // Without a result set, a caller's map is left untouched and a created map comes back empty.
      if(resultSet == null)
        return createdMap;
    
      SQLTable table = null;
      int lastTableIndex = -1;
      SQLSelect sqlSelect = getSQLSelect();
      SortedMap propertyMap = sqlSelect.getPropertyMap();
    
      // The range from table n's lowest key up to table n + 1's lowest key selects exactly table
      // n's keys, given that keys sort by table index first. The head map holds everything that
      // sorts before table 0, which are the String-keyed meta properties.
      if(tableIndex >= 0)
        propertyMap = propertyMap.subMap(new SQLPropertyKey(tableIndex, ""), new SQLPropertyKey(tableIndex + 1, ""));
      else if(tableIndex == META_PROPERTIES)
        propertyMap = propertyMap.headMap(new SQLPropertyKey(0, ""));
    
      ObjectHandle handle = (ObjectHandle)OBJECT_HANDLE.get();
      // The column index is looked up only for the first entry that has a reader. After that, each
      // reader moves it past the columns it covers, so the property map order must match the
      // column order of the select list.
      int columnIndex = -1;
      ResultSet resultSet = this.resultSet;
    
      for(Iterator i = propertyMap.entrySet().iterator(); i.hasNext();)
      {
        Map.Entry entry = (Map.Entry)i.next();
        Object key = entry.getKey();
        
        /**
         * If not overwriting and the key exists, go to the next entry.
         */
        SQLReader sqlReader = null;
      
        Object value = null;
        String propertyName = null;
        
        if(key.getClass() == String.class)
        {
          propertyName = (String)key;
          
          SQLReadColumnExpression expression = (SQLReadColumnExpression)entry.getValue();
          sqlReader = expression.getSQLReader();
          
          // An entry with no reader is skipped without advancing columnIndex, so such an entry is
          // taken to occupy no column.
          if(sqlReader == null)
            continue;
          else if(columnIndex < 0)
            columnIndex = sqlSelect.getColumnIndex(propertyName);
        }
        else // use SQLPropertyKey
        {
          SQLPropertyKey propertyKey = (SQLPropertyKey)key;
          propertyName = propertyKey.getPropertyName();

          int keyTableIndex = propertyKey.getTableIndex();

          // Keys of one table are adjacent in the map, so the SQLTable is looked up once per table
          // rather than once per key.
          if(keyTableIndex != lastTableIndex)
          {
            table = sqlSelect.getSQLTable(keyTableIndex);
            lastTableIndex = keyTableIndex;
          }
        
          sqlReader = table.getSQLReader(propertyName);
        
          if(sqlReader == null)
            continue;
          else if(columnIndex < 0)
            columnIndex = sqlSelect.getColumnIndex(propertyKey);
        }
      
        // A by-name map holds one value per property name, so a name already present, whether set
        // by the caller or by an earlier entry in this pass, blocks every later table that has it.
        // The first occurrence in property map order is kept.
        if(!overwrite && ((byKey && map.containsKey(key)) || (!byKey && map.containsKey(propertyName))))
        {
          // A skipped entry still advances columnIndex by its reader's column count, so later
          // entries stay aligned with their columns. For example, a 2-column reader skipped at
          // column 5 leaves the next entry starting at column 7.
          columnIndex += sqlReader.getColumnCount();
          continue;
        }
      
        // The per-thread handle is shared by every read on this thread. It is cleared before each
        // read so no value from an earlier property leaks in, and cleared after so no row value
        // stays referenced.
        handle.setValue(null);
        // sqlRead returns the index just past the columns it consumed, which becomes the start of
        // the next entry.
        columnIndex = sqlReader.sqlRead(handle, columnIndex, resultSet);
        
        if(byKey)
          map.put(key, handle.getValue());
        else
          map.put(propertyName, handle.getValue());
        
        handle.setValue(null);
      }
    
      return createdMap;
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "doReadAll(...)");
    }
  }

  /**
   * Reads the current record into a Map keyed by SQLPropertyKey values.
   * @param map the Map to populate.
   * @param overwrite determines whether or not the specified map values can be overwritten.
   * @throws NullPointerException if the specified Map is null.
   * @throws SQLException
   */
  public void readByKey(Map map, boolean overwrite)
    throws NullPointerException, SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "readByKey(Map,boolean)");
    
    try
    {
      // Same pass order as readByName(Map, boolean). Keys of different tables never collide, so
      // here the order only decides which writes replace existing entries.
      if(overwrite && map.size() > 0)
      {
        for(int i = getSQLSelect().getTableCount() - 1; i >= 0; i--)
          doReadAll(map, i, true, true);
          
        doReadAll(map, META_PROPERTIES, true, true);
      }
      else
        doReadAll(map, ALL_TABLES, true, false);
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "readByKey(Map,boolean)");
    }
  }

  /**
   * Reads the current record from a specific table into a Map keyed by SQLPropertyKey values.
   * @param tableIndex the table index to read from
   * @param map the Map to populate.
   * @param overwrite determines whether or not the specified map values can be overwritten.
   * @throws NullPointerException if the specified Map is null.
   * @throws IndexOutOfBoundsException if the specified index is negative.
   * @throws SQLException
   */
  public void readByKey(int tableIndex, Map map, boolean overwrite)
    throws IndexOutOfBoundsException, NullPointerException, SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "readByKey(int,Map,boolean)");
    
    try
    {
      if(tableIndex < 0)
        throw new IndexOutOfBoundsException
          ("The specified index cannot be negative.  tableIndex=[ " + tableIndex + " ]");
   
      doReadAll(map, tableIndex, true, overwrite);
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "readByKey(int,Map,boolean)");
    }
  }

  /**
   * Reads the current record into a Map keyed by property names.
   * @param map the Map to populate.
   * @param overwrite determines whether or not the specified map values can be overwritten.
   * @throws NullPointerException if the specified Map is null.
   * @throws SQLException
   */
  public void readByName(Map map, boolean overwrite)
    throws NullPointerException, SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "readByName(Map,boolean)");
    
    try
    {
      // Overwriting passes run from the last table down to table 0, then the meta properties. Each
      // pass replaces what the previous ones wrote, so meta properties win over table 0, and table
      // 0 wins over table 1. An empty map has nothing to overwrite. There, one non-overwriting
      // pass in map order gives the same precedence, because the first occurrence of a name is
      // kept.
      if(overwrite && map.size() > 0)
      {
        for(int i = getSQLSelect().getTableCount() - 1; i >= 0; i--)
          doReadAll(map, i, false, true);
        
        doReadAll(map, META_PROPERTIES, false, true);
      }
      else
        doReadAll(map, ALL_TABLES, false, false);
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "readByName(Map,boolean)");
    }
  }

  /**
   * Reads the current record from a specific table into a Map keyed by property names.
   * @param tableIndex the table index to read from
   * @param map the Map to populate.
   * @param overwrite determines whether or not the specified map values can be overwritten.
   * @throws NullPointerException if the specified Map is null.
   * @throws IndexOutOfBoundsException if the specified index is negative.
   * @throws SQLException
   */
  public void readByName(int tableIndex, Map map, boolean overwrite)
    throws IndexOutOfBoundsException, NullPointerException, SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "readByName(int,Map,boolean)");
    
    try
    {
      if(tableIndex < 0)
        throw new IndexOutOfBoundsException
          ("The specified index cannot be negative.  tableIndex=[ " + tableIndex + " ]");
        
      doReadAll(map, tableIndex, false, overwrite);
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "readByName(int,Map,boolean)");
    }
  }

  /**
   * Reads the current row into the specified DynamicBean.
   * Only writable properties are read.
   * If overwriting properties, the table are read from the last table to the first table.  Values taken from earlier tables overwrite
   * values taken from later tables.
   * @param bean the DynamicBean to populate.
   * @param overwrite determines whether or not the specified bean values can be overwritten.
   * @throws NullPointerException if the specified bean is null.
   * @throws SQLException
   */
  public void read(DynamicBean bean, boolean overwrite)
    throws NullPointerException, SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "read(DynamicBean,boolean)");
    
    try
    {
      // Each overwriting pass writes every bean property that has a column in that table, so later
      // passes replace earlier ones. Table 0 ends up winning over table 1, and the meta pass, run
      // last, wins over both. Without overwriting, a single ALL_TABLES pass reads each property
      // once: a meta property first, otherwise the key from getFirstPropertyKey.
      if(overwrite)
      {
        for(int i = getSQLSelect().getTableCount() - 1; i >= 0; i--)
          doReadBean(bean, null, i, true);
        
        doReadBean(bean, null, META_PROPERTIES, true);
      }
      else
        doReadBean(bean, null, ALL_TABLES, false);
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "read(DynamicBean,boolean)");
    }
  }

  /**
   * Reads the current row from a specific table into the specified DynamicBean.
   * Only writable properties are read.
   * @param tableIndex the table to read from
   * @param bean the DynamicBean to populate.
   * @param overwrite determines whether or not the specified bean values can be overwritten.
   * @throws NullPointerException if the specified bean is null.
   * @throws IndexOutOfBoundsException if the specified index is negative or larger than the index of the last table declared in the select statement.
   * @throws SQLException
   */
  public void read(int tableIndex, DynamicBean bean, boolean overwrite)
    throws IndexOutOfBoundsException, NullPointerException, SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "read(int,DynamicBean,boolean)");
    
    try
    {
      // Same guard as the map readers: negative indexes would select the internal ALL_TABLES or
      // META_PROPERTIES modes.
      if(tableIndex < 0)
        throw new IndexOutOfBoundsException
          ("The specified index cannot be negative.  tableIndex=[ " + tableIndex + " ]");
        
      doReadBean(bean, null, tableIndex, overwrite);
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "read(int,DynamicBean,boolean)");
    }
  }

  /**
   * Reads the current row into the specified DynamicBean.
   * Security checks are performed when obtaining property handles if the bean is protected / accessible by the specified token.
   * If overwriting properties, the table are read from the last table to the first table.  Values taken from earlier tables overwrite
   * values taken from later tables.
   * @param bean the DynamicBean to populate.
   * @param token the SecurityToken to use when setting accessor handles.
   * @param overwrite determines whether or not the specified bean values can be overwritten.
   * @throws NullPointerException if the specified bean is null.
   * @throws UnauthorizedAccessException if the specified token does not have sufficient permission to set the bean's accessor handles.
   * @throws SQLException
   */
  public void read(DynamicBean bean, SecurityToken token, boolean overwrite)
    throws NullPointerException, UnauthorizedAccessException, SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "read(DynamicBean,SecurityToken,boolean)");
    
    try
    {
      // doReadBean reads a null token as writable properties only, filled through
      // getWritableHandle. Rejecting null here keeps the token overloads from dropping into that
      // path.
      if(token == null)
        throw new UnauthorizedAccessException
          ("The specified security token is not sufficient for obtaining the underlying handles.  token=[ " + token + " ]");
            
      if(overwrite)
      {
        for(int i = getSQLSelect().getTableCount() - 1; i >= 0; i--)
          doReadBean(bean, token, i, true);
        
        doReadBean(bean, token, META_PROPERTIES, true);
      }
      else
        doReadBean(bean, token, ALL_TABLES, false);
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "read(DynamicBean,SecurityToken,boolean)");
    }
  }

  /**
   * Reads the current row from a specific table into the specified DynamicBean.
   * Security checks are performed when obtaining property handles if the bean is protected / accessible by the specified token.
   * @param tableIndex the table to read from
   * @param bean the DynamicBean to populate.
   * @param token the SecurityToken to use when setting accessor handles.
   * @param overwrite determines whether or not the specified bean values can be overwritten.
   * @throws NullPointerException if the specified bean is null.
   * @throws UnauthorizedAccessException if the specified token does not have sufficient permission to set the bean's accessor handles.
   * @throws IndexOutOfBoundsException if the specified index is negative or larger than the index of the last table declared in the select statement.
   * @throws SQLException
   */
  public void read(int tableIndex, DynamicBean bean, SecurityToken token, boolean overwrite)
    throws IndexOutOfBoundsException, NullPointerException, UnauthorizedAccessException, SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "read(int,DynamicBean,SecurityToken,boolean)");
    
    try
    {
      // The index is checked before the token, so a negative index is reported first even when the
      // token is also null.
      if(tableIndex < 0)
        throw new IndexOutOfBoundsException
          ("The specified index cannot be negative.  tableIndex=[ " + tableIndex + " ]");
        
      if(token == null)
        throw new UnauthorizedAccessException
          ("The specified security token is not sufficient for obtaining the underlying handles.  token=[ " + token + " ]");
          
      doReadBean(bean, token, tableIndex, overwrite);
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "read(int,DynamicBean,SecurityToken,boolean)");
    }
  }

  /**
   * Walks the bean's properties rather than the property map and looks up each column index on its
   * own. Properties the select lacks are skipped, and the index returned by sqlRead is not needed.
   * A negative tableIndex other than ALL_TABLES or META_PROPERTIES matches no branch and reads
   * nothing.
   */
  private void doReadBean(DynamicBean bean, SecurityToken token, int tableIndex, boolean overwrite)
    throws SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "doReadBean(...)");
    
    try
    {
      // Guards keep the message strings from being built when FINE logging is off.
      if(utilities.isLoggable(LOGGER, Level.FINE))
      {
        utilities.fine(LOGGER, "RESULT SET IS NULL: " + (resultSet == null));
        utilities.fine(LOGGER, "FROM TABLE INDEX: " + tableIndex);
        utilities.fine(LOGGER, "OVERWRITE VALUES: " + overwrite);
        
        if(bean instanceof TypedDynamicBean)
        {
          TypedDynamicBean typedBean = (TypedDynamicBean)bean;
          utilities.fine(LOGGER, "BEAN TYPE: " + typedBean.getType().getName());
        }
      }
      
      // Returns before beanProperties() is read, so a missing result set leaves the bean
      // untouched.
      if(resultSet == null)
        return;
    
      SQLSelect sqlSelect = getSQLSelect();
      ResultSet resultSet = this.resultSet;
      Map propertyMap = sqlSelect.getPropertyMap();
      Map beanProperties = bean.beanProperties();
      SQLTable table = null;
      int lastTableIndex = -1;
    
      // Fixing the table up front lets the reader lookup below reuse it for every property of this
      // pass.
      if(tableIndex >= 0)
      {
        table = sqlSelect.getSQLTable(tableIndex);
        lastTableIndex = tableIndex;
      }
    
      for(Iterator i = beanProperties.entrySet().iterator(); i.hasNext();)
      {
        Map.Entry entry = (Map.Entry)i.next();
        String propertyName = (String)entry.getKey();
        BeanProperty beanProperty = (BeanProperty)entry.getValue();
      
        utilities.fine(LOGGER, "BEAN PROPERTY NAME: " + propertyName);
        BeanPropertyDescriptor descriptor = beanProperty.getDescriptor();
      
        if(utilities.isLoggable(LOGGER, Level.FINEST))
        {
          utilities.finest(LOGGER, "BEAN PROPERTY: " + beanProperty);
          utilities.finest(LOGGER, "BEAN PROP DESCRIPTOR: " + descriptor);
        }
      
        if(utilities.isLoggable(LOGGER, Level.FINE))
          utilities.fine(LOGGER, "OVERWRITE / DIRTY: " + overwrite + " / " + beanProperty.isDirty());
        
        // Without overwriting, a dirty property keeps the value already set on the bean.
        if(!overwrite && beanProperty.isDirty())
          continue;
            
        if(utilities.isLoggable(LOGGER, Level.FINE))
          utilities.fine(LOGGER, "TOKEN NULL / WRITABLE: " + (token == null) + " / " + descriptor.isWritable());
          
        // Without a token only writable properties can be filled. With a token, non-writable ones
        // are filled too, through the underlying handle obtained with that token.
        if(token == null && !descriptor.isWritable())
          continue;
      
        /**
         * Determine the column index and, in case of reading from all tables, the SQL property key.
         */
        int columnIndex = -1;
        SQLPropertyKey propertyKey = null;
      
        /**
         * Three different behaviours based on the table index.
         * We read from the specified table only, from all declared tables or from the meta properties only.
         */
        if(tableIndex >= 0)
        {
          utilities.fine(LOGGER, "Reading from a specific table");
          propertyKey = new SQLPropertyKey(tableIndex, propertyName);
          columnIndex = sqlSelect.getColumnIndex(propertyKey);
          
          if(utilities.isLoggable(LOGGER, Level.FINER))
          {
            utilities.finer(LOGGER, "SQL PROP KEY: " + propertyKey);
            utilities.finer(LOGGER, "SQL COLUMN INDEX: " + columnIndex);
          }
        }
        else if(tableIndex == ALL_TABLES)
        {
          utilities.fine(LOGGER, "Reading from all tables");
          // The name is tried first as a meta property, so a meta property shadows a table column
          // of the same name. Only when it is absent is the table key from getFirstPropertyKey
          // used.
          columnIndex = sqlSelect.getColumnIndex(propertyName);
          
          if(utilities.isLoggable(LOGGER, Level.FINER))
            utilities.finer(LOGGER, "SQL COLUMN INDEX: " + columnIndex);
          
          if(columnIndex < 0)
          {
            propertyKey = sqlSelect.getFirstPropertyKey(propertyName);
            
            if(utilities.isLoggable(LOGGER, Level.FINER))
              utilities.finer(LOGGER, "SQL PROP KEY: " + propertyKey);
            
            if(propertyKey != null)
            {
              columnIndex = sqlSelect.getColumnIndex(propertyKey);
              int keyTableIndex = propertyKey.getTableIndex();
            
              if(lastTableIndex != keyTableIndex)
              {
                table = sqlSelect.getSQLTable(keyTableIndex);
                lastTableIndex = keyTableIndex;
              }
              
              if(utilities.isLoggable(LOGGER, Level.FINER))
              {
                utilities.finer(LOGGER, "SQL COLUMN INDEX: " + columnIndex);
                utilities.finer(LOGGER, "SQL TABLE INDEX: " + keyTableIndex);
              }
            }
          }
        }
        else if(tableIndex == META_PROPERTIES)
        {
          utilities.fine(LOGGER, "Reading from a meta properties");
          // Meta pass: only the name lookup is done, and propertyKey stays null, so the reader
          // comes from the column expression.
          columnIndex = sqlSelect.getColumnIndex(propertyName);
          
          if(utilities.isLoggable(LOGGER, Level.FINER))
            utilities.finer(LOGGER, "SQL COLUMN INDEX: " + columnIndex);
        }
      
        if(utilities.isLoggable(LOGGER, Level.FINE))
          utilities.fine(LOGGER, "COLUMN INDEX NEGATIVE: " + (columnIndex < 0));
        
        // A property with no matching column in the select keeps whatever value the bean already
        // has.
        if(columnIndex < 0)
          continue;
      
        SQLReader sqlReader = null;
      
        /**
         * If a property key is known, the reader is taken from the key's table.
         * Otherwise, the reader is taken from the column expression.
         */
        if(propertyKey != null)
        {
          utilities.fine(LOGGER, "Getting reader from table");
          int keyTableIndex = propertyKey.getTableIndex();
          
          if(lastTableIndex != keyTableIndex)
          {
            table = sqlSelect.getSQLTable(keyTableIndex);
            lastTableIndex = keyTableIndex;
          }
          
          sqlReader = table.getSQLReader(propertyName);
        }
        else
        {
          utilities.fine(LOGGER, "Getting reader from column expression");
          sqlReader = ((SQLReadColumnExpression)propertyMap.get(propertyName)).getSQLReader();
        }
            
        if(utilities.isLoggable(LOGGER, Level.FINEST))
          utilities.finest(LOGGER, "SQL READER: " + sqlReader);
        else
          utilities.fine(LOGGER, "SQL READER NULL: " + (sqlReader == null));
      
        if(sqlReader == null)
          continue;
      
        Object value = null;
      
        WritableHandle underlyingHandle = null;
      
        // The underlying handle is what lets a token-based read fill non-writable properties.
        if(token != null)
          underlyingHandle = beanProperty.getUnderlyingHandle(token);
        else
          underlyingHandle = beanProperty.getWritableHandle();
      
        if(utilities.isLoggable(LOGGER, Level.FINEST))
          utilities.finest(LOGGER, "READING BEAN PROP: " + beanProperty.getDescriptor().getName() 
              + " / " + columnIndex + " / " + sqlReader);
        
        // The returned index is ignored because each property's column was looked up on its own.
        sqlReader.sqlRead(underlyingHandle, columnIndex, resultSet);

        if(utilities.isLoggable(LOGGER, Level.FINEST))
        {
          utilities.finest(LOGGER, "BEAN PROP VALUE: " + beanProperty.getValue());
          utilities.finest(LOGGER, "BEAN PROP: " + beanProperty);
        }
      }
    }
    catch(SQLException e)
    {
      // Logged with its stack trace and rethrown unchanged, so callers still receive the original
      // SQLException.
      utilities.severe(LOGGER, ExceptionUtilities.getStackTrace(e));
      throw e;
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "doReadBean(...)");
    }
  }

  /**
   * Reads the specified property's value into a handle.
   * @param propertyName the name of the property to read.
   * @return the specified property's value.
   * @throws NullPointerException if the specified property name is null.
   * @throws IllegalArgumentException if the specified property name is not recognized.
   * @throws SQLException
   */
  public Object read(String propertyName)
    throws NullPointerException, IllegalArgumentException, SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "read(String)");
    
    try
    {
      if(propertyName == null)
        throw new NullPointerException
          ("The specified property name may not be null.");
      
      SQLSelect sqlSelect = getSQLSelect();
      
      // A name held in the property map is read through its column expression. Any other name
      // falls back to the table key from getFirstPropertyKey, and a name found in neither place is
      // rejected.
      if(sqlSelect.getPropertyMap().containsKey(propertyName))
      {
        ResultSet resultSet = this.resultSet;
        int columnIndex = sqlSelect.getColumnIndex(propertyName);
        
        SQLReader sqlReader 
          = ((SQLReadColumnExpression)sqlSelect.getPropertyMap().get(propertyName)).getSQLReader();
        
        if(sqlReader == null)
          throw new IllegalArgumentException
            ("The specified property has no reader.  propertyName=[ " + propertyName + " ]");
        
        // The value is taken out of the per-thread handle and the handle is cleared, so only the
        // caller keeps the value.
        ObjectHandle handle = (ObjectHandle)OBJECT_HANDLE.get();
        handle.setValue(null);
        
        columnIndex = sqlReader.sqlRead(handle, columnIndex, resultSet);
        Object result = handle.getValue();
        handle.setValue(null);
                
        return result;
      }
      else
      {
        SQLPropertyKey propertyKey = sqlSelect.getFirstPropertyKey(propertyName);
        
        if(propertyKey == null)
          throw new IllegalArgumentException
            ("The specified property name is not recognized.  propertyName=[ " + propertyName + " ]");
          
        // Delegating to the key form applies its column check to the table that
        // getFirstPropertyKey chose.
        return read(propertyKey);
      }
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "read(String)");
    }
  }

  /**
   * Reads the specified property's value in the specified table into a handle.
   * @param tableIndex the index of the table to read from.
   * @param propertyName the name of the property to read.
   * @return the specified property's value.
   * @throws NullPointerException if the specified property name is null.
   * @throws IllegalArgumentException if the specified property name is not recognized.
   * @throws IndexOutOfBoundsException if the specified table index is negative or greater than the index represneting the largest number of joins declared in the SQLSelect statement.
   * @throws SQLException
   */
  public Object read(int tableIndex, String propertyName)
    throws IndexOutOfBoundsException, NullPointerException, IllegalArgumentException, SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "read(int,String)");
    
    try
    {
      if(propertyName == null)
        throw new NullPointerException
          ("The specified property name may not be null.");
        
      return read(new SQLPropertyKey(tableIndex, propertyName));
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "read(int,String)");
    }
  }

  /**
   * Reads the specified property's value into a handle.
   * @param key the key of the property to read.
   * @return the specified property's value.
   * @throws NullPointerException if the specified property name is null.
   * @throws IllegalArgumentException if the specified property name is not recognized.
   * @throws IndexOutOfBoundsException if the specified property key's table index is negative or greater than the index represneting the largest number of joins declared in the SQLSelect statement.
   * @throws SQLException
   */
  public Object read(SQLPropertyKey key)
    throws IndexOutOfBoundsException, NullPointerException, IllegalArgumentException, SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "read(SQLPropertyKey)");
    
    try
    {
      if(key == null)
        throw new NullPointerException
          ("The specified property key may not be null.");
        
      SQLSelect sqlSelect = getSQLSelect();
      ResultSet resultSet = this.resultSet;
      // A key whose table or property is not part of the select has a negative column index and is
      // rejected before any reader is looked up.
      int columnIndex = sqlSelect.getColumnIndex(key);
      
      if(columnIndex < 0)
        throw new IllegalArgumentException
          ("The specified property key is not recognized.  propertyKey=[ " + key + " ]");
        
      SQLReader sqlReader = sqlSelect.getSQLTable(key.getTableIndex()).getSQLReader(key.getPropertyName());
    
      ObjectHandle handle = (ObjectHandle)OBJECT_HANDLE.get();
      handle.setValue(null);
      
      columnIndex = sqlReader.sqlRead(handle, columnIndex, resultSet);
      Object result = handle.getValue();
      handle.setValue(null);
      
      return result;
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "read(SQLPropertyKey)");
    }
  }

  /**
   * Reads the specified property's value into the specified handle.
   * @param propertyName the name of the property to read.
   * @param handle the WritableHandle into which to read the data.
   * @throws NullPointerException if any parameter is null.
   * @throws IllegalArgumentException if the specified property name is not recognized.
   * @throws SQLException
   */
  public void read(String propertyName, WritableHandle handle)
    throws NullPointerException, IllegalArgumentException, SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "read(String,WritableHandle)");
    
    try
    {
      if(propertyName == null || handle == null)
        throw new NullPointerException
          ("Neither of the specified parameters may be null.  propertyName=[ " + propertyName + " ], handle=[ " + handle + " ]");
        
      SQLSelect sqlSelect = getSQLSelect();
      
      if(sqlSelect.getPropertyMap().containsKey(propertyName))
      {
        ResultSet resultSet = this.resultSet;
        int columnIndex = sqlSelect.getColumnIndex(propertyName);
        
        ((SQLReadColumnExpression)sqlSelect.getPropertyMap().get(propertyName)).getSQLReader()
          .sqlRead(handle, columnIndex, resultSet);
      }
      else
      {
        SQLPropertyKey propertyKey = sqlSelect.getFirstPropertyKey(propertyName);
        
        if(propertyKey == null)
          throw new IllegalArgumentException
            ("The specified property name is not recognized.  propertyName=[ " + propertyName + " ]");
          
        read(propertyKey, handle);
      }
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "read(String,WritableHandle)");
    }
  }

  /**
   * Reads the specified property's value into a handle.
   * @param tableIndex the index of the table from which to read the property's value.
   * @param propertyName the name of the property to read.
   * @param handle the WritableHandle into which to read the data.
   * @throws NullPointerException if any parameter is null.
   * @throws IllegalArgumentException if the specified property is not recognized.
   * @throws IndexOutOfBoundsException if the specified table index is negative or greater than the index representing the largest number of joins declared in the SQLSelect statement.
   * @throws SQLException
   */
  public void read(int tableIndex, String propertyName, WritableHandle handle)
    throws IndexOutOfBoundsException, NullPointerException, IllegalArgumentException, SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "read(int,String,WritableHandle)");
    
    try
    {
      if(propertyName == null || handle == null)
        throw new NullPointerException
          ("Neither of the specified parameters may be null.  propertyName=[ " + propertyName + " ], handle=[ " + handle + " ]");
          
      read(new SQLPropertyKey(tableIndex, propertyName), handle);
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "read(int,String,WritableHandle)");
    }
  }

  /**
   * Reads the specified property's value into a handle.
   * @param key the key of the property to read.
   * @param handle the WritableHandle into which to read the data.
   * @throws NullPointerException if any parameter is null.
   * @throws IllegalArgumentException if the specified property name is not recognized.
   * @throws IndexOutOfBoundsException if the specified table index is negative or greater than the index representing the largest number of joins declared in the SQLSelect statement.
   * @throws SQLException
   */
  public void read(SQLPropertyKey key, WritableHandle handle)
    throws IndexOutOfBoundsException, NullPointerException, IllegalArgumentException, SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "read(SQLPropertyKey,WritableHandle)");
    
    try
    {
      if(key == null)
        throw new NullPointerException
          ("The specified property key may not be null.");
        
      SQLSelect sqlSelect = getSQLSelect();
      ResultSet resultSet = this.resultSet;
      int columnIndex = sqlSelect.getColumnIndex(key);
      
      // Checked before the reader lookup, as in read(SQLPropertyKey), so an unknown key fails with
      // IllegalArgumentException.
      if(columnIndex < 0)
        throw new IllegalArgumentException
          ("The specified property key is not recognized.  propertyKey=[ " + key + " ]");
        
      sqlSelect
          .getSQLTable(key.getTableIndex())
          .getSQLReader(key.getPropertyName())
            .sqlRead(handle, columnIndex, resultSet);
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "read(SQLPropertyKey,WritableHandle)");
    }
  }

  /**
   * Closes this instance.
   * @throws SQLException
   */
  public void close()
    throws SQLException
  {
    LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "close()");
    
    try
    {
      // closed is set only after resultSet.close() returns, so a failed close leaves the instance
      // open and close() can be called again. With no result set there is nothing to release.
      if(isClosed())
        return;
        
      if(resultSet == null)
      {
        closed = true;
        return;
      }
        
      resultSet.close();
      closed = true;
    }
    finally
    {
      utilities.exiting(LOGGER, CLASS, "close()");
    }
  }
}
