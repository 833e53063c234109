package com.norvono.core.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collection utilities.
 */
public final class CollectionUtilities {
	/**
	 * Disallow instantiation of this util-type class.
	 */
	private CollectionUtilities ()
		{ } //End Constructor

	/**
	 * Value-based sort function for Map objects which returns
	 * a re-ordered map by the values in the map (rather than
	 * the keys).  This makes no considerations for duplicate
	 * values and will simply be non-deterministic in that
	 * case.
	 */
	public static LinkedHashMap valueSort (Map map, final Comparator origComp) {
		//Generate a comparator for Object arrays with a single key and value in a 2-element array
		Comparator comparator = new Comparator() {
			public int compare (Object left, Object right) {
				Object[] leftArray = (Object[])left;
				Object[] rightArray = (Object[])right;
				
				// Only values are compared and keys are ignored. Collections.sort is stable, so
				// entries with equal values keep the source map's iteration order.
				return origComp.compare(leftArray[1],  rightArray[1]);
			} //End compare()
		};

		//Now build a list of the map entries...
		List list = new ArrayList(map.size());
		//For each key:value pair...
		Iterator iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry)iter.next();
			// Index 0 holds the key and index 1 the value, and both comparators rely on this
			// layout.
			Object[] array = new Object[] { entry.getKey(),  entry.getValue() };
			list.add( array );
		} //End loop

		//Now sort the sucker
		Collections.sort(list,  comparator);

		//Now genererate a new LinkedHashMap from the sorted arrays of key:value pairs
		LinkedHashMap result = new LinkedHashMap();
		//For each sorted element...
		iter = list.iterator();
		while (iter.hasNext()) {
			Object[] pair = (Object[])iter.next();
			// LinkedHashMap keeps insertion order, so the result iterates in sorted order. The
			// source map is not modified.
			result.put(pair[0], pair[1]);
		} //End loop

		return result;
	} //End valueSort()

	/**
	 * Key-based sort function for Map objects which returns
	 * a re-ordered map by the keys in the map.
	 */
	public static LinkedHashMap keySort (Map map, final Comparator origComp) {
		//Generate a comparator for Object arrays with a single key and value in a 2-element array
		Comparator comparator = new Comparator() {
			public int compare (Object left, Object right) {
				Object[] leftArray = (Object[])left;
				Object[] rightArray = (Object[])right;
				
				// Only keys are compared. Since the source keys are distinct, every entry reaches
				// the result even when the comparator returns 0 for two keys.
				return origComp.compare(leftArray[0],  rightArray[0]);
			} //End compare()
		};

		//Now build a list of the map entries...
		List list = new ArrayList(map.size());
		//For each key:value pair...
		Iterator iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry)iter.next();
			Object[] array = new Object[] { entry.getKey(),  entry.getValue() };
			list.add( array );
		} //End loop

		//Now sort the sucker
		Collections.sort(list,  comparator);

		//Now genererate a new LinkedHashMap from the sorted arrays of key:value pairs
		LinkedHashMap result = new LinkedHashMap();
		//For each sorted element...
		iter = list.iterator();
		while (iter.hasNext()) {
			Object[] pair = (Object[])iter.next();
			result.put(pair[0], pair[1]);
		} //End loop

		return result;
	} //End keySort()
} //End class CollectionUtilities
