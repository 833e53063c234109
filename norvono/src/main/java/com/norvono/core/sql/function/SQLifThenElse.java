/*
 * Represents a three-part conditional SQL expression (a condition, a value when it holds and a
 * value when it does not) as a fragment that renders itself through a SQLTranslator. Eight
 * constructors accept every mix of raw strings and existing fragments. Strings are wrapped in
 * SimpleSQLTextFragment, so all three arguments are stored alike as SQLTextFragment. appendSQLText
 * asks each argument for its text from the same translator, then lets the translator's ifThenElse
 * combine the three strings, and appends the result. equals, hashCode and toString all read the
 * arguments through the getters.
 */
package com.norvono.core.sql.function;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.SimpleSQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;

public class SQLifThenElse extends com.norvono.core.sql.function.SQLScalarFunction implements SQLTextFragment
{
   /**
    * Condition fragment, set once in a constructor. Every constructor throws before assigning when
    * any argument is null, so this field and the two below are never null afterwards.
    */
   private SQLTextFragment argFragment1; 
   /**
    * Fragment used as the result when the condition holds.
    */
   private SQLTextFragment argFragment2; 
   /**
    * Fragment used as the result when the condition does not hold.
    */
   private SQLTextFragment argFragment3; 
   
   /**
    * All-string form: each string becomes its own SimpleSQLTextFragment. All three are
    * null-checked before any field is assigned, so a failure leaves no half-built object. The
    * message prints all three values so the null one stands out, e.g. literalArg2=[ null ].
    */
   public SQLifThenElse(String conditionalStatement, String resultExpressionIfTrue, String resultExpressionIfFalse)
   throws NullPointerException
   {
      if ( conditionalStatement != null && resultExpressionIfTrue != null && resultExpressionIfFalse != null )
      {
         //Get SQLTextFragment representation of String arguments.
         argFragment1 = new SimpleSQLTextFragment(conditionalStatement);
         argFragment2 = new SimpleSQLTextFragment(resultExpressionIfTrue);
         argFragment3 = new SimpleSQLTextFragment(resultExpressionIfFalse);
      }
      else
      { throw new NullPointerException("None of the specified arguments may be null.  " + "literalArg1=[ " + conditionalStatement + " ], literalArg2=[ " + resultExpressionIfTrue + " ], literalArg3=[ " + resultExpressionIfFalse + " ]"); }
   }

   /**
    * The mixed forms below share one pattern: a fragment argument is stored by reference, the same
    * object the caller passed, while each string argument is wrapped. In the exception text, "arg"
    * labels a fragment parameter and "literalArg" labels a string one.
    */
   public SQLifThenElse(SQLTextFragment conditionalStatement, String resultExpressionIfTrue, String resultExpressionIfFalse)
   throws NullPointerException
   {
      if ( conditionalStatement != null && resultExpressionIfTrue  != null && resultExpressionIfFalse != null )
      {
         //Get SQLTextFragment representation of String arguments, and set value.
         this.argFragment1 = conditionalStatement;
         argFragment2 = new SimpleSQLTextFragment(resultExpressionIfTrue);
         argFragment3 = new SimpleSQLTextFragment(resultExpressionIfFalse);
      }
      else
      { throw new NullPointerException("None of the specified arguments may be null.  " + "arg1=[ " + conditionalStatement + " ], literalArg2=[ " + resultExpressionIfTrue + " ], literalArg3=[ " + resultExpressionIfFalse + " ]"); }   
   }

   public SQLifThenElse(String conditionalStatement, SQLTextFragment resultExpressionIfTrue, String resultExpressionIfFalse)
   throws NullPointerException
   {
      if ( conditionalStatement != null && resultExpressionIfTrue  != null && resultExpressionIfFalse != null )
      {
         //Get SQLTextFragment representation of String arguments, and set value.
         argFragment1 = new SimpleSQLTextFragment(conditionalStatement);
         this.argFragment2 = resultExpressionIfTrue;
         argFragment3 = new SimpleSQLTextFragment(resultExpressionIfFalse);
      }
      else
      { throw new NullPointerException("None of the specified arguments may be null.  " + "literalArg1=[ " + conditionalStatement + " ], arg2=[ " + resultExpressionIfTrue + " ], literalArg3=[ " + resultExpressionIfFalse + " ]"); }   
   }
   
   public SQLifThenElse(String conditionalStatement, String resultExpressionIfTrue, SQLTextFragment resultExpressionIfFalse)
   throws NullPointerException
   {
      if ( conditionalStatement != null && resultExpressionIfTrue  != null && resultExpressionIfFalse != null )
      {
         //Get SQLTextFragment representation of String arguments, and set value.
         argFragment1 = new SimpleSQLTextFragment(conditionalStatement);
         argFragment2 = new SimpleSQLTextFragment(resultExpressionIfTrue);
         this.argFragment3 = resultExpressionIfFalse;
      }
      else
      { throw new NullPointerException("None of the specified arguments may be null.  " + "literalArg1=[ " + conditionalStatement + " ], literalArg2=[ " + resultExpressionIfTrue + " ], arg3=[ " + resultExpressionIfFalse + " ]"); }   
   }

   public SQLifThenElse(String conditionalStatement, SQLTextFragment resultExpressionIfTrue, SQLTextFragment resultExpressionIfFalse)
   throws NullPointerException
   {
      if ( conditionalStatement != null && resultExpressionIfTrue  != null && resultExpressionIfFalse != null )
      {
         //Get SQLTextFragment representation of String arguments, and set value.
         argFragment1 = new SimpleSQLTextFragment(conditionalStatement);
         this.argFragment2 = resultExpressionIfTrue;
         this.argFragment3 = resultExpressionIfFalse;
      }
      else
      { throw new NullPointerException("None of the specified argument" + "s" +
                                         "may be null.  " + "literalArg1=[ " + conditionalStatement + " ], arg2=[ " + resultExpressionIfTrue + " ], arg3=[ " + resultExpressionIfFalse + " ]"); }   
   }
   
   public SQLifThenElse(SQLTextFragment conditionalStatement, String resultExpressionIfTrue, SQLTextFragment resultExpressionIfFalse)
   throws NullPointerException
   {
      if ( conditionalStatement != null && resultExpressionIfTrue  != null && resultExpressionIfFalse != null )
      {
         //Get SQLTextFragment representation of String arguments, and set value.
         this.argFragment1 = conditionalStatement;;
         argFragment2 = new SimpleSQLTextFragment(resultExpressionIfTrue);
         this.argFragment3 = resultExpressionIfFalse;
      }
      else
      { throw new NullPointerException("None of the specified argument" + "s" +
                                         "may be null.  " + "arg1=[ " + conditionalStatement + " ], literalArg2=[ " + resultExpressionIfTrue + " ], arg3=[ " + resultExpressionIfFalse + " ]"); }   
   }
   
   public SQLifThenElse(SQLTextFragment conditionalStatement, SQLTextFragment resultExpressionIfTrue, String resultExpressionIfFalse)
   throws NullPointerException
   {
      if ( conditionalStatement != null && resultExpressionIfTrue  != null && resultExpressionIfFalse != null )
      {
         //Get SQLTextFragment representation of String arguments, and set value.
         this.argFragment1 = conditionalStatement;;
         this.argFragment2 = resultExpressionIfTrue;
         argFragment3 = new SimpleSQLTextFragment(resultExpressionIfFalse);
      }
      else
      { throw new NullPointerException("None of the specified argument" + "s" +
                                         "may be null.  " + "arg1=[ " + conditionalStatement + " ], arg2=[ " + resultExpressionIfTrue + " ], literalArg3=[ " + resultExpressionIfFalse + " ]"); }   
   }
   
   /**
    * All-fragment form: nothing is wrapped, and the three references are stored exactly as passed.
    */
   public SQLifThenElse(SQLTextFragment conditionalStatement, SQLTextFragment resultExpressionIfTrue, SQLTextFragment resultExpressionIfFalse)
   throws NullPointerException
   {
      if ( conditionalStatement != null && resultExpressionIfTrue != null && resultExpressionIfFalse != null )
      {
         this.argFragment1 = conditionalStatement;;
         this.argFragment2 = resultExpressionIfTrue;
         this.argFragment3 = resultExpressionIfFalse;
      }
      else
      { throw new NullPointerException("None of the specified argument" + "s" +
                                         "may be null.  " + "arg1=[ " + conditionalStatement + " ], arg2=[ " + resultExpressionIfTrue + " ], arg3=[ " + resultExpressionIfFalse + " ]"); }      }
   
   /**
    * Returns the stored fragment object itself. equals, hashCode, toString and appendSQLText all
    * go through these getters, so a subclass overriding them changes all four.
    */
   public SQLTextFragment getArgument1()
   { return this.argFragment1; }
   
   public SQLTextFragment getArgument2()
   { return this.argFragment2; }
   
   public SQLTextFragment getArgument3()
   { return this.argFragment3; }

   /**
    * Appends the translated expression to sb and returns that same buffer, so calls can be
    * chained. The three argument texts are produced first, each with the same translator, so
    * nested fragments are rendered by it too. If any getSQLText call throws, nothing has been
    * appended, because Java evaluates the call's arguments before append runs.
    */
   public StringBuffer appendSQLText(StringBuffer sb, SQLTranslator sqlTranslator)
   throws NullPointerException
   {
   // Both parameters are checked before any work. A null one throws and leaves the buffer
   // unchanged.
   if ( sb != null && sqlTranslator != null )
      {
         SQLTextFragment arg1 = getArgument1();
         SQLTextFragment arg2 = getArgument2();
         SQLTextFragment arg3 = getArgument3();
         // The translator, not this class, decides the final SQL form of the conditional. This
         // class only passes the three strings in the order condition, true result, false result.
         sb.append( sqlTranslator.ifThenElse(

				             arg1.getSQLText(sqlTranslator),
                             arg2.getSQLText(sqlTranslator),                          
                             arg3.getSQLText(sqlTranslator) ) );
         return sb;
      }
      else
      { throw new NullPointerException("Neither of the specified parameters may be null.  " + "stringBuffer=[ " + sb + " ], translator=[ " + sqlTranslator + " ]"); }
   }
      
   /**
    * Equal only when the runtime classes are identical and each pair of arguments is equal by the
    * fragments' own equals. Because of the getClass test, a subclass instance never equals a plain
    * SQLifThenElse.
    */
   public boolean equals(Object other)
   {
      if ( other == null ) { return false; }
      if ( this == other ) { return true; }
      if ( getClass() != other.getClass() ) { return false; }
      SQLifThenElse castObj = (SQLifThenElse)other;
         
      SQLTextFragment thisArgument1 = this.getArgument1();
      SQLTextFragment thisArgument2 = this.getArgument2();
      SQLTextFragment thisArgument3 = this.getArgument3();
      SQLTextFragment objArgument1  = castObj.getArgument1();
      SQLTextFragment objArgument2  = castObj.getArgument2();
      SQLTextFragment objArgument3  = castObj.getArgument3();
      // Null-safe comparison: a null argument matches only a null argument, and otherwise the
      // fragment's equals decides.
      if ( thisArgument1 == null ? objArgument1 != null : !thisArgument1.equals(objArgument1) ) { return false; }
      if ( thisArgument2 == null ? objArgument2 != null : !thisArgument2.equals(objArgument2) ) { return false; }
      if ( thisArgument3 == null ? objArgument3 != null : !thisArgument3.equals(objArgument3) ) { return false; }
      return true;
   }
   
   /**
    * XOR of the three argument hashes, with 0 standing for a null argument. XOR ignores order, so
    * swapping the true and false results gives the same hash. For example, hashes 5, 3, 6 and 5,
    * 6, 3 both give 0, yet equals still tells the two apart.
    */
   public int hashCode()
   {
      SQLTextFragment thisArgument1 = this.getArgument1();
      SQLTextFragment thisArgument2 = this.getArgument2();
      SQLTextFragment thisArgument3 = this.getArgument3();
      return ( ( thisArgument1 == null ? 0 : thisArgument1.hashCode() ) ^
			   ( thisArgument2 == null ? 0 : thisArgument2.hashCode() ) ^ 
			   ( thisArgument3 == null ? 0 : thisArgument3.hashCode() ) );
   }

   /**
    * Debug text built from the runtime class name and each argument's own toString, in the order
    * condition, true result, false result.
    */
   public String toString()
   {
      SQLTextFragment thisArgument1 = this.getArgument1();
      SQLTextFragment thisArgument2 = this.getArgument2();
      SQLTextFragment thisArgument3 = this.getArgument3();
      return "class=[ " + getClass().getName() + " ]" + ", argument1=[ " + thisArgument1 + " ], argument2=[ " + thisArgument2 + " ], argument3=[ " + thisArgument3 + " ]"; 
   }
}
