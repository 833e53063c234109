package com.norvono.core.sql.function;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.SimpleSQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;

/**
* A wrapper for the concat SQL function.
*/
public class SQLconcat extends SQLScalarFunction
                       implements SQLTextFragment { //include literals, column names & part thereof
    //************************************************************
    // Instance members.
    //************************************************************
    private SQLTextFragment argFragment1;
    private SQLTextFragment argFragment2;

    //************************************************************
    // Constructors
    //************************************************************
    /**
     * Creates a new instance of <code>SQLconcat</code> for performing the concat
     * SQL function.
     *
     * @param ascArgument1
     * @param ascArgument2
     * @throws NullPointerException
     */
    public SQLconcat(final String ascArgument1, final String ascArgument2)
	throws NullPointerException {
        super();
        // Both arguments are checked before either field is set. The message shows both values to
        // identify the null one.
        if ((ascArgument1 == null) || (ascArgument2 == null)) {
            throw new NullPointerException("Neither of the specified arguments may be null."+"  literalArg1=[ "+ascArgument1+" ], "+"literalArg2=[ "+ascArgument2+" ]");
  	}
        // Both Strings are wrapped so every constructor stores two fragments in the order given.
        this.argFragment1 = new SimpleSQLTextFragment(ascArgument1);
	this.argFragment2 = new SimpleSQLTextFragment(ascArgument2);

        return;
    }

    /**
     * Creates a new instance of <code>SQLconcat</code> for performing the concat
     * SQL function.
     *
     * @param ascArgument
     * @param frag
     * @throws NullPointerException
     */
    public SQLconcat(final String ascArgument, final SQLTextFragment frag)
    	throws NullPointerException {
        super();
        if ((ascArgument == null) || (frag == null) ) {
			throw new NullPointerException("Neither of the specified arguments may be null."
 	        +"  literalArg1=[ "+ascArgument+" ], "+"arg2=[ "+frag+" ]");
		}
		// The literal goes in the first position and the fragment in the second. Concatenation
		// order follows the parameter order exactly.
		this.argFragment1 = new SimpleSQLTextFragment(ascArgument);
		this.argFragment2 = frag;

        return;
    }

    /**
     * Creates a new instance of <code>SQLconcat</code> for performing the concat
     * SQL function.
     *
     * @param frag
     * @param ascArgument
     * @throws NullPointerException
     */
    public SQLconcat(final SQLTextFragment frag, final String ascArgument)
    	throws NullPointerException {
        super();
        if ((frag==null) || (ascArgument==null)) {
			throw new NullPointerException("Neither of the specified arguments may be null."
 	        +"  arg1=[ "+frag+" ], "+"literalArg2=[ "+ascArgument+" ]");
		}
        // The mirror of the previous overload. The fragment comes first and the literal second.
        this.argFragment1 = frag;
	this.argFragment2 = new SimpleSQLTextFragment(ascArgument);

        return;
    }

    /**
     * Creates a new instance of <code>SQLconcat</code> for performing the concat
     * SQL function.
     * @param frag1
     * @param frag2
     * @throws NullPointerException
     */
    public SQLconcat(final SQLTextFragment frag1, final SQLTextFragment frag2)
    	throws NullPointerException {
        super();
        if ( (frag1==null) || (frag2==null) ) {
			throw new NullPointerException("Neither of the specified arguments"+"may be null.  arg1=[ "+frag1+" ], "+"arg2=[ "+frag2+" ]");
		}
        this.argFragment1 = frag1;
	// Both fragments are stored by reference in the order passed.
	this.argFragment2 = frag2;

        return;
    }

    public SQLTextFragment getArgument1() {
        return this.argFragment1;
    }

    public SQLTextFragment getArgument2() {
        return this.argFragment2;
    }

    //************************************************************
    // Object methods
    //************************************************************
    public StringBuffer appendSQLText(final StringBuffer inBuffer, final SQLTranslator trans)
    	throws NullPointerException {
        // Validation comes first, so nothing is appended to the buffer when either parameter is
        // null.
        if ((inBuffer == null) || (trans == null)) {
	        throw new NullPointerException("Neither of the specified parameters may be null."
										   +"  stringBuffer=[ "+inBuffer
					                       +" ], translator=[ "+trans
					  					   +" ]");
		}

		SQLTextFragment argument1 = getArgument1();
		SQLTextFragment argument2 = getArgument2();
		// The first argument is rendered before the second with the same translator. Their order
		// in the concat call decides the order of the joined text.
		inBuffer.append( trans.concat (  argument1.getSQLText(trans),argument2.getSQLText(trans)) );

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
     * <li>and if both of their arguments are equal</li>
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

        // Exact class match keeps equals symmetric across subclasses.
        if (getClass() != theObject.getClass())
            return false;

        SQLconcat concat = (SQLconcat) theObject;

	SQLTextFragment thisArg;
	SQLTextFragment otherArg;
	boolean argsAreEqual;

	// Compared by position, so concat(a, b) does not equal concat(b, a). This matches the
	// different SQL they produce.
	thisArg = getArgument1();
	otherArg = concat.getArgument1();
	argsAreEqual = (thisArg == null ? otherArg == null : thisArg.equals(otherArg));
	if (! argsAreEqual)
	    return false;

	thisArg = getArgument2();
	otherArg = concat.getArgument2();
	argsAreEqual = (thisArg == null ? otherArg == null : thisArg.equals(otherArg));
	if (! argsAreEqual)
	    return false;

        return true;

    } //-- end equals (Object) --//

    /**
     * <p>Returns a hash code value for the object.  The hash code is
     * based on both arguments.</p>
     *
     * @return a hash code value for this object.
     *
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
	int hashCode;

	SQLTextFragment thisArg;
	int argHashCode;

	thisArg = getArgument1();
	// The null branches only matter if a getter is overridden. The constructors never store null.
	argHashCode = (thisArg == null ? 0 : thisArg.hashCode ());
	hashCode = argHashCode;

	thisArg = getArgument2();
	argHashCode = (thisArg == null ? 0 : thisArg.hashCode ());
	// XOR ignores order, so concat(a, b) and concat(b, a) share a hash code while equals still
	// separates them. Equal arguments XOR to 0.
	hashCode ^= argHashCode;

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

	thisArg = getArgument1();
	// The arguments are printed in stored order, the same order used for the SQL text.
	buffer.append(", argument1=[ ").append(thisArg).append(" ]");

	thisArg = getArgument2();
	buffer.append(", argument2=[ ").append(thisArg).append(" ]");

	return buffer.toString();

    } //-- end toString () --//

} //-- end SQLconcat Class --//
