/*
 * Specialises the default schema metadata access for DB2. It binds the native DB2 translator,
 * records the connection's current schema in the environment properties, and reads a table's
 * identity column from the system catalog. It also infers an identity column from a sequence named
 * after the table, and publishes a fixed, unmodifiable set of column names to exclude by default.
 * Each database method opens its own statement and result set and closes them in a finally block,
 * and each logged method calls the checkpoint's exiting method in a finally block, so exit is
 * logged on returns and exceptions alike.
 */
package com.norvono.core.sql.metadata.db2;

import com.norvono.core.CoreUtilities;
import com.norvono.core.sql.SQLUtilities;
import com.norvono.core.sql.metadata.DefaultSQLSchemaDataAccess;
import com.norvono.core.sql.translate.NativeDB2Translator;
import com.norvono.core.sql.translate.SQLTranslator;
import com.norvono.core.util.logging.LogUtilities;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SQLSchemaDataAccess
extends DefaultSQLSchemaDataAccess
{
   /**
    * Shared by every instance and returned as is by getDefaultExcludedColumns; the unmodifiable
    * wrapper makes any add or remove on it throw UnsupportedOperationException.
    */
   public static final Set DEFAULT_EXCLUDE_COLUMN_SET;

   private static final Class CLASS  = SQLSchemaDataAccess.class;
   private static final Logger LOGGER = CoreUtilities.getLogger( CLASS );

   /**
    * The final field is assigned in the finally block, so it is set on every path out of the
    * initialiser.
    */
   static
   {
      Set set = new HashSet();
      try
      {
         set.add( "ibmqrepVERTIME" );
         set.add( "ibmqrepVERNODE" );
      }
      finally
      {
         DEFAULT_EXCLUDE_COLUMN_SET = Collections.unmodifiableSet( set );
      }
   }

   /**
    * The public constructor binds the native DB2 translator; subclasses can supply another one
    * through the protected constructor.
    */
   public SQLSchemaDataAccess()
   {
      super( NativeDB2Translator.INSTANCE );
   }

   protected SQLSchemaDataAccess( SQLTranslator translator )
   {
      super( translator );
   }

   public Set getDefaultExcludedColumns()
   {
      LogUtilities checkpoint = LogUtilities.entering( LOGGER, CLASS, "getDefaultExcludedColumns()" );
      try
      {
         return DEFAULT_EXCLUDE_COLUMN_SET;
      }
      finally
      {
         checkpoint.exiting( LOGGER, CLASS, "getDefaultExcludedColumns()" );
      }
   }

   /**
    * Adds a currentSchema property to the environment built by the superclass, holding DB2's
    * CURRENT SCHEMA special register read through the one-row sysibm.sysdummy1 table.
    */
   protected Properties getConnectionEnvironment( Connection connection, DatabaseMetaData metaData )
   throws SQLException
   {
      LogUtilities checkpoint = LogUtilities.entering( LOGGER, CLASS, "getConnectionEnvironment(...)" );
      try
      {
         Properties env = super.getConnectionEnvironment( connection, metaData );

         PreparedStatement stmt = null;
         ResultSet rs = null;
         try
         {
            stmt = connection.prepareStatement( "SELECT current schema FROM sysibm.sysdummy1" );
            rs = stmt.executeQuery();
            rs.next();
            String schema = rs.getString( 1 );

            if ( checkpoint.isLoggable( LOGGER, Level.FINER ) )
            {
               checkpoint.finer( LOGGER, "CURRENT SCHEMA: [" + schema + "]" );
            }

            env.setProperty( "currentSchema", schema );
         }
         finally
         {
            // The result set is closed before the statement that produced it.
            SQLUtilities.close( rs );
            SQLUtilities.close( stmt );
         }

         return env;
      }
      finally
      {
         checkpoint.exiting( LOGGER, CLASS, "getConnectionEnvironment(...)" );
      }
   }


   /**
    * The lookup in syscat.columns filters only on schema and table name. It returns null when no
    * column is flagged as identity, and otherwise the name in the first row.
    */
   protected String getIdentityColumnName( Connection connection,
                                           Properties env,
                                           String catalog,
                                           String schema,
                                           String table )
   throws SQLException, NullPointerException
   {
      LogUtilities checkpoint = LogUtilities.entering( LOGGER, CLASS, "getIdentityColumnName(...)" );
      PreparedStatement stmt = null;
      ResultSet rs = null;
      try
      {
         stmt = connection.prepareStatement( "" +
            "SELECT colname FROM syscat.columns WHERE identity='Y' AND tabschema=? AND tabname=?"
         );
         stmt.setString( 1, schema );
         stmt.setString( 2, table );

         rs = stmt.executeQuery();
         if ( !rs.next() )
         {
            return null;
         }

         return rs.getString( 1 );
      }
      finally
      {
         SQLUtilities.close( rs );
         SQLUtilities.close( stmt );
         checkpoint.exiting( LOGGER, CLASS, "getIdentityColumnName(...)" );
      }
   }

   /**
    * Treats the table as having an identity column when a sequence named SEQ_<TABLE>_ID exists in
    * the given schema, and then returns alternativeColumn instead of a catalog name. For table
    * orders the sequence name is SEQ_ORDERS_ID; a count of 0 gives null, any other count gives
    * alternativeColumn. A null table throws NullPointerException from toUpperCase.
    */
   protected String inferIdentityColumn(
      Connection connection,
      Properties env,
      String catalog,
      String schema,
      String table,
      String tableType,
      String alternativeColumn
   )
   throws SQLException
   {
      LogUtilities checkpoint = LogUtilities.entering( LOGGER, CLASS, "inferIdentityColumn(...)" );
      PreparedStatement stmt = null;
      ResultSet rs = null;

      try
      {
         stmt = connection.prepareStatement( "" +
            "SELECT COUNT(*) FROM syscat.sequences WHERE seqschema=? AND seqname=?"
         );

         stmt.setString( 1, schema );
         stmt.setString( 2, "SEQ_" + table.toUpperCase() + "_ID" );

         rs = stmt.executeQuery();
         rs.next();

         if ( rs.getInt( 1 ) == 0 )
         {
            checkpoint.fine( LOGGER, "Returning null" );
            return null;
         }

         checkpoint.fine( LOGGER, "Returning: ", alternativeColumn );
         return alternativeColumn;
      }
      finally
      {
         SQLUtilities.close( rs );
         SQLUtilities.close( stmt );
         checkpoint.exiting( LOGGER, CLASS, "inferIdentityColumn(...)" );
      }
   }
}
