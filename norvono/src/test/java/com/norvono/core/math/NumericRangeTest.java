/*
 * Checks interval text parsing for numeric ranges: "[" and "]" include the bound, "(" and ")"
 * exclude it, and INFINITY leaves an end unbounded. It also checks that malformed or inverted text
 * is refused.
 */
package com.norvono.core.math;

import static org.junit.Assert.*;

import java.math.BigDecimal;

import org.junit.Test;

public class NumericRangeTest
{
    @Test
    public void rangesParsedFromTextContainTheirValues() throws Exception
    {
        IntegerRange range = IntegerRange.parse("[1, 5)");
        assertTrue(range.contains(1));
        assertTrue(range.contains(4));
        assertFalse(range.contains(5));
        assertFalse(range.contains(0));
        // checkValue gives -1 below the range and 1 above it. Here 0 is below [1, 5), and 5 sits
        // on the excluded upper bound.
        assertEquals(-1, range.checkValue(0));
        assertEquals(1, range.checkValue(5));
        // The toString output parses back to an equal range.
        assertEquals(range, IntegerRange.parse(range.toString()));

        DoubleRange open = DoubleRange.parse("(0.5, INFINITY)");
        assertFalse(open.contains(0.5));
        assertTrue(open.contains(1e300));
        // "-INFINITY" leaves the lower end unbounded, so even the smallest long is inside.
        assertTrue(LongRange.parse("[-INFINITY, 10]").contains(Long.MIN_VALUE));

        BigDecimalRange money = BigDecimalRange.parse("[0.00, 100.00]");
        assertTrue(money.contains(new BigDecimal("100.00")));
        assertFalse(money.contains(new BigDecimal("100.01")));
    }

    @Test
    public void malformedOrInvertedRangesAreRefused() throws Exception
    {
        // Each entry lacks a bracket, uses a wrong separator or bracket, has a non-number, has
        // three bounds, or has an empty bound.
        String[] malformed = { "1, 5", "[1; 5]", "[1, 5", "<1, 5]", "[one, 5]", "[1, 5, 9]", "[, 5]" };
        for (String text : malformed)
        {
            try
            {
                IntegerRange.parse(text);
                fail("accepted " + text);
            }
            catch (NumericRangeFormatException expected)
            {
            }
        }
        try
        {
            // This text is well formed but its lower bound is above its upper bound, which gives a
            // different exception.
            IntegerRange.parse("[5, 1]");
            fail("accepted an inverted range");
        }
        catch (InvalidNumericRangeException expected)
        {
        }
    }
}
