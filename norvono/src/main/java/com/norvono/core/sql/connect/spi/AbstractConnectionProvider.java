/*
 * Checks connection requests against four capability flags before handing them to subclass hooks,
 * and supplies an inner builder that fixes the database and mode now and opens connections later.
 * Each public method calls assertInitialized and rejects a null database name; the credentialed
 * form also rejects a null user name or password. It then checks the authentication mode and, when
 * transactional is non-null, the transaction mode, and resolves the name through processName. Any
 * unsupported mode or null processed name yields null rather than an exception. Builders copy the
 * flags when created and route connections back through
 * doGetConnection(DefaultConnectionBuilder,...), which picks between the two abstract hooks.
 */
package com.norvono.core.sql.connect.spi;

import com.norvono.core.CoreUtilities;
import com.norvono.core.spi.AbstractNamedServiceProvider;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ServiceProvider;
import com.norvono.core.util.logging.LogUtilities;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Logger;

public abstract class AbstractConnectionProvider extends
        AbstractNamedServiceProvider implements ServiceProvider,
        ConnectionProvider
{

    private static final Class  CLASS =
            AbstractConnectionProvider.class;
    private static final Logger LOGGER =
            CoreUtilities.getLogger(CLASS);

    /**
     * These two flags are consulted by the public methods only when the caller passes a non-null
     * Boolean. A null request skips both, and a builder then falls back on providesTransactional
     * alone.
     */
    private boolean providesTransactional;
    private boolean providesNonTransactional;
    /**
     * providesDynamicAuth gates credentialed requests (anonymous=false) and providesStaticAuth
     * gates anonymous ones. Builders expose them as supportsAuth and supportsAnon.
     */
    private boolean providesDynamicAuth;
    private boolean providesStaticAuth;

    /**
     * Delegates with initialized=false, which is forwarded to AbstractNamedServiceProvider.
     */
    protected AbstractConnectionProvider()
    {
        this(false);
    }

    /**
     * All four capabilities start disabled whatever initialized is. A subclass must enable them
     * through the setters, otherwise every request that gets past assertInitialized and the null
     * checks returns null.
     */
    protected AbstractConnectionProvider(boolean initialized)
    {
        super(initialized);

        LogUtilities utilities = LogUtilities.entering(LOGGER,
                CLASS, "AbstractConnectionProvider(boolean)", this);

        try
        {
            providesTransactional = false;
            providesNonTransactional = false;
            providesStaticAuth = false;
            providesDynamicAuth = false;

            utilities.finer(LOGGER, "Constructing: initialized = " + initialized);
        }
        finally
        {
            utilities.exiting(LOGGER, CLASS, "AbstractConnectionProvider(boolean)");
        }
    }

    /**
     * This affects requests that explicitly ask for transactional=TRUE, and it sets the default
     * mode of builders created later with transactional=null. Builders already created keep their
     * own copy.
     */
    protected void setProvidesTransactional(boolean providesTransactional)
    {
        LogUtilities utilities = LogUtilities.entering(LOGGER,
                CLASS, "setProvidesTransactional(boolean)", this);

        try
        {
            utilities.finer(LOGGER, "Provides Transactional: " +
                    providesTransactional);
            this.providesTransactional = providesTransactional;
        }
        finally
        {
            utilities.exiting(LOGGER, CLASS,
                    "setProvidesTransactional(boolean)");
        }

    }

    /**
     * This affects only requests that explicitly pass transactional=FALSE. Unlike the
     * transactional flag, it never serves as a builder default.
     */
    protected void setProvidesNonTransactional(boolean providesNonTransactional)
    {
        LogUtilities utilities = LogUtilities.entering(LOGGER,
                CLASS, "setProvidesNonTransactional(boolean)", this);

        try
        {
            utilities.finer(LOGGER, "Provides Non-Transactional: " +
                    providesNonTransactional);
            this.providesNonTransactional = providesNonTransactional;
        }
        finally
        {
            utilities.exiting(LOGGER, CLASS,
                    "setProvidesNonTransactional(boolean)");
        }

    }

    protected boolean isProvidingTransactional()
    {
        LogUtilities utilities = LogUtilities.entering(LOGGER,
                CLASS, "isProvidingTransctional()", this);

        try
        {
            return providesTransactional;
        }
        finally
        {
            utilities.exiting(LOGGER, CLASS,
                    "isProvidingTransctional()");
        }
    }

    protected boolean isProvidingNonTransactional()
    {
        LogUtilities utilities = LogUtilities.entering(LOGGER,
                CLASS, "isProvidingNonTransctional()", this);

        try
        {
            return providesNonTransactional;
        }
        finally
        {
            utilities.exiting(LOGGER, CLASS,
                    "isProvidingNonTransctional()");
        }
    }

    /**
     * Enables requests that carry credentials: getBuilder with anonymous=false and the
     * four-argument getConnection.
     */
    protected void setProvidesDynamicallyAuthenticated (
        boolean providesDynamicAuth )
    {
        LogUtilities utilities =
            LogUtilities.entering( LOGGER,
                                   CLASS,
                                   "setProvidesDynamicallyAuthenticated(...)", //$NON-NLS-1$
                                   this );

        try
        {
            utilities.finer( LOGGER,
                             "Provides Dynamically-Authenticated: " + providesDynamicAuth ); //$NON-NLS-1$
            this.providesDynamicAuth   =   providesDynamicAuth;
        }
        finally
        {
            utilities.exiting( LOGGER,
                               CLASS,
                               "setProvidesDynamicallyAuthenticated(...)" );  //$NON-NLS-1$
        }
    }

    /**
     * Enables anonymous requests: getBuilder with anonymous=true and
     * getConnection(String,Boolean).
     */
    protected void setProvidesStaticallyAuthenticated(
        boolean providesStaticAuth )
    {
        LogUtilities utilities =
            LogUtilities.entering( LOGGER,
                                   CLASS,
                                   "setProvidesStaticallyAuthenticated(...)",
                                   this );

        try
        {
            utilities.finer( LOGGER,
                             "Provides Statically-Authenticated: " + providesStaticAuth );
            this.providesStaticAuth     =   providesStaticAuth;
        }
        finally
        {
            utilities.exiting( LOGGER,
                               CLASS,
                               "setProvidesStaticallyAuthenticated(...)" );
        }
    }

    protected boolean isProvidingDynamicallyAuthenticated()
    {
        LogUtilities utilities =
            LogUtilities.entering( LOGGER,
                                   CLASS,
                                   "isProvidingDynamicallyAuthenticated()", //$NON-NLS-1$
                                   this );

        try
        {
            return providesDynamicAuth;
        }
        finally
        {
            utilities.exiting( LOGGER,
                               CLASS,
                               "isProvidingDynamicallyAuthenticated()" );   //$NON-NLS-1$
        }
    }

    protected boolean isProvidingStaticallyAuthenticated()
    {
        LogUtilities utilities =
            LogUtilities.entering( LOGGER,
                                   CLASS,
                                   "isProvidingStaticallyAuthenticated()", //$NON-NLS-1$
                                   this );

        try
        {
            return providesStaticAuth;
        }
        finally
        {
            utilities.exiting( LOGGER,
                               CLASS,
                               "isProvidingStaticallyAuthenticated()" );    //$NON-NLS-1$
        }
    }

    /**
     * Resolves a builder's transaction mode: an explicit request wins, and null falls back to the
     * provider's transactional flag. For example, null with providesTransactional=true gives true,
     * while Boolean.FALSE gives false whatever the flags say. The unboxing only runs after the
     * null test, and providesNonTransactional is never consulted here.
     */
    private static boolean transactional(   Boolean transactional,
                                            AbstractConnectionProvider provider )
    {
        boolean     result  =   provider.isProvidingTransactional();

        if (transactional != null)
        {
            result  =   transactional;
        }

        return result;
    }

    /**
     * Static and dynamic authentication map onto the builder's supportsAnon and supportsAuth, so
     * "anonymous" and "statically authenticated" name the same mode throughout.
     */
    private static boolean supportsAuth(    AbstractConnectionProvider provider )
    {
        return provider.isProvidingDynamicallyAuthenticated();
    }

    private static boolean supportsAnon(    AbstractConnectionProvider provider )
    {
        return provider.isProvidingStaticallyAuthenticated();
    }

    @Override
    public ConnectionBuilder getBuilder(    String databaseName,
                                            boolean anonymous,
                                            Boolean transactional )
        throws  IllegalStateException,
        SQLException,
        ProviderImplementationException

    {
        LogUtilities                utilities   =
            LogUtilities.entering( LOGGER, CLASS, "getBuilder(String,boolean,Boolean)", this );    //$NON-NLS-1$

        try
        {
            utilities.finer( LOGGER,
                             "Attempting to retrieve builder: " //$NON-NLS-1$
                             + "databaseName=[ " + databaseName + " ], " //$NON-NLS-1$ //$NON-NLS-2$
                             + "anonymous=[ " + anonymous + " ], " //$NON-NLS-1$ //$NON-NLS-2$
                             + "transactional=[ " + transactional + " ]" ); //$NON-NLS-1$ //$NON-NLS-2$

            // Runs before any argument check, so its outcome takes precedence over a null database
            // name.
            assertInitialized();

            ConnectionBuilder   result      =   null;
            ProcessedName               processedName   =   null;

            if (databaseName == null)
            {
                throw new NullPointerException(
                    "The specified database name may not be null." );   //$NON-NLS-1$
            }

            // Make sure we can service the specified anonymous/dynamically authenticated
            if (anonymous && !isProvidingStaticallyAuthenticated())
            {
                // anonymous=true needs static authentication and anonymous=false needs dynamic
                // authentication. Each mismatch returns null and is logged only at finer level.
                utilities.finer( LOGGER, "Cannot provide statically authenticated!" );  //$NON-NLS-1$
                return null;
            }
            else if (!anonymous && !isProvidingDynamicallyAuthenticated())
            {
                utilities.finer( LOGGER, "Cannot provide dynamically authenticated!" );  //$NON-NLS-1$
                return null;
            }

            // Make sure we can service the specified transaction mode
            if (transactional != null)
            {
                // A null transactional skips this whole block, leaving the mode to be resolved
                // from providesTransactional when the builder is built. TRUE needs
                // providesTransactional, and FALSE needs providesNonTransactional.
                if (transactional)
                {
                    if (!isProvidingTransactional())
                    {
                        utilities.finer( LOGGER, "Cannot provide transactional!" );  //$NON-NLS-1$
                        return null;
                    }
                }
                else
                {
                    if (!isProvidingNonTransactional())
                    {
                        utilities.finer( LOGGER, "Cannot provide non-transactional!" );  //$NON-NLS-1$
                        return null;
                    }
                }
            }

            // processName is inherited from AbstractNamedServiceProvider. A null result ends the
            // request with null, just like an unsupported mode.
            processedName   =   processName( databaseName );
            utilities.finer( LOGGER, "Processed name =" + processedName );  //$NON-NLS-1$

            if (processedName == null)
            {
                return null;
            }

            // The original, possibly null transactional is passed on, not a resolved value; the
            // default builder resolves it in its own constructor.
            result  =   doGetBuilder(   processedName, anonymous, transactional );

            return result;
        }
        finally
        {
            utilities.exiting( LOGGER, CLASS, "getBuilder(String,boolean,Boolean)" );   //$NON-NLS-1$
        }
    }

    @Override
    public Connection getConnection(    String databaseName,
                                        Boolean transactional )
        throws  IllegalStateException,
        SQLException,
        ProviderImplementationException
    {
        LogUtilities                utilities   =
            LogUtilities.entering( LOGGER, CLASS, "getConnection(String,Boolean)", this );    //$NON-NLS-1$

        try
        {
            utilities.finer( LOGGER,
                             "Attempting to retrieve connection: " //$NON-NLS-1$
                             + "databaseName=[ " + databaseName + " ], " //$NON-NLS-1$ //$NON-NLS-2$
                             + "transactional=[ " + transactional + " ]" ); //$NON-NLS-1$ //$NON-NLS-2$


            assertInitialized();

            ProcessedName               processedName   =   null;
            Connection                  result          =   null;

            if (databaseName == null)
            {
                throw new NullPointerException(
                    "The specified database name may not be null." );   //$NON-NLS-1$
            }

            // Make sure we can service the specified anonymous/dynamically authenticated
            if (!isProvidingStaticallyAuthenticated())
            {
                // This form is always anonymous, so only static authentication is checked, and no
                // user name or password is involved.
                utilities.finer( LOGGER, "Cannot provide statically authenticated!" );  //$NON-NLS-1$
                return null;
            }

            // Make sure we can service the specified transaction mode
            if (transactional != null)
            {
                if (transactional)
                {
                    if (!isProvidingTransactional())
                    {
                        utilities.finer( LOGGER, "Cannot provide transactional!" );  //$NON-NLS-1$
                        return null;
                    }
                }
                else
                {
                    if (!isProvidingNonTransactional())
                    {
                        utilities.finer( LOGGER, "Cannot provide non-transactional!" );  //$NON-NLS-1$
                        return null;
                    }
                }
            }

            processedName   =   processName( databaseName );
            utilities.finer( LOGGER, "Processed name =" + processedName );  //$NON-NLS-1$

            if (processedName == null)
            {
                return null;
            }

            // The transactional Boolean reaches the hook unchanged and may be null, whereas calls
            // arriving through a builder always carry a resolved value.
            result  =   doGetConnection(    processedName, transactional );

            return result;
        }
        finally
        {
            utilities.exiting( LOGGER, CLASS, "getConnection(String,Boolean)" );   //$NON-NLS-1$
        }
    }

    @Override
    public Connection getConnection(    String databaseName,
                                        String userName,
                                        String password,
                                        Boolean transactional )
        throws  IllegalStateException,
        SQLException,
        ProviderImplementationException
    {
        LogUtilities                utilities   =
            LogUtilities.entering( LOGGER, CLASS, 
                                   "getConnection(String,String,String,Boolean)",    //$NON-NLS-1$
                                   this );

        try
        {
            // The password is never written out as-is: a null prints as null and any other value
            // as seven asterisks. The exception message below uses the same masking.
            utilities.finer( LOGGER,
                             "Attempting to retrieve connection: " //$NON-NLS-1$
                             + "databaseName=[ " + databaseName + " ], " //$NON-NLS-1$ //$NON-NLS-2$
                             + "transactional=[ " + transactional + " ], " //$NON-NLS-1$ //$NON-NLS-2$
                             + "userName=[ " + userName + " ], " //$NON-NLS-1$ //$NON-NLS-2$ 
                             + "password=[ " + ((password==null?password:"*******")) + " ]" );   //$NON-NLS-1$ //$NON-NLS-2$

            assertInitialized();

            Connection                  result          =   null;
            ProcessedName               processedName   =   null;

            // All three values are required here, unlike the anonymous form, which checks only the
            // database name. This check precedes the capability checks, so null credentials throw
            // even when dynamic authentication is off.
            if (databaseName == null || userName == null || password == null)
            {
                throw new NullPointerException(
                    "The specified database name, user name, and password may not be null.  " //$NON-NLS-1$
                    + "databaseName=[ " + databaseName + " ], " //$NON-NLS-1$ //$NON-NLS-2$
                    + "userName=[ "+ userName + " ], " //$NON-NLS-1$ //$NON-NLS-2$ 
                    + "password=[ " + ((password==null?password:"*******")) + " ]" );   //$NON-NLS-1$ //$NON-NLS-2$
            }

            // Make sure we can service the specified anonymous/dynamically authenticated
            if (!isProvidingDynamicallyAuthenticated())
            {
                // This form always carries credentials, so only dynamic authentication is checked.
                utilities.finer( LOGGER, "Cannot provide dynamically authenticated!" );  //$NON-NLS-1$
                return null;
            }

            // Make sure we can service the specified transaction mode
            if (transactional != null)
            {
                if (transactional)
                {
                    if (!isProvidingTransactional())
                    {
                        utilities.finer( LOGGER, "Cannot provide transactional!" );  //$NON-NLS-1$
                        return null;
                    }
                }
                else
                {
                    if (!isProvidingNonTransactional())
                    {
                        utilities.finer( LOGGER, "Cannot provide non-transactional!" );  //$NON-NLS-1$
                        return null;
                    }
                }
            }

            processedName   =   processName( databaseName );
            utilities.finer( LOGGER, "Processed name =" + processedName );  //$NON-NLS-1$

            if (processedName == null)
            {
                return null;
            }

            result  =   doGetConnection(    processedName, userName, password, transactional );

            return result;
        }
        finally
        {
            utilities.exiting( LOGGER, 
                               CLASS, 
                               "getConnection(String,String,String,Boolean)" );   //$NON-NLS-1$
        }
    }

    /**
     * The default builder factory, which subclasses may override. The builder copies the
     * provider's current flags in its constructor, so later setter calls do not change an existing
     * builder.
     */
    protected ConnectionBuilder doGetBuilder(   ProcessedName name,
                                                boolean anonymous,
                                                Boolean transactional )
        throws SQLException,
        ProviderImplementationException
    {
        ConnectionBuilder           result      =
            new DefaultConnectionBuilder( name, transactional );

        return result;
    }

    /**
     * Bridges a DefaultConnectionBuilder back to the abstract hooks: anonymous picks the
     * two-argument hook, otherwise the four-argument one is used. Neither runs the initialization,
     * null or capability checks of the public methods; the builder's own supportsAnon/supportsAuth
     * gate is the only one on this path. processName is not repeated, because the builder already
     * holds the ProcessedName.
     */
    protected Connection doGetConnection(   DefaultConnectionBuilder builder,
                                            boolean anonymous,
                                            String userName,
                                            String password )
        throws SQLException
    {
        Connection                  result      =   null;
        ProcessedName               name        =   builder.getProcessedName();
        // The builder's resolved boolean is autoboxed when passed on, so the hooks always receive
        // a non-null Boolean on this path.
        boolean                     transactional   =   builder.isTransactional();

        if (anonymous)
        {
            result  =   doGetConnection( name, transactional );
        }
        else
        {
            result  =   doGetConnection( name, userName, password, transactional );
        }

        return result;
    }

    /**
     * This is the anonymous hook; transactional may be null when it is reached through
     * getConnection(String,Boolean).
     */
    protected abstract Connection doGetConnection(  ProcessedName name,
                                                    Boolean transactional )
        throws SQLException,
        ProviderImplementationException;

    /**
     * This is the credentialed hook. From the public method it is reached only after the non-null
     * checks on all three strings, but through a builder the credentials arrive unchecked.
     */
    protected abstract Connection doGetConnection(  ProcessedName name,
                                                    String userName,
                                                    String password,
                                                    Boolean transactional )
        throws SQLException,
        ProviderImplementationException;

    /**
     * A non-static inner class, so each instance keeps a reference to the provider that created it
     * and calls back into that provider for connections.
     */
    protected class DefaultConnectionBuilder extends AbstractConnectionBuilder 
    {
        private ProcessedName       processedName;

        /**
         * processedName must be non-null, because getOriginalName is called on it first;
         * getBuilder guarantees this. The database name the builder exposes is the original name,
         * while the processed one is kept for the connection hooks.
         */
        public DefaultConnectionBuilder(    ProcessedName processedName,
                                            Boolean transactional )
        {
            super(  processedName.getOriginalName(),
                    AbstractConnectionProvider.transactional(   transactional,
                                                                AbstractConnectionProvider.this ),
                    AbstractConnectionProvider.supportsAnon( AbstractConnectionProvider.this ),
                    AbstractConnectionProvider.supportsAuth( AbstractConnectionProvider.this ) );

            this.processedName  =   processedName;
        }

        public ProcessedName getProcessedName() {
            return processedName;
        }

        /**
         * Here name is the user name passed to getConnection(String,String), not the database
         * name.
         */
        @Override
        protected Connection doGetConnection(   boolean anonymous,
                                                String name,
                                                String password )
            throws SQLException
        {
            Connection                  result  =
                AbstractConnectionProvider.this.doGetConnection(    this,
                                                                    anonymous,
                                                                    name,
                                                                    password );

            return result;
        }
    }
}
