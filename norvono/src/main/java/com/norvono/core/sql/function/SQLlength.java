/*
 * Wraps the single argument of a length function as a SQL fragment that renders through a
 * SQLTranslator. A string argument is turned into a SimpleSQLTextFragment, and a fragment argument
 * is stored by reference. appendSQLText renders the argument first, passes its text to the
 * translator's length and appends the result to the caller's buffer. equals, hashCode and toString
 * all rest on that one argument plus the runtime class.
 */
package com.norvono.core.sql.function;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.SimpleSQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;

public class SQLlength extends com.norvono.core.sql.function.SQLScalarFunction implements SQLTextFragment
{
   /**
    * The only state. Both constructors refuse null, so it is always set once construction
    * succeeds.
    */
   private SQLTextFragment argFragment;
         
   public SQLlength(String arg) throws NullPointerException
   {
      if ( arg != null ) { argFragment = new SimpleSQLTextFragment(arg); }
      else
      { throw new NullPointerException("The specified argument may not be null."); }
   }
   
   public SQLlength(SQLTextFragment arg) throws NullPointerException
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
         // The translator receives already-rendered argument text, so a nested expression is
         // translated before length wraps it.
         sb.append( sqlTranslator.length(arg.getSQLText(sqlTranslator) ) );
         return sb;
      }
      else
      { throw new NullPointerException("Neither of the specified parameters may be null.  " + "stringBuffer=[ " + sb + " ], translator=[ " + sqlTranslator + " ]"); }
   }
      
   /**
    * The getClass test means an SQLlength never equals another function type over the same
    * argument, such as SQLlcase, even though their hashes match.
    */
   public boolean equals(Object other)
   {
      if ( other == null ) { return false; }
      if ( this == other ) { return true; }
      if ( getClass() != other.getClass() ) { return false; }
      SQLlength castObj = (SQLlength)other;
         
      SQLTextFragment thisArgument = this.getArgument();
      SQLTextFragment objArgument  = castObj.getArgument();
      if ( thisArgument == null ? objArgument != null : !thisArgument.equals(objArgument) ) { return false; }
      return true;
   }
   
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
