package com.norvono.core.sql.connect;

import com.norvono.core.CoreUtilities;
import com.norvono.core.security.TransientCipher;
import com.norvono.core.security.UserContext;
import com.norvono.core.security.auth.LoginCredentials;
import com.norvono.core.sql.connect.spi.ConnectionBuilder;
import com.norvono.core.util.logging.LogUtilities;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * This class provides connections for a specific database.  It is required
 * that the specified connection builders will all connect to the same database
 * as specified by the base name.  This class handles the failover between
 * connection builders and provides decent error handling.
 * 
 * @see com.norvono.core.sql.connect.ConnectionFactory
 * @see com.norvono.core.sql.connect.Connector
 * @see com.norvono.core.sql.connect.spi.ConnectionBuilder
 */

public final class ConnectionSource
implements
    Serializable
{
    /**
     * Class reference used for logging.
     */
    private static final Class CLASS = ConnectionSource.class;

    /**
     * Standard logger reference.
     */
    private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);

    //--------------------------------------------------------------------------
    //  INSTANCE FIELDS.
    //--------------------------------------------------------------------------

    /**
     * This field stores the database name (i.e., base name) for these
     * connection builders.
     */
    private String databaseName;

    /**
     * This field stores the connection builders that we can use to obtain
     * connections.
     */
    private List connBuilders;

    //--------------------------------------------------------------------------
    //  CONSTRUCTOR.
    //--------------------------------------------------------------------------

    /**
     * Constructor that specifies the database name and the connection builders
     * for the database.  The connection builders are storing in order of
     * preference.  Connections are first attempted using the first builder in
     * the list.  If a builder does not provide a connection, then the next in
     * the succession is tried.  If none of the builders provides a
     * connection, then an SQLException is thrown.
     * 
     * @param   connBuilders
     * 			The connection builders, in order of preference, to be used
     * 			when trying to obtain connections to the specified database.
     * 			This parameter may not be null (but may be empty).
     * 
     * @throws 	IllegalArgumentException
     * 			This exception is thrown if the specified database name
     * 			does not match one of the builders.
     */

    ConnectionSource ( String dbName, List connBuilders )
    {
    	// The list is kept by reference, and its order is the order of preference for every
    	// getConnection call below. Every builder must report exactly dbName (String.equals, so
    	// case matters). An empty list is accepted, and so is a null dbName with an empty list. A
    	// non-empty list with a null dbName always fails, because equals(null) is false. If
    	// validation throws, the fields are already assigned but the object is never returned to
    	// the caller.
    	LogUtilities log = LogUtilities.entering( LOGGER, CLASS, "ConnectionSource(String,List)" );
    	
        try
        {
	        //
	        // Save the passed values.
	        //
	
	        this.databaseName = dbName;
	        // The list is not copied. Builders added to it later are never checked against dbName.
	        this.connBuilders = connBuilders;
	
	        //
	        // Make sure all the connection builders are the expected databases.
	        //
	        
	        Iterator iterator = this.connBuilders.iterator();
	        ConnectionBuilder builder;
	        
	        // An empty list passes this check. Afterwards supports() returns false and every
	        // getConnection variant throws SQLException.
	        while ( iterator.hasNext() )
	        {
	            builder = ( ConnectionBuilder )iterator.next();
	            
	            // A builder whose getDatabaseName() returns null fails here with
	            // NullPointerException rather than IllegalArgumentException.
	            if ( ! builder.getDatabaseName().equals( dbName ) )
	            {
	            	throw new IllegalArgumentException(
	            	        "The specified database name does not match at " +
	            	        "least one of the specified builders." +
	            	        "  dbName=[ " + dbName + " ]" +
	            	        ", builderName=[ " + builder.getDatabaseName() + " ]" +
	            	        ", builders=[ " + this.connBuilders + " ]"
	            	        );
	            }
	        }
        }
        finally
        {
        	// Runs on both the normal and the IllegalArgumentException path, so every entering log
        	// is paired with an exiting log.
        	log.exiting( LOGGER, CLASS, "ConnectionSource(String,List)" );
        }
    }

    //--------------------------------------------------------------------------
    //  PUBLIC METHODS.
    //--------------------------------------------------------------------------

    /**
     * This method returns the name of the underlying database for these
     * connection builders.
     * 
     * @return	Returns the name of the underlying database.  The returned
     * 			value should never be null.
     */

    public String getDatabaseName()
    {
    	LogUtilities log = LogUtilities.entering( LOGGER, CLASS, "getDatabaseName()" );
        
    	try
    	{
        	return (this.databaseName);
    	}
    	finally
    	{
    		log.exiting( LOGGER, CLASS, "getDatabaseName()" );
    	}
    }

    //--------------------------------------------------------------------------

    /**
     * This method returns whether the connection builders can provide the
     * specified type of connection.
     * 
     * @param   transactional
     * 			This argument specifies whether we want a transactional
     * 			connection.
     * @param   anonymous
     * 			This argument specifies whether we want a connection using a
     * 			well defined user context.
     * 
     * @return  Returns whether or not the connection builders can provide the
     * 			specified type of connection.
     */

    public boolean supports( Boolean transactional, Boolean anonymous )
    {
    	// A null argument means either value is acceptable. For example, supports(null, null) is
    	// true for any non-empty list, and supports(TRUE, null) is true if any builder is
    	// transactional. Only the first builder that passes both filters matters, so the answer is
    	// true as soon as one builder fits.
    	LogUtilities log = LogUtilities.entering( LOGGER, CLASS, "supports(Boolean,Boolean)" );
        
    	try
    	{
            //
            // Determine if any of our builders support the request.
            //
            
            Iterator iterator = this.connBuilders.iterator();
            ConnectionBuilder builder;
            
            while ( iterator.hasNext() )
            {
                builder = ( ConnectionBuilder )iterator.next();
                
                // A non-null transactional must match the builder exactly. A transactional builder
                // never satisfies FALSE.
                if ( ( transactional != null ) &&
                        ( transactional.booleanValue() != builder.isTransactional() )
                   )
                {
                    continue;
                }
            
                // TRUE checks anonymous support and FALSE checks authenticated support. The two
                // capabilities are independent, so one builder may satisfy both.
                if ( ( anonymous != null ) &&
                        ( anonymous.booleanValue() ?
                          ( ! builder.isAnonymousSupported() ) :
                          ( ! builder.isAuthenticatedSupported() )
                        )
                   )
                {
                    continue;
                }
                
                //
                // If we get to this point, we can support a request.
                //
                
                return ( true );
            }
            
            //
            // If we get to this point, we could not support the request.
            //
            
            return( false );
    	}
    	finally
    	{
    		log.exiting( LOGGER, CLASS, "supports(Boolean,Boolean)" );
    	}
    }

    //--------------------------------------------------------------------------

    /**
     * This method will return an anonymous connection to the underlying
     * database.
     * <p>
     * The connection builders that support anonymous connections are tried in
     * order until one of them provides a connection.
     * 
     * @return   Returns the database connection.  The returned value should
     *          never be null.
     *          
     * @throws  SQLException
     *          This exception is thrown if the
     *          specified connection could not be obtained as required.
     */

    public Connection getConnection()
    throws
        SQLException
    {
    	// Only anonymous support filters the builders here; the transactional type is ignored. A
    	// builder that returns null passes the request to the next one. An SQLException thrown by
    	// a builder ends the search immediately, and later builders are not tried.
    	LogUtilities log = LogUtilities.entering( LOGGER, CLASS, "getConnection()" );
        
    	try
    	{
    		Connection connection = null;

	        //
	        // Determine if any of our builders support the request.
	        //
	        
	        Iterator iterator = this.connBuilders.iterator();
	        ConnectionBuilder builder;
	        
	        // The search stops at the first non-null connection, so later builders are never
	        // asked.
	        while ( ( iterator.hasNext() ) && ( connection == null ) )
	        {
	            builder = ( ConnectionBuilder )iterator.next();
	            
	            if ( ! builder.isAnonymousSupported() )
	            {
	                continue;
	            }
	            
	            connection = builder.getConnection();
	        }
	        
	        // Reached with null for an empty list, for a list with no anonymous builder, or when
	        // every eligible builder returned null.
	        if ( connection == null )
	        {
	        	throw new SQLException(
						"Failed to connect via any of the defined connection builders." +
		        		"  connBuilders=[ " + connBuilders + " ]"
						);
	        }
	        else
	        {
	        	return( connection );
	        }
    	}
    	finally
    	{
    		log.exiting( LOGGER, CLASS, "getConnection()" );
    	}
    }

    //--------------------------------------------------------------------------

    /**
     * This method will return an anonymous connection to the underlying
     * database.
     * <p>
     * The connection builders that support anonymous connections and match
     * the requested transactional type are tried in order until one of them
     * provides a connection.
     * 
     * @param   transactional
     *          This argument specifies whether we want a transactional
     *          connection.
     * 
     * @return  Returns the database connection.  The returned value should
     *          never be null.
     *          
     * @throws  SQLException
     *          This exception is thrown if the
     *          specified connection could not be obtained as required.
     */

    public Connection getConnection( boolean transactional )
    throws
        SQLException
    {
    	// The builder's transactional flag must equal the request exactly. With
    	// transactional=false, a list holding only transactional builders always ends in
    	// SQLException.
    	LogUtilities log = LogUtilities.entering( LOGGER, CLASS, "getConnection(boolean)" );
        
    	try
    	{
    		Connection connection = null;

	        //
	        // Determine if any of our builders support the request.
	        //
	        
	        Iterator iterator = this.connBuilders.iterator();
	        ConnectionBuilder builder;
	        
	        while ( ( iterator.hasNext() ) && ( connection == null ) )
	        {
	            builder = ( ConnectionBuilder )iterator.next();
	            
	            if ( builder.isTransactional() != transactional )
	            {
	                continue;
	            }
	            
	            if ( ! builder.isAnonymousSupported() )
	            {
	                continue;
	            }
	            
	            connection = builder.getConnection();
	        }
	        
	        if ( connection == null )
	        {
	        	throw new SQLException(
						"Failed to connect via any of the defined connection builders." +
		        		"  connBuilders=[ " + connBuilders + " ]" +
		        		", transactional=[ " + transactional + " ]"
						);
	        }
	        else
	        {
	        	return( connection );
	        }
    	}
    	finally
    	{
    		log.exiting( LOGGER, CLASS, "getConnection(boolean)" );
    	}
    }

    //--------------------------------------------------------------------------

    /**
     * This method will return a connection to the underlying database with
     * the requested credentials.  The user context may be null, in which case
     * an anonymous connection is obtained.
     * 
     * @param   userContext
     *          This argument provides the user context for this connection.
     * 
     * @throws  SQLException
     *          This exception is thrown if the
     *          specified connection could not be obtained as required.
     *            
     * @see com.norvono.core.sql.connect.spi.ConnectionBuilder
     * @see com.norvono.core.security.UserContext
     */

    public Connection getConnection(
        UserContext                 userContext
    )
    throws
        SQLException
    {
    	// Falls back to an anonymous connection in two cases: when userContext is null, and when
    	// the context holds no credentials for this database's security domain. The security
    	// domain is looked up from the database name, not from the builders.
    	LogUtilities log = LogUtilities.entering( LOGGER, CLASS, "getConnection(UserContext)" );
    	
    	try
    	{
            //
            // If the user context is null, then we obtain an anonymous
            // connection.
            //
    
            if ( userContext == null )
            {
            	log.checkpoint( LOGGER );
                return( this.getConnection() );
            }
    
            //
            // Obtain the context information required to create a connection.
            //
    
            log.checkpoint( LOGGER );

            //
            // Determine the security domain that we are for.
            //
            
            String securityDomain =
            	ConnectionFactory.getSecurityDomain( this.getDatabaseName() );

            //
            // Determine the credentials for that security domain.
            //
            
            LoginCredentials credentials =
            	userContext.getLoginCredentials( securityDomain );
            	
            // A user with no credentials for this domain is not an error. That user silently gets
            // the anonymous connection, with the same builder filtering as getConnection().
            if ( credentials == null )
            {
            	log.checkpoint( LOGGER );
            	log.fine( LOGGER, "No credentials for security domain: " + securityDomain );
            	return( this.getConnection() );
            }
            
            //
            // Get the username and password and try to get the connection.
            //
            
        	log.checkpoint( LOGGER );
        	log.fine( LOGGER, "Found credentials for security domain: " + securityDomain );

        	String userName = credentials.getUserName();
        	// Decryption happens before the inner try. If it throws, there is no array to erase,
        	// and the outer finally still logs the exit.
        	char[] password = TransientCipher.decryptText64(
        			credentials.getEncryptedPassword() );
        	
        	try
        	{
        		//
        		// The extra block allows us to erase the password when done.
        		//
        		
	        	return( this.getConnection( userName, new String( password ) ) );
        	}
        	finally
        	{
        		// Runs whether the delegate returns a connection or throws, so the decrypted
        		// characters are overwritten in both cases.
        		TransientCipher.eraseText( password );
        	}
    	}
    	finally
    	{
    		log.exiting( LOGGER, CLASS, "getConnection(UserContext)" );
    	}
    }

    //--------------------------------------------------------------------------

    /**
     * This method will return a connection to the underlying database with
     * the requested credentials.  The user context may be null, in which case
     * an anonymous connection is obtained.
     * 
     * @param   userContext
     *          This argument provides the user context for this connection.
     * @param   transactional
     *          This argument specifies whether we want a transactional
     *          connection.
     * 
     * @throws  SQLException
     *          This exception is thrown if the
     *          specified connection could not be obtained as required.
     *            
     * @see com.norvono.core.sql.connect.spi.ConnectionBuilder
     * @see com.norvono.core.security.UserContext
     */

    public Connection getConnection(
        UserContext                 userContext,
        boolean                     transactional
    )
    throws
        SQLException
    {
    	// Same fallback rules as getConnection(UserContext), but each path also requires the
    	// builder's transactional flag to equal the argument.
    	LogUtilities log = LogUtilities.entering( LOGGER, CLASS, "getConnection(UserContext,boolean)" );
    	
    	try
    	{
            //
            // If the user context is null, then we obtain an anonymous
            // connection.
            //
    
            if ( userContext == null )
            {
            	log.checkpoint( LOGGER );
                return( this.getConnection( transactional ) );
            }
    
            //
            // Obtain the context information required to create a connection.
            //
    
            log.checkpoint( LOGGER );

            //
            // Determine the security domain that we are for.
            //
            
            String securityDomain =
            	ConnectionFactory.getSecurityDomain( this.getDatabaseName() );

            //
            // Determine the credentials for that security domain.
            //
            
            LoginCredentials credentials =
            	userContext.getLoginCredentials( securityDomain );
            	
            // The fallback keeps the requested transactional type rather than accepting any
            // anonymous builder.
            if ( credentials == null )
            {
            	log.checkpoint( LOGGER );
            	log.fine( LOGGER, "No credentials for security domain: " + securityDomain );
            	return( this.getConnection( transactional ) );
            }
            
            //
            // Get the username and password and try to get the connection.
            //
            
        	log.checkpoint( LOGGER );
        	log.fine( LOGGER, "Found credentials for security domain: " + securityDomain );

        	String userName = credentials.getUserName();
        	char[] password = TransientCipher.decryptText64(
        			credentials.getEncryptedPassword() );
        	
        	try
        	{
        		//
        		// The extra block allows us to erase the password when done.
        		//
        		
	        	return( this.getConnection(
	        			userName, new String( password ), transactional ) );
        	}
        	finally
        	{
        		TransientCipher.eraseText( password );
        	}
    	}
    	finally
    	{
    		log.exiting( LOGGER, CLASS, "getConnection(UserContext,boolean)" );
    	}
    }

    //--------------------------------------------------------------------------

    /**
     * This method will return a connection to the underlying database where the
     * caller provides the user name and password.
     * 
     * @param	userName
     * 			This argument provides the user name to use for obtaining
     * 			the connection.
     * @param	password
     * 			This argument provides the password to use for obtaining
     * 			the connection.
     * 
     * @return   Returns the database connection.  The returned value should
     *          never be null.
     *          
     * @throws  SQLException
     *          This exception is thrown if the
     *          specified connection could not be obtained as required.
     */

    public Connection getConnection(
        String                      userName,
        String                      password
    )
    throws
        SQLException
    {
    	// Only builders that support authenticated connections are tried. Anonymous-only builders
    	// are skipped even if they could connect.
    	LogUtilities log = LogUtilities.entering( LOGGER, CLASS, "getConnection(String,String)" );
        
    	try
    	{
    		Connection connection = null;

	        //
	        // Determine if any of our builders support the request.
	        //
	        
	        Iterator iterator = this.connBuilders.iterator();
	        ConnectionBuilder builder;
	        
	        while ( ( iterator.hasNext() ) && ( connection == null ) )
	        {
	            builder = ( ConnectionBuilder )iterator.next();
	            
	            if ( ! builder.isAuthenticatedSupported() )
	            {
	                continue;
	            }
	            
	            // The same user name and password are offered to each eligible builder in list
	            // order, until one returns a non-null connection.
	            connection = builder.getConnection( userName, password );
	        }
	        
	        if ( connection == null )
	        {
	        	throw new SQLException(
						"Failed to connect via any of the defined connection builders." +
		        		"  connBuilders=[ " + connBuilders + " ]"
						);
	        }
	        else
	        {
	        	return( connection );
	        }
    	}
    	finally
    	{
    		log.exiting( LOGGER, CLASS, "getConnection(String,String)" );
    	}
    }

    //--------------------------------------------------------------------------

    /**
     * This method will return a connection to the underlying database where the
     * caller provides the user name and password.
     * 
     * @param   userName
     *          This argument provides the user name to use for obtaining
     *          the connection.
     * @param   password
     *          This argument provides the password to use for obtaining
     *          the connection.
     * @param   transactional
     *          This argument specifies whether we want a transactional
     *          connection.
     * 
     * @return   Returns the database connection.  The returned value should
     *          never be null.
     *          
     * @throws  SQLException
     *          This exception is thrown if the
     *          specified connection could not be obtained as required.
     */

    public Connection getConnection(
        String                      userName,
        String                      password,
        boolean                     transactional
    )
    throws
        SQLException
    {
    	// Both filters apply: exact transactional match and authenticated support. The failure
    	// message does not include the transactional flag or the user name.
    	LogUtilities log = LogUtilities.entering( LOGGER, CLASS, "getConnection(String,String,boolean)" );
        
    	try
    	{
    		Connection connection = null;

	        //
	        // Determine if any of our builders support the request.
	        //
	        
	        Iterator iterator = this.connBuilders.iterator();
	        ConnectionBuilder builder;
	        
	        while ( ( iterator.hasNext() ) && ( connection == null ) )
	        {
	            builder = ( ConnectionBuilder )iterator.next();
	            
	            if ( builder.isTransactional() != transactional )
	            {
	                continue;
	            }
	            
	            if ( ! builder.isAuthenticatedSupported() )
	            {
	                continue;
	            }
	            
	            connection = builder.getConnection( userName, password );
	        }

	        if ( connection == null )
	        {
	        	throw new SQLException(
						"Failed to connect via any of the defined connection builders." +
		        		"  connBuilders=[ " + connBuilders + " ]"
						);
	        }
	        else
	        {
	        	return( connection );
	        }
    	}
    	finally
    	{
    		log.exiting( LOGGER, CLASS, "getConnection(String,String,boolean)" );
    	}
    }

    //--------------------------------------------------------------------------
    //  OVERRIDDEN OBJECT METHODS.
    //--------------------------------------------------------------------------

    /**
     * 
     * {@inheritDoc}
     * 
     */
    
    public String toString()
    {
        StringBuffer string = new StringBuffer();
        
        string.append( "class=[ " + this.getClass().getName() + " ]" );
        string.append( ", databaseName=[ " + this.getDatabaseName() + " ]" );
        // Uses the list's own toString(), so the output shows each builder's toString() in
        // preference order.
        string.append( ", connBuilders=[ " + this.connBuilders + " ]" );
        
        return( string.toString() );
    }
}
