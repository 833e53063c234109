package com.norvono.core.beans;

import com.norvono.core.cache.CachedValue;
import com.norvono.core.cache.SimpleCachedValue;
import com.norvono.core.cache.ThreadLocalCache;
import com.norvono.core.exception.ExceptionUtilities;
import com.norvono.core.reflect.ClassNameComparator;

import java.beans.Introspector;
import java.io.InvalidObjectException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class is a {@link DynamicBeanDescriptor} that is
 *	generated using Java reflection.
 * The internal map of accessor and mutator methods to property
 *	names, along with the internal property descriptors, cannot be
 *	modified once an instance has been created.
 *  <p>
 * Properties are derived from the public accessor methods
 *	(e.g. "getSomeProperty", "isSomeProperty", "hasSomeProperty")
 *	and mutator methods (e.g. "setSomeProperty") of the defining
 *	classes.
 * Accessors defined for the same property must have consistent
 *	return types.
 * Explicitly specified property types take precedence over the types
 *	inferred from the accessor and mutator methods.
 * If a property is readable, its type is determined from the accessor
 *	return types; otherwise it is determined from the mutator parameter types.
 * </p>
 *	@see ThreadLocalCache
 */
public final class ReflectionBeanDescriptor implements DynamicBeanDescriptor, Serializable
{

    /**
     * This is the thread local cache responsible for
     *	creating and returning descriptors.
     */
    private static final ThreadLocalCache DESCRIPTOR_CACHE;
    /**
     * This cache is the only caller of create, and getDescriptor and readResolve both go through
     * it. Every descriptor instance is therefore built by create from a DescriptorKey that
     * getDescriptor assembled.
     */
    static
    {
	DESCRIPTOR_CACHE = new ThreadLocalCache(){

	    /**
	     ***********************************************************************
	     * This method creates a cached descriptor for the specified key.
	     *
	     *	@param value	the descriptor key.
	     ***********************************************************************
	     */
	    @Override
            protected CachedValue obtainValue(Object value)
	    {
		ReflectionBeanDescriptor descriptor;
		CachedValue returnable;

		// The value is the key handed to DESCRIPTOR_CACHE.get. Only DescriptorKey instances are
		// passed in this class, and any other type would fail this cast with ClassCastException.
		descriptor = ReflectionBeanDescriptor.create((DescriptorKey)value);

		returnable = new SimpleCachedValue(descriptor);
		return returnable;

	    } // End overridden obtainValue(java.lang.Object)

	}; // End anonymous class definition

    }

    /**
     * The key used to look up an existing instance of
     *	this class
     */
    private DescriptorKey descKey;

    /**
     * The unique set of property names defined by this
     *	descriptor, as instances of type <code>String</code>.
     * This field is initially <code>null</code>.
     */
    private transient Set propertyNames = null;

    /**
     * The map of property names to their unique <code>BeanPropertyDescriptor</code>
     *	instances.
     * Each key/value pair of the map consists of an instance of
     *	type <code>String</code> and an instance of type
     *	<code>BeanPropertyDescriptor</code>.
     * The view of each property descriptor is stored.
     * This field is initially <code>null</code>.
     */
    private transient Map propertyDescriptors = null;

    /**
     * The map of method objects to property names.
     * The map is unmodifiable once this instance is created.
     * Each key/value pair consists of an instance of type <code>Method</code>
     *	and an instance of type <code>String</code>.
     */
    private transient Map methodMap = null;


    /**
     ************************************************************************
     * This method initializes this descriptor with a property map.
     *
     *	@param	descKey		the key identifying this descriptor.
     *
     *	@param	propertyMap
     *	<code>
     * Map&lt;String, BeanPropertyDescriptor&gt;
     *	</code>
     *	<div style="margin-left: 2em">
     * The map of unique property names found in the map to their
     *	matching, unique <code>BeanPropertyDescriptor</code>
     *	instances representing the metadata defined for each property.
     * Each key/value pair consists of a property name, which is an instance
     *	of type <code>String</code>, and it's matching
     *	instance of <code>BeanPropertyDescriptor</code>.
     *	</div>
     *
     *	@param	methodMap
     *	<code>
     * Map&lt;Method, String&gt;
     *	</code>
     *	<div style="margin-left: 2em">
     * The map of method objects to property names.
     * Each key/value pair consists of an instance of instance of type <code>Method</code>
     *	and an instance of type <code>String</code>.
     *	</div>
     *
     *	@throws NullPointerException	at least one of the
     *	specified maps is <code>null</code>
     ************************************************************************
     */
    private ReflectionBeanDescriptor(DescriptorKey descKey, Map propertyMap, Map methodMap) throws NullPointerException
    {

	// The three transient fields are set only here, so a constructed instance never has them null.
	// A deserialized copy has them null until readResolve swaps it for the cached instance.
	this.descKey = descKey;

	// Both maps are copied into fresh HashMaps and wrapped as unmodifiable, so neither the caller
	// nor users of the getters can change the descriptor's content.
	this.propertyDescriptors = new HashMap();
	this.propertyDescriptors.putAll(propertyMap);
	this.propertyDescriptors = Collections.unmodifiableMap(this.propertyDescriptors);

	// This set is a view of the argument's key set, not of the copy made above, so the caller must
	// leave propertyMap unchanged afterwards. create builds that map locally and never touches it
	// again.
	this.propertyNames = Collections.unmodifiableSet(propertyMap.keySet());

	this.methodMap = new HashMap();
	this.methodMap.putAll(methodMap);
	this.methodMap = Collections.unmodifiableMap(this.methodMap);

    } // End constructor

	
	
    /**
     **************************************************************************
     * This method gets an instance of this class using the specified
     * parameters.
     * The properties are determined from the specified class array.
     * The following example demonstrates how to get a descriptor for
     *	an interface:
     *	<pre>
     * descriptor = ReflectionBeanDescriptor.getDescriptor
     *	(
     *		new Class[] { StandardPersonVO.class }, null
     *	);
     *	if (descriptor.hasProperty("someString"))
     *	{
     *	}
     *	</pre>
     *
     *	@param	classes			the array of classes that defines the interface(s)
     * and/or class(es) an instance of this interface represents.
     * The array of classes is used to generate the property metadata.
     *
     *  @param  explicitTypes
     *      <div style="font-family: Courier New; padding-left: 1.5em;">
     *  <code>Map&lt;String, Class&gt;</code>
     *      </div>
     *	<div style="padding-left: 1.5em;">
     * The map of explicit property names to types.
     * This can be <code>null</code> or an empty map.
     *  Only a non-empty map will be copied, so that later changes
     *	made by the calling code do not affect the descriptor.
     *	Explicit types are used as the exact property
     *	types, overriding any types defined for
     *	methods of the class(es) and interface(s) for
     *	the descriptor.
     *  Each key/value pair consists of a property
     *	name specified using an instance of type <code>String</code>
     *	and a property class type specified using an instance of type
     *	<code>Class</code>.
     * Property types not specified in this map are inferred from
     *	the accessors and mutators of the defining classes.
     *	</div>
     *
     *	@return  The descriptor for the specified classes.
     *
     *	@throws  NullPointerException The class array, one of its
     *	classes, or a key or value of the explicit type map is
     *	<code>null</code>.
     *
     *	@throws  IllegalArgumentException The specified
     *	class array is empty.
     ***********************************************************************
     */
    public static ReflectionBeanDescriptor getDescriptor(Class[] classes, Map explicitTypes)
			throws NullPointerException, IllegalArgumentException
    {

	// Passing false makes the explicit type map be checked for null keys and values and copied
	// before it becomes part of the cache key.
	return getDescriptor(classes, explicitTypes, false);

    } // End getDescriptor(Class[], Map)

    /**
     ***********************************************************************
     * This method gets a descriptor.
     *
     *	@param	classes			the array of classes that defines the interface(s)
     * and/or class(es) an instance of this interface represents.
     * The array of classes is used to generate the property metadata.
     *
     *	@param	explicitTypes		the optional map of explicit property names to types.
     *
     *	@param	skipCopy		if set to <code>true</code>, the explicit type map
     * is used as given, without being copied or checked for <code>null</code>
     *	keys and values.
     ***********************************************************************
     */
    static ReflectionBeanDescriptor getDescriptor(Class[] classes, Map explicitTypes, boolean skipCopy)
			throws NullPointerException, IllegalArgumentException
    {

	Map propertyTypeMap;
	Set classSet;
	CachedValue cachedValue;
	DescriptorKey descKey;
	ReflectionBeanDescriptor returnable;

	if (classes == null)
	{
	    throw new NullPointerException
		("The specified class array cannot be null.");
	}

	if (classes.length == 0)
	{
	    throw new IllegalArgumentException
		("The specified class array cannot be empty.");
	}

	classSet = null;
	// A single class is wrapped in a singleton set. Set equality and hashing depend only on
	// elements, so this key equals the one built from {A, A}, which the loop below reduces to a
	// one-element HashSet.
	if (classes.length == 1)
	{
	    Class classInArray;

	    classInArray = classes[0];
	    if (classInArray == null)
	    {
		throw new NullPointerException
		    ("The specified class in the array cannot be null.");
	    }

	    /* Use a singleton set for the class for
	     *	for performance reasons.
	     */
	    classSet = Collections.singleton(classInArray);

	}
	else // if (classes.length > 1)
	{
	    Set tempSet;

	    // Duplicates collapse and order is lost, so {A, B} and {B, A, B} produce equal keys. A
	    // null anywhere in the array is rejected before any key is built.
	    tempSet = new HashSet();
	    for (int c = 0; c < classes.length; c++)
	    {
		Class classInArray;

		classInArray = classes[c];
		if (classInArray == null)
		{
		    throw new NullPointerException
			(
			    "At least one of the classes in the specified class" +
			    " array is null." + "  index=[ " + c + " ]"
			);
		}

		tempSet.add(classInArray);

	    } // End for

	    classSet = Collections.unmodifiableSet(tempSet);

	} // End if-else (classes.length)

	/* Verify the explict type map.
	 */
	propertyTypeMap = null;
	// With skipCopy the caller's map itself becomes part of the key and is what
	// getDefiningPropertyTypes returns. Changing it afterwards changes the key's hash code and
	// leaves the cached entry unreachable. Null keys or values are not rejected on this path.
	if (skipCopy)
	{
	    propertyTypeMap =
		(explicitTypes == null) ?
		Collections.EMPTY_MAP : explicitTypes;
	}
	else if ((explicitTypes == null) || (explicitTypes.size() == 0))
	{
	    // Null and empty maps both become EMPTY_MAP. Since an empty HashMap equals it, a request
	    // with null and one with an empty map build equal keys.
	    propertyTypeMap = Collections.EMPTY_MAP;
	}
        else // explicitTypes != null
	{
	    Map tempTypeMap = new HashMap();
	    for (Iterator iterator = explicitTypes.entrySet().iterator(); iterator.hasNext();)
	    {
		Map.Entry entry = (Map.Entry)(iterator.next());

		/* Verify that the property name and type are specified.
		 */
		String propName = (String)(entry.getKey());
		// These casts throw ClassCastException for a key that is not a String or a value that is
		// not a Class, before the null check runs.
		Class propType = (Class)(entry.getValue());
		if ((propName == null) || (propType == null))
		{
		    throw new NullPointerException
			(
			    "The specified explicit type map contains a null key" +
			    " and/or null value.  propName=[ " + propName +
			    " ], propType=[ " + propType + " ]"
			);
		}

		tempTypeMap.put(propName, propType);

	    } // End for

	    // The copy is unmodifiable, so later changes to explicitTypes by the caller affect neither
	    // the key nor the descriptor.
	    propertyTypeMap = Collections.unmodifiableMap(tempTypeMap);

	} // End if-else (remaining parameters)

	descKey = new DescriptorKey(classSet, propertyTypeMap);
	cachedValue = DESCRIPTOR_CACHE.get(descKey);
	returnable = (ReflectionBeanDescriptor)(cachedValue.getValue());
	if (returnable == null)
	{
	    throw new IllegalStateException
		("Failed to get descriptor, but got no exception.");
	}

	return returnable;

    } // End getDescriptor(Class[], Map, boolean)

    /**
     * This method creates a descriptor using the specified
     * key of defining classes and explicit property types.
     *	@param descKey The key of defining classes and explicit property types.
     *	@return The newly created descriptor.
     */
    private static ReflectionBeanDescriptor create(DescriptorKey descKey)
    {

	Set propertyNames;
	Map propertyDescriptors;
	Map methodMap;

	/* Local maps to hold information.
	 */
	Map accessorMap;
	Map mutatorMap;
	Map accessorTypes;
	Map mutatorTypes;

	Iterator classIterator;
	Map explicitTypeMap;
	ReflectionBeanDescriptor descriptor;
	ClassLoader classLoader;

	// Methods are collected per property name first, and types are resolved only after every
	// defining class has been scanned, because one property's methods may come from several
	// classes.
	propertyDescriptors = new HashMap();
	methodMap = new HashMap();

	accessorMap = new HashMap();
	mutatorMap = new HashMap();

	accessorTypes = new HashMap();
	mutatorTypes = new HashMap();

	classIterator = descKey.getClasses().iterator();
	explicitTypeMap = descKey.getExplicitTypeMap();

	// The context class loader is read once. When it is null, the one-argument Class.forName falls
	// back to the loader of this class.
	classLoader = Thread.currentThread().getContextClassLoader();

	while (classIterator.hasNext())
	{
	    Class classObject;
	    Method[] methods;

	    /* Look through each defined method.
	     */
	    classObject = (Class)(classIterator.next());
	    // getMethods returns public methods only, inherited ones included. For a class rather than
	    // an interface this includes Object.getClass, so such descriptors always have a property
	    // named "class".
	    methods = classObject.getMethods();
	    for (int m = 0; m < methods.length; m++)
	    {
		Method method;
		String methodName;
		Class[] parameterTypes;
		Class returnType;

		String key;
		Set returnTypeSet;
		Class typeBeingAdded;
		boolean isAccessor;
		List list;

		method = methods[m];
		methodName = method.getName();
		parameterTypes = method.getParameterTypes();
		returnType = method.getReturnType();

		key = null;
		// The prefix tests are exclusive. "get" accepts any return type, void included, while "is"
		// and "has" count only for Boolean or boolean returns, so isReady() returning String is
		// skipped. A one-argument "set..." method is a mutator whatever it returns. A bare "get",
		// "is", "has" or "set" fails the length tests.
		isAccessor = true;

		// Determine the "name" of the method.
		if (methodName.startsWith("get") &&
			(methodName.length() > 3) &&
			(parameterTypes.length == 0))
		{
		    key = (methodName.substring(3));
		}
		else if
		    (
			methodName.startsWith("is") &&
			(methodName.length() > 2) &&
			(parameterTypes.length == 0) &&
			((returnType == Boolean.class) ||
			    (returnType == Boolean.TYPE))
		    )
		{
		    key = (methodName.substring(2));
		}
		else if (methodName.startsWith("has") &&
			    (methodName.length() > 3) &&
			    (parameterTypes.length == 0) &&
			    (
				(returnType == Boolean.class) ||
				    (returnType == Boolean.TYPE)
			    ))
		{
		    key = (methodName.substring(3));
		}
		else if
		    (
			methodName.startsWith("set") &&
			(methodName.length() > 3) &&
			(parameterTypes.length == 1)
		    )
		{
		    key = methodName.substring(3);
		    isAccessor = false;
		}
		else
		{
		    continue;
		}

		// decapitalize lowercases only the first character and leaves the name unchanged when the
		// first two are upper case. "getFirstName" gives "firstName" and "getURL" gives "URL".
		// getActive, isActive and hasActive all map to "active" and have their types checked
		// together.
		key = Introspector.decapitalize(key);

		/* Make sure the return type can
		 *	be found in the class loader.
		 */
		if (!(returnType.isPrimitive()))
		{
		    // The type must be loadable by name through the chosen loader, and the lookup
		    // initializes the class, running its static initializers. void counts as primitive, so
		    // void-returning setters skip this check. A failure aborts the whole descriptor with a
		    // RuntimeException rather than a ClassNotFoundException.
		    try
		    {
			if (classLoader == null)
			{
			    Class.forName(returnType.getName());
			}
			else // if (classLoader != null)
			{
			    Class.forName(returnType.getName(), true, classLoader);
			}
		    }
		    catch (ClassNotFoundException e)
		    {
			throw new RuntimeException
			    (
				"Failed to load class for return type." +
				"  type=[ " + returnType.getName() +
				" ]", e
			    );
		    }

		} // End if (!(returnType.isPrimitive()))

		typeBeingAdded = null;
		// Only mutators can reach this with one parameter, since every accessor branch requires
		// zero parameters.
		if (parameterTypes.length == 1)
		{
		    typeBeingAdded = parameterTypes[0];
		}

		/* Make sure the parameter type can
		 *	be found in the class loader.
		 */
		if ((typeBeingAdded != null) && !(typeBeingAdded.isPrimitive()))
		{
		    // The same loading rule as for the return type is applied to the mutator's parameter
		    // type.
		    try
		    {
			if (classLoader == null)
			{
			    Class.forName(typeBeingAdded.getName());
			}
			else // if (classLoader != null)
			{
			    Class.forName(typeBeingAdded.getName(), true, classLoader);
			}
		    }
		    catch (ClassNotFoundException e)
		    {
			throw new RuntimeException
			    (
				"Failed to load class for argument type." +
				"  type=[ " + typeBeingAdded.getName() +
				" ]", e
			    );
		    }

		} // End if ((typeBeingAdded != null)

		
		/* Add the type mapping.
		 */
		if (isAccessor)
		{
		    // Don't record the accessor type if an explicit type is defined for the property.
		    if (!(explicitTypeMap.containsKey(key)))
		    {
			/* Save the return types of all defined accessors
			 *	in case there is an ambiguity that must be resolved.
			 */
			returnTypeSet = (Set)(accessorTypes.get(key));
			// A property with an explicit type skips this check entirely, so its accessors may
			// disagree in return type.
			if (returnTypeSet == null)
			{
			    // The TreeSet orders and matches classes through ClassNameComparator, so contains
			    // and add go by that comparator, not by equals.
			    returnTypeSet = new TreeSet(ClassNameComparator.ASCENDING_CASE);
			    accessorTypes.put(key, returnTypeSet);
			}
	
			// A return type not yet recorded is checked against every type already in the set, and
			// a single failing pair fails the whole descriptor with IllegalArgumentException.
			if (!(returnTypeSet.contains(returnType)))
			{
			    boolean consistentTypes;
			    Iterator iterator;
	
			    consistentTypes = true;
			    iterator = returnTypeSet.iterator();
			    while (!(returnTypeSet.contains(returnType)) && consistentTypes && iterator.hasNext())
			    {
				Class classInSet;
	
				classInSet = (Class)(iterator.next());
				if (!(BeanUtilities.checkTypeConsistency(returnType, classInSet)))
				{
				    consistentTypes = false;
				}
	
			    } // End while (iterator.hasNext())
	
			    if (!consistentTypes)
			    {
				throw new IllegalArgumentException
				    (
					"Multiple accessors with inconsistent" +
					" return types have been defined for the property." +
					"  propertyName=[ " + key + " ]"
				    );
			    }
	
			    // A type is added only after it passed against all earlier ones, so the set never
			    // holds a pair that failed BeanUtilities.checkTypeConsistency.
			    returnTypeSet.add(returnType);
	
			} // End if (!(returnTypeSet.contains(returnType)))
	    
		    } // End if (!(explicitTypeMap.containsKey(key)))

		    // Add the accessor to it's matching list.
		    list = (List)(accessorMap.get(key));
		    if (list == null)
		    {
			list = new LinkedList();
			accessorMap.put(key, list);
		    }

		    // Accessors are recorded even when an explicit type exists, so the property stays
		    // readable and its methods still enter the method map. The list may hold equal Method
		    // objects when two defining classes expose the same inherited method.
		    list.add(method);

		}
		else // if (!isAccessor)
		{
		    Set typeSet;

		    // Don't record the mutator type if an explicit type is defined for the property.
		    if (!(explicitTypeMap.containsKey(key)))
		    {
			/* Save the parameter type.
			 * This is required in the event
			 *	that the property has no accessors
			 *	to infer its type from.
			 */
			typeSet = (Set)(mutatorTypes.get(key));
			if (typeSet == null)
			{
			    typeSet = new TreeSet(ClassNameComparator.ASCENDING_CASE);
			    mutatorTypes.put(key, typeSet);
			}
	
			// Mutator parameter types are gathered with no consistency check. Overloads such as
			// setAge(int) and setAge(String) both land here and are reconciled only by
			// BeanUtilities.determineType, and only when the property has no accessor.
			typeSet.add(typeBeingAdded);
	    
		    } // End if (!(explicitTypeMap.containsKey(key)))

		    // Add the mutator to it's matching list.
		    list = (List)(mutatorMap.get(key));
		    if (list == null)
		    {
			list = new LinkedList();
			mutatorMap.put(key, list);
		    }

		    list.add(method);

		} // End if-else (isAccessor)

	    } // End for (index < methods.length)

	} // End while (classIterator.hasNext())
	
	/* Determine the property types.
	 */
	propertyNames = new HashSet();
	// A property exists only if some accessor or mutator names it. An explicit type for any other
	// name adds no property, though it still forms part of the cache key.
	propertyNames.addAll(accessorMap.keySet());
	propertyNames.addAll(mutatorMap.keySet());

	for (Iterator iterator = propertyNames.iterator(); iterator.hasNext();)
	{
	    Class propertyType;
	    SimpleBeanPropertyDescriptor propertyDescriptor;
	    String propertyName;

	    propertyName = (String)(iterator.next());

	    // Compute the the type of the property.
	    propertyDescriptor = new SimpleBeanPropertyDescriptor();
	    propertyDescriptor.setName(propertyName);
	    propertyDescriptor.setReadable(accessorMap.containsKey(propertyName));
	    propertyDescriptor.setWritable(mutatorMap.containsKey(propertyName));
	    
	    // An explicit type wins outright. Otherwise a readable property takes its type from
	    // accessor return types alone, and mutator parameter types do not take part.
	    propertyType = (Class)(explicitTypeMap.get(propertyName));
	    if (propertyType == null)
	    {
		if (propertyDescriptor.isReadable())
		{
		    Set typeSet;


		    // accessorTypes holds this name whenever the property is readable and has no explicit
		    // type, since every such accessor records its return type.
		    typeSet = (Set)(accessorTypes.get(propertyName));
		    propertyType = BeanUtilities.determineType(typeSet);
		    if (propertyType == null)
		    {
			throw new IllegalStateException
			    (
				"The type could not be determined from the specified" +
				" accessor method return types."
			    );
		    }

		}
		else // if (!isReadable)
		{
		    Set typeSet;

		    typeSet = (Set)(mutatorTypes.get(propertyName));
		    propertyType = BeanUtilities.determineType(typeSet);
		    if (propertyType == null)
		    {
			throw new IllegalStateException
			    (
				"The type could not be determined from the specified" +
				" mutator method parameter types."
			    );
		    }

		} // End if-else (propertyDescriptor.isReadable)

	    } // End if (propertyType == null)
	    
	    propertyDescriptor.setType(propertyType);
	    propertyDescriptor.freeze();

	    propertyDescriptors.put(propertyName, propertyDescriptor.getView());

	} // End for (iterator.hasNext())

	/* Add all accessor method instances to the map.
	 */
	for (Iterator iterator = accessorMap.entrySet().iterator(); iterator.hasNext();)
	{
	    // Accessors are entered before mutators, and no method is both, so the second loop never
	    // overwrites an entry from the first. Equal Method objects from several lists collapse
	    // into one key.
	    Map.Entry entry;
	    List list;

	    entry = (Map.Entry)(iterator.next());
	    list = (List)(entry.getValue());
	    for (Iterator listIterator = list.iterator(); listIterator.hasNext();)
	    {
		Object methodCallable;

		methodCallable = listIterator.next();
		methodMap.put(methodCallable, entry.getKey());

	    } // End for (listIterator.hasNext())

	} // End for (iterator.hasNext())

	/* Add all mutator method instances to the map.
	 */
	for (Iterator iterator = mutatorMap.entrySet().iterator(); iterator.hasNext();)
	{
	    Map.Entry entry;
	    List list;

	    entry = (Map.Entry)(iterator.next());
	    list = (List)(entry.getValue());
	    for (Iterator listIterator = list.iterator(); listIterator.hasNext();)
	    {
		Object methodCallable;

		methodCallable = listIterator.next();
		methodMap.put(methodCallable, entry.getKey());

	    } // End for (listIterator.hasNext())

	} // End for (iterator.hasNext())

	// The constructor copies both maps. propertyDescriptors is not used after this point, which
	// keeps the descriptor's name set, a view of this map's key set, stable.
	descriptor = new ReflectionBeanDescriptor(descKey, propertyDescriptors, methodMap);
	return descriptor;

    } // End method create(DescriptorKey)

    /******************************************************************************
     * This method is used for custom serialization and resolves
     *	an instance of this class that has already been created
     *	for the containing descriptor key.
     ******************************************************************************
     */
    private Object readResolve() throws InvalidObjectException
    {

	Throwable fault;
	CachedValue cachedValue;
	ReflectionBeanDescriptor descriptor;

	// A deserialized object has null transient fields, so the descriptor for its key is fetched
	// from the cache and returned in its place. Any failure, including one from create, is printed
	// and reported as InvalidObjectException, with the cause appearing only in the message.
	try
	{
	    cachedValue = DESCRIPTOR_CACHE.get(this.descKey);
	    descriptor = (ReflectionBeanDescriptor)(cachedValue.getValue());
	}
	catch (Exception e)
	{
	    ExceptionUtilities.printStackTrace(e);
	    fault = e;
	    throw new InvalidObjectException
		(
		    "Failed to resolve object." +
		    "  exception=[ " + fault + " ]"
		);
	}

	if (descriptor == null)
	{
	    throw new InvalidObjectException
		(
		    "Failed to obtain descriptor for key." +
		    "  key=[ " + this.descKey + " ]"
		);
	}

	return descriptor;

    } // End method readResolve()


    /**
     * This method returns the set of defining classes for this
     *	descriptor.
     * The returned value is guarenteed to not be <code>null</code>.
     *	@return The set of defining classes.
     */
    public Set getDefiningClasses()
    {

	// The set is always unmodifiable, being either a singleton or an unmodifiable wrapper built by
	// getDescriptor.
	return this.descKey.getClasses();

    } // End getDefiningClasses()

    /**
     * This method returns the explicitly defined property types.
     * The returned value is guarenteed to not be <code>null</code>.
     *	@return The map of explicit property types.
     */
    public Map getDefiningPropertyTypes()
    {

	// The map is EMPTY_MAP or an unmodifiable copy, except when the descriptor was requested with
	// skipCopy, in which case it is the caller's own map.
	return this.descKey.getExplicitTypeMap();

    } // End getDefiningPropertyTypes()

    /**
     * This method returns the unique set of property names in the
     *	descriptor.
     *	@return the set of property names.
     */
    @Override
    public Set getPropertyNames()
    {

	return this.propertyNames;

    } // End getPropertyNames()

    /**
     ***********************************************************************
     * This method returns whether this descriptor has a property with
     * the specified property name.
     *	@param	propName	the property name being requested.
     *	@return		a boolean flag indicating whether this descriptor has
     * a property with the specified property name.
     *
     *	@throws NullPointerException	the specified property
     * name is <code>null</code>
     ***********************************************************************
     */
    @Override
    public boolean hasProperty(String propName)
	    throws NullPointerException
    {

        if (propName == null)
	{
	    throw new NullPointerException
		("The specified property name cannot be null.");
	}

	// Names are compared exactly, so "FirstName" does not match a property derived as "firstName".
	return (this.propertyNames.contains(propName));

    } // End hasProperty(String)

    /**
     * This method returns the map of unique property names (keys) to
     *	instances of <code>BeanPropertyDescriptor</code> (values)
     *	defined by this descriptor.
     *	@return	the map of unique property names (keys) to
     *	instances of <code>BeanPropertyDescriptor</code> (values).
     */
    @Override
    public Map getPropertyDescriptors()
    {

	return this.propertyDescriptors;

    } // End getPropertyDescriptors()

    /**
     * This method returns the unique <code>BeanPropertyDescriptor</code>
     *	for the specified property name.
     * @param propertyName The property name being requested.
     * @return The matching property descriptor.
     * @throws NullPointerException The specified property name is
     *	<code>null</code>.
     * @throws UnknownPropertyException The specified property name
     *	is not defined.
     */
    @Override
    public BeanPropertyDescriptor getDescriptor(String propertyName)
	    throws NullPointerException, UnknownPropertyException
    {

	BeanPropertyDescriptor descriptor;

	if (propertyName == null)
	{
	    throw new NullPointerException
		("The specified property name cannot be null.");
	}

	descriptor = (BeanPropertyDescriptor)(getPropertyDescriptors().get(propertyName));
	if (descriptor == null)
	{
	    throw new UnknownPropertyException
		(
		    "The specified property is not recognized." +
		    "  propertyName=[ " + propertyName + " ]"
		);
	}
	
	return descriptor;

    } // End getDescriptor(String)

    /**
     * This method returns the <code>java.lang.Class</code>
     *	type for the specified property name.
     * @param propertyName The property name being requested.
     * @return The matching property type.
     * @throws NullPointerException The specified property name is
     *	<code>null</code>.
     * @throws UnknownPropertyException The specified property name
     *	is not defined.
     */
    @Override
    public Class getPropertyType(String propertyName)
	    throws NullPointerException, UnknownPropertyException
    {

	BeanPropertyDescriptor descriptor;

	if (propertyName == null)
	{
	    throw new NullPointerException
		("The specified property name cannot be null.");
	}

	descriptor = (BeanPropertyDescriptor)(getPropertyDescriptors().get(propertyName));
	if (descriptor == null)
	{
	    throw new UnknownPropertyException
		(
		    "The specified property is not recognized." +
		    "  propertyName=[ " + propertyName + " ]"
		);
	}
	
	return descriptor.getType();

    } // End getPropertyType(String)

    /**
     * This method returns whether the specified property can be read,
     *	that is, whether an accessor method is defined for it.
     *	@param propertyName The property name being requested.
     *	@return	a boolean flag indicating whether the specified property
     * can be read.
     *	@throws  NullPointerException The specified property
     *	name is <code>null</code>.
     *	@throws  UnknownPropertyException The specified property
     *	name is not defined.
     */
    @Override
    public boolean isReadable(String propertyName)
	    throws NullPointerException, UnknownPropertyException
    {

	BeanPropertyDescriptor descriptor;

	if (propertyName == null)
	{
	    throw new NullPointerException
		("The specified property name cannot be null.");
	}

	descriptor = (BeanPropertyDescriptor)(getPropertyDescriptors().get(propertyName));
	if (descriptor == null)
	{
	    throw new UnknownPropertyException
		(
		    "The specified property is not recognized." +
		    "  propertyName=[ " + propertyName + " ]"
		);
	}

	return descriptor.isReadable();

    } // End isReadable(String)

    /**
     * This method returns whether the specified property can be written,
     *	that is, whether a mutator method is defined for it.
     *	@param propertyName The property name being requested.
     *	@return	a boolean flag indicating whether the specified property
     * can be written.
     *	@throws  NullPointerException The specified property
     *	name is <code>null</code>.
     *	@throws  UnknownPropertyException The specified property
     *	name is not defined.
     */
    @Override
    public boolean isWritable(String propertyName)
	throws NullPointerException, UnknownPropertyException
    {

	BeanPropertyDescriptor descriptor;

	if (propertyName == null)
	{
	    throw new NullPointerException
		("The specified property name cannot be null.");
	}

	descriptor = (BeanPropertyDescriptor)(getPropertyDescriptors().get(propertyName));
	if (descriptor == null)
	{
	    throw new UnknownPropertyException
		(
		    "The specified property is not recognized." +
		    "  propertyName=[ " + propertyName + " ]"
		);
	}

	return descriptor.isWritable();

    } // End isWritable(String)

    /**
     ***********************************************************************
     * This method returns the map of methods backing this
     * descriptor.
     *	@return The map of methods for this descriptor to their
     * property names.
     * The key of each entry is a <code>Method</code>, which maps to
     *	it's <code>String</code>-based property name.
     ***********************************************************************
     */
    public Map getMethodMap()
    {

	return this.methodMap;

    } // End getMethodMap()

    /**
     * This method will return the property name associated with
     * the specified method.
     * If the specified <code>Method</code> instance is not defined
     *	or accessible by this descriptor, <i>or</i> the specified
     *	method is not an accessor or mutator method, <code>null</code> will
     *	be returned.
     * This method will also throw a <code>NullPointerException</code>
     *	if the provided method is <code>null</code>.
     *	@param method The method for which to obtain
     *	the property name.
     *	@return The property name that matchs the method.
     *	@throws NullPointerException The provided method
     *	is <code>null</code>.
     */
    public String getPropertyName(Method method)
    {

	if (method == null)
	{
	    throw new NullPointerException
		("The specified method cannot be null.");
	}

	// Lookup uses Method.equals, so a Method obtained separately with the same declaring class,
	// name and signature finds the entry. Any method not mapped returns null.
	return ((String)(getMethodMap().get(method)));

    } // End getPropertyName(Method)

    /**
     * This method returns a <code>String</code> representation
     * of this instance.
     *	@return The <code>String</code> representation of this instance.
     */
    @Override
    public String toString()
    {

	Map nameMap;
	Map methodMap;
	int nameCount;
	int methodCount;
	StringBuffer buffer;

	nameMap = getPropertyDescriptors();
	methodMap = getMethodMap();
	// The maps are null only on a deserialized copy that readResolve has not yet replaced. Every
	// constructed instance has both.
	nameCount = (nameMap == null) ? 0 : nameMap.size();
	methodCount = (methodMap == null) ? 0 : methodMap.size();

	// The initial capacity is a size estimate. With 4 properties and 8 methods it is 300 + 400 +
	// 1600 = 2300 characters.
	buffer = new StringBuffer
	    (300 + (nameCount * 100) + (methodCount * 200));

	buffer.append("class=[ ");
	buffer.append(this.getClass().getName());
	buffer.append(" ], propertyCount=[ ");
	buffer.append(nameCount);
	buffer.append(" ], methodCount=[ ");
	buffer.append(methodCount);

	if (nameMap != null)
	{
	    for (Iterator iterator = nameMap.entrySet().iterator(); iterator.hasNext();)
	    {
		Map.Entry entry;

		buffer.append(" ], ");
		entry = (Map.Entry)(iterator.next());
		buffer.append(entry.getKey());
		buffer.append("=[ ");
		buffer.append(entry.getValue());

	    } // End for

	} // End if (nameMap != null)

	if (methodMap != null)
	{
	    int methodIndex;

	    methodIndex = 0;
	    for (Iterator iterator = methodMap.entrySet().iterator(); iterator.hasNext();)
	    {
		Map.Entry entry;

		buffer.append(" ], method( ");
		buffer.append(methodIndex);
		buffer.append(" )=[ ");
		entry = (Map.Entry)(iterator.next());
		buffer.append(entry.getKey());
		buffer.append(" -> ");
		buffer.append(entry.getValue());

		methodIndex ++;

	    } // End for

	} // End if (methodMap != null)

	return buffer.toString();

    } // End toString()

    /**
     ***********************************************************************
     * This class is simply a key to uniquely identify a
     * reflection bean descriptor object based on the
     *	defining classes and explicit property types.
     *  <p>
     * Note that it is highly recommended that items placed into a map keyed by
     *	an instance of this object be treated as immutable.
     * Map implementations will access and modify objects in a map based on
     *	the hashcode.
     * Modifying an object to affect the hashcode will render that object permanently
     *	inaccessible.
     * </p>
     ***********************************************************************
     */
    private static class DescriptorKey implements Serializable
    {

	/**
	 * The set of classes
	 *	used to uniquely reference the descriptor.
	 * The defining classes for the descriptor may be obtained
	 *	using the <code>getClasses()</code> method call.
	 */
	private final Set classSet;

	/**
	 * The map used to explicitly define property types in the
	 *	descriptor.
	 * The explicit property types may be obtained using the
	 *	<code>getExplicitTypeMap()</code> method call.
	 */
	private final Map explicitTypeMap;

	/**
	 * This constructor initializes this key with the specified
	 *	set of classes used to generate the descriptor, and
	 *	the optional explicit property type mappings.
	 *	@param classSet The set of classes that
	 *	define the descriptor.
	 *	This field may not be <code>null</code>.
	 *
	 *	@param explicitTypeMap The map of explicit
	 *	property types.
	 *	This field may be <code>null</code> or an empty map.
	 */
	public DescriptorKey(Set classSet, Map explicitTypeMap)
	{

	    // The set and map are stored as given, not copied. equals and hashCode read their
	    // contents, so those must not change while the key is in use.
	    this.classSet = classSet;
	    // Null becomes EMPTY_MAP, so getExplicitTypeMap never returns null and a null map gives
	    // the same key as an empty one.
	    this.explicitTypeMap = 
		(explicitTypeMap == null) ?
		Collections.EMPTY_MAP : explicitTypeMap;

	}

	/**
	 * This method compares this instance to another instance of type
	 *	<code>ReflectionBeanDescriptor.DescriptorKey</code>
	 *	for equality.
	 * For two instances to be considered equal, they must have
	 *	internal classes and explicit property type maps that
	 *	are themselves equal.
	 *	@param o An instance of this object for comparison.
	 *	@return A boolean flag indicating whether the object
	 *	has the same value as this instance.
	 */
	@Override
        public boolean equals(Object o)
	{

	    Object object;

	    if (o == null)
	    {
		return false;
	    }
	    else if (this == o)
	    {
		return true;
	    }
	    else if (this.getClass() != o.getClass())
	    {
		return false;
	    }
	    else // if (this != o)
	    {
		DescriptorKey descKey;

		descKey = (DescriptorKey)o;

		// classSet can be null only when a caller passes null, which getDescriptor never does. The
		// null branches keep equals consistent for such keys.
		object = this.classSet;
		if ((object == null) ?
		    (descKey.classSet != null) :
		    !(object.equals(descKey.classSet)))
		{
		    return false;
		}

		object = this.explicitTypeMap;
		if ((object == null) ?
		    (descKey.explicitTypeMap != null) :
		    !(object.equals(descKey.explicitTypeMap)))
		{
		    return false;
		}

		return true;

	    } // End if-else

	} // End equals(java.lang.Object)

	/**
	 * This method generates a hashcode based on the content of this
	 *	instance.
	 * The classes and the property types map are used to compute
	 *	a value using the logical <i>exclusive or</i> (XOR) of the
	 *	hash codes of both items.
	 */
	@Override
        public int hashCode()
	{

	    int returnable;

	    // The key hash is the XOR of the two content hashes. With no explicit types the map hash
	    // is 0, so the key hash equals the class set's hash. Set and Map hashes depend only on
	    // their elements, so equal keys hash alike.
	    returnable = 0;
	    if (this.classSet != null)
	    {
		returnable ^= this.classSet.hashCode();
	    }

	    if (this.explicitTypeMap != null)
	    {
		returnable ^= this.explicitTypeMap.hashCode();
	    }

	    return returnable;

	} // End hashCode()

	/**
	 * This method returns the set of classes that was used
	 *	to create the descriptor that is uniquely identified
	 *	by this instance.
	 *	@return The set of classes used to create the
	 *	descriptor that is uniquely identified by this instance.
	 */
	public Set getClasses()
	{

	    return this.classSet;

	}

	/**
	 * This method returns the map of explicit property
	 *	types used to create the descriptor that is uniquely
	 *	identified by this instance.
	 * The returned value will never be <code>null</code>.
	 *	@return The map of explicit property types
	 *	used to create the descriptor that is uniquely
	 *	identified by this instance.
	 */
	public Map getExplicitTypeMap()
	{

	    return this.explicitTypeMap;

	}

	/**
	 * This method returns a <code>String</code>-based
	 *	representation of this object.
	 *	@return a <code>String</code>-based
	 *	representation of this object.
	 */
	@Override
        public String toString()
	{

	    return
		(
		    "class=[ " + this.getClass().getName() +
		    " ], classSet=[ " + this.getClasses() +
		    " ], explicitTypeMap=[ " + this.getExplicitTypeMap() +
		    " ]"
		);

	}

    } // End inner class definition

}
