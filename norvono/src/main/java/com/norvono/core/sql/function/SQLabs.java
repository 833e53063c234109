package com.norvono.core.sql.function;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.SimpleSQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;

/**
 * A wrapper for the abs SQL function.
 */
public class SQLabs extends SQLScalarFunction
		       implements SQLTextFragment {
    //**********************************************************
    // Instance Members
    //**********************************************************
    private SQLTextFragment argFragment;

    //**********************************************************
    // Constructors
    //**********************************************************
    /**
     * Creates a new instance of <code>SQLabs</code> for performing the abs
     * SQL function.
     *
     * @param argument
     * @throws NullPointerException
     */
    public SQLabs(final String argument)
	throws NullPointerException {
	super();
	// Null is rejected before the field is set. This is why appendSQLText can call getSQLText on
	// the argument without a check.
	if (argument == null)
	    throw new NullPointerException("The specified argument may not be null.");
	// A plain String is wrapped so that both constructors store the same type. equals and hashCode
	// then work on fragments only.
	this.argFragment = new SimpleSQLTextFragment(argument);
    }

    /**
     * Creates a new instance of <code>SQLabs</code> for performing the abs
     * SQL function.
     *
     * @param frag
     * @throws NullPointerException
     */
    public SQLabs(final SQLTextFragment frag)
    	throws NullPointerException {
        super();
        if (frag == null) {
            throw new NullPointerException("The specified argument may not be null.");
        }
        // Stored by reference. Changes to a mutable fragment later affect the rendered SQL and the
        // hash code.
        argFragment = frag;
    }

    public SQLTextFragment getArgument() {
        return argFragment;
    }

    //**********************************************************
    // Public Methods
    //**********************************************************
    public StringBuffer appendSQLText(final StringBuffer inBuffer, final SQLTranslator trans)
    	throws NullPointerException {
        // Both parameters are checked up front, so a null never reaches the translator. The
        // message includes both values to show which was null.
        if ((inBuffer == null) || (trans == null))
            throw new NullPointerException("Neither of the specified parameters may be null."
                                          +"  stringBuffer=[ "+inBuffer
					  +" ], translator=[ "+trans
					  +" ]");

        SQLTextFragment argument = getArgument();
        // The argument is rendered with the same translator before being handed to trans.abs.
        // Nested functions are therefore translated for one dialect throughout.
        inBuffer.append(trans.abs( argument.getSQLText(trans) ));

	// Returning the same buffer lets callers chain appends.
	return inBuffer;
    } //-- end appendSQLText (StringBuffer, SQLTranslator) --//

    /**
     * <p>Compares the specified object with this object for equality.
     * The semantics of this method are defined as follows:</p>
     *
     * <ul>
     * <li>the specified object is equal to this object only if it is
     * non-<code>null</code> and an instance of the same class or the
     * same object (i.e., identity equality)</li>
     *
     * <li>and if their arguments are equal</li>
     * </ul>
     *
     * @param theObject - the object to compare.
     * @return true if the objects are equal, else false.
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(final Object theObject) {
        if (theObject == null)
            return false;

        if (this == theObject)
            return true;

        // Exact class match, so a subclass of SQLabs never equals an SQLabs, keeping equals
        // symmetric.
        if (getClass() != theObject.getClass())
            return false;

        SQLabs concat = (SQLabs) theObject;

	SQLTextFragment thisArg;
	SQLTextFragment otherArg;
	boolean argsAreEqual;

	thisArg = getArgument();
	otherArg = concat.getArgument();
	// The constructors reject null, so in practice this is always an equals call on the fragment.
	argsAreEqual = (thisArg == null ? otherArg == null : thisArg.equals(otherArg));
	if (! argsAreEqual)
	    return false;

        return true;

    } //-- end equals (Object) --//

    /**
     * <p>Returns a hash code value for the object.  The hash code is
     * based on the argument.</p>
     *
     * @return a hash code value for this object.
     *
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
	int hashCode;

	SQLTextFragment thisArg;
	int argHashCode;

	thisArg = getArgument();
	// The hash is just the argument's hash. An SQLabs and an SQLacos over the same fragment
	// collide, but equals still separates them by class.
	argHashCode =  (thisArg == null ? 0 : thisArg.hashCode());
	hashCode = argHashCode;

	return hashCode;

    } //-- end hashCode () --//

    /**
     * <p>Returns a stringified representation of the object.</p>
     *
     * @return a stringified representation of the object.
     *
     * @see java.lang.Object#toString()
     */
    public String toString() {
	StringBuffer buffer = new StringBuffer();

	SQLTextFragment thisArg;

	buffer.append("class=[ ").append(getClass().getName()).append(" ]");

	thisArg = getArgument();
	buffer.append(", argument=[ ").append(thisArg).append(" ]");

	return buffer.toString();

    } //-- end toString () --//

} //-- end SQLabs class --//
