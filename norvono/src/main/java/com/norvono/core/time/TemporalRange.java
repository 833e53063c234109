package com.norvono.core.time;

import com.norvono.core.util.BoundType;

import java.io.InvalidObjectException;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A range of values, from a lower bound to an upper bound.  This class
 * can represent unbounded limits as well.
 *
 * All date/time values used by instances of this class are specified
 * in milliseconds from the epoch, not from zero (0) AD.
 */
public final class TemporalRange
    implements Serializable, BoundType.Constants
{

    /** The epoch date/time. */
    private static final TemporalBound EPOCH_EXCLUSIVE =
    new TemporalBound (0L, EXCLUSIVE);
    /**
     * The epoch bounds must stay declared above the range constants, which read them during static
     * initialisation.
     */
    private static final TemporalBound EPOCH_INCLUSIVE =
    new TemporalBound (0L, INCLUSIVE);

    /** A range that accepts all values. */
    public final static TemporalRange ALL = new TemporalRange();

    /** A range accepting all date/time values before the epoch. */
    public final static TemporalRange BEFORE_EPOCH =
    new TemporalRange (null, EPOCH_EXCLUSIVE);

    /** A range accepting date/time values after the epoch. */
    public final static TemporalRange AFTER_EPOCH =
    new TemporalRange (EPOCH_EXCLUSIVE, null);

    /** A range accepting the epoch date/time and all values before the epoch. */
    public final static TemporalRange EPOCH_AND_EARLIER =
    new TemporalRange (null, EPOCH_INCLUSIVE);

    /** A range accepting the epoch date/time and all values after the epoch. */
    public final static TemporalRange EPOCH_AND_LATER =
    new TemporalRange (EPOCH_INCLUSIVE, null);


    /**
     * A null bound means the range is open on that side.
     */
    private TemporalBound lowerBound;
    private TemporalBound upperBound;


    /**
     * Constructs an unbounded (open-ended) range.
     */
    public TemporalRange()
    {
        this ((TemporalBound)null, (TemporalBound)null);
    }


    /**
     * @param lowerBound The lower (inclusive or exclusive) boundary of the
     * range, or <code>null</code> to specify unbounded.
     *
     * @param upperBound The upper (inclusive or exclusive) boundary of the
     * range, or <code>null</code> to specify unbounded.
     *
     * @throws InvalidTemporalRangeException
     *   <em>lowerBound</em> is larger than <em>upperBound</em>
     */
    public TemporalRange (TemporalBound lowerBound, TemporalBound upperBound)
        throws InvalidTemporalRangeException
    {
        //  reject bounds that are different and do not overlap
        if (lowerBound != null && upperBound != null) {
            // The check uses the timestamp forms, so nanoseconds take part in it.
            Timestamp lowerValue = lowerBound.getSQLTimestampValue();
            Timestamp upperValue = upperBound.getSQLTimestampValue();
            // The range is rejected only when the values differ and neither bound accepts the
            // other's value. For example, lower 10 with upper 5 throws. Lower 5 EXCLUSIVE with
            // upper 5 EXCLUSIVE is accepted as an empty range.
            if  (!lowerValue.equals(upperValue) &&
                 !lowerBound.isLowerBoundFor(upperValue) &&
                 !upperBound.isUpperBoundFor(lowerValue))
                throw new InvalidTemporalRangeException
                    ("The specified lower bound and upper bound cannot be " +
                     "used together because they do not define a valid or " +
                     "empty range.  " +
                     "lowerBound=[ " + lowerBound +
                     " ], upperBound=[ " + upperBound + " ]");
        }

        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }


    /**
     * @return
     *  The inclusive or exclusive lower boundary of this range, or
     * <code>null</code> to indicte that this range has no lower bound.
     */
    public TemporalBound getLowerBound()
    {
        return lowerBound;
    }

    /**
     * @return
     *  The inclusive or exclusive upper boundary of this range, or
     * <code>null</code> to indicte that this range has no upper bound.
     */
    public TemporalBound getUpperBound()
    {
        return upperBound;
    }


    /**
     * @param value A value to test for inclusion in this range.
     *
     * @return
     *  An indication of whether or not the specified value falls within
     * this range.
     *
     * @throws NullPointerException
     *   <em>value</em> is <code>null</code>.
     */
    public boolean contains (Date value)
        throws NullPointerException
    {
        return (checkValue (value) == 0);
    }


    /**
     * @param value A value to test for inclusion in this range.
     *
     * @return
     *   <code>-1</code> if <em>value</em> is &lt; the lower bound for this range<br>
     *   <code> 0</code> if <em>value</em> falls within the range<br>
     *   <code> 1</code> if <em>value</em> is &gt; the upper bound for this range<br>
     *  Calling <A HREF="#contains(java.util.Date)">contains()</A>
     *  should be preferred to calling this method if the intended result
     * is to simply test range inclusion and not get information as
     * to <em>why</em> a value is outside of the range.
     *
     * @throws NullPointerException
     *   <em>value</em> is <code>null</code>.
     */
    public int checkValue (Date value)
        throws NullPointerException
    {
        // The lower bound is tested first, so a value outside an empty range reports -1. For
        // example, with bounds (5 EXCLUSIVE, 5 EXCLUSIVE), the value 5 gives -1.
        TemporalBound start = getLowerBound();
        TemporalBound end   = getUpperBound();

        //  Need to check for non-null start and end because
        //  one may specify a unbounded at either end of the range
        if  ( ((start != null) && (! start.isLowerBoundFor (value))) )
            return (-1);

        if  ( ((end != null) && (! end.isUpperBoundFor (value))) )
            return (1);

        return (0);
    }

    public boolean equals (Object obj)
    {
        if (this == obj)
            return (true);

        if (obj == null)
            return (false);

        if (getClass() != obj.getClass())
            return (false);

        TemporalRange r0 = this;
        TemporalRange r1 = (TemporalRange) obj;

        TemporalBound r0lb = r0.getLowerBound();
        TemporalBound r0ub = r0.getUpperBound();
        TemporalBound r1lb = r1.getLowerBound();
        TemporalBound r1ub = r1.getUpperBound();
        // Bounds are compared with TemporalBound.equals, so the type and the nanoseconds both
        // matter; two nulls on the same side count as equal.
        return (
                (r0lb == null ? r1lb == null : r0lb.equals(r1lb)) &&
                (r0ub == null ? r1ub == null : r0ub.equals(r1ub))
                );
    }

    public int hashCode()
    {
        // An open side contributes 0, so ALL hashes to 0. Ranges with swapped bounds hash alike
        // but are still told apart by equals.
        int var = 0;
        TemporalBound lowerEnd = this.getLowerBound();
        TemporalBound upperEnd = this.getUpperBound();
        if (lowerEnd != null)
            var = var ^ lowerEnd.hashCode();
        if (upperEnd != null)
            var = var ^ upperEnd.hashCode();
        return var;
    }


    public String toString()
    {
        return (getClass().getName() + "={ " +
                "lowerBound=[ " + getLowerBound() + " ]" +
                ", upperBound=[ " + getUpperBound() + " ] }");
    }



    //////////////////////////////////////////////////////////////////////
    //  *Interface: Serializable
    //////////////////////////////////////////////////////////////////////


    /**
     * The Map containing known constant instances of
     * <code>TemporalRange</code> that should be replaced with our
     * known instances when de-serialized.
     */
    private static Map knownInstanceMap = new HashMap();
    static {

    // Lookups in this map go through equals and hashCode, so a deserialized copy finds its
    // constant only while those two stay consistent.
    knownInstanceMap.put (ALL, ALL);

    knownInstanceMap.put (BEFORE_EPOCH, BEFORE_EPOCH);
    knownInstanceMap.put (AFTER_EPOCH, AFTER_EPOCH);

    knownInstanceMap.put (EPOCH_AND_EARLIER, EPOCH_AND_EARLIER);
    knownInstanceMap.put (EPOCH_AND_LATER, EPOCH_AND_LATER);

    // The map is wrapped after filling; any later put throws UnsupportedOperationException.
    knownInstanceMap = Collections.unmodifiableMap (knownInstanceMap);

    }


    /**
     * Replaces a deserialized range equal to a known constant with the constant itself, so
     * identity tests such as == ALL keep holding. Any other range is returned unchanged.
     */
    private Object readResolve()
    throws InvalidObjectException
    {
        // Determine if this is a known instance of a constant
        // TemporalRange.
        Object mappedObject = knownInstanceMap.get (this);

        if (mappedObject == null)
        return (this);
        else
        return (mappedObject);
    }

}
