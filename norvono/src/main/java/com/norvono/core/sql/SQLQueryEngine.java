package com.norvono.core.sql;

import com.norvono.core.sql.translate.SQLTranslator;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

/**
 * Writes the column text of a table's properties into statements, binds property values to
 * parameters and reads columns into property handles. The append methods return the number of
 * columns written; the bind and read methods return the next JDBC index.
 */
public interface SQLQueryEngine
{
   SQLTable getSQLTable();

   int appendReadColumns(StringBuffer stringBuffer, String prefix, Set properties, SQLTranslator translator)
      throws NullPointerException;

   int appendWriteColumns(StringBuffer stringBuffer, String prefix, Set propNames, SQLTranslator translator)
      throws NullPointerException;

   int appendWriteInserters(StringBuffer stringBuffer, String prefix, Set propNames, SQLTranslator translator)
      throws NullPointerException;

   int appendWriteUpdaters(StringBuffer stringBuffer, String prefix, Set propNames, SQLTranslator translator)
      throws NullPointerException;

   /**
    * Binds the values of a map of property name to ReadableHandle, starting at the given index.
    */
   int bindColumns(PreparedStatement preparedStatement, int startingIndex, Map propertyValues)
      throws SQLException, IllegalArgumentException, NullPointerException;

   /**
    * Reads columns into a map of property name to WritableHandle, starting at the given index.
    */
   int readColumns(ResultSet resultSet, int startingIndex, Map propHandleMap)
      throws SQLException, IllegalArgumentException, NullPointerException;

   int readColumns(CallableStatement callableStatement, int startingIndex, Map propHandleMap)
      throws SQLException, IllegalArgumentException, NullPointerException;

   void populateImpliedInsertProperties(Set properties)
      throws NullPointerException;

   void populateImpliedUpdateProperties(Set properties)
      throws NullPointerException;
}
