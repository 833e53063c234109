/*
 * Wraps the single argument of a left-trim function as a SQL fragment. Either constructor ends
 * with one non-null SQLTextFragment: a string is wrapped in SimpleSQLTextFragment and a fragment
 * is stored by reference. appendSQLText renders the argument with the caller's translator, passes
 * that text to the translator's ltrim and appends the result, returning the same buffer. equals
 * and hashCode depend only on the runtime class and the argument.
 */
package com.norvono.core.sql.function;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.SimpleSQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;

public class SQLltrim extends SQLScalarFunction implements SQLTextFragment
{
   /**
    * The only field. It is never null once construction succeeds, since both constructors throw on
    * null.
    */
   private SQLTextFragment argFragment;

   public SQLltrim(String arg) throws NullPointerException
   {
      if ( arg != null ) { argFragment = new SimpleSQLTextFragment(arg); }
      else
      {
         throw new NullPointerException("The specified argument may not be null.");
      }
   }

   public SQLltrim(SQLTextFragment arg) throws NullPointerException
   {
      if ( arg != null )
      {
         this.argFragment = arg;
      }
      else
      {
         throw new NullPointerException("The specified argument may not be null.");
      }
   }

   public SQLTextFragment getArgument()
   {
      return this.argFragment;
   }

   /**
    * Checks both parameters before touching the buffer. On success it returns the same buffer it
    * was given, so calls can be chained.
    */
   public StringBuffer appendSQLText( StringBuffer sb, SQLTranslator sqlTranslator )
      throws NullPointerException
   {
      if ( sb != null && sqlTranslator != null )
      {
         SQLTextFragment arg = getArgument();
         // The argument is rendered with the same translator first, so nested fragments use it
         // too.
         sb.append( sqlTranslator.ltrim( arg.getSQLText( sqlTranslator ) ) );
         return sb;
      }
      else
      {
         throw new NullPointerException(
            "Neither of the specified parameters may be null.  " + "stringBuffer=[ "
               + sb + " ], translator=[ " + sqlTranslator + " ]"
         );
      }
   }

   public boolean equals( Object other)
   {
      if ( other == null )
      {
         return false;
      }
      if ( this == other )
      {
         return true;
      }
      if ( !( getClass() == other.getClass() ) )
      {
         return false;
      }
      SQLltrim castObj = (SQLltrim) other;

      SQLTextFragment thisArgument = this.getArgument();
      SQLTextFragment objArgument = castObj.getArgument();
      // The negated form means the same as in the sibling classes: null matches only null,
      // otherwise the argument's equals decides.
      if ( !( thisArgument == null ? objArgument == null : thisArgument.equals( objArgument ) ) )
      {
         return false;
      }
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
