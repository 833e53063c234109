/*
 * Holds one float endpoint with an inclusive or exclusive type and answers whether a value lies on
 * the allowed side of it, accepting Number arguments by narrowing them to float.
 */
package com.norvono.core.math;

import com.norvono.core.util.BoundType;
import com.norvono.core.util.ConsistentHasher;

import java.io.Serializable;

public final class FloatBound extends NumericBound implements BoundType.Constants,
        Serializable, ConsistentHasher {

    public static final FloatBound ZERO_INCLUSIVE = new FloatBound(0,
            FloatBound.INCLUSIVE);
    public static final FloatBound ZERO_EXCLUSIVE = new FloatBound(0,
            FloatBound.EXCLUSIVE);
    public static final FloatBound ONE_INCLUSIVE = new FloatBound(1,
            FloatBound.INCLUSIVE);
    public static final FloatBound ONE_EXCLUSIVE = new FloatBound(1,
            FloatBound.EXCLUSIVE);

    private float value;
    /**
     * Boxed once in the constructor, so getNumericValue returns the same object on every call.
     */
    private Float objectValue;

    public FloatBound(float value, BoundType type)
            throws NullPointerException {
        super(type);
        this.value = value;
        this.objectValue = new Float(this.value);
    }

    public float getValue() {
        return value;
    }

    public Number getNumericValue() {
        return objectValue;
    }

    public boolean isUpperBoundFor(Number number) throws NullPointerException {
        // Narrowing goes through floatValue, so a double argument is rounded to the nearest float
        // before it is compared.
        return (isUpperBoundFor(number.floatValue()));
    }

    public boolean isUpperBoundFor(float value) {
        float upperBound = getValue();
        // A value below the bound passes; equality passes only when the type is INCLUSIVE,
        // compared by identity. NaN fails both tests, and -0.0f equals 0.0f, so it meets an
        // inclusive zero bound.
        return ((value < upperBound) || ((getType() == INCLUSIVE) && (value == upperBound)));
    }

    public boolean isLowerBoundFor(Number number) throws NullPointerException {
        return (isLowerBoundFor(number.floatValue()));
    }

    public boolean isLowerBoundFor(float value) {
        float lowerBound = getValue();
        // Mirror of the upper test: with bound 1 exclusive, 1.5f passes and 1f fails.
        return ((value > lowerBound) || ((getType() == INCLUSIVE) && (value == lowerBound)));
    }

}
