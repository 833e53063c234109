/*
 * Holds the single column a sub-query selects, as either an SQLPropertyKey (table index plus
 * column name) or an expression built from text. The text and fragment constructors each wrap
 * their argument one step further and chain down to the expression constructor, which stores it.
 * The no-argument form selects "*" through that same chain. Equality and hashing depend only on
 * the stored property.
 */
package com.norvono.core.sql.statement;

import com.norvono.core.CoreUtilities;
import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.SimpleSQLTextFragment;
import com.norvono.core.util.logging.LogUtilities;

import java.io.Serializable;
import java.util.logging.Logger;

/**
 * Identifies the column selected by a sub-query.
 */
public class SQLSubQueryColumn
    implements Serializable
{
    private static final Class CLASS = SQLSubQueryColumn.class;
    private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);

    /**
     * Either the SQLPropertyKey or the expression stored by the last constructor in the chain;
     * SQLSubQuery.append renders one kind or the other.
     */
    private Object columnProperty;

    public SQLSubQueryColumn()
    {
        this("*");
    }

    /**
     * When rendered, tableIndex picks a table by its position in the sub-query's FROM list.
     */
    public SQLSubQueryColumn(int tableIndex, String columnName)
        throws IllegalArgumentException, NullPointerException
    {
        this.columnProperty = new SQLPropertyKey(tableIndex, columnName);
    }

    public SQLSubQueryColumn(String columnExpression)
        throws NullPointerException
    {
        this(new SimpleSQLTextFragment(columnExpression));
    }

    public SQLSubQueryColumn(SQLTextFragment textFragment)
        throws NullPointerException
    {
        this(new SQLExpr(textFragment));
    }

    public SQLSubQueryColumn(SQLExpr columnExpression)
        throws NullPointerException
    {
        this(columnExpression.expression());
    }

    /**
     * The null check guards the stored value, so this constructor never stores null.
     */
    public SQLSubQueryColumn(SQLExpression columnExpression)
        throws NullPointerException
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "SQLSubQueryColumn(SQLExpression)");

        try
        {
            if (columnExpression == null)
            {
                throw new NullPointerException(
                    "The specified parameter cannot be null.");
            }

            this.columnProperty = columnExpression;
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "SQLSubQueryColumn(SQLExpression)");
        }
    }

    public Object getColumnProperty()
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "getColumnProperty()");

        try
        {
            return this.columnProperty;
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "getColumnProperty()");
        }
    }

    public String toString()
    {
        return "class=[ " + this.getClass().getName() + " ], columnProperty=[ " +
        this.columnProperty + " ]";
    }

    /**
     * Uses getClass rather than instanceof, so a subclass instance never equals a base-class
     * instance holding the same property.
     */
    public boolean equals(Object obj)
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "equals(...)");

        try
        {
            if (obj == null)
            {
                return false;
            }
            else if (this == obj)
            {
                return true;
            }
            else if (this.getClass() != obj.getClass())
            {
                return false;
            }

            SQLSubQueryColumn castObj = (SQLSubQueryColumn)obj;
            Object thisColumnProperty = this.getColumnProperty();
            Object castObColumnProperty = castObj.getColumnProperty();

            return (thisColumnProperty == null) ? (castObColumnProperty == null)
                : thisColumnProperty.equals(castObColumnProperty);
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "equals(...)");
        }
    }

    /**
     * Hashes the same property that equals compares, so equal columns hash alike; null gives 0.
     */
    public int hashCode()
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "hashCode()");

        try
        {
            Object columnProperty = this.getColumnProperty();

            return (columnProperty == null) ? 0 : columnProperty.hashCode();
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "hashCode()");
        }
    }
}
