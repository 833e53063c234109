package com.norvono.core.time;

import com.norvono.core.util.Bound;
import com.norvono.core.util.BoundType;

import java.io.Serializable;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

/**
 * This class represents one side of a {@link
 * com.norvono.core.time.TemporalRange}.
 */
public final class TemporalBound
    extends Bound
    implements Serializable, BoundType.Constants
{

    /**
     * All four fields hold the same instant in different forms and are set together in the Date
     * constructor; nothing in this class reassigns them afterwards.
     */
    private Date          dateValue;
    private java.sql.Date sqlDateValue;
    private Timestamp     sqlTimestampValue;
    private Time          sqlTimeValue;

    // True only when the bound was built from a Timestamp; comparisons
    // then use the timestamp value instead of the millisecond date.
    private boolean nanosecondPrecision;

    /**
     * Constructs a bound reflecting the current time.
     *
     * @param type The type for this bound, one of: {@link #INCLUSIVE}
     * or {@link #EXCLUSIVE}.
     *
     * @throws NullPointerException
     *   <em>type</em> is <code>null</code>
     */
    public TemporalBound (BoundType type)
	throws NullPointerException
    {
	// The clock is read once, so the bound stays fixed at the moment of construction and does not
	// move with the current time.
	this (System.currentTimeMillis(), type);
    }


    /**
     * @param sqlDateValue The date value for this bound.
     *
     * @param type The type for this bound, one of: {@link #INCLUSIVE}
     * or {@link #EXCLUSIVE}.
     *
     * @throws NullPointerException
     *   <em>sqlDateValue</em> or <em>type</em> is <code>null</code>.
     */
    public TemporalBound (java.sql.Date sqlDateValue, BoundType type)
	throws NullPointerException
    {
	// The cast makes the call resolve to the Date constructor rather than to this one; the runtime
	// type still selects the java.sql.Date branch there.
	this ((Date)sqlDateValue, type);
    }


    /**
     * @param sqlTimestampValue The date value for this bound.
     *
     * @param type The type for this bound, one of: {@link #INCLUSIVE}
     * or {@link #EXCLUSIVE}.
     *
     * @throws NullPointerException
     *   <em>sqlTimestampValue</em> or <em>type</em> is <code>null</code>.
     */
    public TemporalBound (Timestamp sqlTimestampValue, BoundType type)
	throws NullPointerException
    {
	// Same cast as above; the runtime type selects the Timestamp branch, which is the only one
	// that keeps nanosecond precision.
	this ((Date)sqlTimestampValue, type);
    }


    /**
     * @param sqlTimeValue The date value for this bound.
     *
     * @param type The type for this bound, one of: {@link #INCLUSIVE}
     * or {@link #EXCLUSIVE}.
     *
     * @throws NullPointerException
     *   <em>sqlTimeValue</em> or <em>type</em> is <code>null</code>.
     */
    public TemporalBound (Time sqlTimeValue, BoundType type)
	throws NullPointerException
    {
	// Same cast; the runtime type selects the java.sql.Time branch.
	this ((Date)sqlTimeValue, type);
    }


    /**
     * @param milliseconds The number of milliseconds since the epoch.
     *
     * @param type The type for this bound, one of: {@link #INCLUSIVE}
     * or {@link #EXCLUSIVE}.
     *
     * @throws NullPointerException
     *   <em>type</em> is <code>null</code>
     */
    public TemporalBound (long milliseconds, BoundType type)
	throws NullPointerException
    {
	this (TimeUtilities.unmodifiableDate (milliseconds), type);
    }


    /**
     * @param seconds The number of seconds since the epoch.
     *
     * @param nanoseconds The number of nanoseconds beyond the whole
     * number of seconds.  This value must be &gt;= 0 and
     * &lt;= <code>999,999,999</code>.
     *
     * @param type The type for this bound, one of: {@link #INCLUSIVE}
     * or {@link #EXCLUSIVE}.
     *
     * @throws NullPointerException
     *   <em>type</em> is <code>null</code>
     *
     * @throws IllegalArgumentException
     *   <em>nanoseconds</em> is too large or is otherwise illegal
     */
    public TemporalBound (long seconds, int nanoseconds, BoundType type)
	throws NullPointerException, IllegalArgumentException
    {
	// Building a Timestamp keeps the nanoseconds, so the bound compares at nanosecond precision.
	// Any IllegalArgumentException for the nanoseconds comes from this call, since nothing else
	// here checks them.
	this (TimeUtilities.unmodifiableSQLTimestamp (seconds, nanoseconds),
	      type);
    }


    /**
     * @param dateValue The date value for this bound.
     *
     * @param type The type for this bound, one of: {@link #INCLUSIVE}
     * or {@link #EXCLUSIVE}.
     *
     * @throws NullPointerException
     *   <em>dateValue</em> or <em>type</em> is <code>null</code>.
     */
    public TemporalBound (Date dateValue, BoundType type)
	throws NullPointerException
    {
	super (type);

	if (dateValue == null)
	    throw new NullPointerException
		("The specified date/time value cannot be null.");

	// Every argument is a Date, so the plain Date branch must stay last; moved earlier, it would
	// capture the java.sql subclasses too.
	if (dateValue instanceof java.sql.Timestamp) {
	    // Only this branch sets the flag, which makes the comparison methods use the timestamp so
	    // two instants within the same millisecond still differ.
	    nanosecondPrecision = true;
	    sqlTimestampValue = TimeUtilities.unmodifiableSQLTimestamp
		((java.sql.Timestamp)dateValue);

	    // The other three forms are derived from this millisecond value, so they cannot carry the
	    // timestamp's sub-millisecond part.
	    long milliseconds = TimeUtilities.
		getMillisecondTime (this.sqlTimestampValue);
	    this.dateValue = TimeUtilities.unmodifiableDate (milliseconds);
	    this.sqlDateValue = TimeUtilities.unmodifiableSQLDate (milliseconds);
	    this.sqlTimeValue = TimeUtilities.unmodifiableSQLTime (milliseconds);
	}
	else if (dateValue instanceof java.sql.Date) {
	    nanosecondPrecision = false;
	    sqlDateValue = TimeUtilities.unmodifiableSQLDate
		((java.sql.Date)dateValue);

	    long milliseconds = TimeUtilities.getMillisecondTime (dateValue);
	    this.dateValue = TimeUtilities.unmodifiableDate (milliseconds);
	    sqlTimestampValue = TimeUtilities.unmodifiableSQLTimestamp
		(milliseconds);
	    this.sqlTimeValue = TimeUtilities.unmodifiableSQLTime (milliseconds);
	}
	else if (dateValue instanceof java.sql.Time) {
	    nanosecondPrecision = false;
	    sqlTimeValue = TimeUtilities.unmodifiableSQLTime
		((java.sql.Time)dateValue);

	    // The Time's millisecond value is used as is, so the date and timestamp forms get whatever
	    // date part the Time carries.
	    long milliseconds = TimeUtilities.
		getMillisecondTime (this.sqlTimeValue);
	    // XXX - do we want to interpret time as the epoch day +
	    // time?  or do we want to fail?
	    this.dateValue = TimeUtilities.unmodifiableDate (milliseconds);
	    this.sqlDateValue = TimeUtilities.unmodifiableSQLDate (milliseconds);
	    sqlTimestampValue = TimeUtilities.unmodifiableSQLTimestamp
		(milliseconds);
	}
	else {
	    nanosecondPrecision = false;
	    // The primary field of a plain Date goes through unmodifiableBasicDate, unlike the three
	    // java.sql branches.
	    this.dateValue = TimeUtilities.unmodifiableBasicDate (dateValue);

	    long milliseconds = TimeUtilities.getMillisecondTime (dateValue);
	    this.sqlDateValue = TimeUtilities.unmodifiableSQLDate (milliseconds);
	    sqlTimestampValue = TimeUtilities.unmodifiableSQLTimestamp
		(milliseconds);
	    this.sqlTimeValue = TimeUtilities.unmodifiableSQLTime (milliseconds);
	}
    }


    /**
     * @return
     *   An indication of whether or not this instance has nanosecond
     *   precision for the stored value.
     */
    public boolean isNanosecondPrecise()
    {
	return nanosecondPrecision;
    }


    /**
     * @return The date value for this bound.
     */
    public Date getDateValue()
    {
	return dateValue;
    }


    /**
     * @return The date value for this bound.
     */
    public java.sql.Date getSQLDateValue()
    {
	return sqlDateValue;
    }


    /**
     * @return The time value for this bound.
     */
    public Time getSQLTimeValue()
    {
	return sqlTimeValue;
    }


    /**
     * @return The date value for this bound.
     */
    public Timestamp getSQLTimestampValue()
    {
	return sqlTimestampValue;
    }


    /**
     * @param dateValue A date/time value to test.
     *
     * @return
     *   An indication of whether or not this bound, used as a lower bound,
     *   allows the specified date/time value.
     *
     * @throws NullPointerException
     *   <em>dateValue</em> is <code>null</code>.
     */
    public boolean isLowerBoundFor (Date     dateValue)
        throws NullPointerException
    {
	int diff = 0;

	// A precise bound compares its timestamp, so a sub-millisecond difference decides the result.
	if (isNanosecondPrecise())
	    diff = TimeUtilities.compare (getSQLTimestampValue(), dateValue);
	else
	    diff = TimeUtilities.compare (getDateValue(), dateValue);

	// diff < 0 means the bound lies before the value. Equality passes only for an INCLUSIVE bound,
	// e.g. bound 1000 ms, value 1000 ms: INCLUSIVE allows, EXCLUSIVE rejects.
	return ( (diff < 0) ||
		 ((diff == 0) &&
		  (getType() == INCLUSIVE)) );
    }


    /**
     * @param dateValue A date/time value to test.
     *
     * @return
     *   An indication of whether or not this bound, used as an upper bound,
     *   allows the specified date/time value.
     *
     * @throws NullPointerException
     *   <em>dateValue</em> is <code>null</code>.
     */
    public boolean isUpperBoundFor (Date     dateValue)
        throws NullPointerException
    {
	int diff = 0;

	if (isNanosecondPrecise())
	    diff = TimeUtilities.compare (getSQLTimestampValue(), dateValue);
	else
	    diff = TimeUtilities.compare (getDateValue(), dateValue);

	// Mirror of the lower test: diff > 0 means the bound lies after the value, and equality passes
	// only when INCLUSIVE.
	return ( (diff > 0) ||
		 ((diff == 0) &&
		  (getType() == INCLUSIVE)) );
    }


    /**
     * @param other The instance to be tested for equivalence.
     *
     * @return
     *   An indication of whether or not the instances are equivalent.
     *   They are equivalent if the superclass determines that they are
     *   equivalent and if they have equivalent timestamp values,
     *   including the nanosecond values.
     */
    public boolean equals (Object other)
    {
	if (! super.equals (other))
	    return (false);

	if (this == other)
	    return (true);
	// The cast relies on super.equals having returned false for anything that is not a
	// TemporalBound.
	TemporalBound otherInstance = (TemporalBound) other;

	// Only the timestamp form is compared, so the nanoseconds count, and bounds built from a Date
	// and from a java.sql.Date at the same instant can be equal.
	return ( (getSQLTimestampValue().equals
		  (otherInstance.getSQLTimestampValue())) );
    }


    /**
     * @return A hash code for this instance.
     */
    public int hashCode()
    {
	// Uses the same timestamp as equals, so equal bounds hash alike.
	return ( (super.hashCode()) ^
		 (getSQLTimestampValue().hashCode()) );
    }


    /**
     * @return A description of this instance.
     */
    public String toString()
    {
	Timestamp timestamp = getSQLTimestampValue();

	// seconds is getTime()/1000 with integer division and nanoseconds is the whole fractional
	// second. For example, 1500 ms prints seconds 1 and nanoseconds 500000000.
	return ( getClass().getName() + "={ " +
		 "dateValue=[ " + getDateValue() + " ]" +
		 ", seconds=[ " + (timestamp.getTime()/1000) + " ]" +
		 ", nanoseconds=[ " + timestamp.getNanos() + " ]" +
		 ", type=[ " + getType() + " ] }" );
    }

}
