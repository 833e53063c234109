/*
 * Collects per-property bean settings (class, Handle constructor call, readability, writability
 * and initial value) either from add calls or from hyphenated Properties keys, then freezes them
 * for lookup. initialize runs doInitialize, which splits each key family with
 * extractBeanPropertyKeys and feeds the results to the add methods; it then merges and wraps every
 * map and sets the flag, after which the add methods refuse to run. Each setting exists at two
 * levels, global and per bean type, and after freezing a bean type's map holds the globals
 * overlaid by its own entries. The getters fall back to the global map for a null or unknown bean
 * type.
 */
package com.norvono.core.beans.spi;

import com.norvono.core.handle.Handle;
import com.norvono.core.reflect.ConstructorCall;
import com.norvono.core.reflect.ReflectionUtilities;
import com.norvono.core.spi.ProviderInitializationException;
import com.norvono.core.text.parser.ObjectParser;
import com.norvono.core.text.parser.ObjectParserFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class DynamicBeanTypeProviderSupport
{
    /**
     * Default key bases. A properties key is a base, a hyphen, then either a property name or a
     * bean type, a hyphen and a property name: "type-count" sets the class of property count for
     * all beans, while "type-Order-count" sets it only for bean type Order.
     */
    public static final String TYPE_KEY_BASE     = "type";

    public static final String HANDLE_KEY_BASE   = "handle";

    public static final String READABLE_KEY_BASE = "readable";

    public static final String WRITABLE_KEY_BASE = "writable";

    public static final String VALUE_KEY_BASE    = "value";

    public static final String PARSER_KEY_BASE   = "parser";

    /**
     * Each global map goes from property name to setting; the matching bean map goes first from
     * bean type name, then from property name. These stay mutable until freezeMaps swaps every
     * field for an unmodifiable wrapper.
     */
    private Map<String, Class> globalTypes        = new HashMap<String, Class> ();

    private Map<String, Map<String, Class>> beanTypeMaps = new HashMap<String, Map<String, Class>> ();

    private Map<String, ConstructorCall> globalHandles = new HashMap<String, ConstructorCall> ();

    private Map<String, Map<String, ConstructorCall>> beanHandleMaps = new HashMap<String, Map<String, ConstructorCall>> ();

    private Map<String, Boolean> globalReads         = new HashMap<String, Boolean> ();

    private Map<String, Map<String, Boolean>> beanReadMaps    = new HashMap<String, Map<String, Boolean>> ();

    private Map<String, Boolean> globalWrites        = new HashMap<String, Boolean> ();

    private Map<String, Map<String, Boolean>> beanWriteMaps   = new HashMap<String, Map<String, Boolean>> ();

    private Map<String, Object> globalValues = new HashMap<String, Object> ();

    private Map<String, Map<String, Object>> beanValueMaps = new HashMap<String, Map<String, Object>> ();

    /**
     * Bases actually used by doInitialize, which the settings constructor may replace.
     */
    private String typeKeyBase     = DynamicBeanTypeProviderSupport.TYPE_KEY_BASE;
    private String handleKeyBase   = DynamicBeanTypeProviderSupport.HANDLE_KEY_BASE;
    private String readableKeyBase = DynamicBeanTypeProviderSupport.READABLE_KEY_BASE;
    private String writableKeyBase = DynamicBeanTypeProviderSupport.WRITABLE_KEY_BASE;
    private String valueKeyBase    = DynamicBeanTypeProviderSupport.VALUE_KEY_BASE;
    private String parserKeyBase   = DynamicBeanTypeProviderSupport.PARSER_KEY_BASE;

    /**
     * Set only by markInitialized and never reset; it gates every add method and the second call
     * to initialize.
     */
    private boolean initialized = false;

    public DynamicBeanTypeProviderSupport()
    {
        this (null);
    }

    /**
     * Each override is looked up under the default base name itself: settings {"type" -> "kind"}
     * makes doInitialize read keys such as kind-count instead of type-count. A null settings map
     * or a missing entry keeps the default, and a non-String value fails the cast with
     * ClassCastException.
     */
    public DynamicBeanTypeProviderSupport(Map settings)
    {
        this.typeKeyBase = DynamicBeanTypeProviderSupport.TYPE_KEY_BASE;
        this.handleKeyBase = DynamicBeanTypeProviderSupport.HANDLE_KEY_BASE;
        this.readableKeyBase = DynamicBeanTypeProviderSupport.READABLE_KEY_BASE;
        this.writableKeyBase = DynamicBeanTypeProviderSupport.WRITABLE_KEY_BASE;
        this.valueKeyBase = DynamicBeanTypeProviderSupport.VALUE_KEY_BASE;
        this.parserKeyBase = DynamicBeanTypeProviderSupport.PARSER_KEY_BASE;

        if (settings != null)
        {
            String value;

            value = (String) settings.get (this.typeKeyBase);

            if (value != null)
            {
                this.typeKeyBase = value;
            }

            value = (String) settings.get (this.handleKeyBase);

            if (value != null)
            {
                this.handleKeyBase = value;
            }

            value = (String) settings.get (this.readableKeyBase);

            if (value != null)
            {
                this.readableKeyBase = value;
            }

            value = (String) settings.get (this.writableKeyBase);

            if (value != null)
            {
                this.writableKeyBase = value;
            }

            value = (String) settings.get (this.valueKeyBase);

            if (value != null)
            {
                this.valueKeyBase = value;
            }

            value = (String) settings.get (this.parserKeyBase);

            if (value != null)
            {
                this.parserKeyBase = value;
            }
        }
    }

    /**
     * Splits every key that starts with base plus a hyphen at the first hyphen after that prefix.
     * With base "value", "value-count"="3" puts count->"3" into globals, while
     * "value-Order-line-count"="3" puts line-count->"3" into the map stored under Order in
     * byBeanType, created on first use. Other keys are ignored, and a null properties map adds
     * nothing. Keys and values are cast to String, and an entry already present in globals or
     * byBeanType under the same name is overwritten.
     */
    public static void extractBeanPropertyKeys(Map properties, String base, Map globals, Map byBeanType)
    {
        if (properties == null)
        {
            properties = Collections.EMPTY_MAP;
        }

        if ((base == null) || (globals == null) || (byBeanType == null))
        {
            throw new NullPointerException ("The specified parameters may be null.  " + "baseKey=[ " + base + " ], " + "globals=[ " + globals + " ], " + "typeSpecificMaps=[ " + byBeanType + " ]");
        }

        // The prefix is fixed here, so reusing base inside the loop to hold the bean type name
        // does not change which keys match.
        String prefix = base + '-';
        int prefixLen = prefix.length ();
        String key;
        String subKey;
        String value;

        Map.Entry entry;
        for (Iterator i = properties.entrySet ().iterator (); i.hasNext ();)
        {
            entry = (Map.Entry) i.next ();
            key = (String) entry.getKey ();

            // A key equal to the bare base, such as "type", lacks the trailing hyphen of the
            // prefix and is skipped.
            if (key.startsWith (prefix))
            {
                // This rejects keys like "type-" and "type-Order-", which would otherwise give an
                // empty property name after the split.
                if (key.endsWith ("-"))
                {
                    throw new IllegalArgumentException ("The initialization key cannot end in a hyphen.  key=[ " + key + " ]");
                }

                subKey = key.substring (prefixLen);
                value = (String) entry.getValue ();

                int idx = subKey.indexOf ('-');
                String subSubKey;
                String subSubValue;
                Map subSubMap;

                if (idx < 0)
                {
                    // Global.
                    globals.put (subKey, value);
                }
                else
                {
                    // Type-Specific.
                    base = subKey.substring (0, idx);
                    subSubKey = subKey.substring (idx + 1);
                    subSubValue = value;
                    // Bean type maps created here are plain HashMaps that collect string values
                    // until doInitialize converts them.
                    subSubMap = (Map) byBeanType.get (base);

                    if (subSubMap == null)
                    {
                        subSubMap = new HashMap ();
                        byBeanType.put (base, subSubMap);
                    }

                    subSubMap.put (subSubKey, subSubValue);
                }
            }
        }
    }

    /**
     * Order matters. doInitialize must run while the flag is still clear, because every add method
     * asserts that, and freezeMaps must follow all adds so the merged bean maps see the final
     * globals. A second call throws IllegalStateException. ProviderInitializationException must be
     * unchecked to pass through this method undeclared; when it does, the flag stays clear and
     * mappings added before the failure remain in the mutable maps.
     */
    public final void initialize(Properties properties)
    throws IllegalStateException
    {
        assertNotInitialized ();

        doInitialize (properties);
        
        freezeMaps();
        
        markInitialized ();
    }

    public final boolean isInitialized()
    {
        return this.initialized;
    }

    /**
     * Calling this apart from initialize skips freezeMaps, so the maps stay mutable and the bean
     * maps stay unmerged with the globals.
     */
    protected final void markInitialized()
    {
        this.initialized = true;
    }

    protected final void assertInitialized()
    throws IllegalStateException
    {
        if (!isInitialized ())
        {
            throw new IllegalStateException ("This instance has not yet been initialized.");
        }
    }

    protected final void assertNotInitialized()
    throws IllegalStateException
    {
        if (isInitialized ())
        {
            throw new IllegalStateException ("This instance has alrady been initialized.");
        }
    }

    /**
     * A later call for the same property replaces the earlier class.
     */
    protected void addTypeMapping(String propertyName, Class propertyType)
    throws NullPointerException, IllegalStateException
    {
        this.assertNotInitialized ();

        if ((propertyName == null) || (propertyType == null))
        {
            throw new NullPointerException ("Neither parameter can be null.  " + "propName=[ " + propertyName + " ], " + "propType=[ " + propertyType + " ]");
        }

        this.globalTypes.put (propertyName, propertyType);
    }

    /**
     * Bean maps start as TreeMaps holding only this bean type's own entries; freezeMaps later
     * replaces each with a merged copy that includes the globals.
     */
    protected void addTypeMapping(String beanType, String propertyName, Class propertyType)
    {
        this.assertNotInitialized ();

        if ((beanType == null) || (propertyName == null) || (propertyType == null))
        {
            throw new NullPointerException ("None of the parameters can be null.  " + "beanType=[ " + beanType + " ], " + "propName=[ " + propertyName + " ], " + "propType=[ " + propertyType + " ]");
        }

        Map<String, Class> map = this.beanTypeMaps.get (beanType);

        if (map == null)
        {
            map = new TreeMap<String, Class> ();
            this.beanTypeMaps.put (beanType, map);
        }

        map.put (propertyName, propertyType);
    }

    /**
     * No Handle check happens here; only values read by doInitialize are checked to construct a
     * Handle.
     */
    protected void addHandleMapping(String propertyName, ConstructorCall handleCtor)
    throws NullPointerException, IllegalStateException
    {
        assertNotInitialized();

        if ((propertyName == null) || (handleCtor == null))
        {
            throw new NullPointerException("Neither parameter can be null.  " + "propName=[ " + propertyName + " ], " + "handleCtor=[ " + handleCtor + " ]");
        }

        globalHandles.put(propertyName, handleCtor);
    }

    protected void addHandleMapping(String beanType, String propertyName, ConstructorCall handleCtor)
    {
        assertNotInitialized();

        if ((beanType == null) || (propertyName == null) || (handleCtor == null))
        {
            throw new NullPointerException("None of the parameters can be null.  " + "beanType=[ " + beanType + " ], " + "propName=[ " + propertyName + " ], " + "handleCtor=[ " + handleCtor + " ]");
        }

        Map<String, ConstructorCall> map = beanHandleMaps.get(beanType);

        if (map == null)
        {
            map = new TreeMap<String, ConstructorCall>();
            beanHandleMaps.put(beanType, map);
        }

        map.put(propertyName, handleCtor);
    }

    /**
     * A Boolean object is required, so null is refused rather than treated as unset.
     */
    protected void addReadabilityMapping(String propertyName, Boolean readable)
    throws NullPointerException, IllegalStateException
    {
        assertNotInitialized();

        if ((propertyName == null) || (readable == null))
        {
            throw new NullPointerException("Neither parameter can be null.  " + "propName=[ " + propertyName + " ], " + "readable=[ " + readable + " ]");
        }

        globalReads.put(propertyName, readable);
    }

    protected void addReadabilityMapping(String beanType, String propertyName, Boolean readable)
    {
        assertNotInitialized();

        if ((beanType == null) || (propertyName == null) || (readable == null))
        {
            throw new NullPointerException("None of the parameters can be null.  " + "beanType=[ " + beanType + " ], " + "propName=[ " + propertyName + " ], " + "readable=[ " + readable + " ]");
        }

        Map<String, Boolean> map = beanReadMaps.get(beanType);

        if (map == null)
        {
            map = new TreeMap<String, Boolean>();
            beanReadMaps.put(beanType, map);
        }

        map.put(propertyName, readable);
    }

    protected void addWritabilityMapping(String propertyName, Boolean writable)
    throws NullPointerException, IllegalStateException
    {
        assertNotInitialized();

        if ((propertyName == null) || (writable == null))
        {
            throw new NullPointerException("Neither parameter can be null.  " + "propName=[ " + propertyName + " ], " + "writable=[ " + writable + " ]");
        }

        globalWrites.put(propertyName, writable);
    }

    protected void addWritabilityMapping(String beanType, String propertyName, Boolean writable)
    {
        assertNotInitialized();

        if ((beanType == null) || (propertyName == null) || (writable == null))
        {
            throw new NullPointerException("None of the parameters can be null.  " + "beanType=[ " + beanType + " ], " + "propName=[ " + propertyName + " ], " + "writable=[ " + writable + " ]");
        }

        Map<String, Boolean> map = beanWriteMaps.get(beanType);

        if (map == null)
        {
            map = new TreeMap<String, Boolean>();
            beanWriteMaps.put(beanType, map);
        }

        map.put(propertyName, writable);
    }

    /**
     * Unlike the other add methods, this one accepts and stores a null initial value, so a get
     * that returns null cannot tell a null default from a missing one; containsKey can.
     */
    protected void addInitialValueMapping(String propertyName, Object initialValue)
    throws NullPointerException, IllegalStateException
    {
        assertNotInitialized();

        if ((propertyName == null))
        {
            throw new NullPointerException("The property name cannot be null.");
        }

        globalValues.put(propertyName, initialValue);
    }

    protected void addInitialValueMapping(String beanType, String propertyName, Object initialValue)
    {
        assertNotInitialized();

        if ((beanType == null) || (propertyName == null))
        {
            throw new NullPointerException("Neither the bean type nor the property name may be null.  " + "beanType=[ " + beanType + " ], " + "propName=[ " + propertyName + " ]");
        }

        Map<String, Object> map = beanValueMaps.get(beanType);

        if (map == null)
        {
            map = new TreeMap<String, Object>();
            beanValueMaps.put(beanType, map);
        }

        map.put(propertyName, initialValue);
    }

    /**
     * Processes five key families in a fixed order: types, handles, readability, writability, then
     * values with their parsers. The two scratch maps are reused and cleared between families so
     * entries never carry over. The first failure throws ProviderInitializationException and later
     * families are not read. A null properties argument behaves as an empty one.
     */
    protected void doInitialize(Properties properties)
    throws ProviderInitializationException
    {
        Map initSettings = properties;

        if (initSettings == null)
        {
            initSettings = Collections.EMPTY_MAP;
        }

        Map globals = new HashMap();
        Map typeSpecific = new HashMap();

        extractBeanPropertyKeys(initSettings, getTypeKeyBase(), globals, typeSpecific);

        // Process the Global Type Keys.
        String key;
        String typeSpec;
        Class type;

        for (Iterator i = globals.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry entry = (Map.Entry) i.next();
            key = (String) entry.getKey();
            typeSpec = (String) entry.getValue();
            type = null;

            try
            {
                // Only ClassNotFoundException is wrapped here; a runtime exception from the lookup
                // leaves unwrapped.
                type = ReflectionUtilities.getClassForName(typeSpec);
            }
            catch (ClassNotFoundException cnfe)
            {
                throw new ProviderInitializationException("The type could not be found for the global type mapping.  " + "propertyName=[ " + key + " ], " + "propertyType=[ " + typeSpec + " ]", cnfe);
            }

            addTypeMapping(key, type);
        }

        // Process the Type-Specific Type Keys.
        Map subMap;

        // Each bean type's inner map goes from property name to class spec, and each spec is
        // resolved on its own, so the first unresolvable one aborts the whole pass.
        for (Iterator i = typeSpecific.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry outerEntry = (Map.Entry) i.next();
            String typeName = (String) outerEntry.getKey();
            subMap = (Map) outerEntry.getValue();

            for (Iterator j = subMap.entrySet().iterator(); j.hasNext();)
            {
                Map.Entry innerEntry = (Map.Entry) j.next();
                key = (String) innerEntry.getKey();
                typeSpec = (String) innerEntry.getValue();
                type = null;

                try
                {
                    type = ReflectionUtilities.getClassForName(typeSpec);
                }
                catch (ClassNotFoundException cnfe)
                {
                    throw new ProviderInitializationException("The type could not be found for the " + "type-specific type mapping.  " + "typeName=[ " + typeName + " ], " + "propertyName=[ " + key + " ], " + "propertyType=[ " + typeSpec + " ]", cnfe);
                }

                addTypeMapping(typeName, key, type);
            }
        }

        globals.clear();
        typeSpecific.clear();

        extractBeanPropertyKeys(initSettings, getHandleKeyBase(), globals, typeSpecific);

        // Process the Global Handle Constructors.
        ConstructorCall handleCtor;

        for (Iterator i = globals.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry entry = (Map.Entry) i.next();
            key = (String) entry.getKey();
            typeSpec = (String) entry.getValue();
            handleCtor = null;

            try
            {
                // The catch below takes every Exception, including the IllegalArgumentException
                // thrown for a non-Handle type. Parse errors and wrong types therefore both
                // surface as ProviderInitializationException with the cause attached.
                handleCtor = ConstructorCall.parse(typeSpec);

                type = handleCtor.getType();

                if (!Handle.class.isAssignableFrom(type))
                {
                    throw new IllegalArgumentException("The specified ConstructorCall does not construct an instance of Handle.");
                }
            }
            catch (Exception e)
            {
                throw new ProviderInitializationException("The Handle ConstructorCall could not be created " + "for the global type mapping.  " + "propertyName=[ " + key + " ], " + "  ctorCallSpec=[ " + typeSpec + " ], " + "ctorCall=[ " + handleCtor + " ]", e);
            }

            addHandleMapping(key, handleCtor);
        }

        // Process the Type-Specific Handle Constructors.
        for (Iterator i = typeSpecific.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry outerEntry = (Map.Entry) i.next();
            String typeName = (String) outerEntry.getKey();
            subMap = (Map) outerEntry.getValue();

            for (Iterator j = subMap.entrySet().iterator(); j.hasNext();)
            {
                Map.Entry innerEntry = (Map.Entry) j.next();
                key = (String) innerEntry.getKey();
                typeSpec = (String) innerEntry.getValue();
                handleCtor = null;

                try
                {
                    handleCtor = ConstructorCall.parse(typeSpec);

                    type = handleCtor.getType();

                    if (!Handle.class.isAssignableFrom(type))
                    {
                        throw new IllegalArgumentException("The specified ConstructorCall does not construct an instance of Handle.");
                    }
                }
                catch (Exception e)
                {
                    throw new ProviderInitializationException("The Handle ConstructorCall could not be created " + "for the global type mapping.  " + "ctorCallSpec=[ " + typeSpec + " ], " + "ctorCall=[ " + handleCtor + " ]", e);
                }

                addHandleMapping(typeName, key, handleCtor);
            }
        }

        globals.clear();
        typeSpecific.clear();

        extractBeanPropertyKeys(initSettings, getReadabilityKeyBase(), globals, typeSpecific);

        String value;

        // Process the Global Readability Settings.
        for (Iterator i = globals.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry entry = (Map.Entry) i.next();
            key = (String) entry.getKey();
            value = (String) entry.getValue();

            // Boolean.valueOf yields TRUE only for "true" in any letter case; "yes", "1" or a typo
            // become FALSE rather than an error.
            addReadabilityMapping(key, Boolean.valueOf(value));
        }

        // Process the Type-Specific Readability Settings.
        for (Iterator i = typeSpecific.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry outerEntry = (Map.Entry) i.next();
            String typeName = (String) outerEntry.getKey();
            subMap = (Map) outerEntry.getValue();

            for (Iterator j = subMap.entrySet().iterator(); j.hasNext();)
            {
                Map.Entry innerEntry = (Map.Entry) j.next();
                key = (String) innerEntry.getKey();
                value = (String) innerEntry.getValue();

                addReadabilityMapping(typeName, key, Boolean.valueOf(value));
            }
        }

        globals.clear();
        typeSpecific.clear();

        extractBeanPropertyKeys(initSettings, getWritabilityKeyBase(), globals, typeSpecific);

        // Process the Global Writability Settings.
        for (Iterator i = globals.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry entry = (Map.Entry) i.next();
            key = (String) entry.getKey();
            value = (String) entry.getValue();

            addWritabilityMapping(key, Boolean.valueOf(value));
        }

        // Process the Type-Specific Writability Settings.
        for (Iterator i = typeSpecific.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry outerEntry = (Map.Entry) i.next();
            String typeName = (String) outerEntry.getKey();
            subMap = (Map) outerEntry.getValue();

            for (Iterator j = subMap.entrySet().iterator(); j.hasNext();)
            {
                Map.Entry innerEntry = (Map.Entry) j.next();
                key = (String) innerEntry.getKey();
                value = (String) innerEntry.getValue();

                addWritabilityMapping(typeName, key, Boolean.valueOf(value));
            }
        }

        globals.clear();
        typeSpecific.clear();

        extractBeanPropertyKeys(initSettings, getValueKeyBase(), globals, typeSpecific);

        // Parsers go into separate maps because each value's parser is looked up by the same
        // property name while the values are processed.
        Map globalParsers = new HashMap();
        Map typeParsers = new HashMap();

        extractBeanPropertyKeys(initSettings, getParserKeyBase(), globalParsers, typeParsers);

        // Every global parser needs a global value of the same name, so parser-count without
        // value-count fails here. Type-specific parsers get no such check, and one without a
        // matching value is simply never used.
        if (!globals.keySet().containsAll(globalParsers.keySet()))
        {
            throw new ProviderInitializationException("Global parsers were specified for properties where " + "no initial value was specified globaly.  " + "globalParsers=[ " + globalParsers + " ], " + "globalInitialValues=[ " + globals + " ]");
        }

        Object initValue;
        String parserName;
        ObjectParser parser;

        // Process the Global Value+Parsers.
        for (Iterator i = globals.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry entry = (Map.Entry) i.next();
            key = (String) entry.getKey();
            value = (String) entry.getValue();
            // Without a parser the raw string itself becomes the initial value.
            initValue = value;

            parserName = (String) globalParsers.get(key);

            if (parserName != null)
            {
                parser = null;

                try
                {
                    // Failures in finding the parser and in parsing the text are reported alike,
                    // with the text and the parser name.
                    parser = ObjectParserFactory.getParser(parserName);
                    initValue = parser.parse(value);
                }
                catch (Exception e)
                {
                    throw new ProviderInitializationException("Failed to parse the value.  " + "valueText=[ " + value + " ], " + "parserName=[ " + parserName + " ], " + "parser=[ " + parser + " ]", e);
                }
            }

            addInitialValueMapping(key, initValue);
        }

        Map typeParserSubMap;

        // Process the Type-Specific Value+Parsers.
        for (Iterator i = typeSpecific.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry outerEntry = (Map.Entry) i.next();
            String typeName = (String) outerEntry.getKey();
            subMap = (Map) outerEntry.getValue();

            // With parser-count=p1 and parser-Order-size=p2, value-Order-count=5 finds an Order
            // parser map lacking count, so the lookup below falls back to p1. A bean type with no
            // parser map at all uses globalParsers directly.
            typeParserSubMap = (Map) typeParsers.get(typeName);

            // If there is no parser map for this type, use the globals.
            if (typeParserSubMap == null)
            {
                typeParserSubMap = globalParsers;
            }

            for (Iterator j = subMap.entrySet().iterator(); j.hasNext();)
            {
                Map.Entry innerEntry = (Map.Entry) j.next();
                key = (String) innerEntry.getKey();
                value = (String) innerEntry.getValue();
                initValue = value;

                // Get the parser for the type; if none was specified, get the global.
                parserName = (String) typeParserSubMap.get(key);

                // If none was found for the type...
                if (parserName == null)
                {
                    // And the type has a sub map...
                    if (typeParserSubMap != globalParsers)
                    {
                        // Then try the global map.
                        parserName = (String) globalParsers.get(key);
                    }
                }

                if (parserName != null)
                {
                    parser = null;

                    try
                    {
                        parser = ObjectParserFactory.getParser(parserName);
                        // The parsed object, not the text, is what gets stored for this bean type
                        // and property.
                        initValue = parser.parse(value);
                    }
                    catch (Exception e)
                    {
                        throw new ProviderInitializationException("Failed to parse the value.  " + "valueText=[ " + value + " ], " + "parserName=[ " + parserName + " ], " + "parser=[ " + parser + " ]", e);
                    }
                }

                addInitialValueMapping(typeName, key, initValue);
            }
        }
    }

    /**
     * Each getter returns the base in effect, which is either the default or the constructor
     * override.
     */
    public String getTypeKeyBase()
    {
        return this.typeKeyBase;
    }

    public String getHandleKeyBase()
    {
        return this.handleKeyBase;
    }

    public String getReadabilityKeyBase()
    {
        return this.readableKeyBase;
    }

    public String getWritabilityKeyBase()
    {
        return this.writableKeyBase;
    }

    public String getValueKeyBase()
    {
        return this.valueKeyBase;
    }

    public String getParserKeyBase()
    {
        return this.parserKeyBase;
    }
    
    /**
     * Globals are wrapped first, then each bean type gets a new HashMap that copies the globals
     * and then its own entries, so bean entries win. With global readable x=TRUE, y=TRUE and Order
     * x=FALSE, Order's map becomes {x=FALSE, y=TRUE}.
     */
    private void freezeMaps()
    {
        this.globalTypes = Collections.unmodifiableMap(this.globalTypes);
        this.globalHandles = Collections.unmodifiableMap(this.globalHandles);
        this.globalReads = Collections.unmodifiableMap(this.globalReads);
        this.globalWrites = Collections.unmodifiableMap(this.globalWrites);
        this.globalValues = Collections.unmodifiableMap(this.globalValues);
        
        Map.Entry entry;
        Map subMap;
        Map newSubMap;
        
        for (Iterator i = this.beanTypeMaps.entrySet().iterator(); i.hasNext();)
        {
            entry = (Map.Entry)i.next();
            subMap = (Map)entry.getValue();
            newSubMap = new HashMap(this.globalTypes);
            newSubMap.putAll(subMap);
            // setValue on the live entry is allowed because the outer map is still a plain HashMap
            // and its key set does not change; the outer maps are therefore wrapped only after
            // these loops.
            entry.setValue(Collections.unmodifiableMap(newSubMap));
        }
        
        for (Iterator i = this.beanHandleMaps.entrySet().iterator(); i.hasNext();)
        {
            entry = (Map.Entry)i.next();
            subMap = (Map)entry.getValue();
            newSubMap = new HashMap(this.globalHandles);
            newSubMap.putAll(subMap);
            entry.setValue(Collections.unmodifiableMap(newSubMap));
        }
        
        for (Iterator i = this.beanReadMaps.entrySet().iterator(); i.hasNext();)
        {
            entry = (Map.Entry)i.next();
            subMap = (Map)entry.getValue();
            newSubMap = new HashMap(this.globalReads);
            newSubMap.putAll(subMap);
            entry.setValue(Collections.unmodifiableMap(newSubMap));
        }
        
        for (Iterator i = this.beanWriteMaps.entrySet().iterator(); i.hasNext();)
        {
            entry = (Map.Entry)i.next();
            subMap = (Map)entry.getValue();
            newSubMap = new HashMap(this.globalWrites);
            newSubMap.putAll(subMap);
            entry.setValue(Collections.unmodifiableMap(newSubMap));
        }
        
        for (Iterator i = this.beanValueMaps.entrySet().iterator(); i.hasNext();)
        {
            entry = (Map.Entry)i.next();
            subMap = (Map)entry.getValue();
            newSubMap = new HashMap(this.globalValues);
            newSubMap.putAll(subMap);
            entry.setValue(Collections.unmodifiableMap(newSubMap));
        }
        
        this.beanTypeMaps = Collections.unmodifiableMap(this.beanTypeMaps);
        this.beanHandleMaps = Collections.unmodifiableMap(this.beanHandleMaps);
        this.beanReadMaps = Collections.unmodifiableMap(this.beanReadMaps);
        this.beanWriteMaps = Collections.unmodifiableMap(this.beanWriteMaps);
        this.beanValueMaps = Collections.unmodifiableMap(this. beanValueMaps);
    }

    /**
     * Before initialize this returns the live mutable maps, and a bean map then holds only its own
     * entries; afterwards it returns the frozen merged map. A null or unknown bean type yields the
     * global map, so callers always get a map, never null.
     */
    public Map getExplicitTypeMap(String beanType)
    {
        if (beanType == null)
        {
            return this.globalTypes;
        }

        Map result = (Map) this.beanTypeMaps.get(beanType);

        if (result == null)
        {
            result = this.globalTypes;
        }

        return result;
    }

    public Map getExplicitHandleMap(String beanType)
    {
        if (beanType == null)
        {
            return this.globalHandles;
        }

        Map result = (Map) this.beanHandleMaps.get(beanType);

        if (result == null)
        {
            result = this.globalHandles;
        }

        return result;
    }

    public Map getExplicitReadabilityMap(String beanType)
    {
        if (beanType == null)
        {
            return this.globalReads;
        }

        Map result = (Map) this.beanReadMaps.get(beanType);

        if (result == null)
        {
            result = this.globalReads;
        }

        return result;
    }

    public Map getExplicitWritabilityMap(String beanType)
    {
        if (beanType == null)
        {
            return this.globalWrites;
        }

        Map result = (Map) this.beanWriteMaps.get(beanType);

        if (result == null)
        {
            result = this.globalWrites;
        }

        return result;
    }

    /**
     * Entries are parsed objects where a parser was named and raw strings otherwise, plus any
     * values, null included, added directly through addInitialValueMapping.
     */
    public Map getInitialValueMap(String beanType)
    {
        if (beanType == null)
        {
            return this.globalValues;
        }

        Map result = (Map) this.beanValueMaps.get(beanType);

        if (result == null)
        {
            result = this.globalValues;
        }

        return result;
    }
}
