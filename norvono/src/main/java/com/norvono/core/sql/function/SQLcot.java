/*
 * Builds the SQL text for a cot call around a single argument, with an SQLTranslator supplying the
 * concrete syntax. Each constructor stores a non-null argument, wrapping a string in a
 * SimpleSQLTextFragment or keeping a given fragment. appendSQLText renders that argument with the
 * caller's translator, lets the translator's cot method wrap it and appends the outcome to the
 * buffer. The class and argument alone drive equals, hashCode and toString.
 */
package com.norvono.core.sql.function;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.SimpleSQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;

/**
* A wrapper for the cot SQL function.
*/
public class SQLcot  extends SQLScalarFunction
                      implements SQLTextFragment {

     //************************************************************
     // Instance members.
     //************************************************************
     private SQLTextFragment argFragment;

     //************************************************************
     // Constructors
     //************************************************************
     /**
      * Creates a new instance of <code>SQLcot</code> for performing the cot
      * SQL function.
      *
      * @param ascArgument
      * @throws NullPointerException
      */
     public SQLcot(final String ascArgument)
         throws NullPointerException {
         super();
         // Checking for null first means no SimpleSQLTextFragment is ever made from a null string.
         if (ascArgument == null)
             throw new NullPointerException("The specified argument may not be null.");
         this.argFragment = new SimpleSQLTextFragment(ascArgument);

     }

     /**
      * Creates a new instance of <code>SQLcot</code> for performing the cot
      * SQL function.
      *
      * @param frag
      * @throws NullPointerException
      */
     public SQLcot(final SQLTextFragment frag)
         throws NullPointerException {
         super();
         if (frag == null)
             throw new NullPointerException("The specified argument may not be null.");
         // The fragment is assigned directly, so it is the same object the caller holds.
         this.argFragment = frag;

     }

     public SQLTextFragment getArgument() {
         return this.argFragment;
     }

     //************************************************************
     // Object methods
     //************************************************************

     public StringBuffer appendSQLText(final StringBuffer inBuffer, final SQLTranslator trans)
         throws NullPointerException {
         // Neither a null buffer nor a null translator gets past this point. The message prints
         // both values, for example "stringBuffer=[ null ]".
         if ((inBuffer == null) || (trans == null)) {
              throw new NullPointerException("Neither of the specified parameters may be null."
                                                  +"  stringBuffer=[ "+inBuffer
                                            +" ], translator=[ "+trans
                                            +" ]");
            }

         SQLTextFragment argument = getArgument();
         // cot receives the argument already rendered by the same translator. append sees only the
         // finished text, so if rendering or cot throws, the buffer is not changed.
         inBuffer.append(trans.cot( argument.getSQLText(trans) ));

         // Handing back the caller's buffer supports chained appends while building a statement.
         return inBuffer;
     }

     public boolean equals(final Object theObject) {
         if(theObject == null) {
             return false;
         }
         if(this == theObject) {
             return true;
         }
         // Using getClass rather than instanceof keeps equality symmetric between SQLcot and any
         // subclass, since neither can equal the other.
         if(getClass() != theObject.getClass()) {
             return false;
         }
         SQLcot cot = (SQLcot) theObject;
         SQLTextFragment thisArg;
         SQLTextFragment otherArg;
         boolean argsAreEqual;

         thisArg = getArgument();
         otherArg = cot.getArgument();
         // Once the class check passes, the result depends only on whether the two arguments are
         // equal.
         argsAreEqual = (thisArg == null ? otherArg == null : thisArg.equals(otherArg));
         if (! argsAreEqual)
             return false;
         else
             return true;
     }

     public int hashCode() {
         int hashCode;
         SQLTextFragment thisArg;
         int argHashCode;

         thisArg = getArgument();
         // The argument's hash is used unchanged, which keeps the hash consistent with equals.
         // Other wrappers over the same fragment object get the same value.
         argHashCode =  (thisArg == null ? 0 : thisArg.hashCode());
         hashCode = argHashCode;

         return hashCode;
     }

     public String toString() {
         StringBuffer buffer = new StringBuffer();
         SQLTextFragment thisArg;
         buffer.append("class=[ ").append(getClass().getName()).append(" ]");
         thisArg = getArgument();
         // The argument appears through its own toString, and StringBuffer.append(Object) would
         // print a null as "null".
         buffer.append(", argument=[ ").append(thisArg).append(" ]");

         return buffer.toString();
     }

} //-- end SQLcot class --//
