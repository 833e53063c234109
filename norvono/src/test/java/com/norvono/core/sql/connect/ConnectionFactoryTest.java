/*
 * Configures two H2 in-memory databases once for the class. One sits behind a plain
 * DriverConnectionProvider and the other behind a PooledDriverConnectionProvider limited to one
 * connection, and the tests check what ConnectionFactory hands out for each name.
 * ConnectionFactoryDriver is also registered with DriverManager and used through its
 * jdbc:norvono:connfactory URL, both plain and with sandbox=proxy. The pooled test compares H2
 * session ids to show that a closed connection's session is handed out again.
 */
package com.norvono.core.sql.connect;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConnectionFactoryTest
{
    @BeforeClass
    public static void configure()
    {
        System.setProperty( "com.norvono.home", "target/no-srd-home" );
        // This is a shared prefix, and each provider appends its own database name after
        // jdbc:h2:mem:.
        String h2 = ":driver-class=org.h2.Driver,url=jdbc:h2:mem:";
        System.setProperty( "com.norvono.sql.connection.provider.1",
            DriverConnectionProvider.class.getName() + h2 + "plain;DB_CLOSE_DELAY=-1,support.1=plain,commit-mode=auto" );
        // With max-pool-size=1, a second request while one connection is out fails with
        // SQLException, as the pooled test expects.
        System.setProperty( "com.norvono.sql.connection.provider.2",
            PooledDriverConnectionProvider.class.getName() + h2 + "pool;DB_CLOSE_DELAY=-1,support.1=pool"
            + ",min-pool-size=0,max-pool-size=1,shrink-period=0,timeout=200" );
    }

    /**
     * H2's SESSION_ID() identifies the session behind a connection, so equal values mean the pool
     * reused it.
     */
    private static String session( Connection c ) throws SQLException
    {
        ResultSet rs = c.createStatement().executeQuery( "SELECT SESSION_ID()" );
        rs.next();
        return rs.getString( 1 );
    }

    @Test
    public void driverProviderGivesConnectionsToTheNamedDatabase() throws Exception
    {
        Connection c = ConnectionFactory.getConnection( "plain" );
        // commit-mode=auto gives auto-commit. The pooled provider sets no commit mode, and its
        // connection reports false.
        assertTrue( c.getAutoCommit() );
        c.createStatement().execute( "CREATE TABLE items ( id INT )" );
        c.createStatement().execute( "INSERT INTO items VALUES ( 1 )" );
        c.close();

        // The source opens a further connection to the same database, where the row inserted under
        // auto-commit is already visible.
        Connection d = ConnectionFactory.getConnectionSource( "plain" ).getConnection();
        ResultSet rs = d.createStatement().executeQuery( "SELECT COUNT(*) FROM items" );
        rs.next();
        assertEquals( 1, rs.getInt( 1 ) );
        d.close();

        try
        {
            ConnectionFactory.getConnection( "unknown" );
            fail( "no provider supports that name" );
        }
        catch ( SQLException expected )
        {
        }
    }

    @Test
    public void pooledProviderReusesConnectionsWithinItsLimit() throws Exception
    {
        Connection c1 = ConnectionFactory.getConnection( "pool" );
        assertFalse( c1.getAutoCommit() );
        String first = session( c1 );
        try
        {
            ConnectionFactory.getConnection( "pool" );
            fail( "the pool holds one connection" );
        }
        catch ( SQLException expected )
        {
        }
        // The handle reports itself closed, yet the next borrow gets the same session, so the
        // connection went back to the pool.
        c1.close();
        assertTrue( c1.isClosed() );

        Connection c2 = ConnectionFactory.getConnection( "pool" );
        assertEquals( first, session( c2 ) );
        c2.close();
    }

    @Test
    public void connectionFactoryDriverServesTheFactoryOnceRegistered() throws Exception
    {
        DriverManager.registerDriver( new ConnectionFactoryDriver() );
        // database=plain selects the provider that supports plain.
        Connection c = DriverManager.getConnection( "jdbc:norvono:connfactory:database=plain" );
        ResultSet rs = c.createStatement().executeQuery( "SELECT 6 * 7" );
        rs.next();
        assertEquals( 42, rs.getInt( 1 ) );
        c.close();
        assertTrue( c.isClosed() );

        // A proxied connection equals itself and passes on the driver's own SQLException.
        c = DriverManager.getConnection( "jdbc:norvono:connfactory:database=plain,sandbox=proxy" );
        assertTrue( c.equals( c ) );
        try
        {
            // This SQLException must come from H2 through the proxy. A checked exception from a
            // reflective call would otherwise reach the caller wrapped in
            // InvocationTargetException or UndeclaredThrowableException.
            c.prepareStatement( "SELECT * FROM nosuchtable" );
            fail( "there is no such table" );
        }
        catch ( SQLException expected )
        {
        }
        c.close();
    }
}
