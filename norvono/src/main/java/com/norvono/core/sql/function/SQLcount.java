package com.norvono.core.sql.function;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;

/**
 * This implementation of SQLAggregateFunction represents an access to an
 * SQL COUNT function (ex : COUNT ( DISTINCT column_expr)).
 *
 */
public class SQLcount
    extends SQLAggregateFunction
    implements SQLTextFragment
{
    /**
     * A helpful COUNT(*) function.
     */
    public static final SQLcount COUNT_STAR = new SQLcount("*");

    /**
     * Constructor to create a SQLcount on the specified
     * column expression.  The <code>distinct</code> flag
     * will be <code>false</code>. 
     * @param columnExpression The column expression to count upon.
     * @exception NullPointerException thrown if the specified column
     *            expression is <code>null</code>.
     */
    public SQLcount(String columnExpression)
        throws NullPointerException
    {
        // Delegates with distinct set to false, so a count built from a plain column expression
        // never asks the translator for a distinct count.
        this(false, columnExpression);
    }

    /**
     * Constructor to create a SQLcount on the specified
     * column expression with the ability to set the distinct
     * flag.
     * @param distinct the distinct flag.
     * @param columnExpression The column expression to count upon.
     * @exception NullPointerException thrown if the specified column
     *            expression is <code>null</code>.
     */
    public SQLcount(boolean distinct, String columnExpression)
        throws NullPointerException
    {
        // No check is repeated here; both values go straight to SQLAggregateFunction, and
        // appendSQLText later reads them back through isDistinct() and getColumnExpression().
        super(distinct, columnExpression);
    }

    /**
     * Constructor to create a SQLcount on the specified
     * SQLTextFragment.  The distinct flag will be set to
     * <code>false</code>.
     * @param sqlText the SQLTextFragment to count upon.
     * @exception NullPointerException thrown if the specified sqlText is
     *            <code>null</code>.
     */
    public SQLcount(SQLTextFragment sqlText)
        throws NullPointerException
    {
        // Same default as the String form: distinct is false unless the two-argument constructor
        // is used.
        this(false, sqlText);
    }

    /**
     * Constructor to create a SQLcount on the specified
     * SQLTextFragment with the ability to set the distinct
     * flag.
     * @param distinct the distinct flag.
     * @param sqlText the SQLTextFragment to count upon.
     * @exception NullPointerException thrown if the specified <code>sqlText</code>
     *            is <code>null</code>.
     */
    public SQLcount(boolean distinct, SQLTextFragment sqlText)
        throws NullPointerException
    {
        super(distinct, sqlText);
    }

    /**
     * Implements the fundamental operation of a class which implements
     * the <code>SQLTextFragment</code> interface.  This code allows for
     * the capability of translating a SQL statement to another native SQL
     * dialect, or adding elements to the statement in order to do various
     * things like column-level locking.
     * @param stringBuffer the StringBuffer to which the raw SQL   
     *        text should be appended.
     * @param sqlTranslator the SQLTranslator which translates the
     *        raw SQL to the specific SQL dialect desired.
     * @return the StringBuffer to which the raw SQL text got appended.
     * @exception NullPointerException thrown if either of the method parameters
     *            are <code>null</code>.
     */
    public StringBuffer appendSQLText(StringBuffer stringBuffer, SQLTranslator sqlTranslator)
        throws NullPointerException
    {
        // Checked before anything is appended, so a rejected call leaves the buffer untouched. The
        // message embeds both values, so a non-null buffer's current contents appear in it.
        if (stringBuffer == null || sqlTranslator == null)
        {
            throw new NullPointerException
                ("Neither of the specified parameters may be null.  stringBuffer=[ " + stringBuffer + " ], " +
                 "translator=[ " + sqlTranslator + " ]");
        }

        // Translate the column expression.
        String rawSQLText = getColumnExpression().getSQLText(sqlTranslator);

        // Append the translated SQL.
        stringBuffer.append(sqlTranslator.count(isDistinct(), rawSQLText));

        // The caller's own buffer is returned, so further appends can be chained onto the result.
        return stringBuffer;
    }
}
