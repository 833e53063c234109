/*
 * Builds SQL text in the JDBC/ODBC escape syntax. Scalar functions come out as {fn NAME(args)},
 * and time, date and timestamp literals as {t '...'}, {d '...'} and {ts '...'}. Each argument is
 * pasted into the output verbatim, with no quoting or escaping, so callers must pass text that is
 * already a valid SQL expression or parameter marker. The class keeps no state, so the shared
 * INSTANCE can serve every caller. nowUTC is the one operation here that throws instead of
 * returning text.
 */
package com.norvono.core.sql.translate;

import com.norvono.core.time.TimeOfDay;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public class PortableSQLTranslator extends AbstractSQLTranslator implements SQLTranslator {
  
  //
  // EXPORTED STATIC VARIABLES.
  //
  
  public static final PortableSQLTranslator INSTANCE = new PortableSQLTranslator();
  
  //
  // PUBLIC INSTANCE METHODS.
  //
  
  public boolean equals(Object obj) {
    // The translator has no fields, so any two objects of exactly the same class are equal. The
    // exact class match means a subclass instance never equals a PortableSQLTranslator.
    if(obj == null)
      return false;
    else if(this == obj)
      return true;
    else
      return getClass() == obj.getClass();
  }//end equals(Object).
  
  public int hashCode() {
    // Hashing the class name keeps hashCode consistent with equals, because equal objects always
    // share a class.
    return getClass().getName().hashCode();
  }//end hashCode().
  
  //
  // PUBLIC INSTANCE METHODS.
  //
  
  public String ucase(String expression) throws UnsupportedOperationException {
    // The expression is inserted unchanged: ucase("name") gives {fn UCASE(name)}. A string literal
    // argument must carry its own single quotes.
    return "{fn UCASE(" + expression + ")}";
  }//end ucase(String).
  
  public String lcase(String expression) throws UnsupportedOperationException {
    return "{fn LCASE(" + expression + ")}";
  }//end lcase(String).
  
  /**
   * The int count is written by plain decimal conversion, so left("code", 3) gives {fn
   * LEFT(code,3)}. Arguments are joined by a comma with no space.
   */
  public String left(String characterExpression, int countExpression) throws UnsupportedOperationException {
    return "{fn LEFT(" + characterExpression + "," + countExpression + ")}";
  }//end left(String, int).
  
  /**
   * The String overload lets the count be a column, an expression or a "?" marker, for example {fn
   * LEFT(code,?)}.
   */
  public String left(String characterExpression, String countExpression) throws UnsupportedOperationException {
    return "{fn LEFT(" + characterExpression + "," + countExpression + ")}";
  }//end left(String, String).
  
  public String right(String characterExpression, int countExpression) throws UnsupportedOperationException {
    return "{fn RIGHT(" + characterExpression + "," + countExpression + ")}";
  }//end right(String, int).
  
  public String right(String characterExpression, String countExpression) throws UnsupportedOperationException {
    return "{fn RIGHT(" + characterExpression + "," + countExpression + ")}";
  }//end right(String, String).
  
  public String ltrim(String characterExpression) throws UnsupportedOperationException {
    return "{fn LTRIM(" + characterExpression + ")}";
  }//end ltrim(String).
  
  public String rtrim(String characterExpression) throws UnsupportedOperationException {
    return "{fn RTRIM(" + characterExpression + ")}";
  }//end rtrim(String).
  
  /**
   * Both operands are pasted in order, so concat("a", "b") gives {fn CONCAT(a,b)}.
   */
  public String concat(String string1Expression, String string2Expression) throws UnsupportedOperationException {
    return "{fn CONCAT(" + string1Expression + "," + string2Expression + ")}";
  }//end concat(String, String).
  
  public String length(String characterExpression) throws UnsupportedOperationException {
    return "{fn LENGTH(" + characterExpression + ")}";
  }//end length(String).
  
  public String replace(String characterExpression, String substringExpression, String replaceExpression) throws UnsupportedOperationException {
    return "{fn REPLACE(" + characterExpression + "," + substringExpression + "," + replaceExpression + ")}";
  }//end replace(String, String, String).
  
  public String abs(String numericExpression) throws UnsupportedOperationException {
    return "{fn ABS(" + numericExpression + ")}";
  }//end abs(String).
  
  public String acos(String floatExpression) throws UnsupportedOperationException {
    return "{fn ACOS(" + floatExpression + ")}";
  }//end acos(String).
  
  public String asin(String floatExpression) throws UnsupportedOperationException {
    return "{fn ASIN(" + floatExpression + ")}";
  }//end asin(String).
  
  public String atan(String floatExpression) throws UnsupportedOperationException {
    return "{fn ATAN(" + floatExpression + ")}";
  }//end atan(String).
  
  public String atan2(String float1Expression, String float2Expression) throws UnsupportedOperationException {
    return "{fn ATAN2(" + float1Expression + "," + float2Expression + ")}";
  }//end atan2(String, String).
  
  public String cos(String floatExpression) throws UnsupportedOperationException {
    return "{fn COS(" + floatExpression + ")}";
  }//end cos(String).
  
  public String cot(String floatExpression) throws UnsupportedOperationException {
    return "{fn COT(" + floatExpression + ")}";
  }//end cot(String).
  
  public String exp(String floatExpression) throws UnsupportedOperationException {
    return "{fn EXP(" + floatExpression + ")}";
  }//end exp(String).
  
  public String floor(String numericExpression) throws UnsupportedOperationException {
    return "{fn FLOOR(" + numericExpression + ")}";
  }//end floor(String).
  
  public String log(String floatExpression) throws UnsupportedOperationException {
    return "{fn LOG(" + floatExpression + ")}";
  }//end log(String).
  
  public String log10(String floatExpression) throws UnsupportedOperationException {
    return "{fn LOG10(" + floatExpression + ")}";
  }//end log10(String).
  
  /**
   * mod("qty", 4) gives {fn MOD(qty,4)}. A negative int keeps its minus sign, as in {fn
   * MOD(qty,-4)}.
   */
  public String mod(String integerExpression1, int integerExpression2) throws UnsupportedOperationException {
    return "{fn MOD(" + integerExpression1 + "," + integerExpression2 + ")}";
  }//end mod(String, int).
  
  public String mod(String integerExpression1, String integerExpression2) throws UnsupportedOperationException {
    return "{fn MOD(" + integerExpression1 + "," + integerExpression2 + ")}";
  }//end mod(String, String).
  
  /**
   * Takes no arguments and always returns the same fixed text.
   */
  public String pi() throws UnsupportedOperationException {
    return "{fn PI()}";
  }//end pi().
  
  public String power(String numericExpression, int powerExpression) throws UnsupportedOperationException {
    return "{fn POWER(" + numericExpression + "," + powerExpression + ")}";
  }//end power(String, int).
  
  public String power(String numericExpression, String powerExpression) throws UnsupportedOperationException {
    return "{fn POWER(" + numericExpression + "," + powerExpression + ")}";
  }//end power(String, String).
  
  /**
   * round("price", 2) gives {fn ROUND(price,2)}. The places value is not range-checked here.
   */
  public String round(String numericExpression, int placesExpression) throws UnsupportedOperationException {
    return "{fn ROUND(" + numericExpression + "," + placesExpression + ")}";
  }//end round(String, int).
  
  public String round(String numericExpression, String placesExpression) throws UnsupportedOperationException {
    return "{fn ROUND(" + numericExpression + "," + placesExpression + ")}";
  }//end round(String, String).
  
  public String sin(String floatExpression) throws UnsupportedOperationException {
    return "{fn SIN(" + floatExpression + ")}";
  }//end sin(String).
  
  public String sqrt(String floatExpression) throws UnsupportedOperationException {
    return "{fn SQRT(" + floatExpression + ")}";
  }//end sqrt(String).
  
  public String tan(String floatExpression) throws UnsupportedOperationException {
    return "{fn TAN(" + floatExpression + ")}";
  }//end tan(String).
  
  /**
   * truncate("price", 2) gives {fn TRUNCATE(price,2)}, with the same layout as round.
   */
  public String truncate(String numericExpression, int placesExpression) throws UnsupportedOperationException {
    return "{fn TRUNCATE(" + numericExpression + "," + placesExpression + ")}";
  }//end truncate(String, int).
  
  public String truncate(String numericExpression, String placesExpression) throws UnsupportedOperationException {
    return "{fn TRUNCATE(" + numericExpression + "," + placesExpression + ")}";
  }//end truncate(String, String).
  
  public String now() throws UnsupportedOperationException {
    return "{fn NOW()}";
  }//end now().
  
  /**
   * Unlike the other methods here, which only build strings, this one always throws. Callers that
   * need a UTC timestamp must be ready to catch UnsupportedOperationException.
   */
  public String nowUTC() throws UnsupportedOperationException {
    throw new UnsupportedOperationException("No portable SQL or ODBC/JDBC escape sequence is known that can produce the database server's current timestamp in GMT/UTC.");
  }//end nowUTC().
  
  public String dayOfMonth(String dateExpression) throws UnsupportedOperationException {
    return "{fn DAYOFMONTH(" + dateExpression + ")}";
  }//end dayOfMonth(String).
  
  public String dayOfWeek(String dateExpression) throws UnsupportedOperationException {
    return "{fn DAYOFWEEK(" + dateExpression + ")}";
  }//end dayOfWeek(String).
  
  public String dayOfYear(String dateExpression) throws UnsupportedOperationException {
    return "{fn DAYOFYEAR(" + dateExpression + ")}";
  }//end dayOfYear(String).
  
  public String hour(String timeExpression) throws UnsupportedOperationException {
    return "{fn HOUR(" + timeExpression + ")}";
  }//end hour(String).
  
  public String minute(String timeExpression) throws UnsupportedOperationException {
    return "{fn MINUTE(" + timeExpression + ")}";
  }//end minute(String).
  
  public String month(String dateExpression) throws UnsupportedOperationException {
    return "{fn MONTH(" + dateExpression + ")}";
  }//end month(String).
  
  public String quarter(String dateExpression) throws UnsupportedOperationException {
    return "{fn QUARTER(" + dateExpression + ")}";
  }//end quarter(String).
  
  public String second(String timeExpression) throws UnsupportedOperationException {
    return "{fn SECOND(" + timeExpression + ")}";
  }//end second(String).
  
  public String week(String dateExpression) throws UnsupportedOperationException {
    return "{fn WEEK(" + dateExpression + ")}";
  }//end week(String).
  
  public String year(String dateExpression) throws UnsupportedOperationException {
    return "{fn YEAR(" + dateExpression + ")}";
  }//end year(String).
  
  public String ifNull(String expression, String valueExpression) throws UnsupportedOperationException {
    return "{fn IFNULL(" + expression + "," + valueExpression + ")}";
  }//end ifNull(String, String).
  
  public String user() throws UnsupportedOperationException {
    return "{fn USER()}";
  }//end user().
  
  /**
   * The parts are written without zero padding or range checks, so (9, 5, 7) yields {t '9:5:7'}.
   */
  public String timeLiteral(int hours, int minutes, int seconds) throws UnsupportedOperationException {
    return "{t '" + hours + ":" + minutes + ":" + seconds + "'}";
  }//end timeLiteral(int, int, int).
  
  /**
   * Time.toString supplies the hh:mm:ss form. A null time throws NullPointerException at the
   * toString call.
   */
  public String timeLiteral(Time time) throws UnsupportedOperationException, NullPointerException {
    return "{t '" + time.toString() + "'}";
  }//end timeLiteral(Time).
  
  /**
   * Delegates to the int overload, so only hours, minutes and seconds reach the output and any
   * sub-second part of the TimeOfDay is dropped.
   */
  public String timeLiteral(TimeOfDay time) throws UnsupportedOperationException, NullPointerException {
    return timeLiteral(time.getHours(), time.getMinutes(), time.getSeconds());
  }//end timeLiteral(TimeOfDay).
  
  /**
   * The parts are not zero-padded, so month 3 and day 5 render as "-3-5" after the year.
   */
  public String dateLiteral(int year, int month, int day) throws UnsupportedOperationException {
    return "{d '" + year + "-" + month + "-" + day + "'}";
  }//end dateLiteral(int, int, int).
  
  /**
   * Date.toString supplies the yyyy-mm-dd form. A null date throws NullPointerException.
   */
  public String dateLiteral(Date date) throws UnsupportedOperationException, NullPointerException {
    return "{d '" + date.toString() + "'}";
  }//end dateLiteral(Date).
  
  /**
   * Uses the same unpadded layout as dateLiteral and timeLiteral, with whole seconds only and no
   * fractional part.
   */
  public String timestampLiteral(int year, int month, int day, int hour, int minute, int second) throws UnsupportedOperationException {
    return "{ts '" + year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second + "'}";
  }//end timestampLiteral(int, int, int, int, int, int).
  
  public String timestampLiteral(int year, int month, int day, int hour, int minute, double second) throws UnsupportedOperationException {
    // The int cast drops the fraction, truncating toward zero, and the subtraction recovers it.
    // For second 7.25, seconds is 7 and fractional is 0.25.
    int seconds = (int)second;
    double fractional = second - ((double)seconds);
    // Multiplying by one billion turns the fraction into nanoseconds, and the long cast discards
    // any remainder. For 0.25 this gives 250000000, so the literal ends in ":7.250000000".
    long nanoseconds = (long)(1000000000.0f * fractional);
    // Zero-padded to nine digits so the fraction keeps its magnitude.
    return "{ts '" + year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + seconds + "." + String.format("%09d", nanoseconds) + "'}";
  }//end timestampLiteral(int, int, int, int, int, double).
  
  public String timestampLiteral(int year, int month, int day, int hour, int minute, BigDecimal second) throws UnsupportedOperationException {
    // Caps precision at nine decimal places, which is nanoseconds, using half-up rounding:
    // 7.1234567895 becomes 7.123456790. A value with scale 9 or less is left as given, so 7.5
    // stays "7.5".
    if(second.scale() > 9)
      second = second.setScale(9,BigDecimal.ROUND_HALF_UP);
    // toPlainString never uses exponent notation. A value with a negative scale, such as 6E+1, is
    // therefore written as "60". A null second throws NullPointerException earlier, at scale().
    return "{ts '" + year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second.toPlainString() + "'}";
  }//end timestampLiteral(int, int, int, int, int, BigDecimal).
  
  /**
   * Unlike timeLiteral(TimeOfDay), this keeps the sub-second part. The nanoseconds are padded to
   * nine digits, so 5000 ns becomes ".000005000". The date and time parts stay unpadded.
   */
  public String timestampLiteral(int year, int month, int day, TimeOfDay time) throws UnsupportedOperationException, NullPointerException {
    StringBuffer sqlFormatted = new StringBuffer();
    sqlFormatted.append("{ts '");
    sqlFormatted.append(year).append("-").append(month).append("-").append(day);
    sqlFormatted.append(" ").append(time.getHours()).append(":").append(time.getMinutes());
    sqlFormatted.append(":").append(time.getSeconds()).append(".").append(String.format("%09d", time.getNanoseconds()));
    sqlFormatted.append("'}");
    return sqlFormatted.toString();
  }//end timestampLiteral(int, int, int, TimeOfDay).
  
  /**
   * Timestamp.toString supplies the yyyy-mm-dd hh:mm:ss.f... layout that the {ts} escape expects.
   */
  public String timestampLiteral(Timestamp timestamp) throws UnsupportedOperationException, NullPointerException {
    return "{ts '" + timestamp.toString() + "'}";
  }//end timestampLiteral(Timestamp).
  
}//end PortableSQLTranslator.
