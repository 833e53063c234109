/*
 * Holds one long endpoint with an inclusive or exclusive type and tests whether a value lies on
 * the accepted side, converting Number arguments with longValue.
 */
package com.norvono.core.math;

import com.norvono.core.util.BoundType;
import com.norvono.core.util.ConsistentHasher;

import java.io.Serializable;

public final class LongBound extends NumericBound implements BoundType.Constants,
        Serializable, ConsistentHasher {

    public static final LongBound ZERO_INCLUSIVE = new LongBound(0,
            LongBound.INCLUSIVE);
    public static final LongBound ZERO_EXCLUSIVE = new LongBound(0,
            LongBound.EXCLUSIVE);
    public static final LongBound ONE_INCLUSIVE = new LongBound(1,
            LongBound.INCLUSIVE);
    public static final LongBound ONE_EXCLUSIVE = new LongBound(1,
            LongBound.EXCLUSIVE);

    private long value;
    /**
     * Boxed a single time in the constructor, so getNumericValue returns one unchanging Long
     * object.
     */
    private Long objectValue;

    public LongBound(long value, BoundType type)
            throws NullPointerException {
        super(type);
        this.value = value;
        this.objectValue = new Long(this.value);
    }

    public long getValue() {
        return value;
    }

    public Number getNumericValue() {
        return objectValue;
    }

    public boolean isUpperBoundFor(Number number) throws NullPointerException {
        // longValue drops the fraction of a floating argument, so 7.8 is compared as 7 and -0.5 as
        // 0.
        return (isUpperBoundFor(number.longValue()));
    }

    public boolean isUpperBoundFor(long value) {
        long upperBound = getValue();
        // A value below the bound passes; an equal value passes only if the type is INCLUSIVE,
        // checked by identity. Bound 100 exclusive admits 99 but not 100.
        return ((value < upperBound) || ((getType() == INCLUSIVE) && (value == upperBound)));
    }

    public boolean isLowerBoundFor(Number number) throws NullPointerException {
        return (isLowerBoundFor(number.longValue()));
    }

    public boolean isLowerBoundFor(long value) {
        long lowerBound = getValue();
        // Reverse comparison: bound 0 exclusive admits 1 and rejects 0 and -1.
        return ((value > lowerBound) || ((getType() == INCLUSIVE) && (value == lowerBound)));
    }

}
