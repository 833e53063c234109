/*
 * Holds a primitive short together with an inclusive or exclusive type and answers whether another
 * number lies on the allowed side of it. The Number overloads narrow their argument to short and
 * delegate to the primitive versions, which do the comparison.
 */
package com.norvono.core.math;

import com.norvono.core.util.BoundType;
import com.norvono.core.util.ConsistentHasher;

import java.io.Serializable;

/**
 * @see NumericBound
 *
 */
public final class ShortBound extends NumericBound implements BoundType.Constants, Serializable, ConsistentHasher
{
    public static final ShortBound ZERO_INCLUSIVE = new ShortBound((short) 0, INCLUSIVE);
    public static final ShortBound ZERO_EXCLUSIVE = new ShortBound((short) 0, EXCLUSIVE);
    public static final ShortBound ONE_INCLUSIVE  = new ShortBound((short) 1, INCLUSIVE);
    public static final ShortBound ONE_EXCLUSIVE  = new ShortBound((short) 1, EXCLUSIVE);

    private short  value;
    private Short objectValue;

    /**
     * @see Bound#Bound
     */

    public ShortBound (short value, BoundType type)
            throws NullPointerException
    {
        super(type);

        this.value = value;
        // The boxed copy is made once, so getNumericValue returns the same object each time, and
        // NumericBound's equals and hashCode compare and hash that object.
        this.objectValue = new Short(this.value);
    }

    public short getValue ()
    {
        return (value);
    }

    /**
     * @see NumericBound#getNumericValue
     */

    public Number getNumericValue ()
    {
        return (objectValue);
    }

    /**
     * @see NumericBound#isUpperBoundFor
     */

    public boolean isUpperBoundFor (Number value)
            throws NullPointerException
    {
        // shortValue narrows without a range check, so an Integer 70000 is tested as 4464. A null
        // argument throws NullPointerException here.
        return (isUpperBoundFor(value.shortValue()));
    }

    /**
     * This is a type safe, more efficient version of {@link #isUpperBoundFor}.
     *
     * @see #isUpperBoundFor
     */

    public boolean isUpperBoundFor (short value)
    {
        short thisValue = this.getValue();

        // A value strictly below always passes, and an equal value passes only when the bound is
        // inclusive. For example, an exclusive bound at 0 accepts -1 but not 0, while an inclusive
        // one accepts both.
        return
        (
            (value < thisValue) ||

            ((this.getType() == INCLUSIVE)
                            && value == thisValue)
        );
    }

    /**
     * @see NumericBound#isLowerBoundFor
     */

    public boolean isLowerBoundFor (Number value)
            throws NullPointerException
    {
        return (isLowerBoundFor(value.shortValue()));
    }

    /**
     * This is a type safe, more efficient version of {@link #isLowerBoundFor}.
     *
     * @see #isLowerBoundFor
     */

    public boolean isLowerBoundFor (short value)
    {
        short thisValue = this.getValue();

        // Mirror of isUpperBoundFor: a value strictly above passes, and an equal value passes only
        // when the bound is inclusive.
        return
        (
            (value > thisValue) ||

            ((this.getType() == INCLUSIVE)
                            && value == thisValue)
        );
    }
}
