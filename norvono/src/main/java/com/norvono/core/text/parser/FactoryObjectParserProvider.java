package com.norvono.core.text.parser;

import com.norvono.core.CoreUtilities;
import com.norvono.core.factory.ObjectFactory;
import com.norvono.core.spi.AbstractServiceProvider;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ProviderInitializationException;
import com.norvono.core.text.parser.spi.AbstractObjectParserProvider;
import com.norvono.core.text.parser.spi.ObjectParserProvider;

import java.util.Properties;
import java.util.logging.Logger;

/**
 * Implementation of the ObjectParserProvider interface that obtains parser
 * instances through the ObjectFactory, using a configurable factory object type.
 *
 */
public class FactoryObjectParserProvider extends AbstractObjectParserProvider
       implements ObjectParserProvider
{

    // Constants:

    /**
     * Factory object type used when none is configured.
     */
    public static final String  DEFAULT_FACTORY_OBJECT_TYPE
        = "com.norvono.core.text.parser.ObjectParser";

    /**
     * Initialization properties key value for the factory-object-type property.
     */
    public static final String  FACTORY_OBJECT_TYPE_KEY = "factory-object-type";

    /**
     * Logger for this class.
     */
    private static final Logger LOGGER = CoreUtilities.getLogger(
                                                 FactoryObjectParserProvider.class );
    // Member variables:

    /**
     * The factory object type used when using ObjectFactory.
     */
    private String factoryObjectType;


    /**
     * Create a new uninitialized FactoryObjectParserProvider.
     */
    public FactoryObjectParserProvider()
    {
        super( true, false );

        // The default is set here so that getFactoryObjectType never returns null, even before
        // initialization.
        factoryObjectType = DEFAULT_FACTORY_OBJECT_TYPE;

    } // FactoryObjectParserProvider().


    /**
     * Get the factory object type used when using ObjectFactory.
     *
     * @return Factory object type used when using ObjectFactory.  This is guaranteed to
     * not be <code>null</code>.
     */
    protected String getFactoryObjectType()
    {
        return ( factoryObjectType );

    } // getFactoryObjectType().


    /**
     * Set the factory object type used when using ObjectFactory.
     *
     * @param factoryObjectType The factory object type to use when obtaining the factory.  May be <code>null</code>,
     * in which case the default type is used.
     * @throws IllegalStateException If this provider has already been
     * initialized.
     */
    protected void setFactoryObjectType( String factoryObjectType )
                    throws IllegalStateException
    {
        // This passes only before markInitialized. doInitialize(Properties) runs inside initialize
        // before the provider is marked, so its calls to this setter succeed.
        assertNotInitialized();

        // A missing factory-object-type property arrives here as null and falls back to the
        // default.
        if ( factoryObjectType == null )
        {
            factoryObjectType = DEFAULT_FACTORY_OBJECT_TYPE;
        } // end if.
        this.factoryObjectType = factoryObjectType;

    } // setFactoryObjectType().


    /**
     * Do the actual work of initializing this provider.
     *
     * @param initParameter Initialization parameter used to initialize this provider.  May be <code>null</code>,
     * in which case the default settings are used.
     * @throws ProviderInitializationException If an error occurs during the
     * initialization process.
     */
    protected void doInitialize( String initParameter )
                    throws ProviderInitializationException
    {
        // Unlike MapObjectParserProvider, a null parameter is accepted here and means default
        // settings.
        if ( initParameter == null )
        {
            doInitialize(( Properties)null );
        }
        else
        {
            // Try to interpret as a properties file, otherwise throw exception:
            try
            {
                // Any failure while parsing the configuration or initializing from it is wrapped,
                // with the parameter text in the message.
                Properties properties = AbstractServiceProvider.parseConfiguration( initParameter, true );
                doInitialize( properties );
            }
            catch ( Exception e )
            {
                throw new ProviderInitializationException( "Failed "
                           +  "to initialize.  initParameter=[ "
                           +  initParameter + " ]", e );
            }
        }
    }

    /**
     * Initialize this provider.  This provider can be initialized only once.
     *
     * @param properties The properties to use to initialize this provider. May be <code>null</code>.
     * @throws ProviderInitializationException If an error occurs during the
     * initialization process.
     * @throws IllegalStateException If this provider has already been
     * initialized.
     */
    public void initialize( Properties properties )
                    throws IllegalStateException,
                    ProviderInitializationException
    {
        // The check, the initialization and the marking all happen under one lock, so two threads
        // cannot both pass assertNotInitialized.
        synchronized ( monitor )
        {
            assertNotInitialized();

            doInitialize( properties );
            // The provider is marked only after doInitialize succeeds. If it throws, the provider
            // stays uninitialized and initialize can be called again.
            markInitialized();
        } // end synchronized.

    } // initialize().

    /**
     * Actually perform the initialization of this provider instance.  This is the actual implementation of
     * {@link #initialize( Properties )}, but will be invoked when synchronization has already been acquired.
     *
     * @param properties The properties to use to initialize this provider. May be <code>null</code>.
     * @throws IllegalStateException If this provider has already been
     * initialized.
     * @throws ProviderInitializationException If an error occurs during the
     * initialization process.
     */
    protected void doInitialize( Properties properties ) throws ProviderInitializationException
    {
        if ( properties == null )
        {
            // use default settings
            initializeNameSupport( null );
            setFactoryObjectType( DEFAULT_FACTORY_OBJECT_TYPE );
            LOGGER.fine( "Initialized with default setting." );
        }
        else
        {
            try
            {
                initializeNameSupport( properties );
                setFactoryObjectType( properties.getProperty( FACTORY_OBJECT_TYPE_KEY  ));
            }
            catch ( ProviderInitializationException e )
            {
                // This is rethrown unchanged so it is not wrapped twice; any other exception is
                // wrapped below.
                throw e;
            } // end catch.
            catch ( Exception e )
            {
                throw new ProviderInitializationException( "Failed to "
                           +  "initialize.", e );

            } // end catch.
        }
    } // doInitialize().

    /**
     * Get the ObjectParser associated with the specified name, obtained from the ObjectFactory.
     *
     * @param implementationSubstitute Processed name for which to get the associated ObjectParser instance.
     * @return The ObjectParser associated with the specified name, or <code>null</code> if there is no association.
     * @throws ProviderImplementationException If an error occurred during the implementation of this provider.
     */
    protected ObjectParser doGetParser( ProcessedName implementationSubstitute )
                                           throws ProviderImplementationException
    {
        // The ObjectFactory is asked for the default substitute of the processed name, under the
        // configured factory object type.
        String parserName = getDefaultSubstitute( implementationSubstitute );
        try
        {
            // If the factory returns an object that is not an ObjectParser, the cast fails and the
            // ClassCastException is wrapped below.
            return ((ObjectParser)ObjectFactory.getFactoryObject(
                                   getFactoryObjectType(), parserName, ObjectParser.class ));
        }
        catch ( ProviderImplementationException e )
        {
            // This is rethrown unchanged so it is not wrapped twice.
            throw e;
        }
        catch ( Exception e )
        {
            throw new ProviderImplementationException( e );
        }
    } // doGetParser().
}
