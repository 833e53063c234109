package com.norvono.core.sql.statement;

import com.norvono.core.CoreUtilities;
import com.norvono.core.util.logging.LogUtilities;

import java.io.Serializable;
import java.util.logging.Logger;

/**
 * A simple key by which to identify {@link SQLSubQuery
 * subqueries} relative to their parent {@link SQLQuery SQLQuery}
 * structure.
 */
public final class SQLSubQueryKey implements Serializable, Comparable
{
	/** The CLASS field. */
	private static final Class CLASS =
		SQLSubQueryKey.class;

	/** The LOGGER field. */
	private static final Logger LOGGER =
		CoreUtilities.getLogger(CLASS);

	/** The parentKey field. */
	private SQLSubQueryKey parentKey;

	/** The index field. */
	private int index;
	
	/** The depth field. */
	private int depth;

	/**
	 * Constructs a new <code>SQLSubQueryKey</code> with the specified
	 * index.
	 *
	 * @param index an index for the key.
	 * @throws IllegalArgumentException if the specified index is
	 * 			negative.
	 */
	public SQLSubQueryKey(
		int index)
		throws IllegalArgumentException
	{
		this(null, index);
	}

	/**
	 * Constructs a new <code>SQLSubQueryKey</code> with the specified
	 * parent key and index.
	 *
	 * @param parentKey a key for the parent query, or
	 * <code>null</code> if this is a root key.
	 * @param index an index to add to the parent key to create a
	 * key for a subquery.
	 * @throws IllegalArgumentException if the specified index is
	 * 			negative.
	 */
	public SQLSubQueryKey(
		SQLSubQueryKey parentKey,
		int index)
	{
		final LogUtilities u =
			LogUtilities.entering(LOGGER, CLASS, "SQLSubQueryKey(SQLSubQueryKey,int)");

		try {
			// Indices are never negative, so the index and depth subtractions in compareTo cannot
			// overflow.
			if (index < 0) {
				throw new IllegalArgumentException("The specified index may not be negative.");
			}

			this.parentKey = parentKey;
			this.index = index;

			if (this.parentKey == null) {
				this.depth = 0;
			}
			else {
				// Depth is one more than the parent's, so a root is 0, its child 1 and a
				// grandchild 2; it is fixed here because the parent never changes after
				// construction.
				this.depth = this.getParentKey().getDepth() + 1;
			}
		}
		finally {
			u.exiting(LOGGER, CLASS, "SQLSubQueryKey(SQLSubQueryKey,int)");
		}
	}

	/**
	 * Returns the depth as part of a hierarchy of queries for this key.
	 * The higher the number, the deeper the query.
	 *
	 * @return the depth for this key.
	 */
	public int getDepth()
	{
		final LogUtilities u = LogUtilities.entering(LOGGER, CLASS, "getDepth()");

		try {
			return this.depth;
		}
		finally {
			u.exiting(LOGGER, CLASS, "getDepth()");
		}
	}

	/**
	 * Returns the parent key for this key.
	 *
	 * @return the parent key for the key, or <code>null</code> if it is
	 * 			a root key.
	 */
	public SQLSubQueryKey getParentKey()
	{
		final LogUtilities u = LogUtilities.entering(LOGGER, CLASS, "getParentKey()");

		try {
			return this.parentKey;
		}
		finally {
			u.exiting(LOGGER, CLASS, "getParentKey()");
		}
	}

	/**
	 * Returns the index for this key.  For a key with a
	 * <code>null</code> {@link #getParentKey() parent}, the index
	 * represents the index relative to all other keys with a
	 * <code>null</code> parent.  For a key
	 * with a non-<code>null</code> parent, the index represents the
	 * index relative to all other keys with the same parent.
	 *
	 * @return the index for this key.
	 */
	public int getIndex()
	{
		final LogUtilities u = LogUtilities.entering(LOGGER, CLASS, "getIndex()");

		try {
			return this.index;
		}
		finally {
			u.exiting(LOGGER, CLASS, "getIndex()");
		}
	}

	/**
	 * Determines if the specified object matches the object it is
	 * invoked on.  This method is typically only called internally by
	 * object collections.
	 *
	 * @param object the object to check for equality.
	 * @return <code>true</code> if the objects are equal;
	 * 			<code>false</code>, otherwise.
	 */
	@Override
	public boolean equals(
		Object object)
	{
		final LogUtilities u = LogUtilities.entering(LOGGER, CLASS, "equals(...)");

		try {
			boolean equals = false;

			if (object == null) {
				equals = false;
			}
			else if (this == object) {
				equals = true;
			}
			else if (this.getClass() != object.getClass()) {
				equals =  false;
			}
			else {
				SQLSubQueryKey subQueryKey =
					(SQLSubQueryKey)(object);
				SQLSubQueryKey parentKey1 = this.getParentKey();
				SQLSubQueryKey parentKey2 = subQueryKey.getParentKey();

				equals = true;

				if (parentKey1 != null) {
					// The parents are compared recursively, so two keys are equal only if every
					// ancestor's index matches level by level.
					equals = parentKey1.equals(parentKey2);
				}

				// Double check against reverse case to ensure that
				//	the object used to check equality is not
				//	equivilant.
				if ((equals) &&
					(parentKey2 != null)) {
					// This reverse check keeps a root key from equaling a child key: with a null
					// this-parent and a non-null other parent, parentKey2.equals(null) yields
					// false.
					equals = parentKey2.equals(parentKey1);
				}

				if (equals) {
					// Check that the indices match.
					equals = (this.getIndex() == subQueryKey.getIndex());
				}
			}

			return equals;
		}
		finally {
			u.exiting(LOGGER, CLASS, "equals(...)");
		}
	}

	/**
	 * Hashes this <code>SQLSubQueryKey</code> instance.
	 *
	 * @return hash value for this <code>SQLSubQueryKey</code>
	 */
	@Override
	public int hashCode()
	{
		final LogUtilities u = LogUtilities.entering(LOGGER, CLASS, "hashCode()");

		try {
			int hash = 0;
			SQLSubQueryKey parentKey = this.getParentKey();

			if (parentKey != null) {
				hash = parentKey.hashCode();
			}

			// Each level shifts the parent hash by a factor of ten and adds its index, e.g. child
			// 2 of root 3 gives 3 * 10 + 2 = 32. Collisions such as root 32 are possible, and
			// equals still decides.
			return ((hash * 10) + this.getIndex());
		}
		finally {
			u.exiting(LOGGER, CLASS, "hashCode()");
		}
	}

	/**
	 * Compares this key with the specified key for order.  Keys are
	 * ordered by depth, then by their parent key, then by
	 * their own index.
	 * 
	 * @param object the object to compare this key with.
	 * @return a negative integer, zero, or a positive integer as this
	 * 			key is less than, equal to, or greater than the
	 * 			specified key.
	 * @throws java.lang.NullPointerException if the specified object is
	 * 			<code>null</code>.
	 * @throws java.lang.ClassCastException if the specified object's
	 * 			type prevents it from being compared to this key.
	 */
	@Override
	public int compareTo(
		Object object)
	{
		final LogUtilities u = LogUtilities.entering(LOGGER, CLASS, "compareTo(...)");

		try {
			int compared = 0;

			/**
			 *	No ClassCastException check necessary -- auto-casting
			 *		would throw a ClassCastException.
			 */
			if (object == null) {
				// The null check comes before the cast so a null argument fails with this message.
				throw new NullPointerException("The specified parameter cannot be null.");
			}

			SQLSubQueryKey subQueryKey =
				(SQLSubQueryKey)(object);
			int depth = this.getDepth();
			// Shallower keys sort first, whatever their indices.
			int depthCompare = (depth - subQueryKey.getDepth());

			if (depthCompare != 0) {
				compared = depthCompare;
			}
			else if (depth > 0) {
				// Equal depth above zero means both parents are non-null; the parents are
				// compared recursively, so every ancestor's index is taken into account.
				SQLSubQueryKey parentKey1 = this.getParentKey();
				SQLSubQueryKey parentKey2 = subQueryKey.getParentKey();
				int parentIndexCompare = parentKey1.compareTo(parentKey2);

				if (parentIndexCompare != 0) {
					compared = parentIndexCompare;
				}
			}

			// If we've made it this far, then compare based on index.
			if (compared == 0) {
				compared = (this.getIndex() - subQueryKey.getIndex());
			}

			return compared;
		}
		finally {
			u.exiting(LOGGER, CLASS, "compareTo(...)");
		}
	}

	/**
	 * Returns a textual representation of this key.
	 *
	 * @return a textual representation of this key.
	 */
	@Override
	public String toString()
	{
		// The initial capacity allows about ten characters per level; a root key starts at zero
		// and the buffer grows as needed.
		final StringBuffer indexHierarchy = new StringBuffer(10 * this.getDepth());
		SQLSubQueryKey key = this;
		String dot = "";

		// This walks from this key up to the root, putting a dot before every index except the
		// first one appended.
		while (key != null) {
			indexHierarchy.append(dot);
			indexHierarchy.append(new StringBuffer(String.valueOf(key.getIndex())).reverse());
			dot = ".";

			key = key.getParentKey();
		}

		indexHierarchy.reverse();

		return "class=[ " + this.getClass().getName() + " ], depth=[ " + this.getDepth() + " ], index=[ " + this.getIndex() + " ], indexHierarchy=[ " + indexHierarchy.toString() + " ]";
	}
}
