/*
 * Defines two sealed enumerated unary SQL conditions, IS_NULL and IS_NOT_NULL, and formats each
 * one around a text fragment or a list of criteria columns. Each constant holds its operator text,
 * whether that text comes before the operand, and the conjunction used to join one test per
 * column. The list form puts each column in its own parenthesized test; for more than one column,
 * it joins the tests with the conjunction inside an outer pair of parentheses.
 */
package com.norvono.core.sql;

import com.norvono.core.enumeration.EnumeratedConstant;
import com.norvono.core.enumeration.EnumerationProvider;
import com.norvono.core.sql.translate.SQLTranslator;

import java.util.Iterator;
import java.util.List;

public final class SQLUnaryCondition extends EnumeratedConstant
{
    /**
     * Joined with " AND ", a multi-column IS_NULL test holds only when every column is null;
     * IS_NOT_NULL joins with " OR ", so one non-null column is enough.
     */
    public static final SQLUnaryCondition IS_NULL               = new SQLUnaryCondition("IS_NULL",     0, " IS NULL",     false, " AND ");
    public static final String            IS_NULL_KEY           = "IS_NULL";
    public static final int               IS_NULL_ID            = 0;

    public static final SQLUnaryCondition IS_NOT_NULL           = new SQLUnaryCondition("IS_NOT_NULL", 1, " IS NOT NULL", false, " OR " );
    public static final String            IS_NOT_NULL_KEY       = "IS_NOT_NULL";
    public static final int               IS_NOT_NULL_ID        = 1;

    /**
     * Declared after both constants, so by textual static order they already exist when the
     * enumeration is sealed.
     */
    private static final EnumerationProvider PROVIDER  = EnumeratedConstant.sealEnumeration(SQLUnaryCondition.class);

    private SQLTextFragment opText;
    /**
     * Both constants pass false, so the operator text is written after the operand.
     */
    private boolean         opFirst;
    private String          conjunction;

    //==========================================================================
    // CONSTRUCTOR AND PROVIDER ACCESS METHODS
    //==========================================================================

    private SQLUnaryCondition(String key, int id, String opText, boolean opFirst, String conjunction)
    {
        // The string is wrapped in a SimpleSQLTextFragment, which rejects null.
        this(key, id, new SimpleSQLTextFragment(opText), opFirst, conjunction);
    }

    private SQLUnaryCondition(String key, int id, SQLTextFragment opText, boolean opFirst, String conjunction)
    {
        super(key, id);

        if (opText == null)
        {
            throw new NullPointerException("The specified SQL text fragment cannot be null.");
        }

        this.opText      = opText;
        this.opFirst     = opFirst;
        // A null conjunction fails here with NullPointerException through toString.
        this.conjunction = conjunction.toString();
    }

    public static EnumerationProvider getProvider()
    {
        return PROVIDER;
    }

    public static SQLUnaryCondition lookup(String key)
    {
        return (SQLUnaryCondition)PROVIDER.lookup(key);
    }

    public static SQLUnaryCondition lookup(int id)
    {
        return (SQLUnaryCondition)PROVIDER.lookup(id);
    }

    public static SQLUnaryCondition find(String key)
        throws NullPointerException, IllegalArgumentException
    {
        return (SQLUnaryCondition)PROVIDER.find(key);
    }

    public static SQLUnaryCondition find(int id)
        throws IllegalArgumentException
    {
        return (SQLUnaryCondition)PROVIDER.find(id);
    }

    //==========================================================================
    // FORMAT EXPRESSION
    //==========================================================================

    public void formatExpression(StringBuffer buf, SQLTextFragment fragment, SQLTranslator translator)
        throws NullPointerException
    {
        // With IS_NOT_NULL and a fragment whose text is x, this produces "(x IS NOT NULL)"; a null
        // fragment or buffer throws NullPointerException.
        buf.append("(");

        if (this.opFirst == true)
        {
            this.opText.appendSQLText(buf, translator);
        }

        fragment.appendSQLText(buf, translator);

        if (this.opFirst != true)
        {
            this.opText.appendSQLText(buf, translator);
        }

        buf.append(")");
    }
    
    private void formatExpression(StringBuffer buf, String tableAlias, SQLCriteriaColumn column, SQLTranslator translator)
        throws NullPointerException
    {
        buf.append("(");

        if (this.opFirst == true)
        {
            this.opText.appendSQLText(buf, translator);
        }

        // For a column A with alias t under IS_NULL, the result is "( (t.A) IS NULL )".
        buf.append(" (");
        column.appendColumnNameText(buf, translator, tableAlias);
        buf.append(")");

        if (this.opFirst != true)
        {
            this.opText.appendSQLText(buf, translator);
        }

        buf.append(" )");
    }

    public void formatExpression(StringBuffer buf, String tableAlias, List list, SQLTranslator translator)
        throws NullPointerException
    {
        // A null list throws NullPointerException here; an empty list is rejected just below with
        // IllegalArgumentException.
        int size = list.size();
        if (size == 0)
        {
            throw new IllegalArgumentException("The specified list of columns cannot be empty.");
        }
        else if (size > 1)
        {
            buf.append("( ");
        }

        SQLCriteriaColumn column;
        String            prefix = "";
        // The prefix is empty for the first column and becomes the conjunction afterwards. Two
        // columns A and B under IS_NULL with alias t give "( ( (t.A) IS NULL ) AND ( (t.B) IS NULL
        // ) )"; a single column gets no outer parentheses.
        for (Iterator i = list.iterator(); i.hasNext() == true; prefix = this.conjunction)
        {
            buf.append(prefix);
            column = (SQLCriteriaColumn)i.next();
            formatExpression(buf, tableAlias, column, translator);
        }

        if (size > 1)
        {
            buf.append(" )");
        }
    }

    //==========================================================================
    // CONSTANT (STATIC FIELD) DEFINITIONS
    //==========================================================================

    public static interface Constants
    {
        /**
         * These keys and ids are repeated as literals, so they must stay equal to the class fields
         * and to the values passed to the constructors.
         */
        public static final SQLUnaryCondition IS_NULL               = SQLUnaryCondition.IS_NULL;
        public static final String            IS_NULL_KEY           = "IS_NULL";
        public static final int               IS_NULL_ID            = 0;

        public static final SQLUnaryCondition IS_NOT_NULL           = SQLUnaryCondition.IS_NOT_NULL;
        public static final String            IS_NOT_NULL_KEY       = "IS_NOT_NULL";
        public static final int               IS_NOT_NULL_ID        = 1;
    }
}
