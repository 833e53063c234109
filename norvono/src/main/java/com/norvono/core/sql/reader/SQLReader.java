package com.norvono.core.sql.reader;

import com.norvono.core.handle.WritableHandle;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads a value from one or more consecutive columns of a result set (or out parameters of a
 * callable statement) into a handle.
 */
public interface SQLReader
{
    /**
     * The number of columns (or parameters) this reader consumes.
     */
    public int getColumnCount();

    /**
     * Reads the value starting at column <code>sqlIndex</code> of the current row into the handle.
     *
     * @return the index of the first column after those read.
     */
    public int sqlRead( WritableHandle handle, int sqlIndex, ResultSet resultSet )
        throws SQLException;

    /**
     * Reads the value starting at parameter <code>sqlIndex</code> of the statement into the handle.
     *
     * @return the index of the first parameter after those read.
     */
    public int sqlRead( WritableHandle handle, int sqlIndex, CallableStatement callableStatement )
        throws SQLException;
}
