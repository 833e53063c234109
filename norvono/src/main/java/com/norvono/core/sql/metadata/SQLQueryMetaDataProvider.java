package com.norvono.core.sql.metadata;

import com.norvono.core.CoreUtilities;
import com.norvono.core.security.SecurityUtilities;
import com.norvono.core.spi.AbstractServiceProvider;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ProviderInitializationException;
import com.norvono.core.sql.SQLUtilities;
import com.norvono.core.sql.connect.ConnectionFactory;
import com.norvono.core.sql.dataaccess.DataAccessFactory;
import com.norvono.core.sql.metadata.spi.AbstractSQLMetaDataProvider;
import com.norvono.core.sql.metadata.spi.SQLMetaDataProvider;
import com.norvono.core.sql.query.SQLQueryFactory;
import com.norvono.core.util.logging.LogUtilities;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * PURPOSE: Standard QUERY-based meta-data provider.
 */
public class SQLQueryMetaDataProvider
       extends AbstractSQLMetaDataProvider
       implements SQLMetaDataProvider
{
   //-------------------------------------------------------------------------
   // DEFINITIONS
   //-------------------------------------------------------------------------
   //  final members
   //----------------------
   public static final String QUERY_DATABASE_KEY_BASE = "query-database";
   public static final String QUERY_NAME_KEY_BASE = "query-name";
   public static final String DATA_ACCESS_KEY = "data-access";
   public static final String MAINTAIN_CACHE_KEY = "maintain-cache";

   /**
    * Contains the names of the variables which may be used to perform parameter substitution on the name of a QUERY
    * meta-data object.
    */
   protected static final Set TABLE_SUBSTITUTE_SET;

   private static final Class CLASS = SQLQueryMetaDataProvider.class;
   private static final Logger LOGGER = CoreUtilities.getLogger( CLASS );

   /**
    * The set is wrapped unmodifiable, so callers of getTableNameSubstituteSet share one instance
    * and cannot alter it.
    */
   static
   {
      LogUtilities logUtil = LogUtilities.entering( LOGGER, CLASS, "[static initializer]" );

      Set stSet = null;

      try
      {
         // LinkedHashSet keeps insertion order, so iteration yields query-name before
         // query-database.
         stSet = new LinkedHashSet();

         stSet.add( QUERY_NAME_KEY_BASE );
         stSet.add( QUERY_DATABASE_KEY_BASE );
      }
      finally
      {
         TABLE_SUBSTITUTE_SET = Collections.unmodifiableSet( stSet );

         logUtil.exiting( LOGGER, CLASS, "[static initializer]" );
      }
   }

   //----------------------
   //  instance members
   //----------------------
   private SQLQueryDataAccess dataAccess;

   //-------------------------------------------------------------------------
   // INITIALIZATION
   //-------------------------------------------------------------------------
   /**
    * Creates the provider with the default data-access implementation.
    *
    * @throws IllegalStateException if no data-access implementation could be found.
    */
   public SQLQueryMetaDataProvider()
   {
      LogUtilities logUtil = LogUtilities.entering( LOGGER, CLASS, "SQLQueryMetaDataProvider()", this );

      try
      {
         // The default data access is resolved here so that initializing with null properties
         // still leaves a usable data access. Configured properties replace it later.
         dataAccess = (SQLQueryDataAccess)DataAccessFactory.getDataAccess( SQLQueryDataAccess.class );

         if ( logUtil.isLoggable( LOGGER, Level.FINE ) ) logUtil.fine( LOGGER, "Data Access: " + dataAccess );

         // A missing implementation fails construction rather than surfacing later as a
         // NullPointerException in doGetTable.
         if ( dataAccess == null )
         {
            throw new IllegalStateException( "The data-access implementation for '" + SQLQueryDataAccess.class.getName() + "' could not be found." );
         }
      }
      finally
      {
         logUtil.exiting( LOGGER, CLASS, "SQLQueryMetaDataProvider()" );
      }
   }

   //-------------------------------------------------------------------------
   // PUBLIC METHODS -- Leveraged from superclass
   //-------------------------------------------------------------------------
   //  ACCESSORS
   //----------------------
   @Override
   protected Set getTableNameSubstituteSet()
   {
      LogUtilities logUtil = LogUtilities.entering( LOGGER, CLASS, "getTableNameSubstituteSet()", this );

      try
      {
         if ( logUtil.isLoggable( LOGGER, Level.FINEST ) ) logUtil.finest( LOGGER, "Returning: " + TABLE_SUBSTITUTE_SET );

         // The same shared, unmodifiable instance is returned on every call.
         return TABLE_SUBSTITUTE_SET;
      }
      finally
      {
         logUtil.exiting( LOGGER, CLASS, "getTableNameSubstituteSet()" );
      }
   }

   //-------------------------------------------------------------------------
   // ServiceProvider INTERFACE METHODS -- Leveraged from superclass
   //-------------------------------------------------------------------------
   //  INITIALIZATION
   //----------------------
   @Override
   protected void doInitialize( String pstrInitParam )
      throws ProviderInitializationException
   {
      LogUtilities logUtil = LogUtilities.entering( LOGGER, CLASS, "doInitialize(String)", this );

      try
      {
         if ( logUtil.isLoggable( LOGGER, Level.FINER ) ) logUtil.finer( LOGGER, "Init Parameter: " + pstrInitParam );

         /*
          * If null init parameter, call generic version...
          */
         if ( pstrInitParam == null )
         {
            // The cast selects the Properties overload. A bare null would be ambiguous between the
            // two doInitialize methods.
            doInitialize( (Properties)null );
         }
         else
         {
            /*
             * Parse configuration if specified...
             */
            try
            {
               // Any failure here is wrapped again with the raw init parameter in the message.
               // This includes a ProviderInitializationException thrown by the Properties
               // overload.
               Properties prop = AbstractServiceProvider.parseConfiguration( pstrInitParam, true );

               if ( logUtil.isLoggable( LOGGER, Level.FINER ) ) logUtil.finer( LOGGER, "Init Properties: " + prop );

               doInitialize( prop );
            }
            catch( Exception e )
            {
               throw new ProviderInitializationException( "Failed to initialize.  initParameter=[ " + pstrInitParam + " ]", e );
            }
         }
      }
      finally
      {
         logUtil.exiting( LOGGER, CLASS, "doInitialize(String)" );
      }
   }

   /**
    * Initializes the provider once from the given properties.
    *
    * @param propProperties configuration properties; may be null.
    *
    * @throws IllegalStateException if the provider was already initialized.
    * @throws ProviderInitializationException if initialization fails.
    */
   public void initialize( Properties propProperties )
      throws IllegalStateException, ProviderInitializationException
   {
      LogUtilities logUtil = LogUtilities.entering( LOGGER, CLASS, "initialize(Properties)", this );

      try
      {
         if ( logUtil.isLoggable( LOGGER, Level.FINER ) ) logUtil.finer( LOGGER, "Init Properties: " + propProperties );

         // The check, initialization and mark run as one step under the monitor, so two concurrent
         // callers cannot both pass assertNotInitialized. If doInitialize throws, markInitialized
         // is skipped and initialize may be called again.
         synchronized ( monitor )
         {
            assertNotInitialized();

            doInitialize( propProperties );

            markInitialized();
         }
      }
      finally
      {
         logUtil.exiting( LOGGER, CLASS, "initialize(Properties)" );
      }
   }

   /**
    * Initializes the name support, the data-access implementation and the cache setting.
    *
    * @param propProperties configuration properties; if null, only the name support is initialized.
    *
    * @throws ProviderInitializationException if initialization fails.
    */
   protected void doInitialize( Properties propProperties )
      throws ProviderInitializationException
   {
      LogUtilities logUtil = LogUtilities.entering( LOGGER, CLASS, "doInitialize(Properties)", this );

      try
      {
         if ( logUtil.isLoggable( LOGGER, Level.FINER ) ) logUtil.finer( LOGGER, "Init Properties: " + propProperties );

         /*
          * Without properties only the name support is initialized...
          */
         if ( propProperties == null )
         {
            // With no properties, the data access set by the constructor and the current cache
            // setting are left unchanged.
            initializeNameSupport( null );

         }
         else
         {
            try
            {
               /*
                * Let the superclass initialize the instance, then initialize locally.
                */
               initializeNameSupport( propProperties );

               //----------------
               //  data access
               //----------------
               String strDataAccess = propProperties.getProperty( DATA_ACCESS_KEY );

               logUtil.fine( LOGGER, "Data Access Class: ", strDataAccess );

               // An absent key falls back to the factory default, which replaces the instance
               // created by the constructor.
               if ( strDataAccess == null )
               {
                  logUtil.checkpoint( LOGGER );

                  dataAccess = (SQLQueryDataAccess)DataAccessFactory.getDataAccess( SQLQueryDataAccess.class );
               }
               else
               {
                  logUtil.checkpoint( LOGGER );

                  // The named class needs an accessible no-argument constructor and must implement
                  // SQLQueryDataAccess. Otherwise the resulting ClassNotFoundException,
                  // instantiation error or ClassCastException is wrapped below.
                  dataAccess = (SQLQueryDataAccess)Class.forName( strDataAccess ).newInstance();
               }

               logUtil.fine( LOGGER, "Data Access: ", dataAccess );

               //----------------
               //  keep cache
               //----------------
               String strKeepCache = propProperties.getProperty( MAINTAIN_CACHE_KEY );

               logUtil.fine( LOGGER, "CONFIG: ", MAINTAIN_CACHE_KEY, "=", strKeepCache );

               // Caching stays on unless the key is present and parses to false.
               boolean bKeepCache = true;

               if ( strKeepCache != null )
               {
                  // Boolean.valueOf gives true only for "true". For example " TRUE " gives true,
                  // while "yes", "1" or an empty value all give false.
                  bKeepCache = Boolean.valueOf( strKeepCache.trim().toLowerCase() ).booleanValue();
               }

               logUtil.fine( LOGGER, "Keeping Cache: ", bKeepCache );

               setKeepingCache( bKeepCache );
            }
            /*
             * Don't re-wrap...
             */
            catch( ProviderInitializationException e )
            {
               // Rethrown as is, so a failure from initializeNameSupport is not wrapped a second
               // time by the generic handler.
               throw e;
            }
            catch( Exception e )
            {
               throw new ProviderInitializationException( "Failed to initialize.", e );
            }
         }
      }
      finally
      {
         logUtil.exiting( LOGGER, CLASS, "doInitialize(Properties)" );
      }
   }

   //-------------------------------------------------------------------------
   // MetaDataProvider INTERFACE METHODS -- Leveraged from superclass
   //-------------------------------------------------------------------------
   /**
    * Performs a lookup for a QUERY meta-data object. A meta-data object is located by obtaining the names of the
    * QUERY and the DATABASE with which the QUERY is associated from the input "name". If no database name could be
    * derived from the input name, then the "default" database name will be used when resolving a database connection.
    *
    * @param pName the processed name carrying the query and database substitutes.
    *
    * @return null if no table for the given name could be found. Note that null is returned if a connection to the
    *         database could not be obtained and/or the related query was not found.
    * @throws com.norvono.core.spi.ProviderImplementationException
    *          WHEN: if an exception occurs while trying to reverse-engineer the query meta-data. This exception is
    *          typically wrapping an SQLException.
    */
   @Override
   protected SQLTableMetaData doGetTable( ProcessedName pName )
      throws ProviderImplementationException
   {
      LogUtilities logUtil = LogUtilities.entering( LOGGER, CLASS, "doGetTable(ProcessedName)", this );

      try
      {
         /*
          * Determine the query.  If null, abort the operation immediately.
          */
         String strDbName    = pName.getSubstitute( QUERY_DATABASE_KEY_BASE );
         // Either substitute may be null when the processed name does not carry it.
         String strQueryName = pName.getSubstitute( QUERY_NAME_KEY_BASE );

         // The query is resolved by name before any connection is requested, so an unknown query
         // never costs a connection.
         String strQuery = SQLQueryFactory.getQuery( strQueryName );

         if ( logUtil.isLoggable( LOGGER, Level.FINE ) )
         {
            logUtil.fine( LOGGER, "DATABASE / QUERY NAME = ", strDbName, " / ", strQueryName );
            logUtil.fine( LOGGER, "QUERY = ", strQuery );
         }

         // An unknown query yields null, not an exception, and no connection is opened.
         if ( strQuery == null )
         {
            logUtil.checkpoint( LOGGER );
            logUtil.fine( LOGGER, "Returning: null" );

            return null;
         }

         /*
          * Get a connection for the meta-data lookup...
          */
         if ( strDbName == null )
         {
            // A name without a database substitute is looked up against the connection named
            // "default".
            logUtil.checkpoint( LOGGER );

            //----------------
            // Null DB to use default DB for Query...
            //----------------
            strDbName = "default";
         }

         SQLTableMetaData md = null;

         Connection cnCon = null;

         try
         {
            try
            {
               // The connection is requested under the current user's security context, so the
               // lookup sees that user's database access.
               cnCon = ConnectionFactory.getConnection( strDbName, SecurityUtilities.getCurrentUserContext() );
            }
            catch( SQLException e )
            {
               logUtil.checkpoint( LOGGER );

               if ( logUtil.isLoggable( LOGGER, Level.FINE ) )
               {
                  logUtil.fine( LOGGER, "Failed to get connection: dbName=[ ", strDbName, " ], exception=[ ", e, " ]" );
                  logUtil.fine( LOGGER, "Returning: null" );
               }

               // Failure to connect is reported as "not found" (null), not thrown. Only
               // SQLExceptions from the lookup itself become ProviderImplementationException.
               return null;
            }

            logUtil.finer( LOGGER, "Obtained Connection: " + ( cnCon != null ) );

            /* If unable to get a connection, abort the look-up... */
            if ( cnCon == null )
            {
               logUtil.checkpoint( LOGGER );

               if ( logUtil.isLoggable( LOGGER, Level.FINE ) )
               {
                  logUtil.fine( LOGGER, "Unable to get connection: dbName=[ ", strDbName, " ]" );
                  logUtil.fine( LOGGER, "Returning: null" );
               }

               // A null connection is treated the same as a failed one.
               return null;
            }

            /*
             * The query is wrapped in parens to be used as a table expression.
             */
            String strQueryMask = "(" + strQuery + ")";

            /*
             * Perform the meta-data lookup...
             */
            md = dataAccess.getTable( cnCon, strQueryMask, strQuery );

            if ( logUtil.isLoggable( LOGGER, Level.FINEST ) ) logUtil.finest( LOGGER, "Returning: ", md );

            // The data access result is returned unchanged and may itself be null.
            return md;
         }
         catch( SQLException e )
         {
            // Only SQLException is wrapped here; other runtime exceptions from the lookup pass
            // through unchanged.
            throw new ProviderImplementationException( e );
         }
         finally
         {
            // Runs on every exit after the connection request, including the early null returns
            // and the exception path.
            SQLUtilities.close( cnCon );
         }
      }
      finally
      {
         logUtil.exiting( LOGGER, CLASS, "doGetTable(ProcessedName)" );
      }
   }
}
