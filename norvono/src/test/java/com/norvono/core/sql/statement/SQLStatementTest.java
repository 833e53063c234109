/*
 * Runs SELECT, INSERT, UPDATE and DELETE statements built from clause objects against the person
 * and city tables. The tests check the rows returned or changed, and also the text built for
 * sub-queries. Each test gets a connection and fresh data from createTables and builds a
 * statement. It prepares the statement with the portable translator into a selector, inserter,
 * updater or deleter, binds values and criteria by index or name, executes, and closes what it
 * prepared. Results are read into beans, maps or single values by property name, optionally by the
 * table's index in the FROM clause. The helpers names and rows read the outcome back, rows through
 * plain JDBC.
 */
package com.norvono.core.sql.statement;

import static org.junit.Assert.*;

import com.norvono.core.beans.DynamicBeanType;
import com.norvono.core.beans.TypedDynamicBean;
import com.norvono.core.handle.IntegerHandle;
import com.norvono.core.handle.StringHandle;
import com.norvono.core.sql.SQLBinaryCondition;
import com.norvono.core.sql.SQLFunctors;
import com.norvono.core.sql.SQLJoinType;
import com.norvono.core.sql.SQLTable;
import com.norvono.core.sql.SQLTableFactory;
import com.norvono.core.sql.SimpleSQLTable;
import com.norvono.core.sql.connect.ConnectionFactory;
import com.norvono.core.sql.functor.SQLleftFunctor;
import com.norvono.core.sql.functor.SQLucaseFunctor;
import com.norvono.core.sql.reader.SQLReaders;
import com.norvono.core.sql.sequence.MaxValueSequencer;
import com.norvono.core.sql.writer.SQLWriters;
import com.norvono.core.sql.statement.clause.SQLColumns;
import com.norvono.core.sql.statement.clause.SQLCriteria;
import com.norvono.core.sql.statement.clause.SQLCriterion;
import com.norvono.core.sql.statement.clause.SQLFrom;
import com.norvono.core.sql.statement.clause.SQLOrderBy;
import com.norvono.core.sql.statement.clause.SQLSelectColumns;
import com.norvono.core.sql.translate.PortableSQLTranslator;
import com.norvono.core.sql.translate.SQLTranslator;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.SortedMap;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SELECT, INSERT, UPDATE and DELETE through the statement builders on an in-memory H2 database,
 * configured as users do: a driver connection provider named by system property, tables from
 * SQLTableFactory.
 */
public class SQLStatementTest
{
    /**
     * Every statement here is prepared with this one translator.
     */
    private static final SQLTranslator PORTABLE = PortableSQLTranslator.INSTANCE;

    /**
     * Bean type for person rows; its property cityId stands for the column city_id, as the WHERE
     * text in the sub-query test shows.
     */
    public interface Person
    {
        Integer getId();
        void setId( Integer id );
        String getName();
        void setName( String name );
        Integer getAge();
        void setAge( Integer age );
        Integer getCityId();
        void setCityId( Integer cityId );
    }

    /**
     * Opened in createTables and closed in close, once per test.
     */
    private Connection conn;

    @BeforeClass
    public static void configure()
    {
        System.setProperty( "com.norvono.home", "target/no-srd-home" );
        // DB_CLOSE_DELAY=-1 keeps the in-memory database between connections, which is why
        // createTables first drops the tables left by the test before.
        System.setProperty( "com.norvono.sql.connection.provider.1",
            "com.norvono.core.sql.connect.DriverConnectionProvider:driver-class=org.h2.Driver,"
            + "url=jdbc:h2:mem:sqlstmt;DB_CLOSE_DELAY=-1,commit-mode=auto,support.1=db" );
    }

    @Before
    public void createTables() throws Exception
    {
        conn = ConnectionFactory.getConnection( "db" );
        Statement st = conn.createStatement();
        st.execute( "DROP TABLE IF EXISTS person" );
        st.execute( "DROP TABLE IF EXISTS city" );
        // Only columnTypesConvertBothWays creates typed, and dropping it here lets that test
        // create it again.
        st.execute( "DROP TABLE IF EXISTS typed" );
        st.execute( "CREATE TABLE city (id INT PRIMARY KEY, name VARCHAR(40))" );
        st.execute( "CREATE TABLE person (id INT PRIMARY KEY, name VARCHAR(40), age INT, city_id INT)" );
        st.execute( "INSERT INTO city VALUES (1, 'Oslo'), (2, 'Rome')" );
        // The ages are 41, 35, 35 and 20, with Ann and Dan in city 1 and Bob and Cid in city 2;
        // the expected results below depend on these rows.
        st.execute( "INSERT INTO person VALUES (1, 'Ann', 41, 1), (2, 'Bob', 35, 2), (3, 'Cid', 35, 2), (4, 'Dan', 20, 1)" );
        st.close();
    }

    @After
    public void close() throws Exception
    {
        conn.close();
    }

    private static SQLTable table( String name )
    {
        // An unknown table gives null, as badCriteriaAndExpressionsAreRejected checks.
        return SQLTableFactory.getTable( "db." + name );
    }

    @Test
    public void selectJoinsFiltersOrdersAndReadsIntoBeans() throws Exception
    {
        // Reads id, name and age of person (table 0) and name of city (table 1), joined on
        // person.cityId = city.id. Rows must have an age greater than a value bound later, and are
        // ordered by age descending, then by name.
        SQLSelect select = new SQLSelect(
            new SQLSelectColumns( new HashSet( Arrays.asList( new String[] { "id", "name", "age" } ) ) ).add( 1, "name" ),
            new SQLFrom( table( "person" ) ).join( SQLJoinType.INNER_JOIN, table( "city" ),
                new SQLCriteria( 0, "cityId", SQLBinaryCondition.EQUALS, 1, "id" ) ),
            new SQLCriteria( 0, "age", SQLBinaryCondition.GREATER_THAN ),
            new SQLOrderBy( 0, "age", false ).then( 0, "name" ) );
        SQLSelector selector = select.prepare( conn, PORTABLE );
        // With 30, the rows are Ann at 41, then Bob and Cid at 35 in name order; Dan at 20 is left
        // out.
        SQLSelectResult result = selector.criteria( 0, 30 ).execute();

        TypedDynamicBean bean = DynamicBeanType.forName( Person.class.getName() ).newInstance();
        assertTrue( result.next() );
        // Fills the bean from table 0's columns.
        result.read( bean, true );
        assertEquals( "Ann", bean.getValue( "name" ) );
        assertEquals( new Integer( 41 ), bean.getValue( "age" ) );
        // Index 1 reads from the city table, and Ann's city is Oslo.
        assertEquals( "Oslo", result.read( 1, "name" ) );
        assertTrue( result.next() );
        SortedMap byName = result.readByName();
        assertEquals( "Bob", byName.get( "name" ) );
        // readByName with no index gives table 0's values, and with 1 it gives the city's.
        assertEquals( "Rome", result.readByName( 1 ).get( "name" ) );
        assertTrue( result.next() );
        assertEquals( "Cid", result.read( "name" ) );
        assertFalse( result.next() );
        result.close();
        selector.close();
    }

    @Test
    public void selectDistinctDropsDuplicateRows() throws Exception
    {
        // true asks for DISTINCT; there are no criteria, hence the null.
        SQLSelector selector = new SQLSelect( true, new SQLSelectColumns( "age" ),
            new SQLFrom( table( "person" ) ), null, new SQLOrderBy( "age" ) ).prepare( conn, PORTABLE );
        SQLSelectResult result = selector.execute();
        StringBuffer ages = new StringBuffer();
        while ( result.next() )
            ages.append( result.read( "age" ) ).append( ' ' );
        // The two persons aged 35 give one row.
        assertEquals( "20 35 41 ", ages.toString() );
        result.close();
        selector.close();
    }

    @Test
    public void insertFromBeanAndFromMapsSingleAndBatch() throws Exception
    {
        SQLTable person = table( "person" );
        TypedDynamicBean bean = DynamicBeanType.forName( Person.class.getName() ).newInstance();
        bean.setValue( "id", new Integer( 5 ) );
        bean.setValue( "name", "Eve" );
        bean.setValue( "age", new Integer( 29 ) );
        // The columns come from the bean; cityId was never set and ends up NULL.
        SQLInserter inserter = new SQLInsert( person, new SQLColumns( bean, true ) ).prepare( conn, PORTABLE );
        assertEquals( 1, inserter.values( bean ).execute() );
        inserter.close();

        // Here the values are handles in a map keyed by property; age is not among the columns, so
        // it stays NULL.
        inserter = new SQLInsert( person, new SQLColumns( new HashSet( Arrays.asList(
            new String[] { "id", "name", "cityId" } ) ) ) ).prepare( conn, PORTABLE );
        for ( int id = 6; id <= 7; id++ )
        {
            Map row = new HashMap();
            row.put( "id", new IntegerHandle( id ) );
            row.put( "name", new StringHandle( "P" + id ) );
            row.put( "cityId", new IntegerHandle( 2 ) );
            inserter.values( row ).batch();
        }
        // Each batch() call queues one row, which gives two update counts.
        assertEquals( 2, inserter.executeBatch().length );
        inserter.close();

        assertEquals( "5:Eve:29:null 6:P6:null:2 7:P7:null:2 ", rows( "WHERE id >= 5" ) );
    }

    @Test
    public void updateSetsValuesWhereCriteriaMatch() throws Exception
    {
        // Builds SET age = ? WHERE city_id = ? AND age < ?. values binds the set column by name,
        // and criteria binds placeholders by index in the order the criteria were added.
        SQLUpdater updater = new SQLUpdate( table( "person" ), new SQLColumns( "age" ),
            new SQLCriteria( "cityId", SQLBinaryCondition.EQUALS ).and( "age", SQLBinaryCondition.LESS_THAN ) )
            .prepare( conn, PORTABLE );
        // City 2 with age under 40 matches Bob and Cid, and both are set to 36.
        assertEquals( 2, updater.values( "age", 36 ).criteria( 0, 2 ).criteria( 1, 40 ).execute() );
        updater.close();
        assertEquals( "1:Ann:41:1 2:Bob:36:2 3:Cid:36:2 4:Dan:20:1 ", rows( "" ) );
    }

    @Test
    public void deleteRemovesRowsWhereCriteriaMatch() throws Exception
    {
        SQLDeleter deleter = new SQLDelete( table( "person" ),
            new SQLCriteria( "age", SQLBinaryCondition.EQUALS ).or( "name", SQLBinaryCondition.LIKE ) )
            .prepare( conn, PORTABLE );
        // Age 35 matches Bob and Cid and "D%" matches Dan, so 3 rows are deleted and only Ann is
        // left.
        assertEquals( 3, deleter.criteria( 0, 35 ).criteria( 1, "D%" ).execute() );
        deleter.close();
        assertEquals( "1:Ann:41:1 ", rows( "" ) );
    }

    @Test
    public void expressionWithFunctionAndSubQueryInCriteria() throws Exception
    {
        // Selects MAX(age) over person, here 41, as the value the criteria compare against.
        SQLSubQuery oldest = new SQLSubQuery( new SQLSubQueryColumn( SQLFunctors.MAX.of( 0, "age" ) ),
            new SQLFrom( table( "person" ) ) );
        // Builds three computed columns, each with its own name and reader: UCASE of name, age
        // plus 1, and LEFT of name with a second argument of 1 plus 1. Only Ann's age equals the
        // maximum.
        SQLSelector selector = new SQLSelect(
            new SQLSelectColumns( "shout", new SQLExpr( SQLucaseFunctor.DEFAULT_INSTANCE, 0, "name" ), SQLReaders.STRING_READER )
                .add( "nextAge", new SQLExpr( 0, "age" ).plus( "1" ), SQLReaders.INTEGER_READER )
                .add( "start", new SQLExpr( SQLleftFunctor.DEFAULT_INSTANCE, 0, "name" ).comma( "1" ).plus( "1" ).group(), SQLReaders.STRING_READER ),
            new SQLFrom( table( "person" ) ),
            new SQLCriteria( "age", SQLBinaryCondition.EQUALS, oldest ) ).prepare( conn, PORTABLE );
        SQLSelectResult result = selector.execute();
        assertTrue( result.next() );
        assertEquals( "ANN", result.read( "shout" ) );
        assertEquals( new Integer( 42 ), result.read( "nextAge" ) );
        // LEFT keeps 1 + 1 = 2 characters of "Ann".
        assertEquals( "An", result.read( "start" ) );
        assertFalse( result.next() );
        result.close();
        selector.close();
        // MaxValueSequencer builds MAX(id) + 10 the same way.
        assertEquals( new Integer( 14 ), new MaxValueSequencer( table( "person" ), "id", 0, 10 ).getNextID( conn, PORTABLE ) );
    }

    @Test
    public void correlatedSubQueriesAndSubQueryComparisons() throws Exception
    {
        // Table level 1 in a sub-query's criteria names a table of the main query.
        SQLSubQuery oldestInCity = new SQLSubQuery( new SQLSubQueryColumn( SQLFunctors.MAX.of( 0, "age" ) ),
            new SQLFrom( table( "person" ) ), new SQLCriteria( 0, "cityId", SQLBinaryCondition.EQUALS, 1, 0, "cityId" ) );
        // For each person the sub-query gives the highest age among persons of the same city. So
        // the oldest of each city come back: Ann (41) for city 1, and both Bob and Cid (35) for
        // city 2.
        SQLSelect select = new SQLSelect( new SQLSelectColumns( "name" ), new SQLFrom( table( "person" ) ),
            new SQLCriteria( "age", SQLBinaryCondition.EQUALS, oldestInCity ), new SQLOrderBy( "name" ) );
        assertEquals( "Ann Bob Cid ", names( select.prepare( conn, PORTABLE ) ) );
        // The text gives main-query tables the alias rt0 and sub-query tables the alias st0, and
        // writes the property cityId as the column city_id.
        assertEquals( "(rt0.age = (SELECT (MAX( st0.age )) FROM person st0 WHERE (( st0.city_id = rt0.city_id ))))",
            select.getWhereClause().append( new StringBuffer(), null, select, null, PORTABLE ).toString() );

        // Gives the ids of persons in the given city who are younger than a bound value; that
        // placeholder is bound through the main selector as criteria 0.
        SQLSubQuery youngThere = new SQLSubQuery( new SQLSubQueryColumn( 0, "id" ), new SQLFrom( table( "person" ) ),
            new SQLCriteria( 0, "cityId", SQLBinaryCondition.EQUALS, 1, 0, "id" ).and( "age", SQLBinaryCondition.LESS_THAN ) );
        // Only Dan, aged 20, is under 30, and he lives in Oslo.
        assertEquals( "Oslo ", names( new SQLSelect( new SQLSelectColumns( "name" ), new SQLFrom( table( "city" ) ),
            new SQLCriteria( SQLCriterion.exists( youngThere ) ) ).prepare( conn, PORTABLE ).criteria( 0, 30 ) ) );

        // A sub-query left of a comparison: without its parentheses H2 refuses the text.
        SQLSubQuery oldestThere = new SQLSubQuery( new SQLSubQueryColumn( SQLFunctors.MAX.of( 0, "age" ) ),
            new SQLFrom( table( "person" ) ), new SQLCriteria( 0, "cityId", SQLBinaryCondition.EQUALS, 1, 0, "id" ) );
        // Oslo's oldest is 41, above 40, while Rome's is 35, so only Oslo passes.
        assertEquals( "Oslo ", names( new SQLSelect( new SQLSelectColumns( "name" ), new SQLFrom( table( "city" ) ),
            new SQLCriteria( oldestThere, SQLBinaryCondition.GREATER_THAN, SQLWriters.INTEGER_WRITER ) )
            .prepare( conn, PORTABLE ).criteria( 0, 40 ) ) );

        // Level 2 from a first-level sub-query reaches above the main query.
        SQLSubQuery tooHigh = new SQLSubQuery( new SQLSubQueryColumn( 0, "id" ), new SQLFrom( table( "person" ) ),
            new SQLCriteria( 0, "cityId", SQLBinaryCondition.EQUALS, 2, 0, "id" ) );
        try
        {
            // The IllegalArgumentException comes from prepare.
            new SQLSelect( new SQLSelectColumns( "name" ), new SQLFrom( table( "city" ) ),
                new SQLCriteria( SQLCriterion.exists( tooHigh ) ) ).prepare( conn, PORTABLE );
            fail( "table level above the main query" );
        }
        catch ( IllegalArgumentException expected )
        {
        }
    }

    @Test
    public void columnTypesConvertBothWays() throws Exception
    {
        conn.createStatement().execute( "CREATE TABLE typed (id INT PRIMARY KEY, price DECIMAL(8,2), born DATE,"
            + " stamp TIMESTAMP, ok BOOLEAN, flag CHAR(1))" );
        SQLTable typed = table( "typed" );
        // getWriteProperties gives the columns for this insert, and getReadProperties gives those
        // for the select below.
        SQLInserter inserter = new SQLInsert( typed, new SQLColumns( typed.getWriteProperties() ) ).prepare( conn, PORTABLE );
        inserter.values( "id", 1 ).values( "price", new BigDecimal( "12.50" ) ).values( "born", Date.valueOf( "2001-02-03" ) )
            .values( "stamp", Timestamp.valueOf( "2001-02-03 04:05:06" ) ).values( "ok", true ).values( "flag", "x" ).execute();
        inserter.close();
        SQLSelector selector = new SQLSelect( new SQLSelectColumns( typed.getReadProperties() ), new SQLFrom( typed ) )
            .prepare( conn, PORTABLE );
        SQLSelectResult result = selector.execute();
        assertTrue( result.next() );
        Map row = result.readByName();
        // Each value comes back equal to what was written, as a BigDecimal, Date, Timestamp and
        // Boolean.
        assertEquals( new BigDecimal( "12.50" ), row.get( "price" ) );
        assertEquals( Date.valueOf( "2001-02-03" ), row.get( "born" ) );
        assertEquals( Timestamp.valueOf( "2001-02-03 04:05:06" ), row.get( "stamp" ) );
        assertEquals( Boolean.TRUE, row.get( "ok" ) );
        result.close();
        selector.close();

        // A boolean kept as Y/N text in a CHAR column, mapped by hand.
        SimpleSQLTable flags = new SimpleSQLTable( "typed" );
        // Reading through BOOLEAN_STRING_READER turns the stored "x" into FALSE.
        flags.addReadMapping( "flag", "flag", SQLReaders.BOOLEAN_STRING_READER );
        flags.addWriteMapping( "flag", "flag", SQLWriters.BOOLEAN_STRING_WRITER );
        // The update below filters on id, so this table needs a criteria mapping for it.
        flags.addCriteriaMapping( "id", "id", SQLWriters.INTEGER_WRITER );
        selector = new SQLSelect( new SQLSelectColumns( "flag" ), new SQLFrom( flags ) ).prepare( conn, PORTABLE );
        result = selector.execute();
        assertTrue( result.next() );
        assertEquals( Boolean.FALSE, result.read( "flag" ) );
        result.close();
        SQLUpdater updater = new SQLUpdate( flags, new SQLColumns( "flag" ), new SQLCriteria( "id", SQLBinaryCondition.EQUALS ) )
            .prepare( conn, PORTABLE );
        // BOOLEAN_STRING_WRITER stores TRUE as "Y", which the raw read below sees.
        assertEquals( 1, updater.values( "flag", true ).criteria( 0, 1 ).execute() );
        updater.close();
        // The same selector executes again and now sees the updated row.
        result = selector.execute();
        assertTrue( result.next() );
        assertEquals( Boolean.TRUE, result.read( "flag" ) );
        result.close();
        selector.close();
        ResultSet rs = conn.createStatement().executeQuery( "SELECT flag FROM typed" );
        assertTrue( rs.next() );
        assertEquals( "Y", rs.getString( 1 ) );
        rs.close();
    }

    @Test
    public void badCriteriaAndExpressionsAreRejected() throws Exception
    {
        SQLTable person = table( "person" );
        // An unknown table name gives null rather than an exception.
        assertNull( table( "nosuch" ) );
        try
        {
            // An unknown criteria property fails at prepare.
            new SQLSelect( new SQLSelectColumns( "name" ), new SQLFrom( person ),
                new SQLCriteria( "nosuch", SQLBinaryCondition.EQUALS ) ).prepare( conn, PORTABLE );
            fail( "unknown criteria property" );
        }
        catch ( IllegalArgumentException expected )
        {
        }
        SQLSelector selector = new SQLSelect( new SQLSelectColumns( "name" ), new SQLFrom( person ),
            new SQLCriteria( "age", SQLBinaryCondition.EQUALS ) ).prepare( conn, PORTABLE );
        try
        {
            // The only criteria placeholder has index 0.
            selector.criteria( 1, 35 );
            fail( "criteria index past the last parameter" );
        }
        catch ( IndexOutOfBoundsException expected )
        {
        }
        try
        {
            // Text that is not a number, bound to the INT column age, ends in an
            // IllegalArgumentException from either the binding or the execution.
            selector.criteria( 0, "abc" ).execute();
            fail( "text bound to a numeric column" );
        }
        catch ( IllegalArgumentException expected )
        {
        }
        selector.close();
        try
        {
            // LEFT needs a second argument, which the expression test supplies with comma; without
            // it, expression() throws.
            new SQLExpr( SQLleftFunctor.DEFAULT_INSTANCE, 0, "name" ).expression();
            fail( "LEFT without its second argument" );
        }
        catch ( IllegalStateException expected )
        {
        }
    }

    /**
     * Runs the selector and joins the name column of each row, followed by a space. It closes both
     * the result and the selector it was given.
     */
    private static String names( SQLSelector selector ) throws Exception
    {
        SQLSelectResult result = selector.execute();
        StringBuffer names = new StringBuffer();
        while ( result.next() )
            names.append( result.read( "name" ) ).append( ' ' );
        result.close();
        selector.close();
        return names.toString();
    }

    /**
     * Reads person rows through plain JDBC, each as id:name:age:city_id followed by a space; where
     * must be empty or start with WHERE.
     */
    private String rows( String where ) throws Exception
    {
        Statement st = conn.createStatement();
        ResultSet rs = st.executeQuery( "SELECT id, name, age, city_id FROM person " + where + " ORDER BY id" );
        StringBuffer text = new StringBuffer();
        // getObject keeps SQL NULL as null, which appends as "null", where getInt would give 0.
        while ( rs.next() )
            text.append( rs.getInt( 1 ) ).append( ':' ).append( rs.getString( 2 ) ).append( ':' )
                .append( rs.getObject( 3 ) ).append( ':' ).append( rs.getObject( 4 ) ).append( ' ' );
        st.close();
        return text.toString();
    }
}
