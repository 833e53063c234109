package com.norvono.core.sql.statement;

import com.norvono.core.CoreUtilities;
import com.norvono.core.sql.AbstractSQLSyntaxElementBuilder;
import com.norvono.core.sql.SQLFunctor;
import com.norvono.core.sql.SQLReadColumn;
import com.norvono.core.sql.SQLSyntaxElementBuilder;
import com.norvono.core.sql.SQLTable;
import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;
import com.norvono.core.util.logging.LogUtilities;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Used to detail a SQL expression which can be used to either return a value
 * (e.g. field of a table) or to provide the expression to evaluated in a
 * boolean comparison (e.g. (x+3)/2 = 43).  Once a SQLExpr instance has been
 * completed, it cannot be altered, and while the SQLExr is not immutable, it may
 * be reused.
 * <p>
 * All methods of this class are NOT synchronized, and are therefore not thread
 * safe.
 * <p>
 * All exceptions not mentioned as part of the SQLExr API, method documentation
 * will likely be thrown, but shouldn't be expected.
 *
 */
public final class SQLExpr extends AbstractSQLSyntaxElementBuilder implements SQLSyntaxElementBuilder, Serializable {

	private static final Class CLASS = SQLExpr.class;
	private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);

	/**
	 * Components are either these separator objects or operand values (literal Strings,
	 * SQLTextFragments, SQLPropertyKeys, SQLExpressions). Keeping separators as MetaComponent
	 * rather than String lets a literal whose text equals " , " stay a literal and never split a
	 * functor parameter.
	 */
	private static final Object PLACE_HOLDER = new MetaComponent("?");
	// This is used to represent any comma that should be contained in a particular
	// portion of the compList.  This is signifigant as we need to be able to
	// process individual 'parameters' in order to pass them to functors.
	private static final Object COMMA = new MetaComponent(" , ");
	private static final Object PLUS = new MetaComponent(" + ");
	private static final Object MINUS = new MetaComponent(" - ");
	private static final Object TIMES = new MetaComponent(" * ");
	private static final Object DIVIDE_BY = new MetaComponent(" / ");
	private static final Object OPEN_GROUP = new MetaComponent("(");
	private static final Object CLOSE_GROUP = new MetaComponent(")");

	/**
	 * This is the list of SQL expression component strings and {@link SQLTextFragment}s.
	 */
	private List compList;
	/**
	 * Index in compList where the current grouping begins. group() wraps everything from here,
	 * skipping one leading operator when non-zero, up to the end.
	 */
	private int startIndex;
	/**
	 * Start of the current functor parameter: 0 until a comma is added, then the position of
	 * that comma, which group() skips like an operator. fullRetreat() returns startIndex to here.
	 */
	private int baseIndex;
	/**
	 * Stack of earlier startIndex values, newest at position 0. It is pushed by advance() and
	 * popped by retreat(), and cleared at each comma so a grouping never reaches back into the
	 * previous parameter.
	 */
	private List groupIndices;
	private SQLFunctor functor;
	/**
	 * Parameters written so far, including the first one that every constructor adds.
	 */
	private int parameterCount;
	/**
	 * Zero unless a functor is set. With zero, every comma() call fails because the count already
	 * starts at 1.
	 */
	private int requiredParams;
	/**
	 * Built once by expression(). Once it is set, this builder counts as completed and later calls
	 * return the same instance.
	 */
	private Expression expression;


	private SQLExpr() {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "SQLExpr()");
		try {
			compList = new LinkedList();
			groupIndices = new LinkedList();
			startIndex = 0;
			// Left null until advance() first needs it, so every reader of groupIndices must check
			// for null.
			groupIndices = null;
			requiredParams = 0;
			// Starts at 1 because the first operand passed to a constructor is the first
			// parameter, with no comma before it.
			parameterCount = 1;
			expression = null;
		} finally {
			utilities.exiting(LOGGER, CLASS, "SQLExpr()");
		}
	}

	public SQLExpr(String literal) throws NullPointerException {
		this();

		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "SQLExpr(String)");
		try {
			if (literal == null) {
				throw new NullPointerException("The specified literal cannot be null.");
			}

			compList.add(literal);
		} finally {
			utilities.exiting(LOGGER, CLASS, "SQLExpr(String)");
		}
	}

	public SQLExpr(SQLTextFragment sqlFragment) throws NullPointerException {
		this();

		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "SQLExpr(SQLTextFragment)");
		try {
			if (sqlFragment == null) {
				throw new NullPointerException("The specified fragment cannot be null.");
			}

			compList.add(sqlFragment);
		} finally {
			utilities.exiting(LOGGER, CLASS, "SQLExpr(SQLTextFragment)");
		}
	}

	public SQLExpr(int tableIndex, String propertyName) throws NullPointerException, IllegalArgumentException {
		this(new SQLPropertyKey(tableIndex, propertyName));
	}

	public SQLExpr(SQLPropertyKey propertyKey) throws NullPointerException {
		this();

		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "SQLExpr(SQLPropertyKey)");
		try {
			if (propertyKey == null) {
				throw new NullPointerException("The specified property key cannot be null.");
			}

			compList.add(propertyKey);
		} finally {
			utilities.exiting(LOGGER, CLASS, "SQLExpr(SQLPropertyKey)");
		}
	}

	public SQLExpr(SQLExpr subExpr) throws NullPointerException, IllegalStateException {
		// Calling expression() on the argument completes that builder, so it can no longer be
		// extended after being nested here. A null argument fails with NullPointerException on
		// this dereference.
		this(subExpr.expression());
	}

	public SQLExpr(SQLExpression subExpr) throws NullPointerException {
		this();

		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "SQLExpr(SQLExpression)");
		try {
			if (subExpr == null) {
				throw new NullPointerException("The specifeid sub-expression cannot be null.");
			}

			// The parentheses keep the sub-expression's own operator order intact once it is
			// embedded. For example, a*(b+c) stays as written instead of becoming a*b+c.
			compList.add(OPEN_GROUP);
			compList.add(subExpr);
			compList.add(CLOSE_GROUP);
		} finally {
			utilities.exiting(LOGGER, CLASS, "SQLExpr(SQLExpression)");
		}
	}


	/**
	 * Shared by all functor constructors. Each one then appends the first parameter operand, which
	 * parameterCount already counts as 1.
	 */
	private SQLExpr(SQLFunctor sqlFunctor) throws NullPointerException, IllegalArgumentException {
		this();

		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "SQLExpr(SQLFunctor)");
		try {
			if (sqlFunctor == null) {
				throw new NullPointerException("The specified functor cannot be null.");
			}

			functor = sqlFunctor;
			requiredParams = functor.getParameterCount();
			// A functor with no parameters could never accept an operand here, because the public
			// constructors always add one.
			if (requiredParams < 1) {
				throw new IllegalArgumentException("The specified SQLFunctor must require at least one parmeter, otherwise a basic SQLTextFragment should be used.  required=[ " + requiredParams + " ], functor=[ " + sqlFunctor + " ]");
			}
		} finally {
			utilities.exiting(LOGGER, CLASS, "SQLExpr(SQLFunctor)");
		}
	}

	public SQLExpr(SQLFunctor sqlFunctor, String literal) throws NullPointerException, IllegalArgumentException {
		this(sqlFunctor);

		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "SQLExpr(SQLFunctor,String)");
		try {
			if (literal == null) {
				throw new NullPointerException("The specified literal cannot be null.");
			}

			compList.add(literal);
		} finally {
			utilities.exiting(LOGGER, CLASS, "SQLExpr(SQLFunctor,String)");
		}
	}

	public SQLExpr(SQLFunctor sqlFunctor, SQLTextFragment sqlFragment) throws NullPointerException, IllegalArgumentException {
		this(sqlFunctor);

		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "SQLExpr(SQLFunctor,SQLTextFragment)");
		try {
			if (sqlFragment == null) {
				throw new NullPointerException("The specified fragment cannot be null.");
			}

			compList.add(sqlFragment);
		} finally {
			utilities.exiting(LOGGER, CLASS, "SQLExpr(SQLFunctor,SQLTextFragment)");
		}
	}

	public SQLExpr(SQLFunctor functor, int tableIndex, String propertyName) throws NullPointerException, IllegalArgumentException {
		this(functor, new SQLPropertyKey(tableIndex, propertyName));
	}

	public SQLExpr(SQLFunctor sqlFunctor, SQLPropertyKey propertyKey) throws NullPointerException, IllegalArgumentException {
		this(sqlFunctor);

		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "SQLExpr(SQLFunctor,SQLPropertyKey)");
		try {
			if (propertyKey == null) {
				throw new NullPointerException("The specified property key cannot be null.");
			}

			compList.add(propertyKey);
		} finally {
			utilities.exiting(LOGGER, CLASS, "SQLExpr(SQLFunctor,SQLPropertyKey)");
		}
	}

	public SQLExpr(SQLFunctor sqlFunctor, SQLExpr subExpr) throws NullPointerException, IllegalArgumentException, IllegalStateException {
		this(sqlFunctor, subExpr.expression());
	}

	public SQLExpr(SQLFunctor sqlFunctor, SQLExpression subExpr) throws NullPointerException, IllegalArgumentException {
		this(sqlFunctor);

		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "SQLExpr(SQLFunctor,SQLExpression)");
		try {
			if (subExpr == null) {
				throw new NullPointerException("The specifeid sub-expression cannot be null.");
			}

			compList.add(OPEN_GROUP);
			compList.add(subExpr);
			compList.add(CLOSE_GROUP);
		} finally {
			utilities.exiting(LOGGER, CLASS, "SQLExpr(SQLFunctor,SQLExpression)");
		}
	}

	/**
	 * Parameters written so far; expression() requires this to equal getRequiredParameterCount().
	 */
	public int getParameterCount() {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "getParameterCount()");
		try {
			return parameterCount;
		} finally {
			utilities.exiting(LOGGER, CLASS, "getParameterCount()");
		}
	}

	public int getRequiredParameterCount() {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "getRequiredParameterCount()");
		try {
			return requiredParams;
		} finally {
			utilities.exiting(LOGGER, CLASS, "getRequiredParameterCount()");
		}
	}

	/**
	 * Operators are emitted in call order with no precedence handling. new
	 * SQLExpr("a").plus("b").times("c") renders "a + b * c", so SQL precedence applies unless
	 * group() or a sub-expression adds parentheses.
	 */
	public SQLExpr plus(String literal) throws NullPointerException, IllegalStateException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "plus(String)");
		try {
			assertNotCompleted();

			if (literal == null) {
				throw new NullPointerException("The specified SQL text literal cannot be null.");
			}

			compList.add(PLUS);
			compList.add(literal);

			return this;
		} finally {
			utilities.exiting(LOGGER, CLASS, "plus(String)");
		}
	}

	public SQLExpr plus(SQLTextFragment sqlFragment) throws NullPointerException, IllegalStateException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "plus(SQLTextFragment)");
		try {
			assertNotCompleted();

			if (sqlFragment == null) {
				throw new NullPointerException("The specified SQL text fragment cannot be null.");
			}

			compList.add(PLUS);
			compList.add(sqlFragment);

			return this;
		} finally {
			utilities.exiting(LOGGER, CLASS, "plus(SQLTextFragment)");
		}
	}

	public SQLExpr plus(int tableIndex, String propertyName) throws NullPointerException, IllegalStateException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "plus(int,String)");
		try {
			return plus(new SQLPropertyKey(tableIndex, propertyName));
		} finally {
			utilities.exiting(LOGGER, CLASS, "plus(int,String)");
		}
	}

	public SQLExpr plus(SQLPropertyKey propertyKey) throws NullPointerException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "plus(SQLPropertyKey)");
		try {
			assertNotCompleted();

			if (propertyKey == null) {
				throw new NullPointerException("The specified property key cannot be null.");
			}

			compList.add(PLUS);
			compList.add(propertyKey);

			return this;
		} finally {
			utilities.exiting(LOGGER, CLASS, "plus(SQLPropertyKey)");
		}
	}

	public SQLExpr plus(SQLExpr subExpr) throws NullPointerException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "plus(SQLExpr)");
		try {
			// As with the nesting constructors, this completes the argument builder before its
			// expression is appended.
			return plus(subExpr.expression());
		} finally {
			utilities.exiting(LOGGER, CLASS, "plus(SQLExpr)");
		}
	}

	public SQLExpr plus(SQLExpression subExpr) throws NullPointerException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "plus(SQLExpression)");
		try {
			assertNotCompleted();

			if (subExpr == null) {
				throw new NullPointerException("The specified expression cannot be null.");
			}

			// The sub-expression is parenthesised so that, for example, minus of (b - c) renders a
			// - (b - c) rather than a - b - c.
			compList.add(PLUS);
			compList.add(OPEN_GROUP);
			compList.add(subExpr);
			compList.add(CLOSE_GROUP);

			return this;
		} finally {
			utilities.exiting(LOGGER, CLASS, "plus(SQLExpression)");
		}
	}

	public SQLExpr minus(String literal) throws NullPointerException, IllegalStateException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "minus(String)");
		try {
			assertNotCompleted();

			if (literal == null) {
				throw new NullPointerException("The specified SQL text literal cannot be null.");
			}

			compList.add(MINUS);
			compList.add(literal);

			return this;
		} finally {
			utilities.exiting(LOGGER, CLASS, "minus(String)");
		}
	}

	public SQLExpr minus(SQLTextFragment sqlFragment) throws NullPointerException, IllegalStateException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "minus(SQLTextFragment)");
		try {
			assertNotCompleted();

			if (sqlFragment == null) {
				throw new NullPointerException("The specified SQL text fragment cannot be null.");
			}

			compList.add(MINUS);
			compList.add(sqlFragment);

			return this;
		} finally {
			utilities.exiting(LOGGER, CLASS, "minus(SQLTextFragment)");
		}
	}

	public SQLExpr minus(int tableIndex, String propertyName) throws NullPointerException, IllegalStateException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "minus(int,String)");
		try {
			return minus(new SQLPropertyKey(tableIndex, propertyName));
		} finally {
			utilities.exiting(LOGGER, CLASS, "minus(int,String)");
		}
	}

	public SQLExpr minus(SQLPropertyKey propertyKey) throws NullPointerException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "minus(SQLPropertyKey)");
		try {
			assertNotCompleted();

			if (propertyKey == null) {
				throw new NullPointerException("The specified property key cannot be null.");
			}

			compList.add(MINUS);
			compList.add(propertyKey);

			return this;
		} finally {
			utilities.exiting(LOGGER, CLASS, "minus(SQLPropertyKey)");
		}
	}

	public SQLExpr minus(SQLExpr sqlFragment) throws NullPointerException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "minus(SQLExpr)");
		try {
			return minus(sqlFragment.expression());
		} finally {
			utilities.exiting(LOGGER, CLASS, "minus(SQLExpr)");
		}
	}

	public SQLExpr minus(SQLExpression subExpr) throws NullPointerException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "minus(SQLExpression)");
		try {
			assertNotCompleted();

			if (subExpr == null) {
				throw new NullPointerException("The specified expression cannot be null.");
			}

			compList.add(MINUS);
			compList.add(OPEN_GROUP);
			compList.add(subExpr);
			compList.add(CLOSE_GROUP);

			return this;
		} finally {
			utilities.exiting(LOGGER, CLASS, "minus(SQLExpression)");
		}
	}

	public SQLExpr times(String literal) throws NullPointerException, IllegalStateException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "times(String)");
		try {
			assertNotCompleted();

			if (literal == null) {
				throw new NullPointerException("The specified SQL text literal cannot be null.");
			}

			compList.add(TIMES);
			compList.add(literal);

			return this;
		} finally {
			utilities.exiting(LOGGER, CLASS, "times(String)");
		}
	}

	public SQLExpr times(SQLTextFragment sqlFragment) throws NullPointerException, IllegalStateException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "times(SQLTextFragment)");
		try {
			assertNotCompleted();

			if (sqlFragment == null) {
				throw new NullPointerException("The specified SQL text fragment cannot be null.");
			}

			compList.add(TIMES);
			compList.add(sqlFragment);

			return this;
		} finally {
			utilities.exiting(LOGGER, CLASS, "times(SQLTextFragment)");
		}
	}

	public SQLExpr times(int tableIndex, String propertyName) throws NullPointerException, IllegalStateException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "times(int,String)");
		try {
			return times(new SQLPropertyKey(tableIndex, propertyName));
		} finally {
			utilities.exiting(LOGGER, CLASS, "times(int,String)");
		}
	}

	public SQLExpr times(SQLPropertyKey propertyKey) throws NullPointerException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "times(SQLPropertyKey)");
		try {
			assertNotCompleted();

			if (propertyKey == null) {
				throw new NullPointerException("The specified property key cannot be null.");
			}

			compList.add(TIMES);
			compList.add(propertyKey);

			return this;
		} finally {
			utilities.exiting(LOGGER, CLASS, "times(SQLPropertyKey)");
		}
	}

	public SQLExpr times(SQLExpr sqlFragment) throws NullPointerException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "times(SQLExpr)");
		try {
			return times(sqlFragment.expression());
		} finally {
			utilities.exiting(LOGGER, CLASS, "times(SQLExpr)");
		}
	}

	public SQLExpr times(SQLExpression subExpr) throws NullPointerException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "times(SQLExpression)");
		try {
			assertNotCompleted();

			if (subExpr == null) {
				throw new NullPointerException("The specified expression cannot be null.");
			}

			compList.add(TIMES);
			compList.add(OPEN_GROUP);
			compList.add(subExpr);
			compList.add(CLOSE_GROUP);

			return this;
		} finally {
			utilities.exiting(LOGGER, CLASS, "times(SQLExpression)");
		}
	}

	public SQLExpr divideBy(String literal) throws NullPointerException, IllegalStateException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "divideBy(String)");
		try {
			assertNotCompleted();

			if (literal == null) {
				throw new NullPointerException("The specified SQL text literal cannot be null.");
			}

			compList.add(DIVIDE_BY);
			compList.add(literal);

			return this;
		} finally {
			utilities.exiting(LOGGER, CLASS, "divideBy(String)");
		}
	}

	public SQLExpr divideBy(SQLTextFragment sqlFragment) throws NullPointerException, IllegalStateException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "divideBy(SQLTextFragment)");
		try {
			assertNotCompleted();

			if (sqlFragment == null) {
				throw new NullPointerException("The specified SQL text fragment cannot be null.");
			}

			compList.add(DIVIDE_BY);
			compList.add(sqlFragment);

			return this;
		} finally {
			utilities.exiting(LOGGER, CLASS, "divideBy(SQLTextFragment)");
		}

	}

	public SQLExpr divideBy(int tableIndex, String propertyName) throws NullPointerException, IllegalStateException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "divideBy(int,String)");
		try {
			return divideBy(new SQLPropertyKey(tableIndex, propertyName));
		} finally {
			utilities.exiting(LOGGER, CLASS, "divideBy(int,String)");
		}
	}

	public SQLExpr divideBy(SQLPropertyKey propertyKey) throws NullPointerException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "divideBy(SQLPropertyKey)");
		try {
			assertNotCompleted();

			if (propertyKey == null) {
				throw new NullPointerException("The specified property key cannot be null.");
			}

			compList.add(DIVIDE_BY);
			compList.add(propertyKey);

			return this;
		} finally {
			utilities.exiting(LOGGER, CLASS, "divideBy(SQLPropertyKey)");
		}

	}

	public SQLExpr divideBy(SQLExpr sqlFragment) throws NullPointerException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "divideBy(SQLExpr)");
		try {
			return divideBy(sqlFragment.expression());
		} finally {
			utilities.exiting(LOGGER, CLASS, "divideBy(SQLExpr)");
		}
	}

	public SQLExpr divideBy(SQLExpression subExpr) throws NullPointerException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "divideBy(SQLExpression)");
		try {
			assertNotCompleted();

			if (subExpr == null) {
				throw new NullPointerException("The specified expression cannot be null.");
			}

			compList.add(DIVIDE_BY);
			compList.add(OPEN_GROUP);
			compList.add(subExpr);
			compList.add(CLOSE_GROUP);

			return this;
		} finally {
			utilities.exiting(LOGGER, CLASS, "divideBy(SQLExpression)");
		}
	}

	/**
	 * Starts a new functor parameter. Groupings from the previous parameter are discarded and both
	 * start markers move to the index of the comma, just before the next operand.
	 */
	private void commaAdded() {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "commaAdded()");
		try {
			parameterCount++;
			if (groupIndices != null) {
				groupIndices.clear();
			}
			// compList already holds the COMMA at this point, so size() - 1 is its index, and
			// group() skips it as it skips a leading operator.
			startIndex = compList.size() - 1;
			baseIndex = startIndex;
		} finally {
			utilities.exiting(LOGGER, CLASS, "commaAdded()");
		}
	}

	public SQLExpr comma(String literal) throws NullPointerException, IllegalStateException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "comma(String)");
		try {
			// The count is checked before the argument, so an extra comma reports the count even
			// when the argument is null. After expression() the count equals the requirement, so
			// this also rejects commas on a completed builder.
			if (getParameterCount() >= getRequiredParameterCount()) {
				throw new IllegalStateException("Cannot add a comma as this would cause too many parameters.  literal=[ " + literal + " ], parameterCount=[ " + getParameterCount() + " ], requiredParameterCount=[ " + getRequiredParameterCount() + " ]");
			}
			if (literal == null) {
				throw new NullPointerException("The specified literal cannot be null.");
			}

			// Order matters. COMMA first, then commaAdded() so startIndex lands on the comma,
			// then the operand just after it.
			compList.add(COMMA);
			commaAdded();
			compList.add(literal);
			return this;
		} finally {
			utilities.exiting(LOGGER, CLASS, "comma(String)");
		}
	}

	public SQLExpr comma(SQLTextFragment sqlFragment) throws NullPointerException, IllegalStateException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "comma(SQLTextFragment)");
		try {
			if (getParameterCount() >= getRequiredParameterCount()) {
				throw new IllegalStateException("Cannot add a comma as this would cause too many parameters.  fragment=[ " + sqlFragment + " ], parameterCount=[ " + getParameterCount() + " ], requiredParameterCount=[ " + getRequiredParameterCount() + " ]");
			}
			if (sqlFragment == null) {
				throw new NullPointerException("The specified SQL text fragment cannot be null.");
			}

			compList.add(COMMA);
			commaAdded();
			compList.add(sqlFragment);
			return this;
		} finally {
			utilities.exiting(LOGGER, CLASS, "comma(SQLTextFragment)");
		}
	}

	public SQLExpr comma(int tableIndex, String propertyName) throws IllegalArgumentException, NullPointerException, IllegalStateException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "comma(int,String)");
		try {
			return comma(new SQLPropertyKey(tableIndex, propertyName));
		} finally {
			utilities.exiting(LOGGER, CLASS, "comma(int,String)");
		}
	}

	public SQLExpr comma(SQLPropertyKey propertyKey) throws NullPointerException, IllegalStateException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "comma(SQLPropertyKey)");
		try {
			if (getParameterCount() >= getRequiredParameterCount()) {
				throw new IllegalStateException("Cannot add a comma as this would cause too many parameters.  propertyKey=[ " + propertyKey + " ], parameterCount=[ " + getParameterCount() + " ], requiredParameterCount=[ " + getRequiredParameterCount() + " ]");
			}
			if (propertyKey == null) {
				throw new NullPointerException("The specified SQL property key cannot be null.");
			}

			compList.add(COMMA);
			commaAdded();
			compList.add(propertyKey);
			return this;
		} finally {
			utilities.exiting(LOGGER, CLASS, "comma(SQLPropertyKey)");
		}
	}

	public SQLExpr comma(SQLExpr sqlFragment) throws NullPointerException, IllegalStateException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "comma(SQLExpr)");
		try {
			return comma(sqlFragment.expression());
		} finally {
			utilities.exiting(LOGGER, CLASS, "comma(SQLExpr)");
		}
	}

	public SQLExpr comma(SQLExpression subExpr) throws NullPointerException, IllegalStateException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "comma(SQLExpression)");
		try {
			if (getParameterCount() >= getRequiredParameterCount()) {
				throw new IllegalStateException("Cannot add a comma as this would cause too many parameters.  expression=[ " + subExpr + " ], parameterCount=[ " + getParameterCount() + " ], requiredParameterCount=[ " + getRequiredParameterCount() + " ]");
			}
			if (subExpr == null) {
				throw new NullPointerException("The specified SQL expression cannot be null.");
			}

			compList.add(COMMA);
			commaAdded();
			compList.add(OPEN_GROUP);
			compList.add(subExpr);
			compList.add(CLOSE_GROUP);
			return this;
		} finally {
			utilities.exiting(LOGGER, CLASS, "comma(SQLExpression)");
		}
	}

	/**
	 * Saves the current grouping start position and starts a new grouping
	 * at the end of the current components.
	 * @return this expression builder
	 * @throws IllegalStateException if the expression has been completed
	 */
	public SQLExpr advance() throws IllegalStateException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "advance()");
		try {
			assertNotCompleted();

			if (groupIndices == null) {
				groupIndices = new LinkedList();
			}

			// Pushes the current start and begins a new grouping at the next slot, where the
			// following operator will go.
			groupIndices.add(0, new Integer(startIndex));
			startIndex = compList.size();

			return this;
		} finally {
			utilities.exiting(LOGGER, CLASS, "advance()");
		}
	}

	public SQLExpr retreat() throws IllegalStateException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "retreat()");
		try {
			assertNotCompleted();

			if ((groupIndices == null) || (groupIndices.size() == 0)) {
				throw new IllegalStateException("There is no previous grouping position for this SQLExpr.");
			}

			// Restores the grouping start saved by the most recent advance() that has not yet been
			// retreated.
			startIndex = ((Integer)groupIndices.remove(0)).intValue();

			return this;
		} finally {
			utilities.exiting(LOGGER, CLASS, "retreat()");
		}
	}

	public SQLExpr fullRetreat() throws IllegalStateException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "fullRetreat()");
		try {
			assertNotCompleted();
			// Returns to the start of the current parameter, dropping every saved grouping.
			startIndex = baseIndex;
			if (groupIndices != null) {
				groupIndices.clear();
			}
			return this;
		} finally {
			utilities.exiting(LOGGER, CLASS, "fullRetreat()");
		}
	}

	public SQLExpr group() throws IllegalStateException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "group()");
		try {
			assertNotCompleted();

			// Rejects a grouping that would hold only the last component, such as a lone operand
			// at index 0.
			if (startIndex >= compList.size() - 1) {
				throw new IllegalStateException("Cannot group when no elements exist in between the grouping.");
			}

			int start = startIndex;
			// A non-zero start marks a comma or the operator after advance(), so the "(" goes after
			// it. For new SQLExpr("a").advance().plus("b").minus("c"), startIndex is 1 and the
			// list is [a, +, b, -, c]. The "(" is inserted at 2, giving "a + (b - c)".
			if (start > 0) {
				start++;
			}
			compList.add(start, OPEN_GROUP);
			compList.add(CLOSE_GROUP);

			return this;
		} finally {
			utilities.exiting(LOGGER, CLASS, "group()");
		}
	}

	/**
	 * Freezes the builder into an Expression. The first call validates and builds it, and later
	 * calls return the cached instance.
	 */
	public SQLExpression expression() throws IllegalStateException {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "expression()");
		try {
			if (expression == null) {
				int paramCount  = getParameterCount();
				int reqParams = getRequiredParameterCount();
				// With a functor, the number of parameters must match exactly; fewer leaves the
				// call incomplete. For a two-parameter functor, a builder with no comma() call has
				// a count of 1 and fails here.
				if ((functor != null) && (paramCount != reqParams)) {
					throw new IllegalStateException("The expression requires additional parameters to satisfy the SQLFunctor.  parameterCount=[ " + paramCount + " ], requiredParameterCount=[ " + reqParams + " ], functor=[ " + functor + " ]");
				}

				expression = new Expression(compList, functor, paramCount);
				// The builder switches to the same unmodifiable view, so neither object keeps a
				// modifiable reference to the components.
				this.compList = expression.compList;
				markCompleted();
			}

			return expression;
		} finally {
			utilities.exiting(LOGGER, CLASS, "expression()");
		}
	}

	public String toString() {
		if (isCompleted()) {
			return super.toString() + ", expression=[ " + expression + " ]";
		}

		return super.toString() + ", functor=[ " + functor + " ], startIndex=[ " + startIndex + " ], baseIndex=[ " + baseIndex + " ], paramCount=[ " + getParameterCount() + " ], requiredParamCount=[ " + getRequiredParameterCount() + " ], groupingLevel=[ " + (groupIndices == null ? 0 : groupIndices.size()) + " ], expression=[ " + expressionString(compList, functor) + " ]";
	}

	private static String expressionString(List compList, SQLFunctor functor) {
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "expressionString(...)");
		try {
			// Initial capacity only, at 50 characters per component. Three components start at 150
			// and the buffer grows as needed.
			StringBuffer exprText = new StringBuffer(50 * compList.size());

			if (functor != null) {
				exprText.append(functor.getName());
				exprText.append("(");
			}

			for (Iterator componentIter = compList.iterator(); componentIter.hasNext();) {
				exprText.append(componentIter.next());
			}

			if (functor != null) {
				exprText.append(")");
			}

			return exprText.toString();
		} finally {
			utilities.exiting(LOGGER, CLASS, "expressionString(...)");
		}
	}

	/**
	 * Since SQLExpr cannot be expected to be immutable, it cannot be passed to the translator
	 * routine as is.  Therefore, this class is an immutable component used to represent the SQL
	 * runtime expression.
	 *
	 */
	private static final class Expression implements SQLExpression, Serializable {
		private List compList;
		private SQLFunctor functor;
		private int paramCount;

		/**
		 * The component list is wrapped in an unmodifiable view, not copied. paramCount is forced
		 * to 0 without a functor because only functor output uses the parameter array.
		 */
		private Expression(List compList, SQLFunctor sqlFunctor, int paramCount) throws NullPointerException {
			LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "Expression.Expression(...)");
			try {
				this.compList = Collections.unmodifiableList(compList);
				functor = sqlFunctor;
				this.paramCount = (functor == null) ? 0 : paramCount;
			} finally {
				utilities.exiting(LOGGER, CLASS, "Expression.Expression(...)");
			}
		}

		public StringBuffer append(StringBuffer stringBuffer, SQLStatement sqlStatement, SQLSubQueryKey subQueryKey, SQLTranslator translator) throws NullPointerException, IllegalArgumentException {
			LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "Expression.append(...)");
			try {
				if ((stringBuffer == null) || (translator == null)) {
					throw new NullPointerException("Neither parameter may be null.  stringBuffer=[ " + stringBuffer + " ], translator=[ " + translator + " ]");
				}

				// Start offset of this call's output, so the FINE log shows only the text appended
				// here.
				int base = stringBuffer.length();

				String[] parameters = null;

				if (functor != null) {
					parameters = new String[paramCount];
				}

				int index = 0;

				// Just reuse the initial stringBuffer if possible.

				StringBuffer exprText = (functor == null) ? stringBuffer : new StringBuffer();

				for (Iterator componentIter = compList.iterator(); componentIter.hasNext();) {
					Object component = componentIter.next();
					// Must be tested before the general MetaComponent case, or the comma would be
					// appended as text instead of ending a parameter. Matching uses
					// MetaComponent.equals, so deserialized separators still match.
					if (COMMA.equals(component)) {
						// COMMA only appears when a functor exists, because comma() needs
						// parameterCount below requiredParams. The count of commas is paramCount -
						// 1, so the array never overflows.
						parameters[index++] = exprText.toString();
						exprText.delete(0, exprText.length());
					} else if (component instanceof MetaComponent) {
						exprText.append(component.toString());
					} else if (component instanceof String) {
						exprText.append((String)component);
					} else if (component instanceof SQLTextFragment) {
						((SQLTextFragment)component).appendSQLText(exprText, translator);
					} else if (component instanceof SQLPropertyKey) {
						SQLPropertyKey propertyKey = (SQLPropertyKey)component;
						int tableIndex = propertyKey.getTableIndex();
						String propertyName = propertyKey.getPropertyName();

						int absTableIndex = tableIndex;

						// Within a sub-query, map the relative table index to the statement's absolute one.
						if (subQueryKey != null) {
							// sqlStatement is not null-checked above. It is dereferenced only when
							// a property key is rendered, or passed on to nested expressions.
							absTableIndex = sqlStatement.getAbsoluteTableIndex(subQueryKey, tableIndex);
						}

						String tableAlias = sqlStatement.getTableAlias(absTableIndex);
						SQLTable sqlTable = sqlStatement.getSQLTable(absTableIndex);

						// Root tables may be written with their table name instead of an alias
						// when the translator does not allow aliases on root tables.
						if (absTableIndex < sqlStatement.getRootTableCount()) {
							if (!sqlStatement.isRootTableAliasAllowed(translator)) {
								tableAlias = sqlTable.getTableName();
							}
						}

						List sqlFields = sqlTable.getSQLReadColumns(propertyName);

						// The column reference must resolve to exactly one read column. Zero
						// columns also fails here, despite the message.
						if (sqlFields.size() != 1) {
							throw new IllegalArgumentException("At least one of the specified properties has more than one column mapped to it.  propertyKey=[ " + propertyKey + " ], table=[ " + sqlTable.getTableName() + " ]");
						}

						((SQLReadColumn)sqlFields.get(0)).appendColumnNameText(exprText, translator, tableAlias);
					} else if (component instanceof SQLExpression) {
						((SQLExpression)component).append(exprText, sqlStatement, subQueryKey, translator);
					} else {
						// Any other type in the list reaches this branch. Builders only add the
						// recognised types, so reaching it means the list was populated some other
						// way.
						throw new IllegalStateException("Unrecognized component for expression.  objectClass=[ " + component.getClass().getName() + " ], obj=[ " + component + " ]");
					}
				}

				if (functor != null) {
					// The text after the last comma is the final parameter. For f("a" + "1", "b")
					// the list [a, +, 1, COMMA, b] yields {"a + 1", "b"}.
					parameters[index++] = exprText.toString();

					functor.appendSQLText(stringBuffer, translator, parameters);
				}

				int top = stringBuffer.length();

				if (utilities.isLoggable(LOGGER, Level.FINE)) {
					utilities.fine( LOGGER, "EXPRESSION TEXT: " + stringBuffer.substring(base, top));
				}

				return stringBuffer;
			} finally {
				utilities.exiting(LOGGER, CLASS, "Expression.append(...)");
			}
		}

		/**
		 * Indicates whether some other object is "equal to" this one.
		 * <p>
		 * The <code>equals</code> method implements an equivalence relation
		 * on non-null object references:
		 * <ul>
		 * <li>It is <i>reflexive</i>: for any non-null reference value
		 *     <code>x</code>, <code>x.equals(x)</code> should return
		 *     <code>true</code>.
		 * <li>It is <i>symmetric</i>: for any non-null reference values
		 *     <code>x</code> and <code>y</code>, <code>x.equals(y)</code>
		 *     should return <code>true</code> if and only if
		 *     <code>y.equals(x)</code> returns <code>true</code>.
		 * <li>It is <i>transitive</i>: for any non-null reference values
		 *     <code>x</code>, <code>y</code>, and <code>z</code>, if
		 *     <code>x.equals(y)</code> returns <code>true</code> and
		 *     <code>y.equals(z)</code> returns <code>true</code>, then
		 *     <code>x.equals(z)</code> should return <code>true</code>.
		 * <li>It is <i>consistent</i>: for any non-null reference values
		 *     <code>x</code> and <code>y</code>, multiple invocations of
		 *     <tt>x.equals(y)</tt> consistently return <code>true</code>
		 *     or consistently return <code>false</code>, provided no
		 *     information used in <code>equals</code> comparisons on the
		 *     objects is modified.
		 * <li>For any non-null reference value <code>x</code>,
		 *     <code>x.equals(null)</code> should return <code>false</code>.
		 * </ul>
		 * <p>
		 * The <tt>equals</tt> method for class <code>Object</code>
		 * implements the most discriminating possible equivalence relation on
		 * objects; that is, for any non-null reference values <code>x</code>
		 * and <code>y</code>, this method returns <code>true</code> if and only
		 * if <code>x</code> and <code>y</code> refer to the same object
		 * (<code>x==y</code> has the value <code>true</code>).
		 * <p>
		 * Note that it is generally necessary to override the <code>hashCode</code>
		 * method whenever this method is overriden, so as to maintain the
		 * general contract for the <code>hashCode</code> method, which states
		 * that equal objects must have equal hash codes.
		 *
		 * @param   obj   the reference object with which to compare.
		 * @return  <code>true</code> if this object is the same as the obj
		 *          argument; <code>false</code> otherwise.
		 * @see     #hashCode()
		 * @see     java.util.Hashtable
		 */
		public boolean equals(Object obj) {
			LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "Expression.equals(...)");
			try {
				if (obj == null) {
					return false;
				}

				if (this == obj) {
					return true;
				}

				if (getClass() != obj.getClass()) {
					return false;
				}

				Expression other = (Expression)obj;

				SQLFunctor myFunctor = functor;
				SQLFunctor theirFunctor = other.functor;

				// Functors are equal when both are null or when equals() holds. paramCount is left
				// out because, with a functor, it follows from the number of commas in compList.
				if ((myFunctor == null) ? (theirFunctor != null) : !myFunctor.equals(theirFunctor)) {
					return false;
				}

				return compList.equals(other.compList);
			} finally {
				utilities.exiting(LOGGER, CLASS, "Expression.equals(...)");
			}
		}

		/**
		 * Returns a hash code value for the object. The general
		 * contract of <code>hashCode</code> is:
		 * <ul>
		 * <li>Whenever it is invoked on the same object more than once during
		 *     an execution of a Java application, the <tt>hashCode</tt> method
		 *     must consistently return the same integer, provided no information
		 *     used in <tt>equals</tt> comparisons on the object is modified.
		 *     This integer need not remain consistent from one execution of an
		 *     application to another execution of the same application.
		 * <li>If two objects are equal according to the <code>equals(Object)</code>
		 *     method, then calling the <code>hashCode</code> method on each of
		 *     the two objects must produce the same integer result.
		 * <li>It is <em>not</em> required that if two objects are unequal
		 *     according to the {@link Object#equals(Object)}
		 *     method, then calling the <tt>hashCode</tt> method on each of the
		 *     two objects must produce distinct integer results.  However, the
		 *     programmer should be aware that producing distinct integer results
		 *     for unequal objects may improve the performance of hashtables.
		 * </ul>
		 *
		 * @return  a hash code value for this object.
		 * @see     java.lang.Object#equals(java.lang.Object)
		 * @see     java.util.Hashtable
		 */
		public int hashCode() {
			LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "Expression.hashCode()");
			try {
				// Combines the same fields equals() compares, so equal expressions always hash
				// alike.
				int hashCode = compList.hashCode();

				if (functor != null) {
					hashCode ^= functor.hashCode();
				}

				return hashCode;
			} finally {
				utilities.exiting(LOGGER, CLASS, "Expression.hashCode()");
			}
		}

		/**
		 * Returns a string representation of the object, which is the text
		 * of the expression components wrapped in the functor, if any.
		 *
		 * @return  a string representation of the object.
		 */
		public String toString() {
			return expressionString(compList, functor);
		}
	}

	/**
	 * Separator text such as parentheses, operators and the comma, kept distinct from literal
	 * Strings in compList. Equality is by text, not identity, so the shared constants still match
	 * copies restored from serialization.
	 */
	private static final class MetaComponent implements Serializable {
		private String text;

		public MetaComponent(String text) throws NullPointerException {
			this.text = text.toString();
		}

		/**
		 * Indicates whether some other object is "equal to" this one.
		 * <p>
		 * The <code>equals</code> method implements an equivalence relation
		 * on non-null object references:
		 * <ul>
		 * <li>It is <i>reflexive</i>: for any non-null reference value
		 *     <code>x</code>, <code>x.equals(x)</code> should return
		 *     <code>true</code>.
		 * <li>It is <i>symmetric</i>: for any non-null reference values
		 *     <code>x</code> and <code>y</code>, <code>x.equals(y)</code>
		 *     should return <code>true</code> if and only if
		 *     <code>y.equals(x)</code> returns <code>true</code>.
		 * <li>It is <i>transitive</i>: for any non-null reference values
		 *     <code>x</code>, <code>y</code>, and <code>z</code>, if
		 *     <code>x.equals(y)</code> returns <code>true</code> and
		 *     <code>y.equals(z)</code> returns <code>true</code>, then
		 *     <code>x.equals(z)</code> should return <code>true</code>.
		 * <li>It is <i>consistent</i>: for any non-null reference values
		 *     <code>x</code> and <code>y</code>, multiple invocations of
		 *     <tt>x.equals(y)</tt> consistently return <code>true</code>
		 *     or consistently return <code>false</code>, provided no
		 *     information used in <code>equals</code> comparisons on the
		 *     objects is modified.
		 * <li>For any non-null reference value <code>x</code>,
		 *     <code>x.equals(null)</code> should return <code>false</code>.
		 * </ul>
		 *
		 * @param   obj   the reference object with which to compare.
		 * @return  <code>true</code> if this object is the same as the obj
		 *          argument; <code>false</code> otherwise.
		 * @see     #hashCode()
		 * @see     java.util.Hashtable
		 */
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}

			if (this == obj) {
				return true;
			}

			if (getClass() != obj.getClass()) {
				return false;
			}

			MetaComponent other = (MetaComponent)obj;

			// Two separators with the same text are interchangeable, which the COMMA test in
			// Expression.append relies on.
			return text.equals(other.text);
		}

		/**
		 * Returns a hash code value for the object, based on its text.
		 *
		 * @return  a hash code value for this object.
		 * @see     java.lang.Object#equals(java.lang.Object)
		 * @see     java.util.Hashtable
		 */
		public int hashCode() {
			return text.hashCode();
		}

		/**
		 * Returns the text of this component.
		 *
		 * @return  a string representation of the object.
		 */
		public String toString() {
			return text;
		}
	}
}
