/*
 * Checks that SimpleSQLScript runs statements with named parameters, exposes named results, runs
 * in batches and scrolls its result. A script declares typed parameters and results and adds SQL
 * statements. It then binds each statement's placeholders to a parameter name or to a column of
 * the statement before, and maps statement columns to results. The script is frozen before its
 * view is taken and executed against a connection. The second test builds a script whose first
 * statement feeds no result, and scrolls the rows of its last statement both ways.
 */
package com.norvono.core.sql.script.spi;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.norvono.core.sql.BasicSQLType;
import com.norvono.core.sql.script.SQLScript;
import com.norvono.core.sql.script.SQLScriptBatch;
import com.norvono.core.sql.script.SQLScriptResult;

public class SimpleSQLScriptTest
{
    /**
     * Builds the map a script run takes; its keys must match the names given to addParameter.
     */
    private static Map values( String k1, int v1, String k2, int v2 )
    {
        Map map = new HashMap();
        map.put( k1, new Integer( v1 ) );
        map.put( k2, new Integer( v2 ) );
        return map;
    }

    @Test
    public void scriptsRunWithParametersAndResultsAndAsBatches() throws Exception
    {
        Connection c = DriverManager.getConnection( "jdbc:h2:mem:script" );
        c.createStatement().execute( "CREATE TABLE item ( id INT, qty INT )" );

        SimpleSQLScript insert = new SimpleSQLScript();
        insert.addParameter( "id", BasicSQLType.SQL_INTEGER );
        insert.addParameter( "qty", BasicSQLType.SQL_INTEGER );
        // addStatement returns the new statement's index, 0 here, which the next line uses
        // directly to bind placeholder 2.
        insert.addStatementParameter( insert.addStatement( "INSERT INTO item VALUES ( ?, ? )" ), 1, "id" );
        insert.addStatementParameter( 0, 2, "qty" );
        insert.freeze();
        SQLScript view = insert.getView();
        // A single statement with no results allows batches; the two-statement select below does
        // not.
        assertTrue( view.isBatchAllowed() );
        SQLScriptBatch batch = view.startBatch( c );
        batch.addBatch( values( "id", 1, "qty", 4 ) );
        batch.addBatch( values( "id", 2, "qty", 9 ) );
        batch.addBatch( values( "id", 3, "qty", 7 ) );
        assertEquals( 3, batch.getBatchCount() );
        // There is one update count per added set of parameters, and afterwards nothing is left
        // pending.
        assertEquals( 3, batch.executeBatch().length );
        assertFalse( batch.isBatchPending() );
        batch.close();
        // The rows are now (1,4), (2,9), (3,7) and (4,1).
        assertEquals( 1, view.execute( c, values( "id", 4, "qty", 1 ) ).getUpdateRowCount() );

        // The second statement runs once for each row of the first, bound to its first column.
        SimpleSQLScript select = new SimpleSQLScript();
        select.addParameter( "min", BasicSQLType.SQL_INTEGER );
        select.addResult( "id", BasicSQLType.SQL_INTEGER, 1 );
        select.addResult( "tenfold", BasicSQLType.SQL_LONG, 2 );
        select.addStatementParameter( select.addStatement( "SELECT id FROM item WHERE qty > ? ORDER BY id" ), 1, "min" );
        select.addStatementResult( 0, 1, BasicSQLType.SQL_INTEGER );
        select.addStatementParameter( select.addStatement( "SELECT id, qty * 10 FROM item WHERE id = ?" ), 1, 1 );
        select.addStatementResult( 1, 1, BasicSQLType.SQL_INTEGER );
        select.addStatementResult( 1, 2, BasicSQLType.SQL_LONG );
        select.freeze();
        assertFalse( select.isBatchAllowed() );

        Map min = new HashMap();
        min.put( "min", new Integer( 5 ) );
        // With min 5 the first statement gives ids 2 and 3 (qty 9 and 7), and the second statement
        // then gives 90 for id 2 and 70 for id 3.
        SQLScriptResult result = select.getView().execute( c, min );
        assertTrue( result.next() );
        assertEquals( new Integer( 2 ), result.getObject( "id" ) );
        assertEquals( 90L, result.getLong( "tenfold" ) );
        assertTrue( result.next() );
        assertEquals( 3, result.getInt( "id" ) );
        // tenfold was declared SQL_LONG, so getObject gives a Long.
        assertEquals( new Long( 70 ), result.getObject( "tenfold" ) );
        assertFalse( result.next() );

        try
        {
            // The map lacks the "min" parameter.
            select.getView().execute( c, new HashMap() );
            fail( "a parameter is missing" );
        }
        catch ( IllegalArgumentException expected )
        {
        }
        c.close();
    }

    @Test
    public void resultsScrollBothWaysAfterRowsNoResultTakes() throws Exception
    {
        Connection c = DriverManager.getConnection( "jdbc:h2:mem:s13b" );
        c.createStatement().execute( "CREATE TABLE tag ( id INT, label VARCHAR(9) )" );
        c.createStatement().execute( "INSERT INTO tag VALUES ( 1, 'a' ), ( 2, NULL ), ( 3, 'c' )" );

        // The first statement's rows are taken by no result.
        SimpleSQLScript script = new SimpleSQLScript();
        script.addResult( "id", BasicSQLType.SQL_INTEGER, 1 );
        script.addResult( "label", BasicSQLType.SQL_STRING, 2 );
        script.addStatement( "SELECT id FROM tag" );
        script.addStatement( "SELECT id, label FROM tag ORDER BY id" );
        script.addStatementResult( 1, 1, BasicSQLType.SQL_INTEGER );
        script.addStatementResult( 1, 2, BasicSQLType.SQL_STRING );
        script.freeze();

        // This script has no parameters, so an empty map is enough.
        SQLScriptResult result = script.getView().execute( c, new HashMap() );
        assertTrue( result.last() );
        assertEquals( 3, result.getInt( "id" ) );
        assertFalse( result.next() );
        assertTrue( result.previous() );
        assertEquals( 2, result.getInt( "id" ) );
        assertNull( result.getString( "label" ) );
        // As in JDBC, absolute(-1) moves to the last row, id 3 with label "c".
        assertTrue( result.absolute( -1 ) );
        assertEquals( "c", result.getString( "label" ) );
        assertTrue( result.first() );
        // There is no row before the first.
        assertFalse( result.previous() );
        c.close();
    }
}
