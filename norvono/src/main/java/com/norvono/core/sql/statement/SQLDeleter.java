/*
 * Binds criteria values into a prepared DELETE statement and runs it either once or as a JDBC
 * batch. Criteria live in two parallel lists: one SQLWriter per slot, fixed at construction, and
 * one ReadableHandle per slot, set by the criteria(...) overloads and cleared by resetCriteria().
 * execute() and batch() both walk the lists in step. Each writer binds its value starting at the
 * parameter index returned by the previous writer. batch() then queues the bound row, and
 * executeBatch() sends the queue. batchCount keeps direct execution and batching apart, and
 * close() ends further use. Every method wraps its work in LogUtilities entering/exiting calls
 * inside try/finally.
 */
package com.norvono.core.sql.statement;

import com.norvono.core.CoreUtilities;
import com.norvono.core.handle.BooleanHandle;
import com.norvono.core.handle.ByteHandle;
import com.norvono.core.handle.DoubleHandle;
import com.norvono.core.handle.FloatHandle;
import com.norvono.core.handle.IntegerHandle;
import com.norvono.core.handle.LongHandle;
import com.norvono.core.handle.ObjectHandle;
import com.norvono.core.handle.ReadableHandle;
import com.norvono.core.handle.ShortHandle;
import com.norvono.core.sql.writer.SQLWriter;
import com.norvono.core.util.logging.LogUtilities;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class SQLDeleter {

  // ========================= CONSTANTS

  private static final Class CLASS = SQLDeleter.class;
  private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);

  // ========================= INSTANCE VARIABLES

  private SQLDelete delete;
  /**
   * Owned by this instance and closed by close(). After that, every method except the getters,
   * isClosed() and close() itself throws IllegalStateException.
   */
  private PreparedStatement statement;
  /**
   * One SQLWriter per criteria slot, in binding order; its size fixes the number of slots.
   */
  private List criteriaWriters;
  /**
   * Parallel to criteriaWriters and the same size; slot i holds the ReadableHandle that writer i
   * binds, or null when unset. Neither batch() nor execute() clears it, so a following row reuses
   * any slot that is not set again.
   */
  private List criteriaValues;
  /**
   * Rows queued with addBatch() since construction or the last executeBatch() or close(). A
   * nonzero value blocks execute(), and zero blocks executeBatch().
   */
  private int batchCount;
  /**
   * Set only by close(), and only after the statement closed without throwing.
   */
  private boolean closed;

  // ========================= CONSTRUCTION

  SQLDeleter(
    SQLDelete delete, PreparedStatement statement, List criteriaWriters
  ) throws NullPointerException
  {
    LogUtilities logUtils = LogUtilities.entering(
      LOGGER, CLASS, "getFirstPropertyKey(...)"
    );
    try {
      // All three arguments are required, and the check runs before any field is assigned.
      if (delete == null || statement == null || criteriaWriters == null)
        throw new NullPointerException(
          "None of the specified parameters may be null.  " +
          "delete=[ " + delete + " ], " +
          "statement=[ " + statement + " ], " +
          "criteriaWriters=[ " + criteriaWriters + " ]"
        );

      this.delete = delete;
      this.statement = statement;
      this.closed = false;
      this.delete.getWhereClause();
      this.criteriaWriters = criteriaWriters;

      int count = this.criteriaWriters.size();

      // Pre-fills one null per writer so that set(index, ...) in criteria(...) works for every
      // valid index; for example, three writers give [null, null, null].
      List values = new ArrayList(count);
      for (int i = 0; i < count; i++)
        values.add(null);
      this.criteriaValues = values;
    }
    finally {
      logUtils.exiting(LOGGER, CLASS, "getFirstPropertyKey(...)");
    }
  }

  // ========================= ACCESS

  public SQLDelete getSQLDelete() {
    LogUtilities logUtils = LogUtilities.entering(
      LOGGER, CLASS, "getSQLDelete()"
    );
    try {
      return delete;
    }
    finally {
      logUtils.exiting(LOGGER, CLASS, "getSQLDelete()");
    }
  }

  public int getBatchCount() {
    LogUtilities logUtils = LogUtilities.entering(
      LOGGER, CLASS, "getBatchCount()"
    );
    try {
      return batchCount;
    }
    finally {
      logUtils.exiting(LOGGER, CLASS, "getBatchCount()");
    }
  }

  // ========================= STATE

  public boolean isClosed() {
    LogUtilities logUtils = LogUtilities.entering(
      LOGGER, CLASS, "isClosed()"
    );
    try {
      return closed;
    }
    finally {
      logUtils.exiting(LOGGER, CLASS, "isClosed()");
    }
  }

  /**
   * Guard run first by every method that stores, binds or executes criteria.
   */
  protected void assertNotClosed() throws IllegalStateException {
    LogUtilities logUtils = LogUtilities.entering(
      LOGGER, CLASS, "assertNotClosed()"
    );
    try {
      if (isClosed())
        throw new IllegalStateException(
          "This instance has already been closed."
        );
    }
    finally {
      logUtils.exiting(LOGGER, CLASS, "assertNotClosed()");
    }
  }

  /**
   * Stores the handle in slot index without binding it; binding happens later in execute() or
   * batch(). Returns this so calls chain, as in criteria(0, 5).criteria(1, name).batch().
   */
  public SQLDeleter criteria(int index, ReadableHandle handle)
    throws NullPointerException, IndexOutOfBoundsException, IllegalStateException
  {
    LogUtilities logUtils = LogUtilities.entering(
      LOGGER, CLASS, "criteria(int,ReadableHandle)"
    );
    try {
      assertNotClosed();

      if (handle == null)
        throw new NullPointerException(
          "The specified handle cannot be null."
        );

      // Valid indexes run from 0 to the slot count minus one; with two writers, index 2 throws.
      if (index < 0 || index >= criteriaValues.size())
        throw new IndexOutOfBoundsException(
          "The specified index does not refer to a criteria parameter for this instance.  " +
          "index=[ " + index + " ], parameterCount=[ " + criteriaValues.size() + " ]"
        );

      if (statement != null)
        criteriaValues.set(index, handle);
    }
    finally {
      logUtils.exiting(LOGGER, CLASS, "criteria(int,ReadableHandle)");
    }

    return this;
  }

  /**
   * Unlike the handle overload, obj is not null-checked; it is wrapped in an ObjectHandle and
   * stored.
   */
  public SQLDeleter criteria(int index, Object obj)
    throws IndexOutOfBoundsException, IllegalStateException
  {
    LogUtilities logUtils = LogUtilities.entering(
      LOGGER, CLASS, "criteria(int,object)"
    );
    try {
      assertNotClosed();

      if (index < 0 || index >= criteriaValues.size())
        throw new IndexOutOfBoundsException(
          "The specified index does not refer to a criteria parameter for this instance.  " +
          "index=[ " + index + " ], parameterCount=[ " + criteriaValues.size() + " ]"
        );

      if (statement != null)
        criteriaValues.set(index, new ObjectHandle(obj));
    }
    finally {
      logUtils.exiting(LOGGER, CLASS, "criteria(int,object)");
    }

    return this;
  }

  /**
   * Each primitive overload wraps the value in its matching handle and delegates to criteria(int,
   * ReadableHandle), where the closed and index checks run. The handle passed is never null.
   */
  public SQLDeleter criteria(int index, boolean value)
    throws IndexOutOfBoundsException, IllegalStateException
  {
    LogUtilities logUtils = LogUtilities.entering(
      LOGGER, CLASS, "criteria(int,boolean)"
    );
    try {
      return criteria(index, new BooleanHandle(value));
    }
    finally {
      logUtils.exiting(LOGGER, CLASS, "criteria(int,boolean)");
    }
  }

  public SQLDeleter criteria(int index, byte value)
    throws IndexOutOfBoundsException, IllegalStateException
  {
    LogUtilities logUtils = LogUtilities.entering(
      LOGGER, CLASS, "criteria(int,byte)"
    );
    try {
      return criteria(index, new ByteHandle(value));
    }
    finally {
      logUtils.exiting(LOGGER, CLASS, "criteria(int,byte)");
    }
  }

  public SQLDeleter criteria(int index, short value)
    throws IndexOutOfBoundsException, IllegalStateException
  {
    LogUtilities logUtils = LogUtilities.entering(
      LOGGER, CLASS, "criteria(int,short)"
    );
    try {
      return criteria(index, new ShortHandle(value));
    }
    finally {
      logUtils.exiting(LOGGER, CLASS, "criteria(int,short)");
    }
  }

  public SQLDeleter criteria(int index, int value)
    throws IndexOutOfBoundsException, IllegalStateException
  {
    LogUtilities logUtils = LogUtilities.entering(
      LOGGER, CLASS, "criteria(int,int)"
    );
    try {
      return criteria(index, new IntegerHandle(value));
    }
    finally {
      logUtils.exiting(LOGGER, CLASS, "criteria(int,int)");
    }
  }

  public SQLDeleter criteria(int index, long value)
    throws IndexOutOfBoundsException, IllegalStateException
  {
    LogUtilities logUtils = LogUtilities.entering(
      LOGGER, CLASS, "criteria(int,long)"
    );
    try {
      return criteria(index, new LongHandle(value));
    }
    finally {
      logUtils.exiting(LOGGER, CLASS, "criteria(int,long)");
    }
  }

  public SQLDeleter criteria(int index, float value)
    throws IndexOutOfBoundsException, IllegalStateException
  {
    LogUtilities logUtils = LogUtilities.entering(
      LOGGER, CLASS, "criteria(int,float)"
    );
    try {
      return criteria(index, new FloatHandle(value));
    }
    finally {
      logUtils.exiting(LOGGER, CLASS, "criteria(int,float)");
    }
  }

  public SQLDeleter criteria(int index, double value)
    throws IndexOutOfBoundsException, IllegalStateException
  {
    LogUtilities logUtils = LogUtilities.entering(
      LOGGER, CLASS, "criteria(int,double)"
    );
    try {
      return criteria(index, new DoubleHandle(value));
    }
    finally {
      logUtils.exiting(LOGGER, CLASS, "criteria(int,double)");
    }
  }

  /**
   * Sets every slot back to null but keeps the slot count, so later binding hands null values to
   * the writers until new criteria are set.
   */
  public SQLDeleter resetCriteria() throws IllegalStateException {
    LogUtilities logUtils = LogUtilities.entering(
      LOGGER, CLASS, "resetCriteria()"
    );
    try {
      assertNotClosed();

      if (statement != null) {
        for (ListIterator iter = criteriaValues.listIterator(); iter.hasNext(); ) {
          iter.next();
          iter.set(null);
        }
      }
    }
    finally {
      logUtils.exiting(LOGGER, CLASS, "resetCriteria()");
    }

    return this;
  }

  /**
   * Binds the current criteria, queues them as one batch row with addBatch(), then increments
   * batchCount. The stored values stay in place.
   */
  public SQLDeleter batch() throws SQLException, IllegalStateException {
    LogUtilities logUtils = LogUtilities.entering(
      LOGGER, CLASS, "batch()"
    );
    try {
      assertNotClosed();

      // JDBC parameter indexes start at 1. Each writer receives the index returned by the previous
      // writer's sqlWrite, so a writer's return value decides where the next one begins binding.
      int count = 1;

      if (statement != null) {
        Iterator iter = criteriaWriters.iterator();
        Iterator iter2 = criteriaValues.iterator();
        // Only iter is tested because both lists have the same size from construction, so iter2
        // keeps pace.
        while (iter.hasNext()) {
          SQLWriter writer = (SQLWriter)iter.next();
          // A slot never assigned, or cleared by resetCriteria(), is null.
          ReadableHandle value = (ReadableHandle)iter2.next();

          if (logUtils.isLoggable(LOGGER, Level.FINEST))
            logUtils.finest(LOGGER, "DELETE BATCH CRITERIA (" + count + "): " + ((value == null) ? null : value.getValue()));

          count = writer.sqlWrite(value, count, statement);
        }

        statement.addBatch();
      }

      batchCount++;
    }
    finally {
      logUtils.exiting(LOGGER, CLASS, "batch()");
    }

    return this;
  }

  public int execute() throws SQLException, IllegalStateException {
    LogUtilities logUtils = LogUtilities.entering(
      LOGGER, CLASS, "execute()"
    );
    try {
      assertNotClosed();

      // Direct execution is refused while rows are queued. executeBatch() must run first, and it
      // resets batchCount to zero.
      if (getBatchCount() > 0)
        throw new IllegalStateException(
          "Cannot bind and execute directly since there are pending batched statements.  " +
          "batchCount=[ " + getBatchCount() + " ]"
        );

      int count = 1;

      if (statement == null) return 0;

      Iterator iter = criteriaWriters.iterator();
      Iterator iter2 = criteriaValues.iterator();
      while (iter.hasNext()) {
        SQLWriter writer = (SQLWriter)iter.next();
        ReadableHandle value = (ReadableHandle)iter2.next();

        if (logUtils.isLoggable(LOGGER, Level.FINEST))
            logUtils.finest(LOGGER, "DELETE BIND CRITERIA (" + count + "): " + ((value == null) ? null : value.getValue()));

        count = writer.sqlWrite(value, count, statement);
      }

      // count is reused to hold the affected-row count returned by executeUpdate().
      count = statement.executeUpdate();

      logUtils.fine(LOGGER, "DELETE COUNT = " + count);

      return count;
    }
    finally {
      logUtils.exiting(LOGGER, CLASS, "execute()");
    }
  }

  public int[] executeBatch() throws SQLException, IllegalStateException {
    LogUtilities logUtils = LogUtilities.entering(
      LOGGER, CLASS, "executeBatch()"
    );
    try {
      assertNotClosed();

      // Requires at least one batch() call since the last executeBatch().
      if (getBatchCount() == 0)
        throw new IllegalStateException(
          "Cannot execute the batch since there are no pending batched statements.  " +
          "batchCount=[ " + getBatchCount() + " ]"
        );

      if (statement != null) {
        // batchCount is cleared before executeBatch() runs, so it is already zero if the driver
        // throws.
        batchCount = 0;
        return statement.executeBatch();
      }

      batchCount = 0;
      return null;
    }
    finally {
      logUtils.exiting(LOGGER, CLASS, "executeBatch()");
    }
  }


  /**
   * A second call returns at once. closed and batchCount change only after statement.close()
   * returns, so if that call throws, the instance stays open.
   */
  public void close() throws SQLException {
    LogUtilities logUtils = LogUtilities.entering(
      LOGGER, CLASS, "close()"
    );
    try {
      if (isClosed()) return;

      if (statement == null) return;

      statement.close();

      closed = true;
      batchCount = 0;
    }
    finally {
      logUtils.exiting(LOGGER, CLASS, "close()");
    }
  }

}
