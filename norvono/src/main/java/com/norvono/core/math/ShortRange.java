/*
 * Immutable range of short values built from optional ShortBound ends, where a null end means
 * unbounded. The constructor rejects bounds that exclude each other. parse turns range text into
 * bounds by way of NumericRange.parseNumericRange and Short.parseShort, and the primitive contains
 * and checkValue avoid boxing. Five shared constants are registered in a lookup map so that
 * deserialization hands back the shared instance whenever an equal one exists.
 */
package com.norvono.core.math;

import com.norvono.core.util.BoundType;
import com.norvono.core.util.ConsistentHasher;

import java.io.InvalidObjectException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ShortRange extends NumericRange implements Serializable,
                                                              BoundType.Constants,
                                                              ConsistentHasher
{
    /**
     * Unbounded on both sides, so it contains every short.
     */
    public static final ShortRange ALL         = new ShortRange();

    /**
     * Ends just below zero: -1 is contained and 0 is not.
     */
    public static final ShortRange NEGATIVE     =
            new ShortRange
            (
                null,
                new ShortBound((short) 0, EXCLUSIVE)
            );


    public static final ShortRange NON_NEGATIVE =
            new ShortRange
            (
                new ShortBound((short) 0, INCLUSIVE),
                null
            );

    public static final ShortRange POSITIVE     =
            new ShortRange
            (
                new ShortBound((short) 0, EXCLUSIVE),
                null
            );

    public static final ShortRange NON_POSITIVE =
            new ShortRange
            (
                null,
                new ShortBound((short) 0, INCLUSIVE)
            );


    /**
     * Keyed by range equality, so any ShortRange equal to one of the constants finds that
     * constant. Only readResolve reads it.
     */
    private static Map knownInstanceMap = new HashMap();

    static
    {
        knownInstanceMap.put(ALL,         ALL);
        knownInstanceMap.put(NEGATIVE,    NEGATIVE);
        knownInstanceMap.put(NON_NEGATIVE, NON_NEGATIVE);
        knownInstanceMap.put(POSITIVE,    POSITIVE);
        knownInstanceMap.put(NON_POSITIVE, NON_POSITIVE);
        // Replaced by a read-only view after filling, so the set of known instances cannot change
        // later.
        knownInstanceMap = Collections.unmodifiableMap(knownInstanceMap);
    }

    private ShortBound lowerBound;
    private ShortBound upperBound;

    /**
     * Instances of this class are immutable.
     */

    public ShortRange ()
    {
        this(null, null);
    }

    public ShortRange (ShortBound lowerBound, ShortBound upperBound)
            throws InvalidNumericRangeException
    {
        // Throws only when both bounds are present, their values differ and they do not accept
        // each other's value. For example, lower [10 with upper 5] fails because 5 is not above
        // 10, while (3, 4) passes even though no short lies strictly between them. Equal values
        // such as (5, 5) are always allowed and give an empty range.
        if
        (
            (lowerBound != null) &&
            (upperBound != null) &&
            (lowerBound.getValue() != upperBound.getValue()) &&
            (lowerBound.isLowerBoundFor(upperBound.getValue()) &&
                upperBound.isUpperBoundFor(lowerBound.getValue())) == false
        )
        {
            throw (new InvalidNumericRangeException
                            ("The specified lower bound and upper bound"
                             + " cannot be used together because they do"
                             + " not define a valid or empty range."
                             + "  lowerBound=[ " + lowerBound + " ],"
                             + " upperBound=[ " + upperBound + " ]"));
        }
        else
        {
            this.lowerBound = lowerBound;
            this.upperBound = upperBound;
        }
    }
										/**
     * @see NumericRange#getLowerNumericBound
     * @see #getLowerBound
     */

    public NumericBound getLowerNumericBound ()
    {
        return (this.getLowerBound());
    }

		/**
     * @see NumericRange#getUpperNumericBound
     * @see #getUpperBound
     */

    public NumericBound getUpperNumericBound ()
    {
        return (this.getUpperBound());
    }

    public ShortBound getLowerBound ()
    {
        return (this.lowerBound);
    }

    public ShortBound getUpperBound ()
    {
        return (this.upperBound);
    }

    /**
     * @see NumericRange#contains(Number)
     */

    public boolean contains (short value)
    {
		// Same rule as NumericRange.contains, but it calls the primitive bound checks directly.
		if (lowerBound != null && !lowerBound.isLowerBoundFor(value))
            return (false);
        else if (upperBound != null && !upperBound.isUpperBoundFor(value))
            return (false);
        else
            return (true);
    }

		/**
     * @see NumericRange#checkValue(Number)
     */

    public int checkValue (short value)
    {
		// The lower bound is checked first, so a value that fails both sides reports -1.
		if (lowerBound != null && !lowerBound.isLowerBoundFor(value))
            return (-1);
        else if (upperBound != null && !upperBound.isUpperBoundFor(value))
            return (1);
        else
            return (0);
    }

    public static ShortRange parse (String text)
            throws NullPointerException,
                   NumericRangeFormatException,
                   InvalidNumericRangeException
    {
        return (parse(text, 10));
    }

    /**
     * Parses the bound values using the specified radix.
     *
     * @see #parse
     */

    public static ShortRange parse (String text, int radix)
            throws NullPointerException,
                   NumericRangeFormatException,
                   InvalidNumericRangeException
    {
        Object[]   parsed     = parseNumericRange(text);
        ShortBound lowerBound = null;

        // A null type marks an INFINITY side, which stays a null bound.
        if (parsed[0] != null)
        {
            try
            {
                // Values outside the short range, such as "40000" in base 10, also raise
                // NumberFormatException and are reported as format errors.
                short     value = Short.parseShort(parsed[1].toString(), radix);
                BoundType type  = (BoundType) parsed[0];

                lowerBound = new ShortBound(value, type);
            }
            catch (NumberFormatException e)
            {
                throw (new NumericRangeFormatException
                                ("The specified text is not properly"
                                 + " formatted for a ShortRange."
                                 + "  The numeric value of the lower bound"
                                 + " cannot be parsed.  text=[ " + text + " ],"
                                 + " reason=[ " + e + " ]"));
            }
        }

        ShortBound upperBound = null;

        if (parsed[3] != null)
        {
            try
            {
                short     value = Short.parseShort(parsed[2].toString(), radix);
                BoundType type  = (BoundType) parsed[3];

                upperBound = new ShortBound(value, type);
            }
            catch (NumberFormatException e)
            {
                throw (new NumericRangeFormatException
                                ("The specified text is not properly"
                                 + " formatted for a ShortRange."
                                 + "  The numeric value of the upper bound"
                                 + " cannot be parsed.  text=[ " + text + " ],"
                                 + " reason=[ " + e + " ]"));
            }
        }

        // Parsed bounds still pass through the constructor check, so "[10, 5]" ends in
        // InvalidNumericRangeException rather than a format error.
        return (new ShortRange(lowerBound, upperBound));
    }

    /**
     * Replaces a deserialized instance with the matching shared constant.
     */

    private Object readResolve ()
            throws InvalidObjectException
    {
        // Lookup by equality lets a deserialized copy of [0, INFINITY) resolve to NON_NEGATIVE. A
        // range that matches no constant is kept as read.
        Object result = knownInstanceMap.get(this);

        return ((result == null) ? this : result);
    }
}
