package com.norvono.core.sql.function;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;

/**
 * <p>A wrapper for the <b>avg ( )</b> SQL function.  <em>null</em>
 * values in the supplied column are ignored in the result.  The
 * function accepts a String argument allowing only one column to be
 * specified in the argument list or a SQLTextFragment argument
 * allowing either a column or arithmetic expression of a column to be
 * specified.  Values of the supplied column or arithmetic expression
 * of the column must be numerical.</p>
 *
 *
 */
public class SQLavg extends SQLAggregateFunction
				implements SQLTextFragment {
    //**********************************************************
    // Constructors
    //**********************************************************

    /**
     * Create a new avg function based on the specified
     * parameters.  The <em>DISTINCT</em> function modifier will not
     * be used by default.
     *
     * @param colName - the column on which the avg function will be
     * computed.
     *
     * @exception NullPointerException if <code>colName</code> is
     * <code>null</code>.
     */
    public SQLavg(String colName) throws NullPointerException {
        // Delegates with distinct false. The null check happens in the superclass constructor.
        this(false, colName);
    }



    /**
     * <p>Create a new avg function based on the specified
     * parameters.</p>
     *
     * @param distinct - indicates whether the add SQL DISTINCT
     * function modifier should be added.
     * @param colName - the column on which the avg function will be
     * computed.
     *
     * @exception NullPointerException if <code>colName</code> is
     * <code>null</code>.
     */
    public SQLavg(boolean distinct, String colName) throws NullPointerException {
        // The superclass rejects a null colName and wraps it in a fragment. This class adds no
        // state of its own.
        super(distinct, colName);
    }



    /**
     * <p>Create a new avg function based on the specified
     * parameters.The <em>DISTINCT</em> function modifier will not
     * be used by default.</p>
     *
     * @param colExpr - the column or arightmetic expression (column
     * + or - value) on which the avg function will be computed.
     *
     * @exception NullPointerException if <code>colExpr</code> is
     * <code>null</code>.
     */
    public SQLavg(SQLTextFragment colExpr) throws NullPointerException {
        // Delegates with distinct false, matching the String overload's default.
        this(false, colExpr);
    }



    /**
     * <p>Create a new avg function based on the specified
     * parameters.</p>
     *
     * @param distinct - indicates whether the add SQL DISTINCT
     * function modifier should be added.
     * @param colExpr - the column or arightmetic expression (column
     * + or - value) on which the avg function will be computed.
     *
     * @exception NullPointerException if <code>colExpr</code> is
     * <code>null</code>.
     */
    public SQLavg(boolean distinct, SQLTextFragment colExpr) throws NullPointerException {
        // The superclass stores the fragment by reference after its null check. equals and
        // hashCode are inherited, so they cover distinct and the expression.
        super(distinct, colExpr);
    }


    //**********************************************************
    // Object methods
    //**********************************************************

    /**
     * <p>Appends the SQL representation of the object to the
     * specified StringBuffer.  The SQL representation is appended
     * to the StringBuffer as an instance of the avg fucntion
     * in the form as supported by the <b>translator</b> parameter.
     *
     * @param inBuffer - the buffer to which the SQL representation
     * is appended to.
     * @param translator - the translator producing the SQL text.
     *
     * @return a populated StringBuffer containing the SQL
     * representation of the SQLavg instance.
     */
    public StringBuffer appendSQLText(StringBuffer inBuffer,
				      SQLTranslator translator)
    					throws NullPointerException {
        // Both parameters are checked before any text is produced, so on failure the buffer is
        // left untouched.
        if ((inBuffer == null) || (translator == null))
	    throw new NullPointerException("Neither of the specified parameters "
					  +"may be null.  stringBuffer=[ "+inBuffer
					  +" ], translator=[ "+translator
					  +" ]");

	// getColumnExpression is non-null because the superclass constructors reject null. The
	// expression is rendered with the same translator used for avg.
	String avgArg = getColumnExpression().getSQLText(translator);
	// The distinct flag goes to the translator, which decides how DISTINCT appears in the avg text
	// for its dialect.
	inBuffer.append( translator.avg(isDistinct(), avgArg) );

	// The same buffer is returned so that appends can be chained.
	return inBuffer;
    } //-- end appendSQLText (StringBuffer, SQLTranslator) --//

} //-- end SQLavg class --//
