/*
 * Turns generic requests into SQL text for one database dialect, as a subclass of
 * AbstractSQLTranslator whose aggregates, alias rules, CASE builder and join text it inherits.
 * Most methods build their result by concatenating the arguments into a fixed function or keyword
 * pattern, and no state is kept between calls. The interval methods replace the inherited
 * fraction-of-a-day arithmetic with labeled durations, and the literal methods render dates, times
 * and timestamps as quoted strings passed to DATE, TIME and TIMESTAMP, with fractions of a second
 * carried as microseconds.
 */
package com.norvono.core.sql.translate;

import com.norvono.core.time.TimeOfDay;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Arguments are inserted verbatim, so callers pass ready SQL expressions or literals; nothing is
 * quoted or escaped here.
 */
public class NativeDB2Translator extends AbstractSQLTranslator implements SQLTranslator {

    /**
     * The class holds no instance fields, so this one shared instance can serve every caller;
     * separate instances behave the same and compare equal.
     */
    public static final NativeDB2Translator INSTANCE = new NativeDB2Translator( );

    public NativeDB2Translator( ) {
    }

    /**
     * Equality depends on the runtime class alone because there is no state to compare; a subclass
     * instance is never equal to a plain instance, since getClass is compared exactly.
     */
    public boolean equals( Object obj ) {
        if ( obj == null ) return( false );
        else if ( this == obj ) return( true );
        return( getClass( ) == obj.getClass( ) );
    }

    /**
     * Hashes the class name, which matches equals: equal objects have the same class and so the
     * same hash.
     */
    public int hashCode( ) {
        return( getClass( ).getName( ).hashCode( ) );
    }

    public String ucase( String valueExpr ) throws UnsupportedOperationException {
        return( "UCASE(" + valueExpr + ")" );
    }

    public String lcase( String valueExpr ) throws UnsupportedOperationException {
        return( "LCASE(" + valueExpr + ")" );
    }

    /**
     * The int overload writes the length as a numeric literal and the String overload splices in
     * an expression; left("name", 3) gives LEFT(name,3).
     */
    public String left( String valueExpr, int length ) throws UnsupportedOperationException {
        return( "LEFT(" + valueExpr + "," + length + ")" );
    }

    public String left( String valueExpr, String lengthExpr ) throws UnsupportedOperationException {
        return( "LEFT(" + valueExpr + "," + lengthExpr + ")" );
    }

    public String right( String valueExpr, int length ) throws UnsupportedOperationException {
        return( "RIGHT(" + valueExpr + "," + length + ")" );
    }

    public String right( String valueExpr, String lengthExpr ) throws UnsupportedOperationException {
        return( "RIGHT(" + valueExpr + "," + lengthExpr + ")" );
    }

    public String ltrim( String valueExpr ) throws UnsupportedOperationException {
        return( "LTRIM(" + valueExpr + ")" );
    }

    public String rtrim( String valueExpr ) throws UnsupportedOperationException {
        return( "RTRIM(" + valueExpr + ")" );
    }

    /**
     * Each operand is wrapped in its own parentheses so an operand holding other operators is
     * grouped before CONCAT; concat("a", "b") gives ((a) CONCAT (b)).
     */
    public String concat( String first, String second ) throws UnsupportedOperationException {
        return( "((" + first + ") CONCAT (" + second + "))" );
    }

    /**
     * Trailing blanks are trimmed before counting, so a value of 'ab' followed by two spaces has
     * length 2.
     */
    public String length( String valueExpr ) throws UnsupportedOperationException {
        return( "LENGTH(RTRIM(" + valueExpr + "))" );
    }

    public String replace( String haystack, String needle, String replacement ) throws UnsupportedOperationException {
        return( "REPLACE(" + haystack + "," + needle + "," + replacement + ")" );
    }

    public String abs( String valueExpr ) throws UnsupportedOperationException {
        return( "ABS(" + valueExpr + ")" );
    }

    public String acos( String valueExpr ) throws UnsupportedOperationException {
        return( "ACOS(" + valueExpr + ")" );
    }

    public String asin( String valueExpr ) throws UnsupportedOperationException {
        return( "ASIN(" + valueExpr + ")" );
    }

    public String atan( String valueExpr ) throws UnsupportedOperationException {
        return( "ATAN(" + valueExpr + ")" );
    }

    public String atan2( String valueExpr1, String valueExpr2 ) throws UnsupportedOperationException {
        return( "ATAN2(" + valueExpr1 + "," + valueExpr2 + ")" );
    }

    public String cos( String valueExpr ) throws UnsupportedOperationException {
        return( "COS(" + valueExpr + ")" );
    }

    public String cot( String valueExpr ) throws UnsupportedOperationException {
        return( "COT(" + valueExpr + ")" );
    }

    public String exp( String valueExpr ) throws UnsupportedOperationException {
        return( "EXP(" + valueExpr + ")" );
    }

    public String floor( String valueExpr ) throws UnsupportedOperationException {
        return( "FLOOR(" + valueExpr + ")" );
    }

    /**
     * The natural logarithm maps to LN; base 10 has its own method below.
     */
    public String log( String valueExpr ) throws UnsupportedOperationException {
        return( "LN(" + valueExpr + ")" );
    }

    public String log10( String valueExpr ) throws UnsupportedOperationException {
        return( "LOG10(" + valueExpr + ")" );
    }

    public String mod( String valueExpr1, int valueExpr2 ) throws UnsupportedOperationException {
        return( "MOD(" + valueExpr1 + "," + valueExpr2 + ")" );
    }

    public String mod( String valueExpr1, String valueExpr2 ) throws UnsupportedOperationException {
        return( "MOD(" + valueExpr1 + "," + valueExpr2 + ")" );
    }

    public String pi( ) throws UnsupportedOperationException {
        return( "(3.141592653589793)" );
    }

    public String power( String valueExpr1, int valueExpr2 ) throws UnsupportedOperationException {
        return( "POWER(" + valueExpr1 + "," + valueExpr2 + ")" );
    }

    public String power( String valueExpr1, String valueExpr2 ) throws UnsupportedOperationException {
        return( "POWER(" + valueExpr1 + "," + valueExpr2 + ")" );
    }

    public String round( String valueExpr1, int valueExpr2 ) throws UnsupportedOperationException {
        return( "ROUND(" + valueExpr1 + "," + valueExpr2 + ")" );
    }

    public String round( String valueExpr1, String valueExpr2 ) throws UnsupportedOperationException {
        return( "ROUND(" + valueExpr1 + "," + valueExpr2 + ")" );
    }

    public String sin( String valueExpr ) throws UnsupportedOperationException {
        return( "SIN(" + valueExpr + ")" );
    }

    public String sqrt( String valueExpr ) throws UnsupportedOperationException {
        return( "SQRT(" + valueExpr + ")" );
    }

    public String tan( String valueExpr ) throws UnsupportedOperationException {
        return( "TAN(" + valueExpr + ")" );
    }

    public String truncate( String valueExpr1, int length ) throws UnsupportedOperationException {
        return( "TRUNCATE(" + valueExpr1 + "," + length + ")" );
    }

    public String truncate( String valueExpr1, String lengthExpr ) throws UnsupportedOperationException {
        return( "TRUNCATE(" + valueExpr1 + "," + lengthExpr + ")" );
    }

    public String now( ) throws UnsupportedOperationException {
        return( "(CURRENT TIMESTAMP)" );
    }

    /**
     * Subtracts the CURRENT TIMEZONE special register from the current timestamp, moving local
     * time to UTC.
     */
    public String nowUTC( ) throws UnsupportedOperationException {
        return( "(CURRENT TIMESTAMP - CURRENT TIMEZONE)" );
    }

    /**
     * Overrides the base class's fraction-of-a-day form with a labeled duration:
     * secondInterval(90) gives ( 90 SECONDS ) instead of ( 90.0 * ( 1.0 / 86400.00 ) ).
     */
    public String secondInterval( int seconds ) throws UnsupportedOperationException {
        return( "( " + seconds + " SECONDS )" );
    }

    /**
     * The expression is parenthesized before the unit so that a compound expression such as a + b
     * is scaled as a whole.
     */
    public String secondInterval( String secondExpr ) throws UnsupportedOperationException {
        return( "( (" + secondExpr + ") SECONDS )" );
    }

    public String minuteInterval( int minutes ) throws UnsupportedOperationException {
        return( "( " + minutes + " MINUTES )" );
    }

    public String minuteInterval( String minuteExpr ) throws UnsupportedOperationException {
        return( "( (" + minuteExpr + ") MINUTES )" );
    }

    public String hourInterval( int hours ) throws UnsupportedOperationException {
        return( "( " + hours + " HOURS )" );
    }

    public String hourInterval( String hourExpr ) throws UnsupportedOperationException {
        return( "( (" + hourExpr + ") HOURS )" );
    }

    /**
     * Unlike the base class, which returns the bare number of days, this adds the DAYS label:
     * dayInterval(3) gives ( 3 DAYS ).
     */
    public String dayInterval( int days ) throws UnsupportedOperationException {
        return( "( " + days + " DAYS )" );
    }

    public String dayInterval( String dayExpr ) throws UnsupportedOperationException {
        return( "( (" + dayExpr + ") DAYS )" );
    }

    /**
     * Weeks are written as days times seven: weekInterval(2) gives ( (7*2) DAYS ).
     */
    public String weekInterval( int weeks ) throws UnsupportedOperationException {
        return( "( (7*" + weeks + ") DAYS )" );
    }

    public String weekInterval( String weeks ) throws UnsupportedOperationException {
        return( "( (7*(" + weeks + ")) DAYS )" );
    }

    public String dayOfMonth( String dateExpr ) throws UnsupportedOperationException {
        return( "DAY(" + dateExpr + ")" );
    }

    public String dayOfWeek( String dateExpr ) throws UnsupportedOperationException {
        return( "DAYOFWEEK(" + dateExpr + ")" );
    }

    public String dayOfYear( String dateExpr ) throws UnsupportedOperationException {
        return( "DAYOFYEAR(" + dateExpr + ")" );
    }

    public String hour( String timeExpr ) throws UnsupportedOperationException {
        return( "HOUR(" + timeExpr + ")" );
    }

    public String minute( String timeExpr ) throws UnsupportedOperationException {
        return( "MINUTE(" + timeExpr + ")" );
    }

    public String month( String dateExpr ) throws UnsupportedOperationException {
        return( "MONTH(" + dateExpr + ")" );
    }

    public String quarter( String dateExpr ) throws UnsupportedOperationException {
        return( "QUARTER(" + dateExpr + ")" );
    }

    public String second( String timeExpr ) throws UnsupportedOperationException {
        return( "SECOND(" + timeExpr + ")" );
    }

    public String week( String dateExpr ) throws UnsupportedOperationException {
        return( "WEEK(" + dateExpr + ")" );
    }

    public String year( String dateExpr ) throws UnsupportedOperationException {
        return( "YEAR(" + dateExpr + ")" );
    }

    /**
     * Gets the current user for this session.
     * @return the SQL text used to obtain the current user.
     */
    public String user( ) throws UnsupportedOperationException {
        return( "CURRENT_USER" );
    }

    /**
     * COALESCE yields valueToCheck unless it is null, and then nullReplacement.
     */
    public String ifNull( String valueToCheck, String nullReplacement ) throws UnsupportedOperationException {
        return( "COALESCE(" + valueToCheck + "," + nullReplacement + ")" );
    }

    /**
     * Components are written without zero padding: timeLiteral(9, 5, 3) gives TIME('9:5:3').
     */
    public String timeLiteral( int hour, int minute, int second ) throws UnsupportedOperationException {
        return( "TIME('" + hour + ":" + minute + ":" + second + "')" );
    }

    /**
     * Time.toString supplies the hh:mm:ss form, so this literal always has two digits per field,
     * unlike the int overload.
     */
    public String timeLiteral( Time time ) throws UnsupportedOperationException {
        return( "TIME('" + time.toString( ) + "')" );
    }

    /**
     * Only hours, minutes and seconds are passed on, so any fraction of a second the TimeOfDay
     * holds is dropped; a null TimeOfDay fails with NullPointerException at the first getter.
     */
    public String timeLiteral( TimeOfDay timeOfDay ) throws UnsupportedOperationException, NullPointerException {
        return( timeLiteral( timeOfDay.getHours( ), timeOfDay.getMinutes( ), timeOfDay.getSeconds( ) ) );
    }

    /**
     * Year, month and day are written unpadded, so month 3 and day 7 appear as 3 and 7.
     */
    public String dateLiteral( int year, int month, int day ) throws UnsupportedOperationException {
        return( "DATE('" + year + "-" + month + "-" + day + "')" );
    }

    public String dateLiteral( Date date ) throws UnsupportedOperationException {
        return( "DATE('" + date.toString( ) + "')" );
    }

    public String timestampLiteral( int year, int month, int day, int hour, int minute, int second ) throws UnsupportedOperationException {
        return( "TIMESTAMP('" + year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second + "')" );
    }

    /**
     * Splits the seconds into whole and fractional parts and writes the fraction as six
     * zero-padded microsecond digits, truncated rather than rounded: 15.25 gives s = 15 and
     * 250000, so the literal ends 15.250000.
     */
    public String timestampLiteral( int year, int month, int day, int hour, int minute, double second ) throws UnsupportedOperationException {
        int s = (int)second;
        return( "TIMESTAMP('" + year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + s + "." + String.format( "%06d", (int)( ( second - (double)s ) * 1000000.0 ) ) + "')" );
    }

    public String timestampLiteral( int year, int month, int day, int hour, int minute, BigDecimal second ) throws UnsupportedOperationException {
        // A scale above six is cut to six decimals without rounding, so 15.1234567 becomes
        // 15.123456; a shorter scale such as 15.5 is written unchanged.
        if ( second.scale( ) > 6 ) {
            second = second.setScale( 6, BigDecimal.ROUND_DOWN );
        }
        return( "TIMESTAMP('" + year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second + "')" );
    }

    public String timestampLiteral( int year, int month, int day, TimeOfDay timeOfDay ) throws UnsupportedOperationException, NullPointerException {
        // Microseconds are appended as the TimeOfDay reports them, zero-padded to six digits.
        return( "TIMESTAMP('" + year + "-" + month + "-" + day + " " + timeOfDay.getHours( ) + ":" + timeOfDay.getMinutes( ) + ":" + timeOfDay.getSeconds( ) + "." + String.format( "%06d", timeOfDay.getMicroseconds( ) ) + "')" );
    }

    public String timestampLiteral( Timestamp time ) throws UnsupportedOperationException {
        // Timestamp.toString gives yyyy-mm-dd hh:mm:ss with a fraction of up to nine digits,
        // trailing zeros removed but at least one digit kept, such as .0.
        String timeString = time.toString( );
        int dotIndex = timeString.indexOf( '.' );
        if ( dotIndex >= 0 ) {
            // The last colon separates minutes from seconds, so the seconds and their fraction
            // start right after it.
            int colonIndex = timeString.lastIndexOf( ':' );
            // Holds everything before that colon: the date, hours and minutes.
            String secondPart = timeString.substring( 0, colonIndex );
            String subSecondPart = timeString.substring( colonIndex + 1, dotIndex );
            // Seconds plus fraction, for example 15.123456789; this is the part that may be
            // shortened.
            String nanos = timeString.substring( colonIndex + 1 );
            // Counts the dot and the fraction digits: .123456789 gives 10, while .123456 gives 7
            // and is left alone.
            int nanosLength = timeString.substring( dotIndex ).length( );
            // When the fraction, dot included, is longer than seven characters, it is cut to six
            // decimals without rounding, as the other overloads keep microseconds; for example,
            // 03:04:15.123456789 becomes 03:04:15.123456. A fraction of .0 is kept as it is.
            if ( nanosLength > 7 ) {
                BigDecimal bdMicros = new BigDecimal( nanos );
                bdMicros = bdMicros.setScale( 6, BigDecimal.ROUND_DOWN );
                nanos = bdMicros.toString( );
            }
            // Rejoins the date, hours and minutes with the seconds, shortened or as they were.
            timeString = secondPart + ":" + nanos;
        }
        return( "TIMESTAMP('" + timeString + "')" );
    }
}
