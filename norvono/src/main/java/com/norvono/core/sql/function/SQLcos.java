/*
 * Builds the SQL text for a cos call around one argument, deferring the spelling to an
 * SQLTranslator. Construction fixes a non-null argument: a string is wrapped in a
 * SimpleSQLTextFragment, and a fragment is kept as is. appendSQLText renders the argument with the
 * caller's translator, feeds it to the translator's cos method and appends the outcome. equals,
 * hashCode and toString depend only on the class and the argument.
 */
package com.norvono.core.sql.function;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.SimpleSQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;

/**
* A wrapper for the cos SQL function.
*/
public class SQLcos extends SQLScalarFunction
                     implements SQLTextFragment {
    //************************************************************
    // Instance members.
    //************************************************************
    private SQLTextFragment argFragment;

    //************************************************************
    // Constructors
    //************************************************************
    /**
     * Creates a new instance of <code>SQLcos</code> for performing the cos
     * SQL function.
     *
     * @param ascArgument
     * @throws NullPointerException
     */
    public SQLcos(final String ascArgument)
        throws NullPointerException {
        super();
        // A null string is refused here, before SimpleSQLTextFragment is constructed around it.
        if (ascArgument == null)
            throw new NullPointerException("The specified argument may not be null.");
        this.argFragment = new SimpleSQLTextFragment(ascArgument);

    }

    /**
     * Creates a new instance of <code>SQLcos</code> for performing the cos
     * SQL function.
     *
     * @param frag
     * @throws NullPointerException
     */
    public SQLcos(final SQLTextFragment frag)
        throws NullPointerException {
        super();
        if (frag == null)
            throw new NullPointerException("The specified argument may not be null.");
        // The same fragment instance is retained, so the caller and this object share it.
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
        // Both parameters are validated before the argument is touched. The exception text shows
        // both values so the missing one is visible.
        if ((inBuffer == null) || (trans == null)) {
            throw new NullPointerException("Neither of the specified parameters may be null."
                                                +"  stringBuffer=[ "+inBuffer
                                          +" ], translator=[ "+trans
                                          +" ]");
           }

        SQLTextFragment argument = getArgument();
        // Rendering the argument with the same translator keeps nested expressions in one dialect.
        // The buffer changes only after both getSQLText and cos return.
        inBuffer.append(trans.cos( argument.getSQLText(trans) ));

        // The caller's buffer is handed back so that more SQL can be appended in a chain.
        return inBuffer;
    }

    public boolean equals(final Object theObject) {
        if(theObject == null) {
            return false;
        }
        if(this == theObject) {
            return true;
        }
        // The strict class comparison keeps a subclass of SQLcos from being equal to a plain
        // SQLcos with the same argument.
        if(getClass() != theObject.getClass()) {
            return false;
        }
        SQLcos cos = (SQLcos) theObject;
        SQLTextFragment thisArg;
        SQLTextFragment otherArg;
        boolean argsAreEqual;
        thisArg = getArgument();
        otherArg = cos.getArgument();
        // With the class already matched, two cos wrappers are equal exactly when their arguments
        // are equal.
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
        // The hash is the argument's hash unchanged, so it collides with other single-argument
        // wrappers built on the same fragment object; equals still separates them by class.
        argHashCode =  (thisArg == null ? 0 : thisArg.hashCode());
        hashCode = argHashCode;

        return hashCode;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        SQLTextFragment thisArg;
        buffer.append("class=[ ").append(getClass().getName()).append(" ]");
        thisArg = getArgument();
        // The argument is appended through its toString, giving debug text rather than translated
        // SQL.
        buffer.append(", argument=[ ").append(thisArg).append(" ]");
        return buffer.toString();
    }

} //-- end SQLcos class --//
