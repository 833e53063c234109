/*
 * Holds one int endpoint with an inclusive or exclusive type and decides whether a value falls on
 * the permitted side, converting Number arguments to int first.
 */
package com.norvono.core.math;

import com.norvono.core.util.BoundType;
import com.norvono.core.util.ConsistentHasher;

import java.io.Serializable;

public final class IntegerBound extends NumericBound implements BoundType.Constants,
        Serializable, ConsistentHasher {

    public static final IntegerBound ZERO_INCLUSIVE = new IntegerBound(0,
            IntegerBound.INCLUSIVE);
    public static final IntegerBound ZERO_EXCLUSIVE = new IntegerBound(0,
            IntegerBound.EXCLUSIVE);
    public static final IntegerBound ONE_INCLUSIVE = new IntegerBound(1,
            IntegerBound.INCLUSIVE);
    public static final IntegerBound ONE_EXCLUSIVE = new IntegerBound(1,
            IntegerBound.EXCLUSIVE);

    private int value;
    /**
     * Boxed once when constructed, so getNumericValue gives back the same Integer object every
     * time.
     */
    private Integer objectValue;

    public IntegerBound(int value, BoundType type)
            throws NullPointerException {
        super(type);
        this.value = value;
        this.objectValue = new Integer(this.value);
    }

    public int getValue() {
        return value;
    }

    public Number getNumericValue() {
        return objectValue;
    }

    public boolean isUpperBoundFor(Number number) throws NullPointerException {
        // intValue truncates fractions and wraps wide longs: 3.9 becomes 3, and the long
        // 5000000000 becomes 705032704, which is then compared instead.
        return (isUpperBoundFor(number.intValue()));
    }

    public boolean isUpperBoundFor(int value) {
        int upperBound = getValue();
        // With bound 3 exclusive, 2 passes and 3 fails; with 3 inclusive, 3 also passes. The type
        // is compared to INCLUSIVE by identity.
        return ((value < upperBound) || ((getType() == INCLUSIVE) && (value == upperBound)));
    }

    public boolean isLowerBoundFor(Number number) throws NullPointerException {
        return (isLowerBoundFor(number.intValue()));
    }

    public boolean isLowerBoundFor(int value) {
        int lowerBound = getValue();
        // Same rule on the other side: bound 0 inclusive admits 0 and 1 but not -1.
        return ((value > lowerBound) || ((getType() == INCLUSIVE) && (value == lowerBound)));
    }

}
