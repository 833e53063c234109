package com.norvono.core.sql.function;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.SimpleSQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;

/**
 * Wraps one argument fragment and renders it through the translator's week method, so each SQL
 * dialect decides how the week is extracted.
 */
public class SQLweek
extends SQLScalarFunction
implements SQLTextFragment {
	// ===============================================================================================
	// MEMBER VARIABLES
	// ===============================================================================================
	private SQLTextFragment argFragment;

	// ===============================================================================================
	// CONSTRUCTORS
	// ===============================================================================================
	/**
	 * Creates a "WEEK" expression around the specified argument
	 *
	 * @param arg
	 * The argument of this scalar function
	 */
	public SQLweek(String arg)
	throws NullPointerException {
		super();

		if (arg == null) {
			throw new NullPointerException("The specified argument may not be null.");
		} // end if
		else {
			// A plain string is wrapped as a fragment, so both constructors leave the argument
			// non-null and of the same type.
			this.argFragment = new SimpleSQLTextFragment(arg);
		} // end else
	} // eof constructor

	/**
	 * Creates a "WEEK" expression around the specified argument
	 *
	 * @param arg
	 * The argument of this scalar function
	 */
	public SQLweek(SQLTextFragment arg)
	throws NullPointerException {
		super();

		if (arg == null) {
			throw new NullPointerException("The specified argument may not be null.");
		} // end if
		else {
			this.argFragment = arg;
		} // end else
	} // eof constructor

	// ===============================================================================================
	// INTERFACE: SQLTextFragment IMPLEMENTATION
	// ===============================================================================================
	public SQLTextFragment getArgument() {
		return (this.argFragment);
	} // eof method

	public StringBuffer appendSQLText(StringBuffer buf, SQLTranslator translator)
	throws NullPointerException {
		// Both parameters are checked before anything is appended, so a null parameter leaves the
		// buffer untouched.
		if ((buf == null) || (translator == null)) {
			throw (new NullPointerException("Neither of the specified parameters may be null.  " +
					"stringBuffer=[ " + buf + " ], translator=[ " + translator + " ]"));
		} // end if

		// The argument is rendered with the same translator before being wrapped, so nested
		// fragments follow the same dialect.
		return (buf.append(translator.week(getArgument().getSQLText(translator))));
	} // eof method

	// ===============================================================================================
	// COMPARISON, HASH CODE, & REPRESENTATION METHODS
	// ===============================================================================================
	/**
	 * Determines whether or not the specified object is equal to the current instance.
	 *
	 * @param obj
	 * The object to examine for equality with this instance.
	 * @return
	 * Whether or not the specified object is equal to the current instance.
	 */
	public boolean equals(Object obj) {
		if (obj == null) {
			return (false);
		} // end if

		if (this == obj) {
			return (true);
		} // end if

		// An exact class match keeps equals symmetric, and an SQLweek never equals an SQLyear
		// built on the same argument.
		if (this.getClass() != obj.getClass()) {
			return (false);
		} // end if

		SQLweek that = (SQLweek) obj;
		SQLTextFragment thisArg = this.getArgument();
		SQLTextFragment thatArg = that.getArgument();
		return (thisArg == null? thatArg == null : thisArg.equals(thatArg));
	} // eof method

	/**
	 * Calculates the hash code value for the current instance.
	 *
	 * @return
	 * The hash code value of the current instance.
	 */
	public int hashCode() {
		SQLTextFragment argFrag = this.getArgument();
		// The hash is the argument's own hash, which matches equals because equality depends only
		// on the argument.
		return (argFrag == null? 0 : argFrag.hashCode());
	} // eof method

	public String toString() {
		return ("class=[ " + this.getClass().getName() + " ], argument=[ " +
				this.getArgument() + " ]");
	} // eof method
} // eof class
