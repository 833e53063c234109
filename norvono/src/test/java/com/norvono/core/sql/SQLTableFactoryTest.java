/*
 * Builds an H2 in-memory database through a DriverConnectionProvider configured by system
 * property. It then checks the SQLTable mapping that SQLTableFactory derives from the metadata:
 * property names, column text, readers and writers, identity handling, and the properties an
 * insert must supply. A second test asks MetaDataSQLTableProvider directly for its default reader
 * and writer for FLOAT and REAL columns. Implementing SQLReaders and SQLWriters brings their
 * constants into scope unqualified.
 */
package com.norvono.core.sql;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.junit.Test;

import com.norvono.core.sql.connect.ConnectionFactory;
import com.norvono.core.sql.connect.DriverConnectionProvider;
import com.norvono.core.sql.metadata.SQLColumnMetaData;
import com.norvono.core.sql.metadata.SimpleSQLColumnMetaData;
import com.norvono.core.sql.reader.SQLReaders;
import com.norvono.core.sql.translate.PortableSQLTranslator;
import com.norvono.core.sql.writer.SQLWriters;

public class SQLTableFactoryTest implements SQLReaders, SQLWriters
{
    @Test
    public void tableMappingIsBuiltFromMetaData() throws Exception
    {
        System.setProperty( "com.norvono.home", "target/no-srd-home" );
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the connection closes, so the
        // factory's later connection still sees these tables.
        System.setProperty( "com.norvono.sql.connection.provider.1", DriverConnectionProvider.class.getName()
            + ":support.1=db,driver-class=org.h2.Driver,url=jdbc:h2:mem:tables;DB_CLOSE_DELAY=-1,commit-mode=auto" );
        Connection c = ConnectionFactory.getConnection( "db" );
        c.createStatement().execute( "CREATE TABLE person ( person_id INT PRIMARY KEY, first_name VARCHAR(20) NOT NULL,"
            + " born DATE, note VARCHAR(10) DEFAULT 'x' NOT NULL )" );
        c.createStatement().execute( "CREATE TABLE system_sequence ( sequence_name VARCHAR(40), next_sequence INT, cache_size INT )" );
        // The PERSON_ID row in system_sequence goes with the integer key person_id, and the test
        // expects it to be taken as the generic identity.
        c.createStatement().execute( "INSERT INTO system_sequence VALUES ( 'PERSON_ID', 1, 1 )" );
        c.close();

        // db.person names the database db and the table person. The snake_case columns become
        // camelCase properties, so person_id becomes personId.
        SQLTable table = SQLTableFactory.getTable( "db.person" );
        assertEquals( "person", table.getTableName() );
        HashSet props = new HashSet( Arrays.asList( new String[] { "personId", "firstName", "born", "note" } ) );
        assertEquals( props, table.getReadProperties() );
        assertEquals( props, table.getWriteProperties() );
        // Column text is prefixed with the alias passed in, giving p.first_name.
        assertEquals( "p.first_name", ( (SQLReadColumn) table.getSQLReadColumns( "firstName" ).get( 0 ) )
            .getColumnNameText( PortableSQLTranslator.INSTANCE, "p" ) );
        assertSame( DATE_READER, table.getSQLReader( "born" ) );
        assertSame( DATE_WRITER, table.getSQLWriter( "born" ) );

        assertEquals( "personId", table.getIdentityProperty() );
        assertTrue( table.isGenericIdentity() );
        // The identity property is among those kept out of updates.
        assertTrue( table.getRestrictedUpdateProperties().contains( "personId" ) );
        // Not-null columns without a default must be given on insert.
        HashSet implied = new HashSet();
        // The map's values are collections of property names, and their union is compared. note is
        // NOT NULL but has the default x, and born is nullable, so only personId and firstName
        // remain.
        for ( Iterator i = table.getImpliedInsertMap().values().iterator(); i.hasNext(); )
            implied.addAll( (Collection) i.next() );
        assertEquals( new HashSet( Arrays.asList( new String[] { "personId", "firstName" } ) ), implied );

        // The table is cached by name, and an unknown table gives null rather than an exception.
        assertSame( table, SQLTableFactory.getTable( "db.person" ) );
        assertNull( SQLTableFactory.getTable( "db.nobody" ) );
    }

    @Test
    public void floatColumnsReadAsDoublesAndRealColumnsAsFloatsWhenNoSchemeAnswers()
    {
        // The provider is used without initialize, so these answers come from its defaults for the
        // JDBC type.
        MetaDataSQLTableProvider provider = new MetaDataSQLTableProvider();
        SQLColumnMetaData exact = new SimpleSQLColumnMetaData( "exact", Types.FLOAT, null, 53, 0, null, false );
        SQLColumnMetaData rough = new SimpleSQLColumnMetaData( "rough", Types.REAL, null, 24, 0, null, false );
        assertSame( DOUBLE_READER, provider.getDefaultSQLReader( exact ) );
        assertSame( DOUBLE_AS_FLOAT_WRITER, provider.getDefaultSQLWriter( exact ) );
        assertSame( FLOAT_READER, provider.getDefaultSQLReader( rough ) );
        assertSame( FLOAT_AS_REAL_WRITER, provider.getDefaultSQLWriter( rough ) );
    }
}
