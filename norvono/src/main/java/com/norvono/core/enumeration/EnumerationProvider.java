package com.norvono.core.enumeration;

import java.util.List;
import java.util.Set;
import java.util.SortedSet;

/**
 * The immutable set of constants of one sealed {@link EnumeratedConstant} class (or a subset of
 * them), looked up by key or numeric ID.
 */
public interface EnumerationProvider
{
	/** The EnumeratedConstant class whose constants this provider holds. */
	Class getValueType();

	/** Returns the constant with the key, or null if there is none (or the key is null). */
	EnumeratedConstant lookup(String key);

	/** Returns the constant with the numeric ID, or null if there is none. */
	EnumeratedConstant lookup(int numericID);

	/**
	 * Returns the constant with the key.
	 * @throws NullPointerException if the key is null.
	 * @throws IllegalArgumentException if no constant has the key.
	 */
	EnumeratedConstant find(String key)
			throws NullPointerException, IllegalArgumentException;

	/**
	 * Returns the constant with the numeric ID.
	 * @throws IllegalArgumentException if no constant has the ID.
	 */
	EnumeratedConstant find(int numericID) throws IllegalArgumentException;

	/** The constants, sorted. */
	SortedSet getValueSet();

	/** The constants in numeric ID order. */
	List getValueList();

	/** A provider of all constants of this one except the given one. */
	EnumerationProvider exclusiveSubProvider(EnumeratedConstant value)
			throws NullPointerException, IllegalArgumentException;

	/** A provider of all constants of this one except those in the set. */
	EnumerationProvider exclusiveSubProvider(Set subExclusionSet)
			throws NullPointerException, ClassCastException, IllegalArgumentException;

	/** A provider of the constants of this one that are in the set. */
	EnumerationProvider inclusiveSubProvider(Set subInclusionSet)
			throws NullPointerException, ClassCastException, IllegalArgumentException;
}
