package com.norvono.core.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.NoSuchElementException;

/**
 * Similar to an ArrayList, however this class provides a circular
 * queue.  It has a fixed upper bound size and when
 * that point is reached, the next add() will cause the oldest element to be
 * lost.
 * <p>
 * The remove() operates on a logical index in relation to the current list.
 */
public class CircularArrayList implements Serializable {
	/**
	 * User readable data
	 */
	private Object[] data;

	/**
	 * Physical index of the start of the content.  Negative indicates empty.
	 */
	private int startIndex;

	/**
	 * Physical index of the end of the content.  Negative indicates empty.
	 */
	private int endIndex;

	/**
	 * Number of elements in the list.
	 */
	private int size;

	/**
	 * Default constructor.  Uses a default upper limit.
	 */
	public CircularArrayList () {
		// Ten slots by default; once ten elements are held, each further add() overwrites the
		// oldest one.
		data = new Object[10];
		startIndex = -1;
		endIndex = -1;
		size = 0;
	} //End Constructor

	/**
	 * Copy constructor.  Dimensions the internal array to the same size
	 * as the present size of the collection provided.
	 */
	public CircularArrayList (Collection collection) {
		data = new Object[collection.size()];
		System.arraycopy(collection.toArray(), 0, data, 0, collection.size());
		startIndex = (collection.size() > 0) ? 0 : -1;
		endIndex = collection.size() - 1;
		size = collection.size();
	} //End Copy Constructor

	/**
	 * Constructor which allows specification of the array size.  Once the
	 * size is reached, trying to add another element will simply drop the
	 * first one added, then the second, etc.
	 * 
	 * @param maxElements the maximum elements to hold.
	 * @throws NegativeArraySizeException if the maxElements is negative.
	 */
	public CircularArrayList (int maxElements) {
		data = new Object[maxElements];
		startIndex = -1;
		endIndex = -1;
		size = 0;
	} //End Constructor

	/**
	 * Append the specified element.
	 * 
	 * @return true always.
	 */
	public boolean add (Object element) {
		// A list of capacity zero, e.g. copied from an empty collection, holds nothing.
		if (data.length == 0)
			return true;

		//Step up to the next slot
		endIndex++;
		// Wraps the physical slot, so with capacity 10 slot 9 steps to slot 0.
		endIndex %= data.length;
		
		//Add the element
		data[endIndex] = element;
		
		//Move up the start if the array is full
		if (size == 0)
			startIndex = endIndex;
		else if (endIndex == startIndex) {
			// Landing on the start slot means the oldest element was just overwritten, so the
			// start moves to the next-oldest. With capacity 3, adding a, b, c, d leaves end at 0,
			// start at 1 and logical order b, c, d.
			startIndex++;
			startIndex %= data.length;
		} //End if... else if...

		// The size stops growing at capacity; from then on each add replaces an element instead of
		// adding one.
		if (size < data.length)
			size++;
		
		return true;
	} //End add()

	/**
	 * Removes all elements in the array and sets the
	 * size to zero.  It does NOT reset the internal
	 * array size.
	 */
	public void clear () {
		//Reset the indexes
		startIndex = -1;
		endIndex = -1;
		size = 0;
		
		//For each slot...
		for (int i = 0; i < data.length; i++) {
			//Let GC pick it up
			data[i] = null;
		} //End for()
	} //End clear()

	/**
	 * Not implemented.
	 */
	public boolean equals (Object object) {
		return false;
	} //End equals()

	/**
	 * Get the element at the specified logical index.
	 * Specification of the index should be based upon the
	 * current size, not the max capacity, therefore you
	 * cannot usually arrive to the last element unless
	 * the upper limit has been reached.
	 * 
	 * @return the associated physical element
	 * @throws IndexOutOfBounds if the index is out of range.
	 */
	public Object get (int index)
		throws IndexOutOfBoundsException
	{
		//If the index is valid
		if ((index >= 0) && (index < size)) {
			//Determine the physical index from the logical index
			int physicalIndex = (startIndex + index) % data.length;
			// The logical index is offset from the start and wrapped, so with start 8 and capacity
			// 10, logical index 3 maps to physical slot 1.
			return data[physicalIndex];
		} //End if()
		else {
			//Out of range
			throw new IndexOutOfBoundsException();
		} //End else
	} //End get()

	/**
	 * The iterator reads through get() by logical position, so a remove(int) made during iteration
	 * shifts later elements down one place under it.
	 */
	public java.util.Iterator iterator ()
		{ return new Iterator(); } //End iterator()

	/**
	 * Remove the element at the specified logical index.
	 * This operation may invalidate an iterator in use.
	 * 
	 * @return the associated physical element
	 * @throws IndexOutOfBounds if the index is out of range.
	 */
	public Object remove (int index)
		throws IndexOutOfBoundsException
	{
		//If the index is valid
		if ((index >= 0) && (index < size)) {
			//Determine the physical index from the logical index
			int physicalIndex = (startIndex + index) % data.length;
			// The element is captured before its slot is nulled or overwritten by the shift below.
			Object removed = data[physicalIndex]; //Reserve the return value
			
			//Clean up after yourself
			if (startIndex == physicalIndex) {
				//The new start is one after null
				data[startIndex] = null;
				// Removing the first logical element only advances the start, so nothing needs to
				// be shifted.
				startIndex++;
				startIndex %= data.length;
			} //End if
			else if (endIndex == physicalIndex) {
				//The new end is one before null
				data[endIndex] = null;
				// The end steps back one slot, wrapping from slot 0 to the last slot.
				endIndex--;
				if (endIndex < 0)
					endIndex = data.length - 1;
			} //End if
			else {
				//Everything following is shifted up to cover the gap (until you get to the end)
				int lastTouched = 0;
				// This counts the elements after the removed one, which each move back one slot.
				// With size 5 and index 2, two elements move, each copied from the next physical
				// slot with wraparound.
				int elementsLeft = size - index - 1;
				for (int i = 0; i < elementsLeft; i++) {
					//Initiialize
					int myIndex = (physicalIndex + i) % data.length;
					lastTouched = (myIndex + 1) % data.length;
					
					//Shift the element up to cover the gap
					data[myIndex] = data[lastTouched];
				} //End for
				
				//Clear the last element
				data[lastTouched] = null;
				endIndex--;
				if (endIndex < 0)
					endIndex = data.length - 1;
			} //End else
			
			// Every branch above removes exactly one element.
			size--;
			
			return removed;
		} //End if()
		
		else {
			//Out of range
			throw new IndexOutOfBoundsException();
		} //End else
	} //End remove()

	/**
	 * Get the current number of elements in the collection
	 */
	public int size ()
		{ return size; } //End size()

	/**
	 * Inner class which acts as an iterator for the collection.
	 * Removal through the iterator is not supported.
	 */
	private class Iterator
		implements java.util.Iterator
	{
		/**
		 * A logical position, checked against the live size on each call.
		 */
		private int index = 0;

		/**
		 * Determines if there are any more logical elements in
		 * the list.
		 */
		public boolean hasNext () {
			boolean result = false;
			if ( index < size )
				result = true;
			return result;
		} //End hasNext()

		/**
		 * Get the next element.
		 * 
		 * @return the next element
		 * @throws NoSuchElementException if there no more elements.
		 */
		public Object next ()
			 throws NoSuchElementException
		{
			// The check uses the current size, so elements removed since hasNext() returned true
			// are not returned.
			if ( index >= size )
				throw new NoSuchElementException();
			Object element = get(index);
			index++;
			return element;
		} //End next()

		/**
		 * Not supported.
		 * 
		 * @throws UnsupportedOperationException always.
		 */
		public void remove ()
			 throws UnsupportedOperationException
		{
			throw new UnsupportedOperationException();
		} //End remove()
	} //End inner class Iterator
} //End class CircularArrayList
