/*
 * Builds a MAX aggregate over one column expression as a SQL fragment. The constructors only
 * forward a distinct flag and the argument to SQLAggregateFunction, with false as the flag when
 * none is given. appendSQLText takes the inherited column expression, renders it with the
 * translator and appends what the translator's max returns for that text and the inherited
 * distinct flag.
 */
package com.norvono.core.sql.function;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;

public class SQLmax extends com.norvono.core.sql.function.SQLAggregateFunction implements SQLTextFragment
{
   /**
    * Defaults the distinct flag to false, i.e. MAX without DISTINCT.
    */
   public SQLmax(String arg) throws NullPointerException
   { this(false, arg); }
      
   public SQLmax(boolean distinctClauseSpecified, String arg)
   throws NullPointerException
   { super(distinctClauseSpecified, arg); }   

   public SQLmax(SQLTextFragment arg)
   throws NullPointerException
   { this(false, arg); }   

   public SQLmax(boolean distinctClauseSpecified, SQLTextFragment arg)
   throws NullPointerException
   { super(distinctClauseSpecified, arg); }

   public StringBuffer appendSQLText(StringBuffer sb, SQLTranslator sqlTranslator)
   throws NullPointerException
   {
      if ( sb != null && sqlTranslator != null )
      {
         // The column expression is rendered with the same translator before max is called, so
         // nested expressions are translated consistently.
         SQLTextFragment arg = getColumnExpression();
         String argStr = arg.getSQLText(sqlTranslator);
         sb.append( sqlTranslator.max(this.isDistinct(), argStr) );
         return sb;
      }
      else
      { throw new NullPointerException("Neither of the specified parameters may be null.  " + "stringBuffer=[ " + sb + " ], translator=[ " + sqlTranslator + " ]"); }
   }
}
