/*
 * Type-safe enumerations register their constants per concrete class and later freeze them into a
 * read-only provider. Each subclass constructor runs through the protected constructor, which
 * verifies the class once, rejects duplicate keys or numeric IDs, and stages the instance in that
 * class's TemporaryData. sealEnumeration then turns the staged list into a SealedProvider, after
 * which no further instances of that class can be built. One static monitor guards all shared
 * maps. getProvider, readResolve, encodeProvider and parseProvider all read the sealed providers,
 * whose sub-provider methods derive restricted views that can be written to text and parsed back.
 */
package com.norvono.core.enumeration;

import com.norvono.core.cache.CachedValue;
import com.norvono.core.cache.SimpleCachedValue;
import com.norvono.core.cache.ThreadLocalCache;
import com.norvono.core.text.TextUtilities;
import com.norvono.core.util.ConsistentHasher;

import java.io.InvalidObjectException;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Instances are equal only by identity and are hashed and ordered by numeric ID. A subclass must
 * be final with only private constructors, so every constant of a subclass is created inside that
 * subclass.
 */
public abstract class EnumeratedConstant implements Serializable, Comparable, ConsistentHasher
{
	// Private static member variables ------------------------------
	private static final Set VERIFIED_CLASSES = new HashSet(); //of Class
	/**
	 * One sealed provider per enumeration class; a class being present here is what marks it as
	 * sealed for assertSealed and assertNotSealed.
	 */
	private static final Map PROVIDER_MAP = new HashMap(); //Class->EnumerationProvider
	/**
	 * Staging data for classes that still accept new constants; a class's entry is removed when
	 * that class is sealed.
	 */
	private static final Map TEMPORARY_MAP = new HashMap(); //Class->TemporaryData
	/**
	 * The single lock for all three maps and for the duplicate check in the constructor.
	 */
	private static final Object MONITOR = new Object();

	// Private instance member variables ------------------------------
	private String key = null;
	private int numericID = 0;

	// Protected Constructors ------------------------------
	protected EnumeratedConstant(String key, int numericID)
		throws
				NullPointerException,
				InvalidEnumerationClassException,
				EnumerationAlreadySealedException,
				DuplicateEnumerationKeyException,
				DuplicateEnumerationIDException
	{
		// getTemporaryData runs before the key check, so an unverifiable or already sealed class
		// fails first, even when the key is null.
		Class type = getClass();
		TemporaryData temporaryData = getTemporaryData(type);
		synchronized(MONITOR) //synchronize to guarantee no duplicates
		{
			// The check-then-add sequence below must stay inside this block; split up, two threads
			// could both pass the checks with the same key or ID.
			if (key == null)
			{
				throw new NullPointerException("The specified key cannot be "
						+ "null.");
			}
			// Keys only have to be unique within one class, because each class has its own
			// TemporaryData.
			if (temporaryData.keySet.contains(key))
			{
				throw new DuplicateEnumerationKeyException("The specified "
						+ "enumeration key is already in use for the "
						+ type.getName() + " enumeration.  key=[ " + key + " ], "
						+ "numericID=[ " + numericID + " ]");
			}
			Integer integer = Integer.valueOf(numericID);
			// IDs are checked after keys, so an instance repeating both an existing key and an
			// existing ID is reported as a duplicate key.
			if (temporaryData.numericIDSet.contains(integer))
			{
				throw new DuplicateEnumerationIDException("The specified "
						+ "enumeration ID is already in use for the "
						+ type.getName() + " enumeration.  "
						+ "numericID=[ " + numericID + " ], key=[ " + key
						+ " ]");
			}
			//***** Add this instance to the temporary storage *****
			this.key = key;
			// The fields are set only after both checks pass. The instance is then appended in
			// construction order, which is the order later handed to sealEnumeration.
			this.numericID = numericID;
			temporaryData.keySet.add(key);
			temporaryData.numericIDSet.add(integer);
			temporaryData.instanceList.add(this);
		}
	}

	// Public instance methods ------------------------------
	public final String getKey()
	{
		return key;
	}

	public final int getNumericID()
	{
		return numericID;
	}

	/**
	* The equals method checks for equality on identity.
	*/
	public final boolean equals(Object obj)
	{
		return(this == obj);
	}

	/**
	 * Agrees with identity equality because two constants of one class never share a numeric ID;
	 * constants of different classes may share a hash.
	 */
	public final int hashCode()
	{
		return(numericID);
	}

	/**
	* The comparison is based on the numeric ID.
	*/
	public final int compareTo(Object obj)
	{
		if (obj == null)
		{
			throw new NullPointerException("Cannot compare against a null "
					+ "argument.");
		}
		// Only constants of exactly the same class are ordered against each other.
		if (getClass() != obj.getClass())
		{
			throw new ClassCastException("Cannot compare objects of differing "
					+ "classes.  thisClass=[ " + getClass().getName() + " ], "
					+ "objClass=[ " + obj.getClass().getName() + " ]");
		}
		EnumeratedConstant other = (EnumeratedConstant)obj;
		// The result is the ID difference, e.g. IDs 5 and 2 give 3, so its sign gives the order.
		return(getNumericID() - other.getNumericID() );
	}

	/**
	* Returns a string representation of the object. In general, the
	* toString method returns a string that "textually represents" this
	* object. The result should be a concise but informative representation
	* that is easy for a person to read. It is recommended that all
	* subclasses override this method.
	*/
	public String toString()
	{
		StringBuffer buffer = new StringBuffer(100);
		buffer.append("class=[ ");
		buffer.append(getClass().getName());
		buffer.append(" ], key=[ ");
		buffer.append(getKey());
		buffer.append(" ], numericID=[ ");
		buffer.append(getNumericID());
		buffer.append(" ]");
		return(buffer.toString());
	}

	/**
	 * Serialization hook that swaps a deserialized copy for the registered constant, keeping
	 * identity-based equals valid across streams. Lookup by ID and lookup by key must both reach
	 * one and the same instance. A stream whose key and ID point to different constants, or to
	 * none, is rejected. getProvider may initialize the class and throws
	 * EnumerationNotSealedException if the class never sealed.
	 */
	protected final Object readResolve()
			throws
				InvalidObjectException
	{
		EnumerationProvider provider = getProvider(getClass());
		EnumeratedConstant other1 = provider.lookup(getNumericID());
		EnumeratedConstant other2 = provider.lookup(getKey());
		if (other1 == null || other2 == null || other1 != other2)
		{
			throw new InvalidObjectException("The deserialized instance does "
					+ "not match a defined instance in this JVM.  thisKey=[ "
					+ getKey() + " ], thisID=[ " + getNumericID() + " ], "
					+ "keyWhenResolvedByID=[ "
					+ (other1 == null ? null : other1.getKey()) + " ], "
					+ "idWhenResolvedByKey=[ "
					+ (other2 == null ? null : Integer.valueOf(other2.getNumericID()))
					+ " ]");
		}
		return( other1 );
	}

	// Private static methods ------------------------------
	/**
	* Retrieves the temporary data for the specified enumeration,
	but only if the enumeration has not been sealed.
	*/
	private static TemporaryData getTemporaryData(Class type)
			throws
				InvalidEnumerationClassException,
				EnumerationAlreadySealedException
	{
		// The verify and seal checks run before taking the lock, and again inside it only when a
		// new entry is created, so a class sealed in between is still rejected.
		verifyClass(type);
		assertNotSealed(type);
		synchronized(MONITOR) //ensure that the provider is created only once
		{
			TemporaryData temporaryData
					= (TemporaryData)TEMPORARY_MAP.get(type);
			// The staging entry is created lazily, on the first constant of a class.
			if (temporaryData == null)
			{
				assertNotSealed(type);
				verifyClass(type);
				temporaryData = new TemporaryData();
				TEMPORARY_MAP.put(type, temporaryData);
			}
			return( temporaryData );
		}
	}

	/**
	* Collects all of the instances registered for the specified Class
	into an immutable EnumerationProvider.
	*/
	protected static EnumerationProvider sealEnumeration(Class type)
			throws
				InvalidEnumerationClassException,
				EnumerationAlreadySealedException
	{
		synchronized(MONITOR) //ensure that the provider is created only once
		{
			// A second call for the same class fails here, because assertNotSealed finds the
			// provider already registered. A class sealed before any constant was built gets an
			// empty provider, since getTemporaryData then creates an empty entry.
			TemporaryData temporaryData = getTemporaryData(type);
			EnumerationProvider provider
					= new SealedProvider(type, temporaryData.instanceList);
			PROVIDER_MAP.put(type, provider);
			// Once the provider is stored and the staging entry is dropped, assertNotSealed blocks
			// any later constructor of this class.
			TEMPORARY_MAP.remove(type);
			return( provider );
		}
	}

	/**
	 * A class passes only if it extends this class, is final and declares only private
	 * constructors. The checks run outside the lock, so two threads may both verify one class;
	 * that only repeats the same checks before the class is added to the set.
	 */
	private static void verifyClass(Class type)
			throws InvalidEnumerationClassException
	{
		synchronized(MONITOR)
		{
			if (VERIFIED_CLASSES.contains(type)) return;
		}

		//***** Make sure that the class derives from EnumeratedConstant *****
		if (!EnumeratedConstant.class.isAssignableFrom(type))
		{
			throw new InvalidEnumerationClassException(
					"The specified class MUST directly or indirectly " +
					"extend " + EnumeratedConstant.class.getName() + ".  " +
					"class=[ " + type.getName() + " ]");
		}
		//***** Make sure that the class is final *****
		if ( !Modifier.isFinal(type.getModifiers()) )
		{
			throw new InvalidEnumerationClassException(
					"The specified class MUST be declared final.  " +
					"class=[ " + type.getName() + " ]");
		}
		//***** Make sure that all constructors are private *****
		Constructor[] constructors = type.getDeclaredConstructors();
		// getDeclaredConstructors returns only the subclass's own constructors, not the protected
		// one declared here.
		for(int i = 0; i < constructors.length; i++)
		{
			Constructor constructor = constructors[i];
			if (!Modifier.isPrivate(constructor.getModifiers()) )
			{
				throw new InvalidEnumerationClassException(
						"At least one of the constructors are not private.  " +
						"constructor=[ " + constructor + " ]");
			}
		}
		//***** Add the class to the verified set *****
		synchronized(MONITOR)
		{
			VERIFIED_CLASSES.add(type);
		}
	}

	/**
	* Retrieves the EnumerationProvider for the specified enumeration
	Class.
	*/
	public static EnumerationProvider getProvider(Class type)
		throws
			IllegalArgumentException,
			NullPointerException,
			EnumerationNotSealedException
	{
		if (type == null)
		{
			throw new NullPointerException("The specified class cannot "
					+ "be null.");
		}
		if (!EnumeratedConstant.class.isAssignableFrom(type))
		{
			throw new IllegalArgumentException(
					"The specified class is not derived from " +
					EnumeratedConstant.class.getName() + ".  " +
					"class=[ " + type.getName() + " ]");
		}
		EnumerationProvider provider = null;
		synchronized(MONITOR)
		{
			provider = (EnumerationProvider)PROVIDER_MAP.get(type);
		}
		// With no provider registered yet, the class may simply not be initialized. Class.forName
		// with initialization runs its static setup, and then the map is read again.
		if (provider == null)
		{
			try
			{
				//initialize the class so that its constants get created and sealed
				ClassLoader classLoader = Thread.currentThread()
					.getContextClassLoader();
				// Without a context loader, the single-argument forName uses the loader that
				// defined this class.
				if (classLoader == null)
				{
					type = Class.forName(type.getName());
				}
				else
				{
					type = Class.forName(type.getName(), true, classLoader);
				}
			}
			catch(ClassNotFoundException ex)
			{
				throw new RuntimeException("Class that was already loaded reports "
						+ "not found upon initialization.  "
						+ "className={ " + type.getName() + " ]", ex);
			}
			synchronized(MONITOR)
			{
				provider = (EnumerationProvider)PROVIDER_MAP.get(type);
			}
		}
		// A provider still missing after initialization means the class never called
		// sealEnumeration.
		if (provider == null)
		{
			throw new EnumerationNotSealedException("The speciifed enumeration "
					+ "class has not been sealed.  class=[ " + type.getName()
					+ " ]");
		}
		return( provider );
	}

	/**
	* Encodes the specified EnumerationProvider in a string which can later be
	decoded into an EnumerationProvider.
	*/
	public static String encodeProvider(EnumerationProvider provider)
			throws
				NullPointerException
	{
		if (provider == null)
		{
			throw new NullPointerException("The specified provider cannot be "
					+ "null.");
		}
		// The base provider is the full sealed set for the value type. The output is the class
		// name and a colon; a restricted provider adds a mode sign and comma-separated keys.
		Class valueType = provider.getValueType();
		EnumerationProvider baseProvider = getProvider(valueType);
		int baseCount = baseProvider.getValueList().size();
		int providerCount = provider.getValueList().size();
		// A provider the same size as its base is encoded as just the class name and colon.
		if (baseCount == providerCount) return(valueType.getName() + ":");
		int estimatedSize = 100 + (baseCount * 50);
		StringBuffer buffer = new StringBuffer(estimatedSize);
		buffer.append(valueType.getName()).append(":");
		Set symbolSet = null;
		// Lists whichever side is shorter. With a base of 10, a provider of 3 gives 6 < 10 and
		// writes "+" with its 3 keys; a provider of 7 gives 14 >= 10 and writes "-" with the 3
		// excluded keys.
		if (providerCount * 2 < baseCount)
		{
			symbolSet = provider.getValueSet();
			buffer.append("+");
		}
		else
		{
			// removeAll needs a modifiable copy; the TreeSet keeps the keys in numeric ID order.
			symbolSet = new TreeSet(baseProvider.getValueSet());
			symbolSet.removeAll(provider.getValueSet());
			buffer.append("-");
		}
		String delimiter = "";
		for(Iterator i = symbolSet.iterator(); i.hasNext(); )
		{
			EnumeratedConstant symbol = (EnumeratedConstant)(i.next());
			// Each key goes through TextUtilities.escape before being joined with commas;
			// parseProvider reads the keys back with TextUtilities.parseTokens.
			String encodedKey = TextUtilities.escape(symbol.getKey());
			buffer.append(delimiter).append(encodedKey);
			delimiter = ",";
		}
		return( buffer.toString() );
	}

	/**
	* Parses the specified text into an EnumerationProvider. The text
	format matches that of the encoded provider above.
	*/
	public static EnumerationProvider parseProvider(String text)
			throws
				NullPointerException
	{
		if (text == null)
		{
			throw new NullPointerException("The specified text cannot be null.");
		}
		// Classes are resolved through the thread's context loader, falling back to this class's
		// own loader.
		ClassLoader refLoader = Thread.currentThread()
			.getContextClassLoader();
		if (refLoader == null)
		{
			refLoader = EnumeratedConstant.class.getClassLoader();
		}
		int index = text.indexOf(':');
		String className = text;
		// Only a colon after at least one character splits off the name; text with no colon, or
		// starting with one, is taken whole as the class name.
		if (index > 0)
		{
			className = text.substring(0, index);
		}
		EnumerationProvider provider = null;
		try
		{
			Class type = Class.forName(className, true, refLoader);
			provider = getProvider(type);
		}
		catch(ClassNotFoundException ex)
		{
			throw new IllegalArgumentException("The enumerated class could not "
					+ "be found.  className=[ " + className + " ], text=[ "
					+ text + " ]");
		}
		// With no colon, or a colon as the last character, the full provider is returned;
		// otherwise the next character selects the mode.
		if (index >= 0 && index != (text.length() - 1))
		{
			char mode = text.charAt(index + 1);
			if (mode != '+' && mode != '-')
			{
				throw new IllegalArgumentException("A plus or minus must "
						+ "follow the colon character.  text=[ " + text
						+ " ]");
			}
			Set symbolSet = Collections.EMPTY_SET;
			String keyInfo = null;
			// Keys exist only when at least one character follows the sign. "X:+" and "X:-" leave
			// the set empty, which gives an empty provider and the full provider respectively.
			if (index < (text.length() - 2))
			{
				keyInfo = text.substring(index + 2);
			}
			if (keyInfo != null)
			{
				symbolSet = new TreeSet();
				String[] keyArray = TextUtilities.parseTokens(keyInfo);
				for(int i = 0; i < keyArray.length; i++)
				{
					// find throws IllegalArgumentException for a key that is not in the full
					// provider, so an unknown key aborts parsing.
					symbolSet.add(provider.find(keyArray[i]));
				}
			}
			switch(mode)
			{
				case '+':
					provider = provider.inclusiveSubProvider(symbolSet);
					break;
				case '-':
					provider = provider.exclusiveSubProvider(symbolSet);
					break;
				default:
					throw new IllegalArgumentException("A plus or minus must "
							+ "follow the colon character.  text=[ "
							+ text + " ]");
			}
		}
		return( provider );
	}


	/**
	 * Throws unless a provider has been registered for the class.
	 */
	private static void assertSealed(Class type)
			throws EnumerationNotSealedException
	{
		synchronized(MONITOR)
		{
			if (!PROVIDER_MAP.containsKey(type))
			{
				throw new EnumerationNotSealedException("The enumeration for "
						+ "the specified class name has not yet been "
						+ "frozen.  class=[ " + type.getName() + " ]");
			}
		}
	}

	/**
	 * Throws once a provider exists, which is how constructors and getTemporaryData refuse a
	 * sealed class.
	 */
	private static void assertNotSealed(Class type)
			throws EnumerationAlreadySealedException
	{
		synchronized(MONITOR)
		{
			if (PROVIDER_MAP.containsKey(type))
			{
				throw new EnumerationAlreadySealedException("The enumeration "
						+ "for the specified class name has already been "
						+ "frozen.  class=[ " + type.getName() + " ]");
			}
		}
	}

	/**
	 * Parses each argument as encoded provider text and prints its re-encoding and description.
	 * The first failure prints a stack trace and skips the remaining arguments.
	 */
	public static void main(String[] args)
	{
		try
		{
			for(int i = 0; i < args.length; ++i)
			{
				EnumerationProvider ep = parseProvider(args[i]);
				System.out.println("\n\n");
				System.out.println("--------------------------------------");
				System.out.println(encodeProvider(ep));
				System.out.println(ep);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	// ------------------------------------------------------------
	// Inner class: TemporaryData
	// ------------------------------------------------------------
	private static final class TemporaryData implements Serializable
	{
		/**
		 * keySet and numericIDSet catch duplicates in the constructor; instanceList keeps the
		 * constants in creation order until sealing.
		 */
		public Set keySet = new TreeSet();
		public Set numericIDSet = new TreeSet();
		public List instanceList = new LinkedList();
	}

	// ------------------------------------------------------------------------
	// Inner class: SealedProvider
	// ------------------------------------------------------------------------
	private static final class SealedProvider
			implements EnumerationProvider, Serializable
	{
		private final Class valueType;
		private final int offset; //if lookupArray == null
		private final int[] lookupArray; //if lookupArray != null
		/**
		 * valueList and valueSet share numeric ID order, so a position found in the ID array
		 * indexes valueList directly.
		 */
		private final List valueList; // Not null
		/**
		 * Maps each key to its constant, for lookup(String) and find(String).
		 */
		private final Map valueMap; //String->EnumeratedConstant
		private final SortedSet valueSet;
		/**
		 * Builds an exclusive sub-provider for a set: after validation it copies this provider's
		 * values and removes the given ones, so members this provider lacks are ignored.
		 */
		private final ThreadLocalCache excludeCache = new ThreadLocalCache()
		{
			protected CachedValue obtainValue(Object obj)
			{
				Set subExclusionSet = (Set)obj;
				validateSet(subExclusionSet);
				SortedSet parentSet = valueSet;
				Set exclusiveSet = new TreeSet(parentSet);
				exclusiveSet.removeAll(subExclusionSet);
				EnumerationProvider exclusiveProvider
						= new SealedProvider(getValueType(), exclusiveSet);
				return( new SimpleCachedValue(exclusiveProvider) );
			}
		};
		/**
		 * Works like excludeCache but keeps only the values found in both sets, so an inclusive
		 * sub-provider never holds more than this provider.
		 */
		private final ThreadLocalCache includeCache = new ThreadLocalCache()
		{
			protected CachedValue obtainValue(Object obj)
			{
				Set subInclusionSet = (Set)obj;
				validateSet(subInclusionSet);
				SortedSet parentSet = valueSet;
				Set inclusiveSet = new TreeSet(parentSet);
				inclusiveSet.retainAll(subInclusionSet);
				EnumerationProvider inclusiveProvider
						= new SealedProvider(getValueType(), inclusiveSet);
				return( new SimpleCachedValue(inclusiveProvider) );
			}
		};

		private SealedProvider(Class valueType, Collection collection)
		{
			SortedSet valueSet = null;
			List valueList = null;
			Map valueMap = null;
			int offset = 0;
			int[] lookupArray = null;

			try
			{
				// The TreeSet orders the constants by numeric ID through compareTo, which throws
				// ClassCastException if classes are mixed.
				valueSet = new TreeSet(collection);
				valueMap = new HashMap();
				for(Iterator i = collection.iterator(); i.hasNext(); )
				{
					EnumeratedConstant instance = (EnumeratedConstant)(i.next());
					valueMap.put(instance.getKey(), instance);
				}
				valueList = new ArrayList(valueSet);
				// lookupArray is filled in the same ID order, so it is sorted, as binarySearch
				// requires.
				lookupArray = new int[valueList.size()];
				int index = 0;
				for(Iterator i = valueSet.iterator(); i.hasNext(); ++index)
				{
					EnumeratedConstant instance = (EnumeratedConstant)(i.next());
					lookupArray[index] = instance.getNumericID();
				}
				//***** Pick an optimal lookup technique *****
				boolean useOffset = true;
				// The offset form is chosen only when the loop finds each ID equal to the one
				// before it minus one, or when there are fewer than two values; otherwise the
				// sorted array is kept.
				for(int i = 1; i < lookupArray.length; ++i)
				{
					if (lookupArray[i] != (lookupArray[i - 1] - 1) )
					{
						useOffset = false;
						break;
					}
				}
				if (useOffset)
				{
					// For a single value with ID 7 the offset is -7, so lookup(7) maps to index 0;
					// an empty provider gets offset 0.
					offset = -1 * (lookupArray.length > 0
							? lookupArray[0]
							: 0);
					lookupArray = null;
				}
			}
			finally
			{
				this.valueType = valueType;
				this.valueSet = Collections.unmodifiableSortedSet(valueSet);
				this.valueList = Collections.unmodifiableList(valueList);
				this.valueMap = Collections.unmodifiableMap(valueMap);
				this.offset = offset;
				this.lookupArray = lookupArray;
			}
		}

		public Class getValueType()
		{
			return( valueType );
		}

		/**
		 * Returns a valueList position, or a negative number when the ID is not found. With the
		 * array, e.g. IDs {1, 4, 9}, ID 4 gives 1 and ID 5 gives a negative value. The offset form
		 * computes offset + id and rejects a result past the end.
		 */
		private int getIndex(int id)
		{
			if (lookupArray == null)
			{
				int index = offset + id;
				return( index < valueList.size() ? index : -1 );
			}
			return( Arrays.binarySearch(lookupArray, id) );
		}

		public EnumeratedConstant lookup(String key)
		{
			// Returns null for a null or unknown key, while find(String) throws instead.
			if (key == null) return( null );
			return( (EnumeratedConstant)valueMap.get(key) );
		}

		public EnumeratedConstant lookup(int numericID)
		{
			// Returns null for an unknown ID, while find(int) throws instead.
			int index = getIndex(numericID);
			if (index < 0) return( null );
			return( (EnumeratedConstant)valueList.get(index) );
		}

		public EnumeratedConstant find(String key)
				throws
					NullPointerException,
					IllegalArgumentException
		{
			if (key == null)
			{
				throw new NullPointerException("The specified key cannot be "
						+ "null.");
			}
			EnumeratedConstant value
					= (EnumeratedConstant)valueMap.get(key);
			if (value == null)
			{
				throw new IllegalArgumentException("The specified key is not "
						+ "recognized for the enumeration.  "
						+ "valueType=[ " + getValueType().getName()
						+ " ], key=[ " + key + " ]");
			}
			return( value );
		}

		public EnumeratedConstant find(int numericID)
				throws
					IllegalArgumentException
		{
			int index = getIndex(numericID);
			if (index < 0)
			{
				throw new IllegalArgumentException("The specified numeric ID is "
						+ "not recognized for the enumeration. "
						+ "valueType=[ " + getValueType().getName()
						+ " ], numericID=[ " + numericID + " ]");
			}
			EnumeratedConstant value
					= (EnumeratedConstant)valueList.get(index);
			if (value == null)
			{
				throw new IllegalArgumentException("The specified numeric ID is "
						+ "not recognized for the enumeration. "
						+ "valueType=[ " + getValueType().getName()
						+ " ], numericID=[ " + numericID + " ]");
			}
			return( value );
		}

		public SortedSet getValueSet()
		{
			return( valueSet );
		}

		public List getValueList()
		{
			return( valueList );
		}

		public EnumerationProvider exclusiveSubProvider(EnumeratedConstant value)
			throws
				NullPointerException,
				IllegalArgumentException
		{
			// Wraps one constant in a singleton set; a null value is rejected by validateSet.
			return( exclusiveSubProvider(Collections.singleton(value)) );
		}

		public EnumerationProvider exclusiveSubProvider(Set subExclusionSet)
			throws
				NullPointerException,
				ClassCastException,
				IllegalArgumentException
		{
			// The provider comes from excludeCache's cached value for this set.
			CachedValue cachedValue = excludeCache.get(subExclusionSet);
			return( (EnumerationProvider)cachedValue.getValue() );
		}

		public EnumerationProvider inclusiveSubProvider(Set subInclusionSet)
			throws
				NullPointerException,
				ClassCastException,
				IllegalArgumentException
		{
			CachedValue cachedValue = includeCache.get(subInclusionSet);
			return( (EnumerationProvider)cachedValue.getValue() );
		}

		private void validateSet(Set set)
				throws
					NullPointerException,
					ClassCastException,
					IllegalArgumentException
		{
			// Rejects, in this order, a null set, a null element, an element that is not a
			// constant, and a constant of another enumeration class.
			if (set == null)
			{
				throw new NullPointerException("The specified set cannot "
						+ "be null.");
			}
			for(Iterator i = set.iterator(); i.hasNext(); )
			{
				Object obj = i.next();
				if (obj == null)
				{
					throw new NullPointerException("At least one of the "
							+ "elements in the specified Set is null.  "
							+ "set=[ " + set + " ]");
				}
				if (!(obj instanceof EnumeratedConstant))
				{
					throw new ClassCastException("At least one of the elements "
							+ "in the specified Set is not an inastance of "
							+ "EnumeratedConstant.  "
							+ "element=[ " + obj + " ], set=[ " + set + " ]");
				}
				EnumeratedConstant value = (EnumeratedConstant)obj;
				if (!getValueType().isInstance(value))
				{
					throw new IllegalArgumentException("At least one of the "
							+ "elements in the specifeid Set is the wrong "
							+ "kind of EnumeratedConstant.  "
							+ "enumType=[ " + value.getClass().getName() + " ], "
							+ "expectedType=[ " + getValueType().getName() + " ], "
							+ "elem=[ " + value + " ], set=[ " + set + " ]");
				}
			}
		}

		/**
		* The equals method for SealedProvider. Equality is based on
	the List of EnumeratedInstances and the value type.
	*/
	public boolean equals(Object other)
	{
		if (other == null) return(false);
		if (this == other) return(true);
		if (getClass() != other.getClass()) return(false);
		SealedProvider that = (SealedProvider)other;
		// Value types are compared by identity. The lists are compared element by element using
		// the constants' identity equality, so providers holding the same constants in the same
		// order are equal.
		if (this.getValueType() != that.getValueType()) return(false);
		List thisList = this.getValueList();
		List thatList = that.getValueList();
		return (thisList == null ? thatList == null : thisList.equals(thatList));
	}

	/**
	* The hashCode method for SealedProvider. Value is based on the
	value list and the value type.
	*/
	public int hashCode()
	{
		// Combines the type's hash and the list's hash by XOR, consistent with equals, which
		// compares both.
		int result = 0;
		Class valueType = getValueType();
		if (valueType != null) result ^= valueType.hashCode();
		List valueList = getValueList();
		if (valueList != null) result ^= valueList.hashCode();
		return(result);
	}

	/**
	* Returns a string representation of the object. In general, the
	toString method returns a string that "textually represents" this
	object. The result should be a concise but informative representation
	that is easy for a person to read. It is recommended that all
	subclasses override this method.
	*/
	public String toString()
	{
		List valueList = getValueList();
		int valueCount = (valueList == null ? 0 : valueList.size());
		StringBuffer buffer
				= new StringBuffer(300 + (valueCount * 100));
		buffer.append("class=[ ").append(getClass().getName());
		buffer.append(" ], valueType=[ ").append(getValueType().getName());
		buffer.append(" ], valueCount=[ ").append(valueCount);
		if (valueList != null)
		{
			int index = 0;
			for(Iterator i = valueList.iterator(); i.hasNext(); ++index)
			{
				EnumeratedConstant instance = (EnumeratedConstant)(i.next());
				// Each value is written as its position, key and ID, e.g. " ], value( 0 )=[ RED,
				// 1".
				buffer.append(" ], value( ").append(index).append(" )=[ ");
				buffer.append(instance.getKey()).append(", ");
				buffer.append(instance.getNumericID());
			}
		}
		buffer.append(" ]");
		return(buffer.toString());
	}


	}
}
