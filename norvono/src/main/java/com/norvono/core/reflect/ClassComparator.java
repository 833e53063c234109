package com.norvono.core.reflect;

import com.norvono.core.CoreUtilities;
import com.norvono.core.util.logging.LogUtilities;

import java.io.Serializable;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Orders Class objects. Related classes are ordered by lineage; unrelated ones, or related ones
 * the lineage comparator ties, are ordered by the depth of their lineage and then by name. Each of
 * the two orders can be reversed independently.
 */
public class ClassComparator implements Serializable, Comparator
{
	private static final Class CLASS = com.norvono.core.reflect.ClassComparator.class;
	private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);
    public static final ClassComparator DEFAULT_INSTANCE = new ClassComparator();
    /**
     * Descending lineage with ascending names.
     */
    public static final ClassComparator DESCENDING_LINEAGE_INSTANCE = new ClassComparator(false, true);
    public static final ClassComparator DESCENDING_NAME_INSTANCE = new ClassComparator(true, false);
    public static final ClassComparator DESCENDING_BOTH_INSTANCE = new ClassComparator(false, false);
    private boolean ascendingLineage;
    private boolean ascendingName;

    public ClassComparator()
    {
        this(true, true);
    }

    public ClassComparator(boolean ascendingLineage, boolean ascendingName)
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "ClassComparator(boolean,boolean)");
		try
		{
    		this.ascendingLineage = ascendingLineage;
			this.ascendingName = ascendingName;
		}
		finally { utils.exiting(LOGGER, CLASS, "ClassComparator(boolean,boolean)"); }
    }

    public boolean isAscendingLineage()
    {
		LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "isAscendingLineage()");
		try { return ascendingLineage; }
		finally { utils.exiting(LOGGER, CLASS, "isAscendingLineage()"); }
    }

    public boolean isAscendingName()
    {
		LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "isAscendingName()");
		try { return ascendingName; }
		finally { utils.exiting(LOGGER, CLASS, "isAscendingName()"); }
    }

    public int compare(Object object1, Object object2)
        throws NullPointerException, ClassCastException
    {
		LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "compare(Object, Object)");
		try
		{
			if(utils.isLoggable(LOGGER, Level.FINE))
			{
				utils.fine(LOGGER, "COMPARING: " +
					"o1=[ " + object1 + " ], " +
					"o2=[ " + object2 + " ]");
			}

			// Both arguments must be Class objects, or a ClassCastException is thrown. Identical
			// classes, or two nulls, return 0 before either comparator runs. A single null throws
			// NullPointerException at the assignability test.
			Class class1 = (Class) object1;
			Class class2 = (Class) object2;
			if(class1 == class2)
				return 0;

			// The lineage comparator throws IllegalArgumentException for unrelated classes. It is
			// therefore consulted only after the assignability test below shows the two classes
			// share a lineage.
			Comparator hierarchyComparator =
				isAscendingLineage()
				? (Comparator) ClassHierarchyComparator.ASCENDING
				: (Comparator) ClassHierarchyComparator.DESCENDING;

			Comparator nameComparator =
				isAscendingName()
				? (Comparator) ClassNameComparator.ASCENDING_CASE
				: (Comparator) ClassNameComparator.DESCENDING_CASE;

			// if there is a class hierarchy relationship among the classes, then use it
			// else use the name comparator
			if(class1.isAssignableFrom(class2) || class2.isAssignableFrom(class1))
			{
				utils.checkpoint(LOGGER);

				int compare = hierarchyComparator.compare(class1, class2);
				if(compare != 0)
				{
					utils.checkpoint(LOGGER);

					if(utils.isLoggable(LOGGER, Level.FINE))
						utils.fine(LOGGER, "RETURNING: " + compare);
					return compare;
				}
			}

			utils.checkpoint(LOGGER);

			// Reached for unrelated classes, and for related ones where lineage gave 0. A subtype
			// always lies deeper than its supertypes, so ordering by depth before name keeps the
			// order transitive across related and unrelated classes.
			int compare = getDepth(class1) - getDepth(class2);
			if(compare == 0)
				compare = nameComparator.compare(class1, class2);
			else if(!isAscendingLineage())
				compare = -compare;

			if(utils.isLoggable(LOGGER, Level.FINE))
				utils.fine(LOGGER, "RETURNING: " + compare);
			return compare;
		}
		finally { utils.exiting(LOGGER, CLASS, "compare(Object, Object)"); }
    }

    /**
     * The length of the longest chain of superclasses and interfaces above the class; an array
     * lies one below its component type.
     */
    private static int getDepth(Class type)
    {
        if(type.isArray())
            return getDepth(type.getComponentType()) + 1;
        int depth = 0;
        if(type.getSuperclass() != null)
            depth = getDepth(type.getSuperclass()) + 1;
        Class[] interfaces = type.getInterfaces();
        for(int i = 0; i < interfaces.length; i++)
            depth = Math.max(depth, getDepth(interfaces[i]) + 1);
        return depth;
    }

    public boolean equals(Object object)
    {
		LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "equals(Object)");
		try
		{
			if(object == null)
        		return false;

			if (this == object)
				return true;

			if(getClass() != object.getClass())
				return false;

			ClassComparator objectComparator = (ClassComparator) object;
			// Two comparators are equal exactly when both ordering flags match, so they sort
			// identically.
			return isAscendingLineage() == objectComparator.isAscendingLineage() &&
       			   isAscendingName()    == objectComparator.isAscendingName();
		}
		finally { utils.exiting(LOGGER, CLASS, "equals(Object)"); }
    }

    public int hashCode()
    {
		LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "hashCode()");
		// Each flag sets separate bits, giving 5, 9, 6 or 10 for the four flag combinations.
		// Unequal comparators therefore never share a hash.
		try { return (isAscendingLineage() ? 1 : 2) ^ (isAscendingName() ? 4 : 8); }
		finally { utils.exiting(LOGGER, CLASS, "hashCode()"); }
    }

    public String toString()
    {
        return "class=[ " + getClass().getName() + " ], " +
               "ascendingLineage=[ " + isAscendingLineage() + " ], " +
               "ascendingName=[ " + isAscendingName() + " ]";
    }
}
