/*
 * Orders constants of one enumeration class by their keys rather than by numeric ID. Shared
 * ascending and descending instances are provided, and the direction flag is passed to
 * AbstractComparator.
 */
package com.norvono.core.enumeration;

import com.norvono.core.util.AbstractComparator;

import java.util.Comparator;

public class EnumerationKeyComparator
    extends AbstractComparator
    implements Comparator
{

    public static final EnumerationKeyComparator ASCENDING
        = new EnumerationKeyComparator(true);
    public static final EnumerationKeyComparator DESCENDING
        = new EnumerationKeyComparator(false);

    public EnumerationKeyComparator()
    {
        this(true);
    }

    public EnumerationKeyComparator(boolean ascending)
    {
        super(ascending);
    }

    public int doCompare(Object obj1, Object obj2)
            throws
                NullPointerException,
                ClassCastException,
                IllegalArgumentException
    {
        // Compares keys with String.compareTo, so the order is case-sensitive. Constants of
        // different classes throw ClassCastException, and so do arguments that are not constants,
        // through these casts.
        EnumeratedConstant value1 = (EnumeratedConstant)obj1;
        EnumeratedConstant value2 = (EnumeratedConstant)obj2;
        if (value1.getClass() != value2.getClass())
        {
            throw new ClassCastException("Both enumerated constant instacnes "
                    + "must be of the same class.  "
                    + "class1=[ " + value1.getClass().getName() + " ], "
                    + "class2=[ " + value2.getClass().getName() + " ]");
        }
        return(value1.getKey().compareTo(value2.getKey()));
    }

}
