/*
 * Represents an interval of long values whose ends are each either null, leaving that side
 * unbounded, or a LongBound that is inclusive or exclusive. The constructor refuses ends that
 * conflict, contains and checkValue compare a value with each present end, and parse reads a range
 * from text in a chosen radix using the inherited parseNumericRange. Five common ranges are shared
 * constants that readResolve restores when equal copies are deserialized.
 */
package com.norvono.core.math;

import com.norvono.core.util.BoundType;
import com.norvono.core.util.ConsistentHasher;

import java.io.InvalidObjectException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class LongRange extends NumericRange implements Serializable,
        BoundType.Constants, ConsistentHasher {

    /**
     * Both ends are null, so any long is inside this range.
     */
    public static final LongRange ALL = new LongRange();
    public static final LongRange NEGATIVE = new LongRange(null,
            new LongBound(0, LongRange.EXCLUSIVE));
    public static final LongRange NON_NEGATIVE = new LongRange(
            new LongBound(0, LongRange.INCLUSIVE), null);
    public static final LongRange POSITIVE = new LongRange(new LongBound(
            0, LongRange.EXCLUSIVE), null);
    public static final LongRange NON_POSITIVE = new LongRange(null,
            new LongBound(0, LongRange.INCLUSIVE));

    /**
     * Maps each shared constant onto itself so readResolve can swap an equal deserialized range
     * for the canonical object.
     */
    private static Map knownInstanceMap;

    static {
        // Static initialization runs top to bottom, so the constants above exist before they are
        // stored; afterwards the map is wrapped as unmodifiable.
        knownInstanceMap = new HashMap();
        knownInstanceMap.put(ALL, ALL);
        knownInstanceMap.put(NEGATIVE, NEGATIVE);
        knownInstanceMap.put(NON_NEGATIVE, NON_NEGATIVE);
        knownInstanceMap.put(POSITIVE, POSITIVE);
        knownInstanceMap.put(NON_POSITIVE, NON_POSITIVE);
        knownInstanceMap = Collections.unmodifiableMap(knownInstanceMap);
    }

    private LongBound lowerBound;
    private LongBound upperBound;

    public LongRange() {
        this(null, null);
    }

    public LongRange(LongBound lowerBound, LongBound upperBound)
            throws InvalidNumericRangeException {
        super();
        // Applies only when both ends exist and their values differ; then the lower end must admit
        // the upper value and the upper end the lower value. Lower 8 inclusive with upper 2
        // exclusive throws. Equal values skip the check, so a range from 3 exclusive to 3
        // exclusive is created empty.
        if ((lowerBound != null) && (upperBound != null)
                && (lowerBound.getValue() != upperBound.getValue())
                && ((!lowerBound.isLowerBoundFor(upperBound.getValue())) || (!upperBound
                        .isUpperBoundFor(lowerBound.getValue())))) {
            throw new InvalidNumericRangeException(
                    "The specified lower bound and upper bound cannot be used "
                            + "together because they do not define a valid or "
                            + "empty range.  lowerBound=[ " + lowerBound
                            + " ], upperBound=[ " + upperBound + " ]");
        }
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    public NumericBound getLowerNumericBound() {
        return getLowerBound();
    }

    public NumericBound getUpperNumericBound() {
        return getUpperBound();
    }

    public LongBound getLowerBound() {
        return lowerBound;
    }

    public LongBound getUpperBound() {
        return upperBound;
    }

    /**
     * A null end is no constraint; otherwise the value must pass the corresponding bound test.
     */
    public boolean contains(long value) {
        if ((lowerBound != null) && (!lowerBound.isLowerBoundFor(value))) {
            return false;
        }
        if ((upperBound != null) && (!upperBound.isUpperBoundFor(value))) {
            return false;
        }
        return true;
    }

    /**
     * Reports -1 for a value under the lower end, 1 for one over the upper end, 0 when contained.
     * Lower is tested before upper, so in an empty range whose ends are both 3 exclusive, 3 gives
     * -1.
     */
    public int checkValue(long value) {
        if ((lowerBound != null) && (!lowerBound.isLowerBoundFor(value))) {
            return -1;
        }
        if ((upperBound != null) && (!upperBound.isUpperBoundFor(value))) {
            return 1;
        }
        return 0;
    }

    public static LongRange parse(String text) throws NullPointerException,
            NumericRangeFormatException, InvalidNumericRangeException {
        // Uses base 10; parse(text, 2) would read "101" as 5.
        return parse(text, 10);
    }

    public static LongRange parse(String text, int radix)
            throws NullPointerException, NumericRangeFormatException,
            InvalidNumericRangeException {
        // Position 0 is the lower type with its digits at 1, position 3 the upper type with its
        // digits at 2; a null type leaves that side unbounded.
        Object[] parsedRange = parseNumericRange(text);
        LongBound lowerBound = null;
        if (parsedRange[0] != null) {
            try {
                long value = Long.parseLong(parsedRange[1].toString(), radix);
                BoundType type = (BoundType) parsedRange[0];
                lowerBound = new LongBound(value, type);
            } catch (NumberFormatException e) {
                throw new NumericRangeFormatException("The specified text is "
                        + "not properly formatted for a LongRange.  The "
                        + "numeric value of the lower bound cannot be parsed."
                        + "  text=[ " + text + " ], reason=[ " + e + " ]");
            }
        }
        LongBound upperBound = null;
        if (parsedRange[3] != null) {
            try {
                long value = Long.parseLong(parsedRange[2].toString(), radix);
                BoundType type = (BoundType) parsedRange[3];
                upperBound = new LongBound(value, type);
            } catch (NumberFormatException e) {
                throw new NumericRangeFormatException("The specified text is "
                        + "not properly formatted for a LongRange.  The "
                        + "numeric value of the upper bound cannot be parsed."
                        + "  text=[ " + text + " ], reason=[ " + e + " ]");
            }
        }
        // Construction repeats the consistency check, so text whose ends conflict ends in
        // InvalidNumericRangeException.
        return new LongRange(lowerBound, upperBound);
    }

    /**
     * Serialization calls this after reading; an equal shared constant is returned instead of the
     * copy so == tests against the constants still hold, otherwise the copy is kept.
     */
    private Object readResolve() throws InvalidObjectException {
        Object o = knownInstanceMap.get(this);
        if (o == null) {
            o = this;
        }
        return o;
    }

}
