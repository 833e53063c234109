package com.norvono.core.time;

import com.norvono.core.util.Bound;
import com.norvono.core.util.BoundType;

import java.io.Serializable;
import java.util.Date;

/**
 * This class represents one side of a {@link TimeOfDayRange}.
 *
 * <p>This class does not have a constructor that will accept a
 * <code>java.util.Date</code> because no accomodation can be made for
 * whether or not an interpretation should be made for the date
 * portion of the value or for time zone conversion.  This would mean
 * that the constructor would either implement one of the
 * interpretations and force clients to use other methods if they
 * desired a differnet interpretation or that the constructor would
 * have to take another argument reflecting how to interpretation of
 * the <code>Date</code>.  The former approach would be difficult to
 * understand when and the latter approach would be harder to use (a
 * parameterless constructor would have to exist as well).</p>
 */
public final class TimeOfDayBound
    extends Bound
    implements Serializable, BoundType.Constants
{

    /** The time-of-day value for this bound. */
    private TimeOfDay value;


    /**
     * @param timeOfDayValue The time-of-day value for this bound.
     *
     * @param type The type for this bound, one of: {@link #INCLUSIVE}
     * or {@link #EXCLUSIVE}.
     *
     * @throws NullPointerException
     *   <em>type</em> is <code>null</code>.
     */
    public TimeOfDayBound (TimeOfDay timeOfDayValue, BoundType type)
	throws NullPointerException
    {
	super (type);
	// The value is not checked for null. The comparison methods, equals and hashCode all
	// dereference it, so they throw NullPointerException for a bound built with null.
	this.value = timeOfDayValue;
    }


    /**
     * @return The time-of-day value for this bound.
     */
    public TimeOfDay getValue()
    {
	return (value);
    }


    /**
     * @param dateValue A date/time value to test.
     *
     * @return
     *   An indication of whether or not this bound, used as a lower bound,
     *   allows the time-of-day portion of the specified date/time value.
     *
     * @throws NullPointerException
     *   <em>dateValue</em> is <code>null</code>.
     */
    public boolean isLowerBoundFor (Date     dateValue)
        throws NullPointerException
    {
	// Only the Date's encoded time of day is compared. How its date part is treated is decided by
	// TimeOfDay.encodeFromDate.
	return (isLowerBoundFor (TimeOfDay.encodeFromDate (dateValue)));
    }


    /**
     * @param timeOfDay A time-of-day value to test.
     *
     * @return
     *   An indication of whether or not this bound, used as a lower bound,
     *   allows the specified time-of-day value.
     *
     * @throws NullPointerException
     *   <em>timeOfDay</em> is <code>null</code>.
     */
    public boolean isLowerBoundFor (TimeOfDay    timeOfDay)
        throws NullPointerException
    {
	return (isLowerBoundFor (timeOfDay.getEncodedValue()));
    }

	
    /**
     * @param timeOfDayValue An encoded time-of-day value to test.
     *
     * @return
     *   An indication of whether or not this bound, used as a lower bound,
     *   allows the specified time-of-day value.
     */
    public boolean isLowerBoundFor (long timeOfDayValue)
    {
	int diff = getValue().compareTimeTo (timeOfDayValue);

	// diff < 0 means the bound's time lies before the value; an equal time passes only for an
	// INCLUSIVE bound.
	return ( (diff < 0) ||
		 ((diff == 0) &&
		  (getType() == INCLUSIVE)) );
    }


    /**
     * @param dateValue A date/time value to test.
     *
     * @return
     *   An indication of whether or not this bound, used as an upper bound,
     *   allows the time-of-day portion of the specified date/time value.
     *
     * @throws NullPointerException
     *   <em>dateValue</em> is <code>null</code>.
     */
    public boolean isUpperBoundFor (Date     dateValue)
        throws NullPointerException
    {
	return (isUpperBoundFor (TimeOfDay.encodeFromDate (dateValue)));
    }


    /**
     * @param timeOfDay A time-of-day value to test.
     *
     * @return
     *   An indication of whether or not this bound, used as an upper bound,
     *   allows the specified time-of-day value.
     *
     * @throws NullPointerException
     *   <em>timeOfDay</em> is <code>null</code>.
     */
    public boolean isUpperBoundFor (TimeOfDay    timeOfDay)
        throws NullPointerException
    {
	return (isUpperBoundFor (timeOfDay.getEncodedValue()));
    }

	
    /**
     * @param timeOfDayValue An encoded time-of-day value to test.
     *
     * @return
     *   An indication of whether or not this bound, used as an upper bound,
     *   allows the specified time-of-day value.
     */
    public boolean isUpperBoundFor (long timeOfDayValue)
    {
	int diff = getValue().compareTimeTo (timeOfDayValue);

	// diff > 0 means the bound's time lies after the value; an equal time passes only for an
	// INCLUSIVE bound.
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
     *   equivalent and if they have equivalent time-of-day values.
     */
    public boolean equals (Object other)
    {
	if (! super.equals (other))
	    return (false);

	if (this == other)
	    return (true);
	// The cast relies on super.equals having returned false for anything that is not a
	// TimeOfDayBound.
	TimeOfDayBound otherInstance = (TimeOfDayBound) other;

	return ( (getValue().equals (otherInstance.getValue())) );
    }


    /**
     * @return A hash code for this instance.
     */
    public int hashCode()
    {
	// Uses the same value as equals, so equal bounds hash alike.
	return ( (super.hashCode()) ^
		 (getValue().hashCode()) );
    }


    /**
     * @return A description of this instance.
     */
    public String toString()
    {
	TimeOfDay value = getValue();

	return ( getClass().getName() + "={ " +
		 "timeOfDay=[ " + getValue() + " ]" +
		 ", type=[ " + getType() + " ] }" );
    }

}
