/*
 * Builds Oracle SQL fragments as strings. Each method wraps arguments that are already SQL text in
 * an Oracle function or expression and returns the result, without parsing or quoting them. Where
 * Oracle lacks a function the interface names, the code substitutes an equivalent: SUBSTR for left
 * and right, 1/TAN for cotangent, NVL for the null fallback. Date and time values become TO_DATE
 * or TO_TIMESTAMP calls with an explicit format mask. The class keeps no state, so the shared
 * INSTANCE can serve every caller.
 */
package com.norvono.core.sql.translate;

import com.norvono.core.time.TimeOfDay;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Java class for representing native Oracle SQL code.
 *
 */
@SuppressWarnings("StandardVariableNames")
public class NativeOracleTranslator
    extends AbstractSQLTranslator
    implements SQLTranslator
  {
    /**
     * One shared object. The class declares no fields, so this instance can be used everywhere,
     * and the equality below treats any other instance of this class as the same.
     */
    public static final NativeOracleTranslator INSTANCE =
        new NativeOracleTranslator();

    /**
     * Equality depends only on the runtime class, since no state exists to compare. getClass is
     * compared rather than instanceof, so an instance of a subclass is never equal to an instance
     * of this class.
     */
    @Override
    public boolean equals( Object object )
      {
        if( object == null )
          {
            return false;
          }
        if( this == object )
          {
            return true;
          }
        return getClass() == object.getClass();
      }

    /**
     * The hash comes only from the class name, so any two objects that equals treats as equal
     * share a hash code, as the Object contract requires.
     */
    @Override
    public int hashCode()
      {
        return getClass().getName().hashCode();
      }

    /**
     * Arguments are inserted verbatim. Java string concatenation renders a null argument as the
     * text null, so ucase(null) yields UPPER(null).
     */
    @Override
    public String ucase( String string )
        throws UnsupportedOperationException
      {
        return "UPPER(" + string + ")";
      }

    @Override
    public String lcase( String string )
        throws UnsupportedOperationException
      {
        return "LOWER(" + string + ")";
      }

    /**
     * Starts at position 1 and uses the count as the substring length, so left("name",3) yields
     * SUBSTR(name,1,3).
     */
    @Override
    public String left( String string,
                        int    length )
        throws UnsupportedOperationException
      {
        // No LEFT function in Oracle. Use SUBSTR instead
        return "SUBSTR(" + string + ",1," + length + ")";
      }

    /**
     * Same shape as the int form, but the length is an SQL expression inserted exactly as given.
     */
    @Override
    public String left( String string,
                        String length )
      throws UnsupportedOperationException
      {
        // No LEFT function in Oracle. Use SUBSTR instead
        return "SUBSTR(" + string + ",1," + length + ")";
      }

    /**
     * A negative start position makes Oracle's SUBSTR count from the end of the string and run to
     * its end. For example, right("name",3) yields SUBSTR(name,-3), which is the last three
     * characters.
     */
    @Override
    public String right( String string,
                         int    length )
        throws UnsupportedOperationException
      {
        // No RIGHT function in Oracle. Use SUBSTR instead
        return "SUBSTR(" + string + "," + -1*length + ")";
      }

    /**
     * Here the length is an SQL expression, so the negation happens in SQL: right("name","n")
     * yields SUBSTR(name,((-1)*n)). The parentheses make sure an operand such as a+b is negated as
     * a whole.
     */
    @Override
    public String right( String string,
                         String length )
        throws UnsupportedOperationException
      {
        // No RIGHT function in Oracle. Use SUBSTR instead
        return "SUBSTR(" + string + ",((-1)*" + length + "))";
      }

    @Override
    public String ltrim( String string )
        throws UnsupportedOperationException
      {
        return "LTRIM(" + string + ")";
      }

    @Override
    public String rtrim( String string )
        throws UnsupportedOperationException
      {
        return "RTRIM(" + string + ")";
      }

    /**
     * Oracle's CONCAT takes exactly two arguments, so longer chains have to be built by nesting
     * calls to this method.
     */
    @Override
    public String concat( String string1,
                          String string2 )
        throws UnsupportedOperationException
      {
        return "CONCAT(" + string1 + "," + string2 + ")";
      }

    /**
     * Trailing blanks are trimmed before measuring, so 'ab  ' counts as 2. This matches the SQL
     * Server translator, whose LEN also ignores trailing blanks.
     */
    @Override
    public String length( String string )
        throws UnsupportedOperationException
      {
        return "LENGTH(RTRIM(" + string + "))";
      }

    @Override
    public String replace( String string1,
                           String string2,
                           String string3 )
        throws UnsupportedOperationException
      {
        return "REPLACE(" + string1 + "," + string2 + "," + string3 + ")";
      }

    @Override
    public String abs( String number )
        throws UnsupportedOperationException
      {
        return "ABS(" + number + ")";
      }

    @Override
    public String acos( String number )
        throws UnsupportedOperationException
      {
        return "ACOS(" + number + ")";
      }

    @Override
    public String asin( String number )
        throws UnsupportedOperationException
      {
        return "ASIN(" + number + ")";
      }

    @Override
    public String atan( String number )
        throws UnsupportedOperationException
      {
        return "ATAN(" + number + ")";
      }

    @Override
    public String atan2( String y,
                         String x )
        throws UnsupportedOperationException
      {
        return "ATAN2(" + y + "," + x + ")";
      }

    @Override
    public String cos( String arc )
        throws UnsupportedOperationException
      {
        return "COS(" + arc + ")";
      }

    /**
     * Oracle has no COT, so the reciprocal of TAN is used. An arc whose tangent is zero makes the
     * generated SQL divide by zero when it is evaluated.
     */
    @Override
    public String cot( String arc )
        throws UnsupportedOperationException
      {
        return "(1/TAN(" + arc + "))";
      }

    @Override
    public String exp( String number )
        throws UnsupportedOperationException
      {
        return "EXP(" + number + ")";
      }

    @Override
    public String floor( String number )
        throws UnsupportedOperationException
      {
        return "FLOOR(" + number + ")";
      }

    /**
     * LN is Oracle's natural logarithm. Oracle's LOG expects a base as its first argument, which
     * log10 below relies on.
     */
    @Override
    public String log( String number )
        throws UnsupportedOperationException
      {
        return "LN(" + number + ")";
      }

    /**
     * The base comes first in Oracle's two-argument LOG, so log10("x") yields LOG(10,x).
     */
    @Override
    public String log10( String number )
        throws UnsupportedOperationException
      {
        return "LOG(10," + number + ")";
      }

    @Override
    public String mod( String argument,
                       int    divisor )
        throws UnsupportedOperationException
      {
        return "MOD(" + argument + "," + divisor + ")";
      }

    @Override
    public String mod( String argument,
                       String divisor )
        throws UnsupportedOperationException
      {
        return "MOD(" + argument + "," + divisor + ")";
      }

    // Math.PI = 3.141592653589793.
    @Override
    public String pi()
        throws UnsupportedOperationException
      {
        // Kept in parentheses like the other argument-free results (now, nowUTC, user), so every
        // such fragment can be placed into a larger expression unchanged.
        return "(3.141592653589793)";
      }

    @Override
    public String power( String argument,
                         int    exponent )
        throws UnsupportedOperationException
      {
        return "POWER(" + argument + "," + exponent + ")";
      }

    @Override
    public String power( String argument,
                         String exponent )
        throws UnsupportedOperationException
      {
        return "POWER(" + argument + "," + exponent + ")";
      }

    @Override
    public String round( String argument,
                         int    nearest )
        throws UnsupportedOperationException
      {
        return "ROUND(" + argument + "," + nearest + ")";
      }

    @Override
    public String round( String argument,
                         String nearest )
        throws UnsupportedOperationException
      {
        return "ROUND(" + argument + "," + nearest + ")";
      }

    @Override
    public String sin( String arc )
        throws UnsupportedOperationException
      {
        return "SIN(" + arc + ")";
      }

    @Override
    public String sqrt( String argument )
        throws UnsupportedOperationException
      {
        return "SQRT(" + argument + ")";
      }

    @Override
    public String tan( String arc )
        throws UnsupportedOperationException
      {
        return "TAN(" + arc + ")";
      }

    /**
     * TRUNC cuts digits rather than rounding them: TRUNC(2.567,2) evaluates to 2.56. A negative
     * count cuts digits to the left of the decimal point.
     */
    @Override
    public String truncate( String argument,
                            int    nearest )
        throws UnsupportedOperationException
      {
        return "TRUNC(" + argument + "," + nearest + ")";
      }

    @Override
    public String truncate( String argument,
                            String nearest )
        throws UnsupportedOperationException
      {
        return "TRUNC(" + argument + "," + nearest + ")";
      }

    /**
     * SYSTIMESTAMP is the database server's current time, including its time zone.
     */
    @Override
    public String now()
        throws UnsupportedOperationException
      {
        return "(SYSTIMESTAMP)";
      }

    /**
     * SYS_EXTRACT_UTC converts the zoned SYSTIMESTAMP into a UTC timestamp that has no zone.
     */
    @Override
    public String nowUTC()
        throws UnsupportedOperationException
      {
        return "(SYS_EXTRACT_UTC(SYSTIMESTAMP))";
      }

    /**
     * Each date-part method formats the value with TO_CHAR and one format element, then TO_NUMBER
     * turns the digits back into a number. For example, 'DD' gives a day of month from 1 to 31.
     */
    @Override
    public String dayOfMonth( String date )
        throws UnsupportedOperationException
      {
        return "TO_NUMBER(TO_CHAR(" + date + ",'DD'))";
      }

    /**
     * Which weekday 'D' numbers as 1 depends on the session's NLS territory, so the result can
     * differ between sessions.
     */
    @Override
    public String dayOfWeek( String date )
        throws UnsupportedOperationException
      {
        return "TO_NUMBER(TO_CHAR(" + date + ",'D'))";
      }

    @Override
    public String dayOfYear( String date )
        throws UnsupportedOperationException
      {
        return "TO_NUMBER(TO_CHAR(" + date + ",'DDD'))";
      }

    @Override
    public String hour( String time )
        throws UnsupportedOperationException
      {
        // HH24 yields 0 to 23, so no AM or PM indicator is needed.
        return "TO_NUMBER(TO_CHAR(" + time + ",'HH24'))";

      }

    @Override
    public String minute( String time )
        throws UnsupportedOperationException
      {
        return "TO_NUMBER(TO_CHAR(" + time + ",'MI'))";
      }

    @Override
    public String month( String date )
        throws UnsupportedOperationException
      {
        return "TO_NUMBER(TO_CHAR(" + date + ",'MM'))";
      }

    @Override
    public String quarter( String date )
        throws UnsupportedOperationException
      {
        return "TO_NUMBER(TO_CHAR(" + date + ",'Q'))";
      }

    @Override
    public String second( String time )
        throws UnsupportedOperationException
      {
        return "TO_NUMBER(TO_CHAR(" + time + ",'SS'))";
      }

    @Override
    public String week( String date )
        throws UnsupportedOperationException
      {
        // 'IW' is the ISO week of the year, from 1 to 53, with weeks starting on Monday.
        return "TO_NUMBER(TO_CHAR(" + date + ",'IW'))";
      }

    @Override
    public String year( String date )
        throws UnsupportedOperationException
      {
        // 'SYYYY' is a signed year, negative for BC dates. TO_NUMBER keeps that sign.
        return "TO_NUMBER(TO_CHAR(" + date + ",'SYYYY'))";
      }

    @Override
    public String ifNull( String column,
                          String alternateValue )
        throws UnsupportedOperationException
      {
        // NVL returns alternateValue only when column evaluates to NULL; otherwise it returns
        // column.
        return "NVL(" + column + "," + alternateValue + ")";
      }

    @Override
    public String user()
        throws UnsupportedOperationException
      {
        // USER yields the name of the session's database user.
        return "(USER)";
      }

    @Override
    public String timeLiteral( int hours,
                               int minutes,
                               int seconds )
        throws UnsupportedOperationException
      {
        // Oracle has no time-only type, so the time is placed on a fixed epoch day inside a DATE.
        // The fields are not zero-padded: timeLiteral(9,5,7) puts the text 9:5:7 after the day.
        return "TO_DATE('1970-01-01 " +
               hours + ":" + minutes + ":" + seconds + "', " +
               "'YYYY-MM-DD HH24:MI;SS')";
      }

    @Override
    public String timeLiteral( Time time )
        throws UnsupportedOperationException
      {
        // Time.toString yields zero-padded hh:mm:ss. A null time throws NullPointerException at
        // that call.
        return "TO_DATE('1970-01-01 " +
               time.toString() + "', " +
               "'YYYY-MM-DD HH24:MI;SS')";
      }

    @Override
    public String timeLiteral( TimeOfDay time )
        throws UnsupportedOperationException,
               NullPointerException
      {
        // Delegates to the int form, so any sub-second part of the TimeOfDay is dropped. A null
        // time throws NullPointerException at its first getter call.
        return timeLiteral(time.getHours(), time.getMinutes(),
                           time.getSeconds());
      }

    @Override
    public String dateLiteral( int year,
                               int month,
                               int day )
        throws UnsupportedOperationException
      {
        // Midnight is appended so the value can be parsed with the same date-plus-time mask as the
        // other literals.
        return "TO_DATE('" +
               year + "-" + month + "-" + day + " 00:00:00', " +
               "'YYYY-MM-DD HH24:MI:SS')";
      }

    @Override
    public String dateLiteral( Date date )
        throws UnsupportedOperationException
      {
        // Date.toString yields yyyy-mm-dd, to which midnight is appended as in the int form.
        return "TO_DATE('" +
               date.toString() + " 00:00:00', " +
               "'YYYY-MM-DD HH24:MI:SS')";
      }

    @Override
    public String timestampLiteral( int year,
                                    int month,
                                    int day,
                                    int hours,
                                    int minutes,
                                    int seconds )
        throws UnsupportedOperationException
      {
        // There is no fractional part, so the mask ends at SS and the result has whole-second
        // precision.
        return "TO_TIMESTAMP('" +
               year + "-" + month + "-" + day + " " +
               hours + ":" + minutes + ":" + seconds + "', " +
               "'YYYY-MM-DD HH24:MI:SS')";
      }

    @Override
    public String timestampLiteral( int year,
                                    int month,
                                    int day,
                                    int hours,
                                    int minutes,
                                    double seconds )
        throws UnsupportedOperationException
      {
        // Splits the seconds into two parts. For 5.25, wholeSeconds is 5 and fractionalSeconds is
        // 0.25 times one billion, which is 250000000; both casts round toward zero.
        int wholeSeconds = (int)seconds;
        long fractionalSeconds = (long)((seconds - wholeSeconds)*1000000000.0);
        // %09d pads to nine digits, so 5000 nanoseconds becomes 000005000 and keeps its place
        // after the point. In the mask, X matches the decimal point and FF reads the fraction.
        return "TO_TIMESTAMP('" +
               year + "-" + month + "-" + day + " " +
               hours + ":" + minutes + ":" + wholeSeconds + "." +
               String.format("%09d", fractionalSeconds) + "', " +
               "'YYYY-MM-DD HH24:MI:SSXFF')";
      }

    @Override
    public String timestampLiteral( int     year,
                                    int     month,
                                    int     day,
                                    int     hours,
                                    int     minutes,
                                    BigDecimal seconds )
        throws UnsupportedOperationException
      {
        // FF reads at most nine fractional digits, so a longer scale is cut rather than rounded:
        // 1.1234567891 becomes 1.123456789. A scale of nine or less is left as it is.
        if( seconds.scale() > 9 )
          {
            seconds =
                seconds.setScale(9,BigDecimal.ROUND_DOWN);
          }
        // toPlainString never uses exponent notation. BigDecimal.toString can: a value of ten
        // stored with scale -1 prints as 1E+1 there but as 10 here.
        return "TO_TIMESTAMP('" +
               year + "-" + month + "-" + day + " " +
               hours + ":" + minutes + ":" + seconds.toPlainString() + "', " +
               "'YYYY-MM-DD HH24:MI:SSXFF')";
      }

    @Override
    public String timestampLiteral( int       year,
                                    int       month,
                                    int       day,
                                    TimeOfDay time )
        throws UnsupportedOperationException,
               NullPointerException
      {
        // Nanoseconds are padded to nine digits, as in the double form, so the SSXFF mask reads
        // them at full precision. A null time throws NullPointerException at its first getter.
        return "TO_TIMESTAMP( '" +
           year + "-" + month + "-" + day + " " +
           time.getHours() + ":" +
           time.getMinutes() + ":" +
           time.getSeconds() + "." +
           String.format("%09d", time.getNanoseconds()) + "', " +
           "'YYYY-MM-DD HH24:MI:SSXFF')";
      }

    @Override
    public String timestampLiteral( Timestamp timestamp )
        throws UnsupportedOperationException
      {
        // Timestamp.toString prints yyyy-mm-dd hh:mm:ss followed by a point and one to nine
        // fraction digits, which the SSXFF mask reads directly.
        return "TO_TIMESTAMP('" + timestamp.toString() +
               "', " +
               "'YYYY-MM-DD HH24:MI:SSXFF')";
      }
  }
