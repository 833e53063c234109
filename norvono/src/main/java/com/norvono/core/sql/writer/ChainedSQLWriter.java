/*
 * Combines several writers into one that fills consecutive PreparedStatement parameters. Each
 * member writes the same value handle and returns the next free parameter index, which becomes the
 * next member's starting index. Every constructor rejects null writers, stores the chain as an
 * unmodifiable list and precomputes the total column count. It also precomputes a flattened array
 * of column types, so type lookups never reach the members again. Equality adds list equality on
 * top of the base class's column-type comparison.
 */
package com.norvono.core.sql.writer;

import com.norvono.core.handle.ReadableHandle;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ChainedSQLWriter extends AbstractSQLWriter implements SQLWriter {
  
  //
  // PRIVATE INSTANCE VARIABLES.
  //
  
  private List writers;
  /**
   * Set once at construction to the sum of the members' column counts.
   */
  private int columnCount;
  /**
   * Holds the members' column types in chain order. For members with counts 1 and 2 and types A
   * and then B, C, the array is [A, B, C].
   */
  private int[] sqlTypesForColumns;
  
  //
  // PRIVATE STATIC METHODS.
  //
  
  private static int sumColumnCounts(List writers) {
    // Adds each member's getColumnCount; a zero-column member adds nothing.
    int value = 0;
    int index = 0;
    SQLWriter current;
    Iterator it = writers.iterator();
    while(it.hasNext()) {
      current = (SQLWriter)it.next();
      value += current.getColumnCount();
      ++index;
    }//end while.
    return value;
  }//end sumColumnCounts(List).
  
  private static void populateTypesForColumns(int[] array, List writers) {
    // The single running index continues across members, so each member's types follow the
    // previous member's. The array must be at least as long as the summed count.
    int index = 0;
    SQLWriter current;
    int columns, sqlType;
    Iterator it = writers.iterator();
    while(it.hasNext()) {
      current = (SQLWriter)it.next();
      columns = current.getColumnCount();
      for(int i = 0; i < columns; ++i) {
        sqlType = current.getSQLTypeForColumn(i);
        array[index++] = sqlType;
      }//end for i.
    }//end while.
  }//end populateTypesForColumns(int[], List).
  
  //
  // PUBLIC INSTANCE METHODS.
  //
  
  public int getColumnCount() {
    return columnCount;
  }//end getColumnCount().
  
  protected int doGetSQLTypeForColumn(int columnIndex) {
    // No bounds check is done here, because the final getSQLTypeForColumn in the base class has
    // already rejected out-of-range indices.
    return sqlTypesForColumns[columnIndex];
  }//end doGetSQLTypeForColumn(int).
  
  public List getChain() {
    // Returns the unmodifiable list built by the constructor; add or remove calls on it throw
    // UnsupportedOperationException.
    return writers;
  }//end getChain().
  
  public int sqlWrite(ReadableHandle value, int firstParameter, PreparedStatement ps) throws SQLException, NullPointerException, IllegalArgumentException {
    List chain = getChain();
    // Starting at 1 with a one-column writer and then a two-column writer, the first fills
    // parameter 1 and returns 2, and the second fills 2 and 3 and returns 4. The final result is
    // one past the last parameter written.
    int nextParameter = firstParameter;
    SQLWriter element;
    Iterator it = chain.iterator();
    while(it.hasNext()) {
      element = (SQLWriter)it.next();
      nextParameter = element.sqlWrite(value, nextParameter, ps);
    }//end while.
    return nextParameter;
  }//end sqlWrite(ReadableHandle, int, PreparedStatement).
  
  public boolean equals(Object obj) {
    if(this == obj)
      return true;
    else if(!super.equals(obj))
      return false;
    else {
      // super.equals already required the same class, so this cast cannot fail.
      ChainedSQLWriter other = (ChainedSQLWriter)obj;
      List chain = getChain();
      List otherChain = other.getChain();
      return(chain == null ? otherChain == null : chain.equals(otherChain));
    }
  }//end equals(Object).
  
  public int hashCode() {
    List chain = getChain();
    int base = super.hashCode();
    // XORs the member list's hash into the hash built from the class and column types.
    return base ^ (chain == null ? 0 : chain.hashCode());
  }//end hashCode().
  
  //
  // CONSTRUCTORS.
  //
  
  public ChainedSQLWriter(SQLWriter one, SQLWriter two) throws NullPointerException {
    // Nulls are found only after the list is built. The index starts at 1, so the message gives a
    // 1-based position.
    int index;
    SQLWriter current;
    writers = new ArrayList(2);
    writers.add(one);
    writers.add(two);
    writers = Collections.unmodifiableList(writers);
    index = 1;
    for(Iterator it = writers.iterator(); it.hasNext(); ++index) {
      current = (SQLWriter)it.next();
      if(current == null)
        throw new NullPointerException("Writer number " + index + " was null and none of the specified writers can be null.");
    }//end for.
    // The counts and types are computed after the null check, so getColumnCount is never called on
    // a null member.
    columnCount = sumColumnCounts(writers);
    sqlTypesForColumns = new int[columnCount];
    populateTypesForColumns(sqlTypesForColumns, writers);
  }//end ChainedSQLWriter(SQLWriter, SQLWriter).
  
  public ChainedSQLWriter(SQLWriter one, SQLWriter two, SQLWriter three) throws NullPointerException {
    int index;
    SQLWriter current;
    writers = new ArrayList(2);
    writers.add(one);
    writers.add(two);
    writers.add(three);
    writers = Collections.unmodifiableList(writers);
    index = 1;
    for(Iterator it = writers.iterator(); it.hasNext(); ++index) {
      current = (SQLWriter)it.next();
      if(current == null)
        throw new NullPointerException("Writer number " + index + " was null and none of the specified writers can be null.");
    }//end for.
    columnCount = sumColumnCounts(writers);
    sqlTypesForColumns = new int[columnCount];
    populateTypesForColumns(sqlTypesForColumns, writers);
  }//end ChainedSQLWriter(SQLWriter, SQLWriter, SQLWriter).
  
  public ChainedSQLWriter(SQLWriter one, SQLWriter two, SQLWriter three, SQLWriter four) throws NullPointerException {
    int index;
    SQLWriter current;
    writers = new ArrayList(2);
    writers.add(one);
    writers.add(two);
    writers.add(three);
    writers.add(four);
    writers = Collections.unmodifiableList(writers);
    index = 1;
    for(Iterator it = writers.iterator(); it.hasNext(); ++index) {
      current = (SQLWriter)it.next();
      if(current == null)
        throw new NullPointerException("Writer number " + index + " was null and none of the specified writers can be null.");
    }//end for.
    this.columnCount = sumColumnCounts(writers);
    sqlTypesForColumns = new int[columnCount];
    populateTypesForColumns(sqlTypesForColumns, writers);
  }//end ChainedSQLWriter(SQLWriter, SQLWriter, SQLWriter, SQLWriter).
  
  /**
   * Throws: IllegalArgumentException If the specified array is empty.
   */
  public ChainedSQLWriter(SQLWriter[] array) throws NullPointerException, IllegalArgumentException {
    // Counts are summed inside the loop instead of by sumColumnCounts. A null element is reported
    // with its 0-based array index. References are copied into a new list, so later changes to the
    // array do not alter the chain.
    SQLWriter current;
    if(array == null)
      throw new NullPointerException("The specified writer array cannot be null.");
    else if(array.length == 0)
      throw new IllegalArgumentException("The specified writer array cannot be empty.");
    columnCount = 0;
    writers = new ArrayList(array.length);
    for(int i = 0; i < array.length; ++i) {
      current = array[i];
      if(current == null)
        throw new NullPointerException("None of the writers in the specified array can be null.  index=[ " + i + " ]");
      columnCount += current.getColumnCount();
      writers.add(current);
    }//end for.
    writers = Collections.unmodifiableList(writers);
    sqlTypesForColumns = new int[columnCount];
    populateTypesForColumns(sqlTypesForColumns, writers);
  }//end ChainedSQLWriter(SQLWriter[]).
  
  /**
   * Throws: IllegalArgumentException If the specified list is empty.
   */ 
  public ChainedSQLWriter(List list) throws NullPointerException, IllegalArgumentException {
    // Elements are cast to SQLWriter, so a list entry of any other type throws ClassCastException.
    // A null entry is reported with its 0-based position.
    SQLWriter current;
    if(list == null)
      throw new NullPointerException("The specified writer list cannot be null.");
    else if(list.size() == 0)
      throw new IllegalArgumentException("The specified writer list cannot be empty.");
    columnCount = 0;
    Iterator it = list.iterator();
    writers = new ArrayList(list.size());
    for(int index = 0; it.hasNext(); ++index) {
      current = (SQLWriter)it.next();
      if(current == null)
        throw new NullPointerException("None of the writers in the specified list can be null.  index=[ " + index + " ]");
      columnCount += current.getColumnCount();
      writers.add(current);
    }//end for.
    // The chain is a copy of the list's references, so later changes to the caller's list do not
    // reach it.
    this.writers = Collections.unmodifiableList(writers);
    sqlTypesForColumns = new int[columnCount];
    populateTypesForColumns(sqlTypesForColumns, writers);
  }//end ChainedSQLWriter(List).
  
}//end ChainedSQLWriter.
