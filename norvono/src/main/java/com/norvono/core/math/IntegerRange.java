/*
 * Represents an interval of int values whose two ends are each either null, giving no limit on
 * that side, or an IntegerBound that is inclusive or exclusive. The constructor refuses ends that
 * contradict each other, contains and checkValue test a value against whichever ends exist, and
 * parse reads a range from text in any radix through the inherited parseNumericRange. Five common
 * ranges are shared constants, and readResolve swaps deserialized equals back to them.
 */
package com.norvono.core.math;

import com.norvono.core.util.BoundType;
import com.norvono.core.util.ConsistentHasher;

import java.io.InvalidObjectException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class IntegerRange extends NumericRange implements Serializable,
        BoundType.Constants, ConsistentHasher {

    /**
     * No ends are set, so every int is contained.
     */
    public static final IntegerRange ALL = new IntegerRange();
    public static final IntegerRange NEGATIVE = new IntegerRange(null,
            new IntegerBound(0, IntegerRange.EXCLUSIVE));
    public static final IntegerRange NON_NEGATIVE = new IntegerRange(
            new IntegerBound(0, IntegerRange.INCLUSIVE), null);
    public static final IntegerRange POSITIVE = new IntegerRange(new IntegerBound(
            0, IntegerRange.EXCLUSIVE), null);
    public static final IntegerRange NON_POSITIVE = new IntegerRange(null,
            new IntegerBound(0, IntegerRange.INCLUSIVE));

    /**
     * Identity map from each shared constant to itself, queried by readResolve with an equal
     * deserialized range.
     */
    private static Map knownInstanceMap;

    static {
        // The constants appear earlier in the class, so they are already constructed when this
        // block stores them; the map is then frozen as unmodifiable.
        knownInstanceMap = new HashMap();
        knownInstanceMap.put(ALL, ALL);
        knownInstanceMap.put(NEGATIVE, NEGATIVE);
        knownInstanceMap.put(NON_NEGATIVE, NON_NEGATIVE);
        knownInstanceMap.put(POSITIVE, POSITIVE);
        knownInstanceMap.put(NON_POSITIVE, NON_POSITIVE);
        knownInstanceMap = Collections.unmodifiableMap(knownInstanceMap);
    }

    private IntegerBound lowerBound;
    private IntegerBound upperBound;

    public IntegerRange() {
        this(null, null);
    }

    public IntegerRange(IntegerBound lowerBound, IntegerBound upperBound)
            throws InvalidNumericRangeException {
        super();
        // Throws only if both ends are present with different values and either end rejects the
        // other's value, e.g. lower 10 inclusive with upper 4 inclusive. Equal values are never
        // checked, and lower 1 exclusive with upper 2 exclusive passes too, so ranges holding no
        // integers are allowed.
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

    public IntegerBound getLowerBound() {
        return lowerBound;
    }

    public IntegerBound getUpperBound() {
        return upperBound;
    }

    /**
     * A null end leaves its side open; the value has to satisfy each end that is set.
     */
    public boolean contains(int value) {
        if ((lowerBound != null) && (!lowerBound.isLowerBoundFor(value))) {
            return false;
        }
        if ((upperBound != null) && (!upperBound.isUpperBoundFor(value))) {
            return false;
        }
        return true;
    }

    /**
     * Gives -1 when the value is too small, 1 when too large, 0 when inside. With ends 5 exclusive
     * and 5 exclusive, 5 fails the lower test first and returns -1.
     */
    public int checkValue(int value) {
        if ((lowerBound != null) && (!lowerBound.isLowerBoundFor(value))) {
            return -1;
        }
        if ((upperBound != null) && (!upperBound.isUpperBoundFor(value))) {
            return 1;
        }
        return 0;
    }

    public static IntegerRange parse(String text) throws NullPointerException,
            NumericRangeFormatException, InvalidNumericRangeException {
        // Decimal is assumed; parse(text, 16) would read "ff" as 255.
        return parse(text, 10);
    }

    public static IntegerRange parse(String text, int radix)
            throws NullPointerException, NumericRangeFormatException,
            InvalidNumericRangeException {
        // Element 0 is the lower type and 1 its digits, element 3 the upper type and 2 its digits;
        // a null type leaves that end unbounded.
        Object[] parsedRange = parseNumericRange(text);
        IntegerBound lowerBound = null;
        if (parsedRange[0] != null) {
            try {
                int value = Integer
                        .parseInt(parsedRange[1].toString(), radix);
                BoundType type = (BoundType) parsedRange[0];
                lowerBound = new IntegerBound(value, type);
            } catch (NumberFormatException e) {
                throw new NumericRangeFormatException("The specified text is "
                        + "not properly formatted for a IntegerRange.  The "
                        + "numeric value of the lower bound cannot be parsed."
                        + "  text=[ " + text + " ], reason=[ " + e + " ]");
            }
        }
        IntegerBound upperBound = null;
        if (parsedRange[3] != null) {
            try {
                int value = Integer
                        .parseInt(parsedRange[2].toString(), radix);
                BoundType type = (BoundType) parsedRange[3];
                upperBound = new IntegerBound(value, type);
            } catch (NumberFormatException e) {
                throw new NumericRangeFormatException("The specified text is "
                        + "not properly formatted for a IntegerRange.  The "
                        + "numeric value of the upper bound cannot be parsed."
                        + "  text=[ " + text + " ], reason=[ " + e + " ]");
            }
        }
        // The constructor still checks the two ends, so parsed but contradictory ends throw
        // InvalidNumericRangeException.
        return new IntegerRange(lowerBound, upperBound);
    }

    /**
     * Hook used by Java serialization after reading: returns the equal shared constant if there is
     * one so identity with ALL and the others survives, otherwise this object.
     */
    private Object readResolve() throws InvalidObjectException {
        Object o = knownInstanceMap.get(this);
        if (o == null) {
            o = this;
        }
        return o;
    }

}
