/*
 * Compares the time-of-day of two values that may each be a TimeOfDay or a Date, in any mix;
 * doCompare picks one of four comparison calls from the runtime types, and the direction flag goes
 * to the superclass.
 */
package com.norvono.core.time;

import com.norvono.core.util.AbstractComparator;

import java.util.Comparator;
import java.util.Date;

/**
 * An implementation of the Comparator interface comparing the
 * time-of-day of TimeOfDay and Date values.
 */
public class TimeOfDayComparator
    extends AbstractComparator
    implements Comparator
{
    public static final TimeOfDayComparator ASCENDING =
        new TimeOfDayComparator (true);
    public static final TimeOfDayComparator DESCENDING =
        new TimeOfDayComparator (false);

    public TimeOfDayComparator()
    {
        this(true);
    }
    public TimeOfDayComparator( boolean isAscending )
    {
        super(isAscending);
    }

    protected int doCompare( Object v1, Object v2 )
    {
        //  value1 is TimeOfDay or Date
        //  value2 is TimeOfDay or Date
        int cmp = 0;
        // Only the TimeOfDay type is tested for; any other object is cast to Date, so an unrelated
        // type throws a ClassCastException.
        if (v1 instanceof TimeOfDay) {
            TimeOfDay val1 = (TimeOfDay) v1;
            if (v2 instanceof TimeOfDay) {
                TimeOfDay val2 = (TimeOfDay) v2;
                cmp = val1.compareTimeTo (val2);
            } else {
                Date val2 = (Date) v2;
                cmp = val1.compareTimeTo (val2);
            }
        } else {
            // With a Date first, the static TimeOfDay.compareTime is used because java.util.Date
            // has no compareTimeTo method.
            Date val1 = (Date) v1;
            if (v2 instanceof TimeOfDay) {
                TimeOfDay val2 = (TimeOfDay) v2;
                cmp = TimeOfDay.compareTime (val1, val2);
            } else {
                Date val2 = (Date) v2;
                cmp = TimeOfDay.compareTime (val1, val2);
            }
        }
        return cmp;
    }
}
