/*
 * Maps a set of property names onto the columns, readers and writers of the table returned by
 * getSQLTable(), for building and running SQL statements. The four append methods write
 * comma-separated column names, insert value texts or "name = value" update pairs into the
 * caller's buffer and return how many columns they wrote. bindColumns and both readColumns
 * overloads then move values between handles and JDBC parameters or result columns, passing a
 * 1-based index from one property's writer or reader to the next. populateImpliedProperties grows
 * a property set until no implication condition adds anything new. Properties with no mapped
 * column, reader or writer are skipped throughout.
 */
package com.norvono.core.sql;

import com.norvono.core.CoreUtilities;
import com.norvono.core.handle.ReadableHandle;
import com.norvono.core.handle.WritableHandle;
import com.norvono.core.sql.reader.SQLReader;
import com.norvono.core.sql.statement.SQLPropertyKey;
import com.norvono.core.sql.translate.SQLTranslator;
import com.norvono.core.sql.writer.SQLWriter;

import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractSQLQueryEngine
  implements SQLQueryEngine, Serializable
{
  /**
   * Used only by bindColumns, which logs the starting index at FINE and each bound property when
   * FINE or FINEST logging is enabled.
   */
  private static final Logger LOGGER = CoreUtilities.getLogger(AbstractSQLQueryEngine.class);

  protected
  AbstractSQLQueryEngine()
  { }

  /*====================================================================================*/
  /* SQLQueryEngine Interface                                                           */
  /*====================================================================================*/

  public int
  appendReadColumns(StringBuffer stringBuffer, String prefix, Set properties, SQLTranslator translator)
    throws NullPointerException
  {
    // Only the buffer and the set are checked; prefix and translator are handed unchecked to each
    // column's appendColumnNameText.
    if ((stringBuffer == null) || (properties == null))
      {
        throw new NullPointerException("Neither of the specified parameters may be null."
                                       + "  stringBuffer=[ " + stringBuffer + " ], properties=[ " + properties + " ]");
      }

    SQLTable sqlTable = getSQLTable();
    int count = 0;
    // The separator stays empty until the first column is written, so no leading comma appears
    // even when the first properties map to no columns. Any separator needed before text already
    // in the buffer is the caller's job.
    String separator = "";

    // Elements may be plain String names or SQLPropertyKey objects. Any other type fails with
    // ClassCastException at the cast below. Output order follows the set's iteration order.
    for (Object property : properties)
      {
        SQLReadColumn [] columns = null;
        String propertyName = null;

        if (property instanceof String)
          propertyName = (String)property;
        else
          propertyName = ((SQLPropertyKey)property).getPropertyName();

        List sqlColumns = sqlTable.getSQLReadColumns(propertyName);

        // A property with no read columns adds nothing and leaves both count and separator
        // unchanged.
        if (sqlColumns == null)
          continue;

        for (Object c : sqlColumns)
          {
            SQLReadColumn column = (SQLReadColumn)c;

            stringBuffer.append(separator);
            column.appendColumnNameText(stringBuffer, translator, prefix);

            separator = ", ";
            count++;
          }
      }

    // count tallies columns, not properties. For {a, b}, with a mapped to two columns and b to
    // one, this appends "a1, a2, b1" and returns 3.
    return count;
  }

  public int
  appendWriteColumns(StringBuffer stringBuffer, String prefix, Set propNames, SQLTranslator translator)
    throws NullPointerException
  {
    if ((stringBuffer == null) || (propNames == null))
      {
        throw new NullPointerException("Neither of the specified parameters may be null."
                                       + "  stringBuffer=[ " + stringBuffer + " ], propNames=[ " + propNames + " ]");
      }

    SQLTable sqlTable = getSQLTable();
    int count = 0;
    String separator = "";

    // Unlike appendReadColumns, every element must be a String name. Because of the unchecked
    // cast, a non-String element fails with ClassCastException when the loop reads it.
    for (String propName : (Set<String>)propNames)
      {
        List sqlColumns = sqlTable.getSQLWriteColumns(propName);

        if (sqlColumns == null)
          continue;

        for (Object c : sqlColumns)
          {
            SQLWriteColumn column = (SQLWriteColumn)c;

            stringBuffer.append(separator);
            column.appendColumnNameText(stringBuffer, translator, prefix);

            separator = ", ";
            count++;
          }
      }

    return count;
  }

  public int
  appendWriteInserters(StringBuffer stringBuffer, String prefix, Set propNames, SQLTranslator translator)
    throws NullPointerException
  {
    if ((stringBuffer == null) || (propNames == null))
      {
        throw new NullPointerException("Neither of the specified parameters may be null."
                                       + "  stringBuffer=[ " + stringBuffer + " ], propNames=[ " + propNames + " ]");
      }

    SQLTable sqlTable = getSQLTable();
    int count = 0;
    String separator = "";

    // Walks the same write columns in the same order as appendWriteColumns. So for a set left
    // unchanged between the two calls, the nth value text written here pairs with the nth column
    // name written there.
    for (String propName : (Set<String>)propNames)
      {
        List sqlColumns = sqlTable.getSQLWriteColumns(propName);

        if (sqlColumns == null)
          continue;

        for (Object c : sqlColumns)
          {
            SQLWriteColumn column = (SQLWriteColumn)c;

            stringBuffer.append(separator);
            column.appendInsertValueText(stringBuffer, translator, prefix);

            separator = ", ";
            count++;
          }
      }

    return count;
  }

  public int
  appendWriteUpdaters(StringBuffer stringBuffer, String prefix, Set propNames, SQLTranslator translator)
    throws NullPointerException
  {
    if ((stringBuffer == null) || (propNames == null))
      {
        throw new NullPointerException("Neither of the specified parameters may be null."
                                       + "  stringBuffer=[ " + stringBuffer + " ], propNames=[ " + propNames + " ]");
      }

    SQLTable sqlTable = getSQLTable();
    int count = 0;
    String separator = "";

    for (String propName : (Set<String>)propNames)
      {
        List sqlColumns = sqlTable.getSQLWriteColumns(propName);

        if (sqlColumns == null)
          continue;

        for (Object c : sqlColumns)
          {
            SQLWriteColumn column = (SQLWriteColumn)c;

            stringBuffer.append(separator);
            column.appendColumnNameText(stringBuffer, translator, prefix);
            // Each column yields a "name = value" pair, with both parts built from the same
            // prefix. Two columns give "c1 = v1, c2 = v2" and a return of 2.
            stringBuffer.append(" = ");
            column.appendUpdateValueText(stringBuffer, translator, prefix);

            separator = ", ";
            count++;
          }
      }

    return count;
  }

  public int
  bindColumns(PreparedStatement preparedStatement, int startingIndex, Map propertyValues)
    throws SQLException, IllegalArgumentException, NullPointerException
  {
    // The null check runs before the index check. So a null statement or map with an index of 0
    // raises NullPointerException, not IllegalArgumentException.
    if ((preparedStatement != null) && (propertyValues != null))
      {
        // JDBC parameter indexes start at 1, so zero and negative starting indexes are rejected.
        if (startingIndex <= 0)
          {
            throw new IllegalArgumentException("The specified starting index must be greater than zero."
                                               + "  startIndex=[ " + startingIndex + " ]");
          }

        SQLTable sqlTable = getSQLTable();
        int columnIndex = startingIndex;
        ReadableHandle handle;
      	LOGGER.fine("START INDEX = " + startingIndex);
      	if ( LOGGER.isLoggable ( Level.FINEST ) )
				{
					LOGGER.finest("BINDING PROPERTY VALUES: " + propertyValues);
				}
        // Values are bound in the map's iteration order, which must match the order of the
        // placeholders in the statement. Keys must be String and values ReadableHandle, or the
        // casts below throw ClassCastException.
        for (Object entry : propertyValues.entrySet())
          {
            String propName = (String)((Map.Entry)entry).getKey();
            handle = (ReadableHandle)((Map.Entry)entry).getValue();
            SQLWriter sqlWriter = sqlTable.getSQLWriter(propName);

            // A property without a writer binds nothing and does not advance columnIndex.
            if (sqlWriter == null)
              continue;

						if ( LOGGER.isLoggable ( Level.FINE ) )
						{
							LOGGER.fine("WRITING PROPERTY: " + propName + " / " + columnIndex + " / " + handle.getValue());
						}
            /* The writer binds the value and returns the next column index. */
            columnIndex = sqlWriter.sqlWrite(handle, columnIndex, preparedStatement);
						if ( LOGGER.isLoggable ( Level.FINE ) )
						{
							LOGGER.fine("WROTE PROPERTY: " + propName + " / " + columnIndex + " / " + handle.getValue());
						}
          }

        // Returns the next unused parameter index so the caller can keep binding from it. Starting
        // at 1 with two properties whose writers each return index + 1, the result is 3. Each
        // writer, not this loop, decides how far the index moves.
        return columnIndex;
      }
    else
      {
        throw new NullPointerException("The specified PreparedStatement and the specified Map may not be null."
                                       + "  preparedStatement=[ " + preparedStatement + " ],"
                                       + " propHandleMap=[ " + propertyValues + " ]");
      }
  }

  public int
  readColumns(ResultSet resultSet, int startingIndex, Map propHandleMap)
    throws SQLException, IllegalArgumentException, NullPointerException
  {
    if ((resultSet != null) && (propHandleMap != null))
      {
        if (startingIndex <= 0)
          {
            throw new IllegalArgumentException("The specified starting index must be greater than zero."
                                               + "  startIndex=[ " + startingIndex + " ]");
          }

        SQLTable sqlTable = getSQLTable();
        int columnIndex = startingIndex;
        WritableHandle handle;

        // Same contract as bindColumns in the read direction. Each mapped property's SQLReader
        // fills its WritableHandle starting at columnIndex and returns the next index. Properties
        // without a reader are skipped without advancing.
        for (Object entry : propHandleMap.entrySet())
          {
            String propName = (String)((Map.Entry)entry).getKey();
            handle = (WritableHandle)((Map.Entry)entry).getValue();
            SQLReader sqlReader = sqlTable.getSQLReader(propName);

            if (sqlReader == null)
              continue;

            /* Send the Handle to the SQLReader, so that it may read its
             * value from the ResultSet into the handle.
             */
            columnIndex = sqlReader.sqlRead(handle, columnIndex, resultSet);
          }

        // With no readable properties, the starting index comes back unchanged.
        return columnIndex;
      }
    else
      {
        throw new NullPointerException("The specified ResultSet and the specified Map may not be null."
                                       + "  resultSet=[ " + resultSet + " ],"
                                       + " propHandleMap=[ " + propHandleMap + " ]");
      }
  }

  public int
  readColumns(CallableStatement callableStatement, int startingIndex, Map propHandleMap)
    throws SQLException, IllegalArgumentException, NullPointerException
  {
    // Mirrors the ResultSet overload with the same null, index and skipping rules, but readers
    // take their values from the CallableStatement.
    if ((callableStatement != null) && (propHandleMap != null))
      {
        if (startingIndex <= 0)
          {
            throw new IllegalArgumentException("The specified starting index must be greater than zero."
                                               + "  startIndex=[ " + startingIndex + " ]");
          }

        SQLTable sqlTable = getSQLTable();
        int columnIndex = startingIndex;
        WritableHandle handle;

        for (Object entry : propHandleMap.entrySet())
          {
            String propName = (String)((Map.Entry)entry).getKey();
            handle = (WritableHandle)((Map.Entry)entry).getValue();
            SQLReader sqlReader = sqlTable.getSQLReader(propName);

            if (sqlReader == null)
              continue;

            /* Send the Handle to the SQLReader, so that it may read its
             * value from the CallableStatement into the handle.
             */
            columnIndex = sqlReader.sqlRead(handle, columnIndex, callableStatement);
          }

        return columnIndex;
      }
    else
      {
        throw new NullPointerException("The specified CallableStatement and the specified Map may not be null."
                                       + "  callableStatement=[ " + callableStatement + " ],"
                                       + " propHandleMap=[ " + propHandleMap + " ]");
      }
  }

  public void
  populateImpliedInsertProperties(Set properties)
    throws NullPointerException
  {
    // Adds to the given set, in place, every property implied by the table's insert map. The
    // update variant below differs only in which map it passes.
    populateImpliedProperties(properties, getSQLTable().getImpliedInsertMap());
  }

  public void
  populateImpliedUpdateProperties(Set properties)
    throws NullPointerException
  {
    populateImpliedProperties(properties, getSQLTable().getImpliedUpdateMap());
  }


  /*--------------------------------------------------------------------------------------------------*
   | Support Operations                                                                               |
   *--------------------------------------------------------------------------------------------------*/
  public void
  populateImpliedProperties(Set properties, SortedMap impliedMap)
    throws NullPointerException
  {
    // Works on a copy so that removing fired conditions leaves the table's own map intact. A
    // TreeMap built from a SortedMap keeps its comparator, and so its iteration order. A null map
    // fails here with NullPointerException; a null set fails on the next line.
    SortedMap map = new TreeMap(impliedMap);
    // Seeding countAfter with the starting size lets the first pass be measured against it.
    int countBefore = 0, countAfter = properties.size();


    /* Keep going for as long as new properties are being triggered on.
     * Sets ensure that elements are not added more than once, so the continuation
     * condition may be quite simple.
     */
    do
      {
        // Example: condition X is met by {A} and implies {B}; condition Y is met once B is present
        // and implies {C}. If Y comes before X in the map, pass one adds B, pass two adds C, and
        // pass three adds nothing and ends the loop. If X comes first, both fire in one pass.
        countBefore = countAfter;

        /* Examine all of the remaining triggers with their associated
         * property set to see if any of the current properties satisfy
         * one of their conditions. If so, add their property set and
         * eliminate the trigger.
         */
        for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();)
          {
            Map.Entry entry = (Map.Entry)iterator.next();
            ImplicationCondition condition = (ImplicationCondition)entry.getKey();
            Set implyProps = (Set)entry.getValue();

            // Each condition fires at most once. A firing whose implied properties are all present
            // already leaves the size unchanged, so it does not keep the loop going.
            if (condition.isSatisfiedBy(properties))
              {
                /* Add all the implied properties.
                 */
                properties.addAll(implyProps);

                /* Remove this condition, so it doesn't fire again (no point).
                 */
                iterator.remove();
              }
          }

        // The loop ends after the first pass in which the set does not grow, which also covers an
        // empty map or a set that meets no condition.
        countAfter = properties.size();
      }
    while (countAfter > countBefore);

  }

}
