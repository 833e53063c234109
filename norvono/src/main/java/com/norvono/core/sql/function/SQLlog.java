/*
 * Wraps the single argument of a logarithm function as a SQL fragment. Both constructors store the
 * argument as a SQLTextFragment, wrapping a string in SimpleSQLTextFragment. appendSQLText first
 * renders the argument with the caller's translator, then appends whatever the translator's log
 * builds from that text. Equality and hashing use only the runtime class and the argument.
 */
package com.norvono.core.sql.function;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.SimpleSQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;

public class SQLlog extends com.norvono.core.sql.function.SQLScalarFunction implements SQLTextFragment
{
   /**
    * Never null after a constructor returns, because a null argument throws before assignment.
    */
   private SQLTextFragment argFragment;
         
   public SQLlog(String arg) throws NullPointerException
   {
      if ( arg != null ) { argFragment = new SimpleSQLTextFragment(arg); }
      else
      { throw new NullPointerException("The specified argument may not be null."); }
   }
   
   public SQLlog(SQLTextFragment arg) throws NullPointerException
   {
      if ( arg != null ) { this.argFragment = arg; }
      else
      { throw new NullPointerException("The specified argument may not be null."); }
   }

   public SQLTextFragment getArgument()
   { return this.argFragment; }

   public StringBuffer appendSQLText(StringBuffer sb, SQLTranslator sqlTranslator)
   throws NullPointerException
   {
      if ( sb != null && sqlTranslator != null )
      {
         SQLTextFragment arg = getArgument();
         // Rendering the argument with the same translator keeps nested expressions consistent
         // with the outer call. If that rendering throws, nothing is appended.
         sb.append( sqlTranslator.log(arg.getSQLText(sqlTranslator) ) );
         return sb;
      }
      else
      { throw new NullPointerException("Neither of the specified parameters may be null.  " + "stringBuffer=[ " + sb + " ], translator=[ " + sqlTranslator + " ]"); }
   }
      
   public boolean equals(Object other)
   {
      if ( other == null ) { return false; }
      if ( this == other ) { return true; }
      if ( getClass() != other.getClass() ) { return false; }
      SQLlog castObj = (SQLlog)other;
         
      SQLTextFragment thisArgument = this.getArgument();
      SQLTextFragment objArgument  = castObj.getArgument();
      if ( thisArgument == null ? objArgument != null : !thisArgument.equals(objArgument) ) { return false; }
      return true;
   }
   
   /**
    * The hash comes from the argument alone. Two SQLlog objects over equal fragments hash alike,
    * as equals requires.
    */
   public int hashCode()
   {
      SQLTextFragment thisArgument = this.getArgument();
      return ( thisArgument == null ? 0 : thisArgument.hashCode() ); 
   }

   public String toString()
   {
      SQLTextFragment thisArgument = this.getArgument();
      return "class=[ " + getClass().getName() + " ]" + ", argument=[ " + thisArgument + " ]"; 
   }

}
