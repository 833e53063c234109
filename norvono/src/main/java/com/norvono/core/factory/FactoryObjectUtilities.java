package com.norvono.core.factory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static utility methods that make the programmer's task of writing the setFactoryObjectSettings and discoverFactoryObjectLinks
 * much easier.<p>
 *
 * Methods in this class are optimized for common patterns in
 * setFactoryObjectSettings and discoverFactoryObjectLinks.<p>
 *
 * @see FactoryObject
 */
public final class FactoryObjectUtilities
{
    /** Disallow instances of this static utility class. */
    private FactoryObjectUtilities()
    {
    }

    /**
     * Adds the specified object, which is typically obtained from the map of
     * settings passed to setFactoryObjectSettings, to the list of links.
     * This method is typically used in simple implementations
     * of discoverFactoryObjectLinks to discover links
     * directly referred to by a single field or property.<p>
     *
     * The value is required to be of type {@link FactoryObjectLink}.
     * @param links the list of links to which the link specified by the
     * specified {@code key} should be added
     * @param settings the map of settings passed in to setFactoryObjectSettings and
     * discoverFactoryObjectLinks
     * @param key the string key that identifies the setting in the environment
     * @param required whether or not a link specified by the specified
     * {@code key} is required to exist
     * @throws IllegalSettingsException if a setting is required but was not
     * specified or was not of type {@link FactoryObjectLink}
     */
    public static void getLink(List links, Map settings, String key, boolean required) throws IllegalSettingsException
    {
        // Declared outside the try so the catch block can report the runtime type of the rejected
        // value. When the cast fails, link is already known to be non-null.
        Object link = null;

        try
        {
            link = settings.get(key);

            // A key mapped to null is treated the same as an absent key.
            if (required && (link == null))
                throw new IllegalSettingsException("A required parameter is missing." + "  parameter=[ " + key + " ]");

            // An optional setting that is absent leaves links unchanged.
            if (link == null) return;

            // The cast is the only type check here. A non-link value raises ClassCastException,
            // which is rethrown below as IllegalSettingsException, and nothing is added to links.
            links.add((FactoryObjectLink) link);
        }
        catch (ClassCastException cce)
        {
            throw new IllegalSettingsException("The parameter should be a link to another FactoryObject." + "  parameter=[ " + key + " ], valueType=[ " + link.getClass().getName() + " ]", cce);
        }
    }

    /**
     * Adds the specified object, which is typically obtained from the map of
     * settings passed to setFactoryObjectSettings, to the list of links if it
     * is a link.  This method is typically used in implementations
     * of discoverFactoryObjectLinks where a field or
     * property may be either a link to another FactoryObject or a direct
     * reference to another object.  If the specified
     * value is a {@link FactoryObjectLink} then it will be added to the list of
     * links and null will be returned.  Otherwise, the value will be returned
     * with no change.
     *
     * @param links the list of links to which the link specified by the
     * specified {@code key} should be added if it is a link
     * @param settings the map of settings passed in to setFactoryObjectSettings and
     * discoverFactoryObjectLinks
     * @param key the string key that identifies the setting in the environment
     * @param required whether or not a link specified by {@code key} is required
     * to exist
     * @param requireType if not null, specifies the type that a non-link
     * value for the specified key must be an instance of.
     * @throws IllegalSettingsException if a setting is required but was not
     * specified or was neither a {@link FactoryObjectLink} nor an instance of
     * {@code requireType}
     * @return the settings value for the specified key if the value is not a
     * link, or null otherwise.
     */
    public static Object discoverLink(List links, Map settings, String key, boolean required, Class requireType) throws IllegalSettingsException
    {
        // An absent key and a key mapped to null are handled alike.
        Object value = settings.get(key);

        if (required && (value == null))
            throw new IllegalSettingsException("A required parameter is missing." + "  parameter=[ " + key + " ]");

        // For an absent optional setting, nothing is added and null is returned.
        if (value == null) return null;

        // A link is accepted before requireType is consulted, so requireType applies only to
        // direct values. What the link resolves to is not checked here.
        if (value instanceof FactoryObjectLink)
        {
            links.add((FactoryObjectLink) value);
            // Null is returned both for a recorded link and for an absent optional setting, so
            // callers cannot tell the two apart from the return value alone.
            return null;
        }

        if ((requireType != null) && !requireType.isInstance(value))
            throw new IllegalSettingsException("The parameter may either be a FactoryObjectLink or a reference to an instance of " + requireType.getName() + ".  parameter=[ " + key + " ], valueType=[ " + value.getClass().getName() + " ], value=[ " + value + " ]");

        return value;
    }

    /**
     * Attempts to resolve a link, and throws an exception if the link cannot
     * be resolved.  This method handles a null link value by returning null.
     * @param link the link that should be resolved
     * @throws IllegalStateException if the link cannot be resolved because the
     * underlying resources have not been bound.
     * @throws IllegalSettingsException if the link does not resolve to a
     * FactoryObject instance.
     * @return the resolved {@link FactoryObject}.
     */
    public static FactoryObject getFactoryObject(FactoryObjectLink link) throws IllegalStateException, IllegalSettingsException
    {
        FactoryObject factoryObject = null;

        // A null link is not an error here. Callers that need a value must check for null
        // themselves.
        if (link == null) return null;

        factoryObject = link.getFactoryObject();

        // A link that resolves to null is reported as a settings problem rather than returned.
        if ((factoryObject == null)) throw new IllegalSettingsException("The link could not be resolved." + "  link=[ " + link + " ]");

        return factoryObject;
    }

    /**
     * Attempts to resolve a value by checking if it is a link and, if so,
     * returning the FactoryObject that is linked to,
     * or by returning the value as-is if it is not a link.  If the value
     * is a link and cannot be resolved an exception is thrown.
     * This method is typically used in implementations
     * of setFactoryObjectSettings.
     *
     * @param settings the settings passed to setFactoryObjectSettings
     * @param key the key which identifies the desired setting
     * @param requireType if non-null, the resolved value is tested to be an
     * instance of this type and an exception is thrown if it is not.
     * @param required true if the setting identified by {@code key} is required
     * to exist, false otherwise
     * @throws IllegalStateException if the value is a link and the link cannot
     * be resolved because one or more of the underlying resources has not yet
     * been bound
     * @throws IllegalSettingsException if {@code required} is true and no value
     * was specified, if a link could not be resolved or if the resolved value
     * is not an instance of {@code requireType}
     * @return the resolved value for the specified value
     */
    public static Object getValue(Map settings, String key, boolean required, Class requireType) throws IllegalStateException, IllegalSettingsException
    {
        Object value = settings.get(key);

        FactoryObjectLink link = null;

        if (value == null)
        {
            if (required)
                throw new IllegalSettingsException("The value is required, but was not specified." + "  parameter=[ " + key + " ], settings=[ " + settings + " ]");

            return null;
        }

        // The link is resolved in place, so requireType below is tested against the resolved
        // FactoryObject, never against the link itself.
        if (value instanceof FactoryObjectLink)
        {
            link = (FactoryObjectLink) value;
            value = link.getFactoryObject();

            if (value == null) throw new IllegalSettingsException("The link could not be resolved." + "  parameter=[ " + key + " ], link=[ " + link + " ]");
        }

        // The link is named in the message only when the value came from one. This tells a wrongly
        // typed direct value apart from a link to the wrong kind of object.
        if ((requireType != null) && !requireType.isInstance(value)) throw new IllegalSettingsException("The resolved value is not of the correct type." + "  parameter=[ " + key + ((link != null) ? " ], link=[ " + link : "") + " ], type=[ " + value.getClass().getName() + " ], requiredType=[ " + requireType.getName() + " ]");

        return value;
    }

    /**
     * Processes a collection of objects and, subject to the specified rules,
     * adds the encountered {@link FactoryObjectLink} objects to the specified
     * list.  This method may be used in implementations of
     * discoverFactoryObjectLinks.<p>
     *
     * <b>Recall that</b> the list of links should not refer to the same
     * dynamic FactoryObject instance twice.
     * @param links the list of links to which encountered links should be added
     * @param key the string key that identifies the collection in the
     * environment
     * @param collection the {@link Collection} to process
     * @param optional whether or not a null collection is accepted
     * @param allowNulls whether or not null elements should be allowed
     * @param strict if true, {@code collection} is allowed to only contain
     * {@link FactoryObjectLink} elements, false if non-link elements should be
     * allowed.
     * @throws IllegalSettingsException if the collection is null and
     * {@code optional} is false, if the collection contains nulls and
     * {@code allowNulls} is false or if the {@code collection} contains
     * non-link elements and {@code strict} is true
     */
    public static void discoverLinks(List links, String key, Collection collection, boolean optional, boolean allowNulls, boolean strict) throws IllegalSettingsException
    {
        // Nulls are rejected before the link test, and non-links are skipped unless strict is
        // true. The collection is not deduplicated: the same link appearing twice is added to
        // links twice, so callers must keep the rule in the method comment themselves.
        if (!optional && (collection == null)) throw new IllegalSettingsException("Missing required collection for the parameter." + "  parameter=[ " + key + " ]");

        if (collection == null) return;

        for (Object element : collection)
        {
            if (!allowNulls && (element == null)) throw new IllegalSettingsException("Discovered null element in collection for the parameter." + "  parameter=[ " + key + " ]");

            if (element == null) continue;

            // Links are appended in the collection's iteration order.
            if (element instanceof FactoryObjectLink) links.add(element);
            else if (strict) throw new IllegalSettingsException("Discovered a non-FactoryObjectLink in the collection for the parameter." + "  parameter=[ " + key + " ]");
        }
    }

    /**
     * Processes a map of objects and, subject to the specified rules,
     * adds the encountered {@link FactoryObjectLink} objects to the specified
     * list.  This method may be used in implementations of
     * discoverFactoryObjectLinks.<p>
     *
     * <b>Recall that</b> the list of links should not refer to the same
     * dynamic FactoryObject instance twice.
     *
     * @param links the list of links to which encountered links should be added
     * @param key the string key that identifies the collection in the
     * environment
     * @param map the {@link Map} to process
     * @param optional whether or not a null map is accepted
     * @param allowNullKeys whether or not null keys should be allowed
     * @param allowNullValues whether or not null values should be allowed
     * @param allowedKeyType if not null, requires that non-link keys be of this type
     * @param allowedValueType if not null, requires that non-link values be of this type
     * @throws IllegalSettingsException if the map is null and
     * {@code optional} is false, if the map contains null keys or values
     * that are not allowed or if it contains non-link keys or values of an
     * invalid type
     */
    public static void discoverLinks(List links, String key, Map map, boolean optional, boolean allowNullKeys, boolean allowNullValues, Class allowedKeyType, Class allowedValueType) throws IllegalSettingsException
    {
        Object mapKey = null;
        Object mapValue = null;

        if (!optional && (map == null)) throw new IllegalSettingsException("Missing required map for the parameter." + "  parameter=[ " + key + " ]");

        if (map == null) return;

        // Each entry is checked for nulls first, then for type, and only then are its links added.
        // An entry that fails a check adds nothing, but links from entries processed before it
        // have already been added.
        for (Map.Entry entry : ((Set<Map.Entry>) map.entrySet()))
        {
            mapKey = entry.getKey();
            mapValue = entry.getValue();

            if (!allowNullKeys && (mapKey == null)) throw new IllegalSettingsException("Discovered null key in map for the parameter." + "  parameter=[ " + key + " ]");

            if (!allowNullValues && (mapValue == null)) throw new IllegalSettingsException("Discovered null value in map for the parameter." + "  parameter=[ " + key + " ], key=[ " + mapKey + " ]");

            // Links are exempt from the key type check, so a map may mix link keys with keys of
            // allowedKeyType.
            if ((allowedKeyType != null) && (mapKey != null) && !(mapKey instanceof FactoryObjectLink) && !allowedKeyType.isInstance(mapKey))
                throw new IllegalSettingsException("Discovered a key of an invalid type in the map for the parameter." + "  parameter=[ " + key + " ], keyType=[ " + mapKey.getClass().getName() + " ], requiredType=[ " + allowedKeyType.getName() + " ]");

            if ((allowedValueType != null) && (mapValue != null) && !(mapValue instanceof FactoryObjectLink) && !allowedValueType.isInstance(mapValue))
                throw new IllegalSettingsException("Discovered a value of an invalid type in the map for the parameter." + "  parameter=[ " + key + " ], key=[ " + mapKey + " ], valueType=[ " + mapValue.getClass().getName() + " ], requiredType=[ " + allowedValueType.getName() + " ]");

            // The key's link is added before the value's, so an entry whose key and value are both
            // links contributes two elements.
            if ((mapKey != null) && (mapKey instanceof FactoryObjectLink)) links.add(mapKey);

            if ((mapValue != null) && (mapValue instanceof FactoryObjectLink)) links.add(mapValue);
        }
    }

    /**
     * Converts a {@link Collection} which may either contain direct object
     * references or {@link FactoryObjectLink} objects that will be resolved to
     * FactoryObject instances.  Element types are tested when a type is
     * specified (i.e. not null).  If an element could not be resolved properly
     * an exception is thrown.  If an exception is not thrown, the
     * returned collection will not contain any {@link FactoryObjectLink}
     * elements, but it will not be otherwise modified.
     *
     * This method may be used in implementations of setFactoryObjectSettings.
     *
     * If all elements are determined to be non-links the original collection is
     * returned.
     *
     * @param collection the collection that should be resolved
     * @param key the key which identifies the collection setting
     * @param requiredType the type to which each element should be tested
     * (using {@link Class#isInstance(java.lang.Object)}
     * @return a new collection containing the direct object references that are
     * contained in the specified collection, or the original collection if every
     * element was a direct object reference.
     * @throws IllegalStateException if the element is resolved and the
     * underlying resources have not yet been bound
     * @throws IllegalSettingsException if the element is a link and cannot be
     * resolved or if an element is of the wrong type.
     */
    public static Collection resolveCollection(Collection collection, String key, Class requiredType) throws IllegalSettingsException
    {
        Collection resolvedCollection = null;
        boolean generateNew = false;

        // A null collection yields null; no check for a required setting is made here.
        if (collection == null) return null;

        // The first pass type-checks direct elements before any link is resolved, so a wrongly
        // typed direct element fails without resolving anything.
        for (Object element : collection)
        {
            if (element instanceof FactoryObjectLink) generateNew = true;
            else if ((requiredType != null) && !requiredType.isInstance(element))
                throw new IllegalSettingsException("The collection for the parameter contains elements of the wrong type." + "  parameter=[ " + key + " ], type=[ " + ((element == null) ? "null" : element.getClass().getName()) + " ], requiredType=[ " + requiredType.getName() + " ]");
        }

        // With no links, the caller's own collection instance is returned rather than a copy, so
        // later changes to it remain visible through the result.
        if (!generateNew) return collection;

        // The copy is always an ArrayList in the input's iteration order. A Set input loses its
        // set behaviour, and two links resolving to the same object both appear in the result.
        resolvedCollection = new ArrayList(collection.size());

        for (Object element : collection)
        {
            if (element instanceof FactoryObjectLink)
            {
                element = getFactoryObject((FactoryObjectLink) element);

                // Only resolved elements are tested here, because direct elements were already
                // tested in the first pass.
                if ((requiredType != null) && !requiredType.isInstance(element))
                    throw new IllegalSettingsException("The collection for the parameter contains elements of the wrong type." + "  parameter=[ " + key + " ], type=[ " + element.getClass().getName() + " ], requiredType=[ " + requiredType.getName() + " ]");
            }

            resolvedCollection.add(element);
        }

        return resolvedCollection;
    }

    /**
     * Converts a {@link Collection} which may either contain direct object
     * references or {@link FactoryObjectLink} objects that will be resolved to
     * FactoryObject instances.  Element types are tested when a type is
     * specified (i.e. not null).  If an element could not be resolved properly
     * an exception is thrown.  If an exception is not thrown, the
     * returned list will not contain any {@link FactoryObjectLink}
     * elements, but it will not be otherwise modified.
     *
     * This method may be used in implementations of setFactoryObjectSettings.
     *
     * If the collection is a {@link List} and all elements are determined to
     * be non-links the original collection is returned.
     *
     * @param collection the collection that should be resolved
     * @param key the key which identifies the collection setting
     * @param requiredType the type to which each element should be tested
     * (using {@link Class#isInstance(java.lang.Object)}
     * @return a new list containing the direct object references that are
     * contained in the specified collection, or the original list if every
     * element was a direct object reference.
     * @throws IllegalStateException if the element is resolved and the
     * underlying resources have not yet been bound
     * @throws IllegalSettingsException if the element is a link and cannot be
     * resolved or if an element is of the wrong type.
     */
    public static List resolveList(Collection collection, String key, Class requiredType) throws IllegalSettingsException
    {
        List resolvedList = null;
        Iterator iterator = null;
        // Starts true so that any input that is not a List is always copied into a new ArrayList.
        boolean generateNew = true;

        if (collection == null) return null;

        iterator = collection.iterator();

        // Only a List can be returned as is, so the pre-scan runs only for List input.
        if (collection instanceof List)
        {
            generateNew = false;

            while (iterator.hasNext())
            {
                Object element = iterator.next();

                if (element instanceof FactoryObjectLink) generateNew = true;
                else if ((requiredType != null) && !requiredType.isInstance(element))
                    throw new IllegalSettingsException("The collection for the parameter contains elements of the wrong type." + "  parameter=[ " + key + " ], type=[ " + ((element == null) ? "null" : element.getClass().getName()) + " ], requiredType=[ " + requiredType.getName() + " ]");
            }
        }

        // A List with no links is returned as the same instance, not a copy.
        if (!generateNew) return (List) collection;

        resolvedList = new ArrayList(collection.size());

        for (Object element : collection)
        {
            if (element instanceof FactoryObjectLink)
                element = getFactoryObject((FactoryObjectLink) element);

            if ((requiredType != null) && !requiredType.isInstance(element))
                throw new IllegalSettingsException("The collection for the parameter contains elements of the wrong type." + "  parameter=[ " + key + " ], type=[ " + ((element == null) ? "null" : element.getClass().getName()) + " ], requiredType=[ " + requiredType.getName() + " ]");

            resolvedList.add(element);
        }

        return resolvedList;
    }

    /**
     * Converts a {@link Collection} which may either contain direct object
     * references or {@link FactoryObjectLink} objects that will be resolved to
     * FactoryObject instances.  Element types are tested when a type is
     * specified (i.e. not null).  If an element could not be resolved properly
     * an exception is thrown.  If an exception is not thrown, the
     * returned set will not contain any {@link FactoryObjectLink}
     * elements, but it will not be otherwise modified.<p>
     *
     * This method may be used in implementations of setFactoryObjectSettings.
     * <b>Be aware that</b> the new set may not have the same size as the
     * original collection when an element is a link but is resolved to an
     * object that is already in the set.<p>
     *
     * If the collection is a {@link Set} and all elements are determined to be
     * non-links the original collection is returned.
     *
     * @param collection the collection that should be resolved
     * @param key the key which identifies the collection setting
     * @param allowDuplicates whether or not duplicates in the resolved set are
     * accepted
     * @param requiredType the type to which each element should be tested
     * (using {@link Class#isInstance(java.lang.Object)}
     * @return a new set containing the direct object references that are
     * contained in the specified collection, or the original set if every
     * element was a direct object reference.
     * @throws IllegalStateException if the element is resolved and the
     * underlying resources have not yet been bound
     * @throws IllegalSettingsException if the element is a link and cannot be
     * resolved, if an element is of the wrong type or if the resolved set
     * contained duplicates and {@code allowDuplicates} is false.
     */
    public static Set resolveSet(Collection collection, String key, boolean allowDuplicates, Class requiredType) throws IllegalSettingsException
    {
        Set resolvedSet = null;
        Iterator iterator = null;
        // Starts true so that any input that is not a Set is always copied into a new set.
        boolean generateNew = true;

        if (collection == null) return null;

        iterator = collection.iterator();

        if (collection instanceof Set)
        {
            generateNew = false;

            while (iterator.hasNext())
            {
                Object element = iterator.next();

                if (element instanceof FactoryObjectLink) generateNew = true;
                else if ((requiredType != null) && !requiredType.isInstance(element))
                    throw new IllegalSettingsException("The collection for the parameter contains elements of the wrong type." + "  parameter=[ " + key + " ], type=[ " + ((element == null) ? "null" : element.getClass().getName()) + " ], requiredType=[ " + requiredType.getName() + " ]");
            }
        }

        if (!generateNew) return (Set) collection;

        // LinkedHashSet keeps the first occurrence of each element, in input order.
        resolvedSet = new LinkedHashSet();

        for (Object element : collection)
        {
            if (element instanceof FactoryObjectLink)
                element = getFactoryObject((FactoryObjectLink) element);

            if ((requiredType != null) && !requiredType.isInstance(element))
                throw new IllegalSettingsException("The collection for the parameter contains elements of the wrong type." + "  parameter=[ " + key + " ], type=[ " + ((element == null) ? "null" : element.getClass().getName()) + " ], requiredType=[ " + requiredType.getName() + " ]");

            // add returns false when an equal element is already present. Example: input [linkA,
            // x] where linkA resolves to x yields {x}, of size 1, when allowDuplicates is true,
            // and throws when it is false. For input that is not a Set, two equal direct elements
            // also count as duplicates.
            if (!resolvedSet.add(element) && !allowDuplicates)
                throw new IllegalSettingsException("The collection for the parameter contains duplicates." + "  parameter=[ " + key + " ], duplicate=[ " + element + " ]");
        }

        return resolvedSet;
    }

    /**
     * Converts a {@link Map} which may either contain direct object
     * references or {@link FactoryObjectLink} objects that will be resolved to
     * FactoryObject instances.  Key and value types are tested when a type is
     * specified (i.e. not null).  If a key or value could not be resolved
     * properly an exception is thrown.  If an exception is not thrown, the
     * returned map will not contain any {@link FactoryObjectLink}
     * keys or values as appropriate, but it will not be otherwise modified.
     *
     * This method may be used in implementations of setFactoryObjectSettings.
     *
     * If all keys and values are determined to be non-links the original map is
     * returned.
     *
     * @param map the map that should be resolved
     * @param key the key which identifies the map setting
     * @param requiredKeyType the type to which each key should be tested
     * (using {@link Class#isInstance(java.lang.Object)}, or null for no testing
     * @param requiredValueType the type to which each value should be tested
     * (using {@link Class#isInstance(java.lang.Object)}, or null for no testing
     * @return a new map containing the direct object references that are
     * contained in the specified map, or the original map if every
     * key and value was a direct object reference.
     * @throws IllegalStateException if a link is resolved and the
     * underlying resources have not yet been bound
     * @throws IllegalSettingsException if a key or value is a link and cannot be
     * resolved or if a key or value is of the wrong type.
     */
    public static Map resolveMap(Map map, String key, Class requiredKeyType, Class requiredValueType) throws IllegalSettingsException
    {
        Map resolvedMap = null;
        boolean generateNew = false;

        if (map == null) return null;

        // Every key and value is type-checked before any link is resolved. A link key or value
        // only sets generateNew here.
        for (Map.Entry entry : ((Set<Map.Entry>) map.entrySet()))
        {
            Object elementKey = entry.getKey();
            Object elementValue = entry.getValue();

            if (elementKey instanceof FactoryObjectLink) generateNew = true;
            else if ((requiredKeyType != null) && !requiredKeyType.isInstance(elementKey))
                throw new IllegalSettingsException("The map for the parameter contains a key of the wrong type." + "  parameter=[ " + key + " ], type=[ " + ((elementKey == null) ? "null" : elementKey.getClass().getName()) + " ], requiredType=[ " + requiredKeyType.getName() + " ]");

            if (elementValue instanceof FactoryObjectLink) generateNew = true;
            else if ((requiredValueType != null) && !requiredValueType.isInstance(elementValue))
                throw new IllegalSettingsException("The map for the parameter contains a value of the wrong type." + "  parameter=[ " + key + " ], key=[ " + elementKey + " ], type=[ " + ((elementValue == null) ? "null" : elementValue.getClass().getName()) + " ], requiredType=[ " + requiredValueType.getName() + " ]");
        }

        // With no links the caller's map instance is returned, not a copy.
        if (!generateNew) return map;

        // LinkedHashMap keeps the source's iteration order.
        resolvedMap = new LinkedHashMap();

        for (Map.Entry entry : ((Set<Map.Entry>) map.entrySet()))
        {
            Object elementKey = entry.getKey();
            Object elementValue = entry.getValue();

            if (elementKey instanceof FactoryObjectLink)
            {
                // The key is resolved before the value, so a value error message reports the
                // resolved key.
                elementKey = getFactoryObject((FactoryObjectLink) elementKey);

                if ((requiredKeyType != null) && !requiredKeyType.isInstance(elementKey))
                    throw new IllegalSettingsException("The map for the parameter contains a key of the wrong type." + "  parameter=[ " + key + " ], type=[ " + elementKey.getClass().getName() + " ], requiredType=[ " + requiredKeyType.getName() + " ]");
            }

            if (elementValue instanceof FactoryObjectLink)
            {
                elementValue = getFactoryObject((FactoryObjectLink) elementValue);

                if ((requiredValueType != null) && !requiredValueType.isInstance(elementValue))
                    throw new IllegalSettingsException("The map for the parameter contains a value of the wrong type." + "  parameter=[ " + key + " ], key=[ " + elementKey + " ], type=[ " + elementValue.getClass().getName() + " ], requiredType=[ " + requiredValueType.getName() + " ]");
            }

            // If two link keys resolve to equal objects, or a link key resolves to an object equal
            // to a direct key, the later entry overwrites the earlier one. The result then has
            // fewer entries than the source.
            resolvedMap.put(elementKey, elementValue);
        }

        return resolvedMap;
    }
}
