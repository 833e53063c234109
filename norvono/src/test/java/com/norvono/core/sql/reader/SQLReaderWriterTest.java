/*
 * Checks that reader and writer constants can be found by name, and that they convert values and
 * nulls on the way into and out of an H2 table. Two rows are written through four writers: one row
 * of all nulls and one with values that need converting. They are then read back through six
 * readers, two of which read columns a second time in another form. Each reader and writer takes
 * the next parameter or column index and returns the one after it.
 */
package com.norvono.core.sql.reader;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

import com.norvono.core.handle.ObjectHandle;
import com.norvono.core.sql.writer.SQLLargeStringWriter;
import com.norvono.core.sql.writer.SQLWriter;
import com.norvono.core.sql.writer.SQLWriterFactory;
import com.norvono.core.sql.writer.SQLWriters;

/**
 * Implementing both interfaces lets the test name their constants, such as STRING_WRITER, without
 * qualifying them.
 */
public class SQLReaderWriterTest implements SQLReaders, SQLWriters
{
    @Test
    public void readersAndWritersAreFoundByName()
    {
        System.setProperty( "com.norvono.home", "target/no-srd-home" );
        assertSame( SQLStringReader.DEFAULT_INSTANCE, SQLReaderFactory.getSQLReader( "STRING_READER" ) );
        // A lookup can also give the full interface name with the constant's name after a dot.
        assertSame( SQLStringReader.NULL_CONVERTING_INSTANCE,
            SQLReaderFactory.getSQLReader( SQLReaders.class.getName() + ".NULL_STRING_READER" ) );
        assertNull( SQLReaderFactory.getSQLReader( "NO_SUCH_READER" ) );
        assertSame( SQLLargeStringWriter.CLOB_INSTANCE, SQLWriterFactory.getSQLWriter( "CLOB_LARGE_STRING_WRITER" ) );
        assertNull( SQLWriterFactory.getSQLWriter( "NO_SUCH_WRITER" ) );
    }

    @Test
    public void nullsAndConversionsOnTheWayInAndOut() throws Exception
    {
        // Without DB_CLOSE_DELAY the database lasts only while c is open, which is enough because
        // this one connection does all the work.
        Connection c = DriverManager.getConnection( "jdbc:h2:mem:readers" );
        c.createStatement().execute( "CREATE TABLE t ( s VARCHAR(5), flag CHAR(1), n INT, b SMALLINT )" );
        PreparedStatement ps = c.prepareStatement( "INSERT INTO t VALUES ( ?, ?, ?, ? )" );
        SQLWriter[] writers = { STRING_WRITER, BOOLEAN_STRING_WRITER, INTEGER_WRITER, BOOLEAN_INTEGER_AS_SMALLINT_WRITER };
        // The second row writes the text " 42 " to the INT column and the text "true" to the
        // SMALLINT column, so those writers have to convert.
        Object[][] rows = { { null, null, null, null }, { "abc", Boolean.TRUE, " 42 ", "true" } };
        for ( int r = 0; r < rows.length; r++ )
        {
            int index = 1;
            for ( int w = 0; w < writers.length; w++ )
                index = writers[w].sqlWrite( new ObjectHandle( rows[r][w] ), index, ps );
            // Four writers of one parameter each, starting at 1, leave the index at 5.
            assertEquals( 5, index );
            ps.executeUpdate();
        }
        assertEquals( java.sql.Types.SMALLINT, BOOLEAN_INTEGER_AS_SMALLINT_WRITER.getSQLTypeForColumn( 0 ) );

        // NULLS FIRST puts the all-null row first, matching the order of the expected rows; s and
        // b are selected twice for the two extra readers.
        ResultSet rs = c.createStatement().executeQuery( "SELECT s, flag, n, b, s, b FROM t ORDER BY n NULLS FIRST" );
        SQLReader[] readers = { STRING_READER, BOOLEAN_STRING_READER, INTEGER_READER, BOOLEAN_INTEGER_READER,
            NULL_STRING_READER, SHORT_READER };
        // NULL_STRING_READER turns the null s into an empty string, while the stored SMALLINT 1
        // reads as TRUE through BOOLEAN_INTEGER_READER and as 1 through SHORT_READER.
        Object[][] expected = { { null, null, null, null, "", null },
            { "abc", Boolean.TRUE, new Integer( 42 ), Boolean.TRUE, "abc", new Short( (short) 1 ) } };
        for ( int r = 0; r < expected.length; r++ )
        {
            assertTrue( rs.next() );
            int index = 1;
            for ( int i = 0; i < readers.length; i++ )
            {
                // Starting from a non-null value proves that a reader sets null, rather than
                // leaving the handle alone.
                ObjectHandle h = new ObjectHandle( "unset" );
                index = readers[i].sqlRead( h, index, rs );
                assertEquals( "row " + r + " column " + i, expected[r][i], h.getValue() );
            }
        }
        rs = c.createStatement().executeQuery( "SELECT flag FROM t WHERE n = 42" );
        rs.next();
        // BOOLEAN_STRING_WRITER stored TRUE as "Y" in the CHAR(1) column.
        assertEquals( "Y", rs.getString( 1 ) );
        c.close();
    }
}
