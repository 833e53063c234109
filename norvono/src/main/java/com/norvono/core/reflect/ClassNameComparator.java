/*
 * Feeds each Class's fully qualified name to the inherited Alphabetizer ordering; both shared
 * instances compare case-sensitively.
 */
package com.norvono.core.reflect;

import com.norvono.core.util.Alphabetizer;

/**
 * Orders Class objects alphabetically by their fully qualified names.
 */
public class ClassNameComparator extends Alphabetizer
{
    public static final ClassNameComparator
                 ASCENDING_CASE = new ClassNameComparator(true, true),
                DESCENDING_CASE = new ClassNameComparator(true, false);

    public ClassNameComparator(boolean caseSensitive, boolean ascending)
    {
        super(caseSensitive, ascending);
    }

    @Override
    protected String getString(Object any)
        throws NullPointerException, ClassCastException
    {
        // A null argument throws NullPointerException and a non-Class one throws
        // ClassCastException, from the getName call or the cast.
        return ((Class)any).getName();
    }
}
