/*
 * Exposes a script's outcome in two parts: the rows of its named results, walked with a movable
 * cursor, and a separate count of updated rows. Each value getter comes twice, once by column
 * index and once by result key, and both read from the row the cursor stands on. The cursor and
 * getter names mirror java.sql.ResultSet, so code written against a result set carries over.
 */
package com.norvono.core.sql.script;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Map;
import java.util.Set;

/**
 * The result of an executed {@link SQLScript}: the rows of the script results, read through a
 * scrolling cursor as with a <code>ResultSet</code> (column indexes are 1-based; a column may also
 * be named by its result key), and the update row count.
 *
 * @see com.norvono.core.sql.script.spi.SimpleSQLScriptResult
 */
public interface SQLScriptResult {

    /**
     * The result row and column counts describe the returned rows, while the update row count
     * stands apart from them.
     */
    public int getResultRowCount() throws SQLException;
    public int getResultColumnCount() throws SQLException;
    public int getUpdateRowCount() throws SQLException;
    /**
     * The keys in this set are the names that the String-keyed getters below accept.
     */
    public Set getResultKeys() throws SQLException;
    public int getRow() throws SQLException;
    public boolean isFirst() throws SQLException;
    public boolean isLast() throws SQLException;
    public boolean isBeforeFirst() throws SQLException;
    public boolean isAfterLast() throws SQLException;
    /**
     * Movement methods return a boolean, mirroring ResultSet, to tell whether the cursor ends up
     * on a row.
     */
    public boolean absolute(int currentRow) throws SQLException;
    public boolean relative(int rows) throws SQLException;
    public void afterLast() throws SQLException;
    public void beforeFirst() throws SQLException;
    public boolean first() throws SQLException;
    public boolean last() throws SQLException;
    public boolean next() throws SQLException;
    public boolean previous() throws SQLException;
    /**
     * With three result columns the valid indexes are 1, 2 and 3; index 0 names no column.
     */
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException;
    public boolean getBoolean(int columnIndex) throws SQLException;
    public byte getByte(int columnIndex) throws SQLException;
    public Date getDate(int columnIndex) throws SQLException;
    public double getDouble(int columnIndex) throws SQLException;
    public float getFloat(int columnIndex) throws SQLException;
    public int getInt(int columnIndex) throws SQLException;
    public long getLong(int columnIndex) throws SQLException;
    public Object getObject(int columnIndex) throws SQLException;
    public short getShort(int columnIndex) throws SQLException;
    public String getString(int columnIndex) throws SQLException;
    public Time getTime(int columnIndex) throws SQLException;
    public Timestamp getTimestamp(int columnIndex) throws SQLException;
    /**
     * Same getters again, naming the column by a result key from getResultKeys instead of by
     * position.
     */
    public BigDecimal getBigDecimal(String key) throws SQLException;
    public boolean getBoolean(String key) throws SQLException;
    public byte getByte(String key) throws SQLException;
    public Date getDate(String key) throws SQLException;
    public double getDouble(String key) throws SQLException;
    public float getFloat(String key) throws SQLException;
    public int getInt(String key) throws SQLException;
    public long getLong(String key) throws SQLException;
    public Object getObject(String key) throws SQLException;
    /**
     * Unlike the single-value getters around it, this takes no column and returns a Map.
     */
    public Map getAllObjects() throws SQLException;
    public short getShort(String key) throws SQLException;
    public String getString(String key) throws SQLException;
    public Time getTime(String key) throws SQLException;
    public Timestamp getTimestamp(String key) throws SQLException;
    /**
     * Primitive getters such as getInt return a plain value even for SQL null, so wasNull is the
     * way to tell a null apart from 0 or false, as in ResultSet.
     */
    public boolean wasNull() throws SQLException;
    public boolean isClosed();
    public void close() throws SQLException;

}
