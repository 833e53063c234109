/*
 * Replaces JNDI with an in-memory naming context built from dynamic proxies and installed as the
 * initial context factory, then binds an H2 data source under java:comp/env/jdbc. Connections are
 * obtained by name through ConnectionFactory and through three connectors. DirectConnector uses
 * the driver provider, and ManagedConnector uses the transactional data-source provider.
 * HybridConnector pairs a data source with a UserTransaction looked up by name. The hybrid test
 * fakes the container with a proxy UserTransaction whose commit and rollback act on one physical
 * H2 connection, and a data source whose handles ignore close, then reads back which rows
 * survived.
 */
package com.norvono.core.sql.connect;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Direct connections from a driver URL, transactional ones from JNDI data sources under
 * java:comp/env/jdbc as a container binds them, hybrid ones in a user transaction.
 */
public class ConnectorTest
{
    /** A flat in-memory naming context, in place of the container's. */
    public static class Factory implements InitialContextFactory
    {
        /**
         * Top-level names such as java:comp/env/jdbc and tx/ledger, as the initial context looks
         * them up.
         */
        static final Map BOUND = new HashMap();
        /**
         * Data sources by bare name, reached through the nested context bound at
         * java:comp/env/jdbc.
         */
        static final Map JDBC = new HashMap();

        public Context getInitialContext( Hashtable env )
        {
            // Each call makes a new proxy over the same map, so the bindings the hybrid test adds
            // after configure are still found.
            return context( BOUND );
        }

        static Context context( final Map names )
        {
            // Only lookup is served: its argument, a String or a Name, is turned into text with
            // String.valueOf and looked up in the map. Every other Context method does nothing and
            // returns null.
            return (Context) proxy( Context.class, new InvocationHandler()
                {
                    public Object invoke( Object proxy, Method m, Object[] args ) throws Exception
                    {
                        if ( m.getName().equals( "lookup" ) )
                        {
                            Object value = names.get( String.valueOf( args[0] ) );
                            // A missing name throws NameNotFoundException, as a naming context
                            // does, instead of returning null.
                            if ( value == null )
                                throw new NameNotFoundException( String.valueOf( args[0] ) );
                            return value;
                        }
                        return null;
                    }
                } );
        }
    }

    @BeforeClass
    public static void configure()
    {
        System.setProperty( "com.norvono.home", "target/no-srd-home" );
        System.setProperty( Context.INITIAL_CONTEXT_FACTORY, Factory.class.getName() );
        System.setProperty( "com.norvono.sql.connection.provider.1", DriverConnectionProvider.class.getName()
            + ":support.1=direct,driver-class=org.h2.Driver,url=jdbc:h2:mem:direct" );
        // support.1=* lets this provider take names such as orders that the first provider does
        // not support. The connection for orders is found through the nested context bound below,
        // and only this provider is set up to give transactional connections.
        System.setProperty( "com.norvono.sql.connection.provider.2", DataSourceConnectionProvider.class.getName()
            + ":support.1=*,jndi-context=component-jdbc,type=transactional" );
        JdbcDataSource ds = new JdbcDataSource();
        ds.setURL( "jdbc:h2:mem:jndi;DB_CLOSE_DELAY=-1" );
        Factory.JDBC.put( "orders", ds );
        // The nested context is bound as a plain value, so looking up java:comp/env/jdbc returns a
        // Context whose own lookup finds orders.
        Factory.BOUND.put( "java:comp/env/jdbc", Factory.context( Factory.JDBC ) );
    }

    private static int answer( Connection c ) throws Exception
    {
        ResultSet rs = c.createStatement().executeQuery( "SELECT 6 * 7" );
        rs.next();
        return rs.getInt( 1 );
    }

    @Test
    public void dataSourceIsFoundThroughTheNamingContextFactory() throws Exception
    {
        Connection c = ConnectionFactory.getConnection( "orders" );
        assertEquals( 42, answer( c ) );
        c.close();
    }

    @Test
    public void connectorsGiveConnectionsOfTheirSemantics() throws Exception
    {
        Connector direct = new DirectConnector( "direct" );
        assertEquals( ConnectionSemantics.DIRECT, direct.getSemantics() );
        Connection c = direct.getConnection();
        assertEquals( 42, answer( c ) );
        c.close();

        Connector managed = new ManagedConnector( "orders" );
        assertEquals( ConnectionSemantics.MANAGED, managed.getSemantics() );
        c = managed.getConnection();
        assertEquals( 42, answer( c ) );
        c.close();

        try
        {
            // direct is claimed by the driver provider, which gives no transactional connections,
            // so the managed connector fails with SQLException.
            new ManagedConnector( "direct" ).getConnection();
            fail( "the driver provider gives no transactional connections" );
        }
        catch ( java.sql.SQLException expected )
        {
        }
    }

    private static Object proxy( Class type, InvocationHandler handler )
    {
        return Proxy.newProxyInstance( type.getClassLoader(), new Class[] { type }, handler );
    }

    @Test
    public void hybridConnectorCommitsAndRollsBackRowsThroughTheUserTransaction() throws Exception
    {
        final Connection physical = DriverManager.getConnection( "jdbc:h2:mem:hybrid;DB_CLOSE_DELAY=-1" );
        physical.createStatement().execute( "CREATE TABLE ledger (id INT)" );
        // With auto-commit off, an insert stays pending until commit or rollback is called on this
        // connection.
        physical.setAutoCommit( false );
        // As in a container: the user transaction ends the work of the physical connection, and
        // the data source hands out handles whose close leaves that connection open.
        final int[] status = { Status.STATUS_NO_TRANSACTION };
        Factory.BOUND.put( "tx/ledger", proxy( UserTransaction.class, ( p, m, a ) -> {
            if ( m.getName().equals( "getStatus" ) ) return status[0];
            if ( m.getName().equals( "commit" ) ) physical.commit();
            if ( m.getName().equals( "rollback" ) ) physical.rollback();
            status[0] = m.getName().equals( "begin" ) ? Status.STATUS_ACTIVE
                : m.getName().equals( "setRollbackOnly" ) ? Status.STATUS_MARKED_ROLLBACK : Status.STATUS_NO_TRANSACTION;
            return null;
        } ) );
        // Any call on this data source returns a new Connection proxy that forwards to physical.
        // close is the exception: it is dropped, so physical stays open.
        Factory.JDBC.put( "ledger", proxy( DataSource.class, ( p, m, a ) -> proxy( Connection.class,
            ( q, n, b ) -> n.getName().equals( "close" ) ? null : n.invoke( physical, b ) ) ) );

        // The arguments are the data source name and the UserTransaction's JNDI name, both served
        // by the fake context.
        Connector hybrid = new HybridConnector( "ledger", "tx/ledger" );
        Connection c = hybrid.getConnection();
        c.createStatement().execute( "INSERT INTO ledger VALUES (1)" );
        c.commit();
        c.createStatement().execute( "INSERT INTO ledger VALUES (2)" );
        c.rollback();
        c.createStatement().execute( "INSERT INTO ledger VALUES (3)" );
        // Row 3 has no commit before this close, yet the expected 1 3 shows it is committed by the
        // time the handle closes.
        c.close();

        // A separate connection sees only committed rows: row 1 and row 3 survive, and row 2 was
        // rolled back.
        Connection other = DriverManager.getConnection( "jdbc:h2:mem:hybrid" );
        ResultSet rs = other.createStatement().executeQuery( "SELECT id FROM ledger ORDER BY id" );
        StringBuffer ids = new StringBuffer();
        while ( rs.next() )
            ids.append( rs.getInt( 1 ) ).append( ' ' );
        assertEquals( "1 3 ", ids.toString() );
        other.close();

        // A connection that cannot be had leaves no transaction begun.
        Factory.JDBC.put( "down", proxy( DataSource.class, ( p, m, a ) -> { throw new java.sql.SQLException( "down" ); } ) );
        try
        {
            new HybridConnector( "down", "tx/ledger" ).getConnection();
            fail( "the data source is down" );
        }
        catch ( java.sql.SQLException expected )
        {
        }
        // In the fake, only begin and setRollbackOnly leave a status other than no transaction.
        // This status shows that none was left active or marked.
        assertEquals( Status.STATUS_NO_TRANSACTION, status[0] );
        physical.close();
    }
}
