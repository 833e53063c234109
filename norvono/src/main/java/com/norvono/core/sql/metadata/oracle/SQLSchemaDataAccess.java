/*
 * Adapts the default schema metadata access to Oracle, chiefly so that a synonym can be described
 * like the object it points to. resolveTable follows a chain of synonyms through all_synonyms and
 * DatabaseMetaData.getTables until it reaches an object that is not a synonym, and stores that
 * object's catalog, schema, name and type in the environment properties. isView, getPrimaryKey and
 * getColumnsMetaData read those properties back whenever the type they receive is SYNONYM, so
 * resolveTable must have run on the same Properties first. The class also maps FLOAT and DATE/TIME
 * column types and infers an identity column from a SEQ_<TABLE>_ID sequence, following synonyms to
 * reach it.
 */
package com.norvono.core.sql.metadata.oracle;

import com.norvono.core.CoreUtilities;
import com.norvono.core.sql.SQLUtilities;
import com.norvono.core.sql.metadata.DefaultSQLSchemaDataAccess;
import com.norvono.core.sql.metadata.SQLColumnScheme;
import com.norvono.core.sql.translate.NativeOracleTranslator;
import com.norvono.core.sql.translate.SQLTranslator;
import com.norvono.core.util.logging.LogUtilities;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;
import java.util.SortedMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SQLSchemaDataAccess
extends DefaultSQLSchemaDataAccess
{
   private static final Class CLASS  = SQLSchemaDataAccess.class;
   private static final Logger LOGGER = CoreUtilities.getLogger( CLASS );

   /**
    * The public constructor binds the native Oracle translator; subclasses can supply another
    * through the protected constructor.
    */
   public SQLSchemaDataAccess()
   {
      super( NativeOracleTranslator.INSTANCE );
   }

   protected SQLSchemaDataAccess( SQLTranslator translator )
   {
      super( translator );
   }


   /**
    * Leaves the environment untouched unless tableType is SYNONYM in any case; a null tableType
    * throws NullPointerException. For a synonym it loops: one all_synonyms lookup gives the owner
    * and name of the target, then getTables gives the target's type, and the loop repeats while
    * that type is exactly SYNONYM. Each query must yield exactly one row per step, or
    * IllegalArgumentException is thrown. Example: APP.ORDERS_SYN pointing to SALES.ORDERS, which
    * getTables reports as TABLE, leaves resolvedTableSchema SALES, resolvedTable ORDERS and
    * resolvedTableType TABLE.
    */
   protected void resolveTable( Connection   connection,
                                DatabaseMetaData metaData,
                                Properties       env,
                                String           catalog,
                                String           schema,
                                String           table,
                                String           tableType )
   throws SQLException
   {
      LogUtilities checkpoint = LogUtilities.entering( LOGGER, CLASS, "resolveTable(...)" );
      try
      {
         checkpoint.fine( LOGGER, "Table Type: " + tableType );

         // NOT a synonym...
         if ( !tableType.equalsIgnoreCase( "SYNONYM" ) )
         {
            checkpoint.checkpoint( LOGGER );
            return;
         }

         checkpoint.checkpoint( LOGGER );
         ResultSet resultSet = null;
         PreparedStatement stmt = null;
         try
         {
            // Prepared once and re-executed with new parameters on each step of the chain.
            stmt = connection.prepareStatement( "SELECT table_owner, table_name FROM all_synonyms WHERE owner=? AND synonym_name=?" );

            // The starting values serve only to show in the error messages where the chain began.
            final String startSchema    = schema;
            final String startTable     = table;
            final String startTableType = tableType;

            // Oracle stores unquoted names in upper case in its dictionary views, so the inputs
            // are upper-cased before the first lookup; names read back from the dictionary later
            // are used as returned.
            tableType = tableType.toUpperCase();
            schema    = schema.toUpperCase();
            table     = table.toUpperCase();

            while ( tableType.equals( "SYNONYM" ) )
            {
               if ( checkpoint.isLoggable( LOGGER, Level.FINE ) )
               {
                  checkpoint.fine( LOGGER, "Resolving synonym with table schema / name / type: "
                        + schema + " / " + table + " / " + tableType );
               }
               stmt.setString( 1, schema );
               stmt.setString( 2, table );
               resultSet = stmt.executeQuery();

               // should NOT happen...
               if ( !resultSet.next() )
               {
                  checkpoint.checkpoint( LOGGER );
                  throw new IllegalArgumentException(
                      "Failed to find specified synonym."
                    + "  schema=[ " + schema + " ]"
                    + ", table=[ " + table + " ]"
                    + ", tableType=[ " + tableType + " ]"
                    + ", startSchema=[ " + startSchema + " ]"
                    + ", startTable=[ " + startTable + " ]"
                    + ", startType=[ " + startTableType + " ]"
                  );
               }

               checkpoint.checkpoint( LOGGER );
               // From here on schema and table name the synonym's target, so the error messages
               // below report the target, not the synonym.
               schema = resultSet.getString( 1 );
               table  = resultSet.getString( 2 );

               // should NOT have more then one...
               if ( resultSet.next() )
               {
                  checkpoint.checkpoint( LOGGER );
                  throw new IllegalArgumentException(
                      "Found more then one synonym for table/schema."
                    + "  schema=[ " + schema + " ]"
                    + ", table=[ " + table + " ]"
                    + ", tableType=[ " + tableType + " ]"
                    + ", startSchema=[ " + startSchema + " ]"
                    + ", startTable=[ " + startTable + " ]"
                    + ", startType=[ " + startTableType + " ]"
                  );
               }

               checkpoint.checkpoint( LOGGER );
               // Closed before resultSet is reused for getTables. getTables treats schema and
               // table as LIKE patterns, so their wildcard characters are escaped first. The null
               // type array asks for every type.
               resultSet.close();
               resultSet = null;

               // see if table still a synonym?
               String escape = metaData.getSearchStringEscape();
               resultSet = metaData.getTables( catalog, escapeLike( schema, escape ),
                                               escapeLike( table, escape ), null );
               // should NOT happen...
               if ( !resultSet.next() )
               {
                  checkpoint.checkpoint( LOGGER );
                  throw new IllegalArgumentException(
                      "Failed to find referenced table for synonym."
                    + "  schema=[ " + schema + " ]"
                    + ", table=[ " + table + " ]"
                    + ", startSchema=[ " + startSchema + " ]"
                    + ", startTable=[ " + startTable + " ]"
                    + ", startType=[ " + startTableType + " ]"
                  );
               }

               checkpoint.checkpoint( LOGGER );
               // Column 4 of a getTables result is TABLE_TYPE; if it is still SYNONYM the loop
               // follows the next link, otherwise it ends.
               tableType = resultSet.getString( 4 );

               // should NOT also find synonym...
               if ( resultSet.next() )
               {
                  checkpoint.checkpoint( LOGGER );
                  throw new IllegalArgumentException(
                      "Found more than one referenced table for synonym."
                    + "  schema=[ " + schema + " ]"
                    + ", table=[ " + table + " ]"
                    + ", startSchema=[ " + startSchema + " ]"
                    + ", startTable=[ " + startTable + " ]"
                    + ", startType=[ " + startTableType + " ]"
                  );
               }

               // Closing and nulling here lets resultSet take the next all_synonyms result and
               // keeps the finally block from closing a stale one.
               resultSet.close();
               resultSet = null;
            }

            checkpoint.checkpoint( LOGGER );
            // The statement is closed as soon as the chain is resolved, and nulling it stops the
            // finally block from closing it again.
            stmt.close();
            stmt = null;

            if ( checkpoint.isLoggable( LOGGER, Level.FINE ) )
            {
               checkpoint.fine( LOGGER, "Resolved table catalog / schema / name / type: " + catalog
                                      + " / " + schema + " / " + table + " / " + tableType );
            }

            // Properties rejects null values, so each value is stored only when non-null; a null
            // catalog leaves resolvedTableCatalog unset and later reads of it return null.
            if ( catalog != null )
            {
               env.setProperty( "resolvedTableCatalog", catalog );
            }

            if ( schema != null )
            {
               env.setProperty( "resolvedTableSchema", schema );
            }

            if ( table != null )
            {
               env.setProperty( "resolvedTable", table );
            }

            if ( tableType != null )
            {
               env.setProperty( "resolvedTableType", tableType );
            }
         }
         finally
         {
            // Both are closed on every path, including the exceptions thrown inside the loop.
            SQLUtilities.close( stmt );
            SQLUtilities.close(resultSet);
         }
      }
      finally
      {
         checkpoint.exiting( LOGGER, CLASS, "resolveTable(...)" );
      }
   }

   /**
    * Same mapping as the Oracle query data access class: type name FLOAT gives FLOATING_POINT
    * before the JDBC type is checked, DATE falls through into TIME and both give TIMESTAMP, and
    * everything else, TIMESTAMP included, goes with env and schema to the superclass.
    */
   protected SQLColumnScheme
   getColumnScheme(Properties env,
                   String catalog,
                   String schema,
                   int    jdbcDataType,
                   String columnTypeName,
                   int    columnSize,
                   int    decimalDigits)
   {
      LogUtilities checkpoint = LogUtilities.entering( LOGGER, CLASS, "getColumnScheme(...)" );
      try
      {
         // special handling for oracle type: 'FLOAT'
         if ( (columnTypeName != null) && columnTypeName.equalsIgnoreCase( "FLOAT" ) )
         {
            checkpoint.checkpoint( LOGGER );

            checkpoint.fine( LOGGER, "Returning: FLOATING_POINT" );
            return FLOATING_POINT;
         }

         // special handling for oracle date/time
         switch ( jdbcDataType )
         {
            case Types.DATE:
               checkpoint.checkpoint( LOGGER );

            case Types.TIME:
               checkpoint.checkpoint( LOGGER );

               checkpoint.fine( LOGGER, "Returning: TIMESTAMP" );
               return TIMESTAMP;
         }

         checkpoint.checkpoint( LOGGER );
         SQLColumnScheme result =
            super.getColumnScheme(env, catalog, schema, jdbcDataType, columnTypeName, columnSize, decimalDigits);

         checkpoint.fine( LOGGER, "Returning: " + result );
         return result;
      }
      finally
      {
         checkpoint.exiting( LOGGER, CLASS, "getColumnScheme(...)" );
      }
   }

   /**
    * Looks for an object named SEQ_<TABLE>_ID in the given schema and follows synonyms until it
    * reaches a sequence. The left outer join gives one row per object, with the target owner and
    * name filled in only when the object is a synonym. Returns alternativeColumn when a sequence
    * is reached, otherwise null. Example: table orders in schema APP gives APP.SEQ_ORDERS_ID; if
    * that is a synonym for IDS.SEQ_ORDERS_ID, a SEQUENCE, the second pass sets countOfSequence to
    * 1 and alternativeColumn is returned.
    */
   protected String
   inferIdentityColumn(Connection connection,
                       Properties env,
                       String     catalog,
                       String     schema,
                       String     table,
                       String     tableType,
                       String     alternativeColumn)
   throws SQLException
   {
      LogUtilities checkpoint = LogUtilities.entering( LOGGER, CLASS, "inferIdentityColumn(...)" );
      PreparedStatement stmt = null;
      ResultSet rs = null;
      try
      {
         stmt = connection.prepareStatement( "" +
            "SELECT t1.object_type, t2.table_owner, t2.table_name"
         +  " FROM all_objects t1 LEFT OUTER JOIN all_synonyms t2 ON t1.owner = t2.owner AND t1.object_name = t2.synonym_name"
         +  " WHERE t1.owner = ?"
         +  " AND t1.object_name = ? "
         );

         final String startSchema   = schema;

         tableType = tableType.toUpperCase();
         schema    = schema.toUpperCase();
         table     = table.toUpperCase();

         // Built from the upper-cased table name, so table orders gives SEQ_ORDERS_ID; a null
         // schema, table or tableType throws NullPointerException from toUpperCase above.
         final String startSequence = "SEQ_" + table + "_ID";

         String sequence = startSequence;
         // countOfSequence becomes 1 only when a SEQUENCE is found; countOfSynonyms tells whether
         // the current name was reached by following a synonym.
         int countOfSequence = 0;
         int countOfSynonyms = 0;
         while ( true )
         {
            if ( checkpoint.isLoggable( LOGGER, Level.FINE ) )
            {
               checkpoint.fine( LOGGER, "Resolving sequence with schema / name: " + schema
                                      + " / " + sequence );
            }
            stmt.setString( 1, schema );
            stmt.setString( 2, sequence );

            rs = stmt.executeQuery();
            // query returns NO results?  this is a safe exit point...
            if ( !rs.next() )
            {
               checkpoint.checkpoint( LOGGER );

               // this is NOT okay if we were already using synonyms...
               if ( countOfSynonyms > 0 )
               {
                  throw new IllegalArgumentException(
                      "Failed to find synonym."
                    + "  schema=[ " + schema + " ]"
                    + ", sequenceName=[ " + sequence + " ]"
                    + ", startSchema=[ " + startSchema + " ]"
                    + ", startSequence=[ " + startSequence + " ]"
                  );
               }
               // With no synonym followed, a missing object just means there is no such sequence,
               // and the method returns null.
               break;
            }

            checkpoint.checkpoint( LOGGER );
            String objectType = rs.getString( 1 );
            String targetSchema = rs.getString( 2 );
            String targetName = rs.getString( 3 );
            // Closed right away so the same statement can run again on the next pass; nulling it
            // keeps the finally block from closing it twice.
            rs.close();
            rs = null;

            // should ONLY work for SEQUENCE/SYNONYM...
            if ( objectType.equals( "SEQUENCE" ) )
            {
               countOfSequence = 1;

               if ( checkpoint.isLoggable( LOGGER, Level.FINE ) )
               {
                  checkpoint.fine( LOGGER, "Found target sequence."
                                         + "  schema=[ " + schema + " ]"
                                         + ", sequenceName=[ " + sequence + " ]"
                                         + ", startSchema=[ " + startSchema + " ]"
                                         + ", startSequence=[ " + startSequence + " ]" );
               }

               break;
            }

            // must be synonym...
            if ( !objectType.equals( "SYNONYM" ) )
            {
               // Any other object type under that name is logged and ends the search with
               // countOfSequence still 0, so null is returned.
               checkpoint.warning( LOGGER, "Found object with target sequence name"
                                         + " that is neither a sequence nor a synonym."
                                         + "  objectType=[ " + objectType + " ]"
                                         + ", sequenceName=[ " + sequence + " ]"
                                         + ", schema=[ " + schema + " ]"
                                         + ", startSequence=[ " + startSequence + " ]"
                                         + ", startSchema=[ " + startSchema + " ]" );
               break;
            }

            // Moves on to the synonym's target, whose owner and name are used exactly as
            // all_synonyms returns them.
            schema = targetSchema;
            sequence = targetName;
            countOfSynonyms++;
         }

         checkpoint.fine( LOGGER, "SEQUENCE COUNT: " + countOfSequence );
         // Still 0 when the search ended on a missing object or on an object that is neither a
         // sequence nor a synonym.
         if ( countOfSequence == 0 )
         {
            checkpoint.checkpoint( LOGGER );
            checkpoint.fine( LOGGER, "Returning: null" );
            return null;
         }

         checkpoint.checkpoint( LOGGER );
         checkpoint.fine( LOGGER, "Returning: " + alternativeColumn );
         return alternativeColumn;
      }
      finally
      {
         SQLUtilities.close( rs );
         SQLUtilities.close( stmt );
         checkpoint.exiting( LOGGER, CLASS, "inferIdentityColumn(...)" );
      }
   }

   /**
    * For a synonym, asks the superclass about the object resolveTable stored in env instead of the
    * synonym itself. Any other type goes straight to the superclass with the arguments unchanged.
    * If resolveTable has not run on this env, the resolved values are all null.
    */
   protected boolean isView( Connection connection,
                             Properties env,
                             String     catalog,
                             String     schema,
                             String     table,
                             String     tableType )
   {
      LogUtilities checkpoint = LogUtilities.entering( LOGGER, CLASS, "isView(...)" );
      try
      {
         checkpoint.fine( LOGGER, "Table Type: " + tableType );

         // NOT a synonym...
         if ( !tableType.equalsIgnoreCase( "SYNONYM" ) )
         {
            checkpoint.checkpoint( LOGGER );
            return super.isView( connection, env, catalog, schema, table, tableType );
         }

         // use the table stored by resolveTable(...)
         checkpoint.checkpoint( LOGGER );
         // These property names must match the ones written by resolveTable.
         String resolvedCatalog   = env.getProperty( "resolvedTableCatalog" );
         String resolvedSchema    = env.getProperty( "resolvedTableSchema" );
         String resolvedTable     = env.getProperty( "resolvedTable" );
         String resolvedTableType = env.getProperty( "resolvedTableType" );

         if ( checkpoint.isLoggable( LOGGER, Level.FINE ) )
         {
            checkpoint.fine( LOGGER, "Resolved table catalog / schema / name / type: " + resolvedCatalog
                                   + " / " + resolvedSchema + " / " + resolvedTable + " / " + resolvedTableType );
         }

         return super.isView( connection, env, resolvedCatalog, resolvedSchema, resolvedTable, resolvedTableType );
      }
      finally
      {
         checkpoint.exiting( LOGGER, CLASS, "isView(...)" );
      }
   }

   /**
    * Same redirection as isView: for a synonym the primary key is looked up on the resolved target
    * read from env, while map, connection and metaData are passed through unchanged.
    */
   protected String getPrimaryKey( SortedMap        map,
                                   Connection       connection,
                                   DatabaseMetaData metaData,
                                   Properties       env,
                                   String           catalog,
                                   String           schema,
                                   String           table,
                                   String           tableType )
   throws SQLException
   {
      LogUtilities checkpoint = LogUtilities.entering( LOGGER, CLASS, "getPrimaryKey(...)" );
      try
      {
         checkpoint.fine( LOGGER, "Table Type: " + tableType );

         // NOT a synonym...
         if ( !tableType.equalsIgnoreCase( "SYNONYM" ) )
         {
            checkpoint.checkpoint( LOGGER );
            return super.getPrimaryKey( map, connection, metaData, env, catalog, schema, table, tableType );
         }

         // use the table stored by resolveTable(...)
         checkpoint.checkpoint( LOGGER );
         String resolvedCatalog   = env.getProperty( "resolvedTableCatalog" );
         String resolvedSchema    = env.getProperty( "resolvedTableSchema" );
         String resolvedTable     = env.getProperty( "resolvedTable" );
         String resolvedTableType = env.getProperty( "resolvedTableType" );

         if ( checkpoint.isLoggable( LOGGER, Level.FINE ) )
         {
            checkpoint.fine( LOGGER, "Resolved table catalog / schema / name / type: " + resolvedCatalog
                                   + " / " + resolvedSchema + " / " + resolvedTable + " / " + resolvedTableType );
         }

         return super.getPrimaryKey( map, connection, metaData, env,
                                     resolvedCatalog, resolvedSchema, resolvedTable, resolvedTableType );
      }
      finally
      {
         checkpoint.exiting( LOGGER, CLASS, "getPrimaryKey(...)" );
      }
   }

   /**
    * Same redirection again, so for a synonym the column metadata describes the resolved target
    * rather than the synonym.
    */
   protected ResultSet getColumnsMetaData( Connection       connection,
                                           DatabaseMetaData metaData,
                                           Properties       env,
                                           String           catalog,
                                           String           schema,
                                           String           table,
                                           String           tableType )
   throws SQLException
   {
      LogUtilities checkpoint = LogUtilities.entering( LOGGER, CLASS, "getColumnMetaData(...)" );
      try
      {
         checkpoint.fine( LOGGER, "Table Type: " + tableType );

         // NOT a synonym...
         if ( !tableType.equalsIgnoreCase( "SYNONYM" ) )
         {
            checkpoint.checkpoint( LOGGER );
            return super.getColumnsMetaData( connection, metaData, env, catalog, schema, table, tableType );
         }

         // use the table stored by resolveTable(...)
         checkpoint.checkpoint( LOGGER );
         String resolvedCatalog   = env.getProperty( "resolvedTableCatalog" );
         String resolvedSchema    = env.getProperty( "resolvedTableSchema" );
         String resolvedTable     = env.getProperty( "resolvedTable" );
         String resolvedTableType = env.getProperty( "resolvedTableType" );

         if ( checkpoint.isLoggable( LOGGER, Level.FINE ) )
         {
            checkpoint.fine( LOGGER, "Resolved table catalog / schema / name / type: " + resolvedCatalog
                                   + " / " + resolvedSchema + " / " + resolvedTable + " / " + resolvedTableType );
         }

         return super.getColumnsMetaData( connection, metaData, env,
                                          resolvedCatalog, resolvedSchema, resolvedTable, resolvedTableType );
      }
      finally
      {
         checkpoint.exiting( LOGGER, CLASS, "getColumnMetaData(...)" );
      }
   }

}
