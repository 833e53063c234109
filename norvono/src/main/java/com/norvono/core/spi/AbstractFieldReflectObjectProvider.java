package com.norvono.core.spi;

import com.norvono.core.CoreUtilities;
import com.norvono.core.util.logging.LogUtilities;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Uses reflection to return the value of any public static final field
 * on the specified or collected classes.
 *
 */
public class AbstractFieldReflectObjectProvider
    extends AbstractNamedObjectProvider implements ServiceProvider
{
    /**
     * Default key base used to retrieve class substitute values.
     */
    public static final String DEFAULT_CLASS_SUBSTITUTE_KEY_BASE = "class";

    /**
     * Default key base used to retrieve field substitute values.
     */
    public static final String DEFAULT_FIELD_SUBSTITUTE_KEY_BASE =
        "field";

    /**
     * Default key base used to retrieve source class values.
     */
    public static final String DEFAULT_SOURCE_CLASS_KEY_BASE =
        "source-class";

    /**
     * This class.
     */
    private static final Class CLASS = AbstractFieldReflectObjectProvider.class;

    /**
     * Logger instance for this class.
     */
    private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);

    /**
     * Provide a mapping between field names and values.  No two fields
     * with the same name may be represented globally.
     */
    private Map globalFields;

    /**
     * Holds maps of the fields collected on each source class.
     */
    private Map classFieldMaps;

    /**
     * Base value used for including substitution index values with regard
     * to retrieving class names.  The default is
     * {@link #DEFAULT_CLASS_SUBSTITUTE_KEY_BASE}.
     */
    private String classSubstituteKeyBase;

    /**
     * Base value used for including substitution index values with regard
     * to retrieving field names.  The default is
     * {@link #DEFAULT_FIELD_SUBSTITUTE_KEY_BASE}.
     */
    private String fieldSubstituteKeyBase;

    /**
     * Base value used when adding initialization parameters related to source
     * classes.  The default is {@link #DEFAULT_SOURCE_CLASS_KEY_BASE}.  The
     * name of the parameter will be formed by this value, followed by a period,
     * followed by a positive integer index value starting with 1.  For example:</p>
     *
     * <pre>
     *   source-class.1 = com.acme.BarClass<br>
     *   source-class.2 = com.acme.RedClass<br>
     *   source-class.3 = com.acme.BlueClass<br>
     *   source-class.4 = com.acme.GreenClass<br>
     *   ...
     * </pre>
     *
     * <p>See {@link #doInitialize}.
     */
    private String sourceClassKeyBase;

    /**
     * Initializes default values.
     */
    protected AbstractFieldReflectObjectProvider()
    {
        this(null, null);
    }

    /**
     * Initializes default values for the specified object type.
     *
     * @param objectType Type of object being provided.
     */
    protected AbstractFieldReflectObjectProvider(Class objectType)
    {
        this(objectType, null);
    }

    /**
     * Initializes default values.  The alias map is only logged.
     *
     * @param aliasMap Map of names to classes.
     */
    protected AbstractFieldReflectObjectProvider(Map aliasMap)
    {
        this(null, aliasMap);
    }

    /**
     * Initializes default values for the specified object type.  If the
     * given type is not <code>null</code>, then any field matching the
     * inherent constraints for an object field must be assignment
     * compatible to the specified type.  The alias map is only logged.
     *
     * @param objectType Type of object being provided.
     * @param aliasMap Map of names to classes.
     */
    protected AbstractFieldReflectObjectProvider(Class objectType, Map aliasMap)
    {
        // Name validation and object caching are always off, whichever constructor was used. A
        // null objectType accepts fields of any type.
        super(false, false, objectType);

        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "AbstractFieldReflectObjectProvider(" + "...)", this);

        try
        {
            if (utils.isLoggable(LOGGER, Level.FINE))
            {
                utils.fine(LOGGER, "Parameters: objectType=[ " + objectType + " ], aliasMap=[ " + aliasMap + " ]");
            }

            // Both maps stay null until initialization completes.
            globalFields = null;
            classFieldMaps = null;
            classSubstituteKeyBase = DEFAULT_CLASS_SUBSTITUTE_KEY_BASE;
            fieldSubstituteKeyBase = DEFAULT_FIELD_SUBSTITUTE_KEY_BASE;
            sourceClassKeyBase = DEFAULT_SOURCE_CLASS_KEY_BASE;
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "AbstractFieldReflectObjectProvider(" + "...)");
        }
    }

    protected Set getNamedSupportSubstituteSet()
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "getNamedSupportSubstituteSet()", this);

        try
        {
            //  Use a linked hash set to help make this more predictable.
            Set superSet = new LinkedHashSet();
            String baseParamName;

            // The field key base is added before the class key base, and the linked set keeps that
            // order. A null base is left out.
            baseParamName = getFieldSubstituteKeyBase();

            if (baseParamName != null)
            {
                // Check point.
                utils.checkpoint(LOGGER);

                superSet.add(baseParamName);
            }

            baseParamName = getClassSubstituteKeyBase();

            if (baseParamName != null)
            {
                // Check point.
                utils.checkpoint(LOGGER);

                superSet.add(baseParamName);
            }

            if (utils.isLoggable(LOGGER, Level.FINEST))
            {
                utils.finest(LOGGER, "Returning: "+superSet);
            }

            return superSet;
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "getNamedSupportSubstituteSet()");
        }
    }

    /**
     * Obtains the base name used to obtain field substitution values.
     *
     * @return Base name used to obtain field substitution values.
     */
    public String getFieldSubstituteKeyBase()
    {
        LogUtilities utils = LogUtilities.entering(
            LOGGER, CLASS, "getFieldSubstituteKeyBase()", this);

        try
        {
            utils.fine(LOGGER, "Returning: ", fieldSubstituteKeyBase);

            return fieldSubstituteKeyBase;
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "getFieldSubstituteKeyBase()");
        }
    }

    /**
     * Obtains the base name used to obtain class substitution values.
     *
     * @return Base name used to obtain class substitution values.
     */
    public String getClassSubstituteKeyBase()
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "getClassSubstituteKeyBase()", this);

        try
        {
            utils.fine(LOGGER, "Returning: ", classSubstituteKeyBase);

            return classSubstituteKeyBase;
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "getClassSubstituteKeyBase()");
        }
    }

    /**
     * Obtains the base substitute name used to obtain initialization parameters
     * corresponding to source classes.
     *
     * @return Value used when adding initialization parameters related to
     *         source classes.
     *
     * @see #sourceClassKeyBase
     */
    public String getSourceClassKeyBase()
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "getSourceClassKeyBase()", this);

        try
        {
            utils.fine(LOGGER, "Returning: ", sourceClassKeyBase);

            return sourceClassKeyBase;
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "getSourceClassKeyBase()");
        }
    }

    /**
     * Obtains the field name associated with the given key parameters.
     *
     * @param identifier Processed identifier to provide an object for.
     *
     * @return Fundamental field name.
     */
    protected String getFieldName(ProcessedName identifier)
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "getFieldName(ProcessedName)", this);

        try
        {
            String substituteKey = getFieldSubstituteKeyBase();
            String fieldName = null;

            // Without a field key base, the name as originally requested is used as the field
            // name.
            if (substituteKey == null)
            {
                // Check point.
                utils.checkpoint(LOGGER);

                fieldName = identifier.getOriginalName();

                utils.fine(LOGGER, "Returning: ", fieldName);

                return fieldName;
            }

            // Check point.
            utils.checkpoint(LOGGER);

            // With a key base, the field name comes from that substitute of the processed name
            // instead.
            fieldName = identifier.getSubstitute(substituteKey);

            utils.fine(LOGGER, "Returning: ", fieldName);

            return fieldName;
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "getFieldName(ProcessedName)");
        }
    }

    /**
     * Obtains the class name associated with the given key parameters.
     *
     * @param identifier Processed identifier to provide an object for.
     *
     * @return Fully qualified class name associated with the designated
     *         object.
     */
    protected String getClassName(ProcessedName identifier)
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "getClassName(ProcessedName)", this);

        try
        {
            String substituteKey = getClassSubstituteKeyBase();

            // A null class key base means no class restriction, so doGetObject searches the global
            // field map.
            if (substituteKey == null)
            {
                // Check points.
                utils.checkpoint(LOGGER);

                utils.fine(LOGGER, "Returning: ", "null");

                return null;
            }

            substituteKey = identifier.getSubstitute(substituteKey);

            // Check point.
            utils.checkpoint(LOGGER);

            utils.fine(LOGGER, "Returning: ", substituteKey);

            return substituteKey;
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "getClassName(ProcessedName)");
        }
    }

    protected void doInitialize(String parameter) throws ProviderInitializationException
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "doInitialize(String)", this);

        try
        {
            utils.fine(LOGGER, "Init Parameter: ", parameter);

            // A null parameter skips parsing. The Properties overload then fails because no source
            // class is given.
            if (parameter == null)
            {
                // Check point.
                utils.checkpoint(LOGGER);

                doInitialize((Properties)null);
            }
            else
            {
                // Check point.
                utils.checkpoint(LOGGER);

                Properties initParams = AbstractServiceProvider.parseConfiguration(parameter, true);

                doInitialize(initParams);
            }
        }
        catch (Exception e)
        {
            // Every failure, including a ProviderInitializationException from the Properties
            // overload, is wrapped once more here with the raw parameter in the message.
            throw new ProviderInitializationException("Failed to initialize.  initParameter=[ " +
                parameter+" ]", e);
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "doInitialize(String)");
        }
    }

    public void initialize(Properties initParameters)
        throws IllegalStateException, ProviderInitializationException
    {
        LogUtilities utils =
            LogUtilities.entering(LOGGER, CLASS, "initialize(Properties)", this);

        try
        {
            // Serialize initialization.
            synchronized (monitor)
            {
                // The check and the mark happen under the same monitor, so two callers cannot both
                // initialize. markInitialized runs only when doInitialize returns normally.
                assertNotInitialized();

                doInitialize(initParameters);
    
                markInitialized();
            }
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "initialize(Properties)");
        }
    }

    protected void doInitialize(Properties initParameters) throws ProviderInitializationException
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "doInitialize(Properties)", this);

        try
        {
            // Name support is set up before the source classes are read.
            initializeNameSupport(initParameters);

            Map initParams = initParameters;

            if (initParams == null)
            {
                // Check point.
                utils.checkpoint(LOGGER);

                // With no parameters, the loop below stops at index 1 and the no-source exception
                // follows.
                initParams = Collections.EMPTY_MAP;
            }

            // The context loader is tried first, then this class's own loader.
            ClassLoader loader = Thread.currentThread().getContextClassLoader();

            if (loader == null)
            {
                // Check point.
                utils.checkpoint(LOGGER);

                loader = getClass().getClassLoader();
            }

            //  Explicitly list the class match data.
            String baseSourceClassKey = getSourceClassKeyBase();
            Class objectType = getObjectType();
            Set sourceClasses = new HashSet();

            // Keys must run without gaps from 1. With source-class.1, .2 and .4 set, the scan
            // stops at .3 and .4 is ignored.
            for (int index = 1; true /* while condition checked internally */; index++)
            {
                //  Form the unique name for this class.
                String curKey = baseSourceClassKey + "." + index;
    
                //  Any null values represent breaking conditions.
                String sourceClassName = (String)initParams.get(curKey);
    
                if (sourceClassName == null)
                {
                    // Check point.
                    utils.checkpoint(LOGGER);

                    utils.finest(LOGGER, "Breaking at: ", curKey);
                    utils.finest(LOGGER, "Source classes: ", sourceClasses);

                    break;
                }

                //  Load the class.
                Class sourceClass = Class.forName(sourceClassName.trim(), true, loader);
    
                // Names are trimmed and loaded with static initialization, and an unknown class
                // aborts initialization. A class named twice is kept once. The set's iteration
                // order is unspecified, and it decides which class supplies a field name shared by
                // several classes.
                sourceClasses.add(sourceClass);
            }

            //  Validate initialization parameters.
            if (sourceClasses.size() == 0)
            {
                // Check point.
                utils.checkpoint(LOGGER);

                // A message of its own, which the catch below passes through unwrapped.
                throw new ProviderInitializationException("Must specify at least one source class during " +
                    "initialization.  missingProperty=[ "+baseSourceClassKey+".1 ], " +
                    "properties=[ "+initParameters+" ]");
            }

            // Check point.
            utils.checkpoint(LOGGER);

            //  Grab fields in the source classes that fit our requirements.
            globalFields = new HashMap();
            classFieldMaps = new HashMap();

            for (Iterator iterator = sourceClasses.iterator(); iterator.hasNext(); )
            {
                Class sourceClass = (Class)iterator.next();

                // Only fields declared on the class itself are collected; inherited public
                // constants are not.
                Field[] fields = sourceClass.getDeclaredFields();

                for (int index = 0; index < fields.length; index++)
                {
                    Field curField = fields[index];
                    int modifiers = curField.getModifiers();

                    //  Only process public static final fields.
                    if (!(Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers) &&
                          Modifier.isFinal(modifiers)))
                    {
                        continue;
                    }

                    if (objectType != null)
                    {
                        // If the field isn't assignable to the object type
                        // then it isn't what we want.
                        Class fieldType = curField.getType();
    
                        // The test uses the declared field type, not the runtime value, so an
                        // Object-typed field holding a matching instance is skipped.
                        if (!objectType.isAssignableFrom(fieldType)) continue;
                    }

                    String fieldName = curField.getName();
                    // The field is static, so no instance is needed. Its value is read once, at
                    // initialization.
                    Object fieldInstance = curField.get(null);

                    //  Map the instance if needed.
                    if (globalFields.containsKey(fieldName) == false)
                    {
                        // The first class to declare a name keeps the global slot. Later classes
                        // expose that name only through their own class map.
                        globalFields.put(fieldName, fieldInstance);
                    }

                    //  Obtain the field map for this class.
                    Map fieldMap = (Map)classFieldMaps.get(sourceClass);

                    //  Create the field map for this class if needed.
                    if (fieldMap == null)
                    {
                        // A class gets a map only when it has at least one matching field, so a
                        // source class without any has no entry.
                        fieldMap = new HashMap();

                        classFieldMaps.put(sourceClass, fieldMap);
                    }

                    //  Map the field instance to the field name.
                    fieldMap.put(fieldName, fieldInstance);
                }
            }

            utils.finest(LOGGER, "Class field maps: ", classFieldMaps);

            //  Prevent modifications of the inherent maps.
            for (Iterator cidIter = classFieldMaps.entrySet().iterator(); cidIter.hasNext(); )
            {
                Map.Entry curEntry = (Map.Entry)cidIter.next();
    
                //  Get the field map for the given class and block
                //  access.
                Map fieldMap = (Map)curEntry.getValue();
                Map protectedMap = Collections.unmodifiableMap(fieldMap);
    
                // Inner maps must be wrapped before the outer map, because setValue is not allowed
                // through an unmodifiable view.
                curEntry.setValue(protectedMap);
            }

            globalFields = Collections.unmodifiableMap(globalFields);
            classFieldMaps = Collections.unmodifiableMap(classFieldMaps);
        }
        catch (ProviderInitializationException e)
        {
            // Rethrown as is, so the missing-source message is not wrapped.
            throw e;
        }
        catch (Exception e)
        {
            throw new ProviderInitializationException("Failed to initialize.", e);
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "doInitialize(Properties)");
        }
    }

    protected Object doGetObject(ProcessedName identifier)
        throws ProviderImplementationException
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "doGetObject(ProcessedName)", this);

        try
        {
            String className = getClassName(identifier);
            String fieldName = getFieldName(identifier);

            if (utils.isLoggable(LOGGER, Level.FINE))
            {
                utils.fine(LOGGER, "GETTING FIELD FOR: "+className+" / "+fieldName);
            }

            //  Ignore null field name and class name updates.
            if ((className == null) && (fieldName == null))
            {
                // Check point.
                utils.checkpoint(LOGGER);

                // When neither name is set, the result is null rather than an error.
                return null;
            }

            // Without a class name, the lookup covers all source classes through the global map.
            Map fieldMap = globalFields;

            //  A given class name restricts the lookup to that class's fields.
            if (className != null)
            {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();

                if (loader == null)
                {
                    // Check point.
                    utils.checkpoint(LOGGER);

                    loader = getClass().getClassLoader();
                }
    
                // The map is keyed by Class, so the name must resolve to the same Class object
                // loaded at initialization. A class outside the sources, or one with no matching
                // fields, has no map, and the lookup below fails with a wrapped exception.
                Class fieldClass = Class.forName(className, true, loader);
    
                fieldMap = (Map)classFieldMaps.get(fieldClass);
            }

            // An unknown field name returns null, not an exception.
            return fieldMap.get(fieldName);
        }
        catch (ProviderImplementationException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            // Any other failure, including class loading or a lookup before initialization,
            // becomes a ProviderImplementationException.
            throw new ProviderImplementationException(e);
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "doGetObject(ProcessedName)");
        }
    }
}
