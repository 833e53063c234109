/*
 * Specialises the default schema metadata access for SQL Server. It binds the native SQL Server
 * translator and finds a table's identity column by joining the syscolumns and sysobjects system
 * tables on their id. The statement and result set are closed in a finally block together with the
 * exit log.
 */
package com.norvono.core.sql.metadata.mssql;

import com.norvono.core.CoreUtilities;
import com.norvono.core.sql.SQLUtilities;
import com.norvono.core.sql.metadata.DefaultSQLSchemaDataAccess;
import com.norvono.core.sql.translate.NativeSQLServerTranslator;
import com.norvono.core.sql.translate.SQLTranslator;
import com.norvono.core.util.logging.LogUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

public class SQLSchemaDataAccess
extends DefaultSQLSchemaDataAccess
{
   private static final Class CLASS  = SQLSchemaDataAccess.class;
   private static final Logger LOGGER = CoreUtilities.getLogger( CLASS );

   /**
    * The public constructor binds the native SQL Server translator; subclasses can pass another
    * through the protected constructor.
    */
   public SQLSchemaDataAccess()
   {
      super( NativeSQLServerTranslator.INSTANCE );
   }

   protected SQLSchemaDataAccess( SQLTranslator translator )
   {
      super( translator );
   }

   /**
    * The table is matched by name alone, so schema, catalog and environment do not narrow the
    * search, and a column qualifies when its status is 128 or more. Returns null when no row
    * matches, otherwise the name in the first row.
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
            "SELECT t1.name"
         +  " FROM syscolumns t1, sysobjects t2"
         +  " WHERE t1.id = t2.id AND t2.name = ? AND t1.status >= 128"
         );

         stmt.setString( 1, table );

         rs = stmt.executeQuery();
         if ( !rs.next() )
         {
            checkpoint.fine( LOGGER, "Returning null" );
            return null;
         }

         String identityColumnName = rs.getString( 1 );

         checkpoint.fine( LOGGER, "Returning: ", identityColumnName );
         return identityColumnName;
      }
      finally
      {
         SQLUtilities.close( rs );
         SQLUtilities.close( stmt );
         checkpoint.exiting( LOGGER, CLASS, "getIdentityColumnName(...)" );
      }
   }
}
