/*
 * An immutable key made of a non-negative table index and a property name, rendered as
 * "t<index>.<name>". The constructor rejects bad values, so equals, hashCode and compareTo can
 * rely on a non-null name and a non-negative index. Keys sort first by table index and then by
 * name. All three methods use the same two fields, so keys that compare as 0 are also equal and
 * share a hash code.
 */
package com.norvono.core.sql.statement;

import com.norvono.core.CoreUtilities;
import com.norvono.core.util.logging.LogUtilities;

import java.io.Serializable;
import java.util.logging.Logger;

public final class SQLPropertyKey implements Serializable, Comparable {

	private static final Class CLASS = SQLPropertyKey.class;
	private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);

	/**
	 * Position of the table the property belongs to; the constructor only ever accepts values of 0
	 * or more.
	 */
	private int tableIndex = 0;

	private String propertyName = null;

	/**
	 * A null name is checked before a negative index, so when both are bad a NullPointerException
	 * is thrown.
	 */
	public SQLPropertyKey(int tableIndex, String propertyName) throws NullPointerException, IllegalArgumentException {

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "SQLPropertyKey(...)");

		try {

			// verify the parameters
			if (propertyName == null) {
				throw new NullPointerException("The specified property name cannot be null.");

			} else if (tableIndex < 0) {
				throw new IllegalArgumentException("The specified table index cannot be negative.  " + "tableIndex=[ " + tableIndex + " ]");
			}

			// The fields are assigned only after both checks pass, so no instance ever holds an
			// invalid pair.
			this.tableIndex = tableIndex;
			this.propertyName = propertyName;

		} finally {

			// exit the method
			utilities.exiting(LOGGER, CLASS, "SQLPropertyKey(...)");
		}
	}

	public int getTableIndex() {

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "getTableIndex()");

		try {
			return this.tableIndex;

		} finally {

			// exit the method
			utilities.exiting(LOGGER, CLASS, "getTableIndex()");
		}
	}

	public String getPropertyName() {

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "getPropertyName()");

		try {
			return this.propertyName;

		} finally {

			// exit the method
			utilities.exiting(LOGGER, CLASS, "getPropertyName()");
		}
	}

	/**
	 * Exact class comparison is used; this causes no trouble here because the class is final.
	 */
	@Override
	public boolean equals(Object obj) {

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "equals(...)");

		try {

			// verify the parameter
			if (obj == null) {
				return false;

			} else if (this == obj) {
				return true;

			} else if (this.getClass() != obj.getClass()) {
				return false;
			}

			// compare the table indexes
			SQLPropertyKey that = (SQLPropertyKey) obj;
			// The int index is the cheaper test, so it runs before the string comparison.
			if (this.getTableIndex() != that.getTableIndex()) {
				return false;
			}

			// do the property names match
			String thisName = this.getPropertyName();
			String thatName = that.getPropertyName();

			// A null name cannot occur after construction, but the guard keeps the test symmetric.
			return (thisName == null) ? (thatName == null) : (thisName.equals(thatName));

			// exit the method
		} finally {
			utilities.exiting(LOGGER, CLASS, "equals(...)");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode( )
	 */
	@Override
	public int hashCode() {

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "hashCode()");

		try {
			String propertyName = this.getPropertyName();

			// Index XOR name hash: for index 1 and name "a" (hash 97), 1 ^ 97 gives 96. Equal keys
			// always produce the same value.
			return this.getTableIndex() ^ ((propertyName == null) ? 0 : propertyName.hashCode());

		} finally {

			// exit the method
			utilities.exiting(LOGGER, CLASS, "hashCode()");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Comparable#compareTo( java.lang.Object )
	 */
	public int compareTo(Object obj) {

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "compareTo(...)");

		try {

			// verify the parameter
			if (obj == null) {
				// A null argument is rejected explicitly, matching the Comparable contract.
				throw new NullPointerException("The specified object cannot be null.");

			} else if (this.getClass() != obj.getClass()) {
				throw new ClassCastException("The specified object must be of the same class " + "as this instance.  " + "thisClass=[ " + this.getClass().getName() + " ], "
						+ "specifiedClass=[ " + obj.getClass().getName() + " ]");
			}

			// get the key to compare against
			SQLPropertyKey that = (SQLPropertyKey) obj;
			// Subtraction cannot overflow because both indexes are non-negative: for t2 against t5
			// it yields -3, so the lower table sorts first.
			int result = this.getTableIndex() - that.getTableIndex();
			if (result != 0) {
				return result;
			}

			// The names are compared lexicographically only when the indexes are equal, so t0.zeta
			// still sorts before t1.alpha.
			return this.getPropertyName().compareTo(that.getPropertyName());

			// exit the method
		} finally {
			utilities.exiting(LOGGER, CLASS, "compareTo(...)");
		}
	}

	@Override
	public String toString() {
		// For index 0 and name "id" this returns "t0.id".
		return "t" + this.getTableIndex() + "." + this.getPropertyName();
	}

} // END OF CLASS
