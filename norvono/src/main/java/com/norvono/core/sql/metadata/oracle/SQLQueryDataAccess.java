/*
 * Adjusts how the columns of Oracle queries map to column schemes. A column whose type name is
 * FLOAT becomes FLOATING_POINT, JDBC DATE and TIME columns become TIMESTAMP, and every other
 * column goes to the default mapping in the superclass. The public constructor binds the native
 * Oracle translator.
 */
package com.norvono.core.sql.metadata.oracle;

import com.norvono.core.CoreUtilities;
import com.norvono.core.sql.metadata.DefaultSQLQueryDataAccess;
import com.norvono.core.sql.metadata.SQLColumnScheme;
import com.norvono.core.sql.translate.NativeOracleTranslator;
import com.norvono.core.sql.translate.SQLTranslator;
import com.norvono.core.util.logging.LogUtilities;

import java.sql.Types;
import java.util.logging.Logger;

public class SQLQueryDataAccess
extends DefaultSQLQueryDataAccess
{
   private static final Class CLASS  = SQLQueryDataAccess.class;
   private static final Logger LOGGER = CoreUtilities.getLogger( CLASS );


   public SQLQueryDataAccess()
   {
      super( NativeOracleTranslator.INSTANCE );
   }

   protected SQLQueryDataAccess( SQLTranslator translator )
   {
      super( translator );
   }

   /**
    * The FLOAT check on the type name runs before the JDBC type is looked at, so an Oracle FLOAT
    * maps to FLOATING_POINT whatever JDBC code the driver reports for it.
    */
   protected SQLColumnScheme getColumnScheme(
         String catalog,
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
            // DATE has no return of its own and falls through into the TIME case, so both return
            // TIMESTAMP; TIMESTAMP itself is left to the superclass.
            case Types.DATE:
               checkpoint.checkpoint( LOGGER );

            case Types.TIME:
               checkpoint.checkpoint( LOGGER );

               return TIMESTAMP;
         }

         checkpoint.checkpoint( LOGGER );
         SQLColumnScheme result =
            super.getColumnScheme( catalog, jdbcDataType, columnTypeName, columnSize, decimalDigits );

         checkpoint.fine( LOGGER, "Returning: ", result );
         return result;
      }
      finally
      {
         checkpoint.exiting( LOGGER, CLASS, "getColumnScheme(...)" );
      }
   }

}
