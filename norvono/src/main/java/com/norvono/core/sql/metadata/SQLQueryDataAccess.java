package com.norvono.core.sql.metadata;

import com.norvono.core.sql.dataaccess.DataAccess;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Reads the meta data of the result of an SQL query, as a read-only table.
 *
 * @see DefaultSQLQueryDataAccess
 */
public interface SQLQueryDataAccess extends DataAccess {

    /**
     * The meta data of the result of <code>sqlQuery</code>, named <code>tableName</code>.
     */
    public SQLTableMetaData getTable(Connection conn, String tableName, String sqlQuery)
        throws SQLException;

}
