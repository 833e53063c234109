/*
 * Builds the SQL text for an atan call around a single argument, with an SQLTranslator choosing
 * the concrete syntax. A constructor wraps a string in a SimpleSQLTextFragment or keeps a supplied
 * fragment, and refuses null either way. When appendSQLText runs, it renders the argument with the
 * supplied translator, passes that text to the translator's atan method and appends the result to
 * the caller's buffer. Equality and hashing are keyed on the class and the argument only.
 */
package com.norvono.core.sql.function;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.SimpleSQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;

/**
* A wrapper for the atan SQL function.
*/
public class SQLatan  extends SQLScalarFunction
                       implements SQLTextFragment {

     //************************************************************
     // Instance members.
     //************************************************************
     private SQLTextFragment argFragment;

     //************************************************************
     // Constructors
     //************************************************************
     /**
      * Creates a new instance of <code>SQLatan</code> for performing the atan
      * SQL function.
      *
      * @param ascArgument
      * @throws NullPointerException
      */
     public SQLatan(final String ascArgument)
         throws NullPointerException {
         super();
         // Throwing before the assignment ensures the stored argument is never null.
         if (ascArgument == null)
             throw new NullPointerException("The specified argument may not be null.");
         this.argFragment = new SimpleSQLTextFragment(ascArgument);

     }

     /**
      * Creates a new instance of <code>SQLatan</code> for performing the atan
      * SQL function.
      *
      * @param frag
      * @throws NullPointerException
      */
     public SQLatan(final SQLTextFragment frag)
         throws NullPointerException {
         super();
         if (frag == null)
             throw new NullPointerException("The specified argument may not be null.");
         // No copy is made here, so the stored argument is the same fragment object the caller
         // passed in.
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
         // The guard covers both inputs at once. For example, calling it with a buffer and a null
         // translator gives a message ending "translator=[ null ]".
         if ((inBuffer == null) || (trans == null)) {
             throw new NullPointerException("Neither of the specified parameters may be null."
                                                 +"  stringBuffer=[ "+inBuffer
                                                +" ], translator=[ "+trans
                                                +" ]");
            }

         SQLTextFragment argument = getArgument();
         // The argument's SQL text is produced first, then atan wraps it. Because append only gets
         // the finished string, a failure in either call leaves the buffer as it was.
         inBuffer.append(trans.atan( argument.getSQLText(trans) ));

         // Returning the passed-in buffer instead of a new one lets a caller build a larger
         // statement in one buffer.
         return inBuffer;
     }

     public boolean equals(final Object theObject) {
         if(theObject == null) {
             return false;
         }
         if(this == theObject) {
             return true;
         }
         // Instances of different classes are unequal even when their arguments match, for example
         // an SQLatan and an SQLcos over the same fragment.
         if(getClass() != theObject.getClass()) {
             return false;
         }
         SQLatan atan = (SQLatan) theObject;
         SQLTextFragment thisArg;
         SQLTextFragment otherArg;
         boolean argsAreEqual;
         thisArg = getArgument();
         otherArg = atan.getArgument();
         // Equality of the single argument is the only remaining condition once the class matches.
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
         // The hash equals the argument's hash. This is consistent with equals, since equal
         // instances have equal arguments.
         argHashCode =  (thisArg == null ? 0 : thisArg.hashCode());
         hashCode = argHashCode;

         return hashCode;
     }

     public String toString() {
         StringBuffer buffer = new StringBuffer();
         SQLTextFragment thisArg;
         buffer.append("class=[ ").append(getClass().getName()).append(" ]");
         thisArg = getArgument();
         // The debug text lists the class name and then the argument as rendered by its toString,
         // not as SQL.
         buffer.append(", argument=[ ").append(thisArg).append(" ]");

         return buffer.toString();
     }

} //-- end SQLatan class --//
