package com.norvono.core.util;

import com.norvono.core.CoreUtilities;
import com.norvono.core.reflect.ClassComparator;
import com.norvono.core.util.logging.LogUtilities;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Very simple cache which stores objects by key and returns
 * them based upon a general class match.
 */
public class ObjectPool
	implements Serializable
{
	/**
	 * This is a two-level store: the user key leads to a class map, and the class map leads to one
	 * object per exact runtime class.
	 */
	private static final Class CLASS = ObjectPool.class;
	private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);
	
	/**
	 * Object map to be lazily initialized.  It stores, by user key, a
	 * TreeMap of objects keyed by their class, sorted descending by
	 * class lineage.
	 */
	private Map objectMap;

	/**
	 * Create a new, empty, pool.
	 */
	public ObjectPool ()
	{
		LogUtilities lu = LogUtilities.entering(LOGGER, CLASS, "ObjectPool()");
		try {
			// The map stays null until the first put, so every read and remove path has to handle
			// null first.
			objectMap = null;
		} //End try
		finally {
			lu.exiting(LOGGER, CLASS, "ObjectPool()");
		} //End finally
	} //End Constructor

	
	/**
	 * Retrieves the object that is identified by the key and the specified class.  The
	 * search criteria used is as follows:
	 * <p>
	 * <ul>
	 *   <li> Searches for an exact class match.  Return if found.
	 *   <li> Searches for an implementation of the specified class.  Returns the first
	 *        match found in the order of the key-specific cache.
	 *   <li> Returns null if neither is found
	 * </ul>
	 * 
	 * @param objClass the class of object which should be returned.
	 * @param key the user key for which we retrieve the object.
	 * @return the object (or null if not found)
	 * @throws NullPointerException if the class is null.
	 */
	public Object get (Class objClass, Object key)
			throws NullPointerException
	{
		LogUtilities lu = LogUtilities.entering(LOGGER, CLASS, "get(Class, Object)");
		try {
			//Validate
			if (objClass == null) {
				//Fail fast
				throw new NullPointerException("The specified object class cannot be null.");
			} //End if
			if (lu.isLoggable(LOGGER, Level.FINE))
				lu.fine(LOGGER, "Getting object: class=[ " + objClass.getName() + " ], key=[ " + key + " ]");

			//If no objects cached...
			if (objectMap == null) {
				//Fail
				lu.checkpoint(LOGGER);
				lu.fine(LOGGER, "Primary map not found, returning null.");
				return null;
			} //End if

			//Go get key-specific cache
			Map keyCache = (Map)objectMap.get(key);

			//If nothing for the key...
			if (keyCache == null) {
				//Fail
				lu.checkpoint(LOGGER);
				lu.fine(LOGGER, "Sub map not found, returning null.");
				return null;
			} //End if

			//Look for an exact match
			Object object = keyCache.get(objClass);

			//If found exact match...
			if (object != null) {
				//Return it
				lu.checkpoint(LOGGER);
				// An exact class match always wins over the instance scan below.
				if (lu.isLoggable(LOGGER, Level.FINEST))
					lu.finest(LOGGER, "Exact match found: " + object);
				return object;
			} //End if

			//Exact match not found -- find an instance of this...
			lu.checkpoint(LOGGER);
			lu.fine(LOGGER, "Exact match not found -- looking for instance.");
			// The scan follows the TreeMap order set by DESCENDING_LINEAGE_INSTANCE, so when
			// several stored objects match, that comparator decides which one is returned.
			Iterator iterator = keyCache.values().iterator();
			//While still got objects to look at...
			while (iterator.hasNext()) {
				//Is this object an instance of the specified class?
				object = iterator.next();
				// isInstance also matches objects of subclasses and of classes implementing an
				// interface passed as objClass.
				if (objClass.isInstance(object)) {
					//Return it
					if (lu.isLoggable(LOGGER, Level.FINEST))
						lu.finest(LOGGER, "Instance match found: " + object);
					return object;
				} //End if
			} //End while

			//Fail
			lu.fine(LOGGER, "Object not found.  Returning null.");
			return null;
		} //End try
		finally {
			lu.exiting(LOGGER, CLASS, "get(Class, Object)");
		} //End finally
	} //End get()
	

	/**
	 * Puts -- or overlays -- the specified key:object pair into the 
	 * cache.  Later attempts to retrieve this object may be done
	 * by the key with the class of the object or any of its
	 * superclasses or any interfaces which it implements.
	 * 
	 * @param key the user key to use for this object
	 * @param object the object to store
	 * @throws NullPointerException if you specify a null object
	 */
	public void put (Object key, Object object)
		throws NullPointerException
	{
		// Each key holds at most one object per exact runtime class, so a later put of the same
		// class under the same key replaces the earlier object.
		LogUtilities lu = LogUtilities.entering(LOGGER, CLASS, "put(Object,Object)");
		try {
			//Validate
			if (object == null)
				throw new NullPointerException("The specified object cannot be null.");
				
			if (lu.isLoggable(LOGGER, Level.FINE))
				lu.fine(LOGGER, "Cacheing object: key=[ " + key + " ], object=[ " + object + " ]");
			
			//If no store yet...
			if (objectMap == null) {
				//Build it
				lu.checkpoint(LOGGER);
				// A HashMap accepts a null user key, so null works as a key here and in get().
				objectMap = new HashMap();
			} //End if

			//Go get cache for the user key
			Map keyCache = (Map)objectMap.get(key);

			//If no key-specific cache...
			if (keyCache == null) {
				//Build it
				keyCache = new TreeMap(ClassComparator.DESCENDING_LINEAGE_INSTANCE);
				//Add it
				objectMap.put(key, keyCache);

				if (lu.isLoggable(LOGGER, Level.FINE))
					lu.fine(LOGGER, "Stored key-cache in cache by key.  size=[ " + objectMap.size() + " ]");
			} //End if
			
			//Store this object by class
			keyCache.put(object.getClass(), object);

			if (lu.isLoggable(LOGGER, Level.FINE))
				lu.fine(LOGGER, "Stored object in key-cache by class.  size=[ " + keyCache.size() + " ]");
		} //End try
		finally {
			lu.exiting(LOGGER, CLASS, "put(Object,Object)");
		} //End finally
	} //End put()

	
	/**
	 * Remove all objects from the pool.
	 */
	public void clear () {
		LogUtilities lu = LogUtilities.entering(LOGGER, CLASS, "clear()");
		// The outer map is emptied but kept, so later puts reuse it.
		try {
			//If anything to clear?
			if (objectMap != null) {
				//Clear the map
				objectMap.clear();
			} //End if
		} //End try
		finally {
			lu.exiting(LOGGER, CLASS, "clear()");
		} //End finally
	} //End clear()
	
	/**
	 * Remove all objects for the specified key.
	 * @param key the user key whose objects are removed
	 */
	public void removeAll (Object key) {
		LogUtilities lu = LogUtilities.entering(LOGGER, CLASS, "removeAll(Object)");
		try {
			//If anything to clear?
			if (objectMap == null) {
				// Nothing has ever been stored, so there is nothing to remove.
				return;
			} //End if

			lu.checkpoint(LOGGER);
			if (lu.isLoggable(LOGGER, Level.FINE))
				lu.fine(LOGGER, "Removing all for key.  key=[ " + key + " ]");
			//Remove the key...
			objectMap.remove(key);

			if (lu.isLoggable(LOGGER, Level.FINE))
				lu.fine(LOGGER, "Removed all for key.  size=[ " + objectMap.size() + " ]");
		} //End try
		finally {
			lu.exiting(LOGGER, CLASS, "removeAll(Object)");
		} //End finally
	} //End removeAll()


	/**
	 * Remove all objects for the specified key and matching
	 * class
	 * @param objClass the class (or superclass) of the objects to remove
	 * @param key the user key whose objects are removed
	 * @throws NullPointerException if the class is null.
	 */
	public void removeAll (Class objClass, Object key) throws NullPointerException {
		LogUtilities lu = LogUtilities.entering(LOGGER, CLASS, "removeAll(Class, Object)");
		try {
			//Validate
			if (objClass == null) {
				//Fail fast
				throw new NullPointerException("The specified object class cannot be null.");
			} //End if
			
			if (lu.isLoggable(LOGGER, Level.FINE))
				lu.fine(LOGGER, "Removing all for key of class.  key=[ " + key + " ], class=[ " + objClass + " ]");
			//Anything to clear?
			if (objectMap == null) {
				lu.finer(LOGGER, "None at all to remove.");
				return;
			} //End if

			lu.checkpoint(LOGGER);
			//Get the key specific cache for removal...
			Map keyCache = (Map)objectMap.get(key);

			//If nothing for that key to remove...
			if (keyCache == null) {
				lu.finer(LOGGER, "None of key to remove.");
				return;
			} //End if

			lu.checkpoint(LOGGER);
			//While more elements to check...
			Iterator iterator = keyCache.entrySet().iterator();
			while (iterator.hasNext()) {
				//If assignable...
				Map.Entry element = (Map.Entry)iterator.next();
				Class klass = (Class)element.getKey();
				// This removes entries whose class is objClass or any subtype, so passing
				// Object.class empties the key. Removal goes through the iterator so the loop can
				// continue.
				if (objClass.isAssignableFrom(klass)) {
					//Remove it.
					iterator.remove();
				} //End if
			} //End while

			// An emptied class map is dropped below, so get() for that key returns at the key
			// check.
			if (lu.isLoggable(LOGGER, Level.FINE))
				lu.finer(LOGGER, "Removed all for key of class.  size=[ " + keyCache.size() + " ]");
			//If the keyCache is now empty...
			if (keyCache.size() == 0) {
				//Get rid of it
				objectMap.remove(key);

				if (lu.isLoggable(LOGGER, Level.FINE))
					lu.finer(LOGGER, "Removed class-cache for key.  size=[ " + objectMap.size() + " ]");
			} //End if
		} //End try
		finally {
			lu.exiting(LOGGER, CLASS, "removeAll(Class, Object)");
		} //End finally
	} //End removeAll()


	/**
	 * Remove the object stored for the specified key under
	 * exactly the specified class
	 * @param objClass the exact class of the object to remove
	 * @param key the user key whose object is removed
	 * @throws NullPointerException if the class is null.
	 */
	public void remove (Class objClass, Object key) {
		LogUtilities lu = LogUtilities.entering(LOGGER, CLASS, "remove(Class, Object)");
		try {
			//Validate
			if (objClass == null) {
				//Fail fast
				throw new NullPointerException("The specified object class cannot be null.");
			} //End if

			if (lu.isLoggable(LOGGER, Level.FINE))
				lu.fine(LOGGER, "Removing for key of class.  key=[ " + key + " ], class=[ " + objClass + " ]");
			
			//Anything to clear?
			if (objectMap == null) {
				lu.finer(LOGGER, "None at all to remove.");
				return;
			} //End if

			// Only the entry under exactly this class is removed; subclasses stored under the key
			// stay.
			lu.checkpoint(LOGGER);
			//Get the key specific cache for removal...
			Map keyCache = (Map)objectMap.get(key);

			//If nothing for that key to remove...
			if (keyCache == null) {
				lu.finer(LOGGER, "None of key to remove.");
				return;
			} //End if

			//Remove the single element by specified class
			keyCache.remove(objClass);

			if (lu.isLoggable(LOGGER, Level.FINE))
				lu.finer(LOGGER, "Removed for key of class.  size=[ " + keyCache.size() + " ]");
			//If the keyCache is now empty...
			if (keyCache.size() == 0) {
				//Get rid of it
				objectMap.remove(key);

				if (lu.isLoggable(LOGGER, Level.FINE))
					lu.finer(LOGGER, "Removed class-cache for key.  size=[ " + objectMap.size() + " ]");
			} //End if
		} //End try
		finally {
			lu.exiting(LOGGER, CLASS, "remove(Class, Object)");
		} //End finally
	} //End remove()


	//
	//   Utility methods
	//
	public String toString () {
		// Prints the whole nested map, or null before the first put.
		return "class=[ " + getClass().getName() + " ], pool=[ " + objectMap + " ]";
	} //End toString()
} //End class ObjectPool
