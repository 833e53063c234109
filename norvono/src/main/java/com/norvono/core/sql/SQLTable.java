/*
 * Describes one table to the SQL framework by property name rather than by column name. Each
 * property can have its own read, write and criteria columns, along with a reader or a writer that
 * moves its value. SQLQueryEngine, reached through getSQLQueryEngine, works from these property
 * names when it writes column text, binds parameters and reads results.
 */
package com.norvono.core.sql;

import com.norvono.core.sql.reader.SQLReader;
import com.norvono.core.sql.writer.SQLWriter;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

/**
 * The mapping of one table: property names to read, write and criteria columns, with their
 * readers and writers, column classes, implied and restricted properties and the identity.
 */
public interface SQLTable
{
   String getTableName();

   String getIdentityProperty();

   boolean isGenericIdentity();

   Set getUserAuditProperties();

   Set getReadProperties();

   Set getWriteProperties();

   Set getCriteriaProperties();

   Set getReadProperties(SQLColumnClass columnClass);

   Set getWriteProperties(SQLColumnClass columnClass);

   Set getCriteriaProperties(SQLColumnClass columnClass);

   Set getRestrictedInsertProperties();

   Set getRestrictedUpdateProperties();

   /**
    * Returns a List, so one property may map to several columns, kept in order.
    */
   List getSQLReadColumns(String propName);

   List getSQLWriteColumns(String propName);

   List getSQLCriteriaColumns(String propName);

   SQLReader getSQLReader(String propName);

   SQLWriter getSQLWriter(String propName);

   SQLWriter getSQLCriteriaWriter(String propName)
      throws IllegalArgumentException;

   Map getSQLReadColumnMap();

   Map getSQLWriteColumnMap();

   Map getSQLCriteriaColumnMap();

   Map getSQLReaderMap();

   Map getSQLWriterMap();

   Map getSQLCriteriaWriterMap();

   Map getReadColumnClasses();

   Map getWriteColumnClasses();

   Map getCriteriaColumnClasses();

   /**
    * These are sorted maps, so their entries come back in key order.
    */
   SortedMap getImpliedInsertMap();

   SortedMap getImpliedUpdateMap();

   SQLQueryEngine getSQLQueryEngine();
}
