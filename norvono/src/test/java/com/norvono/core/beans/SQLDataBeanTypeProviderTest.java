/*
 * Tests bean types derived from SQL tables. System properties set up an H2 in-memory connection
 * provider named "db", an SQL provider answering "sql:<table>" and an EJB-backed provider
 * answering "ejb:<table>". A JNDI context built from proxies hands out a real
 * DynamicBeanTypeManagerBean behind a local home. A person table is created once, and its columns
 * must come out as camel-case properties with Java types, the same names by either route.
 */
package com.norvono.core.beans;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.spi.NamingManager;

import org.junit.BeforeClass;
import org.junit.Test;

import com.norvono.core.beans.ejb.DynamicBeanTypeManagerBean;
import com.norvono.core.beans.ejb.EJBDataBeanTypeProvider;
import com.norvono.core.beans.ejb.LocalDynamicBeanTypeManager;
import com.norvono.core.beans.ejb.LocalDynamicBeanTypeManagerHome;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.sql.connect.ConnectionFactory;
import com.norvono.core.sql.connect.DriverConnectionProvider;
import com.norvono.core.sql.metadata.SimpleSQLColumnMetaData;

public class SQLDataBeanTypeProviderTest
{
    @BeforeClass
    public static void configure() throws Exception
    {
        System.setProperty( "com.norvono.home", "target/no-srd-home" );
        // DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive after its last connection
        // closes, which matters because the setup connection is closed right after the table is
        // created.
        System.setProperty( "com.norvono.sql.connection.provider.1", DriverConnectionProvider.class.getName()
            + ":support.1=db,driver-class=org.h2.Driver,url=jdbc:h2:mem:beans;DB_CLOSE_DELAY=-1,commit-mode=auto" );
        // In regex mode the group in sql:(.*) fills $1, so "sql:person" reads metadata and data
        // from db.person. conform-prop-names turns columns like first_name into firstName.
        System.setProperty( "com.norvono.dynamic.bean.type.provider.1", SQLDataBeanTypeProvider.class.getName()
            + ":pattern-mode=regex,support.1=sql:(.*),table-meta.1=db.$1,table.1=db.$1,conform-prop-names=true" );
        // Uses the same pattern as the SQL provider but has no table entry; its type information
        // comes through the session bean.
        System.setProperty( "com.norvono.dynamic.bean.type.provider.2", EJBDataBeanTypeProvider.class.getName()
            + ":pattern-mode=regex,support.1=ejb:(.*),table-meta.1=db.$1,conform-prop-names=true" );
        // The container's part: the session bean behind a local home, bound in JNDI.
        final DynamicBeanTypeManagerBean bean = new DynamicBeanTypeManagerBean();
        // The local manager forwards only getTypeInfo to the real bean; every other method returns
        // null.
        final Object manager = proxy( LocalDynamicBeanTypeManager.class, ( p, m, a ) -> m.getName().equals( "getTypeInfo" )
            ? bean.getTypeInfo( (Properties) a[0], (String) a[1], (ProcessedName) a[2] ) : null );
        // The home's create hands back that manager; every other home method returns null.
        final Object home = proxy( LocalDynamicBeanTypeManagerHome.class, ( p, m, a ) -> m.getName().equals( "create" ) ? manager : null );
        // The initial-context factory builder can be installed only once per JVM; a second call
        // throws IllegalStateException. Every context it makes returns the home only for this
        // exact lookup name and null for any other.
        NamingManager.setInitialContextFactoryBuilder( env -> e -> (Context) proxy( Context.class,
            ( p, m, a ) -> m.getName().equals( "lookup" ) && "java:comp/env/ejb/local/DynamicBeanTypeManager".equals( a[0] ) ? home : null ) );
        Connection c = ConnectionFactory.getConnection( "db" );
        // person_id, first_name and born are expected to become personId, firstName and born,
        // typed as Integer-like, String and java.sql.Date.
        c.createStatement().execute( "CREATE TABLE person ( person_id INT PRIMARY KEY, first_name VARCHAR(20), born DATE )" );
        c.close();
    }

    private static Object proxy( Class type, InvocationHandler handler )
    {
        return Proxy.newProxyInstance( type.getClassLoader(), new Class[] { type }, handler );
    }

    @Test
    public void beanTypesAreDefinedFromSQLTables()
    {
        DynamicBeanType type = DynamicBeanType.forName( "sql:person" );
        DynamicBeanDescriptor desc = type.getDescriptor();
        assertEquals( new HashSet( Arrays.asList( new String[] { "personId", "firstName", "born" } ) ),
            desc.getPropertyNames() );
        BeanPropertyDescriptor name = (BeanPropertyDescriptor) desc.getPropertyDescriptors().get( "firstName" );
        assertEquals( String.class, name.getType() );
        BeanPropertyDescriptor born = (BeanPropertyDescriptor) desc.getPropertyDescriptors().get( "born" );
        assertEquals( java.sql.Date.class, born.getType() );
        assertTrue( born.isWritable() );

        // A new bean's values start out null.
        TypedDynamicBean bean = type.newInstance();
        bean.setValue( "firstName", "Ann" );
        assertEquals( "Ann", bean.getValue( "firstName" ) );
        assertNull( bean.getValue( "born" ) );

        // A name whose table does not exist gives null, not an exception.
        assertNull( DynamicBeanType.forName( "sql:nobody" ) );
    }

    @Test
    public void floatColumnsHoldDoublesAndRealColumnsFloatsWhenNoSchemeAnswers()
    {
        SQLDataBeanTypeProvider provider = new SQLDataBeanTypeProvider();
        // Called on a provider that was never initialized: an SQL FLOAT column maps to primitive
        // double and a REAL to primitive float.
        assertEquals( Double.TYPE, provider.getDefaultType( new SimpleSQLColumnMetaData( "exact", Types.FLOAT, null, 53, 0, null, false ) ) );
        assertEquals( Float.TYPE, provider.getDefaultType( new SimpleSQLColumnMetaData( "rough", Types.REAL, null, 24, 0, null, false ) ) );
    }

    @Test
    public void sessionBeanGivesTypeInfoForTheSQLConfiguration()
    {
        // ejb:person resolves through the JNDI lookup, home.create and getTypeInfo, and yields the
        // same properties as sql:person.
        assertEquals( new HashSet( Arrays.asList( new String[] { "personId", "firstName", "born" } ) ),
            DynamicBeanType.forName( "ejb:person" ).getDescriptor().getPropertyNames() );
        assertNull( DynamicBeanType.forName( "ejb:nobody" ) );
    }
}
