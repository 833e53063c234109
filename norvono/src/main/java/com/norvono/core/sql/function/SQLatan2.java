package com.norvono.core.sql.function;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.SimpleSQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;

/**
* A wrapper for the atan2 SQL function.
*/
public class SQLatan2 extends SQLScalarFunction
                       implements SQLTextFragment {
    //************************************************************
    // Instance members.
    //************************************************************
    private SQLTextFragment argFragment1;
    private SQLTextFragment argFragment2;

    //************************************************************
    // Constructors
    //************************************************************
    /**
     * Creates a new instance of <code>SQLatan2</code> for performing the atan2
     * SQL function.
     *
     * @param ascArgument1
     * @param ascArgument2
     * @throws NullPointerException if either arguments are null
     */
    public SQLatan2(final String ascArgument1, final String ascArgument2)
	throws NullPointerException {
        super();
        // Both arguments are checked before either field is set, so a half-built instance never
        // exists. The message shows both values.
        if ((ascArgument1 == null) || (ascArgument2 == null)) {
            throw new NullPointerException("Neither of the specified arguments may be null."+"  literalArg1=[ "+ascArgument1+" ], "+"literalArg2=[ "+ascArgument2+" ]");
		}
        // Both Strings are wrapped so all four constructors store two fragments in a fixed order.
        this.argFragment1 = new SimpleSQLTextFragment(ascArgument1);
        this.argFragment2 = new SimpleSQLTextFragment(ascArgument2);

        // Nothing follows. The null check is the only rule the constructor enforces.
        return;
    }

    /**
     * Creates a new instance of <code>SQLatan2</code> for performing the atan2
     * SQL function.
     *
     * @param ascArgument
     * @param frag
     * @throws NullPointerException if either arguments are null
     */
    public SQLatan2(final String ascArgument, final SQLTextFragment frag)
	throws NullPointerException {
        super();
        if ((ascArgument == null) || (frag == null) ) {
	    throw new NullPointerException("Neither of the specified arguments may be null."+"  literalArg1=[ "+ascArgument+" ], "+"arg2=[ "+frag+" ]");
	}
        this.argFragment1 = new SimpleSQLTextFragment(ascArgument);
	// The first position takes the literal and the second the fragment. Argument order is kept
	// exactly as passed, and atan2 is not symmetric.
	this.argFragment2 = frag;

        return;
    }

    /**
     * Creates a new instance of <code>SQLatan2</code> for performing the atan2
     * SQL function.
     *
     * @param frag
     * @param ascArgument
     * @throws NullPointerException if either arguments are null
     */
    public SQLatan2(final SQLTextFragment frag, final String ascArgument)
	throws NullPointerException {
        super();
        if ((frag==null) || (ascArgument==null)) {
	    throw new NullPointerException("Neither of the specified arguments may be null."+"  arg1=[ "+frag+" ], "+"literalArg2=[ "+ascArgument+" ]");
	}
        // The mirror of the previous overload. The fragment goes first and the literal second.
        this.argFragment1 = frag;
	this.argFragment2 = new SimpleSQLTextFragment(ascArgument);

        return;
    }

    /**
     * Creates a new instance of <code>SQLatan2</code> for performing the atan2
     * SQL function.
     * @param frag1
     * @param frag2
     * @throws NullPointerException if either arguments are null
     */
    public SQLatan2(final SQLTextFragment frag1, final SQLTextFragment frag2)
	throws NullPointerException {
        super();
        if ( (frag1==null) || (frag2==null) ) {
	    throw new NullPointerException("Neither of the specified arguments"+"may be null.  arg1=[ "+frag1+" ], "+"arg2=[ "+frag2+" ]");
	}
        this.argFragment1 = frag1;
	// Both fragments are stored by reference in the order given.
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
        // Both parameters are checked before anything is appended, so a failure leaves the buffer
        // unchanged.
        if ((inBuffer == null) || (trans == null))
	    throw new NullPointerException("Neither of the specified parameters may be null."
					  +"  stringBuffer=[ "+inBuffer
					  +" ], translator=[ "+trans
					  +" ]");

        SQLTextFragment argument1 = getArgument1();
	SQLTextFragment argument2 = getArgument2();
        // Each argument is rendered with the same translator, first then second, and passed in
        // that order. Swapping them changes the atan2 result.
        inBuffer.append( trans.atan2 (  argument1.getSQLText(trans),argument2.getSQLText(trans) ) );

	return inBuffer;
    }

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

        // Exact class match, so equals stays symmetric if a subclass adds state.
        if (getClass() != theObject.getClass())
            return false;

        SQLatan2 atan2 = (SQLatan2) theObject;

	SQLTextFragment thisArg;
	SQLTextFragment otherArg;
	boolean argsAreEqual;

	// Arguments are compared position by position. atan2(a, b) does not equal atan2(b, a).
	thisArg = getArgument1();
	otherArg = atan2.getArgument1();
	argsAreEqual = (thisArg == null ? otherArg == null : thisArg.equals(otherArg));
	if (! argsAreEqual)
	    return false;

	thisArg = getArgument2();
	otherArg = atan2.getArgument2();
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
	// XOR ignores order, so atan2(a, b) and atan2(b, a) share a hash code while equals keeps them
	// apart. Two equal arguments XOR to 0.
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
	// Both arguments are printed in stored order, matching the order used in the SQL.
	buffer.append(", argument1=[ ").append(thisArg).append(" ]");

	thisArg = getArgument2();
	buffer.append(", argument2=[ ").append(thisArg).append(" ]");

	return buffer.toString();

    } //-- end toString () --//

} //-- end SQLatan2 Class --//
