/*
 * Holds a database name and three capability flags for a connection request, and routes the two
 * public getConnection calls into one abstract doGetConnection hook. The no-argument form checks
 * isAnonymousSupported and the two-argument form checks isAuthenticatedSupported. Either returns
 * null when its flag is false, and otherwise delegates with anonymous set to true or false. The
 * constructor, the accessors and both getConnection methods wrap their bodies in LogUtilities
 * entering/exiting calls inside try/finally, so the exit record is written on every path,
 * including a thrown exception. All state is set once in the constructor.
 */
package com.norvono.core.sql.connect.spi;

import com.norvono.core.CoreUtilities;
import com.norvono.core.util.logging.LogUtilities;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Logger;

public abstract class AbstractConnectionBuilder implements ConnectionBuilder, Serializable
{
    private static final Class                   CLASS   =
        AbstractConnectionBuilder.class;
    private static final Logger                  LOGGER  =
        CoreUtilities.getLogger( CLASS );

    /**
     * Set only by the constructor, which rejects null, so getDatabaseName never returns null.
     */
    private String                               databaseName;
    private boolean                              transactional;
    /**
     * These flags gate the no-argument and the credentialed getConnection respectively; they are
     * private with no setter, so the values given at construction hold for the builder's whole
     * life.
     */
    private boolean                              supportsAnon;
    private boolean                              supportsAuth;

    /**
     * Only the database name is validated, and the three booleans are copied as given. The
     * NullPointerException is thrown inside the try, so the finally block still logs the exit.
     */
    protected AbstractConnectionBuilder( String databaseName,
                                         boolean transactional,
                                         boolean supportsAnon,
                                         boolean supportsAuth  )
        throws NullPointerException
    {
        LogUtilities                            utilities   =
            LogUtilities.entering( LOGGER, CLASS,
                                   "AbstractConnectionBuilder(...)" );

        try
        {
            if (databaseName == null)
            {
                throw new NullPointerException( "The specified database name " //$NON-NLS-1$
                                                + "cannot be null." ); //$NON-NLS-1$
            }

            this.databaseName       =   databaseName;
            this.transactional      =   transactional;
            this.supportsAnon       =   supportsAnon;
            this.supportsAuth       =   supportsAuth;
        }
        finally
        {
            utilities.exiting( LOGGER, CLASS, "AbstractConnectionBuilder(...)" ); //$NON-NLS-1$
        }
    }

    @Override
    public String getDatabaseName()
    {
        LogUtilities                utilities       =
                LogUtilities.entering( LOGGER, CLASS, "getDatabaseName()" );    //$NON-NLS-1$

        try
        {
            return databaseName;
        }
        finally
        {
            utilities.exiting( LOGGER, CLASS, "getDatabaseName()" ); //$NON-NLS-1$
        }
    }

    @Override
    public boolean isAnonymousSupported()
    {
        LogUtilities                utilities       =
                LogUtilities.entering( LOGGER, CLASS, "isAnonymousSupported()" );   //$NON-NLS-1$
        try
        {
            return supportsAnon;
        }
        finally
        {
            utilities.exiting( LOGGER, CLASS, "isAnonymousSupported()" );   //$NON-NLS-1$
        }
    }

    @Override
    public boolean isAuthenticatedSupported()
    {
        LogUtilities                utilities       =
                LogUtilities.entering( LOGGER, CLASS,
                                       "isAuthenticatedSupported()" );  //$NON-NLS-1$

        try
        {
            return supportsAuth;
        }
        finally
        {
            utilities.exiting( LOGGER, CLASS, "isAuthenticatedSupported()" ); //$NON-NLS-1$
        }
    }

    @Override
    public boolean isTransactional()
    {
        LogUtilities                utilities       =
                LogUtilities.entering( LOGGER, CLASS, "isTransactional()" );    //$NON-NLS-1$
        try
        {
            return transactional;
        }
        finally
        {
            utilities.exiting( LOGGER, CLASS, "isTransactional()" );    //$NON-NLS-1$
        }
    }

    @Override
    public Connection getConnection()
        throws SQLException
    {
        LogUtilities                utilities       =
                LogUtilities.entering( LOGGER, CLASS, "getConnection()" );  //$NON-NLS-1$

        try
        {
            // This goes through the overridable accessor rather than the field, so a subclass that
            // overrides isAnonymousSupported changes this gate. An unsupported mode yields null
            // rather than an exception, so callers must test the result.
            if (!isAnonymousSupported())
            {
                return null;
            }
            
            Connection  result              =   null;
            
            // Passing anonymous=true with null credentials tells the subclass to open the
            // connection without a user name or password.
            result      =   doGetConnection( true, null, null );
            
            return result;
        }
        finally
        {
            utilities.exiting( LOGGER, CLASS, "getConnection()" ); //$NON-NLS-1$
        }
    }

    @Override
    public Connection getConnection( String userName,
                                     String password )
        throws SQLException
    {
        LogUtilities                utilities =
            LogUtilities.entering( LOGGER, CLASS, "getConnection(String,String)" ); //$NON-NLS-1$

        try
        {
            // The same null-on-unsupported rule as the no-argument form applies, keyed on
            // isAuthenticatedSupported instead.
            if (!isAuthenticatedSupported() )
            {
                return null;
            }
            
            Connection  result              =   null;
            
            // The credentials are passed through without any null check here; anonymous=false
            // marks the call as authenticated.
            result      =   doGetConnection( false, userName, password );
            
            return result;
        }
        finally
        {
            utilities.exiting( LOGGER, CLASS, "getConnection(String,String)" ); //$NON-NLS-1$
        }
    }

    /**
     * This is the single hook both getConnection forms reach, and only after their capability
     * check passes. Name and password are always null when anonymous is true, but the
     * authenticated form can pass nulls too if its caller did.
     */
    protected abstract Connection doGetConnection(  boolean anonymous,
                                                    String name,
                                                    String password )
        throws SQLException;

    @Override
    public String toString()
    {
        // The string is built from the accessors rather than the fields, so it reflects subclass
        // overrides and also logs entry and exit for each accessor. No connection or credential
        // appears in the output.
        StringBuilder               result  =
            new StringBuilder().append( "class=[ " ).append( getClass().getName() ).append( " ]" ) //$NON-NLS-1$ //$NON-NLS-2$
                               .append( ", databaseName=[ " ).append( getDatabaseName() ).append( " ]" ) //$NON-NLS-1$ //$NON-NLS-2$
                               .append( ", transactional=[ " ).append( isTransactional() ).append( " ]" )   //$NON-NLS-1$ //$NON-NLS-2$
                               .append( ", supportsAnon=[ " ).append( isAnonymousSupported() ).append( " ]" )   //$NON-NLS-1$ //$NON-NLS-2$
                               .append( ", supportsAuth=[ " ).append( isAuthenticatedSupported() ).append( " ]" );  //$NON-NLS-1$ //$NON-NLS-2$

        return result.toString();
    }
}
