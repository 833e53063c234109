/*
 * Describes a nested SELECT of one column over a FROM clause with optional joins and an optional
 * WHERE clause, and renders it into SQL text for an enclosing statement. The constructor gathers
 * the sub-queries nested in its join-on and where clauses into one list, so callers can walk
 * nested sub-queries without visiting each clause. Rendering goes through append, which resolves
 * table aliases through the enclosing SQLStatement and this sub-query's key, and hands a shared
 * criteria writer list to each clause. TextFragment wraps that call so it can be given a writer
 * list and appended later as a text fragment.
 */
package com.norvono.core.sql.statement;

import com.norvono.core.CoreUtilities;
import com.norvono.core.sql.AbstractSQLTextFragment;
import com.norvono.core.sql.SQLJoinType;
import com.norvono.core.sql.SQLTable;
import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.statement.clause.SQLCriteriaClause;
import com.norvono.core.sql.statement.clause.SQLCriteriaClauseable;
import com.norvono.core.sql.statement.clause.SQLFromClause;
import com.norvono.core.sql.statement.clause.SQLFromClauseable;
import com.norvono.core.sql.translate.SQLTranslator;
import com.norvono.core.util.logging.LogUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A sub-query to be included in a where clause.
 */
public class SQLSubQuery implements Serializable
{
    private static final Class CLASS = SQLSubQuery.class;
    private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);

    private boolean distinct;
    /**
     * Either an SQLExpression, which renders itself, or an SQLPropertyKey naming a column of one
     * FROM table by position; append handles these two kinds.
     */
    private Object columnProperty;
    private SQLFromClause fromClause;
    private SQLCriteriaClause whereClause;
    /**
     * Sub-queries nested in this sub-query's own clauses, fixed at construction.
     */
    private List subQueryList;

    public SQLSubQuery(SQLSubQueryColumn column, SQLFromClauseable fromClause)
        throws NullPointerException, IndexOutOfBoundsException
    {
        this(false, column, fromClause);
    }

    public SQLSubQuery(boolean distinct, SQLSubQueryColumn column, SQLFromClauseable fromClause)
        throws NullPointerException
    {
        this(distinct, column, fromClause, (SQLCriteriaClauseable)null);
    }

    public SQLSubQuery(SQLSubQueryColumn column, SQLFromClauseable fromClause,
        SQLCriteriaClauseable whereClauseable)
        throws NullPointerException
    {
        this(false, column, fromClause, whereClauseable);
    }

    /**
     * fromClause and column are dereferenced without a check, so a null for either fails with
     * NullPointerException; a null whereClauseable just means no WHERE clause.
     */
    public SQLSubQuery(boolean distinct, SQLSubQueryColumn column, SQLFromClauseable fromClause,
        SQLCriteriaClauseable whereClauseable)
        throws NullPointerException
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "SQLSubQuery");

        try
        {
            this.distinct = distinct;
            this.whereClause = (whereClauseable == null)
                ? null : whereClauseable.clause();
            this.fromClause = fromClause.clause();
            this.columnProperty = column.getColumnProperty();
            this.subQueryList = null;

            // The first pass counts sub-queries and the clauses that have any, keeping the last
            // non-empty list, so the cases of zero or one list need no copy.
            int totalSubQueriesDetected = 0;
            int detectedSubQueryLists = 0;
            List detectedSubQueryList = null;
            List joinOnClauseList = this.fromClause.getJoinOnClauseList();

            if (joinOnClauseList != null)
            {
                for (Iterator iterator = joinOnClauseList.iterator(); iterator.hasNext();)
                {
                    SQLCriteriaClause theClause = (SQLCriteriaClause)iterator.next();
                    // size() is called on each clause's result, so getSubQueries must not return
                    // null.
                    List subQueryList = theClause.getSubQueries();

                    totalSubQueriesDetected += subQueryList.size();

                    if (subQueryList.size() > 0)
                    {
                        ++detectedSubQueryLists;
                        detectedSubQueryList = subQueryList;
                    }
                }
            }

            if (this.whereClause != null)
            {
                List subQueryList = this.whereClause.getSubQueries();

                totalSubQueriesDetected += subQueryList.size();

                if (subQueryList.size() > 0)
                {
                    ++detectedSubQueryLists;
                    detectedSubQueryList = subQueryList;
                }
            }

            // Example: one join-on clause with two sub-queries and a where clause with one give
            // totalSubQueriesDetected 3 and detectedSubQueryLists 2, so the else branch builds a
            // 3-element list with the join-on ones first, then the where one.
            if (detectedSubQueryLists == 0)
            {
                utils.fine(LOGGER, "No sub-queries of sub-query detected.");

                this.subQueryList = Collections.EMPTY_LIST;
            }
            else if (detectedSubQueryLists == 1)
            {
                utils.fine(LOGGER, "A single list of sub-queries detected for sub-query.");

                // The single clause's list is held directly, not copied.
                this.subQueryList = detectedSubQueryList;
            }
            else
            {
                utils.fine(LOGGER, "Multiple lists of sub-queries detected for sub-query.");

                // Reaching here needs at least two non-empty lists, and the where clause supplies
                // at most one, so joinOnClauseList is non-null in the loop below.
                this.subQueryList = new ArrayList(totalSubQueriesDetected);

                for (Iterator iterator = joinOnClauseList.iterator(); iterator.hasNext();)
                {
                    SQLCriteriaClause theClause = (SQLCriteriaClause)iterator.next();
                    List subQueryList = theClause.getSubQueries();

                    if (subQueryList.size() > 0)
                    {
                        this.subQueryList.addAll(subQueryList);

                        utils.finest(LOGGER, "Adding sub-queries for join-on clause: " +
                            theClause);
                    }
                }

                if (this.whereClause != null)
                {
                    List subQueryList = this.whereClause.getSubQueries();

                    if (subQueryList.size() > 0)
                    {
                        this.subQueryList.addAll(subQueryList);

                        utils.finest(LOGGER, "Adding sub-queries for where clause: " +
                            this.whereClause);
                    }
                }

                // The merged list is exposed read-only.
                this.subQueryList = Collections.unmodifiableList(this.subQueryList);
            }
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "SQLSubQuery");
        }
    }

    /**
     * A table's position in this list is the tableIndex that property-key columns use in append.
     */
    public List getTables()
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "getTables()");

        try
        {
            return this.fromClause.getTableList();
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "getTables()");
        }
    }

    public List getSubQueries()
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "getSubQueries()");

        try
        {
            return this.subQueryList;
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "getSubQueries()");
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

    public SQLFromClause getFromClause()
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "getFromClause()");

        try
        {
            return this.fromClause;
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "getFromClause()");
        }
    }

    public SQLCriteriaClause getWhereClause()
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "getWhereClause()");

        try
        {
            return this.whereClause;
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "getWhereClause()");
        }
    }

    /**
     * Nulls are rejected here because the TextFragment constructor does not check its arguments.
     */
    public TextFragment textFragment(SQLStatement statement, SQLSubQueryKey subQueryKey)
        throws NullPointerException
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "textFragment(...)");

        try
        {
            if ((statement == null) || (subQueryKey == null))
            {
                throw new NullPointerException("Neither of the parameters may be null.  " +
                    "subQueryKey=[ " + subQueryKey + " ], statement=[ " + statement +
                    " ]");
            }

            return new TextFragment(statement, subQueryKey);
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "textFragment(...)");
        }
    }

    public String toString()
    {
        return "class=[ " + getClass().getName() + " ], distinct=[ " + distinct +
            " ], column=[ " + columnProperty + " ], fromClause=[ " + fromClause +
            " ], whereClause=[ " + whereClause + " ]";
    }

    /**
     * Writes SELECT [DISTINCT] column FROM tables, joins, and an optional WHERE (criteria) onto
     * buf, returning the same buffer. The same criteriaWriters list goes to each join-on clause
     * and then to the where clause, in the order their text is written.
     */
    public StringBuffer append(StringBuffer buf, List criteriaWriters, SQLStatement statement,
        SQLSubQueryKey subQueryKey, SQLTranslator translator)
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "append(...)");

        try
        {
            // Remembers where this sub-query's text starts so the log below shows only that text,
            // not what buf already held.
            int startIndex = buf.length();
            statement.isRootTableAliasAllowed(translator);
            Object column = getColumnProperty();
            SQLCriteriaClause where = getWhereClause();
            SQLFromClause from = getFromClause();
            List fromTables = from.getTableList();

            buf.append(distinct ? "SELECT DISTINCT " : "SELECT ");

            if (column instanceof SQLExpression)
            {
                SQLExpression expression = (SQLExpression)column;
                expression.append(buf, statement, subQueryKey, translator);
            }
            else
            {
                // The key's table index is relative to this sub-query's FROM list;
                // getAbsoluteTableIndex maps it through subQueryKey to the statement-wide index
                // whose alias is used.
                SQLPropertyKey propertyKey = (SQLPropertyKey)column;
                int tableIndex = propertyKey.getTableIndex();
                SQLTable table = (SQLTable)fromTables.get(tableIndex);
                String tableAlias = statement.getTableAlias(statement.getAbsoluteTableIndex(
                            subQueryKey, tableIndex));

                table.getSQLQueryEngine().appendReadColumns(buf, tableAlias, Collections
                    .singleton(propertyKey), translator);
            }

            buf.append(" FROM ");

            String sep = "";
            Iterator iterator = fromTables.iterator();
            int index = 0;

            while (iterator.hasNext())
            {
                SQLTable table = (SQLTable)iterator.next();
                SQLJoinType joinType = null;

                // The first table has no join type; each later one joins to its predecessor.
                if (index > 0)
                {
                    joinType = from.getJoinType(index - 1);
                }

                String tableName = table.getTableName();
                String tableAlias = statement.getTableAlias(statement.getAbsoluteTableIndex(
                            subQueryKey, index));

                // A table with no join type is comma-separated from the one before; with a join
                // type it gets " <join> table alias ON criteria". Example: for t0, t1 and t2, with
                // join 0 set and join 1 null, the text is "t0 a0 <join> t1 a1 ON ..., t2 a2".
                if (joinType == null)
                {
                    buf.append(sep);
                }
                else
                {
                    buf.append(" ");
                    joinType.appendSQLText(buf, translator).append(" ");
                }

                buf.append(tableName).append(" ").append(tableAlias);

                if (joinType != null)
                {
                    // The ON criteria uses the same index-1 slot as the join type.
                    SQLCriteriaClause joinOnClause = from.getJoinOnClause(index - 1);

                    buf.append(" ON ");
                    joinOnClause.append(buf, criteriaWriters, statement, subQueryKey, translator);
                }

                sep = ", ";
                ++index;
            }

            if (where != null)
            {
                // The parentheses keep the where criteria grouped as one unit within the
                // sub-query.
                buf.append(" WHERE (");
                where.append(buf, criteriaWriters, statement, subQueryKey, translator);
                buf.append(")");
            }

            int endIndex = buf.length();

            if (utils.isLoggable(LOGGER, Level.FINE))
            {
                utils.fine(LOGGER, "SUB-QUERY TEXT: " + buf.substring(startIndex, endIndex));
            }

            return buf;
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "append(...)");
        }
    }

    /**
     * Inner class: each fragment is tied to the SQLSubQuery that made it and renders it with a
     * fixed statement and key.
     */
    public class TextFragment extends AbstractSQLTextFragment
        implements SQLTextFragment, Serializable
    {
        private SQLStatement statement;
        private SQLSubQueryKey subQueryKey;
        private List criteriaWriters;

        private TextFragment(SQLStatement statement, SQLSubQueryKey subQueryKey)
        {
            this.statement = statement;
            this.subQueryKey = subQueryKey;
        }

        /**
         * Must be called before each appendSQLText that should collect criteria writers; returns
         * this for chaining.
         */
        public TextFragment attachCriteriaWriterList(List criteriaWriters)
        {
            LogUtilities utils = LogUtilities.entering(LOGGER, CLASS,
                    "TextFragment.attachCriteriaWriterList(.)");

            try
            {
                this.criteriaWriters = criteriaWriters;

                return this;
            }
            finally
            {
                utils.exiting(LOGGER, CLASS, "TextFragment.attachCriteriaWriterList(.)");
            }
        }

        public StringBuffer appendSQLText(StringBuffer buf, SQLTranslator translator)
            throws NullPointerException
        {
            LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "TextFragment.appendSQLText(.)");

            try
            {
                // If no list was attached, null is passed as criteriaWriters.
                SQLSubQuery.this.append(buf, this.criteriaWriters, this.statement, this.subQueryKey,
                    translator);

                // The attachment serves one rendering: it is cleared afterwards, so a second
                // append without re-attaching passes null.
                this.criteriaWriters = null;

                return buf;
            }
            finally
            {
                utils.exiting(LOGGER, CLASS, "TextFragment.appendSQLText(.)");
            }
        }
    }
}
