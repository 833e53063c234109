/*
 * Checks that each of five translators renders the same select with a left outer join and the same
 * delete as its own SQL text, and that timestamp literals and a base-ten log are spelled per
 * translator. A dynamic proxy Connection replaces a database: its prepareStatement appends the SQL
 * string to the shared list and returns a PreparedStatement proxy that does nothing, so prepare
 * runs without a driver. The recorded list is compared whole and in order, so the loop's order
 * fixes the expected order.
 */
package com.norvono.core.sql.translate;

import static org.junit.Assert.*;

import com.norvono.core.sql.SQLBinaryCondition;
import com.norvono.core.sql.SQLJoinType;
import com.norvono.core.sql.SQLTextFragments;
import com.norvono.core.sql.SimpleSQLTable;
import com.norvono.core.sql.functor.SQLcotFunctor;
import com.norvono.core.sql.functor.SQLifNullFunctor;
import com.norvono.core.sql.functor.SQLucaseFunctor;
import com.norvono.core.sql.reader.SQLReaders;
import com.norvono.core.sql.statement.SQLDelete;
import com.norvono.core.sql.statement.SQLExpr;
import com.norvono.core.sql.statement.SQLSelect;
import com.norvono.core.sql.statement.clause.SQLCriteria;
import com.norvono.core.sql.statement.clause.SQLFrom;
import com.norvono.core.sql.statement.clause.SQLSelectColumns;
import com.norvono.core.sql.writer.SQLWriters;
import com.norvono.core.time.TimeOfDay;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The same statements rendered by the five translators; the connection only records the SQL.
 */
public class SQLTranslatorTest
{
    /**
     * Receives every SQL string passed to prepareStatement, in call order: one select and then one
     * delete per translator.
     */
    private final List sql = new ArrayList();

    /**
     * Every Connection method other than prepareStatement returns null, so prepare may call only
     * void or object-returning methods on it; a null for a primitive return type cannot be
     * unboxed.
     */
    private final Connection recorder = (Connection) Proxy.newProxyInstance( getClass().getClassLoader(),
        new Class[] { Connection.class }, new InvocationHandler()
        {
            public Object invoke( Object proxy, Method method, Object[] args )
            {
                // Matched by name only, so any prepareStatement overload is recorded by its first
                // argument, the SQL text.
                if ( method.getName().equals( "prepareStatement" ) )
                {
                    sql.add( args[0] );
                    return Proxy.newProxyInstance( getClass().getClassLoader(), new Class[] { PreparedStatement.class },
                        new InvocationHandler()
                        {
                            public Object invoke( Object p, Method m, Object[] a )
                            {
                                // Primitive return types need a non-null value: boolean methods
                                // such as execute get false, int methods such as executeUpdate get
                                // 0, and all other methods get null.
                                return m.getReturnType() == boolean.class ? Boolean.FALSE
                                    : m.getReturnType() == int.class ? new Integer( 0 ) : null;
                            }
                        } );
                }
                return null;
            }
        } );

    /**
     * Maps every column to itself for both reading and criteria, with the generic object reader
     * and writer, so the statements below can name columns directly.
     */
    private static SimpleSQLTable table( String name, String[] columns )
    {
        SimpleSQLTable table = new SimpleSQLTable( name );
        for ( int i = 0; i < columns.length; i++ )
        {
            table.addReadMapping( columns[i], columns[i], SQLReaders.OBJECT_READER );
            table.addCriteriaMapping( columns[i], columns[i], SQLWriters.OBJECT_WRITER );
        }
        return table;
    }

    @Test
    public void theFiveDialectsRenderTheSameStatements() throws Exception
    {
        SimpleSQLTable person = table( "person", new String[] { "name", "seen", "angle", "city" } );
        SimpleSQLTable city = table( "city", new String[] { "id" } );
        // This order, the portable translator and then the four native ones, fixes the order of
        // the expected strings.
        SQLTranslator[] translators = { PortableSQLTranslator.INSTANCE, NativeOracleTranslator.INSTANCE,
            NativeSQLServerTranslator.INSTANCE, NativeDB2Translator.INSTANCE, NativeZDB2Translator.INSTANCE };
        for ( int i = 0; i < translators.length; i++ )
        {
            // The 0 in each SQLExpr and the 0 and 1 in the join criteria pick tables by position
            // in the from clause, rendered as aliases rt0 (person) and rt1 (city). Columns are
            // added as shout, seen, slope, but the expected text puts the seen column first.
            new SQLSelect( new SQLSelectColumns( "shout", new SQLExpr( SQLucaseFunctor.DEFAULT_INSTANCE, 0, "name" ), SQLReaders.STRING_READER )
                    .add( "seen", new SQLExpr( SQLifNullFunctor.DEFAULT_INSTANCE, 0, "seen" ).comma( SQLTextFragments.SQL_NOW ), SQLReaders.TIMESTAMP_READER )
                    .add( "slope", new SQLExpr( SQLcotFunctor.DEFAULT_INSTANCE, 0, "angle" ), SQLReaders.DOUBLE_READER ),
                new SQLFrom( person ).join( SQLJoinType.LEFT_OUTER_JOIN, city, new SQLCriteria( 0, "city", SQLBinaryCondition.EQUALS, 1, "id" ) ),
                new SQLCriteria( "name", SQLBinaryCondition.LIKE ) ).prepare( recorder, translators[i] );
            // The delete names no table index; four translators are expected to alias the table
            // t0, while NativeSQLServerTranslator names the table itself.
            new SQLDelete( person, new SQLCriteria( "name", SQLBinaryCondition.EQUALS ) ).prepare( recorder, translators[i] );
        }
        // Shared tail of every select: the where criteria gets no index and is qualified with rt0,
        // the person table.
        String from = " FROM person rt0 LEFT OUTER JOIN city rt1 ON ( rt0.city = rt1.id ) WHERE (( rt0.name LIKE ? ))";
        String delete = "DELETE FROM person t0 WHERE (( t0.name = ? ))";
        // Per translator, the null default, upper case and cotangent are JDBC escapes in the
        // portable text, and NVL or COALESCE, UPPER or UCASE, and COT or 1/TAN in the native ones,
        // with the current time spelled differently by each.
        String[] expected = {
            "SELECT {fn IFNULL(rt0.seen,{fn NOW()})}, {fn UCASE(rt0.name)}, {fn COT(rt0.angle)}" + from, delete,
            "SELECT NVL(rt0.seen,(SYSTIMESTAMP)), UPPER(rt0.name), (1/TAN(rt0.angle))" + from, delete,
            "SELECT COALESCE(rt0.seen,GETDATE()), UPPER(rt0.name), COT(rt0.angle)" + from,
            "DELETE FROM person WHERE (( person.name = ? ))",
            "SELECT COALESCE(rt0.seen,(CURRENT TIMESTAMP)), UCASE(rt0.name), COT(rt0.angle)" + from, delete,
            "SELECT COALESCE(rt0.seen,(CURRENT TIMESTAMP)), UCASE(rt0.name), (1/TAN(rt0.angle))" + from, delete };
        // List equality checks count and order as well: ten strings, select before delete for each
        // translator.
        assertEquals( Arrays.asList( expected ), sql );
        try
        {
            // Expected to throw UnsupportedOperationException, which the empty catch accepts; fail
            // runs only if nowUTC returns.
            PortableSQLTranslator.INSTANCE.nowUTC();
            fail( "the portable escapes have no UTC time" );
        }
        catch ( UnsupportedOperationException unsupported )
        {
        }
    }

    @Test
    public void literalsKeepSmallSecondFractionsAndOracleTakesLogBaseTen()
    {
        // The last argument is nanoseconds: 5,000,000 ns is 5 ms, rendered as .005000000 with nine
        // digits by the portable and NativeOracleTranslator, .005 by NativeSQLServerTranslator and
        // .005000 by NativeDB2Translator.
        TimeOfDay fiveMillis = new TimeOfDay( 4, 5, 6, 5000000 );
        // Date and time parts from the int arguments are not zero-padded: 2001, 2, 3 and 4, 5, 6
        // become 2001-2-3 4:5:6.
        assertEquals( "{ts '2001-2-3 4:5:6.005000000'}", PortableSQLTranslator.INSTANCE.timestampLiteral( 2001, 2, 3, fiveMillis ) );
        assertEquals( "TO_TIMESTAMP( '2001-2-3 4:5:6.005000000', 'YYYY-MM-DD HH24:MI:SSXFF')",
            NativeOracleTranslator.INSTANCE.timestampLiteral( 2001, 2, 3, fiveMillis ) );
        assertEquals( "CONVERT(DATETIME,'2001-2-3 4:5:6.005')", NativeSQLServerTranslator.INSTANCE.timestampLiteral( 2001, 2, 3, fiveMillis ) );
        assertEquals( "TIMESTAMP('2001-2-3 4:5:6.005000')", NativeDB2Translator.INSTANCE.timestampLiteral( 2001, 2, 3, fiveMillis ) );
        // From a Timestamp the month, day, hours and minutes are padded to two digits, and
        // 123456789 ns becomes 123456, so the seventh digit and beyond are dropped, not rounded up
        // to 123457.
        assertEquals( "TIMESTAMP('2001-02-03 04:05:6.123456')",
            NativeDB2Translator.INSTANCE.timestampLiteral( Timestamp.valueOf( "2001-02-03 04:05:06.123456789" ) ) );
        // 0E-9 is zero with scale nine, so the seconds are written in plain form as 0.000000000,
        // keeping all nine fraction digits.
        BigDecimal noFraction = new BigDecimal( "0E-9" );
        assertEquals( "{ts '2001-2-3 4:5:0.000000000'}", PortableSQLTranslator.INSTANCE.timestampLiteral( 2001, 2, 3, 4, 5, noFraction ) );
        assertEquals( "TO_TIMESTAMP('2001-2-3 4:5:0.000000000', 'YYYY-MM-DD HH24:MI:SSXFF')",
            NativeOracleTranslator.INSTANCE.timestampLiteral( 2001, 2, 3, 4, 5, noFraction ) );
        // Base ten comes first as the first LOG argument, and the given SQL text is placed after
        // it unchanged.
        assertEquals( "LOG(10,x)", NativeOracleTranslator.INSTANCE.log10( "x" ) );
    }
}
