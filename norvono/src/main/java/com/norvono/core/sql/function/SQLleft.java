/*
 * Models a left-substring call with two arguments, a column expression and the count of characters
 * to return, as a SQL fragment. Four constructors cover each string/fragment mix: strings are
 * wrapped in SimpleSQLTextFragment and fragments are kept by reference. appendSQLText renders both
 * arguments through the same translator and passes them, column first, to the translator's left,
 * then appends what it returns. equals, hashCode and toString work on the two arguments through
 * the getters.
 */
package com.norvono.core.sql.function;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.SimpleSQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;

public class SQLleft extends com.norvono.core.sql.function.SQLScalarFunction implements SQLTextFragment
{
   /**
    * Column expression, never null after construction.
    */
   private SQLTextFragment argFragment1; 
   /**
    * Length expression, kept as a fragment rather than a number. This class checks no range, so a
    * value such as "-1" is accepted as is.
    */
   private SQLTextFragment argFragment2; 
   
   /**
    * Both strings are checked before either field is set. The message shows both values, so the
    * null one is visible.
    */
   public SQLleft(String column, String returnLength) throws NullPointerException
   {
      if ( column != null && returnLength != null )
      {
         //Get SQLTextFragment representation of String arguments.
         argFragment1 = new SimpleSQLTextFragment(column);
         argFragment2 = new SimpleSQLTextFragment(returnLength);
      }
      else
      { throw new NullPointerException("Neither of the specified arguments may be null.  " + "literalArg1=[ " + column + " ], literalArg2=[ " + returnLength + " ]"); }
   }

   public SQLleft(String column, SQLTextFragment returnLength) throws NullPointerException
   {
      if ( column != null && returnLength != null )
      {
         //Get SQLTextFragment representation of String arguments.
         argFragment1 = new SimpleSQLTextFragment(column);
         this.argFragment2 = returnLength;
      }
      else
      { throw new NullPointerException("Neither of the specified arguments may be null.  " + "literalArg1=[ " + column + " ], arg2=[ " + returnLength + " ]"); }   
   }

   public SQLleft(SQLTextFragment column, String returnLength) throws NullPointerException
   {
      if ( column != null && returnLength != null )
      {
         this.argFragment1 = column;
         argFragment2 = new SimpleSQLTextFragment(returnLength);
      }
      else
      { throw new NullPointerException("Neither of the specified arguments may be null.  " + "arg1=[ " + column + " ], literalArg2=[ " + returnLength + " ]"); }   
   }

   /**
    * Both fragments are stored by reference, with no wrapping.
    */
   public SQLleft(SQLTextFragment column, SQLTextFragment returnLength) throws NullPointerException
   {
      if ( column != null && returnLength != null )
      { 
         this.argFragment1 = column;
         this.argFragment2 = returnLength; 
      }
      else
      { throw new NullPointerException("Neither of the specified argument" + "s" +
                                         "may be null.  " + "arg1=[ " + column + " ], arg2=[ " + returnLength + " ]"); }   
   }
   
   public SQLTextFragment getArgument1()
   { return this.argFragment1; }
   
   public SQLTextFragment getArgument2()
   { return this.argFragment2; }

   public StringBuffer appendSQLText(StringBuffer sb, SQLTranslator sqlTranslator)
   throws NullPointerException
   {
      if ( sb != null && sqlTranslator != null )
      {
         SQLTextFragment arg1 = getArgument1();
         SQLTextFragment arg2 = getArgument2();
         // Order matters here: the column text is the first argument to left and the length text
         // the second.
         sb.append( sqlTranslator.left( 
				             arg1.getSQLText(sqlTranslator),
                             arg2.getSQLText(sqlTranslator) ) );
         return sb;
      }
      else
      { throw new NullPointerException("Neither of the specified parameters may be null.  " + "stringBuffer=[ " + sb + " ], translator=[ " + sqlTranslator + " ]"); }
   }
      
   /**
    * Equal only for the exact same runtime class with pairwise-equal arguments. A null argument
    * matches only null.
    */
   public boolean equals(Object other)
   {
      if ( other == null ) { return false; }
      if ( this == other ) { return true; }
      if ( getClass() != other.getClass() ) { return false; }
      SQLleft castObj = (SQLleft)other;
         
      SQLTextFragment thisArgument1 = this.getArgument1();
      SQLTextFragment thisArgument2 = this.getArgument2();
      SQLTextFragment objArgument1  = castObj.getArgument1();
      SQLTextFragment objArgument2  = castObj.getArgument2();
      if ( thisArgument1 == null ? objArgument1 != null : !thisArgument1.equals(objArgument1) ) { return false; }
      if ( thisArgument2 == null ? objArgument2 != null : !thisArgument2.equals(objArgument2) ) { return false; }
      return true;
   }
   
   /**
    * XOR of the two argument hashes, with 0 for null. Equal hashes cancel: if both fragments hash
    * to 7, the result is 0.
    */
   public int hashCode()
   {
      SQLTextFragment thisArgument1 = this.getArgument1();
      SQLTextFragment thisArgument2 = this.getArgument2();
      return ( ( thisArgument1 == null ? 0 : thisArgument1.hashCode() ) ^
			   ( thisArgument2 == null ? 0 : thisArgument2.hashCode() ) );
   }

   public String toString()
   {
      SQLTextFragment thisArgument1 = this.getArgument1();
      SQLTextFragment thisArgument2 = this.getArgument2();
      return "class=[ " + getClass().getName() + " ]" + ", argument1=[ " + thisArgument1 + " ], argument2=[ " + thisArgument2 + " ]"; 
   }
}
