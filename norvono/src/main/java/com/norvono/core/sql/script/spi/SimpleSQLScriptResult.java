/*
 * Holds the rows of a SQL script result in memory and reads them back through a cursor that
 * follows JDBC ResultSet navigation, with typed getters. A producer adds rows with addRow, fills
 * the newest row with setValue, and may set an update count. objectFrozen, a hook of the freezable
 * base, then makes the row list unmodifiable and opens a cursor before the first row. Readers move
 * the cursor with next, absolute, relative and the other positioning methods, which share the
 * currentRow, cursor and currentRead state. Columns are then read by 1-based index, or by a result
 * key that maps to an index. Each getter records whether its value was null for wasNull, and close
 * makes most later calls throw SQLException.
 */
package com.norvono.core.sql.script.spi;

import com.norvono.core.handle.BigDecimalHandle;
import com.norvono.core.handle.BooleanHandle;
import com.norvono.core.handle.ByteHandle;
import com.norvono.core.handle.DoubleHandle;
import com.norvono.core.handle.FloatHandle;
import com.norvono.core.handle.IntegerHandle;
import com.norvono.core.handle.LongHandle;
import com.norvono.core.handle.SQLDateHandle;
import com.norvono.core.handle.SQLTimeHandle;
import com.norvono.core.handle.SQLTimestampHandle;
import com.norvono.core.handle.ShortHandle;
import com.norvono.core.sql.script.SQLScriptResult;
import com.norvono.core.util.AbstractViewFreezable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Row positions follow ResultSet numbering: currentRow is 0 before the first row, 1 to the row
 * count on a row, and row count plus one after the last. The positioning methods that open a fresh
 * iterator leave it just after the row they read.
 */
public class SimpleSQLScriptResult extends AbstractViewFreezable implements
        SQLScriptResult, Serializable {
    /**
     * The list of all result rows.
     */
    private List results;

    /**
     * How many columns per row?
     */
    private int columnCount;

    /**
     * What was the update row count?
     */
    private int updateCount;

    /**
     * Cursor for iterating over {@linkplain #results}.
     */
    private ListIterator cursor;

    /**
     * When writing, what is the current row manipulated by
     * {@linkplain #setValue} and {@linkplain #addRow()}?
     */
    private Object[] currentWrite;

    /**
     * When reading, what is the current row manipulated by
     * {@linkplain #cursor}?
     */
    private Object[] currentRead;

    /**
     * When reading, what row is the current row?
     */
    private int currentRow;

    /**
     * Was the last value read a null value?
     */
    private Boolean wasNull;

    /**
     * Has this object been closed?
     */
    private boolean closed;

    /**
     * A mapping of result keys to column index positions.
     */
    private Map indexMap;

    /**
     * Builds a result with a fixed column count and no result keys, so every lookup by key fails
     * with SQLException; a count of zero is accepted and gives rows with no columns.
     */
    public SimpleSQLScriptResult(int columnCount)
            throws IllegalArgumentException {
        if (columnCount < 0)
            throw new IllegalArgumentException(
                    "The specified column count cannot be negative.  columnCount=[ "
                            + columnCount + " ]");
        this.results = new LinkedList();
        this.columnCount = columnCount;
        // The empty map keeps getResultKeys and getIndexForKey working without a null check.
        this.indexMap = Collections.EMPTY_MAP;
        this.updateCount = 0;
        // No cursor exists until objectFrozen opens one or a positioning method such as first,
        // absolute or beforeFirst replaces it.
        this.cursor = null;
        this.currentWrite = null;
        this.currentRead = null;
        this.currentRow = 0;
        // Null here means no column has been read yet; wasNull() reports that as an error rather
        // than as false.
        this.wasNull = null;
        this.closed = false;
    }

    /**
     * Builds a result whose columns are named by the map's keys, each mapped to a 1-based column
     * index. The column count is the highest index, so {id=1, name=3} gives three columns, and
     * column 2 can then be reached only by number. Two keys may share one index, and an empty map
     * gives zero columns.
     */
    public SimpleSQLScriptResult(Map map)
            throws IllegalArgumentException {
        if (map == null)
            throw new NullPointerException(
                    "The specified parameter cannot be null.");
        int maxIndex = 0;
        Iterator iterator = map.entrySet().iterator();
        String defaultResultKey;
        Map resultMap;
        int intIndex;
        resultMap = new HashMap();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // Keys must be Strings and values Integers, or these casts throw ClassCastException; a
            // null value fails on intValue.
            defaultResultKey = (String) entry.getKey();
            intIndex = ((Integer) entry.getValue()).intValue();
            if (intIndex < 1)
                throw new IllegalArgumentException(
                        "The specified Map contains at least one column index that is less-than one (1).  index=[ "
                                + intIndex
                                + " ], resultKey=[ "
                                + defaultResultKey + " ]");
            if (intIndex > maxIndex)
                maxIndex = intIndex;
            // Copying into a private map, later wrapped unmodifiable, keeps changes to the
            // caller's map from altering key lookup.
            resultMap.put(entry.getKey(), entry.getValue());
        }
        this.results = new LinkedList();
        this.columnCount = maxIndex;
        this.indexMap = Collections.unmodifiableMap(resultMap);
        this.updateCount = 0;
        this.cursor = null;
        this.currentWrite = null;
        this.currentRead = null;
        this.currentRow = 0;
        this.wasNull = null;
        this.closed = false;
    }

    /**
     * Guard called at the top of nearly every reader and positioning method.
     */
    protected void assertNotClosed()
            throws SQLException {
        if (isClosed())
            throw new SQLException("This instance has already been closed.");
    }

    /**
     * Resolves a result key to its 1-based column index. Every key-based getter goes through here,
     * so an unknown key fails before any row or column check.
     */
    public int getIndexForKey(String key)
            throws SQLException {
        assertNotClosed();
        Integer integer = (Integer) indexMap.get(key);
        if (integer == null)
            throw new SQLException("Unknown result key.  resultKey=[ " + key
                    + " ]");
        return integer.intValue();
    }

    /**
     * Appends a new row of getResultColumnCount() nulls and makes it the target of setValue, so
     * earlier rows can no longer be written. Columns left unset read back as null, and calling
     * this on a closed object throws SQLException from the column count lookup.
     */
    public void addRow()
            throws IllegalStateException, SQLException {
        assertNotFrozen();
        currentWrite = new Object[getResultColumnCount()];
        results.add(currentWrite);
    }

    public void setValue(int columnIndex, Object value)
            throws IllegalStateException, IndexOutOfBoundsException {
        assertNotFrozen();

        if (currentWrite == null)
            throw new IllegalStateException(
                    "A row must be added before the value can be set.");
        // Indexes are 1-based: with three columns, 1 to 3 are accepted and stored in array slots 0
        // to 2.
        if (columnIndex < 1 || columnIndex > currentWrite.length)
            throw new IndexOutOfBoundsException(
                    "The specified column index is not valid.  columnIndex=[ "
                            + columnIndex + " ], columnCount=[ "
                            + currentWrite.length + " ]");
        currentWrite[columnIndex - 1] = value;
    }

    public void setUpdateCount(int updateCount)
            throws IllegalStateException, IllegalArgumentException {
        assertNotFrozen();

        if (updateCount < 0)
            throw new IllegalArgumentException(
                    "The specified update count must not be negative.  updateCount=[ "
                            + updateCount + " ]");
        // The count is kept apart from the rows and is not checked against how many were added.
        this.updateCount = updateCount;
    }

    /**
     * Drops the write row so setValue has no target, and wraps the rows so the list cannot change
     * under the cursor. It then opens a fresh cursor before the first row, which matches
     * currentRow still being 0.
     */
    protected void objectFrozen() {
        currentWrite = null;
        results = Collections.unmodifiableList(results);
        cursor = results.listIterator();
    }

    /**
     * Hands out the base class's view proxy cast to this interface, so the proxy must implement
     * SQLScriptResult or the cast throws ClassCastException.
     */
    public SQLScriptResult getView() {
        return (SQLScriptResult) getViewProxy();
    }

    public int getResultRowCount()
            throws SQLException {
        assertNotClosed();
        return this.results.size();
    }

    public int getResultColumnCount()
            throws SQLException {
        assertNotClosed();
        return this.columnCount;
    }

    public int getUpdateRowCount()
            throws SQLException {
        assertNotClosed();
        return this.updateCount;
    }

    public Set getResultKeys()
            throws SQLException {
        assertNotClosed();
        return this.indexMap.keySet();
    }

    /**
     * After the last row currentRow is count plus one; that position, like before-first, is
     * reported as 0.
     */
    public int getRow()
            throws SQLException {
        assertNotClosed();
        int count = getResultRowCount();
        if (this.currentRow > count)
            return 0;
        return this.currentRow;
    }

    public boolean isFirst()
            throws SQLException {
        assertNotClosed();
        return getRow() == 1;
    }

    /**
     * The count != 0 test stops an empty result, where getRow() and count are both 0, from
     * counting as positioned on its last row.
     */
    public boolean isLast()
            throws SQLException {
        assertNotClosed();
        int count = getResultRowCount();
        return getRow() == count && count != 0;
    }

    /**
     * Before-first and after-last both report row 0, so the cursor decides: rows still ahead mean
     * before the first. With no rows at all this returns false.
     */
    public boolean isBeforeFirst()
            throws SQLException {
        assertNotClosed();
        return getRow() == 0 && this.cursor.hasNext();
    }

    /**
     * An empty result is never after last either, since its cursor has nothing behind it.
     */
    public boolean isAfterLast()
            throws SQLException {
        assertNotClosed();
        return getRow() == 0 && this.cursor.hasPrevious();
    }

    public boolean absolute(int currentRow)
            throws SQLException {
        assertNotClosed();
        int count = getResultRowCount();

        // For example, with five rows -1 becomes 5, the last row, -5 becomes 1, and -6 becomes 0.
        if (currentRow < 0)
            currentRow = count + currentRow + 1;
        // Zero, and negative values that reach past the first row when counted back from the end,
        // leave the cursor before the first row.
        if (currentRow < 1) {
            beforeFirst();
            return false;
        }

        if (currentRow > count) {
            afterLast();
            return false;
        }

        this.currentRow = currentRow;
        // A new iterator at index currentRow - 1, stepped once, reads the requested row and leaves
        // the cursor just past it, so a following next() reads the row after. For absolute(3) it
        // opens at index 2 and reads the third row.
        cursor = results.listIterator(currentRow - 1);
        currentRead = (Object[]) cursor.next();
        return true;
    }

    /**
     * Moves by stepping the existing cursor one row at a time rather than reopening it, changing
     * currentRow by one per step. Running out of rows stops at the edge. Moving forward past the
     * end leaves the after-last position, and moving back past the start leaves row 0. Both return
     * false with no current row. A move of zero rows changes nothing and returns true.
     */
    public boolean relative(int rows)
            throws SQLException {
        assertNotClosed();
        if (rows < 0) {
            rows *= -1;
            for (int i = 0; i < rows; i++) {
                if (!cursor.hasPrevious()) {
                    currentRead = null;
                    currentRow = 0;
                    return false;
                }
                currentRow--;
                currentRead = (Object[]) cursor.previous();
            }
        } else {
            for (int i = 0; i < rows; i++) {
                if (!cursor.hasNext()) {
                    currentRead = null;
                    currentRow = getResultRowCount() + 1;
                    return false;
                }
                currentRow++;
                currentRead = (Object[]) cursor.next();
            }
        }
        return true;
    }

    /**
     * Placing the iterator past the last element lets hasPrevious see the rows behind it, which
     * isAfterLast relies on.
     */
    public void afterLast()
            throws SQLException {
        assertNotClosed();
        int count = getResultRowCount();
        currentRow = count + 1;
        currentRead = null;
        cursor = results.listIterator(count);
    }

    public void beforeFirst()
            throws SQLException {
        assertNotClosed();
        currentRow = 0;
        currentRead = null;
        // A fresh iterator from the start lets hasNext see the rows ahead, which isBeforeFirst
        // relies on.
        cursor = results.listIterator();
    }

    public boolean first()
            throws SQLException {
        assertNotClosed();
        // An empty result returns false and leaves the current position untouched.
        if (getResultRowCount() == 0)
            return false;
        currentRow = 1;
        cursor = results.listIterator();
        currentRead = (Object[]) cursor.next();
        return true;
    }

    public boolean last()
            throws SQLException {
        assertNotClosed();
        if (getResultRowCount() == 0)
            return false;
        int count = getResultRowCount();
        currentRow = count;
        // Opening just before the last row and stepping forward reads it and leaves the cursor
        // after it, as absolute(count) does.
        cursor = results.listIterator(count - 1);
        currentRead = (Object[]) cursor.next();
        return true;
    }

    /**
     * Advances the shared cursor; from before-first, where currentRow is 0, the first call reads
     * row 1. At the end it returns false and leaves currentRow and currentRead unchanged.
     */
    public boolean next()
            throws SQLException {
        assertNotClosed();
        if (!cursor.hasNext())
            return false;
        currentRow++;
        currentRead = (Object[]) cursor.next();
        return true;
    }

    /**
     * Reopens through absolute rather than stepping the iterator back, so the cursor ends just
     * after the new row as with the other positioning methods. With five rows and the cursor after
     * the last, currentRow is 6 and this moves to row 5. From row 1 it moves before the first row
     * and returns false.
     */
    public boolean previous()
            throws SQLException {
        assertNotClosed();
        if (currentRow <= 1) {
            beforeFirst();
            return false;
        }
        return absolute(currentRow - 1);
    }

    /**
     * Shared precondition for every index-based getter: the object is open, a row is current, and
     * the 1-based index lies within that row. It runs before wasNull is touched, so a failed check
     * leaves the earlier wasNull result in place.
     */
    protected void verifyRead(int columnIndex)
            throws SQLException {
        assertNotClosed();

        if (currentRead == null)
            throw new SQLException(
                    "No current row for this result set.  You must first position the result set on a valid row.");
        if (columnIndex < 1 || columnIndex > currentRead.length)
            throw new SQLException(
                    "The specified column index is not legal.  columnIndex=[ "
                            + columnIndex + " ], columnCount=[ "
                            + currentRead.length + " ]");
    }

    /**
     * Each typed getter follows this pattern. A stored null sets wasNull and returns the type's
     * null or zero default. Any other value is converted by the matching handle class, and any
     * exception from the conversion becomes an SQLException naming the value. wasNull is already
     * false when the conversion fails.
     */
    public BigDecimal getBigDecimal(int columnIndex)
            throws SQLException {
        verifyRead(columnIndex);
        Object value = currentRead[columnIndex - 1];
        wasNull = Boolean.FALSE;
        if (value == null) {
            wasNull = Boolean.TRUE;
            return null;
        }
        try {
            return BigDecimalHandle.interpretValue(value);
        } catch (Exception e) {
            throw new SQLException(
                    "Failed to interpret value as BigDecimal.  value=[ "
                            + value + " ]");
        }
    }

    /**
     * A null column reads as false, and only wasNull tells it apart from a stored false.
     */
    public boolean getBoolean(int columnIndex)
            throws SQLException {
        verifyRead(columnIndex);
        Object value = currentRead[columnIndex - 1];
        wasNull = Boolean.FALSE;
        if (value == null) {
            wasNull = Boolean.TRUE;
            return false;
        }
        try {
            return BooleanHandle.interpretValue(value);
        } catch (Exception e) {
            throw new SQLException(
                    "Failed to interpret value as a boolean.  value=[ " + value
                            + " ]");
        }
    }

    public byte getByte(int columnIndex)
            throws SQLException {
        verifyRead(columnIndex);
        Object value = currentRead[columnIndex - 1];
        wasNull = Boolean.FALSE;
        if (value == null) {
            wasNull = Boolean.TRUE;
            return 0;
        }
        try {
            return ByteHandle.interpretValue(value);
        } catch (Exception e) {
            throw new SQLException(
                    "Failed to interpret value as a byte.  value=[ " + value
                            + " ]");
        }
    }

    public Date getDate(int columnIndex)
            throws SQLException {
        verifyRead(columnIndex);
        Object value = currentRead[columnIndex - 1];
        wasNull = Boolean.FALSE;
        if (value == null) {
            wasNull = Boolean.TRUE;
            return null;
        }
        try {
            return SQLDateHandle.interpretValue(value);
        } catch (Exception e) {
            throw new SQLException(
                    "Failed to interpret value as a java.sql.Date.  value=[ "
                            + value + " ]");
        }
    }

    public double getDouble(int columnIndex)
            throws SQLException {
        verifyRead(columnIndex);
        Object value = currentRead[columnIndex - 1];
        wasNull = Boolean.FALSE;
        if (value == null) {
            wasNull = Boolean.TRUE;
            return 0;
        }
        try {
            return DoubleHandle.interpretValue(value);
        } catch (Exception e) {
            throw new SQLException(
                    "Failed to interpret value as a double.  value=[ " + value
                            + " ]");
        }
    }

    public float getFloat(int columnIndex)
            throws SQLException {
        verifyRead(columnIndex);
        Object value = currentRead[columnIndex - 1];
        wasNull = Boolean.FALSE;
        if (value == null) {
            wasNull = Boolean.TRUE;
            return 0;
        }
        try {
            return FloatHandle.interpretValue(value);
        } catch (Exception e) {
            throw new SQLException(
                    "Failed to interpret value as a float.  value=[ " + value
                            + " ]");
        }
    }

    public int getInt(int columnIndex)
            throws SQLException {
        verifyRead(columnIndex);
        Object value = currentRead[columnIndex - 1];
        wasNull = Boolean.FALSE;
        if (value == null) {
            wasNull = Boolean.TRUE;
            return 0;
        }
        try {
            return IntegerHandle.interpretValue(value);
        } catch (Exception e) {
            throw new SQLException(
                    "Failed to interpret value as an integer.  value=[ " + value
                            + " ]");
        }
    }

    public long getLong(int columnIndex)
            throws SQLException {
        verifyRead(columnIndex);
        Object value = currentRead[columnIndex - 1];
        wasNull = Boolean.FALSE;
        if (value == null) {
            wasNull = Boolean.TRUE;
            return 0;
        }
        try {
            return LongHandle.interpretValue(value);
        } catch (Exception e) {
            throw new SQLException(
                    "Failed to interpret value as a long.  value=[ " + value
                            + " ]");
        }
    }

    /**
     * Returns the stored object as it is, so it cannot fail on its type.
     */
    public Object getObject(int columnIndex)
            throws SQLException {
        verifyRead(columnIndex);
        Object value = currentRead[columnIndex - 1];
        wasNull = value == null ? Boolean.TRUE : Boolean.FALSE;
        return value;
    }

    public short getShort(int columnIndex)
            throws SQLException {
        verifyRead(columnIndex);
        Object value = currentRead[columnIndex - 1];
        wasNull = Boolean.FALSE;
        if (value == null) {
            wasNull = Boolean.TRUE;
            return 0;
        }
        try {
            return ShortHandle.interpretValue(value);
        } catch (Exception e) {
            throw new SQLException(
                    "Failed to interpret value as a short.  value=[ " + value
                            + " ]");
        }
    }

    /**
     * Uses toString instead of a handle class, so any non-null value converts.
     */
    public String getString(int columnIndex)
            throws SQLException {
        verifyRead(columnIndex);
        Object value = currentRead[columnIndex - 1];
        wasNull = Boolean.FALSE;
        if (value == null) {
            wasNull = Boolean.TRUE;
            return null;
        }
        return value.toString();
    }

    public Time getTime(int columnIndex)
            throws SQLException {
        verifyRead(columnIndex);
        Object value = currentRead[columnIndex - 1];
        wasNull = Boolean.FALSE;
        if (value == null) {
            wasNull = Boolean.TRUE;
            return null;
        }
        try {
            return SQLTimeHandle.interpretValue(value);
        } catch (Exception e) {
            throw new SQLException(
                    "Failed to interpret value as a java.sql.Time.  value=[ "
                            + value + " ]");
        }
    }

    public Timestamp getTimestamp(int columnIndex)
            throws SQLException {
        verifyRead(columnIndex);
        // Sets wasNull before reading the value, unlike the other getters, with the same result.
        wasNull = Boolean.FALSE;
        Object value = currentRead[columnIndex - 1];
        if (value == null) {
            wasNull = Boolean.TRUE;
            return null;
        }
        try {
            return SQLTimestampHandle.interpretValue(value);
        } catch (Exception e) {
            throw new SQLException(
                    "Failed to interpret value as a java.sql.Timestamp.  value=[ "
                            + value + " ]");
        }
    }

    /**
     * Key-based getters resolve the key first, so an unknown key is reported before a missing
     * current row.
     */
    public BigDecimal getBigDecimal(String key)
            throws SQLException {
        return getBigDecimal(getIndexForKey(key));
    }

    public boolean getBoolean(String key)
            throws SQLException {
        return getBoolean(getIndexForKey(key));
    }

    public byte getByte(String key)
            throws SQLException {
        return getByte(getIndexForKey(key));
    }

    public Date getDate(String key)
            throws SQLException {
        return getDate(getIndexForKey(key));
    }

    public double getDouble(String key)
            throws SQLException {
        return getDouble(getIndexForKey(key));
    }

    public float getFloat(String key)
            throws SQLException {
        return getFloat(getIndexForKey(key));
    }

    public int getInt(String key)
            throws SQLException {
        return getInt(getIndexForKey(key));
    }

    public long getLong(String key)
            throws SQLException {
        return getLong(getIndexForKey(key));
    }

    public Object getObject(String key)
            throws SQLException {
        return getObject(getIndexForKey(key));
    }

    /**
     * Collects every keyed column of the current row into a TreeMap sorted by key. Keys that share
     * an index appear with the same value, and columns without a key are left out. Afterwards
     * wasNull reflects whichever key was read last in the key set's iteration order. With no
     * result keys it returns an empty map and needs no current row.
     */
    public Map getAllObjects()
            throws SQLException {
        Map map;
        map = new TreeMap();
        for (Iterator iterator = getResultKeys().iterator(); iterator
                .hasNext();) {
            String resultKey1 = (String) iterator.next();
            map.put(resultKey1, getObject(resultKey1));
        }

        return map;
    }

    public short getShort(String key)
            throws SQLException {
        return getShort(getIndexForKey(key));
    }

    public String getString(String key)
            throws SQLException {
        return getString(getIndexForKey(key));
    }

    public Time getTime(String key)
            throws SQLException {
        return getTime(getIndexForKey(key));
    }

    public Timestamp getTimestamp(String key)
            throws SQLException {
        return getTimestamp(getIndexForKey(key));
    }

    /**
     * Reports on the most recent getter call that passed verifyRead, and throws until one has.
     */
    public boolean wasNull()
            throws SQLException {
        assertNotClosed();
        if (wasNull == null)
            throw new SQLException("You must first get a column value from a row.");
        return wasNull.booleanValue();
    }

    public boolean isClosed() {
        return this.closed;
    }

    /**
     * Only sets the flag: the rows are kept, and calling it again has no further effect.
     * Afterwards every method that calls assertNotClosed throws SQLException, while setValue and
     * setUpdateCount do not check it.
     */
    public void close()
            throws SQLException {
        this.closed = true;
    }
}
