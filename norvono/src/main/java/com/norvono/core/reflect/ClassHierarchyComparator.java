/*
 * Orders two Class objects that share a lineage, putting a supertype before its subtype. Each
 * instance carries an ascending flag, which it passes to AbstractComparator, and ASCENDING and
 * DESCENDING are shared instances for the two directions.
 */
package com.norvono.core.reflect;

import com.norvono.core.util.AbstractComparator;

import java.util.Comparator;

/**
 * Orders {@link Class} objects based upon their class hierarchy.
 */
public class ClassHierarchyComparator extends AbstractComparator implements Comparator
{
	public static final ClassHierarchyComparator ASCENDING = new ClassHierarchyComparator(true);
	public static final ClassHierarchyComparator DESCENDING = new ClassHierarchyComparator(false);

	public ClassHierarchyComparator()
	{
		this(true);
	}

	public ClassHierarchyComparator(boolean ascending)
	{
		super(ascending);
	}

	protected int doCompare(Object object1, Object object2)
		throws NullPointerException, ClassCastException, IllegalArgumentException
	{
		Class class1 = (Class) object1;
		Class class2 = (Class) object2;

		boolean leftAssignableFromRight = class1.isAssignableFrom(class2);
		boolean rightAssignableFromLeft = class2.isAssignableFrom(class1);

		// Both directions hold only when the two classes are the same, giving 0.
		if(leftAssignableFromRight && rightAssignableFromLeft)
			return 0;
		// Here class1 is the supertype, e.g. Number against Integer gives -1.
		if(leftAssignableFromRight && !rightAssignableFromLeft)
			return -1;
		if(!leftAssignableFromRight && rightAssignableFromLeft)
			return 1;

		// Unrelated classes such as String and Integer have no order here, so the call fails
		// instead.
		throw new IllegalArgumentException("The specified classes do not have the same lineage." +
			"  class1=[ " + class1.getName() + " ], class2=[ " + class2.getName() + " ]");
	}
}
