package com.norvono.core.sql.connect;

import com.norvono.core.CoreUtilities;
import com.norvono.core.naming.NamingContextFactory;
import com.norvono.core.naming.NamingUtilities;
import com.norvono.core.spi.AbstractServiceProvider;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ProviderInitializationException;
import com.norvono.core.spi.ServiceProvider;
import com.norvono.core.sql.connect.spi.AbstractConnectionProvider;
import com.norvono.core.sql.connect.spi.ConnectionBuilder;
import com.norvono.core.sql.connect.spi.ConnectionProvider;
import com.norvono.core.util.logging.LogUtilities;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * This class provides the functionality for connection providers that
 * are based upon data source connections.  The connection type such as
 * transactional nature or authentication requirements may be configured
 * through the provider properties or initialization information.
 * <p>
 * This connection provider uses Java naming service (JNDI) to obtain the data
 * source.  Optionally, it is possible to specified a context name.  If no
 * context name is specified, then the system properties determine the naming
 * context that is obtained via the default constructor of InitialContext.
 * 
 * @see com.norvono.core.sql.connect.ConnectionFactory
 * @see com.norvono.core.sql.connect.spi.ConnectionBuilder
 * @see com.norvono.core.sql.connect.spi.ConnectionProvider
 */

public class DataSourceConnectionProvider
extends
    AbstractConnectionProvider
implements
    ServiceProvider,
    ConnectionProvider
{
    /**
     * Class reference used for logging.
     */
    private static final Class CLASS = DataSourceConnectionProvider.class;

    /**
     * Standard logger reference.
     */
    private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);

    //--------------------------------------------------------------------------
    //  CLASS CONSTANTS.
    //--------------------------------------------------------------------------

    /**
     * This constant define the key that contains the JNDI naming context in
     * the initialization properties.
     */

    public static final String JNDI_CONTEXT_KEY = "jndi-context";

    /**
     * This constant define the key that contains the transaction type in the
     * initialization properties.
     */
    
    public static final String TYPE_KEY = "type";

    /**
     * This constant define the key that contains the authentication type in
     * the initialization properties.
     */

    public static final String AUTHENTICATION_KEY = "authentication";

    /**
     * This constant define the key that contains the default user name in the
     * initialization properties.
     */

    public static final String USER_NAME_KEY = "user";

    /**
     * This constant define the key that contains the default password in the
     * initialization properties.
     */

    public static final String PASSWORD_KEY = "password";
    
    /**
     * This constant assigns the property value for a transactional type
     * connection provider.
     */
    
    public static final String TYPE_TRANSACTIONAL = "transactional";
    
    /**
     * This constant assigns the property value for a non-transactional type
     * connection provider.
     */
    
    public static final String TYPE_NON_TRANSACTIONAL = "non-transactional";
    
    /**
     * This constant assigns the property value for a both transactional and
     * non-transactional type connection provider.
     */
    
    public static final String TYPE_BOTH = "both";
    
    /**
     * This constant assigns the property value for a statically authenticated
     * type connection provider.
     */
    
    public static final String AUTHENTICATION_STATIC = "static";
    
    /**
     * This constant assigns the property value for a dynamically authenticated
     * type connection provider.
     */
    
    public static final String AUTHENTICATION_DYNAMIC = "dynamic";
    
    /**
     * This constant assigns the property value for a statically and
     * dynamically authenticated type connection provider.
     */
    
    public static final String AUTHENTICATION_BOTH = "both";
    
    //--------------------------------------------------------------------------
    //  INSTANCE FIELDS
    //--------------------------------------------------------------------------
    
    /**
     * This variable stores the name of the context where we will obtain the
     * data sources.
     */
    
    private String contextName;
    
    /**
     * This variable stores the static user name associated with this connection
     * provider.
     */
    
    private String staticUserName;
    
    /**
     * This variable stores the static password associated with this connection
     * provider.
     */
    
    private String staticPassword;
    
    //--------------------------------------------------------------------------
    //  CONSTRUCTOR
    //--------------------------------------------------------------------------
    
    /**
     * This one and only constructor simply initializes instance members to a
     * default state.
     */

    public DataSourceConnectionProvider()
    {
        // All three fields start null. A null contextName makes lookups use a default
        // InitialContext, and a null staticUserName makes unauthenticated connection calls use
        // DataSource.getConnection() with no credentials.
        LogUtilities log = LogUtilities.entering( LOGGER, CLASS, "DataSourceConnectionProvider()", this );
        
    	try
    	{
	        this.contextName = null;
	        this.staticUserName = null;
	        this.staticPassword = null;
	        log.fine( LOGGER, "Constructing..." );
    	}
    	finally
    	{
    		log.exiting( LOGGER, CLASS, "DataSourceConnectionProvider()" );
    	}
    }
    
    //--------------------------------------------------------------------------
    //  ABSTRACT CONNECTION PROVIDER OVERRIDDEN METHODS
    //--------------------------------------------------------------------------

    /**
     * 
     * {@inheritDoc}
     * 
     */
    
    protected void doInitialize( String initParameter )
    throws
        ProviderInitializationException
    {
        LogUtilities log = LogUtilities.entering( LOGGER, CLASS, "doInitialize(String)", this );
        
        try
        {
            log.fine( LOGGER, "Initializing: " + initParameter );
            
            // A null parameter takes the same defaults as initializing with null properties:
            // transactional only and statically authenticated only.
            if ( initParameter == null )
            {
                this.doInitialize( ( Properties )null );
            }
            else
            {
                try
                {
                    // Any exception from parsing or from the Properties overload is caught below
                    // and wrapped. That includes a ProviderInitializationException, which ends up
                    // wrapped a second time with its cause.
                    this.doInitialize(
                            AbstractServiceProvider.parseConfiguration(
                                initParameter, true
                                )
                            );
                }
                catch ( Exception e )
                {
                    throw new ProviderInitializationException(
                            "Failed to initialize.",
                            e
                            );
                }
            }
        }
        finally
        {
        	log.exiting( LOGGER, CLASS, "doInitialize(String)" );
        }
    }
    
    //--------------------------------------------------------------------------
    //  ABSTRACT PROVIDER OVERRIDDEN METHODS
    //--------------------------------------------------------------------------

    /**
     * 
     * {@inheritDoc}
     * 
     */

    public void initialize( Properties properties )
    throws
        IllegalStateException,
        ProviderInitializationException
    {
        LogUtilities log = LogUtilities.entering( LOGGER, CLASS, "initialize(Properties)", this );
        
        try
        {
            log.fine( LOGGER, "Initializing: " + properties );
            
            //
            // We only want to initialize if we are in the uninitialized state.
            //
            
            synchronized( monitor )
            {
                // The check, the initialization and the marking all run inside one monitor block,
                // so two concurrent callers cannot both initialize. If doInitialize throws,
                // markInitialized is skipped and the provider stays uninitialized.
                this.assertNotInitialized();

                //
                // Do the actual initialization.
                //
            
                this.doInitialize( properties );
            
                //
                // Mark the provider as initialized.
                //
            
                this.markInitialized();
            }
        }
        finally
        {
        	log.exiting( LOGGER, CLASS, "initialize(Properties)" );
        }
    }
    
    //--------------------------------------------------------------------------
    //  NEW METHODS
    //--------------------------------------------------------------------------
    
    /**
     * This method initializes the instance members of this connection provider
     * as required.  If the passed in properties are null, then the system
     * properties are used to find the JNDI naming context.
     * 
     * @param   properties
     *          This argument specifies the initialization values for this
     *          connection factory.
     * 
     * @throws  ProviderInitializationException
     *          This thrown if the connection provider is unable to initialize
     *          itself properly.
     */
    
    protected void doInitialize( Properties properties )
    throws
        ProviderInitializationException
    {
        // Type and authentication values are matched exactly with String.equals, so case and
        // surrounding spaces matter. A missing key takes the same default as the null-properties
        // path.
        LogUtilities log = LogUtilities.entering( LOGGER, CLASS, "doInitialize(Properties)", this );
        
        try
        {
            //
            // If the passed in properties are null, then we use defaults for all
            // the settings.
            //
            
            if ( properties == null )
            {
                //
                // Set the logical name support to defaults.
                //
                
                this.initializeNameSupport( properties );

                //
                // Default to transactional.
                //
                
                this.setProvidesTransactional( true );
                this.setProvidesNonTransactional( false );
                
                //
                // Default to statically authenticated.
                //
                
                this.setProvidesStaticallyAuthenticated( true );
                this.setProvidesDynamicallyAuthenticated( false );
                
                log.fine( LOGGER, "Initialized with default setting." );
                // This early return leaves contextName and both static credentials null. Lookups
                // then use InitialContext, and connections without credentials use the no-argument
                // DataSource call.
                return;
            }
            
            //
            // If we get to this point, then we simply use the provided values.
            //
            
            try
            {
                //
                // Set the logical name support.
                //
            
                this.initializeNameSupport( properties );
                
                //
                // Save the context information if provided.
                //
                
                this.contextName =
                    properties.getProperty( JNDI_CONTEXT_KEY );
                // A missing key leaves contextName null, so getJNDIContext falls back to
                // InitialContext.
                log.finer( LOGGER, "Context Name = " + this.contextName );
                
                //
                // Determine if the properties provide the transaction type.
                //
                
                String type = properties.getProperty( TYPE_KEY );
                
                // A missing type is treated the same as "transactional". Exactly one of the four
                // branches sets both flags, or initialization fails.
                if ( type == null )
                {
                    this.setProvidesTransactional( true );
                    this.setProvidesNonTransactional( false );
                }
                else if ( type.equals( TYPE_TRANSACTIONAL ) )
                {
                    this.setProvidesTransactional( true );
                    this.setProvidesNonTransactional( false );
                }
                else if ( type.equals( TYPE_NON_TRANSACTIONAL ) )
                {
                    this.setProvidesTransactional( false );
                    this.setProvidesNonTransactional( true );
                }
                else if ( type.equals( TYPE_BOTH ) )
                {
                    this.setProvidesTransactional( true );
                    this.setProvidesNonTransactional( true );
                }
                else
                {
                	// Any other value, for example "Transactional" or "none", is rejected. The
                	// catch below rethrows it unchanged.
                	throw new ProviderInitializationException(
                			"The specified transaction type was not valid." +
                			"  type=[ " + type +
                           " ]"
                			);
                }
                    log.finer( LOGGER, "Transactional Type = " + type );
                
                //
                // Determine if the properties provide the default authentication
                // type.
                //
                
                String authentication =
                    properties.getProperty( AUTHENTICATION_KEY );
                
                // "both" is the literal for both the type key and this key, so the same string
                // means something different for each.
                if ( authentication  == null )
                {
                    this.setProvidesStaticallyAuthenticated( true );
                    this.setProvidesDynamicallyAuthenticated( false );
                }
                else if ( authentication.equals( AUTHENTICATION_STATIC ) )
                {
                    this.setProvidesStaticallyAuthenticated( true );
                    this.setProvidesDynamicallyAuthenticated( false );
                }
                else if ( authentication.equals( AUTHENTICATION_DYNAMIC ) )
                {
                    this.setProvidesStaticallyAuthenticated( false );
                    this.setProvidesDynamicallyAuthenticated( true );
                }
                else if ( authentication.equals( AUTHENTICATION_BOTH ) )
                {
                    this.setProvidesStaticallyAuthenticated( true );
                    this.setProvidesDynamicallyAuthenticated( true );
                }
                else
                {
                    throw new ProviderInitializationException(
                            "The specified authentication type was not valid." +
                            "  authenticatio=[ " + authentication +
                           " ]"
                            );
                }
                log.finer( LOGGER, "Authentication Type = " + authentication );
                
                //
                // If a user name and password was specified, then we might need to
                // save it for use.
                //
                
                String userName =
                    properties.getProperty( USER_NAME_KEY );
                String password =
                    properties.getProperty( PASSWORD_KEY );

                // Static credentials are refused only when authentication is exactly "dynamic".
                // They are allowed with "static", "both", or a missing key, which defaults to
                // static. The password itself is masked in the message.
                if ( ( ( userName != null ) || ( password != null ) ) &&
                     ( AUTHENTICATION_DYNAMIC.equals( authentication ) )
                   )
                {
                    throw new ProviderInitializationException(
                        "A user name and/or password was specified for a " +
                        "provider that only allows dynamic authentication " +
                        "where the caller must specify the user name and password." +
                        "  You may only specify a static user name and " +
                        "password if statically authenticated connections " +
                        "are supported.  user=[ " + userName +
                        " ], password=[ " +
                        ( ( password == null ) ? password : "******" ) +
                        " ], authentication=[ " + authentication +
                        " ]"
                        );
                }
                //
                // If only one is specified, then we require both values be
                // specified.
                //
                if ( ( ( userName != null ) && ( password == null ) ) ||
                		
                	  ( ( userName == null ) && ( password != null ) ) )
                {
                	// Both or neither. This guarantees that staticPassword is non-null whenever
                	// staticUserName is non-null, which the connection methods rely on.
                	throw new ProviderInitializationException(
                			"If the one of the user name or password is specified" +
                			", then both must be specified." +
                			"  userName=[ " + userName + " ]" +
                			", password=[ " + ( ( password == null ) ? password : "*******" ) + " ]"
                			);
                }
                
                //
                // Assign the user name and password to the instance members.
                //
                
                this.staticUserName = userName;
                // Both stay null when neither key is present. That selects the no-argument
                // DataSource.getConnection() for anonymous requests.
                this.staticPassword = password;
            }
            catch ( ProviderInitializationException e )
            {
                // Rethrown as-is so the specific message is not replaced by the generic wrapper
                // below.
                throw( e );
            }
            catch ( Exception e )
            {
                // Any other failure, including one from initializeNameSupport, is reported as a
                // ProviderInitializationException with the original as its cause.
                throw new ProviderInitializationException(
                        "Failed to initialize.",
                        e
                        );
            }
        }
        finally
        {
        	log.exiting( LOGGER, CLASS, "doInitialize(Properties)" );
        }
    }

    //--------------------------------------------------------------------------
    //  OVERRIDDEN DEFAULT CONNECTION PROVIDER METHODS.
    //--------------------------------------------------------------------------

    /**
     * 
     * {@inheritDoc}
     * 
     */
    
    protected ConnectionBuilder doGetBuilder(
        ProcessedName               name,
        boolean                     anonymous,
        Boolean                     transactional
    )
    throws
        SQLException,
        ProviderImplementationException
    {
        LogUtilities log = LogUtilities.entering( LOGGER, CLASS, "doGetBuilder(...)", this );
        
        try
        {
            log.fine(
                    LOGGER, "Builder Requested:" +
                    " databaseName=[ " + name + " ]" +
                    ", anonymous=[ " + anonymous + " ]" +
                    ", transactional=[ " + transactional + " ]"
                    );
            
            // The JNDI name looked up is the substituted form of the requested name, not the name
            // itself.
            String jndiName = this.getDefaultSubstitute( name );
            log.finer( LOGGER, "Substituted JNDI Name = " + jndiName );
            
            //
            // We need to look up the specified JNDI name.
            //
            
            Context context = null;
            DataSource dataSource;

            // NameNotFoundException is a subclass of NamingException, so its catch must come
            // first. Swapping the two catches would not compile.
            try
            {
                context = this.getJNDIContext();
                log.finer( LOGGER, "Requesting data source!" );
                dataSource = ( DataSource )context.lookup( jndiName );
                log.finer( LOGGER, "Obtained data source!" );
            }
            catch ( NameNotFoundException e )
            {
                log.finer( LOGGER, "JNDI name was not found: " + jndiName );
                // An unbound name yields null rather than an exception. Every other naming failure
                // throws ProviderImplementationException.
                return( null );
            }
            catch ( NamingException e )
            {
                log.severe( LOGGER, "Naming exception during lookup: " + jndiName );

                log.severe( LOGGER, "Objects bound in context: " );
                // Listing the root bindings is for diagnosis only. If getJNDIContext itself
                // failed, context is still null, and the resulting NullPointerException lands in
                // the catch below. Either way, the original NamingException is the one thrown.
                try
                {
                	//
                	// List the bound objects to help diagnose the failure.
                	//
                	
	                NamingEnumeration bindings = context.list( "/" );
	                
	                while ( bindings.hasMore() )
	                {
	                	log.severe( LOGGER, bindings.next().toString() );
	                }
	            }
	            catch ( Exception e2  )
	            {
	                log.severe( LOGGER, "COULD NOT DETERMINE!!!!" );
	            }

                throw new ProviderImplementationException(
                        "Failed to perform JNDI lookup.",
                        e
                        );
            }
            finally
            {
                NamingUtilities.close( context );
            }
                
            //
            // Construct a data source connection builder.
            //

            log.finer( LOGGER, "Obtaining connection builder with DataSource....");
            // The builder keeps the DataSource found here. Connections requested through it reuse
            // that DataSource and skip the JNDI lookup.
            return(
                    new DataSourceConnectionBuilder(
                            dataSource, name, transactional
                            )
                    );
        }
        finally
        {
        	log.exiting( LOGGER, CLASS, "doGetBuilder(...)" );
        }
    }

    //--------------------------------------------------------------------------
    //  IMPLEMENTED DEFAULT CONNECTION PROVIDER METHODS.
    //--------------------------------------------------------------------------

    /**
     * 
     * {@inheritDoc}
     * 
     */
        
    protected Connection doGetConnection(
            ProcessedName               name,
            Boolean                     transactional
    )
    throws
        SQLException,
        ProviderImplementationException
    {
        // Unlike the builder path, this performs a fresh JNDI lookup on every call. It uses the
        // static credentials when configured and no credentials otherwise.
        LogUtilities log = LogUtilities.entering( LOGGER, CLASS, "doGetConnection(...)", this );
        
        try
        {
            log.fine(
                LOGGER, "Connection Requested:" +
                " databaseName=[ " + name + " ]" +
                    ", transactional=[ " + transactional + " ]"
            );

            String jndiName = this.getDefaultSubstitute( name );
            log.finer( LOGGER, "Substituted JNDI Name = " + jndiName );
        
            //
            // We need to look up the specified JNDI name.
            //
            
            Context context = null;
            DataSource dataSource;
            
            try
            {
                context = this.getJNDIContext();
                log.finer( LOGGER, "Requesting data source!" );
                dataSource = ( DataSource )context.lookup( jndiName );
                log.finer( LOGGER, "Obtained data source!" );
            }
            catch ( NameNotFoundException e )
            {
                log.finer( LOGGER, "JNDI name was not found: " + jndiName );
                return( null );
            }
            catch ( NamingException e )
            {
                log.severe( LOGGER, "Naming exception during lookup: " + jndiName );

                log.severe( LOGGER, "Objects bound in context: " );
                try
                {
                    NamingEnumeration bindings = context.list( "/" );
                    
                    while ( bindings.hasMore() )
                    {
                        log.severe( LOGGER, bindings.next().toString() );
                    }
                }
                catch ( Exception e2  )
                {
                    log.severe( LOGGER, "COULD NOT DETERMINE!!!!" );
                }
                
                throw new ProviderImplementationException(
                        "Failed to perform JNDI lookup.",
                        e
                        );
            }
            finally
            {
                NamingUtilities.close( context );
            }
            
            //
            // Obtain the connection from the data source.
            //
            
            log.finer( LOGGER, "Obtaining connection from DataSource....");
            
            // A non-null staticUserName implies a non-null staticPassword, because initialization
            // requires both or neither.
            if ( this.staticUserName != null )
            {
                return ( dataSource.getConnection(
                        this.staticUserName, this.staticPassword ) );
            }
            else
            {
                return ( dataSource.getConnection() );
            }
        }
        finally
        {
        	log.exiting( LOGGER, CLASS, "doGetConnection(...)" );
        }
    }

    //--------------------------------------------------------------------------

    /**
     * 
     * {@inheritDoc}
     * 
     */
        
    protected Connection doGetConnection(
            ProcessedName               name,
            String                      userName,
            String                      password,
            Boolean                     transactional
    )
    throws
        SQLException,
        ProviderImplementationException
    {
        // The caller's credentials are always used here, even when static credentials are
        // configured.
        LogUtilities log = LogUtilities.entering( LOGGER, CLASS, "doGetConnection(...)", this );
        
        try
        {
            log.fine(
                LOGGER, "Dynamically authenticated connection Requested:" +
                " databaseName=[ " + name + " ]" +
                ", userName=[ " + userName + " ]" +
                ", transactional=[ " + transactional + " ]"
            );

            String jndiName = this.getDefaultSubstitute( name );
            log.finer( LOGGER, "Substituted JNDI Name = " + jndiName );
        
            //
            // We need to look up the specified JNDI name.
            //
            
            Context context = null;
            DataSource dataSource;
            
            try
            {
                context = this.getJNDIContext();
                log.finer( LOGGER, "Requesting data source!" );
                dataSource = ( DataSource )context.lookup( jndiName );
                log.finer( LOGGER, "Obtained data source!" );
            }
            catch ( NameNotFoundException e )
            {
                log.finer( LOGGER, "JNDI name was not found: " + jndiName );
                return( null );
            }
            catch ( NamingException e )
            {
                log.severe( LOGGER, "Naming exception during lookup: " + jndiName );
                // Unlike the other two lookups, this path does not list the context bindings
                // before throwing.
                throw new ProviderImplementationException(
                        "Failed to perform JNDI lookup.",
                        e
                        );
            }
            finally
            {
                NamingUtilities.close( context );
            }
            
            //
            // Obtain the connection from the data source.
            //
            
            log.finer( LOGGER, "Obtaining connection from DataSource....");
            
            return ( dataSource.getConnection(
                    userName, password ) );
        }
        finally
        {
        	log.exiting( LOGGER, CLASS, "doGetConnection(...)" );
        }
    }

    //--------------------------------------------------------------------------
    //  SUBCLASS HELPER METHODS
    //--------------------------------------------------------------------------
    
    /**
     * This method obtains the naming context that the connection provider is
     * using to obtain the data source.
     * 
     * @return  Returns the JNDI naming context.
     * 
     * @throws  NamingException
     *          This exception is thrown if one occurs while attempting to
     *          obtain the naming context.
     *          
     * @see com.norvono.core.naming.NamingContextFactory
     */

    protected Context getJNDIContext()
    throws
        NamingException
    {
        LogUtilities log = LogUtilities.entering( LOGGER, CLASS, "getJNDIContext()", this );
        
    	try
    	{
            // With no configured context, InitialContext reads its environment from system
            // properties and resource files. Each call returns a new context, which the lookup
            // methods close once the lookup is done.
            if( this.contextName == null )
            {
                return new InitialContext();
            }
            else
            {
                return NamingContextFactory.getContext( this.contextName );
            }
    	}
    	finally
    	{
    		log.exiting( LOGGER, CLASS, "getJNDIContext()" );
    	}
    }

    //--------------------------------------------------------------------------
    //  ABSTRACTED METHOD OVERRIDE METHODS
    //--------------------------------------------------------------------------

    /**
     * 
     * {@inheritDoc}
     * 
     */
    
    protected Connection doGetConnection(
            DefaultConnectionBuilder    builder,
            boolean                     anonymous,
            String                      userName,
            String                      password
    )
    throws
        SQLException
    {
        //
        // If the connection builder is not for data source connections, then
        // we simply use the default algorithm.
        //
        
        if ( ! ( builder instanceof DataSourceConnectionBuilder ) )
        {
            // Builders of any other type keep the superclass behaviour unchanged.
            return ( super.doGetConnection(
                    builder, anonymous, userName, password )
                   );
        }
        
        //
        // Obtain the connection from the builder's data source.
        //

        DataSource dataSource =
            ( ( DataSourceConnectionBuilder )builder ).getDataSource();

        // For anonymous requests the userName and password arguments are ignored. Static
        // credentials are used if configured; otherwise the connection is requested without
        // credentials.
        if ( anonymous )
        {
            //
            // For an anonymous connection, we will use static authenticate if
            // available or no authentication if possible.
            //
            
            if ( this.staticUserName != null )
            {
                return ( dataSource.getConnection(
                                this.staticUserName, this.staticPassword
                                )
                       );
            }
            else
            {
                return ( dataSource.getConnection() );
            }
        }
        else
        {
            //
            // For a non-anonymous connection, we will use the supplied user
            // name and password.
            //

            return ( dataSource.getConnection( userName, password ) );
        }
    }

    //--------------------------------------------------------------------------
    //  NESTED CLASS DEFINITIONS.
    //--------------------------------------------------------------------------
    
    /**
     * This class is a custom implementation of the data source connection
     * builder.  It stores a reference to the data source used to obtain
     * connections.
     */
    
    protected class DataSourceConnectionBuilder
    extends
        DefaultConnectionBuilder
    {
        //----------------------------------------------------------------------
        //  INSTANCE FIELDS
        //----------------------------------------------------------------------
        
        /**
         * This variable stores a reference to the data source.
         */
        
        private DataSource                  dataSource;
        
        //----------------------------------------------------------------------
        //  CONSTRUCTORS
        //----------------------------------------------------------------------
        
        /**
         * This constructor simply initializes the instance state of the request
         * based on the passed in data.
         * 
         * @param   dataSource
         *          This argument specifies the data source to use when
         *          obtaining connections.
         * @param   name
         *          This argument specifies the result database name of this
         *          builder.
         * @param   transactional
         *          This argument specifies whether these connections are
         *          transactional or not.
         */

        public DataSourceConnectionBuilder(
                DataSource              dataSource,
                ProcessedName           name,
                Boolean                 transactional
        )
        {
            super( name, transactional );
            // The data source is fixed for the builder's lifetime; only getDataSource reads it.
            this.dataSource = dataSource;
        }
        
        //--------------------------------------------------------------------------
        //  PUBLIC METHODS
        //--------------------------------------------------------------------------

        /**
         * This method returns a reference to the data source that will be used
         * to obtain the connections by this connection builder.
         * 
         * @return  Returns the data source used to obtain new connections with
         *          this builder.
         */

        public DataSource getDataSource()
        {
            return ( this.dataSource );
        }
    }
}
