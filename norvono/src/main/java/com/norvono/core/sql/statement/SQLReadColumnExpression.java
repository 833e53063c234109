/*
 * Pairs one SQLExpression with the SQLReader that will read the column it produces. Both parts are
 * required and fixed at construction, and the instance only exposes them through getters. The
 * SQLExpr constructor converts its argument with expression() and then applies the same null
 * checks as the main constructor.
 */
package com.norvono.core.sql.statement;

import com.norvono.core.CoreUtilities;
import com.norvono.core.sql.reader.SQLReader;
import com.norvono.core.util.logging.LogUtilities;

import java.io.Serializable;
import java.util.logging.Logger;

public class SQLReadColumnExpression implements Serializable {

	private static final Class CLASS = SQLReadColumnExpression.class;
	private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);

	/**
	 * Never null after construction; there is no setter.
	 */
	private SQLExpression expression = null;

	private SQLReader sqlReader = null;

	/**
	 * A null expr raises NullPointerException on the expression() call itself, before the null
	 * checks in the other constructor run.
	 */
	public SQLReadColumnExpression(SQLExpr expr, SQLReader sqlReader) throws NullPointerException, IllegalStateException {
		this(expr.expression(), sqlReader);
	}

	public SQLReadColumnExpression(SQLExpression expression, SQLReader sqlReader) throws NullPointerException {

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "SQLReadColumnExpression(...)");

		try {

			// verify the parameters
			if ((expression == null) || (sqlReader == null)) {
				// Both values are included in the message so that the caller can see which of the
				// two was null.
				throw new NullPointerException("Neither of the specified parameters may be null.  " + "expression=[ " + expression + " ], " + "reader=[ " + sqlReader + " ]");
			}

			// store the expression
			this.expression = expression;

			// store the sql reader
			this.sqlReader = sqlReader;

		} finally {

			// exit the method
			utilities.exiting(LOGGER, CLASS, "SQLReadColumnExpression(...)");
		}
	}

	public SQLExpression getExpression() {

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "getExpression()");

		try {
			return this.expression;

		} finally {

			// exit the method
			utilities.exiting(LOGGER, CLASS, "getExpression()");
		}
	}

	public SQLReader getSQLReader() {

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "getSQLReader()");

		try {
			return this.sqlReader;

		} finally {

			// exit the method
			utilities.exiting(LOGGER, CLASS, "getSQLReader()");
		}
	}

	/**
	 * Reports the runtime class name, so a subclass is identified correctly in log output.
	 */
	public String toString() {
		return "class=[ " + this.getClass().getName() + " ], " + "expression=[ " + this.getExpression() + " ], " + "sqlReader=[ " + this.getSQLReader() + " ]";
	}

} // END OF CLASS
