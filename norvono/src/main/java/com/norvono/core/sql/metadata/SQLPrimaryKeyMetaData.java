package com.norvono.core.sql.metadata;

import java.util.Map;
import java.util.Set;

/**
 * The primary key of a table: a named, ordered set of its columns.
 */
public interface SQLPrimaryKeyMetaData {

    /** The key name (may be <code>null</code> when the database gives none). */
    public String getName();

    /** The column names, in key order. */
    public Set getColumnNames();

    /** The key column of the specified name, or <code>null</code>. */
    public SQLColumnMetaData getColumn(String columnName);

    /** The key column at the specified (zero-based) position. */
    public SQLColumnMetaData getColumn(int index) throws IndexOutOfBoundsException;

    /** The key columns ({@link SQLColumnMetaData}) by name, in key order. */
    public Map getColumns();

    /** The table the key belongs to. */
    public SQLTableMetaData getTable();

}
