package com.norvono.core.beans;

import com.norvono.core.enumeration.EnumeratedConstant;
import com.norvono.core.enumeration.EnumeratedConstantHandle;
import com.norvono.core.handle.BigDecimalHandle;
import com.norvono.core.handle.BigIntegerHandle;
import com.norvono.core.handle.BooleanHandle;
import com.norvono.core.handle.ByteHandle;
import com.norvono.core.handle.CharacterHandle;
import com.norvono.core.handle.ClassHandle;
import com.norvono.core.handle.DateHandle;
import com.norvono.core.handle.DoubleHandle;
import com.norvono.core.handle.FloatHandle;
import com.norvono.core.handle.Handle;
import com.norvono.core.handle.IntegerHandle;
import com.norvono.core.handle.LongHandle;
import com.norvono.core.handle.ObjectHandle;
import com.norvono.core.handle.SQLDateHandle;
import com.norvono.core.handle.SQLTimeHandle;
import com.norvono.core.handle.SQLTimestampHandle;
import com.norvono.core.handle.ShortHandle;
import com.norvono.core.handle.StringHandle;
import com.norvono.core.primitive.BooleanPrimitive;
import com.norvono.core.reflect.ClassHierarchyComparator;
import com.norvono.core.reflect.ConstructorCall;
import com.norvono.core.reflect.ReflectionUtilities;
import com.norvono.core.security.SecurityToken;
import com.norvono.core.security.UnauthorizedAccessException;
import com.norvono.core.time.TimeOfDay;
import com.norvono.core.time.TimeOfDayHandle;
import com.norvono.core.util.TypeChecker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Static utility methods associated with the bean-related classes and interfaces provided by BeanOps.
 */
public final class BeanUtilities 

{
	/** Prevent object instantiation. */
	private BeanUtilities() 

	{}

	/**
	 * @param type1  
	 * 		An arbitrarily-selected type (either primitive or non-primitive; either array or non-array) for which to 
	 * 		check consistency with the input <code>type2</code>.  If exactly one of the two inputs is primitive, the 
	 * 		other must be its (non-interface) wrapper type for the two to be consistent.
	 *
	 * @param type2  
	 * 		An arbitrarily-selected type (either primitive or non-primitive; either array or non-array) for which to 
	 * 		check consistency with the input <code>type1</code>.  If exactly one of the two inputs is primitive, the 
	 * 		other must be its (non-interface) wrapper type for the two to be consistent.
	 *
	 * @return  <code>true</code> iff <code>type2 == type1</code> OR one of the two classes is <code>Object.class</code> OR one 
	 * 		of the two classes is assignable from the other OR one is a primitive type and the other is its wrapper type.
	 *
	 * @exception NullPointerException Occurs iff either (or both) of the two parameters is null.
	 */
	public static boolean checkTypeConsistency(Class type1, Class type2) throws NullPointerException

	{
		// Both types are checked before any comparison, so a null on either side throws rather
		// than comparing as equal.
		if(type1 == null || type2 == null)

			throw new NullPointerException(

				"Neither of the specified types may be null." +

				"  type1=[ " + type1 + " ]" +

				", type2=[ " + type2 + " ]");



		if(type1 == type2)

			return true;

		else if(type1 == Object.class || type2 == Object.class)

			return true;

		else if(type1.isAssignableFrom(type2) || (type2.isAssignableFrom(type1)))

			return true;

		else if((!type1.isPrimitive()) && (!type2.isPrimitive()))

			return false;

		else if(type1.isPrimitive() && type2.isPrimitive())

			return false;

		else {
			// From here on, exactly one of the two types is primitive.
			Class primitiveType = null;
			Class objectType = null;

			if(type1.isPrimitive()) {
				primitiveType = type1;
				objectType = type2;
			}

			else {
				primitiveType = type2;
				objectType = type1;
			}

			// An interface is never accepted as the wrapper. For example, int with Comparable is
			// false even though Integer implements Comparable.
			if(objectType.isInterface())

				return false;

			else { 
				//Ensure that objectType is an appropriate wrapper on primitiveType.
				return (objectType == ReflectionUtilities.getPromotedType(primitiveType));
			}
		}
	}

	/**
	 * Returns the most specific type to which all of the specified types are assignable, the single 
	 * primitive type if the set contains exactly one, or null if the types are not pairwise consistent.
	 */
	public static Class determineType(Set types)

	{
		// An empty set is rejected rather than answered with null, so a null result always means
		// the types were inconsistent.
		if(types == null)

			throw new NullPointerException(

				"The specified class set may not be null.");

		else if(types.size() == 0)

			throw new IllegalArgumentException(

				"The specified class set cannot be empty.");

		else if(types.size() == 1) {
			// A single-element set is returned as is, primitive or not, with no consistency check.
			Class type = (Class)(types.iterator().next());

			if(type == null)

				throw new NullPointerException(

					"The specified set may not contain a null element.");

			else

				return type;
		}

		else {
			/*
			 * Iterate through the set of class objects, keeping track of the number  
			 * of primitive types that it contains.
			 */
			int numPrimitive = 0;
			Class primitiveType = null;

			{
				Iterator itr = types.iterator();

				while(itr.hasNext()) {
					Class type = (Class)(itr.next());

					// Null elements are rejected during the count pass, before any pairwise
					// comparison.
					if(type == null)

						throw new NullPointerException(

							"The specified set may not contain a null element.");

					else if(type.isPrimitive()) {
						++numPrimitive;
						primitiveType = type;
					}
				}
			}



			// With exactly one primitive in the set, that primitive is returned without comparing
			// the other types against it. For example, {int.class, String.class} yields int.class.
			// With two or more primitives, the pairwise check below decides.
			if(numPrimitive == 1)

				return primitiveType;



			else {
				/*
				 * Capture all of the class objects in a local array for faster access.  Then 
				 * check the objects pairwise for consistency.
				 */
				Class[] typeArray = (Class[])(types.toArray(new Class[types.size()]));
				// This becomes false at the first inconsistent pair, which ends both loops. For
				// example, {Integer, String} fails and yields null, and so does {Integer, String,
				// Object}. {Integer, Number} passes, since one side is assignable from the other.
				boolean closed = true;

				{
					types.iterator();

					for(int x = 0; closed && (x < typeArray.length); x++) {
						Class subType1 = typeArray[x];

						for(int y = x + 1; closed & (y < typeArray.length); y++) {
							Class subType2 = typeArray[y];

							if(!checkTypeConsistency(subType1, subType2))

								closed = false;
						}
					}
				}



				/*
				 * If all of the class object pairs are `consistent', determine the 
				 * most specific class to which all of them are assignable.
				 */
				if(closed) {
					/*
					 * Sort the array of class objects into descending order and return the most 
					 * specific class, element [ 0 ].
					 */
					Arrays.sort(typeArray, ClassHierarchyComparator.DESCENDING);
					// Element 0 is whichever type ClassHierarchyComparator.DESCENDING places
					// first. Pairwise consistency alone decides whether a result is returned at
					// all.
					return typeArray[0];
				}



				else // Unable to determine the class to which all of its properties are assignable.
					return null;
			}
		}
	}



	/**
	 * Scans through the bean's internal property map and returns a new map containing 
	 * (property-name, property) entries for all dirty properties in the map.  The returned map 
	 * is sorted in property name order.
	 *
	 * @exception NullPointerException  Occurs iff the specified parameter is null.
	 */
	public static SortedMap getDirtyProperties(DynamicBean bean) throws NullPointerException	

	{
		if(bean == null)

			throw new NullPointerException(

				"The specified parameter may not be null.");



		else {
			// Keys are cast to String and kept in a TreeMap, so the result is in natural name
			// order. A property map with non-String keys throws ClassCastException.
			TreeMap dirtyProps = new TreeMap();

			{
				//Scan the bean's internal property map for dirty properties.
				Iterator itr = bean.beanProperties().entrySet().iterator();

				while(itr.hasNext()) {
					Map.Entry entry = (Map.Entry)(itr.next());

					String propName = (String)(entry.getKey());
					BeanProperty bProp = (BeanProperty)(entry.getValue());

					// Only dirty properties are kept. A bean with no dirty properties yields an
					// empty map, not null.
					if(bProp.isDirty())

						dirtyProps.put(propName, bProp);
				}
			}

			return dirtyProps;
		}
	}



	/**
	 * Scans through the bean's internal property map and returns a new sorted set containing    
	 * the names of all dirty properties in the map.
	 *
	 * @exception NullPointerException  Occurs iff the specified parameter is null.
	 */
	public static SortedSet getDirtyPropertyNames(DynamicBean bean) throws NullPointerException

	{
		if(bean == null)

			throw new NullPointerException(

				"The specified parameter may not be null.");



		else {
			//Scan the bean's internal property map for dirty properties.
			TreeSet dirtyPropNames = new TreeSet();

			{
				Iterator itr = bean.beanProperties().entrySet().iterator();

				while(itr.hasNext()) {
					Map.Entry entry = (Map.Entry)(itr.next());

					String propName = (String)(entry.getKey());
					BeanProperty bProp = (BeanProperty)(entry.getValue());

					if(bProp.isDirty())

						dirtyPropNames.add(propName);
				}
			}

			return dirtyPropNames;
		}
	}



	/**
	 * Scans through the bean's internal property map and returns a new sorted set containing 
	 * the names of all properties that are both readable and satisfy the specified      
	 * <code>dirtyOnly</code> condition.
	 *
	 * @exception NullPointerException  Occurs iff the specified <code>bean</code> is null.
	 */
	public static SortedSet getReadablePropertyNames(DynamicBean bean, boolean dirtyOnly) throws NullPointerException

	{
		if(bean == null)

			throw new NullPointerException(

				"The specified parameter may not be null.");



		else {
			TreeSet readablePropNames = new TreeSet();

			{
				//Scan the bean's internal property map and extract the readable property information.
				Iterator itr = bean.beanProperties().entrySet().iterator();

				while(itr.hasNext()) {
					Map.Entry entry = (Map.Entry)(itr.next());

					String propName = (String)(entry.getKey());
					BeanProperty bProp = (BeanProperty)(entry.getValue());

					// The dirty filter is applied first, then the readability flag from the
					// property's descriptor.
					if((!dirtyOnly) || bProp.isDirty()) {
						if(bProp.getDescriptor().isReadable())

							readablePropNames.add(propName);
					}
				}
			}

			return readablePropNames;
		}
	}



	/**
	 * Scans through the bean's internal property map and returns a new sorted set containing 
	 * the names of all properties that are both writable and satisfy the specified     
	 * <code>dirtyOnly</code> condition.
	 *
	 * @exception NullPointerException  Occurs iff the specified <code>bean</code> is null.
	 */
	public static SortedSet getWritablePropertyNames(DynamicBean bean, boolean dirtyOnly) throws NullPointerException

	{
		if(bean == null)

			throw new NullPointerException(

				"The specified parameter may not be null.");



		else {
			TreeSet writablePropNames = new TreeSet();

			{
				// Scan the bean's internal property map and extract the writable property information.
				Iterator itr = bean.beanProperties().entrySet().iterator();

				while(itr.hasNext()) {
					Map.Entry entry = (Map.Entry)(itr.next());

					String propName = (String)(entry.getKey());
					BeanProperty bProp = (BeanProperty)(entry.getValue());

					// The dirty filter is applied first, then the writability flag from the
					// property's descriptor.
					if((!dirtyOnly) || bProp.isDirty()) {
						if(bProp.getDescriptor().isWritable())

							writablePropNames.add(propName);
					}
				}
			}

			return writablePropNames;
		}
	}



	/**
	 * Scans through the bean's internal property map and returns a new sorted map that maps 
	 * the name of each readable property that satisfies the specified <code>dirtyOnly</code> 
	 * condition to the appropriate readable <code>Handle</code> instance.  
	 *
	 * @exception NullPointerException Occurs iff the specified <code>bean</code> is null.
	 */
	public static SortedMap getReadablePropertyHandles(DynamicBean bean, boolean dirtyOnly) throws NullPointerException
	{
		if(bean == null)

			throw new NullPointerException("The specified parameter may not be null.");


		else {
			TreeMap readablePropHandles = new TreeMap();

			// Scan the bean's internal property map and extract the handle information.
			Iterator itr = bean.beanProperties().entrySet().iterator();

			while(itr.hasNext()) {
				Map.Entry entry = (Map.Entry)(itr.next());

				String propName = (String)(entry.getKey());
				BeanProperty bProp = (BeanProperty)(entry.getValue());

				if((!dirtyOnly) || bProp.isDirty()) {
					// getReadableHandle is called only for properties whose descriptor reports
					// them readable.
					if(bProp.getDescriptor().isReadable())

						readablePropHandles.put(propName, bProp.getReadableHandle());
				}
			}

			return readablePropHandles;
		}
	}



	/**
	 * Scans through the bean's internal property map and returns a new sorted map that maps  
	 * the name of each readable property in the option-defined <code>propertySet</code> 
	 * to the correspondent readable <code>Handle</code> instance.
	 *
	 * @exception NullPointerException  Occurs iff either (or both) of the parameters is null, 
	 * 									or if <code>propertySet</code> contains a null element.
	 */
	public static SortedMap getReadablePropertyHandles(DynamicBean bean, Set propertySet) throws NullPointerException	

	{
		if(bean == null || propertySet == null)

			throw new NullPointerException(

				"Neither of the specified parameters may be null." + 

				"  bean=[ " + bean + " ]" +

				", propertySet=[ " + propertySet + " ]");



		else {
			TreeMap readablePropHandles = new TreeMap();
			Map mappedProperties = bean.beanProperties();

			{
				Iterator namesIterator = propertySet.iterator();

				while(namesIterator.hasNext()) {
					/* 
					 * If the next name cannot be mapped to any property in the decorated bean, discard   
					 * that entry and proceed to the next property name.
					 */
					String name = (String)(namesIterator.next());

					// A null name throws even after earlier names have been processed. Because the
					// map is local, nothing partial escapes.
					if(name == null)

						throw new NullPointerException(

							"The specified set may not contain null elements.");

					else {
						BeanProperty bProp = (BeanProperty)(mappedProperties.get(name));

						// Unknown or unreadable names are dropped silently, so the result may have
						// fewer entries than propertySet.
						if((bProp == null) || (!(bProp.getDescriptor().isReadable())))

							;
						else

							readablePropHandles.put(name, bProp.getReadableHandle());
					}
				}
			}

			return readablePropHandles;
		}
	}



	/**
	 * Scans through the bean's internal property map and returns a new sorted map that maps 
	 * the name of each writable property that satisfies the specified <code>dirtyOnly</code>  
	 * condition to the appropriate writable <code>Handle</code> instance.  
	 *
	 * @exception NullPointerException Occurs iff the specified <code>bean</code> is null.
	 */
	public static SortedMap getWritablePropertyHandles(DynamicBean bean, boolean dirtyOnly) throws NullPointerException
	{
		if(bean == null)

			throw new NullPointerException("The specified parameter may not be null.");


		else {
			TreeMap writablePropHandles = new TreeMap();

			//Scan the bean's internal property map and extract the handle information.
			Iterator itr = bean.beanProperties().entrySet().iterator();

			while(itr.hasNext()) {
				Map.Entry entry = (Map.Entry)(itr.next());

				String propName = (String)(entry.getKey());
				BeanProperty bProp = (BeanProperty)(entry.getValue());

				if((!dirtyOnly) || bProp.isDirty()) {
					// getWritableHandle is called only for properties whose descriptor reports
					// them writable.
					if(bProp.getDescriptor().isWritable())

						writablePropHandles.put(propName, bProp.getWritableHandle());
				}
			}

			return writablePropHandles;
		}
	}



	/**
	 * Scans through the bean's internal property map and returns a new sorted map that maps  
	 * the name of each writable property in the option-defined <code>propertySet</code> 
	 * to the correspondent writable <code>Handle</code> instance.
	 *
	 * @exception NullPointerException  Occurs iff either (or both) of the parameters is null, 
	 * 									or if <code>propertySet</code> contains a null element.
	 */
	public static SortedMap getWritablePropertyHandles(DynamicBean bean, Set propertySet) throws NullPointerException	

	{
		if(bean == null || propertySet == null)

			throw new NullPointerException(

				"Neither of the specified parameters may be null." + 

				"  bean=[ " + bean + " ]" +

				", propertySet=[ " + propertySet + " ]");



		else {
			TreeMap writablePropHandles = new TreeMap();
			Map mappedProperties = bean.beanProperties();

			{
				Iterator namesIterator = propertySet.iterator();

				while(namesIterator.hasNext())

					// If the next name cannot be mapped to any property in the decorated bean, discard  
					// that entry and proceed to the next property name.
				{
					String name = (String)(namesIterator.next());

					if(name == null)

						throw new NullPointerException(

							"The specified set may not contain null elements.");

					else {
						BeanProperty bProp = (BeanProperty)(mappedProperties.get(name));

						// Unknown or non-writable names are dropped silently, so the result may
						// have fewer entries than propertySet.
						if((bProp == null) || (!(bProp.getDescriptor().isWritable())))

							;
						else

							writablePropHandles.put(name, bProp.getWritableHandle());
					}
				}
			}

			return writablePropHandles;
		}
	}



	/**
	 * Returns a new read/write sorted map that maps the name of each property in the bean's 
	 * internal property map to the correspondent 'underlying' <code>Handle</code> instance and 
	 * satisfies the specified <code>dirtyOnly</code> condition.
	 *
	 * @exception NullPointerException  Occurs iff either (or both) of the parameters is null.
	 */
	public static SortedMap getPropertyHandles(DynamicBean bean, SecurityToken caller, boolean dirtyOnly) throws NullPointerException, UnauthorizedAccessException	

	{
		if(bean == null || caller == null)

			throw new NullPointerException(

				"Neither of the specified parameters may be null." + 

				"  bean=[ " + bean + " ]" +

				", securityToken=[ " + caller + " ]");



		else {
			TreeMap propHandles = new TreeMap();

			{
				Iterator mappedPropItr = bean.beanProperties().entrySet().iterator();

				while(mappedPropItr.hasNext()) {
					Map.Entry nextEntry = (Map.Entry)(mappedPropItr.next());

					String nextPropName = (String)(nextEntry.getKey());
					BeanProperty nextBProp = (BeanProperty)(nextEntry.getValue());

					if((!dirtyOnly) || nextBProp.isDirty())

						propHandles.put(nextPropName, nextBProp.getUnderlyingHandle(caller));
				}
			}

			return propHandles;
		}
	}



	/**
	 * Returns a new read/write sorted map that maps each name in the option-defined 
	 * <code>propertySet</code> to the correspondent 'underlying' <code>Handle</code> instance 
	 * of the bean's property with that name, or to null if the bean has no such property.
	 *
	 * @exception NullPointerException  Occurs iff any of the parameters is null.
	 */
	public static SortedMap getPropertyHandles(DynamicBean bean, SecurityToken caller, Set propertySet) throws NullPointerException, UnauthorizedAccessException	

	{
		if(bean == null || caller == null || propertySet == null)

			throw new NullPointerException(

				"None of the specified parameters may be null." +

				"  bean=[ " + bean + " ]" +

				", securityToken=[ " + caller + " ]" +

				", propNames=[ " + propertySet + " ]");



		else {
			TreeMap propHandles = new TreeMap();
			Map mappedPropertyMap = bean.beanProperties();

			{
				Iterator namesItr = propertySet.iterator();

				while(namesItr.hasNext()) {
					// Null names are not rejected up front. A null key put into a TreeMap with
					// natural ordering throws NullPointerException.
					String nextPropName = (String)(namesItr.next());

					BeanProperty bProp = (BeanProperty)(mappedPropertyMap.get(nextPropName));

					// Names the bean does not have map to null here. The readable and writable
					// variants drop such names instead. No readable or writable check is made,
					// because the token is used to reach the underlying handle.
					if(bProp == null)

						propHandles.put(nextPropName, null);

					else

						propHandles.put(nextPropName, bProp.getUnderlyingHandle(caller));
				}
			}

			return propHandles;
		}
	}



	/**
	 * Copies the value of each property of the <code>srcBean</code> to the property with the 
	 * identical name in the <code>destBean</code>.  Without a <code>srcCaller</code> token only 
	 * readable source properties are copied; without a <code>destCaller</code> token only writable 
	 * destination properties are written.  With a token, the underlying value is read or written 
	 * using that token.
	 *
	 * @param srcBean		The bean whose property values are read.
	 *
	 * @param srcCaller  	A token used to read the underlying source values, or null to use the 
	 * 						public, readable properties only.    
	 *
	 * @param destBean		The bean whose property values are set.
	 *
	 * @param destCaller  	A token used to set the underlying destination values, or null to use 
	 * 						the public, writable properties only.    
	 *
	 * @exception NullPointerException  	Occurs if either of the two beans is <code>null</code>.  
	 */
	public static void copyBeanProperties(

		DynamicBean srcBean, SecurityToken srcCaller, 
		DynamicBean destBean, SecurityToken destCaller) 

		throws NullPointerException

	{
		/*
		 * Match each of the <code>srcBean</code>'s internal properties with the mapped 
		 * property in <code>destBean</code> having the same name (if such a mapped property 
		 * can be found).  It then performs the 'get' and 'set' operations using the specified 
		 * security token (if non-null), or using the public accessors, if no token is specified.
		 */
		Map srcPropMap = srcBean.beanProperties();
		// A null srcBean or destBean throws NullPointerException from these dereferences.
		Map destPropMap = destBean.beanProperties();

		{
			Iterator descriptorItr = srcPropMap.entrySet().iterator();

			while(descriptorItr.hasNext()) {
				Map.Entry entry = (Map.Entry)(descriptorItr.next());

				String propName = (String)(entry.getKey());
				BeanProperty srcBProp = (BeanProperty)(entry.getValue());
				BeanPropertyDescriptor srcPropDescriptor = srcBProp.getDescriptor();

				// Without a source token, non-readable source properties are skipped. With a
				// token, every source property is a candidate.
				if((srcCaller == null) && (!srcPropDescriptor.isReadable()))

					;
				else {
					BeanProperty destBProp = (BeanProperty)(destPropMap.get(propName));

					// Source names with no destination property are skipped. Destination
					// properties with no source match are left untouched.
					if(destBProp == null)

						;
					else {
						BeanPropertyDescriptor destPropDescriptor = destBProp.getDescriptor();

						// Without a destination token, non-writable destination properties are
						// skipped.
						if((destCaller == null) && (!destPropDescriptor.isWritable()))

							;
						else {
							Object value = null;

							if(srcCaller == null)

								value = srcBProp.getValue();

							else

								value = srcBProp.getUnderlyingValue(srcCaller);

							// Properties are copied one at a time. An exception from a get or set
							// leaves the earlier properties already written to destBean.
							if(destCaller == null)

								destBProp.setValue(value);

							else

								destBProp.setUnderlyingValue(destCaller, value);
						}
					}
				}
			}
		}
	}



	/**
	 * Constructs and returns a 'bean proxy' for the specified interface.  The proxy's method 
	 * invocations are handled by a <code>BeanInvocationHandler</code> built from the interface, 
	 * the property handle map and the caller token.
	 *
	 * @param iface			The interface that the new bean proxy implements.  This interface may not 
	 * 						be null.
	 *
	 * @param propHandleMap  	A map of property names to the handles or values for those properties, 
	 * 							passed on to the <code>BeanInvocationHandler</code>.
	 *
	 * @param callerToken	The token passed on to the <code>BeanInvocationHandler</code> for the new bean.
	 *
	 * @exception NullPointerException   	Occurs if <code>iface</code> is null.
	 * @exception IllegalArgumentException	Occurs if the <code>BeanInvocationHandler</code> that is created 
	 * 										for <code>iface</code> cannot support one or more of its methods.
	 */
	public static Proxy newBeanProxy(Class iface, Map propHandleMap, SecurityToken callerToken)

							throws 
							NullPointerException,
							IllegalArgumentException

	{
		// A single interface is wrapped in a one-element array. Null checking happens in the array
		// form, so a null iface fails there with index 0.
		return newBeanProxy(new Class []{ iface }, propHandleMap, callerToken);
	}



	/**
	 * The `dynamic-bean' form of <code>newBeanProxy(Class, Map, SecurityToken)</code>.  That is, 
	 * call this method iff the DynamicBean form is desired.  
	 *
	 * @see BeanUtilities#newBeanProxy(Class iface, Map, SecurityToken)
	 */
	public static DynamicBean newDynamicBeanProxy(Class iface, Map propHandleMap, SecurityToken callerToken)

							throws 
							NullPointerException,
							IllegalArgumentException

	{
		return newDynamicBeanProxy(new Class []{ iface }, propHandleMap, callerToken);
	}



	/**
	 * Loader-enhanced version of <code>newBeanProxy(Class, Map, SecurityToken)</code> above.
	 *
	 * @param loader  	The class loader used to generate the new bean proxy.  If null, 
	 * 					<code>Thread.currentThread().getContextClassLoader()</code> will be used if 
	 * 					it is non-null;  if that context class loader is null, too, the class loader 
	 * 					of <code>BeanUtilities</code> is used instead.
	 * 
	 * @exception IllegalArgumentException		See above <code>newBeanProxy(Class, Map, SecurityToken)</code> method.  

	 * @see BeanUtilities#newBeanProxy(Class, Map, SecurityToken)
	 */
	public static Proxy newBeanProxy(Class iface, ClassLoader loader, Map propHandleMap, SecurityToken callerToken)

							throws 
							NullPointerException,
							IllegalArgumentException

	{
		return newBeanProxy(new Class []{ iface }, loader, propHandleMap, callerToken);
	}



	/**
	 * The `dynamic-bean' form of <code>newBeanProxy(Class, ClassLoader, Map, SecurityToken)</code>.   
	 *
	 * @see BeanUtilities#newBeanProxy(Class iface, Map, SecurityToken)
	 */
	public static DynamicBean newDynamicBeanProxy(Class iface, ClassLoader loader, Map propHandleMap, SecurityToken callerToken)

							throws 
							NullPointerException,
							IllegalArgumentException

	{
		return newDynamicBeanProxy(new Class []{ iface }, loader, propHandleMap, callerToken);
	}



	/**
	 * Multi-interface version of <code>newBeanProxy(Class, Map, SecurityToken)</code> above.
	 * 
	 * @exception NullPointerException     	Occurs if <code>ifaces</code> is null or has any null elements.
	 * @exception IllegalArgumentException	Occurs if the <code>BeanInvocationHandler</code> that is created 
	 * 										for <code>ifaces</code> cannot support one or more of their methods.
	 *
	 * @see BeanUtilities#newBeanProxy(Class, Map, SecurityToken)
	 */
	public static Proxy newBeanProxy(Class [] ifaces, Map propHandleMap, SecurityToken callerToken)

							throws 
							NullPointerException,
							IllegalArgumentException

	{
		// Passing a null loader defers to the context class loader fallback in the loader form.
		return newBeanProxy(ifaces, null, propHandleMap, callerToken);
	}



	/**
	 * The `dynamic-bean' form of <code>newBeanProxy(Class[], Map, SecurityToken)</code>.   
	 *
	 * @see BeanUtilities#newBeanProxy(Class iface, Map, SecurityToken)
	 */
	public static DynamicBean newDynamicBeanProxy(Class [] ifaces, Map propHandleMap, SecurityToken callerToken)

							throws 
							NullPointerException,
							IllegalArgumentException

	{
		return newDynamicBeanProxy(ifaces, null, propHandleMap, callerToken);
	}



	/**
	 * Loader-enhanced multi-interface version of <code>newBeanProxy(Class, Map, SecurityToken)</code> above.
	 * 
	 * @see BeanUtilities#newBeanProxy(Class, Map, SecurityToken)
	 */
	public static Proxy newBeanProxy(Class [] ifaces, ClassLoader loader, Map propHandleMap, SecurityToken callerToken)

							throws 
							NullPointerException,
							IllegalArgumentException

	{
		/*
		 * Throw an NPE if the array is null or on its first null element.
		 */
		if(ifaces == null)

			throw new NullPointerException(

				"The specified interface array may not be null.");

		else {
			// Nulls are rejected before the loader is resolved or the handler is built. The first
			// null element reports its index.
			for(int x = 0; x < ifaces.length; x++) {
				if(ifaces[x] == null)

					throw new NullPointerException(

						"None of the interfaces in the specified array may be null." + 

						"  index=[ " + x + " ]" +

						", length=[ " + ifaces.length + " ]");
			}
		}



		/*
		 * Without an explicit loader, use the context class loader, or the class 
		 * loader of this utility if the context class loader is null.
		 */
		if(loader == null) {
			// The context class loader is tried first. This class's own loader is used only when
			// the context class loader is null.
			loader = Thread.currentThread().getContextClassLoader();

			if(loader == null)

				loader = BeanUtilities.class.getClassLoader();
		}



		/*
		 * Allocate a BeanInvocationHandler instance and verify that it doesn't attempt 
		 * to support any unsupported methods.  
		 */
		BeanInvocationHandler handler = new BeanInvocationHandler(ifaces, propHandleMap, callerToken);
		Set unsupportedMethods = handler.getUnsupportedMethods();

		// The check runs before Proxy.newProxyInstance, so no proxy class is generated for an
		// interface set the handler cannot fully serve.
		if(unsupportedMethods.size() > 0) {
			throw new IllegalArgumentException(

				"The specified interfaces contain methods that could not be supported" + 

				" by BeanInvocationHandler.  unsupportedMethods=[ " +

				unsupportedMethods + " ]");
		}

		else 

			//Generate the new bean proxy.
			return (Proxy)(Proxy.newProxyInstance(loader, ifaces, handler));
	}



	/**
	 * The `dynamic-bean' form of <code>newBeanProxy(Class[], ClassLoader, Map, SecurityToken)</code>.   
	 *
	 * @see BeanUtilities#newBeanProxy(Class iface, Map, SecurityToken)
	 */
	public static DynamicBean newDynamicBeanProxy(Class [] ifaces, ClassLoader loader, Map propHandleMap, SecurityToken callerToken)

							throws 
							NullPointerException,
							IllegalArgumentException

	{
		/*
		 * Throw an NPE if the array is null or on its first null element.
		 */
		if(ifaces == null)

			throw new NullPointerException(

				"The specified interface array may not be null.");

		else {
			// Nulls are rejected before the handler is built, so BeanInvocationHandler never sees
			// a null interface.
			for(int x = 0; x < ifaces.length; x++) {
				if(ifaces[x] == null)

					throw new NullPointerException(

						"None of the interfaces in the specified array may be null." + 

						"  index=[ " + x + " ]" +

						", length=[ " + ifaces.length + " ]");
			}
		}



		/*
		 * Without an explicit loader, use the context class loader, or the class 
		 * loader of this utility if the context class loader is null.
		 */
		if(loader == null) {
			loader = Thread.currentThread().getContextClassLoader();

			if(loader == null)

				loader = BeanUtilities.class.getClassLoader();
		}



		/*
		 * Allocate a BeanInvocationHandler instance; the proxy only implements DynamicBean, 
		 * so unsupported methods are not checked here.  
		 */
		BeanInvocationHandler handler = new BeanInvocationHandler(ifaces, propHandleMap, callerToken);
		// The proxy implements DynamicBean only, not ifaces. The result cannot be cast to any of
		// the requested interfaces, although the handler is still built from them.
		return (DynamicBean)(Proxy.newProxyInstance(loader, DYNAMIC_BEAN_INTERFACE_ARRAY, handler));
	}



	/**
	 * Creates a new <code>TreeMap</code> and fills it via 
	 * <code>populateProperties(Map, DynamicBeanDescriptor, Map, SecurityToken)</code>.
	 *
	 * @param beanDescriptor  	The bean descriptor that describes each one of the properties to create.
	 *
	 * @param initialValueMap	A map that maps each property name to the initial value for the correspondent 
	 * 							property, or to the <code>Handle</code> to use for it.  May be null.
	 *
	 * @param ownerToken  		A token that gives its owner (bean property owner) the right to populate
	 * 							the generated <code>Handle</code> instances.  The token must be perpetual.
	 *
	 * @return  An instance of <code>TreeMap</code> that maps each property name to the correspondent property.
	 *
	 * @see BeanUtilities#populateProperties(Map, DynamicBeanDescriptor, Map, SecurityToken)	
	 * 
	 * @exception NullPointerException     	Occurs iff <code>beanDescriptor</code> or <code>ownerToken</code> is null.
	 * @exception IllegalArgumentException	Occurs iff the <code>ownerToken</code> is not perpetual.
	 */
	public static Map createProperties(DynamicBeanDescriptor beanDescriptor, Map initialValueMap, SecurityToken ownerToken) 

							throws NullPointerException, IllegalArgumentException
	{
		// Because the result is a TreeMap, the properties are ordered by name. Null checks and the
		// perpetual check happen in populateProperties.
		TreeMap targetPropMap = new TreeMap();

		populateProperties(targetPropMap, beanDescriptor, initialValueMap, ownerToken);

		return targetPropMap;
	}



	/**
	 * Creates a `singular' bean property for each corresponding property descriptor in the specified bean 
	 * descriptor.
	 *
	 * @param targetPropertyMap	A new <code>BeanProperty</code> instance will be added to this map for each 
	 * 							property descriptor found in the <code>beanDescriptor</code>.  The 
	 * 							correspondent entry's key will be set to the associated property name. 
	 *
	 * @param initialValueMap	A map that maps each property name to the initial value for the correspondent 
	 * 							property.  A <code>Handle</code> value is used as the property's handle 
	 * 							instead of as its value.  May be null.
	 *
	 * @param ownerToken  		A token that gives its owner (bean property owner) the right to populate
	 * 							the generated <code>Handle</code> instances.  The token must be perpetual.  
	 * 							All parameters except the <code>initialValueMap</code> must be non-null.
	 *
	 * @exception NullPointerException     	Occurs iff <code>targetPropertyMap</code>, <code>beanDescriptor</code> 
	 * 										or <code>ownerToken</code> is null.
	 *
	 * @exception IllegalArgumentException	Occurs iff the <code>ownerToken</code> is not perpetual.
	 */
	public static void populateProperties(Map targetPropertyMap, DynamicBeanDescriptor beanDescriptor, Map initialValueMap, SecurityToken ownerToken) 

		throws NullPointerException, IllegalArgumentException

	{
		if(targetPropertyMap == null || beanDescriptor == null || ownerToken == null)

			throw new NullPointerException(

				"The specified parameters cannot be null." +

				"  targetPropMap=[ " + targetPropertyMap + " ]" + 

				", beanDescriptor=[ " + beanDescriptor + " ]" +

				", ownerToken=[ " + ownerToken + " ]");

		else if(!(ownerToken.isPerpetual()))

			throw new IllegalArgumentException(

				"The specified SecurityToken must be perpetual." +

				"  ownerToken=[ " + ownerToken + " ]");



		/*
		 * If the <code>initialValueMap</code> contains an entry for a property, observe it when 
		 * creating the bean properties.  That is, the map specifies the *value*, not the *handle* 
		 * to use.  If that property value is a <code>Handle</code>, it is used as the handle instead.
		 */
		else {
			// Properties are created for every descriptor entry. Entries in initialValueMap whose
			// names have no descriptor are ignored.
			Iterator descriptorIterator = beanDescriptor.getPropertyDescriptors().entrySet().iterator();

			while(descriptorIterator.hasNext()) {
				Map.Entry nextDescriptorEntry = (Map.Entry)(descriptorIterator.next());

				String propName = (String)(nextDescriptorEntry.getKey());
				BeanPropertyDescriptor propDescriptor = (BeanPropertyDescriptor)(nextDescriptorEntry.getValue());

				Class propType = propDescriptor.getType();
				boolean readable = propDescriptor.isReadable();
				boolean writable = propDescriptor.isWritable();

				Object initialValue = null;
				boolean initialValueSet = false;
				Handle propHandle = null;

				if(initialValueMap != null) {
					Object tmp = initialValueMap.get(propName);

					// A Handle in the initial value map is installed as the property's handle
					// itself, with no check against propType here. A null entry is not an
					// instanceof Handle, so it falls through to the value branch.
					if(tmp instanceof Handle) {
						propHandle = (Handle)tmp; 
						initialValue = null;
						initialValueSet = false;
					}

					else {
						initialValue = tmp;
						// containsKey tells an explicit null apart from an absent entry. For
						// example, {"name": null} stores null into the default handle, while a
						// missing "name" leaves the default handle untouched.
						initialValueSet = initialValueMap.containsKey(propName);
						propHandle = null;
					}
				}

				if(propHandle == null)

					propHandle = createDefaultHandle(propType);

				// setValue runs only on a handle created here by createDefaultHandle. A handle
				// taken from the map keeps whatever value it already holds.
				if(initialValueSet)

					propHandle.setValue(initialValue);

				// Map.put replaces any entry already stored in targetPropertyMap under the same
				// name.
				targetPropertyMap.put(propName, new SimpleBeanProperty(propDescriptor, propHandle, ownerToken));
			}
		}
	}



	/**
	 * Constructs and returns a default handle instance for the specified property type.  The 
	 * current list of supported types includes:
	 * <ol>
	 * <li>Final classes that extend <code>EnumeratedConstant</code>, which get 
	 * <code>EnumeratedConstantHandle</code> instances.</li>
	 * <li>Numeric handles, <code>CharacterHandle</code> and <code>BooleanHandle</code> instances for the 
	 * primitive types and their wrapper types.</li>
	 * <li><code>StringHandle</code> instances for <code>String</code> objects and <code>ClassHandle</code> 
	 * instances for <code>Class</code> objects.</li>
	 * <li><code>BigInteger</code> and <code>BigDecimal</code> handles for the two BigXXX types.</li>
	 * <li><code>DateHandle</code> instances for <code>Date</code> objects.</li>
	 * <li><code>SQLxxxHandle</code> instances for the three subclasses of <code>java.util.Date</code> 
	 * that are found in <code>java.sql</code>;  <code>SQLDateHandle</code> handles the class <code>Date</code>, 
	 * <code>SQLTimeHandle</code> handles <code>Time</code> objects, and <code>SQLTimestampHandle</code> handles
	 * <code>Timestamp</code> objects.</li>
	 * <li><code>TimeOfDayHandle</code> instances for <code>TimeOfDay</code> objects.</li>
	 * <li><code>ObjectHandle</code> instances with a <code>TypeChecker</code> for the property type 
	 * for all other types.</li>
	 * </ol>
	 *
	 * @param propertyType  The property type for which to generate a `default' handle instance. 
	 *
	 * @return  Returns a new handle instance capable of setting and getting a value of the specified type.
	 *
	 * @exception NullPointerException  Occurs iff the specified <code>propertyType</code> is null.
	 */
	public static Handle createDefaultHandle(Class propertyType)

		{
			Handle tmpHandle = null;
			// The lookup matches the exact class only. A subclass of a mapped type gets an
			// ObjectHandle rather than the handle of its superclass. That is why java.sql.Date,
			// Time and Timestamp need their own entries beside java.util.Date. A null propertyType
			// finds nothing in the HashMap, then throws NullPointerException at the
			// isAssignableFrom test below.
			ConstructorCall cCall = (ConstructorCall)(DEFAULT_HANDLE_MAP.get(propertyType));

			if(cCall != null)

				try {
					// Each call produces a new handle through the shared ConstructorCall, so
					// properties never share a default handle.
					tmpHandle = (Handle)(cCall.newInstance());
				}

				catch(InvocationTargetException ite) {
					// The checked InvocationTargetException is rethrown unchecked, with the
					// constructor's failure kept as the cause.
					throw new RuntimeException(

						"Received an invocation-target exception from a handle constructor" + 

						" that should not throw an exception", ite);
				}



			/*
			 * If there is no default handle constructor for the type, use an EnumeratedConstantHandle 
			 * for final EnumeratedConstant subclasses, and an ObjectHandle with a type checker for the 
			 * property type otherwise.
			 */
			if(tmpHandle == null) {
				// Both conditions are required. A non-final EnumeratedConstant subclass, or
				// EnumeratedConstant itself, gets an ObjectHandle with a TypeChecker instead.
				if( (EnumeratedConstant.class.isAssignableFrom(propertyType)) && (Modifier.isFinal(propertyType.getModifiers())) )

					tmpHandle = new EnumeratedConstantHandle(propertyType);

				else 

					tmpHandle = new ObjectHandle(new TypeChecker(propertyType));
			}

			return tmpHandle;
		}



	/** Evaluates the specified getter-chain property expression against the specified bean. */
	public static Object getProperty(Object bean, String propertyExpr)
		throws NullPointerException, IllegalArgumentException
	{
		// Parsing happens on every call, so a malformed expression fails here on each call rather
		// than once.
		return ( GetterChain.parse(propertyExpr).getProperty(bean) );
	}	

	

	/**
	 * Evaluates the specified getter-chain property expression against the specified bean, 
	 * returning <code>defaultValue</code> when the chain reports that no value was obtained.
	 */
	public static Object getProperty(Object bean, String propertyExpr, Object defaultValue)
		throws NullPointerException, IllegalArgumentException
	{
		BooleanPrimitive fresh = new BooleanPrimitive();
		Object returnValue = GetterChain.parse(propertyExpr).getProperty(bean, fresh);
		
		// defaultValue replaces the result only when the chain did not set fresh.value. A chain
		// that obtained a null value with fresh.value set returns null, not defaultValue.
		if(!fresh.value) returnValue = defaultValue;

		return returnValue;
	}



	



	/** Interface array used to generate `dynamic-bean' dynamic proxies. */
	private static final Class[] DYNAMIC_BEAN_INTERFACE_ARRAY = new Class []{ DynamicBean.class };



	/** 
	 * Maps property types to `default handle' constructors.  
	 */
	private static final Map DEFAULT_HANDLE_MAP;



	static

		{
			Map hMap = new HashMap();

			try {
				hMap.put(double.class, new ConstructorCall(DoubleHandle.class));
				hMap.put(float.class, new ConstructorCall(FloatHandle.class));
				hMap.put(long.class, new ConstructorCall(LongHandle.class));
				hMap.put(int.class, new ConstructorCall(IntegerHandle.class));
				hMap.put(short.class, new ConstructorCall(ShortHandle.class));
				hMap.put(byte.class, new ConstructorCall(ByteHandle.class));
				hMap.put(char.class, new ConstructorCall(CharacterHandle.class));
				hMap.put(boolean.class, new ConstructorCall(BooleanHandle.class));

				// Wrapper types use the handle constructor that takes a boolean argument, passed
				// TRUE. Primitive types use the no-argument constructor. So a double property and
				// a Double property get differently constructed handles of the same class.
				hMap.put(Double.class, new ConstructorCall(DoubleHandle.class, boolean.class, Boolean.TRUE));
				hMap.put(Float.class, new ConstructorCall(FloatHandle.class, boolean.class, Boolean.TRUE));
				hMap.put(Long.class, new ConstructorCall(LongHandle.class, boolean.class, Boolean.TRUE));
				hMap.put(Integer.class, new ConstructorCall(IntegerHandle.class, boolean.class, Boolean.TRUE));
				hMap.put(Short.class, new ConstructorCall(ShortHandle.class, boolean.class, Boolean.TRUE));
				hMap.put(Byte.class, new ConstructorCall(ByteHandle.class, boolean.class, Boolean.TRUE));
				hMap.put(Character.class, new ConstructorCall(CharacterHandle.class, boolean.class, Boolean.TRUE));
				// Boolean is the one entry whose constructor takes two boolean arguments, passed
				// FALSE then TRUE.
				hMap.put(Boolean.class, new ConstructorCall(BooleanHandle.class, 
					new Class []{ boolean.class, boolean.class }, new Object []{ Boolean.FALSE, Boolean.TRUE } ));

				hMap.put(String.class, new ConstructorCall(StringHandle.class));
				hMap.put(Class.class, new ConstructorCall(ClassHandle.class));

				hMap.put(BigInteger.class, new ConstructorCall(BigIntegerHandle.class));
				hMap.put(BigDecimal.class, new ConstructorCall(BigDecimalHandle.class));

				hMap.put(Date.class, new ConstructorCall(DateHandle.class));
				hMap.put(java.sql.Date.class, new ConstructorCall(SQLDateHandle.class));
				hMap.put(Time.class, new ConstructorCall(SQLTimeHandle.class));
				hMap.put(Timestamp.class, new ConstructorCall(SQLTimestampHandle.class));
				hMap.put(TimeOfDay.class, new ConstructorCall(TimeOfDayHandle.class));
			}

			finally {
				// DEFAULT_HANDLE_MAP is a blank final, so it must be assigned on every path out of
				// this block. Callers see it only through an unmodifiable view, and no other code
				// holds hMap.
				DEFAULT_HANDLE_MAP = Collections.unmodifiableMap(hMap);
			}
		}
}
