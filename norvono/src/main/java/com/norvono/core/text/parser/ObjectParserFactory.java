package com.norvono.core.text.parser;

import com.norvono.core.CoreConstants;
import com.norvono.core.CoreUtilities;
import com.norvono.core.enumeration.parser.EnumeratedConstantParserProvider;
import com.norvono.core.exception.ExceptionUtilities;
import com.norvono.core.spi.NamedServiceProviderSupport;
import com.norvono.core.spi.ProviderConfigurationException;
import com.norvono.core.spi.ServiceProviderList;
import com.norvono.core.text.parser.spi.ObjectParserProvider;
import com.norvono.core.time.parser.DateParser;
import com.norvono.core.time.parser.SQLDateParser;
import com.norvono.core.time.parser.SQLTimestampParser;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Factory that obtains ObjectParser instances by name, asking each configured
 * ObjectParserProvider in turn until one supplies a parser.
 */
public class ObjectParserFactory implements CoreConstants, NamedServiceProviderSupport.Constants
{
    // Constants:

    /**
     * The configuration property base used by applications to configure
     * (i.e. add, modify, remove) implementations of the ObjectParserProvider interface.
     */
    public static final String OBJECT_PARSER_PROVIDER_PROPERTY_BASE
        = "com.norvono.text.parser.provider";

    /**
     * The name of the object parser properties file used to configure the
     * providers of {@link ObjectParser} instances.
     */
    public static final String OBJECT_PARSER_PROPERTIES_FILE = "object-parser.properties";

    /**
     * The name of the service provided by this factory, that is "com.norvono.text.parser".
     */
    public static final String SERVICE_NAME
        = "com.norvono.text.parser";

    /**
     * Logger for this class.
     */
    private static final Logger LOGGER = CoreUtilities.getLogger(
                                                 ObjectParserFactory.class );

    // Member variables:

    /**
     * List of service providers via which this service performs its work.  This follows the Chain of Responsibility pattern.
     */
    private static final ServiceProviderList PROVIDER_LIST;

    // Static initializer:
    static
    {
        // The list is built once when the class is initialized, and every lookup in this class
        // goes through it.
        PROVIDER_LIST = new ServiceProviderList( SERVICE_NAME,
                                                 ObjectParserProvider.class,
                                                 OBJECT_PARSER_PROVIDER_PROPERTY_BASE,
                                                 OBJECT_PARSER_PROPERTIES_FILE );

        // This starts as true so that if the configured reset throws, the finally block still
        // installs the defaults.
        boolean configurationAttempted = true;
        // Configure from the properties; if that signals it, or if it fails,
        // install the default providers.
        try
        {
            // Only a true result, or an exception, leads to the defaults being installed below.
            configurationAttempted = PROVIDER_LIST.resetServiceProviders( null );
        }
        catch ( Exception e )
        {
            // report the failure, the defaults are still applied below
            ExceptionUtilities.printStackTrace( e );
        }
        finally
        {
            if ( configurationAttempted )
            {
                ObjectParserProvider[] providers = getDefaultProviderConfiguration();
                // An exception here escapes the static initializer, so the class fails to
                // initialize and cannot be used.
                PROVIDER_LIST.resetServiceProviders( null, providers );
            }
        }
    }

    /**
     * Get the default ObjectParser providers that are included
     * in this factory.
     *
     * @return Array of the default ObjectParserProviders. Guaranteed to not
     * be <code>null</code>.
     */
    private static ObjectParserProvider[] getDefaultProviderConfiguration()
    {
        // Array order is lookup order. getParser takes the first non-null result, so the explicit
        // mappings at index 0 take precedence over the reflection providers, and the ObjectFactory
        // provider is tried last.
        ObjectParserProvider[] defaultProviders = new ObjectParserProvider[ 5 ];
        // 0. Mapped basic types:
        Properties mappingProperties = new Properties();
        // Each value pairs a type name with its parser class in the form "type=parser".
        mappingProperties.put( MapObjectParserProvider.MAPPINGS_KEY_BASE
                   + ".1", Character.class.getName() + "="
                   +  CharacterParser.class.getName() );
        mappingProperties.put( MapObjectParserProvider.MAPPINGS_KEY_BASE
                   + ".2", String.class.getName() + "="
                   +  StringParser.class.getName() );
        mappingProperties.put( MapObjectParserProvider.MAPPINGS_KEY_BASE + ".3", Date.class.getName() + "="
                   +  DateParser.class.getName() );
        mappingProperties.put( MapObjectParserProvider.MAPPINGS_KEY_BASE + ".4", java.sql.Date.class.getName() + "="
                   +  SQLDateParser.class.getName() );
        mappingProperties.put( MapObjectParserProvider.MAPPINGS_KEY_BASE + ".5", Timestamp.class.getName() + "="
                   +  SQLTimestampParser.class.getName() );

        MapObjectParserProvider basicMappings = new MapObjectParserProvider();

        basicMappings.initialize( mappingProperties );
        defaultProviders[ 0 ] = basicMappings;

        // The same Properties object is reused, so it is cleared after each provider has been
        // initialized from it. Otherwise the earlier keys would also reach the next provider.
        mappingProperties.clear();

        // 1. java.lang types through valueOf, and com.norvono types through parse:
        mappingProperties.put( "support.1", "java.lang.*" );
        mappingProperties.put( "reflect-method.1", "valueOf" );

        mappingProperties.put( "support.2", "com.norvono.*" );
        mappingProperties.put( "reflect-method.2", "parse" );
        ReflectionObjectParserProvider javaLangParsing = new ReflectionObjectParserProvider();
        javaLangParsing.initialize( mappingProperties );
        defaultProviders[ 1 ] = javaLangParsing;

        // 2. Large value support for BigIntegers and BigDecimals
        mappingProperties.clear();
        mappingProperties.put( "support.1", BigDecimal.class.getName() );
        mappingProperties.put( "support.2", BigInteger.class.getName() );
        ReflectionObjectParserProvider bigValueParsing = new ReflectionObjectParserProvider();
        bigValueParsing.initialize( mappingProperties );
        defaultProviders[ 2 ] = bigValueParsing;

        mappingProperties.clear();

        // 3. EnumeratedConstant types:
        EnumeratedConstantParserProvider enumConstantParserProvider =
                new EnumeratedConstantParserProvider();
        // The cast gives the null argument the Properties type.
        enumConstantParserProvider.initialize( ( Properties )null );
        defaultProviders[ 3 ] = enumConstantParserProvider;

        // 4. Parsers obtained through the ObjectFactory:
        FactoryObjectParserProvider factoryObjectParserProvider =
                new FactoryObjectParserProvider();
        // With null properties this provider uses DEFAULT_FACTORY_OBJECT_TYPE.
        factoryObjectParserProvider.initialize(( Properties)null );
        defaultProviders[ 4 ] = factoryObjectParserProvider;

        return ( defaultProviders );

    } // getDefaultProviderConfiguration().

    /**
     * Private constructor to prevent instantiation.  This factory instance provides only static methods.
     */
    private ObjectParserFactory()
    {
    }


    //----------------------------
    //   Static Parse methods:
    //----------------------------

    /**
     * Get the ObjectParser associated with the specified parser name.
     *
     * @param name Name via which the parser is obtained.  May not be <code>null</code>.
     * @return ObjectParser associated with the specified parser name, or <code>null</code> if there
     * is no parser mapped to the specified parser name.
     * @throws NullPointerException If the specified parser name is <code>null</code>.
     */
    public static ObjectParser getParser( String name )
        throws NullPointerException
    {
        // Assert that parameter is not null:
        if ( name == null )
        {
            throw new NullPointerException( "The specified parser "
                       +  "name cannot be null." );
        } // end if.

        LOGGER.finer( "ObjectParser requested for: " + name );

        ObjectParser parser = null;
        List providerList = PROVIDER_LIST.getServiceProviders( null );
        LOGGER.finer( "Got provider list: " + providerList.size() + " providers" );
        Iterator providerListIterator = providerList.iterator();
        // The loop stops at the first provider that returns a parser, and later providers are not
        // asked. If none returns one, the result is null rather than an exception.
        while ( providerListIterator.hasNext()
                && parser == null )
        {
            ObjectParserProvider nextProvider = ( ObjectParserProvider)providerListIterator.next();
            LOGGER.finer( "Provider: " + nextProvider );
            parser = nextProvider.getParser( name );
            LOGGER.finer( "ObjectParser created by provider: " + ( parser != null ) );
        } // end while.

        LOGGER.fine( "ObjectParser found: " + ( parser != null ) );
        LOGGER.fine( "ObjectParser: " + parser );

        return ( parser );

    } // getParser().


    //------------------------
    //   Provider Methods:
    //------------------------

    /**
     * Convenience method to get the list of ObjectParserProvider providers that this factory
     * uses to perform its work.  This method is useful for providers which may
     * need to use other providers.
     *
     * @return The list of providers that this factory uses to perform its work.
     */
    public static List getObjectParserProviders()
    {
        AccessControlContext accessControlContext = getAccessControlContext();

        return ( PROVIDER_LIST.getServiceProviders( accessControlContext ));

    } // getObjectParserProviders().

    /**
     * Reset the list of providers to the original configuration.  If the configured reset signals it,
     * the providers from {@link #getDefaultProviderConfiguration()} are installed.
     *
     * @throws ProviderConfigurationException If a provider should be included as specified but could not be instantiated
     * for any particular reason.
     * @throws SecurityException If this operation is denied by the security policy.
     */
    public static void resetObjectParserProviders()
                       throws ProviderConfigurationException, SecurityException
    {
        // This follows the same rule as the static initializer, except that an exception here
        // propagates instead of falling through to the defaults.
        AccessControlContext accessControlContext = getAccessControlContext();
        // reset from the configuration, then apply the defaults if needed
        if ( PROVIDER_LIST.resetServiceProviders( accessControlContext ) )
        {
            ObjectParserProvider[] providers = getDefaultProviderConfiguration();
            PROVIDER_LIST.resetServiceProviders( accessControlContext, providers );
        }
    }
    
    /**
     * Reset the list of ObjectParserProvider providers that this factory uses.  Any previously configured
     * providers are removed and replaced.
     *
     * @param providers The list of ObjectParserProvider providers to use.
     * @throws NullPointerException If the specified array is <code>null</code>, or contains a <code>null</code>
     * entry.
     * @throws IllegalArgumentException If the specified array contains multiple
     * references to the same ObjectParserProvider instance.
     * @throws IllegalStateException If another thread is currently resetting the ObjectParserProvider list.
     * @throws SecurityException If this operation is denied by the security policy.
     */
    public static void resetObjectParserProviders( ObjectParserProvider[] providers )
                       throws NullPointerException, IllegalArgumentException, IllegalStateException, SecurityException
    {
        AccessControlContext accessControlContext = getAccessControlContext();
        // This replaces the whole chain and does not add the defaults back. A name that none of
        // the supplied providers handles makes getParser return null.
        PROVIDER_LIST.resetServiceProviders( accessControlContext, providers );

    } // resetObjectParserProviders().


    /**
     * Prepend providers to the start of the current provider list.
     *
     * @param providers The list of ObjectParser providers to use.
     * @throws NullPointerException If the specified array is <code>null</code>, or contains a <code>null</code>
     * entry.
     * @throws IllegalArgumentException If the specified array contains multiple
     * references to the same provider instance.
     * @throws IllegalStateException If another thread is currently resetting the factories list of providers
     * @throws SecurityException If this operation is denied by the security policy.
     */
    public static void prependObjectParserProviders( ObjectParserProvider[] providers )
                       throws NullPointerException, IllegalArgumentException, IllegalStateException, SecurityException
    {
        AccessControlContext accessControlContext = getAccessControlContext();
        // Prepended providers are asked first, so they win over any default provider for the same
        // name.
        PROVIDER_LIST.prependServiceProviders( accessControlContext, providers );

    } // prependObjectParserProviders(ObjectParserProvider[]).

    /**
     * Append providers to the end of the current provider list.
     *
     * @param providers The list of providers to use.
     * @throws NullPointerException If the specified array is <code>null</code>, or contains a <code>null</code>
     * entry.
     * @throws IllegalArgumentException If the specified array contains multiple
     * references to the same object provider instance.
     * @throws IllegalStateException If another thread is currently resetting the object providers list
     */
    public static void appendObjectParserProviders( ObjectParserProvider[] providers )
           throws NullPointerException, IllegalArgumentException, IllegalStateException, SecurityException
    {
        AccessControlContext accessControlContext = getAccessControlContext();
        // Appended providers are asked only after every existing provider, including the
        // ObjectFactory provider, has returned null.
        PROVIDER_LIST.appendServiceProviders( accessControlContext, providers );

    } // appendObjectParserProviders().

    /**
     * Utility method to get the AccessControlContext if and only if the security manager is active.
     * @return the AccessControlContext to use when {@code accessControlContext} parameter is required, or
     * returns <code>null</code> if the security manager is not active.
     */
    private static AccessControlContext getAccessControlContext()
    {
        AccessControlContext accessControlContext = null;
        // Without a security manager no context is captured, and null is passed on to the provider
        // list.
        if ( System.getSecurityManager() != null )
        {
            accessControlContext = AccessController.getContext();
        }
        return ( accessControlContext );
    } // getAccessControlContext().


    //-----------------------------
    //   Main/test-related methods:
    //-----------------------------

    /**
     * Starting point for standalone application in order to use this application for development testing.
     * The first argument is the parser name, all other arguments are assumed to be text to be parsed into objects.
     *
     * @param args Application arguments as previously described.
     */
    public static void main( String[] args )
    {
        try
        {
            // At least a parser name and one text to parse are required.
            if ( args.length < 2 )
            {
                System.err.println( "Please specify parser name and "
                           +  "one or more text arguments to parse." );
                return;
            }

            String parserName = args[ 0 ];
            ObjectParser parser = ObjectParserFactory.getParser( parserName );
            if ( parser == null )
            {
                System.out.println( "PARSER NOT FOUND FOR: " + parserName );
                return;
            } // end if.
            for ( int i = 1; i < args.length; i++ )
            {
                String nextEncodedText = args[ i ];
                // Each argument is parsed separately. Because the catch is outside the loop, one
                // failure skips all the remaining arguments.
                Object result = parser.parse( nextEncodedText );
                System.out.println( "\n\n-----------------------\n" + result );

            } // end for.
        }
        catch ( Exception e )
        {
            // this is for development and testing.
            e.printStackTrace();
        }

    } // main().

} // ObjectParserFactory.
