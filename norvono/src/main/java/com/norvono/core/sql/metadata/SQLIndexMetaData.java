package com.norvono.core.sql.metadata;

import java.util.Map;
import java.util.Set;

/**
 * An index of a table: a named, ordered set of its columns, unique or not.
 */
public interface SQLIndexMetaData {

    /** The index name. */
    public String getName();

    /** The column names, in index order. */
    public Set getColumnNames();

    /** The index column of the specified name, or <code>null</code>. */
    public SQLColumnMetaData getColumn(String columnName);

    /** The index column at the specified (zero-based) position. */
    public SQLColumnMetaData getColumn(int index) throws IndexOutOfBoundsException;

    /** The index columns ({@link SQLColumnMetaData}) by name, in index order. */
    public Map getColumns();

    /** The table the index belongs to. */
    public SQLTableMetaData getTable();

    /** Whether the index is unique. */
    public boolean isUnique();

}
