/*
 * Builds the SQL text for an acos call around one argument, leaving the exact spelling to an
 * SQLTranslator. A constructor stores the argument, either wrapping a raw string in a
 * SimpleSQLTextFragment or keeping a given fragment. Later, appendSQLText renders that argument
 * with the caller's translator and passes the result to the translator's acos method. Equality,
 * hashing and the debug string depend only on the runtime class and that one argument.
 */
package com.norvono.core.sql.function;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.SimpleSQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;

/**
* A wrapper for the acos SQL function.
*/
public class SQLacos  extends SQLScalarFunction
                       implements SQLTextFragment {
    //************************************************************
    // Instance members.
    //************************************************************
    private SQLTextFragment argFragment;

    //************************************************************
    // Constructors
    //************************************************************
    /**
     * Creates a new instance of <code>SQLacos</code> for performing the acos
     * SQL function.
     *
     * @param ascArgument
     * @throws NullPointerException
     */
    public SQLacos(final String ascArgument)
	throws NullPointerException {
        super();
        // Null is rejected before wrapping, so every constructed instance holds a non-null
        // argument.
        if (ascArgument == null)
            throw new NullPointerException("The specified argument may not be null.");
        this.argFragment = new SimpleSQLTextFragment(ascArgument);

        return;
    }

    /**
     * Creates a new instance of <code>SQLacos</code> for performing the acos
     * SQL function.
     *
     * @param frag
     * @throws NullPointerException
     */
    public SQLacos(final SQLTextFragment frag)
        throws NullPointerException {
        super();
        if (frag == null)
            throw new NullPointerException("The specified argument may not be null.");
        // The fragment is stored by reference, so this object and the caller share the same
        // fragment instance.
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
        // Both parameters are checked before anything is rendered, and the message prints both
        // values so the null one can be seen.
        if ((inBuffer == null) || (trans == null)) {
                throw new NullPointerException("Neither of the specified parameters may be null."
                                                +"  stringBuffer=[ "+inBuffer
                                          +" ], translator=[ "+trans
                                          +" ]");
           }

        SQLTextFragment argument = getArgument();
        // The argument is rendered with the same translator that wraps it, so nested fragments
        // come out in one dialect. The buffer is written only after getSQLText and acos have both
        // returned, so if either throws, the buffer is left unchanged.
        inBuffer.append(trans.acos( argument.getSQLText(trans) ));

        // The caller's own buffer is returned so that further appends can be chained.
        return inBuffer;
    }

    public boolean equals(final Object theObject) {
        if(theObject == null) {
            return false;
        }
        if(this == theObject) {
            return true;
        }
        // The exact-class test means a subclass instance, or an SQLasin holding an equal argument,
        // is never equal to this one.
        if(getClass() != theObject.getClass()) {
            return false;
        }
        SQLacos acos = (SQLacos) theObject;
        SQLTextFragment thisArg;
        SQLTextFragment otherArg;
        boolean argsAreEqual;

        thisArg = getArgument();
        otherArg = acos.getArgument();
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
        // The hash is the argument's hash alone, so an acos and an asin built on the same fragment
        // object hash alike. Only the class check in equals tells them apart.
        argHashCode =  (thisArg == null ? 0 : thisArg.hashCode());
        hashCode = argHashCode;

        return hashCode;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        SQLTextFragment thisArg;
        buffer.append("class=[ ").append(getClass().getName()).append(" ]");
        thisArg = getArgument();
        // StringBuffer.append(Object) uses the argument's toString, giving text such as "class=[
        // com.norvono.core.sql.function.SQLacos ], argument=[ ... ]".
        buffer.append(", argument=[ ").append(thisArg).append(" ]");
        return buffer.toString();
    }

} //-- end SQLacos class --//
