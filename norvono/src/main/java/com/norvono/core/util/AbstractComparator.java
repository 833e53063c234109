package com.norvono.core.util;

import java.io.Serializable;
import java.util.Comparator;

/**
 *  This abstract class simplifies implementation of the {@link java.util.Comparator} interface.
 *
 *  Extenders need only implement {@link #doCompare} to perform the
 *  desired comparison logic.  They don't have to worry about supporting the
 *  {@link #isAscending()} method or any
 *  of the auxiliary {@link java.util.Comparator} methods. Specifically:
 *  <ul>
 *    <li>
 *      {@link #compare} is declared as <code>final</code> and flips the
 *      sign of the {@link #doCompare} result when the order is descending.
 *    </li>
 *    <li>
 *      {@link #equals(Object)} and {@link #hashCode()} are handled
 *      automatically. The first element used to determine the hash code
 *      or performed the equivalence comparison is the implementation's
 *      {@link #getClass} method, the second is the {@link #isAscending()}
 *      flag.
 *    </li>
 *    <li>
 *      {@link #toString} is also handled automatically. It prints the
 *      implementation {@link Class} and the {@link #isAscending()} state.
 *    </li>
 *  </ul>
 *
 *  Extending classes can still override {@link #equals(Object)}, {@link #hashCode()},
 *  and {@link #toString} if no extending classes exist or they can safely use this class'
 *  implementation.  Extending classes can also override the {@link #isAscending()} method
 *  for specialized cases where there is an order reversal in place.
 */
public abstract class AbstractComparator<T> implements Comparator<T>, Serializable
{

    /** This key reflects whether the order is ascending or descending. */
    private boolean ascending;


    /** Constructs this instance as an ascending comparator. */
    protected AbstractComparator()
    {
        // The default order is ascending.
        this(true);
    }


    /**
     *  Convenience constructor allows the user to flip the order.
     *  @param ascending true if the order is ascending, false if the order should be descending.
     */
    protected AbstractComparator(boolean ascending)
    {
        // The order is fixed at construction, and no setter exists. Subclasses that need a
        // reversed order can override isAscending instead.
        this.ascending = ascending;
    }


    /**
     *  Overrides the {@link Comparator#compare} method to fix the sign if the
     *  ordering is descending.  Subclasses must perform the remaining logic.
     */
    @Override
    public final int compare(T a, T b)
        throws NullPointerException, ClassCastException, IllegalArgumentException
    {
        /* Compare the two objects. */
        int comp = doCompare(a, b);

        /* Flip the sign if the order is descending. */
        return isAscending() ? comp : comp * -1;
    }


    /** Getter for the current ordering. */
    public boolean isAscending()
    {
        // Subclasses may override this. compare, equals, hashCode and toString all read the order
        // through this method, not through the field.
        return ascending;
    }


    /**
     *  Subclasses can focus on implementing this method rather than the
     *  Comparator#compare() and Comparator#equals() methods.
     *  Only ascending-case logic has to be implemented within this method.
     */
    protected abstract int doCompare(T a, T b)
        throws NullPointerException, ClassCastException, IllegalArgumentException;


    /** Extenders are free to use this equality test or over-ride it as they see fit. */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null) return false;
        if (this == obj) return true;

        // Only an exact class match counts, not instanceof. A subclass instance is never equal to
        // its parent, which keeps equals symmetric.
        if (this.getClass() != obj.getClass()) return false;

        // This raw cast cannot fail because the class check above has already passed.
        AbstractComparator that = (AbstractComparator) obj;

        return this.isAscending() == that.isAscending();
    }


    /**
     *  Extenders may choose to either use this hash code implementation or override it.
     */
    @Override
    public int hashCode()
    {
        // This mirrors equals. The class name hash is XORed with 0 for ascending and 1 for
        // descending, so the two orders of one class differ in the lowest bit.
        return getClass().getName().hashCode() ^ (isAscending() ? 0 : 1);
    }


    /**
     *  Extenders should over-ride this method to add additional information
     *  regarding the specific comparator implementation.
     */
    @Override
    public String toString()
    {
        // The output looks like "class=[ x.Foo ], ascending=[ true ]". Subclasses append to this
        // text.
        StringBuffer result = new StringBuffer();

        result.append("class=[ ").append(getClass().getName()).append(" ], ");
        result.append("ascending=[ ").append(isAscending()).append(" ]");

        return result.toString();
    }
}
