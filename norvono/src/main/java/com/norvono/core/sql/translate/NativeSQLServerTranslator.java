/*
 * Builds Microsoft SQL Server SQL fragments as strings, wrapping arguments that are already SQL
 * text in T-SQL functions or operators and returning the result unparsed. Where T-SQL differs from
 * the interface's names, the code substitutes: + for concatenation, % for modulo, ATN2, LEN,
 * three-argument ROUND for truncation, DATEPART for date parts and COALESCE for the null fallback.
 * Date and time literals become CONVERT(DATETIME,...) calls. Sub-second parts are cut to at most
 * three digits, to match DATETIME's millisecond-level precision. The class keeps no state, so the
 * shared INSTANCE serves all callers.
 */
package com.norvono.core.sql.translate;

import com.norvono.core.time.TimeOfDay;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Java class for representing native Microsoft SQLServer SQL code.
 *
 */
@SuppressWarnings("StandardVariableNames")
public class NativeSQLServerTranslator
    extends AbstractSQLTranslator
    implements SQLTranslator
  {
    /**
     * One shared object. The class declares no fields, so this instance can be used everywhere.
     */
    public static final NativeSQLServerTranslator INSTANCE =
        new NativeSQLServerTranslator();

    /**
     * Equality depends only on the exact runtime class, since there is no state to compare. Using
     * getClass makes a subclass instance unequal to an instance of this class.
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
     * The hash comes from the class name alone, which stays consistent with the class-only
     * equality above.
     */
    @Override
    public int hashCode()
      {
        return getClass().getName().hashCode();
      }

    /**
     * Returns a constant false: this dialect gives the same answer on every call, whatever the
     * statement.
     */
    @Override
    public boolean isUpdateTableAliasAllowed()
      {
        return false;
      }

    /**
     * Returns a constant false, like the update case, for every call.
     */
    @Override
    public boolean isDeleteTableAliasAllowed()
      {
        return false;
      }

    /**
     * Arguments are inserted verbatim. Java concatenation renders a null argument as the text
     * null, so ucase(null) yields UPPER(null).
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
     * T-SQL has LEFT and RIGHT natively, so no substring arithmetic is needed, unlike the Oracle
     * translator.
     */
    @Override
    public String left( String string,
                        int    length )
        throws UnsupportedOperationException
      {
        return "LEFT(" + string + "," + length + ")";
      }

    @Override
    public String left( String string,
                        String length )
      throws UnsupportedOperationException
      {
        return "LEFT(" + string + "," + length + ")";
      }

    @Override
    public String right( String string,
                         int    length )
        throws UnsupportedOperationException
      {
        return "RIGHT(" + string + "," + length + ")";
      }

    @Override
    public String right( String string,
                         String length )
        throws UnsupportedOperationException
      {
        return "RIGHT(" + string + "," + length + ")";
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

    @Override
    public String concat( String string1,
                          String string2 )
        throws UnsupportedOperationException
      {
        // T-SQL concatenates strings with +. Each operand is wrapped in parentheses so that an
        // operand containing arithmetic keeps its grouping: concat("a","b") yields ((a) + (b)).
        return "((" + string1 + ") + (" + string2 + "))";
      }

    @Override
    public String length( String string )
        throws UnsupportedOperationException
      {
        // LEN ignores trailing blanks, so 'ab  ' counts as 2.
        return "LEN(" + string + ")";
      }

    @Override
    public String replace( String string1,
                           String string2,
                           String string3 )
        throws UnsupportedOperationException
      {
        return "REPLACE(" + string1 + "," +
               string2 + "," + string3 + ")";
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
        // ATN2 is the T-SQL spelling of the two-argument arctangent, with y first.
        return "ATN2(" + y + "," + x + ")";
      }

    @Override
    public String cos( String arc )
        throws UnsupportedOperationException
      {
        return "COS(" + arc + ")";
      }

    @Override
    public String cot( String arc )
        throws UnsupportedOperationException
      {
        return "COT(" + arc + ")";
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

    @Override
    public String log( String number )
        throws UnsupportedOperationException
      {
        // In T-SQL, LOG with a single argument is the natural logarithm, and LOG10 is base ten.
        return "LOG(" + number + ")";
      }

    @Override
    public String log10( String number )
        throws UnsupportedOperationException
      {
        return "LOG10(" + number + ")";
      }

    @Override
    public String mod( String argument,
                       int    divisor )
        throws UnsupportedOperationException
      {
        // The % operator replaces MOD. The argument is parenthesised because % binds tighter than
        // + and -: mod("a+b",3) yields ((a+b)%3).
        return "((" + argument + ")%" + divisor + ")";
      }

    @Override
    public String mod( String argument,
                       String divisor )
        throws UnsupportedOperationException
      {
        // Both sides are parenthesised here because the divisor is also an SQL expression.
        return "((" + argument + ")%(" + divisor + "))";
      }

    @Override
    public String pi()
        throws UnsupportedOperationException
      {
        return "PI()";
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

    @Override
    public String truncate( String argument,
                            int    nearest )
        throws UnsupportedOperationException
      {
        // A third ROUND argument that is not zero makes T-SQL truncate instead of round:
        // ROUND(2.567,2,1) evaluates to 2.560.
        return "ROUND(" + argument + "," + nearest + ",1)";
      }

    @Override
    public String truncate( String argument,
                            String nearest )
        throws UnsupportedOperationException
      {
        return "ROUND(" + argument + "," + nearest + ",1)";
      }

    @Override
    public String now()
        throws UnsupportedOperationException
      {
        // GETDATE returns the server's local date and time as DATETIME.
        return "GETDATE()";
      }

    @Override
    public String nowUTC()
        throws UnsupportedOperationException
      {
        // GETUTCDATE returns the same moment expressed in UTC.
        return "GETUTCDATE()";
      }

    @Override
    public String dayOfMonth( String date )
        throws UnsupportedOperationException
      {
        // DATEPART already returns an integer, so no conversion is needed, unlike the Oracle form.
        return "DATEPART(DAY," + date + ")";
      }

    @Override
    public String dayOfWeek( String date )
        throws UnsupportedOperationException
      {
        // The number of each weekday depends on the session's DATEFIRST setting, so weekday 1 is
        // not fixed.
        return "DATEPART(WEEKDAY," + date + ")";
      }

    @Override
    public String dayOfYear( String date )
        throws UnsupportedOperationException
      {
        return "DATEPART(DAYOFYEAR," + date + ")";
      }

    @Override
    public String hour( String time )
        throws UnsupportedOperationException
      {
        return "DATEPART(HOUR," + time + ")";
      }

    @Override
    public String minute( String time )
        throws UnsupportedOperationException
      {
        return "DATEPART(MINUTE," + time + ")";
      }

    @Override
    public String month( String date )
        throws UnsupportedOperationException
      {
        return "DATEPART(MONTH," + date + ")";
      }

    @Override
    public String quarter( String date )
        throws UnsupportedOperationException
      {
        return "DATEPART(QUARTER," + date + ")";
      }

    @Override
    public String second( String time )
        throws UnsupportedOperationException
      {
        return "DATEPART(SECOND," + time + ")";
      }

    @Override
    public String week( String date )
        throws UnsupportedOperationException
      {
        // T-SQL's WEEK counts the week containing the first day of the year as week 1. This is not
        // the ISO numbering, so results can differ from the Oracle translator's IW.
        return "DATEPART(WEEK," + date + ")";
      }

    @Override
    public String year( String date )
        throws UnsupportedOperationException
      {
        return "DATEPART(YEAR," + date + ")";
      }

    @Override
    public String ifNull( String column,
                          String alternateValue )
        throws UnsupportedOperationException
      {
        // COALESCE returns the first of its arguments that is not NULL, so the alternate value is
        // used only when column is NULL.
        return "COALESCE(" + column + "," + alternateValue + ")";
      }

    @Override
    public String user()
        throws UnsupportedOperationException
      {
        return "(USER)";
      }

    @Override
    public String timeLiteral( int hours,
                               int minutes,
                               int seconds )
        throws UnsupportedOperationException
      {
        // DATETIME has no time-only form here, so the time is placed on a fixed epoch day. The
        // fields are not zero-padded: timeLiteral(9,5,7) puts the text 9:5:7 after the day.
        return "CONVERT(DATETIME,'" + "1970-01-01 " +
               hours + ":" + minutes + ":" + seconds + "')";
      }

    @Override
    public String timeLiteral( Time time )
        throws UnsupportedOperationException
      {
        // Time.toString yields zero-padded hh:mm:ss. A null time throws NullPointerException at
        // that call.
        return "CONVERT(DATETIME,'" + "1970-01-01 " +
               time.toString() + "')";
      }

    @Override
    public String timeLiteral( TimeOfDay time )
        throws UnsupportedOperationException,
               NullPointerException
      {
        // Delegates to the int form, so any milliseconds in the TimeOfDay are dropped. A null time
        // throws NullPointerException.
        return timeLiteral(time.getHours(), time.getMinutes(),
                           time.getSeconds());
      }

    @Override
    public String dateLiteral( int year,
                               int month,
                               int day )
        throws UnsupportedOperationException
      {
        // Midnight is appended so the value is an explicit start of day.
        return "CONVERT(DATETIME,'" +
               year + "-" + month + "-" + day + " 00:00:00')";
      }

    @Override
    public String dateLiteral( Date date )
        throws UnsupportedOperationException
      {
        return "CONVERT(DATETIME,'" + date.toString() + " 00:00:00')";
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
        return "CONVERT(DATETIME,'" +
               year + "-" + month + "-" + day + " " +
               hours + ":" + minutes + ":" + seconds + "')";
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
        // For 5.25, wholeSeconds is 5 and milliseconds is 0.25 times 1000, which is 250; both
        // casts round toward zero.
        int wholeSeconds = (int)seconds;
        int milliseconds = (int)((seconds - wholeSeconds)*1000.0);
        // %03d keeps the place value, so 5 milliseconds prints as 005. SQL Server then rounds
        // DATETIME values to its own steps of .000, .003 or .007 seconds.
        return "CONVERT(DATETIME,'" +
               year + "-" + month + "-" + day + " " +
               hours + ":" + minutes + ":" + wholeSeconds + "." +
               String.format("%03d",milliseconds) + "')";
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
        // A scale above three is cut, not rounded: 12.34567 becomes 12.345. A smaller scale is
        // left as it is.
        if( seconds.scale() > 3 )
          {
            seconds =
                seconds.setScale(3,BigDecimal.ROUND_DOWN);
          }
        // The BigDecimal is concatenated through its toString, so the seconds appear exactly as
        // that method prints them.
        return "CONVERT(DATETIME,'" +
               year + "-" + month + "-"+ day + " " +
               hours + ":" + minutes + ":" + seconds + "')";
      }

    @Override
    public String timestampLiteral( int       year,
                                    int       month,
                                    int       day,
                                    TimeOfDay time )
        throws UnsupportedOperationException,
               NullPointerException
      {
        // Milliseconds are padded to three digits to match DATETIME precision. A null time throws
        // NullPointerException at its first getter.
        return "CONVERT(DATETIME,'" +
           year + "-" + month + "-" + day + " " +
           time.getHours() + ":" +
           time.getMinutes() + ":" +
           time.getSeconds() + "." +
           String.format("%03d",time.getMilliseconds()) + "')";
      }

    @Override
    public String timestampLiteral( Timestamp timestamp )
        throws UnsupportedOperationException
      {
        // Timestamp.toString gives yyyy-mm-dd hh:mm:ss followed by a point and one to nine
        // fraction digits.
        String string = timestamp.toString();
        // Code point 46 is '.', so index0 is where the fractional part begins. It is negative only
        // if the string has no point.
        int index0 = string.indexOf(46);
        if( index0 >= 0 )
          {
            // Code point 58 is ':'. The last colon precedes the seconds, so dateTime is everything
            // up to the minutes.
            int index1 = string.lastIndexOf(58);
            String dateTime = string.substring(0,index1);
            // Reduce precision to milliseconds for SQLServer.
            String seconds = string.substring(index1 + 1);
            String wholeSeconds = string.substring(index1 + 1,
                                                   index0);
            String fractionalSeconds = string.substring(index0);
            // fractionalSeconds includes the point, so its length counts one more than the digits.
            // A fraction such as .123456789 is over three characters and is cut: seconds
            // 56.123456789 becomes 56.123.
            if( fractionalSeconds.length() > 3 )
              {
                BigDecimal fixedSeconds = new BigDecimal( seconds );
                fixedSeconds = fixedSeconds.setScale(3,BigDecimal.ROUND_DOWN);
                seconds = fixedSeconds.toString();
              }
            // Rejoins the date, hours and minutes with the seconds, which may have been shortened.
            string = dateTime + ":" + seconds;
          }
        // When no point was found, the string from Timestamp.toString is used unchanged.
        return "CONVERT(DATETIME,'" + string + "')";
      }
  }
