package com.norvono.core.time;

import com.norvono.core.util.ObjectPool;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class for dealing with time and the various date and time classes.
 */
public final class TimeUtilities {
  /**
   * Marks instances as unmodifiable.
   */
  private interface Unmodifiable {}

  /**
   * Constants used in time and date related calculations.
   * 
   */
  public interface Constants {
    /**
     * The minimum number of seconds since the standard base time known as "the
     * epoch", namely January 1, 1970, 00:00:00 GMT.
     */
    long MINIMUM_SECONDS = -9223372036854774L;

    /**
     * The maximum number of seconds since the standard base time known as "the
     * epoch", namely January 1, 1970, 00:00:00 GMT.
     */
    long MAXIMUM_SECONDS = 9223372036854774L;

    /**
     * The constant date correspondong to "the epoch", namely January 1, 1970,
     * 00:00:00 GMT.
     */
    Date EPOCH_AS_DATE = TimeUtilities.EPOCH_AS_DATE;

    /**
     * The constant SQL date correspondong to "the epoch", namely January 1,
     * 1970, 00:00:00 GMT.
     */
    java.sql.Date EPOCH_AS_SQL_DATE = TimeUtilities.EPOCH_AS_SQL_DATE;

    /**
     * The constant SQL timestamp correspondong to "the epoch", namely January
     * 1, 1970, 00:00:00 GMT.
     */
    Timestamp EPOCH_AS_SQL_TIMESTAMP = TimeUtilities.EPOCH_AS_SQL_TIMESTAMP;

    /**
     * The constant SQL time correspondong to "the epoch", namely January 1,
     * 1970, 00:00:00 GMT.
     */
    Time EPOCH_AS_SQL_TIME = TimeUtilities.EPOCH_AS_SQL_TIME;

    /**
     * The number of hours in a 24 hour period.
     */
    int HOURS_PER_DAY = 24;

    /**
     * The number of hours in a 7 day period.
     */
    int HOURS_PER_WEEK = HOURS_PER_DAY * 7;

    /**
     * The number of hours in a 28 day period.
     */
    int HOURS_PER_TWENTY_EIGHT_DAYS = HOURS_PER_DAY * 28;

    /**
     * The number of hours in a 29 day period.
     */
    int HOURS_PER_TWENTY_NINE_DAYS = HOURS_PER_DAY * 29;

    /**
     * The number of hours in a 30 day period.
     */
    int HOURS_PER_THIRTY_DAYS = HOURS_PER_DAY * 30;

    /**
     * The number of hours in a 31 day period.
     */
    int HOURS_PER_THIRTY_ONE_DAYS = HOURS_PER_DAY * 31;

    /**
     * The number of hours in a non-leap year.
     */
    int HOURS_PER_YEAR = HOURS_PER_DAY * 365;

    /**
     * The number of hours in a leap year.
     */
    int HOURS_PER_LEAP_YEAR = HOURS_PER_DAY * 366;

    /**
     * The number of minutes in an hour.
     */
    int MINUTES_PER_HOUR = 60;

    /**
     * The number of minutes in a 24 hour period.
     */
    int MINUTES_PER_DAY = MINUTES_PER_HOUR * HOURS_PER_DAY;

    /**
     * The number of minutes in a 7 day period.
     */
    int MINUTES_PER_WEEK = MINUTES_PER_DAY * 7;

    /**
     * The number of minutes in a 28 day period.
     */
    int MINUTES_PER_TWENTY_EIGHT_DAYS = MINUTES_PER_DAY * 28;

    /**
     * The number of minutes in a 29 day period.
     */
    int MINUTES_PER_TWENTY_NINE_DAYS = MINUTES_PER_DAY * 29;

    /**
     * The number of minutes in a 30 day period.
     */
    int MINUTES_PER_THIRTY_DAYS = MINUTES_PER_DAY * 30;

    /**
     * The number of minutes in a 31 day period.
     */
    int MINUTES_PER_THIRTY_ONE_DAYS = MINUTES_PER_DAY * 31;

    /**
     * The number of minutes in a non-leap year.
     */
    int MINUTES_PER_YEAR = MINUTES_PER_DAY * 365;

    /**
     * The number of minutes in a leap year.
     */
    int MINUTES_PER_LEAP_YEAR = MINUTES_PER_DAY * 366;

    /**
     * The number of seconds in a minute.
     */
    int SECONDS_PER_MINUTE = 60;

    /**
     * The number of seconds in a 60 minute period.
     */
    int SECONDS_PER_HOUR = SECONDS_PER_MINUTE * 60;

    /**
     * The number of seconds in a 24 hour period.
     */
    int SECONDS_PER_DAY = SECONDS_PER_HOUR * 24;

    /**
     * The number of seconds in a 7 day period.
     */
    int SECONDS_PER_WEEK = SECONDS_PER_DAY * 7;

    /**
     * The number of seconds in a 28 day period.
     */
    int SECONDS_PER_TWENTY_EIGHT_DAYS = SECONDS_PER_DAY * 28;

    /**
     * The number of seconds in a 29 day period.
     */
    int SECONDS_PER_TWENTY_NINE_DAYS = SECONDS_PER_DAY * 29;

    /**
     * The number of seconds in a 30 day period.
     */
    int SECONDS_PER_THIRTY_DAYS = SECONDS_PER_DAY * 30;

    /**
     * The number of seconds in a 31 day period.
     */
    int SECONDS_PER_THIRTY_ONE_DAYS = SECONDS_PER_DAY * 31;

    /**
     * The number of seconds in a non-leap year.
     */
    int SECONDS_PER_YEAR = SECONDS_PER_DAY * 365;

    /**
     * The number of seconds in a leap year.
     */
    int SECONDS_PER_LEAP_YEAR = SECONDS_PER_DAY * 366;

    /**
     * The number of milliseconds in a second.
     */
    long MILLISECONDS_PER_SECOND = 1000;

    /**
     * The number of milliseconds in a minute.
     */
    long MILLISECONDS_PER_MINUTE = MILLISECONDS_PER_SECOND * 60;

    /**
     * The number of milliseconds in a 60 minute period.
     */
    long MILLISECONDS_PER_HOUR = MILLISECONDS_PER_MINUTE * 60;

    /**
     * The number of milliseconds in a 24 hour period.
     */
    long MILLISECONDS_PER_DAY = MILLISECONDS_PER_HOUR * 24;

    /**
     * The number of milliseconds in a 7 day period.
     */
    long MILLISECONDS_PER_WEEK = MILLISECONDS_PER_DAY * 7;

    /**
     * The number of milliseconds in a 28 day period.
     */
    long MILLISECONDS_PER_TWENTY_EIGHT_DAYS = MILLISECONDS_PER_DAY * 28;

    /**
     * The number of milliseconds in a 29 day period.
     */
    long MILLISECONDS_PER_TWENTY_NINE_DAYS = MILLISECONDS_PER_DAY * 29;

    /**
     * The number of milliseconds in a 30 day period.
     */
    long MILLISECONDS_PER_THIRTY_DAYS = MILLISECONDS_PER_DAY * 30;

    /**
     * The number of milliseconds in a 31 day period.
     */
    long MILLISECONDS_PER_THIRTY_ONE_DAYS = MILLISECONDS_PER_DAY * 31;

    /**
     * The number of milliseconds in a non-leap year.
     */
    long MILLISECONDS_PER_YEAR = 1000L * SECONDS_PER_DAY * 365;

    /**
     * The number of milliseconds in a leap year.
     */
    long MILLISECONDS_PER_LEAP_YEAR = 1000L * SECONDS_PER_DAY * 366;

    /**
     * The number of microseconds in a millisecond.
     */
    long MICROSECONDS_PER_MILLISECOND = 1000;

    /**
     * The number of microseconds in a second.
     */
    long MICROSECONDS_PER_SECOND = 1000 * MICROSECONDS_PER_MILLISECOND;

    /**
     * The number of microseconds in a minute.
     */
    long MICROSECONDS_PER_MINUTE = MICROSECONDS_PER_SECOND * 60;

    /**
     * The number of microseconds in a 60 minute period.
     */
    long MICROSECONDS_PER_HOUR = MICROSECONDS_PER_MINUTE * 60;

    /**
     * The number of microseconds in a 24 hour period.
     */
    long MICROSECONDS_PER_DAY = MICROSECONDS_PER_HOUR * 24;

    /**
     * The number of microseconds in a 7 day period.
     */
    long MICROSECONDS_PER_WEEK = MICROSECONDS_PER_DAY * 7;

    /**
     * The number of microseconds in a 28 day period.
     */
    long MICROSECONDS_PER_TWENTY_EIGHT_DAYS = MICROSECONDS_PER_DAY * 28;

    /**
     * The number of microseconds in a 29 day period.
     */
    long MICROSECONDS_PER_TWENTY_NINE_DAYS = MICROSECONDS_PER_DAY * 29;

    /**
     * The number of microseconds in a 30 day period.
     */
    long MICROSECONDS_PER_THIRTY_DAYS = MICROSECONDS_PER_DAY * 30;

    /**
     * The number of microseconds in a 31 day period.
     */
    long MICROSECONDS_PER_THIRTY_ONE_DAYS = MICROSECONDS_PER_DAY * 31;

    /**
     * The number of microseconds in a non-leap year.
     */
    long MICROSECONDS_PER_YEAR = MICROSECONDS_PER_DAY * 365;

    /**
     * The number of microseconds in a leap year.
     */
    long MICROSECONDS_PER_LEAP_YEAR = MICROSECONDS_PER_DAY * 366;

    /**
     * The number of nanoseconds in a microsecond.
     */
    long NANOSECONDS_PER_MICROSECOND = 1000;

    /**
     * The number of nanoseconds in a millisecond.
     */
    long NANOSECONDS_PER_MILLISECOND = 1000 * NANOSECONDS_PER_MICROSECOND;

    /**
     * The number of nanoseconds in a second.
     */
    long NANOSECONDS_PER_SECOND = 1000 * NANOSECONDS_PER_MILLISECOND;

    /**
     * The number of nanoseconds in a minute.
     */
    long NANOSECONDS_PER_MINUTE = NANOSECONDS_PER_SECOND * 60;

    /**
     * The number of nanoseconds in a 60 minute period.
     */
    long NANOSECONDS_PER_HOUR = NANOSECONDS_PER_MINUTE * 60;

    /**
     * The number of nanoseconds in a 24 hour period.
     */
    long NANOSECONDS_PER_DAY = NANOSECONDS_PER_HOUR * 24;

    /**
     * The number of nanoseconds in a 7 day period.
     */
    long NANOSECONDS_PER_WEEK = NANOSECONDS_PER_DAY * 7;

    /**
     * The number of nanoseconds in a 28 day period.
     */
    long NANOSECONDS_PER_TWENTY_EIGHT_DAYS = NANOSECONDS_PER_DAY * 28;

    /**
     * The number of nanoseconds in a 29 day period.
     */
    long NANOSECONDS_PER_TWENTY_NINE_DAYS = NANOSECONDS_PER_DAY * 29;

    /**
     * The number of nanoseconds in a 30 day period.
     */
    long NANOSECONDS_PER_THIRTY_DAYS = NANOSECONDS_PER_DAY * 30;

    /**
     * The number of nanoseconds in a 31 day period.
     */
    long NANOSECONDS_PER_THIRTY_ONE_DAYS = NANOSECONDS_PER_DAY * 31;

    /**
     * The number of nanoseconds in a non-leap year.
     */
    long NANOSECONDS_PER_YEAR = NANOSECONDS_PER_DAY * 365;

    /**
     * The number of nanoseconds in a leap year.
     */
    long NANOSECONDS_PER_LEAP_YEAR = NANOSECONDS_PER_DAY * 366;
  }

  /**
   * Non-instantiable.
   */
  private TimeUtilities() {
  }

  /**
   * The minimum number of seconds since the standard base time known as "the
   * epoch", namely January 1, 1970, 00:00:00 GMT.
   */
  public static final long MINIMUM_SECONDS = -9223372036854774L;

  /**
   * The maximum number of seconds since the standard base time known as "the
   * epoch", namely January 1, 1970, 00:00:00 GMT.
   */
  public static final long MAXIMUM_SECONDS = 9223372036854774L;

  /**
   * The constant date corresponding to "the epoch".
   */
  public static final Date EPOCH_AS_DATE = unmodifiableDate(0);

  /**
   * The constant SQL date correspondong to "the epoch", namely January 1, 1970,
   * 00:00:00 GMT.
   */
  public static final java.sql.Date EPOCH_AS_SQL_DATE =
      unmodifiableSQLDate(0);

  /**
   * The constant SQL timestamp correspondong to "the epoch", namely January 1,
   * 1970, 00:00:00 GMT.
   */
  public static final Timestamp EPOCH_AS_SQL_TIMESTAMP =
      unmodifiableSQLTimestamp(0);

  /**
   * The constant SQL time correspondong to "the epoch", namely January 1, 1970,
   * 00:00:00 GMT.
   */
  public static final Time EPOCH_AS_SQL_TIME = unmodifiableSQLTime(0);

  /**
   * Compares the two timestamps' absolute chronological values.
   * 
   * @param t1 - the timestamp to be compared.
   * @param t2 - the timestamp to be compared <code>other</code>
   * @return <code>t1 &lt; t2</code> a value less than zero (<code>0</code>);
   *         <code>t1 &gt; t2</code> a value greater than zero
   *         (<code>0</code>); and <code>t1 == t2</code> a value of zero
   *         (<code>0</code>).
   * @throws NullPointerException if any of the arguments are null.
   */
  public static int compare(Timestamp t1, Timestamp t2)
      throws NullPointerException {
    final long diff = t1.getTime() - t2.getTime();
    // When the milliseconds are equal, the nanos difference decides. Nanos lie in [0, 999999999],
    // so the int subtraction cannot overflow.
    return diff == 0 ? t1.getNanos() - t2.getNanos() : diff < 0 ? -1 : 1;
  }

  /**
   * Compares the two timestamps' absolute chronological values.
   * 
   * @param t1 - the timestamp to be compared.
   * @param d2 - the date to be compared <code>other</code>
   * @return <code>t1 &lt; d2</code> a value less than zero (<code>0</code>);
   *         <code>t1 &gt; d2</code> a value greater than zero
   *         (<code>0</code>); and <code>t1 == d2</code> a value of zero
   *         (<code>0</code>).
   * @throws NullPointerException if any of the arguments are null.
   */
  public static int compare(Timestamp t1, Date d2)
      throws NullPointerException {
    // A Date parameter may hold a Timestamp at run time. Routing it to the two-timestamp overload
    // compares full nanos instead of milliseconds.
    if (d2 instanceof Timestamp) {
      return compare(t1, (Timestamp) d2);
    }
    // If d2 is a Time, only its time of day is compared against the timestamp's millisecond value.
    long diff = getMillisecondTime(t1) - getMillisecondTime(d2);
    // With equal milliseconds, only the nanos below one millisecond are left to compare, and a
    // plain Date has none. For example, nanos of 1,500,000 give 500,000, so the timestamp sorts
    // after the date; zero sub-millisecond nanos give 0.
    return diff == 0 ? (int) (t1.getNanos() % Constants.NANOSECONDS_PER_MILLISECOND) : diff < 0 ? -1 : 1;
  }

  /**
   * Compares the two timestamps' absolute chronological values.
   * 
   * @param d1 - the date to be compared.
   * @param t2 - the timestamp to be compared <code>other</code>
   * @return <code>d1 &lt; t2</code> a value less than zero (<code>0</code>);
   *         <code>d1 &gt; t2</code> a value greater than zero
   *         (<code>0</code>); and <code>d1 == t2</code> a value of zero
   *         (<code>0</code>).
   * @throws NullPointerException if any of the arguments are null.
   */
  public static int compare(Date d1, Timestamp t2)
      throws NullPointerException {
    if (d1 instanceof Timestamp) {
      return compare((Timestamp) d1, t2);
    }
    long t2Time = getMillisecondTime(t2);
    long diff = getMillisecondTime(d1) - t2Time;
    // Mirror of compare(Timestamp, Date). The sub-millisecond nanos are negated because the
    // timestamp is the second operand here.
    return diff == 0 ? (0 - (int) (t2.getNanos() % Constants.NANOSECONDS_PER_MILLISECOND)) : diff < 0 ? -1
        : 1;
  }

  /**
   * Compares the first date's absolute chronological values to the other.
   * 
   * @param d1 - the date to be compared.
   * @param d2 - the date to be compared <code>other</code>
   * @return <code>d1 &lt; d2</code> a value less than zero (<code>0</code>);
   *         <code>d1 &gt; d2</code> a value greater than zero
   *         (<code>0</code>); and <code>d1 == d2</code> a value of zero
   *         (<code>0</code>).
   * @throws NullPointerException if any of the arguments are null.
   */
  public static int compare(Date d1, Date d2) throws NullPointerException {
    // Timestamp operands are routed first so that their nanos take part. Plain milliseconds are
    // compared only when neither operand is a Timestamp, and a Time operand then counts only its
    // time of day.
    if (d1 instanceof Timestamp) {
      return compare((Timestamp) d1, d2);
    } else if (d2 instanceof Timestamp) {
      return compare(d1, (Timestamp) d2);
    }

    long diff = getMillisecondTime(d1) - getMillisecondTime(d2);
    // The long difference is reduced to -1, 0 or 1 rather than cast, since a cast to int would
    // drop the high bits.
    return diff == 0 ? 0 : diff < 0 ? -1 : 1;
  }

  /**
   * Returns the timestamp's millisecond value with the whole milliseconds of
   * its nanos added, capped at <code>Long.MAX_VALUE</code>.
   * 
   * @param timestamp - the timestamp.
   * @return the timestamp's value in milliseconds.
   * @throws NullPointerException if any of the arguments are null.
   */
  public static long getMillisecondTime(Timestamp timestamp)
      throws NullPointerException {
    // Timestamp.getTime() already holds the whole milliseconds of the nanos; take them off to
    // start from the whole seconds.
    final long millisValue = timestamp.getTime() - timestamp.getNanos() / Constants.NANOSECONDS_PER_MILLISECOND;
    // Integer division truncates, so only the whole milliseconds of the nanos are kept; 5,999,999
    // nanos add 5.
    final int fractionalMillis =
        (int) (timestamp.getNanos() / Constants.NANOSECONDS_PER_MILLISECOND);
    // Guards against long overflow. fractionalMillis is 0 to 999, and adding it to a value within
    // that distance of Long.MAX_VALUE would wrap negative. For example, whole seconds of 1,000 ms
    // with nanos of 5,000,000 give 1,005.
    return millisValue > Long.MAX_VALUE - fractionalMillis ? Long.MAX_VALUE
        : millisValue + fractionalMillis;
  }

  /**
   * Returns the SQL time's millisecond value normalized to the milliseconds
   * within a 24 hour period.
   * 
   * @param time - the time.
   * @return the time's value normalized to the time of day in a 24 hour period.
   * @throws NullPointerException if any of the arguments are null.
   */
  public static long getMillisecondTime(Time time) throws NullPointerException {
    // A Time therefore compares and converts by time of day only; its date part is dropped.
    return getNormalizedMillisecondTime(time.getTime());
  }

  /**
   * Returns the date's millisecond value including fractional seconds for
   * timestamps and normalized to the milliseconds within a 24 hour period for
   * time objects.
   * 
   * @param d - the date.
   * @return the absolute time value or normalized time of day, depending on the
   *         type of the date.
   * @throws NullPointerException if any of the arguments are null.
   */
  public static long getMillisecondTime(Date d) throws NullPointerException {
    // Timestamp and Time are both Date subclasses, so these specific checks must come before the
    // plain getTime fallback.
    if (d instanceof Timestamp) {
      return getMillisecondTime((Timestamp) d);
    } else if (d instanceof Time) {
      return getMillisecondTime((Time) d);
    } else {
      return d.getTime();
    }
  }

  /**
   * Adjusts the SQL time's absolute milliseconds value to the milliseconds
   * within a 24 hour period.
   * 
   * @param time - the time.
   * @throws NullPointerException if any of the arguments are null.
   */
  public static void normalizeSQLTime(Time time) throws NullPointerException {
    // An unmodifiable time would throw from setTime, so it is left unchanged instead.
    if (isUnmodifiable(time)) {
      return;
    }
    // Replaces the stored value with the milliseconds since midnight of the same UTC day.
    time.setTime(getMillisecondTime(time));
  }

  /**
   * Returns the millisecond value normalized to a 24 hour period.
   * 
   * @param millis - the millisecond value.
   * @return the millisecond value normalized to a 24 hour period.
   */
  public static long getNormalizedMillisecondTime(long millis) {
    // Java's remainder keeps the sign of the dividend, so a negative input gives a negative
    // remainder, which is shifted up by one day. For example, -1,000 gives 86,399,000 and
    // 90,000,000 gives 3,600,000. The result is always in [0, 86,399,999].
    long returnValue = millis % Constants.MILLISECONDS_PER_DAY;
    return returnValue < 0 ? Constants.MILLISECONDS_PER_DAY + returnValue
        : returnValue;
  }

  /**
   * Returns the date value from incorporating all fractional seconds. Note that
   * the returned date will always be a basic <code>Date</code> instance, not
   * the <code>Timestamp</code>.
   * 
   * @param timestamp - the timestamp.
   * @return the date created from the timestamp, incorporating fractional
   *         seconds.
   * @throws NullPointerException if any of the arguments are null.
   */
  public static Date dateForTimestamp(Timestamp timestamp)
      throws NullPointerException {
    // Returns a new modifiable Date, not an unmodifiable one. The sub-millisecond part of the
    // nanos is lost.
    return new Date(TimeUtilities.getMillisecondTime(timestamp));
  }

  /**
   * Returns the SQL date value from incorporating all fractional seconds. Note
   * that the returned date will always be a basic <code>java.sql.Date</code>
   * instance, not the <code>Timestamp</code>.
   * 
   * @param timestamp - the timestamp.
   * @return the date created from the timestamp, incorporating fractional
   *         seconds.
   * @throws NullPointerException if any of the arguments are null.
   */
  public static java.sql.Date sqlDateForTimestamp(Timestamp timestamp)
      throws NullPointerException {
    // Likewise returns a new modifiable SQL date. The time of day in the value is kept, not
    // cleared.
    return new java.sql.Date(TimeUtilities.getMillisecondTime(timestamp));
  }

  /**
   * Returns the SQL time value from incorporating all fractional seconds. Note
   * that the returned date will always be the absolute time of day and thus a
   * basic <code>java.sql.Time</code> instance, not the <code>Timestamp</code>.
   * 
   * @param timestamp - the timestamp.
   * @return the date created from the timestamp, incorporating fractional
   *         seconds.
   * @throws NullPointerException if any of the arguments are null.
   */
  public static Time sqlTimeForTimestamp(Timestamp timestamp)
      throws NullPointerException {
    // The timestamp's millis, plus the whole milliseconds of its nanos, are cut to the time of
    // day; for example, 90,000,000 becomes 3,600,000. The result is a new, modifiable Time.
    long millis = TimeUtilities.getNormalizedMillisecondTime(
        TimeUtilities.getMillisecondTime(timestamp));
    return new Time(millis);
  }

  /**
   * Returns a unmodifiable basic date with the specified date's millisecond
   * value. If the date is null, then null is returned.
   * 
   * @param basicDate - the date as the source, or null.
   * @return the unmodifiable version of the basic date.
   */
  public static Date unmodifiableBasicDate(Date basicDate) {
    if (basicDate == null) {
      return null;
    }
    // Only an UnmodifiableDate is returned as is. An unmodifiable Timestamp, Time or SQL date is
    // still turned into a new basic date.
    if (isBasicDate(basicDate) && TimeUtilities.isUnmodifiable(basicDate)) {
      return basicDate;
    }
    // Goes through getMillisecondTime, so a Timestamp contributes the whole milliseconds of its
    // nanos and a Time only its time of day.
    long millis = getMillisecondTime(basicDate);
    return new UnmodifiableDate(millis);
  }

  /**
   * Returns a unmodifiable version of the date. If the date is null, then null
   * is returned. If a SQL date, timestamp or SQL time instance is specified,
   * then the corresponding unmodifiable SQL date, timestamp or SQL time object
   * will be returned.
   * 
   * @param date - the date as the source, or null.
   * @return the unmodifiable version of the date.
   */
  public static Date unmodifiableDate(Date date) {
    if (date == null) {
      return null;
    }
    // Checked before the type tests, so an existing unmodifiable instance of any kind is returned
    // without copying.
    if (TimeUtilities.isUnmodifiable(date)) {
      return date;
    }

    // The three SQL types are separate subclasses of Date, so their order here does not matter.
    // Any other Date subclass falls to the last branch and comes back as a plain date, losing its
    // subclass.
    if (date instanceof java.sql.Date) {
      return unmodifiableSQLDate((java.sql.Date) date);
    } else if (date instanceof Timestamp) {
      return unmodifiableSQLTimestamp((Timestamp) date);
    } else if (date instanceof Time) {
      return unmodifiableSQLTime((Time) date);
    } else {
      return new UnmodifiableDate(date);
    }
  }

  /**
   * Returns a unmodifiable date based on the millisecond specified value.
   * 
   * @param millisSinceEpoch - the milliseconds since The Epoch, namely January
   *          1, 1970, 00:00:00 GMT.
   * @return a unmodifiable date based on the millisecond specified value.
   */
  public static Date unmodifiableDate(long millisSinceEpoch) {
    return new UnmodifiableDate(millisSinceEpoch);
  }

  /**
   * Returns a unmodifiable date based on the current system time.
   * 
   * @return a unmodifiable date based on the current system time.
   */
  public static Date unmodifiableDate() {
    return new UnmodifiableDate();
  }

  /**
   * Returns a unmodifiable SQL date from the given date. If the date is null,
   * then null is returned.
   * 
   * @param date - the date as the source, or null.
   * @return a unmodifiable SQL date.
   */
  public static java.sql.Date unmodifiableSQLDate(java.sql.Date date) {
    if (date == null) {
      return null;
    }
    // An instance that is already unmodifiable is returned as is rather than copied.
    if (isUnmodifiable(date)) {
      return date;
    }
    return new UnmodifiableSQLDate(date);
  }

  /**
   * Returns a unmodifiable SQL date for the current system date.
   * 
   * @return a unmodifiable SQL date for the current system date.
   */
  public static java.sql.Date unmodifiableSQLDate() {
    return unmodifiableSQLDate(System.currentTimeMillis());
  }

  /**
   * Returns a unmodifiable SQL date from the given connection time in
   * milliseconds.
   * 
   * @param connectionTimeInMillis - the connection time in milliseconds since
   *          The Epoch, namely January 1, 1970, 00:00:00 GMT; re-based to the
   *          local time zone.
   * @return a unmodifiable SQL date from the given connection time in
   *         milliseconds.
   */
  public static java.sql.Date unmodifiableSQLDate(long connectionTimeInMillis) {
    // Always creates a new instance. The value is stored as given, without clearing the time of
    // day.
    return new UnmodifiableSQLDate(connectionTimeInMillis);
  }

  /**
   * Returns a unmodifiable SQL timestamp object from the given timestamp value.
   * 
   * @param timestamp - the timestamp.
   * @return a unmodifiable SQL timestamp object from the given timestamp value.
   */
  public static Timestamp unmodifiableSQLTimestamp(Timestamp timestamp) {
    if (timestamp == null) {
      return null;
    }
    if (isUnmodifiable(timestamp)) {
      return timestamp;
    }
    return new UnmodifiableSQLTimestamp(timestamp);
  }

  /**
   * Returns a unmodifiable SQL timestamp object for the current system date.
   * 
   * @return a unmodifiable SQL timestamp object for the current system date.
   */
  public static Timestamp unmodifiableSQLTimestamp() {
    return unmodifiableSQLTimestamp(System.currentTimeMillis());
  }

  /**
   * Returns a unmodifiable SQL timestamp object from the given time in
   * milliseconds.
   * 
   * @param connectionTimeInMillis - the connection time in milliseconds since
   *          The Epoch, namely January 1, 1970, 00:00:00 GMT; re-based to the
   *          local time zone.
   * @return a unmodifiable SQL timestamp object from the given time in
   *         milliseconds.
   */
  public static Timestamp unmodifiableSQLTimestamp(long connectionTimeInMillis) {
    // Always creates a new instance, built through Timestamp(long).
    return new UnmodifiableSQLTimestamp(connectionTimeInMillis);
  }

  /**
   * Returns a unmodifiable SQL timestamp object from the given time in seconds
   * and nanoseconds.
   * 
   * @param connectionTimeInSeconds - the connection time in seconds since
   *          The Epoch, namely January 1, 1970, 00:00:00 GMT; re-based to the
   *          local time zone.
   * @param fractionalSeconds - the fractional seconds in nanoseconds.
   * @return a unmodifiable SQL timestamp object from the given time in seconds
   *         and nanoseconds.
   * @throws IllegalArgumentException if the specified value is not within the
   *           allowed range of [ 0, 999999999 ] or the specified number of
   *           whole seconds is not within [ -9223372036854774l,
   *           9223372036854774l ].
   */
  public static Timestamp unmodifiableSQLTimestamp(
        long connectionTimeInSeconds, int fractionalSeconds) {
    // Nanos outside [0, 999999999] are rejected here, so the constructor below never receives
    // them.
    if (fractionalSeconds < 0 || fractionalSeconds > 999999999) {
      throw new IllegalArgumentException(
          "The specified number of nanoseconds must be between zero (0)"
              + " and 999,999,999.  nanos=[ " + fractionalSeconds + " ]");
    }
    // These bounds keep the multiplication by 1,000 in the constructor inside long range:
    // 9,223,372,036,854,774 × 1,000 = 9,223,372,036,854,774,000, which is below Long.MAX_VALUE of
    // 9,223,372,036,854,775,807.
    if (connectionTimeInSeconds < MINIMUM_SECONDS
        || connectionTimeInSeconds > MAXIMUM_SECONDS) {
      throw new IllegalArgumentException(
          "The specified number of whole seconds must be between"
              + " -9223372036854774 and 9223372036854774." + "  wholeSeconds=[ "
              + connectionTimeInSeconds + " ]");
    }
    // The nanos replace the fractional part that the whole-second millisecond value leaves at
    // zero.
    return new UnmodifiableSQLTimestamp(connectionTimeInSeconds,
        fractionalSeconds);
  }

  /**
   * Returns a unmodifiable SQL time object from the given time.
   * 
   * @param time - the time.
   * @return a unmodifiable SQL time object from the given time.
   */
  public static Time unmodifiableSQLTime(Time time) {
    if (time == null) {
      return null;
    }
    if (isUnmodifiable(time)) {
      return time;
    }
    return new UnmodifiableSQLTime(time);
  }

  /**
   * Returns a unmodifiable SQL time object from the given time in milliseconds.
   * 
   * @param connectionTimeInMillis - the connection time in milliseconds since
   *          The Epoch, namely January 1, 1970, 00:00:00 GMT; re-based to the
   *          local time zone.
   * @return a unmodifiable SQL time object from the given time in milliseconds.
   */
  public static Time unmodifiableSQLTime(long connectionTimeInMillis) {
    return new UnmodifiableSQLTime(connectionTimeInMillis);
  }

  /**
   * Returns a unmodifiable SQL time object having the specified hour, minute
   * and second.
   * 
   * @param hour - the hour.
   * @param minute - the minute.
   * @param second - the second.
   * @return a SQL time object having the specified hour, minute and second.
   */
  public static Time unmodifiableSQLTime(int hour, int minute, int second) {
    // Built with Time(int, int, int). Unlike the long-based factory, this value does not pass
    // through getNormalizedMillisecondTime.
    return new UnmodifiableSQLTime(hour, minute, second);
  }

  /**
   * Returns whether the specified date is unmodifiable.
   * 
   * @param date - the date.
   * @return whether the specified date is unmodifiable.
   */
  public static boolean isUnmodifiable(Date date) {
    // Null is not an instance of any type, so a null date reports false.
    return date instanceof Unmodifiable;
  }

  /**
   * Returns whether the date instance is a basic <code>Date</code>, including
   * the unmodifiable version of it.
   * 
   * @param date - the date instance.
   * @return whether the date instance is a basic date
   *         (<code>java.util.Date</code>).
   */
  public static boolean isBasicDate(Date date) {
    // UnmodifiableDate is checked first because its class differs from Date.class and would fail
    // the exact-class test.
    if (date instanceof UnmodifiableDate) {
      return true;
    } else {
      // The exact-class comparison rejects every subclass, including SQL dates, timestamps and
      // times. A null date throws NullPointerException here.
      return date.getClass() == java.util.Date.class;
    }
  }

  /**
   * Returns the specified string parsed as a date value.
   * 
   * @param formattedText - the date text as a string.
   * @return the specified string parsed as a date value.
   * @throws NullPointerException if any of the arguments are null.
   * @throws IllegalArgumentException if the specified value cannot be parsed.
   */
  public static Date parseDate(String formattedText)
      throws NullPointerException, IllegalArgumentException {
    // The parsed date is wrapped, so the result cannot be changed.
    return unmodifiableDate(doParse(formattedText));
  }

  /**
   * Returns the specified string parsed as an SQL date value. First, JDBC's
   * format ("yyyy-[m]m-[d]d") is attempted. Then it tries a variety of
   * formats. It will throw an IllegalArgumentException if the string can not be
   * parsed using the JDBC format and the variety of other formats.
   * 
   * @param formattedText - the date text as a string.
   * @return the specified string parsed as a SQL date value.
   * @throws NullPointerException if any of the arguments are null.
   * @throws IllegalArgumentException if the specified value cannot be parsed.
   */
  public static java.sql.Date parseSQLDate(String formattedText)
      throws NullPointerException, IllegalArgumentException {
    try {
      // The JDBC escape format is tried first; on IllegalArgumentException the text falls back to
      // the general formats. A null text also fails here and then reaches doParse, which throws
      // NullPointerException.
      return unmodifiableSQLDate(java.sql.Date.valueOf(formattedText));
    } catch (IllegalArgumentException error) {
      // Only the millisecond value of the parsed date is kept.
      return unmodifiableSQLDate(doParse(formattedText).getTime());
    }
  }

  /**
   * Returns the specified string parsed as an SQL timestamp value. First, JDBC's
   * format ("yyyy-[m]m-[d]d [h]h:[m]m:[s]s[.f...]") is attempted. Then it tries
   * a variety of formats. It will throw an IllegalArgumentException if the
   * string can not be parsed.
   * 
   * @param formattedText - the timestamp text as a string.
   * @return the specified string parsed as a timestamp value.
   * @throws NullPointerException if any of the arguments are null.
   * @throws IllegalArgumentException if the specified value cannot be parsed.
   */
  public static Timestamp parseSQLTimestamp(String formattedText)
      throws NullPointerException, IllegalArgumentException {
    try {
      // Same two-step order as parseSQLDate, with the JDBC timestamp format tried first.
      return unmodifiableSQLTimestamp(Timestamp.valueOf(formattedText));
    } catch (IllegalArgumentException error) {
      // The result is built from milliseconds only, so no finer precision than the parsed Date
      // survives.
      return unmodifiableSQLTimestamp(doParse(formattedText).getTime());
    }
  }

  /**
   * Parses the text with the first known format that consumes all of it.
   * 
   * @param formattedText - the formatted text.
   * @return the parsed date.
   */
  private static Date doParse(String formattedText) {
    // Checked explicitly so the caller gets a message instead of a failure deeper in the parse.
    if (formattedText == null) {
      throw new NullPointerException(
          "The specified text cannot be null.");
    }

    // Each thread gets its own list from the ThreadLocal, because SimpleDateFormat keeps parsing
    // state and is not thread-safe. The list must not be handed to another thread.
    List formats = (List) formatters.get();
    int length = formattedText.length();
    ParsePosition parsePos = new ParsePosition(0);
    SimpleDateFormat sdf;
    Date date;
    for (Iterator i = formats.iterator(); i.hasNext();) {
      sdf = (SimpleDateFormat) i.next();
      // One ParsePosition is reused for every format. A failed parse returns null and leaves the
      // index where it was, so only a partial success needs the index reset below.
      date = sdf.parse(formattedText, parsePos);
      if (date == null) {
        continue;
      } else if (parsePos.getIndex() != length) {
        parsePos.setIndex(0);
      } else {
        return date;
      }
    }
    throw new IllegalArgumentException(
        "The specified text could not be parsed as a date." + "  formattedText=[ "
            + formattedText + " ]");
  }

  /**
   * Returns the specified date in a basic format ("yyyy-MMM-dd HH:mm:ss.S Z")
   * that can be parsed using the default date format.
   * 
   * @param date - the date.
   * @return the specified date in a basic format that can be parsed using the
   *         default date format.
   * @throws NullPointerException if any of the arguments are null.
   */
  public static String formatDate(Date date) {
    if (date == null) {
      throw new NullPointerException(
          "The specified date cannot be null.");
    }
    // SimpleDateFormat is not thread-safe, hence the per-thread instance.
    return ((DateFormat) BASIC_FORMAT.get()).format(date);
  }

  /**
   * Returns a list of date format instances.
   * 
   * @return a list of date format instances.
   */
  private static final List createDateFormatList() {
    List list = new ArrayList(100);
    list.add(new SimpleDateFormat("yyyyMMdd"));
    list.add(new SimpleDateFormat("yyyy/MM/dd"));
    list.add(new SimpleDateFormat("yyyy.MM.dd"));
    list.add(new SimpleDateFormat("yyyy-MM-dd"));
    list.add(new SimpleDateFormat("yyyy-MMM-dd"));
    list.add(new SimpleDateFormat("MMMMM dd, yyyy"));
    list.add(new SimpleDateFormat("MMM dd, yyyy"));

    // date and time, optionally with zone and fractional seconds
    list.add(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"));
    list.add(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss"));
    list.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
    list.add(new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss"));
    list.add(new SimpleDateFormat("MMMMM dd, yyyy HH:mm:ss"));
    list.add(new SimpleDateFormat("MMM dd, yyyy HH:mm:ss"));

    list.add(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z"));
    list.add(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss Z"));
    list.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z"));
    list.add(new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss Z"));
    list.add(new SimpleDateFormat("MMMMM dd, yyyy HH:mm:ss Z"));
    list.add(new SimpleDateFormat("MMM dd, yyyy HH:mm:ss Z"));

    list.add(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.S"));
    list.add(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.S"));
    list.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S"));
    list.add(new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss.S"));
    list.add(new SimpleDateFormat("MMMMM dd, yyyy HH:mm:ss.S"));
    list.add(new SimpleDateFormat("MMM dd, yyyy HH:mm:ss.S"));

    list.add(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.S Z"));
    list.add(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.S Z"));
    list.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S Z"));
    list.add(new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss.S Z"));
    list.add(new SimpleDateFormat("MMMMM dd, yyyy HH:mm:ss.S Z"));
    list.add(new SimpleDateFormat("MMM dd, yyyy HH:mm:ss.S Z"));

    // day of week and date
    list.add(new SimpleDateFormat("EEE, MMMMM dd, yyyy"));
    list.add(new SimpleDateFormat("EEE, MMM dd, yyyy"));

    // and attempt to parse the default Java DateFormat
    list.add(new SimpleDateFormat("EEE MMM  d HH:mm:ss yyyy"));

    // day of week, date and time, optionally with zone and fractional seconds
    list.add(new SimpleDateFormat("EEE, MMMMM dd, yyyy HH:mm:ss"));
    list.add(new SimpleDateFormat("EEE, MMM dd, yyyy HH:mm:ss"));
    list.add(new SimpleDateFormat("EEE, MMM dd, yyyy HH:mm:ss.S"));
    list.add(new SimpleDateFormat("EEE, MMMMM dd, yyyy HH:mm:ss.S"));

    list.add(new SimpleDateFormat("EEE, MMMMM dd, yyyy HH:mm:ss Z"));
    list.add(new SimpleDateFormat("EEE, MMM dd, yyyy HH:mm:ss Z"));
    list.add(new SimpleDateFormat("EEE, MMM dd, yyyy HH:mm:ss.S Z"));
    list.add(new SimpleDateFormat("EEE, MMMMM dd, yyyy HH:mm:ss.S Z"));

    // Sorting puts the longest pattern first, so the more detailed pattern wins when several
    // patterns would consume the whole text. Collections.sort is stable, so patterns of equal
    // length keep the order they were added in.
    Collections.sort(list, TimeUtilities.PATTERN_LENGTH_COMPARATOR);
    // Wrapped so that no caller of formatters.get() can alter the per-thread list.
    return Collections.unmodifiableList(list);
  }

  /**
   * The SQL timestamp implementation which guarantees its contents not from
   * being modified.
   * 
   */
  private static final class UnmodifiableSQLTimestamp extends Timestamp
      implements Unmodifiable {
    /**
     * The message for rejected modifications.
     */
    protected final static String UNSUPPORTED_MESSAGE =
        "This method is not supported since this instance may not be modified.";

    /**
     * true if this object has been constructed.
     */
    private boolean constructed = false;

    /**
     * Constructs an unmodifiable instance with the time millisec value from the
     * specified timestamp and fractional seconds from its nanos.
     * 
     * @param timestamp - the timestamp.
     */
    public UnmodifiableSQLTimestamp(Timestamp timestamp) {
      // Timestamp(long) sets the nanos only from the millisecond part. Copying getNanos afterwards
      // restores the source's full sub-second value.
      super(timestamp.getTime());
      super.setNanos(timestamp.getNanos());
      // From here on every setter throws. Setter calls made earlier, while the superclass
      // constructor runs, still reach the superclass because the flag is false then.
      constructed = true;
    }

    /**
     * Constructs an unmodifiable instance with the specified time millisec
     * value.
     * 
     * @param timeMillis - the time millisec value.
     */
    public UnmodifiableSQLTimestamp(long timeMillis) {
      super(timeMillis);
      constructed = true;
    }

    /**
     * Constructs an instance with the specified time value in whole seconds and
     * fractional seconds in nanoseconds.
     * 
     * @param wholeSeconds - the time in seconds.
     * @param fractionalNanos - the fractional seconds, expressed as nanos.
     */
    public UnmodifiableSQLTimestamp(long wholeSeconds, int fractionalNanos) {
      // Whole seconds become milliseconds. This fits in a long only within the MINIMUM_SECONDS to
      // MAXIMUM_SECONDS range that the factory checks.
      super(wholeSeconds * Constants.MILLISECONDS_PER_SECOND);
      super.setNanos(fractionalNanos);
      constructed = true;
    }

    /**
     * @param date - the day value (1-31).
     * @see Timestamp#setDate(int)
     */
    public void setDate(int date) {
      // The flag lets calls made during construction through and rejects every later call. The
      // same rule holds for every setter in the four unmodifiable classes.
      if (!constructed) {
        super.setDate(date);
      } else {
        throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
      }
    }

    /**
     * @param hours - the hour value (0-23).
     * @see Timestamp#setHours(int)
     */
    public void setHours(int hours) {
      if (!constructed) {
        super.setHours(hours);
      } else {
        throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
      }
    }

    /**
     * @param minutes - the minutes value (0-59)
     * @see Timestamp#setMinutes(int)
     */
    public void setMinutes(int minutes) {
      if (!constructed) {
        super.setMinutes(minutes);
      } else {
        throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
      }
    }

    /**
     * @param month - the month value (0-11).
     * @see Timestamp#setMonth(int)
     */
    public void setMonth(int month) {
      if (!constructed) {
        super.setMonth(month);
      } else {
        throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
      }
    }

    /**
     * @param nanos - the fractional seconds, expressed in nanos.
     * @see Timestamp#setNanos(int)
     */
    public void setNanos(int nanos) {
      // setNanos must be blocked too, because a timestamp's value lies in both its time and its
      // nanos.
      if (!constructed) {
        super.setNanos(nanos);
      } else {
        throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
      }
    }

    /**
     * @param seconds - the seconds value (0-59).
     * @see Timestamp#setSeconds(int)
     */
    public void setSeconds(int seconds) {
      if (!constructed) {
        super.setSeconds(seconds);
      } else {
        throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
      }
    }

    /**
     * @param time - the specified time.
     * @see Timestamp#setTime(long)
     */
    public void setTime(long time) {
      if (!constructed) {
        super.setTime(time);
      } else {
        throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
      }
    }

    /**
     * @param year - the year minus 1900.
     * @see Timestamp#setYear(int)
     */
    public void setYear(int year) {
      if (!constructed) {
        super.setYear(year);
      } else {
        throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
      }
    }
  }

  /**
   * The SQL Time implementation which guarantees its contents not from being
   * modified.
   * 
   */
  private static final class UnmodifiableSQLTime extends Time
      implements Unmodifiable {
    /**
     * The message for rejected modifications.
     */
    protected final static String UNSUPPORTED_MESSAGE =
        "This method is not supported since this instance may not be modified.";

    /**
     * true if this object has been constructed.
     */
    private boolean constructed = false;

    /**
     * Constructs an unmodifiable instance with the time millisec value from the
     * specified SQL time. Note the specified time will be normalized to the time
     * of day within a 24 hour period.
     * 
     * @param time - the SQL time.
     */
    public UnmodifiableSQLTime(Time time) {
      // The delegated constructor already normalizes the value and sets the flag; setting it again
      // changes nothing.
      this(time.getTime());
      constructed = true;
    }

    /**
     * Constructs an unmodifiable instance with the specified time millisec
     * value. Note the specified time will be normalized to the time of day
     * within a 24 hour period.
     * 
     * @param timeMillis - the time millisec value.
     */
    public UnmodifiableSQLTime(long timeMillis) {
      // Normalized before storing, so the stored millis are always a time of day; for example, -1
      // becomes 86,399,999.
      super(TimeUtilities.getNormalizedMillisecondTime(timeMillis));
      constructed = true;
    }

    /**
     * Constructs an unmodifiable instance with the specified hour, minute, and
     * seconds.
     * 
     * @param hour - the time in 24 hour clock.
     * @param min - the minute of the hour.
     * @param sec - the second of the minute.
     */
    public UnmodifiableSQLTime(int hour, int min, int sec) {
      super(hour, min, sec);
      constructed = true;
    }

    /**
     * @param date - the day value (1-31).
     * @see Time#setDate(int)
     */
    public void setDate(int date) {
      if (!constructed) {
        super.setDate(date);
      } else {
        throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
      }
    }

    /**
     * @param hours - the hour value (0-23).
     * @see Time#setHours(int)
     */
    public void setHours(int hours) {
      if (!constructed) {
        super.setHours(hours);
      } else {
        throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
      }
    }

    /**
     * @param minutes - the minutes value (0-59)
     * @see Time#setMinutes(int)
     */
    public void setMinutes(int minutes) {
      if (!constructed) {
        super.setMinutes(minutes);
      } else {
        throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
      }
    }

    /**
     * @param month - the month value (0-11).
     * @see Time#setMonth(int)
     */
    public void setMonth(int month) {
      if (!constructed) {
        super.setMonth(month);
      } else {
        throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
      }
    }

    /**
     * @param seconds - the seconds value (0-59).
     * @see Time#setSeconds(int)
     */
    public void setSeconds(int seconds) {
      if (!constructed) {
        super.setSeconds(seconds);
      } else {
        throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
      }
    }

    /**
     * @param time - the specified time.
     * @see Time#setTime(long)
     */
    public void setTime(long time) {
      if (!constructed) {
        super.setTime(time);
      } else {
        throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
      }
    }

    /**
     * @param year - the year minus 1900.
     * @see Time#setYear(int)
     */
    public void setYear(int year) {
      if (!constructed) {
        super.setYear(year);
      } else {
        throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
      }
    }
  }

  /**
   * The SQL date implementation which guarantees its contents not from being
   * modified.
   * 
   */
  private static final class UnmodifiableSQLDate extends java.sql.Date
      implements Unmodifiable {
    /**
     * The message for rejected modifications.
     */
    protected final static String UNSUPPORTED_MESSAGE =
        "This method is not supported since this instance may not be modified.";

    /**
     * true if this object has been constructed.
     */
    private boolean constructed = false;

    /**
     * Constructs an unmodifiable instance with the time millisec value from the
     * specified date.
     * 
     * @param date - the date.
     */
    public UnmodifiableSQLDate(java.sql.Date date) {
      // Only the millisecond value is copied.
      this(date.getTime());
      constructed = true;
    }

    /**
     * Constructs an unmodifiable instance with the specified time millisec
     * value.
     * 
     * @param timeMillis - the time millisec value.
     */
    public UnmodifiableSQLDate(long timeMillis) {
      super(timeMillis);
      constructed = true;
    }

    /**
     * @param date - the day value (1-31).
     * @see java.sql.Date#setDate(int)
     */
    public void setDate(int date) {
      if (!constructed) {
        super.setDate(date);
      } else {
        throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
      }
    }

    /**
     * @param hours - the hour value (0-23).
     * @see java.sql.Date#setHours(int)
     */
    public void setHours(int hours) {
      if (!constructed) {
        super.setHours(hours);
      } else {
        throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
      }
    }

    /**
     * @param minutes - the minutes value (0-59)
     * @see java.sql.Date#setMinutes(int)
     */
    public void setMinutes(int minutes) {
      if (!constructed) {
        super.setMinutes(minutes);
      } else {
        throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
      }
    }

    /**
     * @param month - the month value (0-11).
     * @see java.sql.Date#setMonth(int)
     */
    public void setMonth(int month) {
      if (!constructed) {
        super.setMonth(month);
      } else {
        throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
      }
    }

    /**
     * @param seconds - the seconds value (0-59).
     * @see java.sql.Date#setSeconds(int)
     */
    public void setSeconds(int seconds) {
      if (!constructed) {
        super.setSeconds(seconds);
      } else {
        throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
      }
    }

    /**
     * @param time - the specified time.
     * @see java.sql.Date#setTime(long)
     */
    public void setTime(long time) {
      if (!constructed) {
        super.setTime(time);
      } else {
        throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
      }
    }

    /**
     * @param year - the year minus 1900.
     * @see java.sql.Date#setYear(int)
     */
    public void setYear(int year) {
      if (!constructed) {
        super.setYear(year);
      } else {
        throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
      }
    }
  }

  /**
   * The date implementation which guarantees its contents not from being
   * modified.
   * 
   */
  private static final class UnmodifiableDate extends java.util.Date
      implements Unmodifiable {
    /**
     * The message for rejected modifications.
     */
    protected final static String UNSUPPORTED_MESSAGE =
        "This method is not supported since this instance may not be modified.";

    /**
     * true if this object has been constructed.
     */
    private boolean constructed = false;

    /**
     * Constructs an unmodifiable instance with the time millisec value from the
     * specified date.
     * 
     * @param date - the date.
     */
    public UnmodifiableDate(java.util.Date date) {
      this(date.getTime());
      constructed = true;
    }

    /**
     * Constructs an unmodifiable instance with the current system time.
     * Equivalent to UnmodifiableDate(System.currentTimeMillis());
     */
    public UnmodifiableDate() {
      // The implicit Date() superclass constructor takes the current system time.
      constructed = true;
    }

    /**
     * Constructs an unmodifiable instance with the specified time millisec
     * value.
     * 
     * @param timeMillis - the time millisec value.
     */
    public UnmodifiableDate(long timeMillis) {
      super(timeMillis);
      constructed = true;
    }

    /**
     * @param date - the day value (1-31).
     * @see java.util.Date#setDate(int)
     */
    public void setDate(int date) {
      if (!constructed) {
        super.setDate(date);
      } else {
        throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
      }
    }

    /**
     * @param hours - the hour value (0-23).
     * @see java.util.Date#setHours(int)
     */
    public void setHours(int hours) {
      if (!constructed) {
        super.setHours(hours);
      } else {
        throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
      }
    }

    /**
     * @param minutes - the minutes value (0-59)
     * @see java.util.Date#setMinutes(int)
     */
    public void setMinutes(int minutes) {
      if (!constructed) {
        super.setMinutes(minutes);
      } else {
        throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
      }
    }

    /**
     * @param month - the month value (0-11).
     * @see java.util.Date#setMonth(int)
     */
    public void setMonth(int month) {
      if (!constructed) {
        super.setMonth(month);
      } else {
        throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
      }
    }

    /**
     * @param seconds - the seconds value (0-59).
     * @see java.util.Date#setSeconds(int)
     */
    public void setSeconds(int seconds) {
      if (!constructed) {
        super.setSeconds(seconds);
      } else {
        throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
      }
    }

    /**
     * @param time - the specified time.
     * @see java.util.Date#setTime(long)
     */
    public void setTime(long time) {
      if (!constructed) {
        super.setTime(time);
      } else {
        throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
      }
    }

    /**
     * @param year - the year minus 1900.
     * @see java.util.Date#setYear(int)
     */
    public void setYear(int year) {
      if (!constructed) {
        super.setYear(year);
      } else {
        throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
      }
    }
  }

  /** The comparator which sorts formats by pattern length, longest first. */
  private static final Comparator PATTERN_LENGTH_COMPARATOR =
      new Comparator() {
        public int compare(Object o1, Object o2) {
          SimpleDateFormat sdf1 = (SimpleDateFormat) o1;
          SimpleDateFormat sdf2 = (SimpleDateFormat) o2;
          // Pattern lengths are small, so the subtraction cannot overflow. A longer pattern sorts
          // first.
          return sdf2.toPattern().length() - sdf1.toPattern().length();
        }
      };

  /** The formatters instance for parsing objects. */
  private static final ThreadLocal formatters = new ThreadLocal() {
    // Runs once per thread, on its first get, so each thread builds its own 42 format instances.
    protected Object initialValue() {
      return TimeUtilities.createDateFormatList();
    }
  };

  /** The basic format for formatDate. */
  private final static ThreadLocal BASIC_FORMAT = new ThreadLocal() {
    // A per-thread formatter for the same reason. Its pattern is also in the parse list, so
    // formatDate output can be read back by parseDate.
    protected Object initialValue() {
      return new java.text.SimpleDateFormat("yyyy-MMM-dd HH:mm:ss.S Z");
    }
  };

  /**
   * Returns the date format extracted from the object pool, creating it, if
   * necessary.
   * 
   * @param pattern - the pattern.
   * @param pool - the pool, or null to always create a new format.
   * @return the date format.
   * @throws NullPointerException if the pattern is null.
   */
  public static SimpleDateFormat getDateFormat(String pattern,
      ObjectPool pool) throws NullPointerException,
      IllegalArgumentException {
    if (pattern == null) {
      throw new NullPointerException(
          "The specified pattern cannot be null.");
    }
    SimpleDateFormat sdf = null;
    if (pool != null) {
      // Looks up a format under the pattern. With no pool, every call creates a new format.
      sdf = (SimpleDateFormat) pool.get(SimpleDateFormat.class, pattern);
    }
    if (sdf == null) {
      // An invalid pattern makes this constructor throw IllegalArgumentException before anything
      // is put in the pool.
      sdf = new SimpleDateFormat(pattern);
      if (pool != null) {
        pool.put(pattern, sdf);
      }
    }
    return sdf;
  }

}
