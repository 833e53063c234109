/*
 * Represents an interval of float values whose two ends are each either null, leaving that side
 * open, or a FloatBound marked inclusive or exclusive. Construction checks that the two ends
 * agree, contains and checkValue compare a value against each end present, and parse turns text
 * into a range through the inherited parseNumericRange. Five frequent ranges are shared constants
 * that readResolve restores after deserialization.
 */
package com.norvono.core.math;

import com.norvono.core.util.BoundType;
import com.norvono.core.util.ConsistentHasher;

import java.io.InvalidObjectException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FloatRange extends NumericRange implements Serializable,
        BoundType.Constants, ConsistentHasher {

    /**
     * Neither end is set, so every float passes contains, NaN included.
     */
    public static final FloatRange ALL = new FloatRange();
    public static final FloatRange NEGATIVE = new FloatRange(null,
            new FloatBound(0, FloatRange.EXCLUSIVE));
    public static final FloatRange NON_NEGATIVE = new FloatRange(
            new FloatBound(0, FloatRange.INCLUSIVE), null);
    public static final FloatRange POSITIVE = new FloatRange(new FloatBound(0,
            FloatRange.EXCLUSIVE), null);
    public static final FloatRange NON_POSITIVE = new FloatRange(null,
            new FloatBound(0, FloatRange.INCLUSIVE));

    /**
     * Lookup table from each shared constant to itself, used by readResolve to find the canonical
     * instance equal to a deserialized range.
     */
    private static Map knownInstanceMap;

    static {
        // Runs after the constants above are built, since static initializers execute in
        // declaration order; the filled map is then made unmodifiable.
        knownInstanceMap = new HashMap();
        knownInstanceMap.put(ALL, ALL);
        knownInstanceMap.put(NEGATIVE, NEGATIVE);
        knownInstanceMap.put(NON_NEGATIVE, NON_NEGATIVE);
        knownInstanceMap.put(POSITIVE, POSITIVE);
        knownInstanceMap.put(NON_POSITIVE, NON_POSITIVE);
        knownInstanceMap = Collections.unmodifiableMap(knownInstanceMap);
    }

    private FloatBound lowerBound;
    private FloatBound upperBound;

    public FloatRange() {
        this(null, null);
    }

    public FloatRange(FloatBound lowerBound, FloatBound upperBound)
            throws InvalidNumericRangeException {
        super();
        // Checks only when both ends exist and hold different values; each end must then admit the
        // other's value. Lower 2 exclusive with upper 1 inclusive fails since 1 is not above 2.
        // Equal values bypass the test, so an empty range like 0 exclusive to 0 exclusive is
        // accepted.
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

    public FloatBound getLowerBound() {
        return lowerBound;
    }

    public FloatBound getUpperBound() {
        return upperBound;
    }

    /**
     * A missing end means no restriction on that side; a value must pass every end that is
     * present.
     */
    public boolean contains(float value) {
        if ((lowerBound != null) && (!lowerBound.isLowerBoundFor(value))) {
            return false;
        }
        if ((upperBound != null) && (!upperBound.isUpperBoundFor(value))) {
            return false;
        }
        return true;
    }

    /**
     * Yields -1 when the lower end rejects the value, 1 when the upper end rejects it, and 0
     * otherwise. Because the lower end is tested first, a value rejected by both, as 0f in the
     * range 0 exclusive to 0 exclusive, gives -1.
     */
    public int checkValue(float value) {
        if ((lowerBound != null) && (!lowerBound.isLowerBoundFor(value))) {
            return -1;
        }
        if ((upperBound != null) && (!upperBound.isUpperBoundFor(value))) {
            return 1;
        }
        return 0;
    }

    public static FloatRange parse(String text) throws NullPointerException,
            NumericRangeFormatException, InvalidNumericRangeException {
        // Index 0 is the lower type and 1 its text, index 3 the upper type and 2 its text; a null
        // type means that end stays unbounded.
        Object[] parsedRange = parseNumericRange(text);
        FloatBound lowerBound = null;
        if (parsedRange[0] != null) {
            try {
                float value = Float.parseFloat(parsedRange[1].toString());
                BoundType type = (BoundType) parsedRange[0];
                lowerBound = new FloatBound(value, type);
            } catch (NumberFormatException e) {
                throw new NumericRangeFormatException("The specified text is "
                        + "not properly formatted for a FloatRange.  The "
                        + "numeric value of the lower bound cannot be parsed."
                        + "  text=[ " + text + " ], reason=[ " + e + " ]");
            }
        }
        FloatBound upperBound = null;
        if (parsedRange[3] != null) {
            try {
                float value = Float.parseFloat(parsedRange[2].toString());
                BoundType type = (BoundType) parsedRange[3];
                upperBound = new FloatBound(value, type);
            } catch (NumberFormatException e) {
                throw new NumericRangeFormatException("The specified text is "
                        + "not properly formatted for a FloatRange.  The "
                        + "numeric value of the upper bound cannot be parsed."
                        + "  text=[ " + text + " ], reason=[ " + e + " ]");
            }
        }
        // Going through the constructor keeps its consistency rule, so parsed ends that contradict
        // each other raise InvalidNumericRangeException.
        return new FloatRange(lowerBound, upperBound);
    }

    /**
     * Invoked by serialization after reading; an equal shared constant is returned in place of the
     * copy so == checks against constants hold, and any other range returns itself.
     */
    private Object readResolve() throws InvalidObjectException {
        Object o = knownInstanceMap.get(this);
        if (o == null) {
            o = this;
        }
        return o;
    }

}
