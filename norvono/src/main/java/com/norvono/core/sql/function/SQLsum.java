package com.norvono.core.sql.function;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;

/**
 * A <code>SQLTextFragment</code> implementation of the <code>sum</code> function.
 * The <code>sum</code> function is an aggregate function that adds all of the values
 * in an iteration group together.
 *
 */
public class SQLsum extends SQLAggregateFunction implements SQLTextFragment {


	/**
	 * Creates a new instance of this function, using the
	 * specified column, in a non-distinct definition.
	 * 
	 * @param columnExpression
	 *   The name of the column that represents the value(s) to
	 *   to be summed together using this iteration group.
	 * @throws NullPointerException
	 *   Thrown if the specified column expression is null.
	 */
	public SQLsum(String columnExpression)
	throws NullPointerException {
		
		// Omitting the flag means non-distinct, so this is the same as passing false to the
		// two-argument constructor.
		this(false, columnExpression);
	}
	
	
	

	/**
	 * Creates a new instance of this function, using the
	 * specified column and distinct definition.  The
	 * distinct definition tells the translators to only
	 * sum distinct values within this iteration group.
	 * 
	 * @param distinct
	 *   Whether only distinct values are summed.
	 * @param columnExpression
	 *   The name of the column that represents the value(s) to
	 *   to be summed together using this iteration group.
	 * @throws NullPointerException
	 *   Thrown if the specified column expression is null.
	 */
	public SQLsum(boolean distinct, String columnExpression)
	throws NullPointerException {
		
		// The flag and expression are handed to the superclass unchanged. This class adds no state
		// of its own.
		super(distinct, columnExpression);
	}
	
	
	

	/**
	 * Creates a new instance of this function, using the
	 * specified column, in a non-distinct definition.
	 * 
	 * @param columnExpression
	 *   The name of the column that represents the value(s) to
	 *   to be summed together using this iteration group.
	 * @throws NullPointerException
	 *   Thrown if the specified column expression is null.
	 */
	public SQLsum(SQLTextFragment columnExpression)
	throws NullPointerException {
		
		// Omitting the flag means non-distinct, matching the String overload's default.
		this(false, columnExpression);
	}
	
	
	

	/**
	 * Creates a new instance of this function, using the
	 * specified column and distinct definition.  The
	 * distinct definition tells the translators to only
	 * sum distinct values within this iteration group.
	 * 
	 * @param distinct
	 *   Whether only distinct values are summed.
	 * @param columnExpression
	 *   The name of the column that represents the value(s) to
	 *   to be summed together using this iteration group.
	 * @throws NullPointerException
	 *   Thrown if the specified column expression is null.
	 */
	public SQLsum(boolean distinct, SQLTextFragment columnExpression)
	throws NullPointerException {
		
		// The flag and fragment are handed to the superclass unchanged. This class adds no state
		// of its own.
		super(distinct, columnExpression);
	}

	
	
	
	// ******************************************************************
	// * Methods defined by the SQLTextFragment interface.              *
	// ******************************************************************
	
	
	
	/**
	 * Appends the SQL text for a <code>sum</code> function using
	 * the specified <code>StringBuffer</code> and <code>SQLTranslator</code>.
	 *
	 * @param stringBuffer  The StringBuffer to which the SQL text for the
	 *                      sum function will be added.
	 * @param translator    The SQLTranslator to be used for creating the
	 *                      SQL text for the sum function.
	 * @return  The specified <code>StringBuffer</code>, with the appended
	 *          SQL text for the sum function.
	 * @throws NullPointerException  Thrown if either of the parameters is
	 *                                null.
	 * @see com.norvono.core.sql.SQLTextFragment#appendSQLText(java.lang.StringBuffer, com.norvono.core.sql.translate.SQLTranslator)
	 */
	@Override
	public StringBuffer appendSQLText(StringBuffer stringBuffer,
	  SQLTranslator translator)
	throws NullPointerException {
		
		// Verify that neither of the parameters is null.
		if ((stringBuffer == null) || (translator == null)) {
			// Both parameters are checked before the column expression is rendered, so a null
			// input fails here and not partway through.
			throw new NullPointerException(
			  "Neither of the specified parameters may be null.  " +
			  "stringBuffer=[ " + stringBuffer + " ], " +
			  "translator=[ " + translator + " ]"
			);
		}
		
		// Get the SQL text for the column expression.
		SQLTextFragment columnExpression = getColumnExpression();
		// The column expression is rendered before anything is appended. If this call or the
		// translation throws, the buffer is left unchanged.
		String sqlText = columnExpression.getSQLText(translator);
		
		// Translate the sum function and append it to the StringBuffer.
		String replaceString = translator.sum(isDistinct(), sqlText);
		// The distinct flag is read at render time and passed on with the column text. Only the
		// translator decides how distinct summing is written.
		stringBuffer.append(replaceString);
		
		// The same buffer is returned so callers can chain further appends.
		return stringBuffer;
	}

}
