package com.norvono.core.time;

import java.io.Serializable;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Immutable class for representing times of day in the form of hours, minutes, seconds and nanoseconds.
 * <pre>
 * 	long representation consists of 4 number fields concatenated together to create a single number:
 * 		1. Hours (from midnight), up to 2 digits at start; e.g. 0, 1, ..., 22, 23
 * 		2. Minutes (from hour boundary), up to 2 digits; e.g. 0, 1, ..., 58, 59
 * 		3. Seconds (from minute boundary), up to 2 digits; e.g. 0, 1, ..., 58, 59
 * 		4. Nanoseconds (from second boundary), up to 9 digits; e.g. 0, 1, ..., 999999998, 999999999
 * 	Example representations:
 * 		00:00:00.000000000 - 0
 * 		12:34:56.789000000 - 123456789000000
 * 		23:59:59.999999999 - 235959999999999
 * </pre>
 */
public final class TimeOfDay implements Serializable, Comparable {

	/** Constants */
	public static final TimeOfDay MIDNIGHT = new TimeOfDay(0, 0, 0, 0);
	public static final TimeOfDay ONE_AM = new TimeOfDay(1, 0, 0, 0);
	public static final TimeOfDay TWO_AM = new TimeOfDay(2, 0, 0, 0);
	public static final TimeOfDay THREE_AM = new TimeOfDay(3, 0, 0, 0);
	public static final TimeOfDay FOUR_AM = new TimeOfDay(4, 0, 0, 0);
	public static final TimeOfDay FIVE_AM = new TimeOfDay(5, 0, 0, 0);
	public static final TimeOfDay SIX_AM = new TimeOfDay(6, 0, 0, 0);
	public static final TimeOfDay SEVEN_AM = new TimeOfDay(7, 0, 0, 0);
	public static final TimeOfDay EIGHT_AM = new TimeOfDay(8, 0, 0, 0);
	public static final TimeOfDay NINE_AM = new TimeOfDay(9, 0, 0, 0);
	public static final TimeOfDay TEN_AM = new TimeOfDay(10, 0, 0, 0);
	public static final TimeOfDay ELEVEN_AM = new TimeOfDay(11, 0, 0, 0);
	public static final TimeOfDay NOON = new TimeOfDay(12, 0, 0, 0);
	public static final TimeOfDay ONE_PM = new TimeOfDay(13, 0, 0, 0);
	public static final TimeOfDay TWO_PM = new TimeOfDay(14, 0, 0, 0);
	public static final TimeOfDay THREE_PM = new TimeOfDay(15, 0, 0, 0);
	public static final TimeOfDay FOUR_PM = new TimeOfDay(16, 0, 0, 0);
	public static final TimeOfDay FIVE_PM = new TimeOfDay(17, 0, 0, 0);
	public static final TimeOfDay SIX_PM = new TimeOfDay(18, 0, 0, 0);
	public static final TimeOfDay SEVEN_PM = new TimeOfDay(19, 0, 0, 0);
	public static final TimeOfDay EIGHT_PM = new TimeOfDay(20, 0, 0, 0);
	public static final TimeOfDay NINE_PM = new TimeOfDay(21, 0, 0, 0);
	public static final TimeOfDay TEN_PM = new TimeOfDay(22, 0, 0, 0);
	public static final TimeOfDay ELEVEN_PM = new TimeOfDay(23, 0, 0, 0);

	/**
	 * These are compile-time constants, so they are already set when the TimeOfDay constants above
	 * them are built during class initialisation, even though they are declared later. Each field
	 * has a fixed width, so ordering by encoded value is the same as chronological ordering.
	 */
	private static final long HOURS_MULTIPLIER = 10000000000000L;	// 10^13 (9 digits for nanoseconds, 2 for seconds, 2 for minutes)
	private static final long MINUTES_MULTIPLIER = 100000000000L;	// 10^11 (9 digits for nanoseconds, 2 for seconds)
	private static final long SECONDS_MULTIPLIER = 1000000000L;	// 10^9 (9 digits for nanoseconds)

	/////////////////////////
	// Instance variables //
	///////////////////////

	private long encodedValue;	// see class description for breakdown

	private static DateFormat[] parseFormatters = null;
	private static Locale defaultLocale = null;

	/////////////////
	// Constructors //
	/////////////////

	/** Create a new instance using the current time-of-day */
	public TimeOfDay() {
		// The current instant is taken with no time-zone adjustment.
		this.encodedValue = encodeFromMillisecondsSinceEpoch(System.currentTimeMillis());
	}

	/**
	 * Create a new instance from the specified values.
	 * @param hours Integer in the range [0, 23]
	 * @param minutes Integer in the range [0, 59]
	 * @throws java.lang.IllegalArgumentException
	 */
	public TimeOfDay(final int hours, final int minutes)
			throws IllegalArgumentException {
		this.encodedValue = encodeFromFields(hours, minutes, 0, 0);
	}

	/**
	 * Create a new instance from the specified values.
	 * @param hours Integer in the range [0, 23]
	 * @param minutes Integer in the range [0, 59]
	 * @param seconds Integer in the range [0, 59]
	 * @throws java.lang.IllegalArgumentException
	 */
	public TimeOfDay(final int hours, final int minutes, final int seconds)
			throws IllegalArgumentException {
		this.encodedValue = encodeFromFields(hours, minutes, seconds, 0);
	}

	/**
	 * Create a new instance from the specified values.
	 * @param hours Integer in the range [0, 23]
	 * @param minutes Integer in the range [0, 59]
	 * @param seconds Integer in the range [0, 59]
	 * @param nanoseconds Integer in the range [0, 999999999]
	 * @throws java.lang.IllegalArgumentException
	 */
	public TimeOfDay(final int hours, final int minutes, final int seconds, final int nanoseconds)
			throws IllegalArgumentException {
		this.encodedValue = encodeFromFields(hours, minutes, seconds, nanoseconds);
	}

	/**
	 * Create a new instance from the specified time.
	 * @param date Select the time-of-day from this param (nanoseconds are used if this param is instance of Timestamp)
	 * @throws java.lang.NullPointerException
	 */
	public TimeOfDay(final Date date)
			throws NullPointerException {
		this.encodedValue = encodeFromDate(date);
	}

	/**
	 * Create a new instance from the specified time.
	 * @param date Select the time-of-day from this param (nanoseconds are used if this param is instance of Timestamp)
	 * @param timeZone Select the time-of-day from date as reported in this time zone; if null then no time zone adjustment is made
	 * @throws java.lang.NullPointerException
	 */
	public TimeOfDay(final Date date, final TimeZone timeZone)
			throws NullPointerException {
		this.encodedValue = encodeFromDate(date, timeZone);
	}

	/**
	 * Create a new instance from the specified time.
	 * @param timestamp Select the time-of-day from this param (includes nanoseconds)
	 * @throws java.lang.NullPointerException
	 */
	public TimeOfDay(final Timestamp timestamp)
			throws NullPointerException {
		this.encodedValue = encodeFromSQLTimestamp(timestamp);
	}

	/**
	 * Create a new instance from the specified time.
	 * @param timestamp Select the time-of-day from this param (includes nanoseconds)
	 * @param timeZone Select the time-of-day from timestamp as reported in this time zone; if null then no time zone adjustment is made
	 * @throws java.lang.NullPointerException
	 */
	public TimeOfDay(final Timestamp timestamp, final TimeZone timeZone)
			throws NullPointerException {
		this.encodedValue = encodeFromSQLTimestamp(timestamp, timeZone);
	}

	/**
	 * This constructor does no range check. Every caller passes a value from an encode method or
	 * from validateEncodedValue.
	 */
	private TimeOfDay(final long encodedValue) {
		this.encodedValue = encodedValue;
	}

	/**
	 * Create a new long (encoded progressive time from midnight) from the specified values.
	 * @param hours Integer in the range [0, 23]
	 * @param minutes Integer in the range [0, 59]
	 * @throws java.lang.IllegalArgumentException
	 */
	public static long encodeFromFields(final int hours, final int minutes)
			throws IllegalArgumentException {
		return encodeFromFields(hours, minutes, 0, 0);
	}

	/**
	 * Create a new long (encoded progressive time from midnight) from the specified values.
	 * @param hours Integer in the range [0, 23]
	 * @param minutes Integer in the range [0, 59]
	 * @param seconds Integer in the range [0, 59]
	 * @throws java.lang.IllegalArgumentException
	 */
	public static long encodeFromFields(final int hours, final int minutes, final int seconds)
			throws IllegalArgumentException {
		return encodeFromFields(hours, minutes, seconds, 0);
	}

	/**
	 * Create a new long (encoded progressive time from midnight) from the specified values.
	 * @param hours Integer in the range [0, 23]
	 * @param minutes Integer in the range [0, 59]
	 * @param seconds Integer in the range [0, 59]
	 * @param nanoseconds Integer in the range [0, 999999999]
	 * @throws java.lang.IllegalArgumentException
	 */
	public static long encodeFromFields(final int hours, final int minutes, final int seconds, final int nanoseconds)
			throws IllegalArgumentException {
		if(hours > 23 || hours < 0) {
			throw new IllegalArgumentException("The specified number of hours must be between zero (0) and twenty-three (23), inclusive.  hours=[ " + hours + " ]");
		}
		if(minutes > 59 || minutes < 0) {
			throw new IllegalArgumentException("The specified number of minutes must be between zero (0) and fifty-nine (59), inclusive.  minutes=[ " + minutes + " ]");
		}
		if(seconds > 59 || seconds < 0) {
			throw new IllegalArgumentException("The specified number of seconds must be between zero (0) and fifty-nine (59), inclusive.  seconds=[ " + seconds + " ]");
		}
		if(nanoseconds > 999999999 || nanoseconds < 0) {
			throw new IllegalArgumentException("The specified number of nanoseconds must be between zero (0) and 999,999,999, inclusive.  nanoseconds=[ " + nanoseconds + " ]");
		}

		long encodedValue = 0L;
		// Each int field is promoted to long by the long multiplier before the multiply, so 23 *
		// 10^13 cannot overflow int. For 12:34:56.789: 12*10^13 + 34*10^11 + 56*10^9 + 789000000 =
		// 123456789000000.
		encodedValue += hours * HOURS_MULTIPLIER;
		encodedValue += minutes * MINUTES_MULTIPLIER;
		encodedValue += seconds * SECONDS_MULTIPLIER;
		encodedValue += nanoseconds;

		return encodedValue;
	}

	/** @see #encodeFromDate(Date, TimeZone); will use TimeZone=null */
	public static long encodeFromDate(final Date date)
			throws NullPointerException {
		return encodeFromDate(date, null);
	}

	/** @see #encodeFromSQLTimestamp(Timestamp, TimeZone); will use TimeZone=null */
	public static long encodeFromSQLTimestamp(final Timestamp timestamp)
			throws NullPointerException {
		return encodeFromSQLTimestamp(timestamp, null);
	}

	/**
	 * Create a new long (encoded progressive time from midnight) from the specified date.
	 * @param date Select the time-of-day from this param (nanoseconds are used if this param is instance of Timestamp)
	 * @param timeZone Select the time-of-day from date as reported in this time zone; if null then no time zone adjustment is made
	 * @throws java.lang.NullPointerException
	 */
	public static long encodeFromDate(final Date date, final TimeZone timeZone)
			throws NullPointerException {
		// A null date fails instanceof and reaches the explicit throw below. A Timestamp is handed
		// on so its sub-millisecond nanoseconds are kept.
		if(date instanceof Timestamp) {
			return encodeFromSQLTimestamp((Timestamp) date, timeZone);
		}
		else if(date == null) {
			throw new NullPointerException("The specified date cannot be null");
		}

		long encodedValue = 0L;

		// With no zone, the date's own milliseconds are used without any offset.
		long time = (timeZone != null ? getAdjustedTime(date, timeZone) : date.getTime());
		encodedValue = encodeFromMillisecondsSinceEpoch(time);

		return encodedValue;
	}

	/**
	 * Create a new long (encoded progressive time from midnight) from the specified timestamp.
	 * @param timestamp Select the time-of-day from this param (includes nanoseconds)
	 * @param timeZone Select the time-of-day from timestamp as reported in this time zone; if null then no time zone adjustment is made
	 * @throws java.lang.NullPointerException
	 */
	public static long encodeFromSQLTimestamp(final Timestamp timestamp, final TimeZone timeZone)
			throws NullPointerException {
		if(timestamp == null ) {
			throw new NullPointerException("The specified timestamp cannot be null");
		}

		long encodedValue = 0L;

		long millisecondTime = (timeZone != null ? getAdjustedTime(timestamp, timeZone) : TimeUtilities.getMillisecondTime(timestamp));
		// Within-day milliseconds are scaled to nanoseconds before the sub-millisecond part is
		// added.
		long nanoseconds = TimeUtilities.getNormalizedMillisecondTime(millisecondTime) * 1000000L;
		// getNanos() holds the whole fraction of the second, milliseconds included. Only the part
		// below one millisecond is added here, so whole milliseconds must come from
		// millisecondTime and are not counted twice. For example, getNanos() 789123456 adds
		// 123456.
		nanoseconds += (timestamp.getNanos() % 1000000L);
		encodedValue = encodeFromNanosecondsInDay(nanoseconds);

		return encodedValue;
	}

	private static long getAdjustedTime(final Date date, final TimeZone timeZone) {
		// DST is only asked about for zones that use it; otherwise only the raw offset applies.
		return getAdjustedTime(TimeUtilities.getMillisecondTime(date), timeZone, (timeZone.useDaylightTime() && timeZone.inDaylightTime(date)));
	}

	private static long getAdjustedTime(final long millisecondTime, final TimeZone timeZone, final boolean inDaylightTime) {
		// Account for time zone and daylight saving time
		long rawTimeZoneOffset = timeZone.getRawOffset();
		long daylightSavings = 0L;
		if(inDaylightTime) {
			// The one-hour DST amount is replaced, not added to, when the zone reports its own DST
			// savings.
			daylightSavings += 60000L * 60L;	// default to one hour
			if(timeZone instanceof SimpleTimeZone) {
				daylightSavings = ((SimpleTimeZone) timeZone).getDSTSavings();
			}
		}
		long totalOffset = rawTimeZoneOffset + daylightSavings;
		// The zone offset can push the time past either end of the day, so the sum is normalised
		// again.
		return TimeUtilities.getNormalizedMillisecondTime(millisecondTime + totalOffset);
	}

	/** @see #encodeFromMillisecondsSinceEpoch(long, TimeZone); will use TimeZone=null */
	public static long encodeFromMillisecondsSinceEpoch(final long millisecondsSinceEpochTime) {
		return encodeFromMillisecondsInDay(TimeUtilities.getNormalizedMillisecondTime(millisecondsSinceEpochTime));
	}

	/**
	 * Create a new long (encoded progressive time from midnight) from the specified milliseconds-since-the-epoch-time.
	 * @param timeZone Select the time-of-day from epochMilliseconds as reported in this time zone; if null then no time zone adjustment is made
	 */
	public static long encodeFromMillisecondsSinceEpoch(final long millisecondsSinceEpochTime, final TimeZone timeZone) {
		long adjustedTime = millisecondsSinceEpochTime;

		// Account for time zone and daylight saving time
		if(timeZone != null) {
			boolean inDaylightTime = false;
			if(timeZone.useDaylightTime()) {
				// DST is decided for the given instant, not the current time.
				inDaylightTime = timeZone.inDaylightTime(new Date(millisecondsSinceEpochTime));
			}
			adjustedTime = getAdjustedTime(millisecondsSinceEpochTime, timeZone, inDaylightTime);
		}

		return encodeFromMillisecondsSinceEpoch(adjustedTime);
	}

	/** Create a new long (encoded progressive time from midnight) from the specified value */
	public static long encodeFromHoursInDay(final int hoursInDay) {
		// The remainder is int, and the multiply by a long constant makes it long. A negative
		// count stays negative and wraps in encodeFromNanosecondsInDay: -1 hour gives 23:00.
		long nanosecondTime = (hoursInDay % 24) * 3600000000000L;
		return encodeFromNanosecondsInDay(nanosecondTime);
	}

	/** Create a new long (encoded progressive time from midnight) from the specified value */
	public static long encodeFromMinutesInDay(final int minutesInDay) {
		long nanosecondTime = (minutesInDay % 1440) * 60000000000L;
		return encodeFromNanosecondsInDay(nanosecondTime);
	}

	/** Create a new long (encoded progressive time from midnight) from the specified value */
	public static long encodeFromSecondsInDay(final int secondsInDay) {
		// 24*60*60 is 86400 seconds; 90000 seconds wraps to 01:00.
		long nanosecondTime = (secondsInDay % (24*60*60)) * 1000000000L;
		return encodeFromNanosecondsInDay(nanosecondTime);
	}

	/** Create a new long (encoded progressive time from midnight) from the specified value */
	public static long encodeFromMillisecondsInDay(final long millisecondsInDay) {
		// 86400000 ms per day. The result is multiplied to nanoseconds and wrapped again
		// downstream.
		long nanosecondTime = (millisecondsInDay % (24L*60L*60L*1000L)) * 1000000L;
		return encodeFromNanosecondsInDay(nanosecondTime);
	}

	/** Create a new long (encoded progressive time from midnight) from the specified value */
	public static long encodeFromMicrosecondsInDay(final long microsecondsInDay) {
		// 86400000000 microseconds per day.
		long nanosecondTime = (microsecondsInDay % (24L*60L*60L*1000000L)) * 1000L;
		return encodeFromNanosecondsInDay(nanosecondTime);
	}

	/** Create a new long (encoded progressive time from midnight) from the specified value */
	public static long encodeFromNanosecondsInDay(final long nanosecondsInDay) {
		final long NANOSECONDS_PER_DAY = 24L * 60L * 60L * 1000000000L;

		// Java's % keeps the sign of the dividend, so a negative input leaves a negative remainder
		// here. Adding one day wraps it: -1 becomes 86399999999999, that is 23:59:59.999999999.
		long nanosecondTime = nanosecondsInDay % NANOSECONDS_PER_DAY;
		if(nanosecondTime < 0L) {
			// Wrap negative time around to the end of the day
			nanosecondTime += NANOSECONDS_PER_DAY;
		}

		// 1. Calculate hours of day
		long hoursInDay = nanosecondTime / 3600000000000L;
		// For 45296789000000 ns: 12 hours, leaving 2096789000000; 34 minutes, leaving 56789000000;
		// 56 seconds, leaving 789000000 ns. This encodes as 123456789000000.
		nanosecondTime %= 3600000000000L;	// remove hours

		// 2. Calculate minutes of hour
		long minutesInHour = nanosecondTime / 60000000000L;
		nanosecondTime %= 60000000000L;	// remove minutes

		// 3. Calculate seconds of minute
		long secondsInMinute = nanosecondTime / 1000000000L;
		nanosecondTime %= 1000000000L;	// remove seconds

		long encodedValue = 0L;
		encodedValue += hoursInDay * HOURS_MULTIPLIER;
		encodedValue += minutesInHour * MINUTES_MULTIPLIER;
		encodedValue += secondsInMinute * SECONDS_MULTIPLIER;
		encodedValue += nanosecondTime;

		return encodedValue;
	}

	/** Create a new time based on the specified milliseconds since the epoch */
	public static TimeOfDay createFromMillisecondsSinceEpoch(final long millisecondsBetweenEpochAndTimePoint) {
		long encodedValue = encodeFromMillisecondsSinceEpoch(millisecondsBetweenEpochAndTimePoint);
		return new TimeOfDay(encodedValue);
	}

	/** @param timeZone Select the time-of-day from epochMilliseconds as reported in this time zone; if null then no time zone adjustment is made */
	public static TimeOfDay createFromMillisecondsSinceEpoch(final long millisecondsBetweenEpochAndTimePoint, final TimeZone timeZone) {
		long encodedValue = encodeFromMillisecondsSinceEpoch(millisecondsBetweenEpochAndTimePoint, timeZone);
		return new TimeOfDay(encodedValue);
	}

	/**
	 * Create a new time from the specified hours since midnight.
	 * @see #encodeFromHoursInDay(int)
	 */
	public static TimeOfDay createFromHoursInDay(final int hoursBetweenMidnightAndTimePoint) {
		long encodedValue = encodeFromHoursInDay(hoursBetweenMidnightAndTimePoint);
		return new TimeOfDay(encodedValue);
	}

	/**
	 * Create a new time from the specified minutes since midnight.
	 * @see #encodeFromMinutesInDay(int)
	 */
	public static TimeOfDay createFromMinutesInDay(final int minutesBetweenMidnightAndTimePoint) {
		long encodedValue = encodeFromMinutesInDay(minutesBetweenMidnightAndTimePoint);
		return new TimeOfDay(encodedValue);
	}

	/**
	 * Create a new time from the specified seconds since midnight.
	 * @see #encodeFromSecondsInDay(int)
	 */
	public static TimeOfDay createFromSecondsInDay(final int secondsBetweenMidnightAndTimePoint) {
		long encodedValue = encodeFromSecondsInDay(secondsBetweenMidnightAndTimePoint);
		return new TimeOfDay(encodedValue);
	}

	/**
	 * Create a new time from the specified milliseconds since midnight.
	 * @see #encodeFromMillisecondsInDay(long)
	 */
	public static TimeOfDay createFromMillisecondsInDay(final long millisecondsBetweenMidnightAndTimePoint) {
		long encodedValue = encodeFromMillisecondsInDay(millisecondsBetweenMidnightAndTimePoint);
		return new TimeOfDay(encodedValue);
	}

	/**
	 * Create a new time from the specified microseconds since midnight.
	 * @see #encodeFromMicrosecondsInDay(long)
	 */
	public static TimeOfDay createFromMicrosecondsInDay(final long microsecondsBetweenMidnightAndTimePoint) {
		long encodedValue = encodeFromMicrosecondsInDay(microsecondsBetweenMidnightAndTimePoint);
		return new TimeOfDay(encodedValue);
	}

	/**
	 * Create a new time from the specified nanoseconds since midnight.
	 * @see #encodeFromNanosecondsInDay(long)
	 */
	public static TimeOfDay createFromNanosecondsInDay(final long nanosecondsBetweenMidnightAndTimePoint) {
		long encodedValue = encodeFromNanosecondsInDay(nanosecondsBetweenMidnightAndTimePoint);
		return new TimeOfDay(encodedValue);
	}

	/**
	 * Create a new time from the value specified.
	 * @param encodedValue Encoded progressive time from midnight
	 * @throws java.lang.IllegalArgumentException
	 */
	public static TimeOfDay createFromEncodedValue(final long encodedValue)
			throws IllegalArgumentException {
		// Values from outside are checked here, because the private constructor trusts its
		// argument.
		validateEncodedValue(encodedValue);
		return new TimeOfDay(encodedValue);
	}

	/**
	 * Convert a string to a time-of-day object.
	 * @param textValue One of the formats HHMMSSFFFFFFFFF, HH:MM[:SS[.FFFFFFFFF]], or a time format of the default locale
	 * @throws java.lang.NullPointerException
	 * @throws java.lang.IllegalArgumentException
	 */
	public static TimeOfDay parse(final String textValue)
			throws NullPointerException, IllegalArgumentException {
		if(textValue == null) {
			throw new NullPointerException("The specified encoded text cannot be null.");
		}

		// Assume encoded integer HHMMSSFFFFFFFFF
		long encodedValue = 0L;
		boolean isNumber = false;
		try {
			// A numeric string is always tried as an encoded value first, so "12" parses as 12
			// nanoseconds after midnight, not as noon. Only a negative or out-of-range number
			// falls through to the colon and locale formats.
			encodedValue = Long.parseLong(textValue);
			isNumber = true;
		}
		catch(Exception x) { }
		if(isNumber && isEncodingValid(encodedValue)) {
			return createFromEncodedValue(encodedValue);
		}

		StringTokenizer st = new StringTokenizer(textValue, ":");
		// Two or three colon tokens are accepted, as HH:MM or HH:MM:SS[.F]. StringTokenizer skips
		// empty tokens, so "12::30" reads as 12:30.
		if(st.countTokens() > 1 && st.countTokens() < 4) {
			String hoursToken = st.nextToken();
			String minutesToken = st.nextToken();
			String secondsToken = "0";
			if(st.hasMoreTokens()) {
				secondsToken = st.nextToken();
			}

			int hours = 0;
			int minutes = 0;
			int seconds = 0;
			int fractionalSeconds = 0;

			try {
				hours = Integer.parseInt(hoursToken);
				minutes = Integer.parseInt(minutesToken);

				StringTokenizer st2 = new StringTokenizer(secondsToken, ".");
				// "56" and "56." both give one token with fraction 0, and "56.789" gives two
				// tokens. The fraction is kept as a digit string so its leading zeros still count.
				if(st2.countTokens() > 0 && st2.countTokens() < 3) {
					seconds = Integer.parseInt(st2.nextToken());
					if(st2.hasMoreTokens()) {
						String token = st2.nextToken();
						if(token.length() > 0) {
							Long.parseLong(token);	// reject non-numeric fractions
							int numDigits = token.length();
							// Digits beyond nanosecond precision are dropped, not rounded.
							// "1234567891" becomes 123456789.
							if(        numDigits > 9) {
								// Too many digits: truncate to nanoseconds-equivalent number
							    token = token.substring(0, 9);
							    numDigits = token.length();
							}
							// The fraction is right-padded to nine digits: ".5" becomes 500000000,
							// half a second, and ".05" becomes 50000000.
							if(        numDigits < 9) {
								// Too few digits: pad end of token value with zeros
								char[] tokenChars = new char[9];
								token.getChars(0, numDigits, tokenChars, 0);
								for(int i = numDigits; i < 9; i++) {
									tokenChars[i] = '0';
								}
								token = new String(tokenChars);
							}
							fractionalSeconds = Integer.parseInt(token);
						}
					}

					// The constructor range-checks every field. An IllegalArgumentException, like
					// a NumberFormatException, is caught below, and parsing goes on with the
					// locale formats.
					return new TimeOfDay(hours, minutes, seconds, fractionalSeconds);
				}
			}
			catch(Exception x) { }
		}

		DateFormat[] parseFormatters = getFormatters();
		for(int i = 0; i < parseFormatters.length; i++) {
			DateFormat parseFormatter = null;
			// DateFormat keeps parse state, so each shared formatter is locked while it parses.
			// This loop works on its own reference to the array, which stays usable if another
			// thread rebuilds the cache for a new locale.
			synchronized(parseFormatters[i]) {
				try {
					parseFormatter = parseFormatters[i];
					// The formatters are set to GMT and the result is read with no time-zone
					// adjustment, so the parsed clock time is not shifted by a zone offset.
					Date resultDate = parseFormatter.parse(textValue);
					return new TimeOfDay(resultDate);
				}
				catch(ParseException x) { }
			}
		}	// for

		// Reached only after the numeric, colon and all locale formats have failed.
		throw new IllegalArgumentException("The specified text could not be parsed as a time-of-day.  text=[ " + textValue + " ]");
	}

	/** Return the parse formatters for the default locale, rebuilding them when the default locale changes */
	private static DateFormat[] getFormatters() {
		// The class lock guards both defaultLocale and parseFormatters, which are built and
		// replaced together.
		synchronized(TimeOfDay.class) {
			Locale currentLocale = Locale.getDefault();

			// The cache is rebuilt whenever the JVM default locale differs from the one it was
			// built for.
			if(defaultLocale == null || !currentLocale.equals(defaultLocale)) {
				defaultLocale = currentLocale;
				// Set up "parse" DateFormat list
				TimeZone gmtZone = TimeZone.getTimeZone("GMT");
				int styles[] = new int[] {
						DateFormat.FULL,
						DateFormat.LONG,
						DateFormat.MEDIUM,
						DateFormat.SHORT,
						DateFormat.DEFAULT,
				};
				// 5 time-only formats plus 5 x 5 date-time combinations gives 30 slots. The
				// time-only formats come first, and the first one that parses wins.
				parseFormatters = new DateFormat[ (styles.length + 1) * styles.length ];
				int parseFormattersIndex = 0;
				for(int i = 0; i < styles.length; i++) {
					DateFormat df = DateFormat.getTimeInstance(styles[i], defaultLocale);
					df.setTimeZone(gmtZone);
					parseFormatters[parseFormattersIndex++] = df;
				}
				for(int i = 0; i < styles.length; i++) {
					for(int j = 0; j < styles.length; j++) {
						DateFormat df = DateFormat.getDateTimeInstance(styles[i], styles[j], defaultLocale);
						df.setTimeZone(gmtZone);
						parseFormatters[parseFormattersIndex++] = df;
					}
				}
			}

			return parseFormatters;
		}
	}

	/** Return the hour-of-day [0 to 23] */
	public static int getHours(final long encodedValue) {
		// Shift decimal place
		return (int) (encodedValue / HOURS_MULTIPLIER);
	}

	/** Return the hour-of-day [1 to 12] */
	public static int getHours12(final long encodedValue) {
		int hour24 = getHours(encodedValue);
		int hour12 = hour24 % 12;
		// Hour 0 and hour 12 both map to 12, and 13 maps to 1.
		return (hour12 == 0 ? 12 : hour12);
	}

	/** Return the minute-of-hour [0 to 59] */
	public static int getMinutes(final long encodedValue) {
		// Dropping whole hours of 123456789000000 leaves 3456789000000, and dividing by 10^11
		// gives 34 minutes.
		long minutesOfDay = (encodedValue % HOURS_MULTIPLIER);
		return (int) (minutesOfDay / MINUTES_MULTIPLIER);
	}

	/** Return the second-of-minute [0 to 59] */
	public static int getSeconds(final long encodedValue) {
		// Dropping whole minutes leaves 56789000000, which gives 56 seconds.
		long secondsOfDay = (encodedValue % MINUTES_MULTIPLIER);
		return (int) (secondsOfDay / SECONDS_MULTIPLIER);
	}

	/** Return the milliseconds-of-second [0 to 999] */
	public static int getMilliseconds(final long encodedValue) {
		long nanosecondsOfSecond = getNanoseconds(encodedValue);
		return (int) (nanosecondsOfSecond / 1000000L);
	}

	/** Return the microseconds-of-second [0 to 999999] */
	public static int getMicroseconds(final long encodedValue) {
		long nanosecondsOfSecond = getNanoseconds(encodedValue);
		return (int) (nanosecondsOfSecond / 1000L);
	}

	/** Return the nanoseconds-of-second [0 to 999999999] */
	public static int getNanoseconds(final long encodedValue) {
		return (int) (encodedValue % SECONDS_MULTIPLIER);
	}

	/** Return true if the specified instance falls on or between 00:00:00.000000000 and 11:59:59.999999999 */
	public static boolean isAM(final long encodedValue) {
		return (getHours(encodedValue) < 12);
	}

	/** Return true if the creation of a time from the specified value will be allowed */
	public static boolean isEncodingValid(final long encodedValue) {
		// Hours, minutes, seconds
		if(encodedValue < 0L) {
			return false;
		}
		// The negative check comes first so these divisions see only non-negative values. The
		// nanosecond field needs no check because a remainder by 10^9 is always below 10^9.
		int hours = (int) (encodedValue / HOURS_MULTIPLIER);
		int minutes = (int) ((encodedValue % HOURS_MULTIPLIER) / MINUTES_MULTIPLIER);
		int seconds = (int) ((encodedValue % MINUTES_MULTIPLIER) / SECONDS_MULTIPLIER);
		return hours < 24 && minutes < 60 && seconds < 60;
	}

	private static void validateEncodedValue(final long encodedValue)
			throws IllegalArgumentException {
		if(!isEncodingValid(encodedValue)) {
			throw new IllegalArgumentException("The specified long value is not properly encoded as HHMMSSNNNNNNNNN.  encodedValue=[ " + encodedValue + " ]");
		}
	}

	/** Return the minute-of-day [0 to 1439] */
	public static int getMinutesInDay(final long encodedValue) {
		long hours = getHours(encodedValue);
		long minutes = getMinutes(encodedValue);
		long minutesInDay = hours * 60L + minutes;
		// At most 23*60+59 = 1439, so the int cast cannot truncate.
		return (int) minutesInDay;
	}

	/** Return the second-of-day [0 to 86399] */
	public static int getSecondsInDay(final long encodedValue) {
		long minutesInDay = getMinutesInDay(encodedValue);
		long seconds = getSeconds(encodedValue);
		long secondsInDay = minutesInDay * 60L + seconds;
		return (int) secondsInDay;
	}

	/** Return the milliseconds-of-day [0 to 86399999] */
	public static long getMillisecondsInDay(final long encodedValue) {
		long secondsInDay = getSecondsInDay(encodedValue);
		long milliseconds = getMilliseconds(encodedValue);
		long millisecondsInDay = secondsInDay * 1000L + milliseconds;
		return millisecondsInDay;
	}

	/** Return the microseconds-of-day [0 to 86399999999] */
	public static long getMicrosecondsInDay(final long encodedValue) {
		long secondsInDay = getSecondsInDay(encodedValue);
		long microseconds = getMicroseconds(encodedValue);
		long microsecondsInDay = secondsInDay * 1000000L + microseconds;
		return microsecondsInDay;
	}

	/** Return the nanoseconds-of-day [0 to 86399999999999] */
	public static long getNanosecondsInDay(final long encodedValue) {
		long secondsInDay = getSecondsInDay(encodedValue);
		long nanoseconds = getNanoseconds(encodedValue);
		// 86399 * 10^9 + 999999999 = 86399999999999, well within long.
		long nanosecondsInDay = secondsInDay * 1000000000L + nanoseconds;
		return nanosecondsInDay;
	}

	/** Add numHoursToAdd to the specified value */
	public static long addHours(final long encodedValue, final int numHoursToAdd) {
		// The long constant makes the product long, so adding many hours does not overflow int.
		// The result wraps past midnight: 23:00 plus 2 hours gives 01:00.
		return addNanoseconds(encodedValue, numHoursToAdd * 3600000000000L);
	}

	/** Add numMinutesToAdd to the specified value */
	public static long addMinutes(final long encodedValue, final int numMinutesToAdd) {
		return addNanoseconds(encodedValue, numMinutesToAdd * 60000000000L);
	}

	/** Add numSecondsToAdd to the specified value */
	public static long addSeconds(final long encodedValue, final int numSecondsToAdd) {
		return addNanoseconds(encodedValue, numSecondsToAdd * 1000000000L);
	}

	/** Add millisecondsToAdd to the specified value */
	public static long addMilliseconds(final long encodedValue, final long millisecondsToAdd) {
		return addNanoseconds(encodedValue, millisecondsToAdd * 1000000L);
	}

	/** Add microsecondsToAdd to the specified value */
	public static long addMicroseconds(final long encodedValue, final long microsecondsToAdd) {
		return addNanoseconds(encodedValue, microsecondsToAdd * 1000L);
	}

	/** Add nanosecondsToAdd to the specified value */
	public static long addNanoseconds(final long encodedValue, final long nanosecondsToAdd) {
		// Result wraps around midnight
		long nanosecondsInDay = getNanosecondsInDay(encodedValue) + nanosecondsToAdd;
		// Any total, negative or past one day, is folded back into 00:00 to 23:59:59.999999999.
		return encodeFromNanosecondsInDay(nanosecondsInDay);
	}

	/** Return the hour-of-day [0 to 23] */
	public int getHours() {
		return getHours(encodedValue);
	}

	/** Return the hour-of-day [1 to 12] */
	public int getHours12() {
		return getHours12(encodedValue);
	}

	/** Return the minute-of-hour [0 to 59] */
	public int getMinutes() {
		return getMinutes(encodedValue);
	}

	/** Return the second-of-minute [0 to 59] */
	public int getSeconds() {
		return getSeconds(encodedValue);
	}

	/** Return the milliseconds-of-second [0 to 999] */
	public int getMilliseconds() {
		return getMilliseconds(encodedValue);
	}

	/** Return the microseconds-of-second [0 to 999999] */
	public int getMicroseconds() {
		return getMicroseconds(encodedValue);
	}

	/** Return the nanoseconds-of-second [0 to 999999999] */
	public int getNanoseconds() {
		return getNanoseconds(encodedValue);
	}

	/** Return true if this instance falls on or between 00:00:00.000000000 and 11:59:59.999999999 */
	public boolean isAM() {
		return isAM(encodedValue);
	}

	/** Return the minute-of-day [0 to 1439] */
	public int getMinutesInDay() {
		return getMinutesInDay(encodedValue);
	}

	/** Return the second-of-day [0 to 86399] */
	public int getSecondsInDay() {
		return getSecondsInDay(encodedValue);
	}

	/** Return the milliseconds-of-day [0 to 86399999] */
	public long getMillisecondsInDay() {
		return getMillisecondsInDay(encodedValue);
	}

	/** Return the microseconds-of-day [0 to 86399999999] */
	public long getMicrosecondsInDay() {
		return getMicrosecondsInDay(encodedValue);
	}

	/** Return the nanoseconds-of-day [0 to 86399999999999] */
	public long getNanosecondsInDay() {
		return getNanosecondsInDay(encodedValue);
	}

	/** Return the encoded value of the time-of-day */
	public long getEncodedValue() {
		return encodedValue;
	}

	/** @see #addHours(long, int) */
	public TimeOfDay addHours(int numHoursToAdd) {
		long encodedValue = addHours(this.encodedValue, numHoursToAdd);
		return new TimeOfDay(encodedValue);
	}

	/** @see #addMinutes(long, int) */
	public TimeOfDay addMinutes(int numMinutesToAdd) {
		long encodedValue = addMinutes(this.encodedValue, numMinutesToAdd);
		return new TimeOfDay(encodedValue);
	}

	/** @see #addSeconds(long, int) */
	public TimeOfDay addSeconds(int numSecondsToAdd) {
		long encodedValue = addSeconds(this.encodedValue, numSecondsToAdd);
		return new TimeOfDay(encodedValue);
	}

	/** @see #addMilliseconds(long, long) */
	public TimeOfDay addMilliseconds(long millisecondsToAdd) {
		long encodedValue = addMilliseconds(this.encodedValue, millisecondsToAdd);
		return new TimeOfDay(encodedValue);
	}

	/** @see #addMicroseconds(long, long) */
	public TimeOfDay addMicroseconds(long microsecondsToAdd) {
		long encodedValue = addMicroseconds(this.encodedValue, microsecondsToAdd);
		return new TimeOfDay(encodedValue);
	}

	/** @see #addNanoseconds(long, long) */
	public TimeOfDay addNanoseconds(long nanosecondsToAdd) {
		long encodedValue = addNanoseconds(this.encodedValue, nanosecondsToAdd);
		return new TimeOfDay(encodedValue);
	}

	/** Return as a Time JDBC object */
	public Time asSQLTime() {
		// The within-day milliseconds are passed as milliseconds since the epoch, so the resulting
		// Time carries the epoch date.
		return new Time(getMillisecondsInDay());
	}

	/////////////////////////////////////////////
	// java.lang.Object method implementations //
	/////////////////////////////////////////////

	public boolean equals(final Object obj) {
		if(obj == null) {
			return false;
		}
		if(this == obj) {
			return true;
		}
		// The class is final, so this only rejects other types.
		if(getClass() != obj.getClass()) {
			return false;
		}
		TimeOfDay other = (TimeOfDay) obj;
		if(this.encodedValue != other.encodedValue) {
			return false;
		}
		return true;
	}

	public int hashCode() {
		// The value depends only on encodedValue, so it agrees with equals. The first part drops
		// the five lowest digits and the int cast keeps only the low 32 bits; the second part is
		// the nanosecond field.
		return (int) (encodedValue / 100000L) ^ (int) (encodedValue % SECONDS_MULTIPLIER);
	}

	public int compareTo(final Object object)
			throws ClassCastException, NullPointerException {
		if(object == null) {
			throw new NullPointerException("The specified object cannot be null.");
		}
		else if(getClass() != object.getClass()) {
			throw new ClassCastException("The specified parameter must be an instance of the same class as this instance.  thisClass=[ " + getClass().getName() + " ], objectClass=[ " + object.getClass().getName() + " ], object=[ " + object + " ]");
		}

		TimeOfDay other = (TimeOfDay) object;
		return compareTimeTo(other);
	}

	public int compareTimeTo(final TimeOfDay other)
			throws NullPointerException {
		if(other == null) {
			throw new NullPointerException("The specified parameter cannot be null.");
		}
		return compareTimeTo(other.encodedValue);
	}

	public int compareTimeTo(final long encodeValue) {
		// Two valid encodings are below 2.4 * 10^14, so their difference cannot overflow. The
		// result is reduced to -1, 0 or 1.
		long difference = (this.encodedValue - encodeValue);
		if(difference == 0L) {
			return 0;
		}
		return (difference < 0L ? -1 : 1);
	}

	public int compareTimeTo(final Date date) {
		if(date == null) {
			throw new NullPointerException("The specified parameter cannot be null.");
		}
		// The date is read without a time-zone adjustment, the same way as new TimeOfDay(Date).
		return compareTimeTo(encodeFromDate(date));
	}

	/** Return < 0 if time1 falls before time2, 0 if they are equal, > 0 otherwise */
	public static int compareTime(final Date time1, final TimeOfDay time2)
			throws NullPointerException {
		if(time1 == null || time2 == null) {
			throw new NullPointerException("Neither of the specified parameters can be null.  date=[ " + time1 + " ], timeOfDay=[ " + time2 + " ]");
		}
		// The sign is flipped because time2 is the receiver, so the result orders time1 against
		// time2. compareTimeTo returns only -1, 0 or 1, so negation is exact.
		return (-1 * time2.compareTimeTo(time1));
	}

	/** @see #compareTime(Date, TimeOfDay) */
	public static int compareTime(final long time1, final TimeOfDay time2)
			throws NullPointerException {
		if(time2 == null) {
			throw new NullPointerException("The specified parameter cannot be null.");
		}
		return (-1 * time2.compareTimeTo(time1));
	}

	/** @see #compareTime(Date, TimeOfDay) */
	public static int compareTime(final Date date1, final Date date2)
			throws NullPointerException {
		if(date1 == null || date2 == null) {
			throw new NullPointerException("Neither of the specified parameters can be null.  date1=[ " + date1 + " ], date2=[ " + date2 + " ]");
		}
		long date1MillisecondTime = TimeUtilities.getMillisecondTime(date1);
		long date2MillisecondTime = TimeUtilities.getMillisecondTime(date2);
		// Only the within-day milliseconds are compared; the calendar date is ignored.
		long difference = TimeUtilities.getNormalizedMillisecondTime(date1MillisecondTime) - TimeUtilities.getNormalizedMillisecondTime(date2MillisecondTime);
		if(difference == 0L) {
			// Compare fractional seconds
			int date1Nanoseconds = 0;
			int date2Nanoseconds = 0;

			// Date 1
			if(date1 instanceof Timestamp) {
				// Only the part below one millisecond is compared, because whole milliseconds were
				// already compared above.
				date1Nanoseconds = (int) (((Timestamp) date1).getNanos() % 1000000L);
			}

			// Date 2
			if(date2 instanceof Timestamp) {
				date2Nanoseconds = (int) (((Timestamp) date2).getNanos() % 1000000L);
			}

			// This returns a raw difference between -999999 and 999999, not just -1, 0 or 1.
			return date1Nanoseconds - date2Nanoseconds;
		}
		return (difference < 0L ? -1 : 1);
	}

	public String toString() {
		return toString(this.encodedValue);
	}

	/**
	 * Convert a long to a string in the form of HH:MM:SS.nnnnnnnnn
	 * @see #parse(String)
	 */
	public static String toString(final long encodedValue) {
		// Parse fields from integer representation
		// 1. HOURS
		String hours = "" + getHours(encodedValue);
		// 2. MINUTES
		String minutes = "" + getMinutes(encodedValue);
		// 3. SECONDS
		String seconds = "" + getSeconds(encodedValue);
		// 4. NANOSECONDS
		String fractionalSeconds = "" + getNanoseconds(encodedValue);

		// 18 characters are always written, so 20 avoids growing the buffer.
		StringBuffer sb = new StringBuffer(20);	// estimated buffer size
		// 1. HOURS
		if(hours.length() < 2) {
			sb.append("0");
		}
		sb.append(hours + ":");
		// 2. MINUTES
		if(minutes.length() < 2) {
			sb.append("0");
		}
		sb.append(minutes + ":");
		// 3. SECONDS
		if(seconds.length() < 2) {
			sb.append("0");
		}
		sb.append(seconds + ".");
		// 4. FRACTIONAL SECONDS
		int numZeroes = 9 - fractionalSeconds.length();
		for(int i = 0; i < numZeroes; i ++) {
			sb.append("0");
		}
		sb.append(fractionalSeconds);

		return sb.toString();
	}

	/////////////////////
	// Inner interface //
	/////////////////////

	public interface Constants {
		/** Constants */
		public static final TimeOfDay MIDNIGHT = TimeOfDay.MIDNIGHT;
		/**
		 * The interface repeats the class constants as the same instances, so identity comparisons
		 * hold between the two.
		 */
		public static final TimeOfDay ONE_AM = TimeOfDay.ONE_AM;
		public static final TimeOfDay TWO_AM = TimeOfDay.TWO_AM;
		public static final TimeOfDay THREE_AM = TimeOfDay.THREE_AM;
		public static final TimeOfDay FOUR_AM = TimeOfDay.FOUR_AM;
		public static final TimeOfDay FIVE_AM = TimeOfDay.FIVE_AM;
		public static final TimeOfDay SIX_AM = TimeOfDay.SIX_AM;
		public static final TimeOfDay SEVEN_AM = TimeOfDay.SEVEN_AM;
		public static final TimeOfDay EIGHT_AM = TimeOfDay.EIGHT_AM;
		public static final TimeOfDay NINE_AM = TimeOfDay.NINE_AM;
		public static final TimeOfDay TEN_AM = TimeOfDay.TEN_AM;
		public static final TimeOfDay ELEVEN_AM = TimeOfDay.ELEVEN_AM;
		public static final TimeOfDay NOON = TimeOfDay.NOON;
		public static final TimeOfDay ONE_PM = TimeOfDay.ONE_PM;
		public static final TimeOfDay TWO_PM = TimeOfDay.TWO_PM;
		public static final TimeOfDay THREE_PM = TimeOfDay.THREE_PM;
		public static final TimeOfDay FOUR_PM = TimeOfDay.FOUR_PM;
		public static final TimeOfDay FIVE_PM = TimeOfDay.FIVE_PM;
		public static final TimeOfDay SIX_PM = TimeOfDay.SIX_PM;
		public static final TimeOfDay SEVEN_PM = TimeOfDay.SEVEN_PM;
		public static final TimeOfDay EIGHT_PM = TimeOfDay.EIGHT_PM;
		public static final TimeOfDay NINE_PM = TimeOfDay.NINE_PM;
		public static final TimeOfDay TEN_PM = TimeOfDay.TEN_PM;
		public static final TimeOfDay ELEVEN_PM = TimeOfDay.ELEVEN_PM;
	}
}
