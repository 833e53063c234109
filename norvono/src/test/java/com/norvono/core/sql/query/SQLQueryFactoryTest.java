/*
 * Checks that a query provider named in system properties serves SQL text by name, and that the
 * metadata factory can describe the columns of such a query's result. ConfiguredQueries parses its
 * initialization text into properties and answers each name with the matching "query." entry. The
 * test registers that provider and an H2 connection provider, creates the table the query reads,
 * then asks for queries and table metadata by name.
 */
package com.norvono.core.sql.query;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

import com.norvono.core.spi.ProcessedName;
import com.norvono.core.sql.connect.ConnectionFactory;
import com.norvono.core.sql.connect.DriverConnectionProvider;
import com.norvono.core.sql.metadata.SQLMetaDataFactory;
import com.norvono.core.sql.metadata.SQLTableMetaData;
import com.norvono.core.sql.query.spi.AbstractSQLQueryProvider;

public class SQLQueryFactoryTest
{
    /** Serves the queries of its configuration: "query.NAME=SQL". */
    public static class ConfiguredQueries extends AbstractSQLQueryProvider
    {
        /**
         * Set by doInitialize and read by doGetObject, so initialization has to run first.
         */
        private Properties config;

        protected void doInitialize( String init )
        {
            config = parseConfiguration( init, true );
            initializeNameSupport( config );
        }

        protected Object doGetObject( ProcessedName name )
        {
            // A name with no "query." entry gives null from getProperty, which is what getQuery
            // returns for "children" below.
            return config.getProperty( "query." + getDefaultSubstitute( name ) );
        }
    }

    @Test
    public void namedQueriesComeFromTheConfiguredProviderAndGiveMetaData() throws Exception
    {
        System.setProperty( "com.norvono.home", "target/no-srd-home" );
        // The configured text writes "id~," and the query served back has a plain "id,", as the
        // first assertion checks.
        System.setProperty( "com.norvono.sql.query.provider.1", ConfiguredQueries.class.getName()
            + ":support.1=*,query.adults=SELECT id~, name FROM person WHERE age >= 18" );
        // DB_CLOSE_DELAY=-1 keeps the in-memory H2 database after its last connection closes, so
        // the table created here still exists for the metadata read.
        System.setProperty( "com.norvono.sql.connection.provider.1", DriverConnectionProvider.class.getName()
            + ":support.1=*,driver-class=org.h2.Driver,url=jdbc:h2:mem:queries;DB_CLOSE_DELAY=-1,commit-mode=auto" );
        Connection c = ConnectionFactory.getConnection( "db" );
        c.createStatement().execute( "CREATE TABLE person ( id INT, name VARCHAR(20), age INT )" );
        c.close();

        assertEquals( "SELECT id, name FROM person WHERE age >= 18", SQLQueryFactory.getQuery( "adults" ) );
        assertNull( SQLQueryFactory.getQuery( "children" ) );

        // The metadata factory reads the columns of a named query's result.
        SQLTableMetaData adults = SQLMetaDataFactory.getTable( "db.adults" );
        // Copying the names into an ArrayList compares list with list, in result column order.
        assertEquals( Arrays.asList( new String[] { "id", "name" } ), new ArrayList( adults.getColumnNames() ) );
        assertEquals( Types.VARCHAR, adults.getColumn( "name" ).getDataType() );
        assertFalse( adults.isWritable() );
        // A second lookup of the same name gives back the cached instance.
        assertSame( adults, SQLMetaDataFactory.getTable( "db.adults" ) );
        // A "nocache:" name is read afresh each time, even where any database name connects.
        assertNotSame( SQLMetaDataFactory.getTable( "nocache:db.adults" ), SQLMetaDataFactory.getTable( "nocache:db.adults" ) );
    }
}
