package com.norvono.core.sql.connect;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Gives connections to one logical database, with the semantics (direct, managed, hybrid) of the
 * implementation.
 *
 * @see AbstractConnector
 */
public interface Connector {

    /**
     * Obtains a connection for the current user context.
     */
    public Connection getConnection() throws SQLException;

    /**
     * The transaction semantics of the connections this connector gives.
     */
    public ConnectionSemantics getSemantics();

}
