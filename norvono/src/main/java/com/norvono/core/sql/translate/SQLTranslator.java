/*
 * Lets statement-building code stay free of dialect details: callers pass in SQL fragments already
 * rendered as text, and each method wraps them in one product's syntax and returns a new fragment
 * to splice into the statement. Results nest, so the output of one call can be the argument of
 * another, for example ucase(ltrim(col)). Many calls come in pairs, an int overload for a fixed
 * amount and a String overload for an SQL expression that computes it. The literal methods turn
 * Java date and time values into SQL text.
 */
package com.norvono.core.sql.translate;

import com.norvono.core.sql.SQLJoinType;
import com.norvono.core.time.TimeOfDay;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Turns the parts of an SQL statement that differ between database products (table aliases, joins,
 * aggregates, scalar functions, date arithmetic and date/time literals) into one dialect's SQL text.
 * A method the dialect cannot express throws UnsupportedOperationException.
 */
public interface SQLTranslator
{
   /**
    * One alias flag per statement kind; SQLStatement.isRootTableAliasAllowed takes a translator,
    * so a statement can answer with the flag for its own kind.
    */
   boolean isSelectTableAliasAllowed();
   boolean isInsertTableAliasAllowed();
   boolean isUpdateTableAliasAllowed();
   boolean isDeleteTableAliasAllowed();
   /**
    * The condition and both branches are SQL fragments that the returned text embeds.
    */
   String ifThenElse(String condition, String thenValue, String elseValue) throws UnsupportedOperationException;
   /**
    * Each aggregate has a plain form and a form whose boolean chooses whether DISTINCT applies to
    * the column.
    */
   String sum(String columnName) throws UnsupportedOperationException;
   String sum(boolean distinct, String columnName) throws UnsupportedOperationException;
   /**
    * count() takes no column, the only aggregate here without one.
    */
   String count() throws UnsupportedOperationException;
   String count(String columnName) throws UnsupportedOperationException;
   String count(boolean distinct, String columnName) throws UnsupportedOperationException;
   String avg(String columnName) throws UnsupportedOperationException;
   String avg(boolean distinct, String columnName) throws UnsupportedOperationException;
   String min(String columnName) throws UnsupportedOperationException;
   String min(boolean distinct, String columnName) throws UnsupportedOperationException;
   String max(String columnName) throws UnsupportedOperationException;
   String max(boolean distinct, String columnName) throws UnsupportedOperationException;
   /**
    * Intervals come in five units; dayInterval(3) fixes the amount at 3, while
    * dayInterval("t.delay") leaves the amount to the column's value at run time.
    */
   String secondInterval(int seconds) throws UnsupportedOperationException;
   String secondInterval(String secondExpr) throws UnsupportedOperationException;
   String minuteInterval(int minutes) throws UnsupportedOperationException;
   String minuteInterval(String minuteExpr) throws UnsupportedOperationException;
   String hourInterval(int hours) throws UnsupportedOperationException;
   String hourInterval(String hourExpr) throws UnsupportedOperationException;
   String dayInterval(int days) throws UnsupportedOperationException;
   String dayInterval(String dayExpr) throws UnsupportedOperationException;
   String weekInterval(int weeks) throws UnsupportedOperationException;
   String weekInterval(String weekExpr) throws UnsupportedOperationException;
   /**
    * The join kind comes as a SQLJoinType, and a null type is declared to raise
    * NullPointerException.
    */
   String join(SQLJoinType type) throws UnsupportedOperationException, NullPointerException;
   /**
    * String functions; left and right follow the same int or expression overload pattern as the
    * intervals.
    */
   String ucase(String expression) throws UnsupportedOperationException;
   String lcase(String expression) throws UnsupportedOperationException;
   String left(String characterExpression, int countExpression) throws UnsupportedOperationException;
   String left(String characterExpression, String countExpression) throws UnsupportedOperationException;
   String right(String characterExpression, int countExpression) throws UnsupportedOperationException;
   String right(String characterExpression, String countExpression) throws UnsupportedOperationException;
   String ltrim(String characterExpression) throws UnsupportedOperationException;
   String rtrim(String characterExpression) throws UnsupportedOperationException;
   String concat(String string1Expression, String string2Expression) throws UnsupportedOperationException;
   String length(String characterExpression) throws UnsupportedOperationException;
   String replace(String characterExpression, String substringExpression, String replaceExpression) throws UnsupportedOperationException;
   /**
    * Math functions; mod, power, round and truncate pair an int overload with an expression
    * overload for their second operand.
    */
   String abs(String numericExpression) throws UnsupportedOperationException;
   String acos(String floatExpression) throws UnsupportedOperationException;
   String asin(String floatExpression) throws UnsupportedOperationException;
   String atan(String floatExpression) throws UnsupportedOperationException;
   String atan2(String float1Expression, String float2Expression) throws UnsupportedOperationException;
   String cos(String floatExpression) throws UnsupportedOperationException;
   String cot(String floatExpression) throws UnsupportedOperationException;
   String exp(String floatExpression) throws UnsupportedOperationException;
   String floor(String numericExpression) throws UnsupportedOperationException;
   String log(String floatExpression) throws UnsupportedOperationException;
   String log10(String floatExpression) throws UnsupportedOperationException;
   String mod(String integerExpression1, int integerExpression2) throws UnsupportedOperationException;
   String mod(String integerExpression1, String integerExpression2) throws UnsupportedOperationException;
   String pi() throws UnsupportedOperationException;
   String power(String numericExpression, int powerExpression) throws UnsupportedOperationException;
   String power(String numericExpression, String powerExpression) throws UnsupportedOperationException;
   String round(String numericExpression, int placesExpression) throws UnsupportedOperationException;
   String round(String numericExpression, String placesExpression) throws UnsupportedOperationException;
   String sin(String floatExpression) throws UnsupportedOperationException;
   String sqrt(String floatExpression) throws UnsupportedOperationException;
   String tan(String floatExpression) throws UnsupportedOperationException;
   String truncate(String numericExpression, int placesExpression) throws UnsupportedOperationException;
   String truncate(String numericExpression, String placesExpression) throws UnsupportedOperationException;
   /**
    * Two current-time functions, the second named for UTC; either throws
    * UnsupportedOperationException where the dialect has no such function.
    */
   String now() throws UnsupportedOperationException;
   String nowUTC() throws UnsupportedOperationException;
   /**
    * Each extractor takes one date or time expression and yields one field of it, such as the
    * month or the hour.
    */
   String dayOfMonth(String dateExpression) throws UnsupportedOperationException;
   String dayOfWeek(String dateExpression) throws UnsupportedOperationException;
   String dayOfYear(String dateExpression) throws UnsupportedOperationException;
   String hour(String timeExpression) throws UnsupportedOperationException;
   String minute(String timeExpression) throws UnsupportedOperationException;
   String month(String dateExpression) throws UnsupportedOperationException;
   String quarter(String dateExpression) throws UnsupportedOperationException;
   String second(String timeExpression) throws UnsupportedOperationException;
   String week(String dateExpression) throws UnsupportedOperationException;
   String year(String dateExpression) throws UnsupportedOperationException;
   String ifNull(String expression, String valueExpression) throws UnsupportedOperationException;
   String user() throws UnsupportedOperationException;
   /**
    * Time literals come from three ints, a java.sql.Time or a TimeOfDay; the two object forms
    * declare NullPointerException for null.
    */
   String timeLiteral(int hours, int minutes, int seconds) throws UnsupportedOperationException;
   String timeLiteral(Time time) throws UnsupportedOperationException, NullPointerException;
   String timeLiteral(TimeOfDay time) throws UnsupportedOperationException, NullPointerException;
   /**
    * Date literals come from year, month and day ints, or from a java.sql.Date.
    */
   String dateLiteral(int year, int month, int day) throws UnsupportedOperationException;
   String dateLiteral(Date date) throws UnsupportedOperationException, NullPointerException;
   /**
    * Seconds come as int, double or BigDecimal so fractional seconds such as 12.5 can be given; a
    * double cannot hold 0.1 exactly, which the BigDecimal form avoids.
    */
   String timestampLiteral(int year, int month, int day, int hour, int minute, int second) throws UnsupportedOperationException;
   String timestampLiteral(int year, int month, int day, int hour, int minute, double second) throws UnsupportedOperationException;
   String timestampLiteral(int year, int month, int day, int hour, int minute, BigDecimal second) throws UnsupportedOperationException;
   /**
    * Also from a date with a TimeOfDay, or from a java.sql.Timestamp; both object forms declare
    * NullPointerException.
    */
   String timestampLiteral(int year, int month, int day, TimeOfDay time) throws UnsupportedOperationException, NullPointerException;
   String timestampLiteral(Timestamp timestamp) throws UnsupportedOperationException, NullPointerException;
}
