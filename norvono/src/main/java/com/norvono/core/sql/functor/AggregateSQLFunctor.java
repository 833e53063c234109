package com.norvono.core.sql.functor;

import com.norvono.core.sql.SQLFunctor;

/**
 * The AggregateSQLFunctor class represents the basis for SQL aggregate functions.
 */
public abstract class AggregateSQLFunctor extends ParameterizedSQLFunctor implements SQLFunctor {
	// ===============================================================================================
	// MEMBER VARIABLES
	// ===============================================================================================
	private boolean distinct;

	// ===============================================================================================
	// CONSTRUCTORS
	// ===============================================================================================
	/**
	 * Creates an SQLFuctor with the specified name, taking a single parameter.
	 *
	 * @param name
	 * The functor's name.
	 * @param distinct
	 * Whether to use a "distinct" variant of the aggregate functor's SQL
	 * expression.
	 */
	protected AggregateSQLFunctor(String name, boolean distinct)
			throws NullPointerException, IllegalArgumentException {
		// Aggregates always take exactly one parameter. The count is fixed here so subclasses only
		// choose the name and the distinct flag.
		super(name, 1);

		this.distinct = distinct;
	} // end constructor

	// ===============================================================================================
	// ACCESSOR: AGGREGATION MODE
	// ===============================================================================================
	/**
	 * Returns the distinct flag, which is used to determine whether the functor's
	 * SQL expression should be invoked using an "DISTINCT" or "ALL" qualifier.
	 *
	 * @return
	 * The distinct flag, which is used to determine whether the functor's
	 * SQL expression should be invoked using an "DISTINCT" or "ALL" qualifier.
	 */
	public boolean isDistinct() {
		return(this.distinct);
	} // end method

	// ===============================================================================================
	// COMPARISON AND HASH CODE METHODS
	// ===============================================================================================
	/**
	 * Determines whether the specified object is equal to this instance.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return (true);
		} // end if

		// This relies on the superclass equals returning false for null and for other types,
		// because the cast below would otherwise fail.
		if (!super.equals(obj)) {
			return (false);
		} // end if

		AggregateSQLFunctor that = (AggregateSQLFunctor) obj;

		return (this.isDistinct() == that.isDistinct());
	} // end method

	/**
	 * Returns a hash code value for the object. This method is
	 * supported for the benefit of hashtables such as those provided by
	 * <code>java.util.Hashtable</code>.
	 */
	public int hashCode() {
		// XOR with 1 only for the ALL form. For example, a base hash of 6 gives 7 for ALL and 6
		// for DISTINCT, which stays consistent with equals.
		return (super.hashCode() ^ (this.isDistinct()? 0 : 1));
	} // end method

	/**
	 * Returns a string representation of this object.
	 */
	public String toString() {
		return (super.toString() +
				", distinct=[ " + this.isDistinct() + " ]");
	} // end method
} // end class
