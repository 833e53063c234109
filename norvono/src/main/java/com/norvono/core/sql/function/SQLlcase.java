/*
 * Wraps the single argument of a lowercase function as a SQL fragment. Either constructor ends
 * with one stored SQLTextFragment, and a string is wrapped in SimpleSQLTextFragment first.
 * appendSQLText renders that argument with the given translator, hands its text to the
 * translator's lcase and appends the result. equals and hashCode depend only on the runtime class
 * and the argument.
 */
package com.norvono.core.sql.function;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.SimpleSQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;

public class SQLlcase extends com.norvono.core.sql.function.SQLScalarFunction implements SQLTextFragment
{
   /**
    * Set once by a constructor. It is never null afterwards, since both constructors throw on a
    * null argument.
    */
   private SQLTextFragment argFragment;
         
   public SQLlcase(String arg) throws NullPointerException
   {
      if ( arg != null ) { argFragment = new SimpleSQLTextFragment(arg); }
      else
      { throw new NullPointerException("The specified argument may not be null."); }
   }
   
   public SQLlcase(SQLTextFragment arg) throws NullPointerException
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
         // The argument's text is produced first, so any function nested inside it is rendered
         // through the same translator before lcase receives it.
         sb.append( sqlTranslator.lcase(arg.getSQLText(sqlTranslator) ) );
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
      SQLlcase castObj = (SQLlcase)other;
         
      SQLTextFragment thisArgument = this.getArgument();
      SQLTextFragment objArgument  = castObj.getArgument();
      if ( thisArgument == null ? objArgument != null : !thisArgument.equals(objArgument) ) { return false; }
      return true;
   }
   
   public int hashCode()
   {
      SQLTextFragment thisArgument = this.getArgument();
      // The hash is the argument's hash alone. An SQLlcase and an SQLlength over equal arguments
      // therefore hash alike, and only the class check in equals separates them.
      return ( thisArgument == null ? 0 : thisArgument.hashCode() ); 
   }

   public String toString()
   {
      SQLTextFragment thisArgument = this.getArgument();
      return "class=[ " + getClass().getName() + " ]" + ", argument=[ " + thisArgument + " ]"; 
   }

}
