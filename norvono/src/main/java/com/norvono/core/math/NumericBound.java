/*
 * Abstract base for a bound that carries a number. Subclasses supply the value and the two side
 * tests, while equality, hashing and the text form combine the inherited bound type with
 * getNumericValue.
 */
package com.norvono.core.math;

import com.norvono.core.util.Bound;
import com.norvono.core.util.BoundType;

import java.io.Serializable;

/**
 * @see com.norvono.core.util.Bound
 *
 */
public abstract class NumericBound extends Bound implements Serializable
{
    protected NumericBound (BoundType type)
            throws NullPointerException
    {
        super(type);
    }

    public abstract Number getNumericValue ();
    public abstract boolean isUpperBoundFor (Number value)
            throws NullPointerException;
    public abstract boolean isLowerBoundFor (Number value)
            throws NullPointerException;

    /**
     * @see Bound#equals
     */

    public boolean equals (Object value)
    {
        if (!super.equals(value))
            return (false);
        else if (this == value)
            return (true);
        else
        {
            // The cast assumes super.equals has already returned false for any object that is not
            // a NumericBound.
            NumericBound other = (NumericBound) value;

            return (this.getNumericValue().equals(other.getNumericValue()));
        }
    }

    /**
     * @see Bound#hashCode
     */

    public int hashCode ()
    {
        // Combines the inherited hash with the value's hash, so bounds that are equal under equals
        // above get equal hashes.
        return (super.hashCode() ^ getNumericValue().hashCode());
    }

    public String toString ()
    {
        return (this.getClass().getName() + "={"
                + " numericValue=[ " + this.getNumericValue() + " ],"
                + " type=[ " + this.getType() + " ]"
                + " }");
    }
}
