package com.norvono.core.text.parser;

import com.norvono.core.CoreUtilities;
import com.norvono.core.spi.AbstractServiceProvider;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ProviderInitializationException;
import com.norvono.core.text.parser.spi.AbstractObjectParserProvider;
import com.norvono.core.text.parser.spi.ObjectParserProvider;
import com.norvono.core.util.PropertiesUtilities;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Implementation of the ObjectParserProvider interface that uses a Map
 * for holding parser instances.
 *
 */
public class MapObjectParserProvider extends AbstractObjectParserProvider
       implements ObjectParserProvider, Serializable
{
    // Constants:

    /**
     * Key base value for properties that provide mapping information.
     */
    public static final String MAPPINGS_KEY_BASE = "mappings";

    /**
     * Logger for this class.
     */
    private static final Logger LOGGER = CoreUtilities.getLogger(
                                                 MapObjectParserProvider.class );

    // Member variables:

    /**
     * Contains all the mapping between names and the corresponding ObjectParser instances.
     */
    private Map parserMap;


    /**
     * Create a new uninitialized MapObjectParserProvider.
     */
    public MapObjectParserProvider()
    {
        super( false, false );

        // This stays null until one of the initialize paths assigns a map.
        parserMap = null;

    } // MapObjectParserProvider().


    /**
     * Create a new initialized MapObjectParserProvider.
     *
     * @param parserMap The map that this provider will use to correlate name substitutes with parsers.
     * @throws NullPointerException If the specified map is <code>null</code>, or if the specified map contains at least one entry with
     * a <code>null</code> key or <code>null</code> parser instance.
     * @throws ClassCastException If the specified map contains at least one entry with a key which is not of type
     * <code>String</code> or parser instance which is not of type <code>ObjectParser</code>.
     */
    public MapObjectParserProvider( Map parserMap )
                    throws NullPointerException, ClassCastException
    {
        super( false, true );

        // Assert that parameters are not null:
        if ( parserMap == null )
        {
            throw new NullPointerException( "The specified map cannot "
                       +  "be null." );

        } // end if.

        // Entries are copied into a new map, so later changes to the caller's map do not affect
        // this provider.
        this.parserMap = new HashMap();
        // Verify the map and the parsers contained in it:
        Set entrySet = parserMap.entrySet();
        Iterator entrySetIterator = entrySet.iterator();
        while ( entrySetIterator.hasNext())
        {
            Map.Entry nextEntry = ( Map.Entry)entrySetIterator.next();

            // The casts come before the null check, so a key or value of the wrong type throws
            // ClassCastException even when the other half of the entry is null.
            String key = ( String)nextEntry.getKey();
            ObjectParser parser = ( ObjectParser)nextEntry.getValue();

            // Keys and parsers must be non-null:
            if ( key == null ||  parser == null)
            {
                // A single bad entry aborts construction entirely.
                throw new NullPointerException( "The specified map contains at "
                           +  "least one entry with a null key or null value.  "
                           +  "key=[ " + key + " ], "
                           +  "value=[ " + parser + " ]" );

            } // end if.

            // Add to parser map:
            this.parserMap.put( key, parser );
        } // end while.

        // The map is wrapped so the mapping cannot change after construction.
        this.parserMap = Collections.unmodifiableMap( this.parserMap );

    } // MapObjectParserProvider().


    /**
     * Do the actual work of initializing this provider.
     *
     * @param initParameter Initialization parameter used to initialize this provider.  May not be <code>null</code>.
     * @throws ProviderInitializationException If an error occurs during the initialization process.
     */
    protected void doInitialize( String initParameter ) throws ProviderInitializationException
    {
        // This logs before the null check, so a null parameter is logged as "null".
        LOGGER.fine( "Initializing: " + initParameter );

        // Unlike FactoryObjectParserProvider, null is rejected here. Calling initialize with null
        // Properties is the way to get an empty mapping.
        if ( initParameter == null )
        {
            throw new ProviderInitializationException( "The specified initialization "
                       +  "parameter cannot be null." );

        } // end if.

        // Try to interpret as a properties file, otherwise throw exception:
        try
        {
            // Any failure, including one from doInitialize(Properties), is wrapped with the
            // parameter text in the message.
            Properties properties = AbstractServiceProvider.parseConfiguration( initParameter, true );
            doInitialize( properties );
        }
        catch ( Exception e )
        {
            throw new ProviderInitializationException( "Failed "
                       +  "to initialize.  initParameter=[ "
                       +  initParameter + " ]", e );
        }
    } // doInitialize( String ).

    /**
     * Initialize this provider.  This provider can be initialized only once.
     *
     * @param properties The properties to use to initialize this provider.  May be <code>null</code>.
     * @throws IllegalStateException If this provider has already been initialized.
     * @throws ProviderInitializationException If an error occurs during the initialization process, or the
     * specified properties contain an invalid mapped parser class name.
     */
    public void initialize( Properties properties )
                    throws IllegalStateException,
                    ProviderInitializationException
    {
        LOGGER.fine( "Initializing: " + properties );

        // The check, the initialization and the marking all happen under one lock, so two threads
        // cannot both pass assertNotInitialized.
        synchronized ( monitor )
        {
            assertNotInitialized();

            doInitialize( properties );
            // The provider is marked only after doInitialize succeeds, so a failed attempt leaves
            // it uninitialized.
            markInitialized();
        } // end synchronized.

    } // initialize().

    /**
     * Actually perform the initialization of this provider instance.  This is the actual implementation of
     * {@link #initialize( Properties )}, but will be invoked when synchronization has already been acquired.
     *
     * @param properties The properties to use to initialize this provider.  May be <code>null</code>.
     * @throws ProviderInitializationException If an error occurs during the initialization process, or the specified
     * properties contain an invalid mapped parser class name.
     */
    protected void doInitialize( Properties properties ) throws ProviderInitializationException
    {
        if ( properties == null )
        {
            // no configuration, so no mappings
            initializeNameSupport( properties );
            // No properties means no mappings, and doGetParser then returns null for every name.
            parserMap = Collections.EMPTY_MAP;
        }
        else
        {

            // A fresh map is made on each call, so nothing from an earlier failed attempt carries
            // over.
            parserMap = new HashMap();

            // initialize parser map and name support
            try
            {
                initializeNameSupport( properties );
                Properties mappingProperties = PropertiesUtilities.getSubProperties(
                                                  properties, MAPPINGS_KEY_BASE );
                // Having no "mappings" sub-properties also gives the empty map.
                if ( mappingProperties == null )
                {
                    // No mappings at all, so just use Collections' empty Map instance.
                    parserMap = Collections.EMPTY_MAP;

                }
                else
                {
                    LOGGER.finer( "Mappings: " + mappingProperties );
                    // Go through each mapping and create mapping:
                    for (    Iterator mappingPropertiesIterator = mappingProperties.entrySet().iterator();
                             mappingPropertiesIterator.hasNext(); )
                    {
                        Map.Entry nextEntry = ( Map.Entry)mappingPropertiesIterator.next();
                        // The key is the name that doGetParser later looks up.
                        String key = ( String)nextEntry.getKey();
                        // The value is the parser class name:
                        String parserClassName = ( String)nextEntry.getValue();
                        // Instantiate the parser class:
                        Class parserClass = Class.forName( parserClassName );
                        // Each value must name a class with an accessible no-argument constructor.
                        // A missing class, a failed construction or a class that is not an
                        // ObjectParser throws an exception, which is wrapped below and abandons
                        // the whole initialization.
                        ObjectParser parser = ( ObjectParser)parserClass.newInstance();
                        // Add the mapping:
                        parserMap.put( key, parser );

                    } // end for.

                    // Make map immutable:
                    parserMap = Collections.unmodifiableMap( parserMap );
                } // end else.

            }
            catch ( ProviderInitializationException e )
            {
                // This is rethrown unchanged so it is not wrapped twice.
                throw e;
            } // end catch.
            catch ( Exception e )
            {
                throw new ProviderInitializationException( "Failed to "
                           +  "initialize.", e );

            } // end catch.
        }
    } // doInitialize( Properties ).


    /**
     * Gets the ObjectParser associated with the specified name.
     *
     * @param implementationSubstitute Processed name for which to get the associated ObjectParser instance.
     * @return The ObjectParser associated with the specified name, or <code>null</code> if there is no association.
     * @throws ProviderImplementationException If an error occurred during the implementation of this provider.
     */
    protected ObjectParser doGetParser( ProcessedName implementationSubstitute )
                                           throws ProviderImplementationException
    {
        // Obtain the class type name (identifier) from the processed name:
        String classTypeName = getDefaultSubstitute( implementationSubstitute );

        // This returns null for unmapped names, which lets the factory move on to the next
        // provider.
        return (( ObjectParser)parserMap.get( classTypeName ));

    } // doGetParser().

} // MapObjectParserProvider.
