/*
 * Checks TimeUtilities parsing, formatting and comparing of dates and SQL timestamps and that the
 * dates it returns refuse setTime, then checks that a TimeOfDayRange whose start is later than its
 * end wraps past midnight and that malformed range text is rejected. TemporalRange is checked with
 * millisecond bounds and refuses a lower bound above its upper bound.
 */
package com.norvono.core.time;

import static org.junit.Assert.*;

import com.norvono.core.util.BoundType;

import java.sql.Timestamp;
import java.util.Date;

import org.junit.Test;

public class TimeTest
{
    @Test
    public void datesParseFormatAndStayUnmodifiable()
    {
        Date date = TimeUtilities.parseDate("2024-03-15 10:20:30");
        // Formatting then parsing must give back an equal Date, so no precision finer than the
        // text carries is lost.
        assertEquals(date, TimeUtilities.parseDate(TimeUtilities.formatDate(date)));
        assertTrue(TimeUtilities.isUnmodifiable(date));
        try { date.setTime(0); fail(); } catch (UnsupportedOperationException expected) { }

        Timestamp stamp = TimeUtilities.parseSQLTimestamp("2024-03-15 10:20:30.5");
        // The .5 fraction is 500 ms, so compare returns 0 for the Timestamp and a plain Date 500
        // ms after the parsed date.
        assertEquals(0, TimeUtilities.compare(stamp, new Date(date.getTime() + 500)));
        try { TimeUtilities.parseDate("15th of March"); fail(); } catch (IllegalArgumentException expected) { }
    }

    @Test
    public void timeOfDayRangesMayWrapMidnight() throws Exception
    {
        TimeOfDay evening = TimeOfDay.parse("22:30:15");
        assertEquals(22, evening.getHours());
        assertEquals(30, evening.getMinutes());

        // Start 22:00 is after end 06:00, so the range wraps midnight: it holds 22:30:15 and
        // 05:59, leaves out 06:00 because of the closing parenthesis, and leaves out noon.
        TimeOfDayRange night = TimeOfDayRange.parse("[22:00, 06:00)");
        assertTrue(night.contains(evening));
        assertTrue(night.contains(TimeOfDay.parse("05:59")));
        assertFalse(night.contains(TimeOfDay.parse("06:00")));
        assertFalse(night.contains(TimeOfDay.NOON));
        assertTrue(TimeOfDayRange.AM.contains(TimeOfDay.MIDNIGHT));

        // Each string breaks one rule: a dash instead of brackets and a comma, a brace instead of
        // a bracket, and a word where a time must be.
        for (String bad : new String[] { "22:00-06:00", "{22:00, 06:00)", "[22:00, noon)" })
        {
            try { TimeOfDayRange.parse(bad); fail(bad); } catch (TimeOfDayRangeFormatException expected) { }
        }
    }

    @Test
    public void temporalRangesCheckDatesAndRefuseInvertedBounds()
    {
        // Bounds are epoch milliseconds: 1000 included and 2000 excluded, so 999 and 2000 are both
        // outside.
        TemporalRange range = new TemporalRange(new TemporalBound(1000L, BoundType.INCLUSIVE),
                                                new TemporalBound(2000L, BoundType.EXCLUSIVE));
        assertTrue(range.contains(new Date(1000)));
        assertFalse(range.contains(new Date(2000)));
        // checkValue gives -1 for a value below the range.
        assertEquals(-1, range.checkValue(new Date(999)));
        assertTrue(TemporalRange.AFTER_EPOCH.contains(new Date()));
        try
        {
            // The inverted bounds are refused when the range is built, not later when it is used.
            new TemporalRange(new TemporalBound(2000L, BoundType.INCLUSIVE), new TemporalBound(1000L, BoundType.INCLUSIVE));
            fail();
        }
        catch (InvalidTemporalRangeException expected) { }
    }
}
