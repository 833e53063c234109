/*
 * Binds column values and WHERE-criteria parameters to a prepared SQL update statement, then runs
 * it once or as a JDBC batch. Callers fill a name-sorted map of property handles through the
 * values overloads and set positional criteria handles through the criteria overloads. They then
 * call execute for a single run, or call batch once per row followed by executeBatch. Binding
 * places the values first, starting at JDBC parameter 1, and each criteria writer continues from
 * the index the previous step returned. An updater built without a statement accepts the same
 * calls but binds nothing, and after close every method except the getters and close throws
 * IllegalStateException.
 */
package com.norvono.core.sql.statement;

import com.norvono.core.CoreUtilities;
import com.norvono.core.beans.BeanUtilities;
import com.norvono.core.beans.DynamicBean;
import com.norvono.core.handle.BooleanHandle;
import com.norvono.core.handle.ByteHandle;
import com.norvono.core.handle.DoubleHandle;
import com.norvono.core.handle.FloatHandle;
import com.norvono.core.handle.IntegerHandle;
import com.norvono.core.handle.LongHandle;
import com.norvono.core.handle.ObjectHandle;
import com.norvono.core.handle.ReadableHandle;
import com.norvono.core.handle.ShortHandle;
import com.norvono.core.security.UserContext;
import com.norvono.core.sql.SQLQueryEngine;
import com.norvono.core.sql.writer.SQLWriter;
import com.norvono.core.util.logging.LogUtilities;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Only code in the same package can construct this class. Bound values and criteria persist
 * between calls, so each batched row reuses whatever the previous row left unless a reset method
 * or a later binding replaces it.
 */
public final class SQLUpdater {

  private static final Class CLASS = SQLUpdater.class;
  private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);

  // - CONSTANTS ---------------------------------------------------------------

  private static final SortedSet EMPTY_SORTED_SET = Collections.unmodifiableSortedSet(new TreeSet());

  // - MEMBER VARIABLES --------------------------------------------------------

  private SQLUpdate update;
  /**
   * When null, every binding method keeps its null checks and closed check but stores nothing, and
   * execute, executeBatch and close skip JDBC work.
   */
  private PreparedStatement statement;
  /**
   * Holds one writer per criteria parameter, matched by position with criteriaValues. Both lists
   * must stay the same size because batch and execute walk them in step.
   */
  private List criteriaWriters;
  /**
   * A TreeMap, so bindColumns receives the entries ordered by property name rather than in
   * insertion order. It is null in the statement-less constructor, which is safe only because
   * every use is guarded by statement != null.
   */
  private SortedMap valueMap;
  /**
   * Slots stay null until criteria sets them. A null slot is passed to its writer as a null
   * handle.
   */
  private List criteriaValues;
  /**
   * Counts batch() calls since the last executeBatch or close. It also increments without a
   * statement, so executeBatch's pending-row check behaves the same in both modes.
   */
  private int batchCount;
  private boolean closed;

  // - CONSTRUCTORS ------------------------------------------------------------

  SQLUpdater(SQLUpdate update) throws NullPointerException {

    final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "SQLUpdater(SQLUpdate)");

    try {
      if (update == null) {
        throw new NullPointerException("The specified parameter may not be null.");
      }

      // Leaves the statement and both collections null. This puts the instance in the no-op mode
      // that every other method checks for.
      this.update = update;
      statement = null;
      valueMap = null;
      closed = false;
      criteriaValues = null;
      criteriaWriters = null;
    } finally {
      utilities.exiting(LOGGER, CLASS, "SQLUpdater(SQLUpdate)");
    }
  }

  /**
   * All three arguments are required. The criteriaWriters list is kept as given, so a caller that
   * changes it later also changes what batch and execute iterate over.
   */
  SQLUpdater(SQLUpdate update, PreparedStatement statement, List criteriaWriters) throws NullPointerException {

    final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "SQLUpdater(SQLUpdate,PreparedStatement,List)");

    try {
      if (update == null || statement == null || criteriaWriters == null) {
        throw new NullPointerException("None of the specified parameters may be null.  update=[ " + update + " ], " + "statement=[ " + statement + " ], criteriaWriters=[ " + criteriaWriters + " ]");
      }

      this.update = update;
      this.statement = statement;
      valueMap = new TreeMap();
      closed = false;
      this.update.getWhereClause();
      this.criteriaWriters = criteriaWriters;

      final int writerCount = this.criteriaWriters.size();
      final List valueList = new ArrayList(writerCount);

      // An ArrayList created with a capacity still has size 0, and set(index) would throw on it.
      // Filling it with nulls gives one settable slot per writer, for example three writers give
      // [null, null, null], so indices 0 to 2 are valid.
      for (int i = 0; i < writerCount; i++) {
        valueList.add(null);
      }

      criteriaValues = valueList;
    } finally {
      utilities.exiting(LOGGER, CLASS, "SQLUpdater(SQLUpdate,PreparedStatement,List)");
    }
  }

  // - PUBLIC METHODS ----------------------------------------------------------

  public SQLUpdate getSQLUpdate() {

    final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "getSQLUpdate()");

    try {
      return update;
    } finally {
      utilities.exiting(LOGGER, CLASS, "getSQLUpdate()");
    }
  }

  public int getBatchCount() {

    final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "getBatchCount()");

    try {
      return batchCount;
    } finally {
      utilities.exiting(LOGGER, CLASS, "getBatchCount()");
    }
  }

  public boolean isClosed() {

    final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "isClosed()");

    try {
      return closed;
    } finally {
      utilities.exiting(LOGGER, CLASS, "isClosed()");
    }
  }

  /**
   * Called first by every binding and executing method, so no state changes occur on a closed
   * instance.
   */
  protected void assertNotClosed() throws IllegalStateException {

    final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "assertNotClosed()");

    try {
      if (isClosed()) {
        throw new IllegalStateException("This instance has already been closed.");
      }
    } finally {
      utilities.exiting(LOGGER, CLASS, "assertNotClosed()");
    }
  }

  /**
   * Takes one readable handle per property of the update's property set from the bean. A handle
   * replaces any earlier entry with the same name, and entries for other names remain. Unlike
   * values(Map), this method does not prune keys afterward.
   */
  public SQLUpdater values(DynamicBean bean) throws NullPointerException, IllegalStateException {

    final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "values(DynamicBean)");

    try {
      assertNotClosed();

      if (bean == null) {
        throw new NullPointerException("The specified parameter may not be null.");
      }

      // Without a statement the bean is still null-checked, but its handles are never read.
      if (statement != null) {

        final Map values = BeanUtilities.getReadablePropertyHandles(bean, getSQLUpdate().getPropertySet());

        for (Iterator iterator = values.entrySet().iterator(); iterator.hasNext(); ) {

          final Map.Entry entry = (Map.Entry) iterator.next();
          final String key = (String) entry.getKey();

          // Stops at the first null key or handle. Entries already put into valueMap before that
          // point stay there.
          if (key == null) {
            throw new NullPointerException("At least one of the specified keys is null.");
          }

          final ReadableHandle value = (ReadableHandle) entry.getValue();

          if (value == null) {
            throw new NullPointerException("The handle for the key was null.  key=[ " + key + " ]");
          }

          valueMap.put(key, value);

          if (utilities.isLoggable(LOGGER, Level.FINE)) {
            utilities.fine(LOGGER, "BINDING VALUE: " + key + " / " + value.getValue());
          }
        }
      }

      return this;
    } finally {
      utilities.exiting(LOGGER, CLASS, "values(DynamicBean)");
    }
  }

  /**
   * A null context is ignored rather than rejected. Otherwise the primary user name goes to each
   * user-audit property of the table, and the value is routed through values(String,Object).
   */
  public SQLUpdater values(UserContext userContext) throws NullPointerException, IllegalStateException {

    final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "values(UserContext)");

    try {
      assertNotClosed();

      if (userContext == null) {
        return this;
      }

      if (statement != null) {

        final String userTag = userContext.getPrimaryUserName();

        // Each audit name goes through the String,Object overload, so names outside the update's
        // property set are silently skipped and the user name is wrapped in an ObjectHandle.
        for (Iterator iter = update.getSQLTable().getUserAuditProperties().iterator(); iter.hasNext(); ) {
          values((String) iter.next(), userTag);
        }
      }

      return this;
    } finally {
      utilities.exiting(LOGGER, CLASS, "values(UserContext)");
    }
  }

  /**
   * Keys must be Strings and values ReadableHandles, otherwise the casts throw ClassCastException.
   * A failure partway through leaves earlier entries already stored.
   */
  public SQLUpdater values(Map values) throws NullPointerException, IllegalStateException {

    final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "values(Map)");

    try {
      assertNotClosed();

      if (values == null) {
        throw new NullPointerException("The specified parameter may not be null.");
      }

      if (statement != null) {
        for (Iterator iterator = values.entrySet().iterator(); iterator.hasNext(); ) {

          final Map.Entry entry = (Map.Entry) iterator.next();
          final String key = (String) entry.getKey();

          if (key == null) {
            throw new NullPointerException("At least one of the specified keys is null.");
          }

          final ReadableHandle value = (ReadableHandle) entry.getValue();

          if (value == null) {
            throw new NullPointerException("The handle for the key was null.  key=[ " + key + " ]");
          }

          valueMap.put(key, value);

          if (utilities.isLoggable(LOGGER, Level.FINE)) {
            utilities.fine(LOGGER, "BINDING VALUE: " + key + " / " + value.getValue());
          }
        }

        // Runs after all puts and drops every key not in the update's property set, including keys
        // bound by earlier calls. A map holding {a, b, x} where the set is {a, b} leaves only a
        // and b.
        valueMap.keySet().retainAll(getSQLUpdate().getPropertySet());
      }

      return this;
    } finally {
      utilities.exiting(LOGGER, CLASS, "values(Map)");
    }
  }

  /**
   * A name outside the update's property set is accepted without error and ignored, so a misspelt
   * property binds nothing.
   */
  public SQLUpdater values(String propertyName, ReadableHandle handle) throws NullPointerException, IllegalStateException {

    final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "values(String,ReadableHandle)");

    try {
      assertNotClosed();

      if (propertyName == null || handle == null) {
        throw new NullPointerException("Neither of the specified parameters may be null.  propertyName=[ " + propertyName + " ], handle=[ " + handle + " ]");
      }

      if (statement != null && getSQLUpdate().getPropertySet().contains(propertyName)) {
        valueMap.put(propertyName, handle);

        if (utilities.isLoggable(LOGGER, Level.FINE)) {
          utilities.fine(LOGGER, "BINDING VALUE: " + propertyName + " / " + handle.getValue());
        }
      }

      return this;
    } finally {
      utilities.exiting(LOGGER, CLASS, "values(String,ReadableHandle)");
    }
  }

  /**
   * A null propertyValue is allowed and stored as an ObjectHandle wrapping null. Only a null name
   * is rejected.
   */
  public SQLUpdater values(String propertyName, Object propertyValue) throws NullPointerException, IllegalStateException {

    final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "values(String,Object)");

    try {
      assertNotClosed();

      if (propertyName == null) {
        throw new NullPointerException("The specified property name may not be null.");
      }

      if (statement != null && getSQLUpdate().getPropertySet().contains(propertyName)) {
        valueMap.put(propertyName, new ObjectHandle(propertyValue));

        if (utilities.isLoggable(LOGGER, Level.FINE)) {
          utilities.fine(LOGGER, "BINDING VALUE: " + propertyName + " / " + propertyValue);
        }
      }

      return this;
    } finally {
      utilities.exiting(LOGGER, CLASS, "values(String,Object)");
    }
  }

  /**
   * Each primitive overload wraps its value in the matching handle type and delegates. The closed,
   * null-name and property-set checks therefore all happen in values(String,ReadableHandle).
   */
  public SQLUpdater values(String propertyName, boolean propertyValue) throws NullPointerException, IllegalStateException {

    final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "values(String,boolean)");

    try {
      return values(propertyName, new BooleanHandle(propertyValue));
    } finally {
      utilities.exiting(LOGGER, CLASS, "values(String,boolean)");
    }
  }

  public SQLUpdater values(String propertyName, byte propertyValue) throws NullPointerException, IllegalStateException {

    final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "values(String,byte)");

    try {
      return values(propertyName, new ByteHandle(propertyValue));
    } finally {
      utilities.exiting(LOGGER, CLASS, "values(String,byte)");
    }
  }

  public SQLUpdater values(String propertyName, short propertyValue) throws NullPointerException, IllegalStateException {

    final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "values(String,short)");

    try {
      return values(propertyName, new ShortHandle(propertyValue));
    } finally {
      utilities.exiting(LOGGER, CLASS, "values(String,short)");
    }
  }

  public SQLUpdater values(String propertyName, int propertyValue) throws NullPointerException, IllegalStateException {

    final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "values(String,int)");

    try {
      return values(propertyName, new IntegerHandle(propertyValue));
    } finally {
      utilities.exiting(LOGGER, CLASS, "values(String,int)");
    }
  }

  public SQLUpdater values(String propertyName, long propertyValue) throws NullPointerException, IllegalStateException {

    final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "values(String,long)");

    try {
      return values(propertyName, new LongHandle(propertyValue));
    } finally {
      utilities.exiting(LOGGER, CLASS, "values(String,long)");
    }
  }

  public SQLUpdater values(String propertyName, float propertyValue) throws NullPointerException, IllegalStateException {

    final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "values(String,float)");

    try {
      return values(propertyName, new FloatHandle(propertyValue));
    } finally {
      utilities.exiting(LOGGER, CLASS, "values(String,float)");
    }
  }

  public SQLUpdater values(String propertyName, double propertyValue) throws NullPointerException, IllegalStateException {

    final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "values(String,double)");

    try {
      return values(propertyName, new DoubleHandle(propertyValue));
    } finally {
      utilities.exiting(LOGGER, CLASS, "values(String,double)");
    }
  }

  /**
   * Empties the value map only. Criteria slots keep their handles, and batchCount is not touched.
   */
  public SQLUpdater resetValues() throws IllegalStateException {

    final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "resetValues()");

    try {
      assertNotClosed();

      if (statement != null) {
        valueMap.clear();
      }

      return this;
    } finally {
      utilities.exiting(LOGGER, CLASS, "resetValues()");
    }
  }

  /**
   * parameterIndex is a zero-based position in the criteria list, not a JDBC parameter index. With
   * two writers only 0 and 1 are valid, and 2 or -1 throws IndexOutOfBoundsException.
   */
  public SQLUpdater criteria(int parameterIndex, ReadableHandle handle) throws NullPointerException, IndexOutOfBoundsException, IllegalStateException {

    final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "criteria(int,ReadableHandle)");

    try {
      assertNotClosed();

      if (handle == null) {
        throw new NullPointerException("The specified handle cannot be null.");
      }

      if (statement != null) {
        // The range check happens only when a statement exists. In no-op mode any index, even a
        // negative one, is accepted and ignored.
        if (parameterIndex < 0 || parameterIndex >= criteriaValues.size()) {
          throw new IndexOutOfBoundsException("The specified index does not refer to a criteria parameter for this instance.  index=[ " + parameterIndex + " ]" + ", parameterCount=[ " + criteriaValues.size() + " ]");
        }

        criteriaValues.set(parameterIndex, handle);

        if (utilities.isLoggable(LOGGER, Level.FINE)) {
          utilities.fine(LOGGER, "BINDING CRITERIA: " + parameterIndex + " / " + handle.getValue());
        }
      }

      return this;
    } finally {
      utilities.exiting(LOGGER, CLASS, "criteria(int,ReadableHandle)");
    }
  }

  /**
   * Unlike the handle overload, this accepts a null value and stores it as an ObjectHandle
   * wrapping null, which is distinct from an unset null slot.
   */
  public SQLUpdater criteria(int parameterIndex, Object parameterValue) throws IndexOutOfBoundsException, IllegalStateException {

    final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "criteria(int,Object)");

    try {
      assertNotClosed();

      if (statement != null) {
        if (parameterIndex < 0 || parameterIndex >= criteriaValues.size()) {
          throw new IndexOutOfBoundsException("The specified index does not refer to a criteria parameter for this instance.  index=[ " + parameterIndex + " ]" + ", parameterCount=[ " + criteriaValues.size() + " ]");
        }

        criteriaValues.set(parameterIndex, new ObjectHandle(parameterValue));

        if (utilities.isLoggable(LOGGER, Level.FINE)) {
          utilities.fine(LOGGER, "BINDING CRITERIA: " + parameterIndex + " / " + parameterValue);
        }
      }

      return this;
    } finally {
      utilities.exiting(LOGGER, CLASS, "criteria(int,Object)");
    }
  }

  /**
   * The primitive overloads wrap their value and delegate, so the index check and closed check
   * come from criteria(int,ReadableHandle).
   */
  public SQLUpdater criteria(int parameterIndex, boolean parameterValue) throws IndexOutOfBoundsException, IllegalStateException {

    final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "criteria(int,boolean)");

    try {
      return criteria(parameterIndex, new BooleanHandle(parameterValue));
    } finally {
      utilities.exiting(LOGGER, CLASS, "criteria(int,boolean)");
    }
  }

  public SQLUpdater criteria(int parameterIndex, byte parameterValue) throws IndexOutOfBoundsException, IllegalStateException {

    final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "criteria(int,byte)");

    try {
      return criteria(parameterIndex, new ByteHandle(parameterValue));
    } finally {
      utilities.exiting(LOGGER, CLASS, "criteria(int,byte)");
    }
  }

  public SQLUpdater criteria(int parameterIndex, short parameterValue) throws IndexOutOfBoundsException, IllegalStateException {

    final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "criteria(int,short)");

    try {
      return criteria(parameterIndex, new ShortHandle(parameterValue));
    } finally {
      utilities.exiting(LOGGER, CLASS, "criteria(int,short)");
    }
  }

  public SQLUpdater criteria(int parameterIndex, int parameterValue) throws IndexOutOfBoundsException, IllegalStateException {

    final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "criteria(int,int)");

    try {
      return criteria(parameterIndex, new IntegerHandle(parameterValue));
    } finally {
      utilities.exiting(LOGGER, CLASS, "criteria(int,int)");
    }
  }

  public SQLUpdater criteria(int parameterIndex, long parameterValue) throws IndexOutOfBoundsException, IllegalStateException {

    final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "criteria(int,long)");

    try {
      return criteria(parameterIndex, new LongHandle(parameterValue));
    } finally {
      utilities.exiting(LOGGER, CLASS, "criteria(int,long)");
    }
  }

  public SQLUpdater criteria(int parameterIndex, float parameterValue) throws IndexOutOfBoundsException, IllegalStateException {

    final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "criteria(int,float)");

    try {
      return criteria(parameterIndex, new FloatHandle(parameterValue));
    } finally {
      utilities.exiting(LOGGER, CLASS, "criteria(int,float)");
    }
  }

  public SQLUpdater criteria(int parameterIndex, double parameterValue) throws IndexOutOfBoundsException, IllegalStateException {

    final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "criteria(int,double)");

    try {
      return criteria(parameterIndex, new DoubleHandle(parameterValue));
    } finally {
      utilities.exiting(LOGGER, CLASS, "criteria(int,double)");
    }
  }

  public SQLUpdater resetCriteria() throws IllegalStateException {

    final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "resetCriteria()");

    try {
      assertNotClosed();

      if (statement != null) {
        // Sets each slot back to null without removing it, so the list size and valid indices stay
        // matched to the writers.
        for (ListIterator iter = criteriaValues.listIterator(); iter.hasNext(); ) {
          iter.next();

          iter.set(null);
        }
      }

      return this;
    } finally {
      utilities.exiting(LOGGER, CLASS, "resetCriteria()");
    }
  }

  /**
   * Binds the current values and criteria and queues them as one row with addBatch. Nothing is
   * cleared afterward, so the next row starts from the same bindings.
   */
  public SQLUpdater batch() throws SQLException, IllegalStateException {

    final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "batch()");

    try {
      assertNotClosed();

      if (statement != null) {

        final SQLQueryEngine queryEngine = getSQLUpdate().getSQLTable().getSQLQueryEngine();

        if (utilities.isLoggable(LOGGER, Level.FINEST)) {

          // The buffer capacity is only a size guess of 50 characters per bound value. The loop
          // runs only when FINEST logging is enabled.
          final StringBuilder buffer = new StringBuilder(50 * valueMap.size());
          String separator = "";

          for (Iterator entryIterator = valueMap.entrySet().iterator(); entryIterator.hasNext(); ) {

            final Map.Entry entry = (Map.Entry) entryIterator.next();

            buffer.append(separator);
            buffer.append(entry.getKey());
            buffer.append("=[ ").append(((ReadableHandle) entry.getValue()).getValue()).append(" ]");
            separator = ", ";
          }

          utilities.finest(LOGGER, "UPDATE BATCH VALUES: " + buffer.toString());
        }

        // Value binding starts at 1 because JDBC parameters are one-based. The index returned by
        // bindColumns is where criteria binding begins.
        int columnIndex = queryEngine.bindColumns(statement, 1, valueMap);

        // The two iterators advance together, controlled only by the writer iterator. This relies
        // on the constructor making both lists the same length.
        for (Iterator writerIterator = criteriaWriters.iterator(), valueIterator = criteriaValues.iterator(); writerIterator.hasNext(); ) {

          final SQLWriter sqlWriter = (SQLWriter) writerIterator.next();
          final ReadableHandle criteria = (ReadableHandle) valueIterator.next();

          if (utilities.isLoggable(LOGGER, Level.FINEST)) {
            utilities.finest(LOGGER, "UPDATE BATCH CRITERIA (" + columnIndex + "): " + ((criteria == null) ? null : criteria.getValue()));
          }

          // Each writer binds its handle at the given index and returns the index the next writer
          // should use. A writer can therefore consume more than one parameter.
          columnIndex = sqlWriter.sqlWrite(criteria, columnIndex, statement);
        }

        statement.addBatch();
      }

      // Counted even without a statement, so a later execute still refuses to run while rows are
      // pending.
      batchCount++;

      return this;
    } finally {
      utilities.exiting(LOGGER, CLASS, "batch()");
    }
  }

  /**
   * Binds the same way as batch, then runs the statement directly. It refuses to run while batched
   * rows are pending, so a direct run never mixes with queued rows.
   */
  public int execute() throws SQLException, IllegalStateException {

    final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "execute()");

    try {
      assertNotClosed();

      if (getBatchCount() > 0) {
        throw new IllegalStateException("Cannot bind and execute directly since there are pending batched statements.  " + "batchCount=[ " + getBatchCount() + " ]");
      }

      // Without a statement no rows are reported as updated.
      if (statement == null) {
        return 0;
      }

      final SQLQueryEngine queryEngine = getSQLUpdate().getSQLTable().getSQLQueryEngine();

      if (utilities.isLoggable(LOGGER, Level.FINEST)) {

        final StringBuilder buffer = new StringBuilder(50 * valueMap.size());
        String separator = "";

        for (Iterator entryIterator = valueMap.entrySet().iterator(); entryIterator.hasNext(); ) {

          final Map.Entry entry = (Map.Entry) entryIterator.next();

          buffer.append(separator);
          buffer.append(entry.getKey());
          buffer.append("=[ ").append(((ReadableHandle) entry.getValue()).getValue()).append(" ]");
          separator = ", ";
        }

        utilities.finest(LOGGER, "UPDATE BIND VALUES: " + buffer.toString());
      }

      int columnIndex = queryEngine.bindColumns(statement, 1, valueMap);

      for (Iterator writerIterator = criteriaWriters.iterator(), valueIterator = criteriaValues.iterator(); writerIterator.hasNext(); ) {

        final SQLWriter sqlWriter = (SQLWriter) writerIterator.next();
        final ReadableHandle criteria = (ReadableHandle) valueIterator.next();

        if (utilities.isLoggable(LOGGER, Level.FINEST)) {
          utilities.finest(LOGGER, "UPDATE BIND CRITERIA (" + columnIndex + "): " + ((criteria == null) ? null : criteria.getValue()));
        }

        columnIndex = sqlWriter.sqlWrite(criteria, columnIndex, statement);
      }

      // The returned count is the driver's row count from executeUpdate for this single run.
      int value = statement.executeUpdate();

      utilities.fine(LOGGER, "UPDATE COUNT =  " + value);

      return value;
    } finally {
      utilities.exiting(LOGGER, CLASS, "execute()");
    }
  }

  /**
   * Requires at least one prior batch() call, otherwise it throws IllegalStateException even when
   * a statement exists.
   */
  public int[] executeBatch() throws SQLException, IllegalStateException {

    final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "executeBatch()");

    try {
      assertNotClosed();

      if (getBatchCount() == 0) {
        throw new IllegalStateException("Cannot execute the batch since there are no pending batched statements.  " + "batchCount=[ " + getBatchCount() + " ]");
      }

      if (statement != null) {
        // The count is cleared before the JDBC call. If executeBatch throws, batchCount is already
        // 0 and the failed rows are not reported as pending.
        batchCount = 0;

        return statement.executeBatch();
      } else {
        // In no-op mode this returns null rather than an empty array, so callers must check for
        // null before reading per-row counts.
        batchCount = 0;

        return null;
      }
    } finally {
      utilities.exiting(LOGGER, CLASS, "executeBatch()");
    }
  }

  /**
   * Repeated calls return immediately. Without a statement, the instance is only marked closed.
   */
  public void close() throws SQLException {

    final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "close()");

    try {
      if (isClosed()) {
        return;
      }

      if (statement == null) {
        closed = true;
        return;
      }

      // If statement.close throws, closed stays false and batchCount is unchanged, so a later
      // close call tries again.
      statement.close();
      closed = true;
      batchCount = 0;
    } finally {
      utilities.exiting(LOGGER, CLASS, "close()");
    }
  }
}
