package com.norvono.core.beans;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import com.norvono.core.beans.ejb.DynamicBeanTypeManagerBean;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.sql.connect.ConnectionFactory;
import com.norvono.core.sql.connect.DriverConnectionProvider;

public class SQLDataBeanTypeProviderTest
{
    @BeforeClass
    public static void configure() throws Exception
    {
        System.setProperty( "com.norvono.home", "target/no-srd-home" );
        System.setProperty( "com.norvono.sql.connection.provider.1", DriverConnectionProvider.class.getName()
            + ":support.1=db,driver-class=org.h2.Driver,url=jdbc:h2:mem:beans;DB_CLOSE_DELAY=-1,commit-mode=auto" );
        System.setProperty( "com.norvono.dynamic.bean.type.provider.1", SQLDataBeanTypeProvider.class.getName()
            + ":pattern-mode=regex,support.1=sql:(.*),table-meta.1=db.$1,table.1=db.$1,conform-prop-names=true" );
        Connection c = ConnectionFactory.getConnection( "db" );
        c.createStatement().execute( "CREATE TABLE person ( person_id INT PRIMARY KEY, first_name VARCHAR(20), born DATE )" );
        c.close();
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

        TypedDynamicBean bean = type.newInstance();
        bean.setValue( "firstName", "Ann" );
        assertEquals( "Ann", bean.getValue( "firstName" ) );
        assertNull( bean.getValue( "born" ) );

        assertNull( DynamicBeanType.forName( "sql:nobody" ) );
    }

    @Test
    public void sessionBeanGivesTypeInfoForTheSQLConfiguration()
    {
        DynamicBeanTypeManagerBean bean = new DynamicBeanTypeManagerBean();
        Properties config = new Properties();
        config.setProperty( "conform-prop-names", "true" );
        Map substitutes = new HashMap();
        substitutes.put( "table-meta", "db.person" );
        assertNotNull( bean.getTypeInfo( config, "person", new ProcessedName( "person", substitutes ) ) );
        substitutes.put( "table-meta", "db.nobody" );
        assertNull( bean.getTypeInfo( config, "nobody", new ProcessedName( "nobody", substitutes ) ) );
    }
}
