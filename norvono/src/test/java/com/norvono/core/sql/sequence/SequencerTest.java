/*
 * Checks two sequencers on H2 tables. GenericSequencer hands out the values kept under a name in a
 * system_sequence row. MaxValueSequencer derives the next id from the largest value in a column.
 * Both are called with the same connection and the portable translator.
 */
package com.norvono.core.sql.sequence;

import static org.junit.Assert.*;

import java.sql.Connection;

import org.junit.Test;

import com.norvono.core.sql.SQLTableFactory;
import com.norvono.core.sql.connect.ConnectionFactory;
import com.norvono.core.sql.connect.DriverConnectionProvider;
import com.norvono.core.sql.translate.PortableSQLTranslator;

public class SequencerTest
{
    @Test
    public void sequencersGiveIncreasingIds() throws Exception
    {
        System.setProperty( "com.norvono.home", "target/no-srd-home" );
        // support.1=db makes this provider answer the name "db" used below.
        System.setProperty( "com.norvono.sql.connection.provider.1", DriverConnectionProvider.class.getName()
            + ":support.1=db,driver-class=org.h2.Driver,url=jdbc:h2:mem:sequences;DB_CLOSE_DELAY=-1,commit-mode=auto" );
        Connection c = ConnectionFactory.getConnection( "db" );
        c.createStatement().execute( "CREATE TABLE system_sequence ( sequence_name VARCHAR(40), next_sequence BIGINT, cache_size INT )" );
        c.createStatement().execute( "INSERT INTO system_sequence VALUES ( 'ORDERS_ID', 100, 1 )" );
        c.createStatement().execute( "CREATE TABLE orders ( id INT PRIMARY KEY, note VARCHAR(10) )" );
        PortableSQLTranslator tr = PortableSQLTranslator.INSTANCE;

        SQLSequencer generic = new GenericSequencer( "ORDERS_ID" );
        // Starting from next_sequence 100, each call takes the next value, whether asked for as an
        // int or a long: 100, 101, 102.
        assertEquals( new Integer( 100 ), generic.getNextID( c, tr ) );
        assertEquals( new Long( 101 ), generic.getNextLongID( c, tr ) );
        assertEquals( new Integer( 102 ), generic.getNextID( c, tr ) );
        try
        {
            // No row named NONE_ID exists, so the call ends in an SQLException.
            new GenericSequencer( "NONE_ID" ).getNextID( c, tr );
            fail( "no such sequence" );
        }
        catch ( java.sql.SQLException expected )
        {
        }

        SQLSequencer max = new MaxValueSequencer( SQLTableFactory.getTable( "db.orders" ), "id", 1, 10 );
        // On the empty table the result is 1; once id 5 exists it is 5 + 10 = 15.
        assertEquals( new Integer( 1 ), max.getNextID( c, tr ) );
        c.createStatement().execute( "INSERT INTO orders VALUES ( 5, 'x' )" );
        assertEquals( new Integer( 15 ), max.getNextID( c, tr ) );
        // Nothing was inserted since the last call, so the long form gives 15 again.
        assertEquals( new Long( 15 ), max.getNextLongID( c, tr ) );
        assertFalse( max.isLastSupported() );
        try
        {
            max.getLastID( c, tr );
            fail( "a max-value sequencer has no last id" );
        }
        catch ( UnsupportedOperationException expected )
        {
        }
        c.close();
    }
}
