/*
 * A service-provider contract for obtaining JDBC connections by database name, either directly or
 * through a ConnectionBuilder created first. The transactional argument is a Boolean, so null is a
 * permitted value distinct from true and false. One getConnection form takes no credentials and
 * the other takes a user name and password; getBuilder chooses between these modes with its
 * anonymous flag.
 */
package com.norvono.core.sql.connect.spi;

import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ServiceProvider;

import java.sql.Connection;
import java.sql.SQLException;

public interface ConnectionProvider extends ServiceProvider
{
    ConnectionBuilder getBuilder(   String databaseName,
                                    boolean anonymous,
                                    Boolean transactional )
        throws  IllegalStateException,
                SQLException,
                ProviderImplementationException;

    Connection getConnection(   String databaseName,
                                Boolean transactional )
        throws  IllegalStateException,
                SQLException,
                ProviderImplementationException;

    Connection getConnection(  String databaseName,
                               String userName,
                               String password,
                               Boolean transactional )
        throws  IllegalStateException,
                SQLException,
                ProviderImplementationException;
}
