/*
 * A connection source for one named database that reports which authentication and transaction
 * modes it supports, and opens connections anonymously or with a user name and password.
 */
package com.norvono.core.sql.connect.spi;

import java.sql.Connection;
import java.sql.SQLException;

public interface ConnectionBuilder
{

    String getDatabaseName();
    boolean isAnonymousSupported();
    boolean isAuthenticatedSupported();
    boolean isTransactional();

    Connection getConnection()
        throws SQLException;

    Connection getConnection(   String name,
                                String password )
        throws SQLException;
}
