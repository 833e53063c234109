package com.norvono.core.sql.connect;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Direct connections from a driver URL, transactional ones from JNDI data sources under
 * java:comp/env/jdbc as a container binds them.
 */
public class ConnectorTest
{
    /** A flat in-memory naming context, in place of the container's. */
    public static class Factory implements InitialContextFactory
    {
        static final Map BOUND = new HashMap();

        public Context getInitialContext( Hashtable env )
        {
            return context( BOUND );
        }

        static Context context( final Map names )
        {
            return (Context) Proxy.newProxyInstance( Context.class.getClassLoader(), new Class[] { Context.class },
                new InvocationHandler()
                {
                    public Object invoke( Object proxy, Method m, Object[] args ) throws Exception
                    {
                        if ( m.getName().equals( "lookup" ) )
                        {
                            Object value = names.get( String.valueOf( args[0] ) );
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
        System.setProperty( "com.norvono.sql.connection.provider.2", DataSourceConnectionProvider.class.getName()
            + ":support.1=*,jndi-context=component-jdbc,type=transactional" );
        JdbcDataSource ds = new JdbcDataSource();
        ds.setURL( "jdbc:h2:mem:jndi;DB_CLOSE_DELAY=-1" );
        Factory.BOUND.put( "java:comp/env/jdbc", Factory.context( Collections.singletonMap( "orders", ds ) ) );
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
            new ManagedConnector( "direct" ).getConnection();
            fail( "the driver provider gives no transactional connections" );
        }
        catch ( java.sql.SQLException expected )
        {
        }
    }
}
