package com.norvono.core.sql.reader;

/**
 * The base reader consumes one column.
 */
public abstract class AbstractSQLReader
    implements SQLReader
{
    protected AbstractSQLReader()
    {
    }

    public int getColumnCount()
    {
        return 1;
    }
}
