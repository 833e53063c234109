/*
 * Builds the SQL text for an asin call around one argument fragment, leaving the spelling to an
 * SQLTranslator. Either constructor fixes the argument: a raw string is wrapped in a
 * SimpleSQLTextFragment, and a fragment is kept as given. appendSQLText renders the argument with
 * the caller's translator and hands it to the translator's asin method. equals, hashCode and
 * toString look only at the runtime class and that argument.
 */
package com.norvono.core.sql.function;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.SimpleSQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;

public class SQLasin extends SQLScalarFunction
                       implements SQLTextFragment {

     //************************************************************
     // Instance members.
     //************************************************************
     private SQLTextFragment argFragment;

     //************************************************************
     // Constructors
     //************************************************************
     /**
      * Creates a new instance of <code>SQLasin</code> for performing the asin
      * SQL function.
      *
      * @param ascArgument
      * @throws NullPointerException
      */
     public SQLasin(final String ascArgument)
         throws NullPointerException {
         super();
         // The null check comes before wrapping, so a SimpleSQLTextFragment is never built around
         // null.
         if (ascArgument == null)
             throw new NullPointerException("The specified argument may not be null.");
         this.argFragment = new SimpleSQLTextFragment(ascArgument);

     }

     /**
      * Creates a new instance of <code>SQLasin</code> for performing the asin
      * SQL function.
      *
      * @param frag
      * @throws NullPointerException
      */
     public SQLasin(final SQLTextFragment frag)
         throws NullPointerException {
         super();
         if (frag == null)
             throw new NullPointerException("The specified argument may not be null.");
         // The given fragment is kept as the same object the caller passed, so the caller and this
         // instance share it.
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
         // This check runs first, so a null buffer or a null translator fails with a message
         // naming both values, before any rendering starts.
         if ((inBuffer == null) || (trans == null)) {
            throw new NullPointerException("Neither of the specified parameters may be null."
                                                 +"  stringBuffer=[ "+inBuffer
                                                +" ], translator=[ "+trans
                                                +" ]");
            }

         SQLTextFragment argument = getArgument();
         // The inner getSQLText call uses the same translator, so the argument and the asin
         // wrapper follow one dialect. append runs only after both calls return, so a failure
         // leaves the buffer untouched.
         inBuffer.append(trans.asin( argument.getSQLText(trans) ));

         // The same buffer that came in is returned, which allows chained appends.
         return inBuffer;
     }

     public boolean equals(final Object theObject) {
         if(theObject == null) {
             return false;
         }
         if(this == theObject) {
             return true;
         }
         // getClass equality, unlike instanceof, keeps subclasses and sibling wrappers such as
         // SQLacos from ever comparing equal.
         if(getClass() != theObject.getClass()) {
             return false;
         }
         SQLasin asin = (SQLasin) theObject;
         SQLTextFragment thisArg;
         SQLTextFragment otherArg;
         boolean argsAreEqual;
         thisArg = getArgument();
         otherArg = asin.getArgument();
         // When the class matches, the argument decides equality, so two asin wrappers over equal
         // fragments are equal.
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
         // Using the argument's hash unchanged keeps equal arguments hashing equally. The
         // trade-off is that wrappers of other classes around the same fragment collide.
         argHashCode =  (thisArg == null ? 0 : thisArg.hashCode());
         hashCode = argHashCode;

         return hashCode;
     }

     public String toString() {
         StringBuffer buffer = new StringBuffer();
         SQLTextFragment thisArg;
         buffer.append("class=[ ").append(getClass().getName()).append(" ]");
         thisArg = getArgument();
         // The argument is printed through its own toString, and a null value would print as
         // "null" through StringBuffer.append(Object).
         buffer.append(", argument=[ ").append(thisArg).append(" ]");
         return buffer.toString();
     }

} //-- end SQLasin class --//
