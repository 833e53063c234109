/*
 * Orders a mix of plain String property names and SQLPropertyKey instances, for use wherever
 * either kind of key must be sorted together. Two values of the same kind use that kind's natural
 * order; a String against a key is decided only by the stringsFirst flag; any other class fails.
 * The ascending flag is handed to AbstractComparator, and the four constants cover every flag
 * combination.
 */
package com.norvono.core.sql.statement;

import com.norvono.core.CoreUtilities;
import com.norvono.core.util.AbstractComparator;
import com.norvono.core.util.logging.LogUtilities;

import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SQLPropertyComparator extends AbstractComparator implements Comparator {

	private static final Class CLASS = SQLPropertyComparator.class;
	private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);

	/**
	 * Shared, preconfigured instances; the comparator keeps no per-call state, so one instance can
	 * be reused wherever a comparator is needed.
	 */
	public static final SQLPropertyComparator ASCENDING_STRINGS_FIRST = new SQLPropertyComparator(true, true);
	public static final SQLPropertyComparator ASCENDING_STRINGS_LAST = new SQLPropertyComparator(true, false);

	public static final SQLPropertyComparator DESCENDING_STRINGS_FIRST = new SQLPropertyComparator(false, true);
	public static final SQLPropertyComparator DESCENDING_STRINGS_LAST = new SQLPropertyComparator(false, false);

	/**
	 * Decides only mixed comparisons: true places every String before every SQLPropertyKey, false
	 * places them after.
	 */
	private boolean stringsFirst = false;

	/**
	 * Defaults to ascending with strings first, the same settings as ASCENDING_STRINGS_FIRST.
	 */
	public SQLPropertyComparator() {
		this(true, true);
	}

	public SQLPropertyComparator(boolean isAscending, boolean isStringFirst) {
		super(isAscending);

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "SQLPropertyComparator(...)");

		try {
			this.stringsFirst = isStringFirst;

		} finally {

			// exit the method
			utilities.exiting(LOGGER, CLASS, "SQLPropertyComparator(...)");
		}
	}

	public boolean isStringFirst() {

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "isStringFirst()");

		try {
			return this.stringsFirst;

		} finally {

			// exit the method
			utilities.exiting(LOGGER, CLASS, "isStringFirst()");
		}
	}

	/**
	 * Classes are matched exactly with ==, so only String and SQLPropertyKey are accepted; a null
	 * argument raises NullPointerException from getClass().
	 */
	@SuppressWarnings("unchecked")
	@Override
	public int doCompare(Object o1, Object o2) throws NullPointerException, ClassCastException, IllegalArgumentException {

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "doCompare(...)");

		try {
			// initialize the local variables
			Class class1 = o1.getClass();
			Class class2 = o2.getClass();

			int result = 0;

			// is this a string comparison or a SQLPropertyKey comparison?
			if ((class1 == class2) && (class1 == String.class)) {
				result = ((String) o1).compareTo((String) o2);

			} else if ((class1 == class2) && (class1 == SQLPropertyKey.class)) {
				result = ((SQLPropertyKey) o1).compareTo((SQLPropertyKey) o2);

			} else if ((class1 == String.class) && (class2 == SQLPropertyKey.class)) {
				// With stringsFirst true, comparing "name" to a key returns -1, so the string
				// sorts first.
				result = (this.isStringFirst()) ? -1 : 1;

			} else if ((class1 == SQLPropertyKey.class) && (class2 == String.class)) {
				// Mirror of the case above, so swapping the two arguments flips the sign and the
				// ordering stays consistent.
				result = (this.isStringFirst()) ? 1 : -1;

			} else {
				// Any pair outside the four cases, such as an Integer, is rejected rather than
				// given an arbitrary order.
				throw new ClassCastException("The specified parameters must either be String or " + "SQLPropertyKey instances.  " + "class1=[ " + class1 + " ], " + "class2=[ " + class2 + " ]");
			}

			// The message is built only when FINER is enabled, so normal sorting does not pay for
			// the string concatenation.
			if (utilities.isLoggable(LOGGER, Level.FINER)) {
				utilities.finer(LOGGER, new StringBuilder().append("Performed Comparison: ").append(result).append(" / ").append("o1=[ ").append(class1.getName()).append("(").append(o1)
						.append("), ").append(class2.getName()).append("(").append(o2).append(")").toString());
			}

			// return the result
			return result;

			// exit the method
		} finally {
			utilities.exiting(LOGGER, CLASS, "doCompare(...)");
		}
	}

} // END OF CLASS
