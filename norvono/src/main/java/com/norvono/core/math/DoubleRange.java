/*
 * Represents an interval of double values whose two ends are each either null, meaning unbounded
 * on that side, or a DoubleBound that is inclusive or exclusive. The constructor rejects pairs of
 * ends that contradict each other. contains and checkValue test a value against each present end,
 * and parse builds a range from text split by the inherited parseNumericRange. Five common ranges
 * are shared constants, and readResolve maps deserialized copies back onto them.
 */
package com.norvono.core.math;

import com.norvono.core.util.BoundType;
import com.norvono.core.util.ConsistentHasher;

import java.io.InvalidObjectException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class DoubleRange extends NumericRange implements Serializable,
        BoundType.Constants, ConsistentHasher {

    /**
     * Both ends are null, so contains returns true and checkValue returns 0 for any double.
     */
    public static final DoubleRange ALL = new DoubleRange();
    public static final DoubleRange NEGATIVE = new DoubleRange(null,
            new DoubleBound(0, DoubleRange.EXCLUSIVE));
    public static final DoubleRange NON_NEGATIVE = new DoubleRange(
            new DoubleBound(0, DoubleRange.INCLUSIVE), null);
    public static final DoubleRange POSITIVE = new DoubleRange(new DoubleBound(
            0, DoubleRange.EXCLUSIVE), null);
    public static final DoubleRange NON_POSITIVE = new DoubleRange(null,
            new DoubleBound(0, DoubleRange.INCLUSIVE));

    /**
     * Maps each shared constant to itself, so readResolve can find the canonical instance equal to
     * a freshly deserialized range.
     */
    private static Map knownInstanceMap;

    static {
        // The constants are declared above this block, so static initialization has already built
        // them when they are put here; the map is then wrapped unmodifiable.
        knownInstanceMap = new HashMap();
        knownInstanceMap.put(ALL, ALL);
        knownInstanceMap.put(NEGATIVE, NEGATIVE);
        knownInstanceMap.put(NON_NEGATIVE, NON_NEGATIVE);
        knownInstanceMap.put(POSITIVE, POSITIVE);
        knownInstanceMap.put(NON_POSITIVE, NON_POSITIVE);
        knownInstanceMap = Collections.unmodifiableMap(knownInstanceMap);
    }

    private DoubleBound lowerBound;
    private DoubleBound upperBound;

    public DoubleRange() {
        this(null, null);
    }

    public DoubleRange(DoubleBound lowerBound, DoubleBound upperBound)
            throws InvalidNumericRangeException {
        super();
        // Throws only when both ends are present and their values differ; each end must then
        // accept the other's value. E.g. lower 5 inclusive with upper 3 inclusive fails because
        // the lower bound does not admit 3. Equal values skip the check, so lower 5 exclusive with
        // upper 5 exclusive is kept as an empty range.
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

    public DoubleBound getLowerBound() {
        return lowerBound;
    }

    public DoubleBound getUpperBound() {
        return upperBound;
    }

    /**
     * A null end places no limit on its side; the value must satisfy each end that is present.
     */
    public boolean contains(double value) {
        if ((lowerBound != null) && (!lowerBound.isLowerBoundFor(value))) {
            return false;
        }
        if ((upperBound != null) && (!upperBound.isUpperBoundFor(value))) {
            return false;
        }
        return true;
    }

    /**
     * Returns -1 below the lower end, 1 above the upper end, and 0 when contained. The lower end
     * is tested first, so in the empty range with both ends exclusive at 5 the value 5 fails it
     * and yields -1.
     */
    public int checkValue(double value) {
        if ((lowerBound != null) && (!lowerBound.isLowerBoundFor(value))) {
            return -1;
        }
        if ((upperBound != null) && (!upperBound.isUpperBoundFor(value))) {
            return 1;
        }
        return 0;
    }

    public static DoubleRange parse(String text) throws NullPointerException,
            NumericRangeFormatException, InvalidNumericRangeException {
        // Slot 0 holds the lower bound's type and slot 1 its text, slot 3 the upper type and slot
        // 2 its text; a null type leaves that end unbounded.
        Object[] parsedRange = parseNumericRange(text);
        DoubleBound lowerBound = null;
        if (parsedRange[0] != null) {
            try {
                double value = Double.parseDouble(parsedRange[1].toString());
                BoundType type = (BoundType) parsedRange[0];
                lowerBound = new DoubleBound(value, type);
            } catch (NumberFormatException e) {
                throw new NumericRangeFormatException("The specified text is "
                        + "not properly formatted for a DoubleRange.  The "
                        + "numeric value of the lower bound cannot be parsed."
                        + "  text=[ " + text + " ], reason=[ " + e + " ]");
            }
        }
        DoubleBound upperBound = null;
        if (parsedRange[3] != null) {
            try {
                double value = Double.parseDouble(parsedRange[2].toString());
                BoundType type = (BoundType) parsedRange[3];
                upperBound = new DoubleBound(value, type);
            } catch (NumberFormatException e) {
                throw new NumericRangeFormatException("The specified text is "
                        + "not properly formatted for a DoubleRange.  The "
                        + "numeric value of the upper bound cannot be parsed."
                        + "  text=[ " + text + " ], reason=[ " + e + " ]");
            }
        }
        // The constructor's consistency check still applies, so well-formed text with
        // contradictory ends throws InvalidNumericRangeException.
        return new DoubleRange(lowerBound, upperBound);
    }

    /**
     * Called by Java serialization after an object is read; an equal shared constant replaces the
     * copy so identity comparisons with ALL or POSITIVE keep working, otherwise the copy itself is
     * returned.
     */
    private Object readResolve() throws InvalidObjectException {
        Object o = knownInstanceMap.get(this);
        if (o == null) {
            o = this;
        }
        return o;
    }

}
