/*
 * Creates an H2 in-memory schema once for the class, then checks the table metadata
 * SQLMetaDataFactory reads from it. The checks cover column order, types, precision, scale and
 * nullability, the primary key, unique and plain indexes, and identity detection through
 * system_sequence. The same table is also read directly through DefaultSQLSchemaDataAccess, with
 * and without an excluded column, to check exclusion, equality and hashing. Last, a
 * DatabaseSQLMetaDataProvider is initialized by hand with regex table settings.
 */
package com.norvono.core.sql.metadata;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.Types;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import com.norvono.core.sql.connect.ConnectionFactory;
import com.norvono.core.sql.connect.DriverConnectionProvider;

public class SQLMetaDataFactoryTest
{
    @BeforeClass
    public static void configure() throws Exception
    {
        System.setProperty( "com.norvono.home", "target/no-srd-home" );
        System.setProperty( "com.norvono.sql.connection.provider.1", DriverConnectionProvider.class.getName()
            + ":support.1=db,driver-class=org.h2.Driver,url=jdbc:h2:mem:metadata;DB_CLOSE_DELAY=-1,commit-mode=auto" );
        Connection c = ConnectionFactory.getConnection( "db" );
        c.createStatement().execute( "CREATE TABLE person ( id INT NOT NULL, name VARCHAR(40) NOT NULL,"
            + " born DATE, score DECIMAL(7,2), PRIMARY KEY ( id ) )" );
        // A unique index on two columns and a plain index on score, used for the uniqueness,
        // column order and exclusion checks.
        c.createStatement().execute( "CREATE UNIQUE INDEX person_name ON person ( name, born )" );
        c.createStatement().execute( "CREATE INDEX person_score ON person ( score )" );
        c.createStatement().execute( "CREATE TABLE tag ( id INT PRIMARY KEY, label VARCHAR(9) )" );
        c.createStatement().execute( "CREATE TABLE system_sequence ( sequence_name VARCHAR(40), next_sequence INT, cache_size INT )" );
        // The PERSON_ID row goes with person's integer key. tag gets no row, so it is the case
        // without an identity.
        c.createStatement().execute( "INSERT INTO system_sequence VALUES ( 'PERSON_ID', 1, 1 )" );
        c.close();
    }

    @Test
    public void tableMetaDataComesFromTheDatabaseSchema() throws Exception
    {
        SQLTableMetaData table = SQLMetaDataFactory.getTable( "db.person" );
        assertNotNull( table );
        // The test expects the column names in declaration order and in lower case.
        assertEquals( Arrays.asList( new String[] { "id", "name", "born", "score" } ),
            new ArrayList( table.getColumnNames() ) );
        // The lookup ignores case, so Name finds the column name.
        SQLColumnMetaData name = table.getColumn( "Name" );
        assertEquals( Types.VARCHAR, name.getDataType() );
        assertEquals( 40, name.getPrecision() );
        assertFalse( name.isNullable() );
        assertTrue( table.getColumn( "born" ).isNullable() );
        // Columns can also be reached by zero-based position: 3 is score, a DECIMAL(7,2), so its
        // scale is 2.
        assertEquals( 2, table.getColumn( 3 ).getScale() );
        assertEquals( "person", table.getName() );

        assertEquals( Arrays.asList( new String[] { "id" } ), new ArrayList( table.getPrimaryKey().getColumnNames() ) );
        SQLIndexMetaData byName = table.getIndex( "person_name" );
        assertTrue( byName.isUnique() );
        assertEquals( Arrays.asList( new String[] { "name", "born" } ), new ArrayList( byName.getColumnNames() ) );
        assertFalse( table.getIndex( "person_score" ).isUnique() );
        // An index on an excluded column is left out with the column.
        Connection c = ConnectionFactory.getConnection( "db" );
        // The third argument is the set of column names to leave out.
        SQLTableMetaData noScore = new DefaultSQLSchemaDataAccess().getTable( c, "person", Collections.singleton( "score" ) );
        c.close();
        assertNull( noScore.getIndex( "person_score" ) );
        assertNotNull( noScore.getIndex( "person_name" ) );
        // An integer key with a row in the generic sequence table is taken for the identity.
        assertEquals( "id", table.getIdentityColumnName() );
        assertTrue( table.isGenericIdentity() );
        // tag has an integer key but no system_sequence row, so it has no identity column.
        assertNull( SQLMetaDataFactory.getTable( "db.tag" ).getIdentityColumnName() );

        // A second read of the same table is equal to the first and hashes alike.
        c = ConnectionFactory.getConnection( "db" );
        // EMPTY_SET excludes nothing, so this read covers the same columns as the factory's.
        SQLTableMetaData again = new DefaultSQLSchemaDataAccess().getTable( c, "person", Collections.EMPTY_SET );
        c.close();
        // again is a new object read over a new connection, so these assertions check equality and
        // hashing by content.
        assertEquals( table, again );
        assertEquals( table.hashCode(), again.hashCode() );

        // The factory caches tables, so the same name returns the identical object.
        assertSame( table, SQLMetaDataFactory.getTable( "db.person" ) );
        // A provider configured without column exclusions serves tables too.
        DatabaseSQLMetaDataProvider plain = new DatabaseSQLMetaDataProvider();
        Properties settings = new Properties();
        settings.setProperty( "pattern-mode", "regex" );
        // Group 1 becomes the database and group 2 the table name, so db.person gives db and
        // person.
        settings.setProperty( "table-support.1", "(.*)\\.(.*)" );
        settings.setProperty( "table-database.1", "$1" );
        settings.setProperty( "table-name.1", "$2" );
        plain.initialize( settings );
        assertEquals( "person", plain.getTable( "db.person" ).getName() );
        // A table missing from the database gives null rather than an exception.
        assertNull( SQLMetaDataFactory.getTable( "db.nosuchtable" ) );
    }
}
