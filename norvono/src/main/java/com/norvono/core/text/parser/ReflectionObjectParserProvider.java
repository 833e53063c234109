package com.norvono.core.text.parser;

import com.norvono.core.CoreUtilities;
import com.norvono.core.spi.AbstractServiceProvider;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ProviderInitializationException;
import com.norvono.core.text.parser.spi.AbstractObjectParserProvider;
import com.norvono.core.text.parser.spi.ObjectParserProvider;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

/**
    A provider of a {@link ReflectionObjectParser} that parses text via a
    constructor or static method on a class.

    <p>
    The target class is taken from the name; an optional reflection class and
    method name may be given as substitutes.
    </p>
 */
public
class ReflectionObjectParserProvider
extends AbstractObjectParserProvider
implements ObjectParserProvider
{

    // Constants.
    /**
        The substitute key for the reflection class (optional) on which
        a constructor or static method that takes a single
        {@link java.lang.String} argument and returns a reference to
        an object of type specified by the plugin name.  If this substitute is
        absent, then the class specified by the name is assumed.
     */
    public static final String REFLECT_CLASS_KEY_BASE = "reflect-class";

    /**
        The substitute key for the reflection method (optional) on which
        a constructor or static method that takes a single
        {@link java.lang.String} argument and returns a reference to
        an object of type specified by the plugin name.  The method must be a
        public static method.  If this substitute is absent, then a constructor
        call is assumed.
     */
    public static final String REFLECT_METHOD_KEY_BASE = "reflect-method";


    // Constants.
    /**
        A set that should be used as both the default substitute array and
        comparison substitute array.
     */
    protected static final Set REFLECT_SUBSTITUTE_SET;
    /**
     * LinkedHashSet keeps the inherited default substitutes first, then reflect-class and
     * reflect-method, and drops duplicates. The set is wrapped unmodifiable because subclasses
     * share it through the protected field.
     */
    static
    {
        // Declare variables.
        Set set = new LinkedHashSet();
        
        // Set the set.
        try
        {
            set.addAll( DEFAULT_SUBSTITUTE_SET );
            set.add( REFLECT_CLASS_KEY_BASE );
            set.add( REFLECT_METHOD_KEY_BASE );
        }
        finally
        {
            REFLECT_SUBSTITUTE_SET = Collections.unmodifiableSet( set );
        }
    }

    /**
        The log.
     */
    private static final Logger LOGGER =
        CoreUtilities.getLogger( ReflectionObjectParserProvider.class );


    // Constructors.
    /**
        Class constructor.
     */
    public
    ReflectionObjectParserProvider()
    {
        // Delegate.
        super( true, false );

        // Return.
        return;

    }


    // Methods.
    @Override
    protected
    Set
    getNamedSupportSubstituteSet()
    {
        // This set lists the substitutes a name may carry, so reflect-class and reflect-method are
        // accepted alongside the defaults.
        return REFLECT_SUBSTITUTE_SET;
    }

    @Override
    protected
    void
    doInitialize( String initParameter )
    throws ProviderInitializationException
    {
        // Declare variables.
        Properties parameters = null;

        // Check parameters.
        if (initParameter == null)
        {
            doInitialize( (Properties) null );
        }
        else
        {
            try
            {
                // Any failure in parsing or applying the configuration is wrapped, with the raw
                // parameter text in the message.
                parameters =
                    AbstractServiceProvider.parseConfiguration(
                        initParameter, true );
                doInitialize( parameters );
            }
            catch (Exception e)
            {
                throw
                    new ProviderInitializationException(
                        "Failed to initialize.  initParameter=[ " + initParameter +
                        " ]", e );
            }
        }

        // Return.
        return;

    }

    public
    void
    initialize( Properties settings )
    throws IllegalStateException, ProviderInitializationException
    {
        // The monitor is held across the check, the work and the marking, so two concurrent calls
        // cannot both initialize. If doInitialize throws, markInitialized is skipped.
        synchronized (monitor)
        {
            assertNotInitialized();
            doInitialize( settings );
            markInitialized();
        }
    }

    protected
    void
    doInitialize( Properties properties )
    throws ProviderInitializationException
    {
        // Initialize the provider.
        if (properties == null)
        {
            initializeNameSupport( properties );
            LOGGER.fine( "Initialized with default setting." );
        }
        else
        {
            try
            {
                initializeNameSupport( properties );
            }
            catch (ProviderInitializationException e)
            {
                // Rethrown as is so the catch below does not wrap it a second time.
                throw e;
            }
            catch (Exception e)
            {
                throw
                    new ProviderInitializationException(
                        "Failed to initialize.", e );
            }
        }

        // Return.
        return;

    }

    @Override
    protected
    ObjectParser
    doGetParser( ProcessedName processedName )
    throws ProviderImplementationException
    {
        // Declare variables.
        ObjectParser parser = null;
        ClassLoader classLoader = null;
        String targetClassName = null;
        String reflectClassName = null;
        String methodName = null;
        Class targetClass = null;
        Class reflectClass = null;

        // Get the parser.
        targetClassName = getDefaultSubstitute( processedName );
        // Without reflect-class, the reflection class is the target class taken from the name.
        reflectClassName =
            processedName.getSubstitute(
                REFLECT_CLASS_KEY_BASE );
        methodName =
            processedName.getSubstitute(
                REFLECT_METHOD_KEY_BASE );
        if (reflectClassName == null)
        {
            reflectClassName = targetClassName;
        }
        LOGGER.fine(
            "Getting parser.  targetClassName=[ " + targetClassName +
            " ], reflectClassName=[ " + reflectClassName +
            " ], methodName=[ " + methodName + " ]" );

        // Create the instance.
        classLoader =
            Thread.currentThread().getContextClassLoader();
        // The context class loader is preferred so classes visible to the calling thread can load.
        // With no context loader, Class.forName uses this class's own loader. Both forms run
        // static initializers.
        try
        {
            if (classLoader != null)
            {
                targetClass =
                    Class.forName( targetClassName, true, classLoader );
                reflectClass =
                    Class.forName( reflectClassName, true, classLoader );
            }
            else
            {
                targetClass = Class.forName( targetClassName );
                reflectClass = Class.forName( reflectClassName );
            }
        }
        catch (ClassNotFoundException e)
        {
            // The class is not found; therefore, construction is not
            // possible.
            LOGGER.warning(
                "Failed to load class.  targetClass=[ " + targetClassName +
                " ], reflectClass=[ " + reflectClassName +
                " ], exception=[ " + e + " ]" );
            // A class that cannot be loaded gives a warning and null instead of an exception.
            return null;
        }

        // Do a quick check to see if the reflection class should be used.
        if (methodName == null)
        {
            // The method name was not specifed, so a constructor will be
            // used.
            if (!ReflectionObjectParser.check( targetClass ))
            {
                LOGGER.warning(
                    "Failed constructor check.  targetClass=[ " +
                    targetClass.getName() + " ], reflectClass=[ " +
                    reflectClass.getName() + " ]" );
                return null;
            }
        }
        else
        {
            // The method name was specifed, so the specified method should be
            // used.
            if (!ReflectionObjectParser.check( targetClass, reflectClass, methodName ))
            {
                LOGGER.warning(
                    "Failed method check.  targetClass=[ " +
                    targetClass.getName() + " ], reflectClass=[ " +
                    reflectClass.getName() + " ], methodName=[ " +
                    methodName + " ]" );
                return null;
            }
        }
        // The checks above run first, so an unsuitable class yields null and a warning rather than
        // the IllegalArgumentException the parser constructors throw.
        if (methodName == null)
        {
            parser = 
                new ReflectionObjectParser( 
                    targetClass 
                    );
        }
        else
        {
            parser = 
                new ReflectionObjectParser( 
                    targetClass, 
                    reflectClass, 
                    methodName 
                    );
        }
        
        // Return.
        return parser;

    }


}  // end class definition.
