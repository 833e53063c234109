/*
 * Builds a MIN aggregate over one column expression as a SQL fragment. Every constructor forwards
 * to SQLAggregateFunction, and the flagless forms pass false for distinct. appendSQLText renders
 * the inherited column expression through the translator, then appends the translator's min output
 * for that text and the inherited distinct flag.
 */
package com.norvono.core.sql.function;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;

public class SQLmin extends com.norvono.core.sql.function.SQLAggregateFunction implements SQLTextFragment
{
   /**
    * Without an explicit flag, the aggregate is built with distinct set to false.
    */
   public SQLmin(String arg) throws NullPointerException
   { this(false, arg); }
      
   public SQLmin(boolean distinctClauseSpecified, String arg)
   throws NullPointerException
   { super(distinctClauseSpecified, arg); }   

   public SQLmin(SQLTextFragment arg)
   throws NullPointerException
   { this(false, arg); }   

   public SQLmin(boolean distinctClauseSpecified, SQLTextFragment arg)
   throws NullPointerException
   { super(distinctClauseSpecified, arg); }

   public StringBuffer appendSQLText(StringBuffer sb, SQLTranslator sqlTranslator)
   throws NullPointerException
   {
      if ( sb != null && sqlTranslator != null )
      {
         // The argument is rendered first. If that throws, nothing has been appended to the
         // buffer.
         SQLTextFragment arg = getColumnExpression();
         String argStr = arg.getSQLText(sqlTranslator);
         sb.append( sqlTranslator.min(this.isDistinct(), argStr) );
         return sb;
      }
      else
      { throw new NullPointerException("Neither of the specified parameters may be null.  " + "stringBuffer=[ " + sb + " ], translator=[ " + sqlTranslator + " ]"); }
   }
}
