package com.norvono.core.sql.script.spi;

import com.norvono.core.CoreUtilities;
import com.norvono.core.handle.ObjectHandle;
import com.norvono.core.sql.BasicSQLType;
import com.norvono.core.sql.SQLUtilities;
import com.norvono.core.sql.connect.ConnectionFactory;
import com.norvono.core.sql.reader.SQLReader;
import com.norvono.core.sql.script.SQLScript;
import com.norvono.core.sql.script.SQLScriptBatch;
import com.norvono.core.sql.script.SQLScriptResult;
import com.norvono.core.util.AbstractViewFreezable;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * This class implements a simple strategy for defining and extracting
 * data from predefined SQL scripts.
 * <p>
 * <b>NOTE:</b>This class is not thread-safe and is not for general use.  An
 * instance of this class <b>should</b> be defined and then frozen prior to
 * any usage.  This frozen instance will then be thread-safe and usable.
 * This also applied to an <code>SQLScriptResult</code> returned from the
 * <code>execute</code> method.
 * <p>
 * Scripts for this class are organized into three main sections:
 * <ul>
 *    <li>
 *    Parameters
 *       <p>This section is for objects known when the script is
 *       to be executed.  Each parameter has a name and an SQL type.
 *    <li>
 *    Statements
 *       <p>This section is for SQL statements that will be processed
 *       in the order specified.  Any statement may have input parameters
 *       (from parameter names or the results of the previous statement)
 *       and results extracted from the statement, all normalized into
 *       an index-based representation.  A statement that takes results
 *       of the previous statement as parameters is executed once per
 *       row of the previous result.
 *    <li>
 *    Results
 *       <p>This section is used to define the results that should be
 *       retrieved from the final statement.  The result types must
 *       match the last statement's result type mapping at the given
 *       result index, but the result name is free to choose.
 *       <p>These results are accessed via an <code>SQLScriptResult</code>
 *       instance.
 *
 **/
public class SimpleSQLScript
	extends AbstractViewFreezable
	implements SQLScript, Serializable
{
	/**
	 * This attribute stores the <code>Logger</code> for this class.
	 **/
	private static final Logger LOGGER = CoreUtilities.getLogger(SimpleSQLScript.class);

	/**
	 * This attribute stores the statements for <i>this</i> instance.
	 **/
	private List statements;

	/**
	 * This attribute stores the parameter names and types of
	 * this script.
	 **/
	private Map parameterMap;

	/**
	 * This attribute stores the result names and types of
	 * this script.
	 **/
	private Map resultMap;

	/**
	 * This attribute stores the result index (into the last statement's
	 * results) for each result name.  This is used together with
	 * <code>resultMap</code>.
	 **/
	private Map resultIndexMap;

	/**
	 * This constructor creates an instance that is ready to
	 * receive input data from calling code.
	 **/
	public SimpleSQLScript()
	{
		super();

		// Create new internal attributes.
		statements = new ArrayList(50);
		// parameterMap and resultMap are replaced by read-only wrappers in objectFrozen. HashMap
		// gives no key order, so neither do the maps returned by the getters.
		parameterMap = new HashMap();
		resultMap = new HashMap();
		// Every key in resultIndexMap is also a key in resultMap, since addResult puts both. This
		// map is not wrapped on freezing; it is handed to the last statement's result in execute.
		resultIndexMap = new HashMap();
	}

	/**
	 * This method adds a parameter name and type pair to the defined
	 * parameter/type map of this instance.
	 * <p>
	 * This instance must not be frozen prior to invocation.
	 *
	 * @param paramName the <code>String</code> name to use as the
	 * parameter key.  This cannot be <code>null</code>.
	 * @param type the <code>BasicSQLType</code> value to associate to this
	 * parameter key/name.  This cannot be <code>null</code>.
	 * @throws IllegalStateException if this instance is frozen.
	 * @throws NullPointerException if any input is <code>null</code>.
	 * @see com.norvono.core.sql.reader.SQLReader
	 * @see com.norvono.core.sql.writer.SQLWriter
	 **/
	public void addParameter(String paramName, BasicSQLType type)
		throws IllegalStateException, NullPointerException
	{
		// Assert state.
		assertNotFrozen();

		// Verify input.
		if ( paramName == null || type == null )
		{
			throw new NullPointerException(
				"The specified parameters may not be null.  " +
				"paramName=[ " + paramName + " ], type=[ " + type + " ]"
			);
		}

		// Add pair to map and return.
		parameterMap.put(paramName, type);

		// A repeated parameter name has replaced the earlier type, so the last call wins.
		return;
	}

	/**
	 * This method adds a result name, type and index to the defined
	 * result/type/index maps of this instance.
	 * <p>
	 * This instance must not be frozen prior to invocation.
	 *
	 * @param resultName the <code>String</code> name to use as the
	 * result key.  This cannot be <code>null</code>.
	 * @param type the <code>BasicSQLType</code> value to associate to this
	 * result key/name.  This cannot be <code>null</code>.
	 * @param resultIndex the 1 (or higher) index into the result of the last
	 * statement execution for the requested result value/object.
	 * @throws IllegalStateException if this instance is frozen.
	 * @throws NullPointerException if any input is <code>null</code>.
	 * @throws IllegalArgumentException if the specified index is less-than one.
	 * @see com.norvono.core.sql.reader.SQLReader
	 * @see com.norvono.core.sql.writer.SQLWriter
	 **/
	public void addResult(String resultName, BasicSQLType type, int resultIndex)
		throws IllegalStateException, NullPointerException
	{
		// Assert state.
		assertNotFrozen();

		// Verify input.
		if ( resultName == null || type == null )
		{
			throw new NullPointerException(
				"The specified parameters may not be null.  " +
				"resultName=[ " + resultName + " ], type=[ " + type + " ]"
			);
		}
		else if ( resultIndex < 1 )
		{
			throw new IllegalArgumentException(
				"The specified result index cannot be less-than one.  " +
				"resultIndex=[ " + resultIndex + " ]"
			);
		}

		// Add pair to the first map, and the index to the second.
		this.resultMap.put(resultName, type);
		// Both maps use the same name as key, which objectFrozen relies on to find a result's
		// type. A repeated name replaces both the type and the index.
		this.resultIndexMap.put(resultName, new Integer(resultIndex));

		return;
	}

	/**
	 * This method adds a statement to <code>this</code> instance
	 * without parameter bindings.
	 *
	 * @param sqlText the SQL <code>String</code> to add to this script.
	 * This cannot be <code>null</code>
	 *
	 * @throws IllegalStateException if this instance is frozen.
	 * @throws NullPointerException if the input text is <code>null</code>.
	 * @return the index of the statement added to the internal
	 * statement <code>List</code>.
	 **/
	public int addStatement(String sqlText)
		throws IllegalStateException, NullPointerException
	{
		// Assert state.
		assertNotFrozen();

		// Verify input.
		if ( sqlText == null )
		{
			throw new NullPointerException(
				"The specified SQL text cannot be null.  " +
				"statementText=[ " + sqlText + " ]"
			);
		}

		// Create the encapsulated statement and add to internal List.
		Statement instance = new Statement(sqlText);
		// Statements are only ever appended, so the index returned below stays valid for later
		// addStatementResult and addStatementParameter calls.
		this.statements.add(instance);

		// Return an index for the added statement.
		return (this.statements.size() - 1);
	}

	/**
	 * This method defines a result for the specified statement.
	 *
	 * @param statementIndex the zero-based index of the statement for which
	 * to add the specified result.  This must be less-than the statement
	 * count for this instance.
	 * @param resultIndex the one-based index of the result to add to
	 * the indicated statement.  This must be greater-than zero(0).
	 * @param type the non-<code>null</code> SQL-mapping instance of the
	 * result type used to extract the specified result index.
	 * @throws IllegalStateException if this instance is frozen.
	 * @throws NullPointerException if the input type is <code>null</code>.
	 * @throws IndexOutOfBoundsException if the specified index is out-of-bounds.
	 * @throws IllegalArgumentException if the result index is less-than one.
	 **/
	public void addStatementResult(int statementIndex, int resultIndex,
								   BasicSQLType type)
		throws IllegalStateException, NullPointerException,
		IndexOutOfBoundsException, IllegalArgumentException
	{
		// Assert state.
		assertNotFrozen();

		// Verify input.
		if ( resultIndex < 1 )
		{
			// The index checks run before the null check, so when several inputs are bad, the
			// IllegalArgumentException or IndexOutOfBoundsException is thrown first.
			throw new IllegalArgumentException(
				"The result index must not be less-than one.  " +
				"resultIndex=[ " + resultIndex + " ]"
			);
		}
		else if ( statementIndex < 0 || statementIndex >= this.statements.size() )
		{
			throw new IndexOutOfBoundsException(
				"The specified statement index is out-of-bounds.  " +
				"statementIndex=[ " + statementIndex + " ], " +
				"statementCount=[ " + this.statements.size() + " ]"
			);
		}

		if ( type == null )
		{
			throw new NullPointerException(
				"The specified type cannot be null."
			);
		}

		// Forward to statement and return.
		Statement instance = (Statement) this.statements.get(statementIndex);
		// Results may be added in any order; the statement pads unset indexes with null gaps.
		instance.addResult(resultIndex, type);

		return;
	}

	/**
	 * This method defines a parameter for the specified statement, based upon
	 * the lookup of a named parameter type (defined in the input parameter list).
	 *
	 * @param statementIndex the zero-based index of the statement for which
	 * to add the specified parameter.  This must be less-than the statement
	 * count for this instance.
	 * @param paramIndex the one-based index of the parameter to add to
	 * the indicated statement.  This must be greater-than zero(0).
	 * @param paramName the non-<code>null</code> parameter name to
	 * add as a parameter to the specified statement index.  This name
	 * must be recognized by this instance (via prior addParameter(...)
	 * calls).
	 * @throws IllegalStateException if this instance is frozen.
	 * @throws NullPointerException if the input name is <code>null</code>.
	 * @throws IndexOutOfBoundsException if the specified index is out-of-bounds.
	 * @throws IllegalArgumentException if the specified parameter index is less-than
	 * one (1) <b>or</b> the specified parameter name is not recognized by
	 * <i>this</i> instance.
	 **/
	public void addStatementParameter(int statementIndex, int paramIndex,
									  String paramName)
		throws IllegalStateException, NullPointerException,
		IndexOutOfBoundsException, IllegalArgumentException
	{
		// Assert state.
		assertNotFrozen();

		// Verify input.
		if ( paramIndex < 1 )
		{
			throw new IllegalArgumentException(
				"The parameter index must not be less-than one.  " +
				"paramIndex=[ " + paramIndex + " ]"
			);
		}
		else if ( statementIndex < 0 || statementIndex >= this.statements.size() )
		{
			throw new IndexOutOfBoundsException(
				"The specified statement index is out-of-bounds.  " +
				"statementIndex=[ " + statementIndex + " ], " +
				"statementCount=[ " + this.statements.size() + " ]"
			);
		}

		if ( paramName == null )
		{
			throw new NullPointerException(
				"The specified script parameter name cannot be null."
			);
		}
		else if ( ! getParameterMap().containsKey(paramName) )
		{
			// Parameter names must be declared with addParameter before a statement refers to
			// them. Before freezing, getParameterMap wraps the live map, so this check sees every
			// earlier addition.
			throw new IllegalArgumentException(
				"The specified script parameter name is not recognized.  " +
				"scriptParamName=[ " + paramName + " ]"
			);
		}

		// Forward to statement and return.
		Statement instance = (Statement) this.statements.get(statementIndex);
		// Setting the same parameter index again replaces its earlier binding.
		instance.addParameter(paramIndex, paramName);

		return;
	}

	/**
	 * This method defines a parameter for the specified statement, based upon
	 * a prior statement result(defined in the <i>previous</i> statement instance).
	 *
	 * @param statementIndex the zero-based index of the statement for which
	 * to add the specified result parameter.  This must be less-than the statement
	 * count for this instance <b>and</b> this may not be zero(0).
	 * @param paramIndex the one-based index of the parameter to add to
	 * the indicated statement.  This must be greater-than zero(0).
	 * @param resultIndex the one-based index of the result from the
	 * <i>previous</i> statement instance to use as the parameter
	 * value for the specified (above) statement instance and parameter index.
	 * @throws IllegalStateException if this instance is frozen.
	 * @throws IndexOutOfBoundsException if the specified index is out-of-bounds.
	 * @throws IllegalArgumentException if the specified parameter index is less-than
	 * one (1), <b>or</b> the specified result index is less-than one(1), <b>or</b>
	 * the specified result index was not previously defined for the
	 * <i>previous</i> statement instance, <b>or</b> the zero statement index is
	 * specified.
	 **/
	public void addStatementParameter(int statementIndex, int paramIndex,
									  int resultIndex)
		throws IllegalStateException, NullPointerException,
		IndexOutOfBoundsException, IllegalArgumentException
	{
		// Assert state.
		assertNotFrozen();

		// Verify input.
		if ( paramIndex < 1 || resultIndex < 1 )
		{
			throw new IllegalArgumentException(
				"The parameter index and result index must not be " +
				"less-than one.  paramIndex=[ " + paramIndex + " ], " +
				"resultIndex=[ " + resultIndex + " ]"
			);
		}
		else if ( statementIndex < 0 || statementIndex >= this.statements.size() )
		{
			throw new IndexOutOfBoundsException(
				"The specified statement index is out-of-bounds.  " +
				"statementIndex=[ " + statementIndex + " ], " +
				"statementCount=[ " + this.statements.size() + " ]"
			);
		}
		else if ( statementIndex < 1 )
		{
			// Statement 0 has no previous statement whose rows could supply the value.
			throw new IllegalArgumentException(
				"There is no previous statement for the first statement.  " +
				"statementIndex=[ " + statementIndex + " ]"
			);
		}

		// Get the previous statement to verify the result index.
		final Statement previousStatement
				= (Statement) this.statements.get(statementIndex - 1);

		// The previous statement's result at this index must already be defined, so
		// addStatementResult for that statement has to come before this call.
		if ( previousStatement.getResultType(resultIndex) == null )
		{
			throw new IllegalArgumentException(
				"The specified previous statement does not recognize " +
				"the specified result index.  resultIndex=[ " + resultIndex + " ], " +
				"previousStatement=[ " + previousStatement + " ]"
			);
		}

		// Forward to statement and return.
		Statement instance = (Statement) this.statements.get(statementIndex);
		// Storing an Integer marks this statement as looping: execute then runs it once per row of
		// the previous statement's result.
		instance.addParameter(paramIndex, resultIndex);

		return;
	}

	/**
	 * This method asserts that the state of <i>this</i> instance is valid
	 * (i.e. no statements with unbound parameters).
	 *
	 * @throws IllegalStateException if this instance is in an invalid
	 * internal state.
	 **/
	protected void assertValid()
		throws IllegalStateException
	{
		// Verify statements.
		for (
			final Iterator statementIterator = this.statements.iterator();
			statementIterator.hasNext();
		)
		{
			final Statement instance = (Statement) statementIterator.next();
			// validate throws at the first unbound gap. For example, parameters set at 1 and 3 but
			// not 2 fail at index 2.
			instance.validate();
		}

		// Return.
		return;
	}

	/**
	 * This method is invoked when this instance is frozen.  The
	 * called implementation does the following:
	 * <ul>
	 * <li>Wraps the internal parameter and result maps as
	 * immutable maps</li>
	 * <li>Checks that result types are the same as those
	 *     used in the last statement instance
	 * </ul>
	 *
	 * @throws IllegalStateException if a script result does not match
	 * a result of the last statement.
	 **/
	protected void objectFrozen()
	{
		// Wrap the maps for immutabilty.
		this.parameterMap = Collections.unmodifiableMap(this.parameterMap);
		// resultIndexMap is not wrapped here.
		this.resultMap = Collections.unmodifiableMap(this.resultMap);

		// Count the statements.
		final int count = this.statements.size();

		// Quit processing if no statements.
		if ( count == 0 )
		{
			// With no statements there is no last statement, so the script results are not
			// checked.
			return;
		}

		// Check results against the last statement.
		final Statement lastStatement
				= (Statement) this.statements.get(count - 1);

		// Each script result must name an index that the last statement defines, with the very
		// same type.
		for (
			final Iterator iterator = this.resultIndexMap.entrySet().iterator();
			iterator.hasNext();
		)
		{
			final Map.Entry resultEntry = (Map.Entry) iterator.next();
			final String  resultKey = (String) resultEntry.getKey();
			final int     resultColumnIndex
					= ((Integer) resultEntry.getValue()).intValue();

			// Extract the result types.
			final BasicSQLType scriptType
					= (BasicSQLType) this.resultMap.get(resultKey);
			// This is null when the index is past the last statement's results or falls in a null
			// gap.
			final BasicSQLType statementType
					= lastStatement.getResultType(resultColumnIndex);

			// Check for null statement mapping.
			if ( statementType == null )
			{
				throw new IllegalStateException(
					"At least one script result key maps to an unrecognized " +
					"statement result.  resultKey=[ " + resultKey + " ], " +
					"resultColumnIndex=[ " + resultColumnIndex + " ]"
				);
			}

			// Check for common type.
			if ( scriptType != statementType )
			{
				// Types are compared by reference, so both sides must use the same BasicSQLType
				// instance, for example BasicSQLType.SQL_INTEGER.
				throw new IllegalStateException(
					"At least one script result key has a type that does " +
					"not match the type specified for the same result " +
					"in the last statement.  scriptType={ " + scriptType + " ], " +
					"statementType=[ " + statementType + " ]"
				);
			}
		}

		// Return.
		return;
	}

	/**
	 * This method returns the parameter map used by this instance.
	 * The map is read-only.
	 *
	 * @return a <code>Map</code> representation of the
	 * parameter names, <code>String</code>, and
	 * associated type values, <code>BasicSQLType</code>
	 **/
	public Map getParameterMap()
	{
		// Return "as-is" if frozen, otherwise build immutable map.
		if ( isFrozen() )
		{
			// The map was already wrapped in objectFrozen, so no further wrapper is needed.
			return this.parameterMap;
		}

		// Before freezing, each call builds a new read-only view over the live map, and that view
		// reflects later additions.
		return Collections.unmodifiableMap(this.parameterMap);
	}

	/**
	 * This method returns the result map used by this instance.
	 * The map is read-only.
	 * <p>
	 * <b>NOTE:</b>  This may be empty if no results were expected
	 * for <i>this</i> script.
	 *
	 * @return a <code>Map</code> representation of the
	 * result names, <code>String</code>, and
	 * associated type values, <code>BasicSQLType</code>
	 **/
	public Map getResultMap()
	{
		// Return "as-is" if frozen, otherwise build immutable map.
		if ( isFrozen() )
		{
			return this.resultMap;
		}

		return Collections.unmodifiableMap(this.resultMap);
	}

	/**
	 * This method returns the number of statements added
	 * to <i>this</i> instance.
	 *
	 * @return the number of statements added to <i>this</i> instance.
	 **/
	public int getStatementCount()
	{
		return this.statements.size();
	}

	/**
	 * This method returns the flag indicating whether or not batching
	 * is allowed for <i>this</i> instance.  This method returns <i>true</i>
	 * if and only if the statement count is one <b>and</b> the result
	 * map is empty.
	 *
	 * @return <i>true</i> if batching is allowed, or <i>false</i> if not.
	 **/
	public boolean isBatchAllowed()
	{
		// Statement-level results do not count here, only script results. For example, a single
		// INSERT with named parameters can be batched, but a second statement or any addResult
		// call disables batching.
		return (this.getStatementCount() == 1 &&
				this.getResultMap().size() == 0);
	}

	/**
	 * This "protected" method checks if there is only one statement
	 * <b>and</b> that there are no results defined.  Any failure in
	 * these contitions will cause this method to <b>throw</b> an
	 * <code>IllegalStateException</code>.
	 *
	 * @throws IllegalStateException if batching is not allowed by
	 * <i>this</i> instance.
	 **/
	protected void assertBatchAllowed()
		throws IllegalStateException
	{
		// Verify statement and result counts.
		if ( ! this.isBatchAllowed() )
		{
			throw new IllegalStateException(
				"Batching is not allowed by this instance.  " +
				"statementCount=[ " + this.getStatementCount() + " ], " +
				"resultCount=[ " + this.getResultMap().size() + " ]"
			);
		}
	}

	/**
	 * This method begins a new batching session, provided that
	 * batching is allowed (i.e. 1 statement and no results).
	 *
	 * @param connection the <code>Connection</code> instance to
	 * which the batch will be sent for executing.
	 * @throws IllegalStateException if this instance is configured
	 * to <b>not</b> support batching.
	 * @throws SQLException if something went wrong with the instantiation
	 * of this batch.
	 * @return <code>SQLScriptBatch</code> a non-<code>null</code>
	 * batch instance for this script and <code>Connection</code>.
	 * @see #isBatchAllowed()
	 * @see #assertBatchAllowed()
	 * @see com.norvono.core.sql.script.SQLScriptBatch
	 **/
	public SQLScriptBatch startBatch(Connection connection)
		throws SQLException, IllegalStateException
	{
		// Assert that batching is allowed.
		this.assertBatchAllowed();

		// Get statement and create batch.
		final Statement statement = (Statement) this.statements.get(0);
		// Statement 0 can never have result-based parameters, so the batch binds named values only
		// and passes no previous result.
		return new Batch(connection, statement);
	}

	/**
	 * This method processes this instance using the specified
	 * <code>Connection</code> and the given parameter Map.
	 *
	 * @param connection the non-<code>null</code> database
	 * <code>Connection</code> that should be used for the
	 * statement processing.
	 * @param parameterMap Map of name <i>String</i> to value <i>Object</i> pairs
	 * to use as the input parameters named by this instance.
	 * @return the <code>SQLScriptResult</code> that gives
	 * access to the results of this instance's processing if any.
	 * This represents the results of the last statement added/processed.
	 * @throws SQLException if something went wrong during processing.
	 * @throws IllegalArgumentException if the specified value Map does not
	 * contain all of the parameter names.
	 **/
	public SQLScriptResult execute(Connection connection, Map parameterMap)
		throws SQLException, IllegalArgumentException
	{
		// Verify parameter types.
		if ( ! parameterMap.keySet().containsAll(this.getParameterMap().keySet()) )
		{
			// Extra keys in the value map are accepted; only a missing required name is rejected.
			// The values themselves are not checked here.
			throw new IllegalArgumentException(
				"The specified parameter map is missing required parameter " +
				"types.  paramKeys=[ " + parameterMap.keySet() + " ], " +
				"requiredParamKeys=[ " + this.getParameterMap().keySet() + " ]"
			);
		}

		// Used for processing.
		SimpleSQLScriptResult result = null;
		Iterator iterator = this.statements.iterator();
		// One handle is reused for every column read during this call.
		ObjectHandle lookup = new ObjectHandle();

		// Set this at zero(0) so that any interim update counts still
		// add-up properly.
		int updateCount = 0;
		Statement statement = null;
		// previousStatement always describes the rows held in result, which is where result-based
		// parameters read their values.
		Statement previousStatement = null;

		// Process all statements.
		while ( iterator.hasNext() )
		{
			// The "previous" statement was the current one in the last iteration.
			previousStatement = statement;

			// Get the current statement.
			statement = (Statement) iterator.next();
			LOGGER.finest("STATEMENT = " + statement);

			// Get the statement text and type.
			final String   sqlText = statement.getSQLText();
			PreparedStatement ps  = null;

			// Get a result set iterator and get iterator properties.
			ResultSet resultSet = null;

			try
			{
				// Get prepared statement.
				ps = connection.prepareStatement(sqlText);

				// Get default statement parameter info.
				final int     paramCount = statement.getParameterCount();
				// A looping statement runs once per row of the previous result and advances that
				// result with next(). If the previous result has no rows, the statement is
				// prepared but never executed.
				final boolean looping   = statement.isLooping();
				SimpleSQLScriptResult subResult = null;

				LOGGER.finest("LOOPING = " + looping);

				// Execute once, or once per row of the previous result
				// if looping.
				for (
					int loopIndex = 0;
					(
						(! looping && loopIndex < 1) ||
						(
							looping && result != null && result.next()
						)
					);
					++loopIndex
				)
				{
					// Result-based parameters are read from the current row of result, which the
					// loop condition has just advanced.
					LOGGER.finest("LOOPING ITERATION = " + loopIndex);

					// Bind this statement.
					for (
						int paramIndex = 0; paramIndex < paramCount; ++ paramIndex
					)
					{
						// Immediately bind the parameter.  Fail immediately if something
						// went wrong.
						statement.bindParameter(ps, (paramIndex + 1), parameterMap,
												result, previousStatement);
					} // end parameter loop.

					// Execute the statement immediately after the paremeters
					// have been bound.
					LOGGER.finest("EXECUTING STATEMENT...");
					// A statement may produce several result sets and update counts; the loop
					// below walks all of them before the next iteration.
					ps.execute();
					LOGGER.finest("EXECUTED STATEMENT.");

					// Reset the sub-result unless looping.
					if ( ! looping )
					{
						// When looping, subResult is kept, so rows from every execution accumulate
						// in one result. For example, three previous rows that each return two
						// rows give six.
						subResult = null;
					}

					// Get the result.
					boolean finished       = false;
					// Only the first result set of each execution is read; later ones are closed
					// unread.
					boolean firstResultSet = true;

					// Iterate over all results.
					while ( ! finished )
					{
						// Get a result set if need be.
						if ( resultSet == null )
						{
							// Get result set if it hasn't been retrieved.
							resultSet = ps.getResultSet();
						}

						// If the result is null, it might be an update count.
						// If the result is a resultset and there _is_ a result,
						// create the subresult then step through the resultset.
						// If there is no result, record the update count and
						// attempt to get more results.

						if ( resultSet == null )
						{
							LOGGER.finest("NOT A RESULT SET");

							// Add update count and get more results.  Quit after
							// update count is negative and more results is false.
							int updates = ps.getUpdateCount();

							// JDBC returns -1 from getUpdateCount when the current result is a
							// result set or there are no more results, so only positive counts are
							// added.
							if ( updates > 0 )
							{
								updateCount += updates;
							}

							// The walk ends when there is no further result set and no update
							// count.
							finished = ! ps.getMoreResults() &&
									   (updates < 0);
							resultSet = null;
						}
						else if ( ! firstResultSet )
						{
							LOGGER.finest("IGNORING EXTRA RESULT SET");

							// Ignore extra results.
							resultSet.close();
							resultSet = null;
							finished = ! ps.getMoreResults() &&
									   (ps.getUpdateCount() < 0);
						}
						else
						{
							// expected is the highest defined result index, gaps included. For
							// example, results defined at 1 and 3 give 3.
							final int expected = statement.getResultCount();
							LOGGER.finest("EXPECTED RESULT COUNT = " +
										  expected);

							// Create the result as needed.
							if ( expected > 0 && subResult == null )
							{
								// If there is no next statement, use full result
								// map.  Otherwise, just the expected result count.
								if ( iterator.hasNext() )
								{
									// An intermediate result is only read by index by the next
									// statement, so it is sized by column count.
									subResult = new SimpleSQLScriptResult(expected);
								}
								else
								{
									// The last statement's result uses the script's name-to-index
									// map, so callers can fetch values by result name.
									subResult = new SimpleSQLScriptResult(
										this.resultIndexMap
									);
								}
							}

							// Only the first result set is read.
							firstResultSet = false;

							// Copy the rows of the result set into the sub-result.
							while ( subResult != null && resultSet.next() )
							{
								LOGGER.finest("ADDED ROW TO RESULT");

								// Add a blank row so that values can be set.
								subResult.addRow();

								// Extract the values.  Skip any columns that
								// aren't part of the result.
								for (int index = 1; index <= expected;)
								{
									// A null type marks a gap, so that column is skipped.
									final BasicSQLType resultType
											= statement.getResultType(index);
									LOGGER.finest("RESULT TYPE = " + resultType);

									// Check for null type.
									if ( resultType == null )
									{
										++index;
										continue;
									}

									// Get the reader.
									SQLReader currentReader = resultType.getReader();

									// Hand-off a result handle.
									lookup.setValue(null);

									// The reader returns the next index to read.
									int currentIndex = index;
									// A reader may consume more than one column and returns the
									// next index to read. For example, a reader starting at 2 that
									// reads two columns returns 4. The value is stored under the
									// starting index.
									index = currentReader.sqlRead(
										lookup, index, resultSet
									);

									// Set the value.
									Object value = lookup.getValue();
									LOGGER.finest("READ VALUE = " + value);

									// Set back into the data.
									subResult.setValue(currentIndex, value);
									LOGGER.finest("SET VALUE = " + value);
								} // end read loop.

							} // end row retrieval.

							// Got the first result set and added any rows.
							resultSet.close();
							resultSet = null;
							finished = ! ps.getMoreResults() &&
									   (ps.getUpdateCount() < 0);
						} // end if/else

					} // end iterator processing loop.

				} // end execution looping.

				// Just create a "blank" result if need be.
				if ( subResult == null )
				{
					// A statement with no results, or a looping one whose previous result was
					// empty, still gets an empty result to carry the update count. updateCount
					// runs across all statements, so the returned result holds the total for the
					// whole script.
					subResult = new SimpleSQLScriptResult(0);
				}

				// Record the accumulated update count.
				subResult.setUpdateCount(updateCount);

				// Freeze to make the result "thread-safe" for later use.
				subResult.freeze();

				// Close the previous result.
				if ( result != null )
				{
					// The previous result is closed only now because result-based parameters read
					// from it in every loop iteration above.
					result.close();
					result = null;
				}

				result = subResult;

				// The finally block closes it again; JDBC defines close on an already closed
				// statement as a no-op.
				ps.close();
			}
			finally
			{
				// resultSet is non-null here only if an exception interrupted reading.
				SQLUtilities.close(resultSet);
				SQLUtilities.close(ps);
			}
		} // end statement loop.

		// Return a view of the last result.
		return result.getView();
	}

	/**
	 * This method creates and returns a thread-safe view of
	 * <i>this</i> instance.
	 *
	 * @return an <code>Immutable</code> instance of the
	 * <code>SQLScript</code> type.
	 **/
	public SQLScript getView()
	{
		// The returned view is a proxy over this instance, not a copy.
		return (SQLScript) getViewProxy();
	}

	/**
	 * Simple testing method.
	 **/
	public static void main(String[] args)
	{
		// Variables for activating a database connection.
		Connection conn = null;

		try
		{
			// Verify inputs.
			if ( args.length < 1 )
			{
				System.err.println("Please specify database name.");
				return;
			}

			final String databaseName = args[0];

			// Create and configure instance for testing.
			SimpleSQLScript instance = new SimpleSQLScript();

			// Add result output.
			instance.addResult("value", BasicSQLType.SQL_INTEGER, 1);

			// Add input parameter.
			instance.addParameter("value", BasicSQLType.SQL_INTEGER);

			// Build the statements.
			instance.addStatement(
				"SELECT (? + 1) foo FROM DUAL"
			);
			// With value 5, statement 0 yields one row: 5 + 1 = 6.
			instance.addStatementResult(0, 1, BasicSQLType.SQL_INTEGER);
			instance.addStatementParameter(0, 1, "value");

			instance.addStatement(
				"SELECT (? + 1) FROM DUAL " +
				"UNION " +
				"SELECT (? * 4) FROM DUAL"
			);
			instance.addStatementResult(1, 1, BasicSQLType.SQL_INTEGER);
			instance.addStatementParameter(1, 1, "value");
			// Parameter 2 takes result 1 of statement 0, which makes statement 1 loop. For the row
			// 6 it yields two rows, 6 and 24, in whatever order the database returns them.
			instance.addStatementParameter(1, 2, 1);

			instance.addStatement(
				"SELECT (? + 1) FROM DUAL"
			);
			instance.addStatementResult(2, 1, BasicSQLType.SQL_INTEGER);
			// Statement 2 loops over those two rows and yields 7 and 25, which become the script
			// result "value".
			instance.addStatementParameter(2, 1, 1);

			// Freeze this for proper execution.
			instance.freeze();

			// We should be able to get a view of the instance by this point.
			SQLScript view = instance.getView();

			// Connect to the database.
			conn = ConnectionFactory.getConnection(databaseName);

			// Create the parameter Map to use.
			Map parameters = new TreeMap();
			// This key is required because statements 0 and 1 bind "value" by name.
			parameters.put("value", new Integer(5));

			// Process.
			SQLScriptResult result = view.execute(conn, parameters);
			System.out.println("UPDATE COUNT = " + result.getUpdateRowCount());
			System.out.println();

			// Test locating a result by name.
			System.out.println("RESULTS: ");

			String separator = "";

			while ( result.next() )
			{
				// The result names come from a HashMap, so their print order is unspecified.
				Iterator iterator = instance.getResultMap().keySet().iterator();

				// Extract values and print.
				while ( iterator.hasNext() )
				{
					// Get the result from this iterator.
					final String name = (String) iterator.next();

					// Display the result.
					System.out.print(separator);
					System.out.print(name);
					System.out.print("=");
					System.out.print(result.getObject(name));

					// Set separator.
					separator = "\t";
				}

				// Reset separator.
				separator = "";
				System.out.println();
			}
		} // end main processing block.
		catch (Exception e)
		{
			// Report any problem found.
			e.printStackTrace();
		}
		finally
		{
			// Close any open connections.
			SQLUtilities.close(conn);
		}

		// Return.
		return;
	}

	/**
	 * This class wraps a <code>PreparedStatement</code> instance for
	 * batch execution of the single statement of the enclosing
	 * <code>SimpleSQLScript</code>.
	 **/
	private class Batch
		implements SQLScriptBatch
	{
		/**
		 * This attribute holds the <code>PreparedStatement</code> instance
		 * being wrapped by <i>this</i> instance.
		 **/
		private PreparedStatement ps;

		/**
		 * This attribute stores the <code>SimpleSQLScript.Statement</code> instance
		 * used to process batches.
		 **/
		private Statement statement;

		/**
		 * This attribute holds the batch count for this session.
		 **/
		private int batchCount;

		/**
		 * This attribute is a flag indicating whether or not this instance
		 * has been closed.
		 **/
		private boolean closed;

		/**
		 * This "protected" constructor creates an instance of this class.
		 *
		 * @param connection a non-<code>null</code>
		 * <code>Connection</code> instance.
		 * @param statement a non-<code>null</code>
		 * <code>SimpleSQLScript.Statement</code> used by
		 * <i>this</i> <code>Batch</code> instance.
		 * @throws SQLException if a batch could not be created from the
		 * underlying SQL script.
		 * @throws NullPointerException if any of the input values are
		 * <code>null</code>.
		 **/
		protected Batch(Connection connection, Statement statement)
			throws SQLException, NullPointerException
		{
			// Verify inputs.
			if ( connection == null || statement == null )
			{
				throw new NullPointerException(
					"Neither of the specified parameters can be null.  " +
					"connection=[ " + connection + " ], " +
					"statement=[ " + statement + " ]"
				);
			}

			// Create prepared statement.
			this.ps = connection.prepareStatement(statement.getSQLText());
			this.statement = statement;
			this.batchCount = 0;
			this.closed = false;

			// Return.
			return;
		}

		/**
		 * This "protected" method returns the SQL script for this
		 * batch instance.
		 *
		 * @return the <code>SimpleSQLScript</code> instance for this
		 * statement.
		 **/
		protected SimpleSQLScript getScript()
		{
			return SimpleSQLScript.this;
		}

		/**
		 * This "protected" method checks to see if <i>this</i> instance
		 * has been closed.  If not closed, then this method simply
		 * returns, otherwise a <code>SQLException</code> is
		 * thrown.
		 *
		 * @throws SQLException if this instance has already been closed.
		 **/
		protected void assertNotClosed()
			throws SQLException
		{
			// Check flag.
			if ( this.isClosed() )
			{
				throw new SQLException(
					"This instance has already been closed."
				);
			}

			// Return.
			return;
		}

		/**
		 * This method checks whether or not there are statements pending
		 * execution.
		 *
		 * @return <i>true</i> if there is at least <b>one</b> statement pending
		 * execution.
		 **/
		public boolean isBatchPending()
		{
			return (this.getBatchCount() > 0);
		}

		/**
		 * This method checks on the number of statements pending execution
		 * for the batch.
		 *
		 * @return the integer number of statements pending execution.
		 **/
		public int getBatchCount()
		{
			return this.batchCount;
		}

		/**
		 * This method adds a single statement to the batch using
		 * the supplied parameters and values.
		 *
		 * @param parameters the <code>Map</code> to use when binding
		 * named parameters to the statement.
		 * @throws SQLException if something goes wrong during
		 * parameter binding <b>or</b> if this
		 * instance has been closed.
		 **/
		public void addBatch(Map parameters)
			throws SQLException
		{
			// Check for closed state.
			assertNotClosed();

			// Get a handle to this script's parameters.
			final Statement statement = this.statement;
			final int       max = statement.getParameterCount();

			// Bind each parameter to the prepared statement.
			for (int loop = 0; loop < max; ++loop)
			{
				statement.bindParameter(
					this.ps, (loop + 1), parameters, null, null
				);
			}

			// Batch the statement and return.
			this.ps.addBatch();
			// This counts addBatch calls since the last executeBatch.
			this.batchCount += 1;

			return;
		}

		/**
		 * This method executes all batches added to this instance
		 * and returns an array of update counts.  This is subject to
		 * the normal rules for <code>PreparedStatement</code>
		 * batch processing in the JDK.
		 *
		 * @return the <code>int[]</code> total batch updates, with
		 * each <code>int</code> value corresponding one-to-one with
		 * the number of statements executed (using the normal, 0-based
		 * allocation of an array).
		 * @throws SQLException if something went wrong while processing
		 * this batch.
		 **/
		public int[] executeBatch()
			throws SQLException
		{
			// Execute the batch; nothing is pending afterwards.
			final int[] counts = this.ps.executeBatch();
			// This line is reached only if executeBatch returns; an exception leaves the count
			// unchanged.
			this.batchCount = 0;

			return counts;
		}

		/**
		 * This method checks to see if <i>this</i> instance
		 * is closed.  This is not meant to imply a locking mechanism
		 * for shared <code>Batch</code> instances.
		 *
		 * @return <i>true</i> if <i>this</i> instance is closed, or
		 * <i>false</i> if not.
		 **/
		public boolean isClosed()
		{
			return this.closed;
		}

		/**
		 * This method closes the underlying prepared statement
		 * usef by <i>this</i> instance, with no guarantee on
		 * what will happen to any pending statements.
		 *
		 * @throws SQLException if something went wrong while
		 * closing the underlying <code>PreparedStatement</code>.
		 **/
		public void close()
			throws SQLException
		{
			// Quit if already closed.
			if ( isClosed() )
			{
				// Closing twice is allowed and does nothing the second time.
				return;
			}

			// Close the underlying prepared statement.
			this.ps.close();
			// The flag is set only after the statement closed without error; if close throws, the
			// instance still reports itself open.
			this.closed = true;

			// Return.
			return;
		}
	} // end private class Batch

	/**
	 * This nested, private <code>class</code> encapsulates a single
	 * statement and parameter bindings for the <code>SimpleSQLScript</code> class.
	 **/
	private class Statement
		implements Serializable
	{
		/**
		 * This attribute stores the original SQL text
		 * of this statement.
		 **/
		private String sqlText;

		/**
		 * This attribute stores the named parameters (or index, where
		 * <i>Integer</i> instances represent indexes) for the SQL text (i.e. parameters).
		 **/
		private List paramLookup;

		/**
		 * This attribute stores the <code>BasicSQLType</code> instances
		 * for optional result values of this statement.  This <code>List</code>
		 * may contain <code>null</code> gaps; result indexes are one-based.
		 **/
		private List resultTypeLookup;

		/**
		 * This attribute holds a flag indicating whether the
		 * inputing data is to be iterating upon  <code>true</code>
		 * or not <code>false</code>.
		 **/
		private boolean looping;

		/**
		 * This <code>protected</code> constructor creates an
		 * instance from the specified SQL text, without any
		 * parameters.
		 *
		 * @param sqlText a non-<code>null</code> SQL text <code>String</code>
		 * representing the statement to be processed.
		 **/
		protected Statement(String sqlText)
		{
			this.sqlText = sqlText.toString();
			this.paramLookup = new ArrayList(20);
			this.resultTypeLookup = new ArrayList(20);
			this.looping = false;
		}

		/**
		 * This method returns the raw, original SQL text
		 * used by this instance.
		 *
		 * @return the text of SQL statement added/associated
		 * to this instance.
		 **/
		public String getSQLText()
		{
			return this.sqlText;
		}

		/**
		 * This method returns the index-specified result type
		 * of this statement.
		 *
		 * @param resultIndex the one-based index of the requested
		 * result type contained by this instance.
		 * @return the <code>BasicSQLType</code> for the specified
		 * result index, or <code>null</code> if the specified
		 * index is not mapped to a type.
		 **/
		public BasicSQLType getResultType(int resultIndex)
		{
			// Get the type and return.
			if ( resultIndex < 1 || resultIndex > this.resultTypeLookup.size() )
			{
				// An index outside the list returns null, just like a gap, so callers treat both
				// as undefined.
				return null;
			}

			// Indexes are one-based, so result 1 is at list position 0.
			return (BasicSQLType) this.resultTypeLookup.get(resultIndex - 1);
		}

		/**
		 * This method returns the number of parameters
		 * required by this statement.
		 *
		 * @return the number of parameters that have been defined
		 * for this statement.
		 **/
		public int getParameterCount()
		{
			// This is the highest bound index, gaps included, since addParameter pads with null.
			return this.paramLookup.size();
		}

		/**
		 * This method returns the number of results defined
		 * within this statement.
		 *
		 * @return the highest result index defined for this statement.
		 **/
		public int getResultCount()
		{
			return this.resultTypeLookup.size();
		}

		/**
		 * This method binds a specified parameter from the given
		 * input <code>Map</code> of (named) values or from the
		 * previous result.
		 *
		 * @param preparedStatement a non-<code>null</code>
		 * <code>PreparedStatement</code> to bind the value into.
		 * @param index a one-based <i>int</i> index value representing the
		 * index of the parameter to bind.
		 * @param values a non-<code>null</code> <code>Map</code> of
		 * names mapped to the values for binding.
		 * @param lastResult the <code>SimpleSQLScriptResult</code> of
		 * the previous operation.
		 * @param previousStatement the last, processed statement.  This is
		 * used to obtain information about that statement's results.
		 * @throws SQLException if something went wrong during the
		 * binding operation.
		 * @throws IllegalArgumentException if no parameter is defined at
		 * the specified index.
		 **/
		public void bindParameter(PreparedStatement preparedStatement,
								  int index, Map values,
								  SimpleSQLScriptResult lastResult,
								  Statement previousStatement)
			throws SQLException
		{
			// Get the parameter definition.
			Object raw  = this.paramLookup.get(index - 1);

			// null marks a gap. For example, parameters set at 1 and 3 leave 2 null. An index past
			// the end of the list throws IndexOutOfBoundsException from get instead.
			if ( raw == null )
			{
				throw new IllegalArgumentException(
					"No such parameter for statement.  " +
					"paramIndex=[ " + index + " ]"
				);
			}

			// If the parameter is a name, use the named value,
			// otherwise use the previous result.
			ObjectHandle lookup = new ObjectHandle();
			BasicSQLType type   = null;

			// A String entry binds a named input value; an Integer entry binds a column from the
			// current row of the previous result.
			if ( raw instanceof String )
			{
				// Get parameter.
				final String name = (String) raw;
				LOGGER.finest("PARAM VALUE( " + index + " ) = " + values.get(name));

				// Look-up the named value.
				lookup.setValue(values.get(name));

				// Get the type of the named value.
				type = (BasicSQLType) getParameterMap().get(name);
			}
			else
			{
				// Get last result index.
				final int resultIndex = ((Integer) raw).intValue();

				// Get the value from the previous result.
				lookup.setValue(lastResult.getObject(resultIndex));

				// Get the type of the previous result.
				type = previousStatement.getResultType(resultIndex);
			}

			// Write the data.
			type.getWriter().sqlWrite(lookup, index, preparedStatement);

			// Return.
			return;
		}

		/**
		 * This method adds a parameter to this statement.<b>NOTE:</b>
		 * This process may not be atomic.
		 *
		 * @param index the one-based index of the parameter to add
		 * to this statement instance.
		 * @param paramName the non-<code>null</code> <code>String</code>
		 * name to use for the named parameter (at the specified, one-based index
		 * in this statement.
		 **/
		public void addParameter(int index, String paramName)
		{
			// Extend internal structure as need and save the parameter name.
			while ( this.paramLookup.size() < index )
			{
				// Padding keeps list positions aligned with one-based indexes. For example,
				// setting index 3 on an empty list gives [null, null, name]; validate rejects any
				// gaps that remain.
				this.paramLookup.add(null);
			}

			this.paramLookup.set(index - 1, paramName);
		}

		/**
		 * This method adds a parameter to this statement based upon the specified
		 * index of a (previous) result type.<b>NOTE:</b> This process
		 * may not be atomic.
		 *
		 * @param index the one-based index of the parameter to add
		 * to this statement instance.
		 * @param resultIndex the one-based index of the result from the
		 * <i>previous</i> statement instance to use as the parameter
		 * value for the specified (above) statement instance and parameter index.
		 **/
		public void addParameter(int index, int resultIndex)
		{
			// Extend internal structure as need and save the result value.
			while ( this.paramLookup.size() < index )
			{
				this.paramLookup.add(null);
			}

			// Integer entries are what isLooping looks for.
			this.paramLookup.set(index - 1, new Integer(resultIndex));
		}

		/**
		 * This method defines the type of a result of this statement.
		 *
		 * @param resultIndex the one-based index of the result to add.
		 * @param type the non-<code>null</code> SQL-mapping instance of the
		 * result type used to extract the specified result index.
		 **/
		public void addResult(int resultIndex, BasicSQLType type)
		{
			// Extend internal structure as need and save the result value.
			while ( this.resultTypeLookup.size() < resultIndex )
			{
				// Results are padded the same way as parameters; gaps read back as null through
				// getResultType.
				this.resultTypeLookup.add(null);
			}

			this.resultTypeLookup.set((resultIndex - 1), type);
		}

		/**
		 * This method validates this statement instance.
		 *
		 * @throws IllegalStateException if the internal state
		 * of this instance is invalid for processing.
		 **/
		public void validate()
			throws IllegalStateException
		{
			// Verify that all parameters are set.
			int index = 1;

			// index tracks the one-based position reported in the exception.
			for (
				final Iterator iterator = this.paramLookup.iterator();
				iterator.hasNext();
			)
			{
				final Object raw = iterator.next();

				if ( raw == null )
				{
					throw new IllegalStateException(
						"At least one parameter was not bound to a value.  " +
						"index=[ " + index + " ]"
					);
				}

				// Increment index.
				++index;
			} // end validation loop.

			// Return.
			return;
		}

		/**
		 * This method checks the internal parameters of this
		 * statement to detect if it should be processed in an
		 * iterating style.  Statements that loop are detected
		 * by having a <code>Integer</code> index parameter (as
		 * opposed to a <code>String</code> parameter).
		 *
		 * @return <code>true</code> if this statement iterates over
		 * results from the previous statement.
		 **/
		public boolean isLooping()
		{
			// Iterate over all parameters to detect a reference to a "result"
			for (
				final Iterator iterator = this.paramLookup.iterator();
				iterator.hasNext();
			)
			{
				// Get a parameter.
				final Object raw = iterator.next();

				// Check type.
				if ( raw instanceof Integer )
				{
					// A single result-based parameter is enough to make the whole statement loop.
					return true;
				}
			}

			// Didn't find an integer parameter.
			return false;
		}

		/**
		 * This method simply returns a reference to the
		 * SQL statement for represented by this instance.
		 *
		 * @return the SQL statement represented by <i>this</i> instance.
		 **/
		public String toString()
		{
			return this.getSQLText();
		}
	}
}
