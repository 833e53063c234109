/*
 * Describes an INSERT into one SQLTable and turns it into a prepared JDBC statement. The
 * constructor fixes the properties to insert as a sorted, read-only set, filtering the requested
 * properties against the table's write, restricted and identity rules. toString() renders that set
 * for display. prepare() asks the table's query engine to write both the column list and the
 * matching value list for it. prepare() hands the resulting PreparedStatement to a new
 * SQLInserter, or returns an SQLInserter without one when the set is empty.
 */
package com.norvono.core.sql.statement;

import com.norvono.core.CoreUtilities;
import com.norvono.core.sql.SQLQueryEngine;
import com.norvono.core.sql.SQLTable;
import com.norvono.core.sql.statement.clause.SQLColumnsClauseable;
import com.norvono.core.sql.translate.SQLTranslator;
import com.norvono.core.util.logging.LogUtilities;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class SQLInsert
  extends AbstractSQLStatement
  implements SQLStatement, Serializable
{

  // ========================= CONSTANTS

  private static final Class CLASS = SQLInsert.class;
  private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);

  // ========================= INSTANCE VARIABLES

  private SortedSet propertySet;
  private boolean excludeRestricted;
  private boolean includeIdentity;

  // ========================= CONSTRUCTION

  public SQLInsert(SQLTable table, SQLColumnsClauseable insert)
    throws NullPointerException
  {
    // Defaults excludeRestrictedProperties to true.
    this(table, insert, true);
  }

  public SQLInsert(SQLTable table, SQLColumnsClauseable insert, boolean excludeRestrictedProperties)
    throws NullPointerException, IllegalArgumentException
  {
    // Defaults includeIdentityProperty to true. insert.clause() is evaluated here, before the
    // four-argument constructor's null check, so a null insert raises the JVM's plain
    // NullPointerException instead of the detailed one.
    this(table, insert.clause(), excludeRestrictedProperties, true);
  }

  public SQLInsert(
    SQLTable table,
    SQLColumnsClauseable insert,
    boolean excludeRestrictedProperties,
    boolean includeIdentityProperty
  )
    throws NullPointerException, IllegalArgumentException
  {
    // The language requires super(table) first, so it runs before the null check below.
    super(table);

    LogUtilities logUtils = LogUtilities.entering(LOGGER, CLASS, "SQLInsert(...)");
    try {
      if (table == null || insert == null)
        throw new NullPointerException(
          "Neither the specified table, nor the specified columns can be null.  " +
          "table=[ " + table + " ], columns=[ " + insert + " ]"
        );

      SortedSet specifiedProperties = insert.clause().getPropertySet();

      // Copied into a new TreeSet so the filtering never changes the clause's own set. For
      // example: requested {a, b, c, id}, write properties {a, b, id}, restricted {b}, identity id
      // and includeIdentity false. retainAll gives {a, b, id}, removeAll gives {a, id}, and the
      // identity step leaves {a} together with whatever else the query engine step leaves in the
      // set.
      this.propertySet = new TreeSet();
      this.propertySet.addAll(specifiedProperties);

      Set writeProps = table.getWriteProperties();

      this.propertySet.retainAll(writeProps);

      if (excludeRestrictedProperties) {
        Set restrictedProps = table.getRestrictedInsertProperties();

        this.propertySet.removeAll(restrictedProps);
      }

      SQLQueryEngine queryEngine = table.getSQLQueryEngine();

      // Receives the still-mutable set before identity handling and freezing, so the identity
      // removal below also applies to anything present after this call.
      queryEngine.populateImpliedInsertProperties(propertySet);

      String identity = table.getIdentityProperty();

      if (identity != null && !includeIdentityProperty)
        this.propertySet.remove(identity);

      // Frozen last, so every filtering step above works on the mutable TreeSet.
      this.propertySet = Collections.unmodifiableSortedSet(this.propertySet);
      this.excludeRestricted = excludeRestrictedProperties;
      this.includeIdentity = includeIdentityProperty;
    }
    finally {
      logUtils.exiting(LOGGER, CLASS, "SQLInsert(...)");
    }
  }

  // ========================= ACCESS

  public boolean isExcludingRestricted() {
    LogUtilities logUtils = LogUtilities.entering(
      LOGGER, CLASS, "isExcludingRestricted()"
    );
    try {
      return excludeRestricted;
    }
    finally {
      logUtils.exiting(LOGGER, CLASS, "isExcludingRestricted()");
    }
  }

  public boolean isIncludingIdentity() {
    LogUtilities logUtils = LogUtilities.entering(
      LOGGER, CLASS, "isIncludingIdentity()"
    );
    try {
      return includeIdentity;
    }
    finally {
      logUtils.exiting(LOGGER, CLASS, "isIncludingIdentity()");
    }
  }

  public SQLTable getSQLTable() {
    LogUtilities logUtils = LogUtilities.entering(
      LOGGER, CLASS, "getSQLTable()"
    );
    try {
      // Delegates to the superclass accessor at index 0.
      return getSQLTable(0);
    }
    finally {
      logUtils.exiting(LOGGER, CLASS, "getSQLTable()");
    }
  }

  public SortedSet getPropertySet() {
    LogUtilities logUtils = LogUtilities.entering(
      LOGGER, CLASS, "getPropertySet()"
    );
    try {
      return propertySet;
    }
    finally {
      logUtils.exiting(LOGGER, CLASS, "getPropertySet()");
    }
  }

  // ========================= OBJECT

  @Override
  public String toString() {

    // Prints the property keys as they are, with no VALUES list. prepare(), by contrast, lets the
    // query engine write both the columns and the values.
    SQLTable tab = getSQLTable();
    tab.getSQLQueryEngine();
    SortedSet specifiedSet = getPropertySet();
    int setSize = specifiedSet.size();

    // Capacity estimate of 500 characters plus 75 per property; the buffer grows if this is
    // exceeded.
    StringBuffer buf = new StringBuffer(500 + (setSize * 75));

    buf.append("INSERT INTO ");
    buf.append(tab.getTableName());
    buf.append(" (");

    String colSep = "";
    for (Iterator iter = specifiedSet.iterator(); iter.hasNext(); ) {
      buf.append(colSep);
      Object key = iter.next();
      buf.append(key);
      colSep = ", ";
    }

    buf.append(")");

    return buf.toString();
  }

  // ========================= BEHAVIOR

  @Override
  public boolean isRootTableAliasAllowed(SQLTranslator translator)
    throws NullPointerException
  {
    LogUtilities logUtils = LogUtilities.entering(
      LOGGER, CLASS, "isRootTableAliasAllowed(...)"
    );
    try {
      // A null translator fails here with NullPointerException.
      return translator.isInsertTableAliasAllowed();
    }
    finally {
      logUtils.exiting(LOGGER, CLASS, "isRootTableAliasAllowed(...)");
     }
  }

  public SQLInserter prepare(Connection conn, SQLTranslator trans)
    throws NullPointerException, SQLException
  {
    LogUtilities logUtils = LogUtilities.entering(LOGGER, CLASS, "prepare(...)");
    try {
      if (conn == null || trans == null)
        throw new NullPointerException(
          "Neither of the specified parameters may be null.  " +
          "conn=[ " + conn + " ], trans=[ " + trans + " ]"
        );

      boolean insertAliasAllowed = isRootTableAliasAllowed(trans);

      SQLTable tab = getSQLTable();
      SQLQueryEngine engine = tab.getSQLQueryEngine();
      SortedSet specifiedSet = getPropertySet();
      int setSize = specifiedSet.size();

      // An empty property set builds no SQL and prepares no statement.
      if (setSize == 0)
        return new SQLInserter(this);

      StringBuffer buf = new StringBuffer(500 + (setSize * 75));

      // NOTE THAT THE ALIAS HERE IS OPTIONAL!
      //      IT DEPENDS ON THE REQUIREMENTS OF THE TRANSLATOR

      String tableAlias = null;
      // The alias is used only when the translator allows it; otherwise tableAlias stays null and
      // is passed as null to both engine calls.
      if (insertAliasAllowed) tableAlias = getTableAlias(0);

      buf.append("INSERT INTO ");
      buf.append(tab.getTableName());

      if (tableAlias != null)
        buf.append(" ")
           .append(tableAlias);

      buf.append(" (");

      int writeColumns = engine.appendWriteColumns(
        buf, tableAlias, specifiedSet, trans
      );

      // Fails before any statement is prepared, so nothing is left open when the engine writes no
      // column.
      if (writeColumns == 0)
        throw new IllegalArgumentException(
          "The specified property set does not contain any writable properties " +
          "for the backing SQLTable.  " +
          "setSize=[ " + setSize + " ], set=[ " + specifiedSet + " ], " +
          "writeProperties=[ " + tab.getWriteProperties() + " ]"
        );

      buf.append(") VALUES (");
      int writeColumns2 = engine.appendWriteInserters(
        buf, tableAlias, specifiedSet, trans
      );

      // The value list must have exactly one entry per column written above; a mismatch stops here
      // before the SQL is prepared.
      if (writeColumns2 != writeColumns)
        throw new IllegalStateException(
          "Inconsistent return values between appendWriteColumns() and appendWriteInserters() " +
          "for specified property set.  " +
          "appendWriteColumnCount=[ " + writeColumns + " ], " +
          "appendWriteInsertersCount=[ " + writeColumns2 + " ], " +
          "specifiedProperties=[ " + specifiedSet + " ]"
        );

      buf.append(")");

      String sql = buf.toString();

      if (logUtils.isLoggable(LOGGER, Level.FINE))
        logUtils.fine(LOGGER, "PREPARED INSERT: " + sql);

      // The prepared statement passes to the returned SQLInserter, and nothing in this method
      // closes it.
      PreparedStatement insertStmt = conn.prepareStatement(sql);

      SQLInserter inserter = new SQLInserter(this, insertStmt);

      return inserter;
    }
    finally {
      logUtils.exiting(LOGGER, CLASS, "prepare(...)");
    }
  }

}
