package com.norvono.core.sql.translate;

import com.norvono.core.sql.SQLJoinType;

import java.io.Serializable;

/**
 * Base class for SQL translators.
 */
public abstract class AbstractSQLTranslator implements SQLTranslator, Serializable {

    /**
     * Everything here is the shared default SQL text. Subclasses override only the methods whose
     * text differs.
     */
    protected AbstractSQLTranslator( ) {
    }

    /*
     * General Methods
     */
    /**
     * Whether aliases are allowed in the tables for SELECT statements.
     */
    public boolean isSelectTableAliasAllowed( ) {
        return( true );
    }

    /**
     * Whether aliases are allowed in the tables for INSERT statements.
     */
    public boolean isInsertTableAliasAllowed( ) {
        // INSERT is the only statement type for which aliases are off by default.
        return( false );
    }

    /**
     * Whether aliases are allowed in the tables for UPDATE statements.
     */
    public boolean isUpdateTableAliasAllowed( ) {
        return( true );
    }

    /**
     * Whether aliases are allowed in the tables for DELETE statements.
     */
    public boolean isDeleteTableAliasAllowed( ) {
        return( true );
    }

    /**
     * Returns a CASE expression yielding thenValue when condition holds, otherwise elseValue.
     * @param condition boolean expression.
     * @param thenValue value to return when condition is true.
     * @param elseValue value to return when condition is false.
     * @return String SQL expression translated for the specific database.
     */
    public String ifThenElse( String condition, String thenValue, String elseValue ) throws UnsupportedOperationException {
        // Each argument is parenthesized, so operators inside the condition or the values cannot
        // bind across the CASE keywords. Arguments are inserted as raw SQL text with no quoting.
        return( "( CASE WHEN (" + condition + ") THEN (" + thenValue + ") ELSE (" + elseValue + ") END )" );
    }

    /**
     * Produces SELECT [aggregate] function SQL text.
     * @param columnName the column name to aggregate.
     * @return String SQL expression translated for the specific database.
     */
    public String sum( String columnName ) throws UnsupportedOperationException {
        return( sum( false, columnName ) );
    }

    /**
     * Produces SELECT [aggregate] function SQL text.
     * @param distinct whether to aggregate on distinct values only.
     * @param columnName the column name to aggregate.
     * @return String SQL expression translated for the specific database.
     */
    public String sum( boolean distinct, String columnName ) throws UnsupportedOperationException {
        // DISTINCT goes directly before the column text; for example, sum(true, "x") yields SUM(
        // DISTINCT x ).
        return( "SUM( " + ( distinct ? "DISTINCT " : "" ) + columnName + " )" );
    }

    /**
     * Produces SELECT [aggregate] function SQL text.
     * @return String SQL expression translated for the specific database.
     */
    public String count( ) throws UnsupportedOperationException {
        // Counts rows with *, and DISTINCT is never applied in this overload.
        return( count( false, "*" ) );
    }


    /**
     * Produces SELECT [aggregate] function SQL text.
     * @param columnName the column name to aggregate.
     * @return String SQL expression translated for the specific database.
     */
    public String count( String columnName ) throws UnsupportedOperationException {
        return( count( false, columnName ) );
    }

    /**
     * Produces SELECT [aggregate] function SQL text.
     * @param distinct whether to aggregate on distinct values only.
     * @param columnName the column name to aggregate.
     * @return String SQL expression translated for the specific database.
     */
    public String count( boolean distinct, String columnName ) throws UnsupportedOperationException {
        return( "COUNT( " + ( distinct ? "DISTINCT " : "" ) + columnName + " )" );
    }

    /**
     * Produces SELECT [aggregate] function SQL text.
     * @param columnName the column name to aggregate.
     * @return String SQL expression translated for the specific database.
     */
    public String avg( String columnName ) throws UnsupportedOperationException {
        return( avg( false, columnName ) );
    }

    /**
     * Produces SELECT [aggregate] function SQL text.
     * @param distinct whether to aggregate on distinct values only.
     * @param columnName the column name to aggregate.
     * @return String SQL expression translated for the specific database.
     */
    public String avg( boolean distinct, String columnName ) throws UnsupportedOperationException {
        return( "AVG( " + ( distinct ? "DISTINCT " : "" ) + columnName + " )" );
    }

    /**
     * Produces SELECT [aggregate] function SQL text.
     * @param columnName the column name to aggregate.
     * @return String SQL expression translated for the specific database.
     */
    public String min( String columnName ) throws UnsupportedOperationException {
        return( min( false, columnName ) );
    }

    /**
     * Produces SELECT [aggregate] function SQL text.
     * @param distinct whether to aggregate on distinct values only.
     * @param columnName the column name to aggregate.
     * @return String SQL expression translated for the specific database.
     */
    public String min( boolean distinct, String columnName ) throws UnsupportedOperationException {
        return( "MIN( " + ( distinct ? "DISTINCT " : "" ) + columnName + " )" );
    }

    /**
     * Produces SELECT [aggregate] function SQL text.
     * @param columnName the column name to aggregate.
     * @return String SQL expression translated for the specific database.
     */
    public String max( String columnName ) throws UnsupportedOperationException {
        return( max( false, columnName ) );
    }

    /**
     * Produces SELECT [aggregate] function SQL text.
     * @param distinct whether to aggregate on distinct values only.
     * @param columnName the column name to aggregate.
     * @return String SQL expression translated for the specific database.
     */
    public String max( boolean distinct, String columnName ) throws UnsupportedOperationException {
        return( "MAX( " + ( distinct ? "DISTINCT " : "" ) + columnName + " )" );
    }

    /**
     * Converts the integer value representing the seconds portion of an interval into an SQL interval expression.
     * @param seconds the value for seconds.
     * @return special SQL expression which, when numerically used, represents the specified interval.
     */
    public String secondInterval( int seconds ) throws UnsupportedOperationException {
        // Intervals are expressed in days, so seconds are divided by 86400, the number of seconds
        // in a day. For example, 3600 gives ( 3600.0 * ( 1.0 / 86400.00 ) ), about 0.0417, which
        // is one hour. The appended .0 makes the literal a decimal.
        return( "( " + seconds + ".0 * ( 1.0 / 86400.00 ) )" );
    }

    /**
     * Converts the integer value representing the seconds portion of an interval into an SQL interval expression.
     * @param secondExpr the value for seconds.
     * @return special SQL expression which, when numerically used, represents the specified interval.
     */
    public String secondInterval( String secondExpr ) throws UnsupportedOperationException {
        // Uses the same scaling, and the expression is parenthesized so that something like a + b
        // is scaled as a whole.
        return( "( (" + secondExpr + ") * ( 1.0 / 86400.00 ) )" );
    }

    /**
     * Converts the integer value representing the minute portion of an interval into an SQL interval expression.
     * @param minutes the value for minutes.
     * @return special SQL expression which, when numerically used, represents the specified interval.
     */
    public String minuteInterval( int minutes ) throws UnsupportedOperationException {
        // A day has 1440 minutes; for example, 720 minutes gives 0.5.
        return( "( " + minutes + ".0 * ( 1.0 / 1440.00 ) )" );
    }

    /**
     * Converts the integer value representing the minute portion of an interval into an SQL interval expression.
     * @param minuteExpr the value for minutes.
     * @return special SQL expression which, when numerically used, represents the specified interval.
     */
    public String minuteInterval( String minuteExpr ) throws UnsupportedOperationException {
        return( "( (" + minuteExpr + ") * ( 1.0 / 1440.00 ) )" );
    }

    /**
     * Converts the integer value representing the hour portion of an interval into an SQL interval expression.
     * @param hours the value for hours.
     * @return special SQL expression which, when numerically used, represents the specified interval.
     */
    public String hourInterval( int hours ) throws UnsupportedOperationException {
        // A day has 24 hours; for example, 6 hours gives 0.25.
        return( "( " + hours + ".0 * ( 1.0 / 24.00 ) )" );
    }

    /**
     * Converts the integer value representing the hour portion of an interval into an SQL interval expression.
     * @param hourExpr the value for hours.
     * @return special SQL expression which, when numerically used, represents the specified interval.
     */
    public String hourInterval( String hourExpr ) throws UnsupportedOperationException {
        return( "( (" + hourExpr + ") * ( 1.0 / 24.00 ) )" );
    }

    /**
     * Converts the integer value representing the day portion of an interval into an SQL interval expression.
     * @param days the value for days.
     * @return special SQL expression which, when numerically used, represents the specified interval.
     */
    public String dayInterval( int days ) throws UnsupportedOperationException {
        // Days are the base unit, so the count is used unchanged.
        return( String.valueOf( days ) );
    }

    /**
     * Converts the integer value representing the day portion of an interval into an SQL interval expression.
     * @param dayExpr the value for days.
     * @return special SQL expression which, when numerically used, represents the specified interval.
     */
    public String dayInterval( String dayExpr ) throws UnsupportedOperationException {
        return( "(" + dayExpr + ")" );
    }

    /**
     * Converts the integer value representing the week portion of an interval into an SQL interval expression.
     * @param weeks the value for weeks.
     * @return special SQL expression which, when numerically used, represents the specified interval.
     */
    public String weekInterval( int weeks ) throws UnsupportedOperationException {
        // A week is 7 days; for example, 2 weeks gives (7.0 * 2).
        return( "(7.0 * " + weeks + ")" );
    }

    /**
     * Converts the integer value representing the week portion of an interval into an SQL interval expression.
     * @param weekExpr the value for weeks.
     * @return special SQL expression which, when numerically used, represents the specified interval.
     */
    public String weekInterval( String weekExpr ) throws UnsupportedOperationException {
        return( "(7.0 * (" + weekExpr + "))" );
    }

    /**
     * Generate the SQL text for JOIN type operators.
     * @param type the join type.
     * @return the SQL text.
     * @throws UnsupportedOperationException if the join type is not supported
     * @throws NullPointerException is the join type is null
     */
    public String join( SQLJoinType type ) throws UnsupportedOperationException, NullPointerException {
        // Returns the standard text of the join type. A null type throws NullPointerException on
        // this call.
        return( type.getStandardSQLText( ) );
    }
}
