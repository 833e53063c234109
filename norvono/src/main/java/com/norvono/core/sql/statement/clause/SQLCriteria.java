/*
 * Builds a SQL criteria expression, such as a WHERE clause, as a flat list of components in prefix
 * order, and later renders that list into SQL text for a statement. Constructors and the chained
 * and/or methods append a condition operator followed by its operands: criteria keys, sub-queries
 * or the PLACE_HOLDER marker. Each and/or call first adds an AND or OR connective. Each
 * place-holder also records its binding, a criteria key or an SQLWriter, in a parallel bind list,
 * and sub-queries are tracked in a list of their own. advance, retreat, group and not insert
 * grouping markers around a trailing run of components. clause() freezes the three lists into the
 * nested Clause, whose append walks the components in order, resolving tables and aliases from the
 * statement and collecting one writer for each of this criteria's place-holders in that same
 * order.
 */
package com.norvono.core.sql.statement.clause;

import com.norvono.core.CoreUtilities;
import com.norvono.core.sql.AbstractSQLTextFragment;
import com.norvono.core.sql.CompoundSQLTextFragment;
import com.norvono.core.sql.SQLBinaryCondition;
import com.norvono.core.sql.SQLConditionConstants;
import com.norvono.core.sql.SQLCriteriaColumn;
import com.norvono.core.sql.SQLTable;
import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.SQLTextFragments;
import com.norvono.core.sql.SQLUnaryCondition;
import com.norvono.core.sql.SimpleSQLTextFragment;
import com.norvono.core.sql.statement.SQLStatement;
import com.norvono.core.sql.statement.SQLSubQuery;
import com.norvono.core.sql.statement.SQLSubQueryKey;
import com.norvono.core.sql.translate.SQLTranslator;
import com.norvono.core.sql.writer.SQLWriter;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class represents a Criteria component within an SQL statement. For example, the WHERE clause.
 *
 *
 */
public final class SQLCriteria
        extends AbstractSQLClauseBuilder
        implements SQLConditionConstants, SQLClauseBuilder, SQLCriteriaClauseable, Serializable
{


    //
    // ---------------------------- SQL formatting object constants ----------------------------
    //

    private static final SQLTextFragment ANY_PREFIX = new SimpleSQLTextFragment("ANY (");
    private static final SQLTextFragment ANY_SUFFIX = new SimpleSQLTextFragment(")");

    /**
     * Prefix and suffix pairs that Clause.append uses to wrap a sub-query's rendered text. The ANY
     * and ALL pairs are used when that modifier is pending before a binary condition, and the
     * plain parenthesis pair is used otherwise.
     */
    private static final SQLTextFragment ALL_PREFIX = new SimpleSQLTextFragment("ALL (");
    private static final SQLTextFragment ALL_SUFFIX = new SimpleSQLTextFragment(")");

    private static final SQLTextFragment SUB_QUERY_PREFIX = new SimpleSQLTextFragment("(");
    private static final SQLTextFragment SUB_QUERY_SUFFIX = new SimpleSQLTextFragment(")");


    //
    // ---------------------------- attributes ----------------------------
    //

    private static final Logger LOGGER = CoreUtilities.getLogger(SQLCriteria.class);

    /**
     * Components in prefix order: each condition operator comes before its operands, and
     * connectives, NOT and group markers sit between conditions. Clause.append and componentString
     * rely on this order to know how many following entries an operator consumes: two for a binary
     * condition, one for a unary one. After clause() this field holds an unmodifiable view.
     */
    private List compList = new LinkedList();
    /**
     * Every SQLSubQuery appended to compList, in the order it was added, as returned by
     * getSubQueries. It is assigned in the private constructor and replaced by the clause's
     * read-only view on completion.
     */
    private List subQueryList;
    /**
     * Binding for each PLACE_HOLDER in compList, in the same order. For a column compared with a
     * place-holder the binding is that column's SQLCriteriaKey. For a sub-query compared with a
     * place-holder it is the SQLWriter given with the call. Clause.append reads this list with one
     * iterator as it meets place-holders, so the two lists must stay aligned.
     */
    private List bindList = new LinkedList();

    /**
     * Offset in compList where the current grouping level starts; group and not wrap everything
     * from here to the end of the list. Zero covers the whole list, and advance moves it to the
     * list's current size.
     */
    private int startIndex;

    /**
     * List of last-first offsets of the grouping list.
     */
    private List groupIndices;
    /**
     * Frozen form built by the first clause() call and non-null from then on. Once isCompleted
     * reports true, getSubQueries, getCriteriaBindList and toString read from it instead of the
     * builder's lists.
     */
    private Clause clause;


    //
    // ---------------------------- methods ----------------------------
    //

    private SQLCriteria() {
        super();

        // Each public constructor chains here first, so all three lists exist before any component
        // is added. groupIndices stays null until the first advance.
        subQueryList = new LinkedList();

        startIndex = 0;
        groupIndices = null;
        clause = null;
    }


    //
    // ---------------------------- constructors ----------------------------
    //
    // There are three basic styles of criteria:
    // 1. column - unary operator
    // 2. column - binary operator - value/positional substitution
    // 3. column - binary operator - column
    //
    // Each of those three styles can be modified by:
    // 1. sub-query
    // 2. column - unary operator
    //


    //
    // control and causal variables are:
    // 1. singular/sub-query elements
    // 2. table index
    // 3. column value/substitution
    // 4. operation
    //


    //
    // 1S. column criteria accepting a unary operator.
    //

    public SQLCriteria(String columnName, SQLUnaryCondition unaryOperator)
        throws NullPointerException
    {
        // Delegates with table index 0. The key's table level is 0, so the column resolves against
        // the query this criteria is rendered in.
        this(0, columnName, unaryOperator);
    }

    /**
     * Produces the components [unaryOperator, key]. The operator comes first so that Clause.append
     * knows to read exactly one operand after it. A unary condition has no place-holder, so
     * nothing is added to the bind list.
     */
    public SQLCriteria(int tableIndex, String columnName, SQLUnaryCondition unaryOperator)
        throws NullPointerException, IllegalArgumentException
    {
        this();

        if (unaryOperator == null || columnName == null) {


            throw new NullPointerException("The property name and condition may not be null." +
                "  propertyName=[ " + columnName + " ], condition=[ " + unaryOperator + " ]");
        }

        // Level 0 ties the column to the query this criteria is rendered in, and tableIndex picks
        // a table within that query.
        SQLCriteriaKey key = new SQLCriteriaKey(0, tableIndex, columnName);

        compList.add(unaryOperator);
        compList.add(key);
    }


    //
    // 1Q. sub-query unary initiated criteria.
    //

    public SQLCriteria(SQLSubQuery subQuery, SQLUnaryCondition unaryOperator)
        throws NullPointerException
    {
        this();

        if (unaryOperator == null || subQuery == null) {
            throw new NullPointerException("The sub-query and condition may not be null." +
                "  condition=[ " + unaryOperator + " ], subQuery=[ " + subQuery + " ]");
        }

        // The sub-query is both the operand in compList and an entry in subQueryList. At render
        // time it receives the next sub-query key index and is formatted by the unary operator.
        compList.add(unaryOperator);
        compList.add(subQuery);
        subQueryList.add(subQuery);
    }


    //
    // 2S. single table binary criteria - positional substitution/value.
    //

    public SQLCriteria(String columnName, SQLBinaryCondition binaryOperator)
        throws NullPointerException
    {
        this(0, columnName, binaryOperator);
    }


    /**
     * Compares a column with a positional parameter. compList gets [operator, key, PLACE_HOLDER]
     * and the same key goes into bindList. When rendering, the column's criteria writer is then
     * collected for that place-holder.
     */
    public SQLCriteria(int tableIndex, String columnName, SQLBinaryCondition binaryOperator)
        throws NullPointerException, IllegalArgumentException
    {
        this();

        if (binaryOperator == null || columnName == null) {
            throw new NullPointerException("None of the parameters may be null." +
                "  propertyName=[ " + columnName + " ], condition=[ " + binaryOperator + " ]");
        }

        SQLCriteriaKey key = new SQLCriteriaKey(0, tableIndex, columnName);

        compList.add(binaryOperator);
        compList.add(key);
        compList.add(MetaComponent.PLACE_HOLDER);

        // The bind entry is the key itself. Clause.append resolves its table again and fetches the
        // SQLCriteriaWriter for the property, so the place-holder is bound with the column's own
        // writer.
        bindList.add(key);
    }


    //
    // 2S. single table binary criteria - single table property to property.
    //

    public SQLCriteria(String columnName1, SQLBinaryCondition binaryOperator, String columnName2)
        throws NullPointerException
    {
        // Puts both columns in table 0 of the current query. Neither side is a place-holder, so no
        // binding is recorded.
        this(0, columnName1, binaryOperator, 0, columnName2);
    }


    public SQLCriteria(int tableIndex, String columnName1,
                       SQLBinaryCondition binaryOperator, int tableIndex2, String columnName2)
            throws NullPointerException, IllegalArgumentException
    {
        // Keeps the second column at level 0 as well; the six-argument form reaches a table in an
        // enclosing query.
        this(tableIndex, columnName1, binaryOperator, 0, tableIndex2, columnName2);
    }


    /**
     * tableLevel applies only to the second column and counts how many query levels up its table
     * is resolved. For example, with tableLevel 1, a criteria rendered inside a sub-query compares
     * one of its own columns with a column of the query that contains it. The first column's key
     * is built with level 0.
     */
    public SQLCriteria(int tableIndex, String columnName1,
                       SQLBinaryCondition binaryOperator, int tableLevel, int tableIndex2, String columnName2)
            throws NullPointerException, IllegalArgumentException
    {
        this();

        if (binaryOperator == null || columnName1 == null || columnName2 == null) {
            throw new NullPointerException("None of the parameters may be null." +
                "  propertyName1=[ " + columnName1 + " ], propertyName2=[ " + columnName2 + " ]" +
                ", condition=[ " + binaryOperator + " ]");
        }


        SQLCriteriaKey key1 = new SQLCriteriaKey(0, tableIndex, columnName1);
        SQLCriteriaKey key2 = new SQLCriteriaKey(tableLevel, tableIndex2, columnName2);

        compList.add(binaryOperator);
        compList.add(key1);
        compList.add(key2);
    }


    //
    // 2Q. sub-query to a binary operator with a positional substitution.
    //

    public SQLCriteria(SQLSubQuery subQuery, SQLBinaryCondition binaryOperator, SQLWriter writer)
        throws NullPointerException
    {
        this();

        if (subQuery == null || binaryOperator == null || writer == null) {
            throw new NullPointerException("The sub-query and condition may not be null." +
                "  condition=[ " + binaryOperator + " ], writer=[ " + writer + " ]" +
                ", subQuery=[ " + subQuery + " ]");
        }

        // Compares a sub-query with a positional parameter: [operator, subQuery, PLACE_HOLDER].
        // There is no column whose writer could be looked up, so the writer passed here is the
        // binding. Clause.append collects it after building the sub-query's text fragment.
        compList.add(binaryOperator);
        compList.add(subQuery);
        compList.add(MetaComponent.PLACE_HOLDER);

        bindList.add(writer);
        subQueryList.add(subQuery);
    }


    //
    // 2Q. column to sub-query binary criteria.
    //

    public SQLCriteria(String columnName, SQLBinaryCondition binaryOperator, SQLSubQuery subQuery)
        throws NullPointerException
    {
        this(0, columnName, binaryOperator, subQuery);
    }


    public SQLCriteria(int tableIndex, String columnName,
                       SQLBinaryCondition binaryOperator, SQLSubQuery subQuery)
        throws NullPointerException, IllegalArgumentException
    {
        this();

        if (subQuery == null || binaryOperator == null || columnName == null) {
            throw new NullPointerException("The property name, sub-query and condition " +
                "may not be null." +
                "  propertyName=[ " + columnName + " ], condition=[ " + binaryOperator + " ]" +
                ", subQuery=[ " + subQuery + " ]");
        }

        SQLCriteriaKey key = new SQLCriteriaKey(0, tableIndex, columnName);

        // Puts the column on the left and the sub-query on the right: [operator, key, subQuery].
        // At render time the property must map to exactly one column. The sub-query is wrapped in
        // parentheses, or in ANY/ALL text when that modifier precedes the operator.
        compList.add(binaryOperator);
        compList.add(key);
        compList.add(subQuery);
        subQueryList.add(subQuery);
    }


    //
    // 2Q. sub-query to sub-query binary criteria.
    //

    public SQLCriteria(SQLSubQuery subQuery1, SQLBinaryCondition binaryOperator, SQLSubQuery subQuery2)
        throws NullPointerException
    {
        this();

        if (subQuery1 == null || binaryOperator == null || subQuery2 == null) {
            throw new NullPointerException("Neither sub-query, nor the " +
                "condition may be null." +
                "  condition=[ " + binaryOperator + " ], subQuery1=[ " + subQuery1 + " ]" +
                ", subQuery2=[ " + subQuery2 + " ]");
        }

        // Both sub-queries are tracked in left-to-right order. That is also the order in which
        // Clause.append numbers them, the left one first.
        compList.add(binaryOperator);
        compList.add(subQuery1);
        compList.add(subQuery2);

        subQueryList.add(subQuery1);
        subQueryList.add(subQuery2);
    }


    //
    // copy constructor - uses internal composite copying
    //

    public SQLCriteria(SQLCriterion criterion)
        throws NullPointerException
    {
        this();

        if (criterion == null) {
            throw new NullPointerException("The specified SQLCriterion " +
                "cannot be null.");
        }

        // The criterion's components and bindings are copied in order, with no connective because
        // nothing comes before them. Elements are added by reference, and any SQLSubQuery among
        // the components is also recorded so that getSubQueries reports it. If the component array
        // is null or empty, the criteria is left empty, and group() and not() then reject it.
        Object[] componentArray = criterion.getComponents();
        Object[] bindArray = criterion.getBindings();
        Object component;

        if (componentArray != null) {
            // copy the components, tracking the sub-query objects
            for (int i = 0; i < componentArray.length; i++) {
                component = componentArray[i];
                compList.add(component);
                if (component instanceof SQLSubQuery) subQueryList.add(component);
            }
        }

        if (bindArray != null) {
            // copy the bindings
            for (int i = 0; i < bindArray.length; i++) {
                bindList.add(bindArray[i]);
            }
        }
    }


    //
    // ---------------------------- query interface ----------------------------
    //


    /**
     * This method returns a List object containing the SQLSubQuery(s) (sub-query objects) that this
     * SQLCriteria object currently encapsulates. The collection returned by this method is an <b>unmodifiable</b> list.
     */
    public List getSubQueries() {

        // Once completed, the clause's list is returned. Before that the result is a live
        // read-only view, so it also shows sub-queries added by later calls.
        if (isCompleted()) return clause.getSubQueries();

        return Collections.unmodifiableList(subQueryList);
    }


    /**
     * This method returns an unmodifiable collection containing the bind entries (criteria keys or SQLWriter(s))
     * in the order that is applied to positional substitution.
     */
    public List getCriteriaBindList() {

        // Follows the same switch as getSubQueries. The list's order is the order in which
        // Clause.append consumes bindings.
        if (isCompleted()) return clause.getCriteriaBindList();

        return Collections.unmodifiableList(bindList);
    }


    //
    // ---------------------------- 'AND' methods ----------------------------
    //

    public SQLCriteria and(String columnName, SQLUnaryCondition unaryOperator)
        throws NullPointerException, IllegalStateException
    {
        // Delegates with table index 0.
        return and(0, columnName, unaryOperator);
    }


    /**
     * Appends [AND, unaryOperator, key]. assertNotCompleted runs first, and the null check comes
     * before any add, so a rejected call leaves all lists unchanged.
     */
    public SQLCriteria and(int tableIndex, String columnName, SQLUnaryCondition unaryOperator)
        throws NullPointerException, IllegalArgumentException, IllegalStateException
    {
        assertNotCompleted();

        if (unaryOperator == null || columnName == null) {
            throw new NullPointerException("None of the parameters may be null." +
                "  propertyName=[ " + columnName + " ], condition=[ " + unaryOperator + " ]");
        }

        SQLCriteriaKey key = new SQLCriteriaKey(0, tableIndex, columnName);

        compList.add(MetaComponent.AND);
        compList.add(unaryOperator);
        compList.add(key);

        return this;
    }


    public SQLCriteria and(SQLSubQuery subQuery, SQLUnaryCondition unaryOperator)
            throws NullPointerException
    {
        assertNotCompleted();

        if (unaryOperator == null || subQuery == null) {
            throw new NullPointerException("The sub-query and condition may not be null." +
                "  condition=[ " + unaryOperator + " ], subQuery=[ " + subQuery + " ]");
        }

        // Appends [AND, unaryOperator, subQuery] and records the sub-query for getSubQueries.
        compList.add(MetaComponent.AND);
        compList.add(unaryOperator);
        compList.add(subQuery);
        subQueryList.add(subQuery);

        return this;
    }


    public SQLCriteria and(String columnName, SQLBinaryCondition criterion)
        throws NullPointerException, IllegalStateException
    {
        return and(0, columnName, criterion);
    }


    public SQLCriteria and(int tableIndex, String columnName, SQLBinaryCondition criterion)
        throws NullPointerException, IllegalArgumentException, IllegalStateException
    {
        assertNotCompleted();

        if (criterion == null || columnName == null) {
            throw new NullPointerException("None of the parameters may be null." +
                "  propertyName=[ " + columnName + " ], condition=[ " + criterion + " ]");
        }

        SQLCriteriaKey key = new SQLCriteriaKey(0, tableIndex, columnName);

        // Appends [AND, criterion, key, PLACE_HOLDER] and adds the key to the end of bindList.
        // Bindings from earlier calls stay ahead of it, so bind order keeps matching place-holder
        // order.
        compList.add(MetaComponent.AND);
        compList.add(criterion);
        compList.add(key);
        compList.add(MetaComponent.PLACE_HOLDER);

        bindList.add(key);

        return this;
    }


    public SQLCriteria and(String columnName1, SQLBinaryCondition binaryOperator,
                           String columnName2)
            throws NullPointerException, IllegalStateException
    {
        return and(0, columnName1, binaryOperator, 0, columnName2);
    }


    public SQLCriteria and(int tableIndex1, String columnName1, SQLBinaryCondition binaryOperator,
                           int tableIndex2, String columnName2)
            throws NullPointerException, IllegalArgumentException, IllegalStateException
    {
        // Adds level 0 for the second column, as the matching constructor does.
        return and(tableIndex1, columnName1, binaryOperator, 0, tableIndex2, columnName2);
    }


    /**
     * Column-to-column AND: tableLevel2 lets the second column come from an enclosing query. No
     * binding is recorded, because neither side is a place-holder.
     */
    public SQLCriteria and(int tableIndex1, String columnName1, SQLBinaryCondition binaryOperator,
                           int tableLevel2, int tableIndex2, String columnName2)
            throws NullPointerException, IllegalArgumentException
    {
        assertNotCompleted();

        if (binaryOperator == null || columnName1 == null || columnName2 == null) {
            throw new NullPointerException("None of the parameters may be null." +
                "  propertyName1=[ " + columnName1 + " ], propertyName2=[ " + columnName2 + " ]" +
                ", condition=[ " + binaryOperator + " ]");
        }

        SQLCriteriaKey key1 = new SQLCriteriaKey(0, tableIndex1, columnName1);
        SQLCriteriaKey key2 = new SQLCriteriaKey(tableLevel2, tableIndex2, columnName2);

        compList.add(MetaComponent.AND);
        compList.add(binaryOperator);
        compList.add(key1);
        compList.add(key2);

        return this;
    }


    public SQLCriteria and(SQLSubQuery subQuery, SQLBinaryCondition criterion, SQLWriter writer)
        throws NullPointerException
    {
        assertNotCompleted();

        if (subQuery == null || criterion == null || writer == null) {
            throw new NullPointerException("The sub-query and condition may not be null." +
                "  condition=[ " + criterion + " ], writer=[ " + writer + " ]" +
                ", subQuery=[ " + subQuery + " ]");
        }

        // Appends [AND, criterion, subQuery, PLACE_HOLDER]. The writer becomes the binding of the
        // place-holder that follows the sub-query.
        compList.add(MetaComponent.AND);
        compList.add(criterion);
        compList.add(subQuery);
        compList.add(MetaComponent.PLACE_HOLDER);

        bindList.add(writer);
        subQueryList.add(subQuery);

        return this;
    }


    public SQLCriteria and(String columnName, SQLBinaryCondition binaryOperator,
                           SQLSubQuery subQuery)
        throws NullPointerException
    {
        return and(0, columnName, binaryOperator, subQuery);
    }


    public SQLCriteria and(int tableIndex, String columnName,
                           SQLBinaryCondition binaryOperator, SQLSubQuery subQuery)
        throws NullPointerException, IllegalArgumentException
    {
        assertNotCompleted();

        if (subQuery == null || binaryOperator == null || columnName == null) {
            throw new NullPointerException("The property name, sub-query and condition " +
                "may not be null." +
                "  propertyName=[ " + columnName + " ], condition=[ " + binaryOperator + " ]" +
                ", subQuery=[ " + subQuery + " ]");
        }

        SQLCriteriaKey key = new SQLCriteriaKey(0, tableIndex, columnName);

        // Appends [AND, operator, key, subQuery]. Only the sub-query is tracked, because no
        // place-holder is involved.
        compList.add(MetaComponent.AND);
        compList.add(binaryOperator);
        compList.add(key);
        compList.add(subQuery);
        subQueryList.add(subQuery);

        return this;
    }


    public SQLCriteria and(SQLSubQuery subQuery1, SQLBinaryCondition criterion, SQLSubQuery subQuery2)
            throws NullPointerException
    {
        assertNotCompleted();

        if (subQuery1 == null || criterion == null || subQuery2 == null) {
            throw new NullPointerException("Neither sub-query, nor the " +
                "condition may be null." +
                "  condition=[ " + criterion + " ], subQuery1=[ " + subQuery1 + " ]" +
                ", subQuery2=[ " + subQuery2 + " ]");
        }

        // Appends [AND, criterion, subQuery1, subQuery2] and tracks both sub-queries in that
        // order.
        compList.add(MetaComponent.AND);
        compList.add(criterion);
        compList.add(subQuery1);
        compList.add(subQuery2);

        subQueryList.add(subQuery1);
        subQueryList.add(subQuery2);

        return this;
    }


    /**
     * This method allows a previously constructed SQLCriterion object to be attached.
     * The specified SQLCriterion object is not modified in any way.
     */
    public SQLCriteria and(SQLCriterion criterion)
            throws NullPointerException
    {
        assertNotCompleted();

        if (criterion == null) {
            throw new NullPointerException("The specified SQLCriterion " +
                "cannot be null.");
        }

        Object[] componentArray = criterion.getComponents();

        Object[] bindArray = criterion.getBindings();
        Object component;

        // The AND goes in before the copied components, so the attached criterion becomes the
        // right-hand side of this connective. Its bindings are appended after the existing ones.
        // Because its components are appended last as well, place-holder order and bind order stay
        // matched, provided the criterion's own two arrays match each other.
        compList.add(MetaComponent.AND);

        if (componentArray != null) {
            // copy the components, tracking the sub-query objects
            for (int i = 0; i < componentArray.length; i++) {
                component = componentArray[i];
                compList.add(component);
                if (component instanceof SQLSubQuery) subQueryList.add(component);
            }
        }

        if (bindArray != null) {
            // copy the bindings
            for (int i = 0; i < bindArray.length; i++) {
                bindList.add(bindArray[i]);
            }
        }

        return this;
    }


    //
    // ---------------------------- 'OR' methods ----------------------------
    //


    public SQLCriteria or(String columnName, SQLUnaryCondition unaryOperator)
        throws NullPointerException, IllegalStateException
    {
        // Delegates with table index 0.
        return or(0, columnName, unaryOperator);
    }


    public SQLCriteria or(int tableIndex, String columnName, SQLUnaryCondition unaryOperator)
        throws NullPointerException, IllegalArgumentException, IllegalStateException
    {
        assertNotCompleted();

        if (unaryOperator == null || columnName == null) {
            throw new NullPointerException("None of the parameters may be null." +
                "  propertyName=[ " + columnName + " ], condition=[ " + unaryOperator + " ]");
        }

        SQLCriteriaKey key = new SQLCriteriaKey(0, tableIndex, columnName);

        // Mirrors the AND form with an OR connective: [OR, unaryOperator, key].
        compList.add(MetaComponent.OR);
        compList.add(unaryOperator);
        compList.add(key);

        return this;
    }


    public SQLCriteria or(SQLSubQuery subQuery, SQLUnaryCondition unaryOperator)
            throws NullPointerException
    {
        assertNotCompleted();

        if (unaryOperator == null || subQuery == null) {
            throw new NullPointerException("The sub-query and condition may not be null." +
                "  condition=[ " + unaryOperator + " ], subQuery=[ " + subQuery + " ]");
        }

        // Appends [OR, unaryOperator, subQuery] and records the sub-query.
        compList.add(MetaComponent.OR);
        compList.add(unaryOperator);
        compList.add(subQuery);
        subQueryList.add(subQuery);

        return this;
    }


    public SQLCriteria or(String columnName, SQLBinaryCondition criterion)
        throws NullPointerException, IllegalStateException
    {
        return or(0, columnName, criterion);
    }


    public SQLCriteria or(int tableIndex, String columnName, SQLBinaryCondition criterion)
        throws NullPointerException, IllegalArgumentException, IllegalStateException
    {
        assertNotCompleted();

        if (criterion == null || columnName == null) {
            throw new NullPointerException("None of the parameters may be null." +
                "  propertyName=[ " + columnName + " ], condition=[ " + criterion + " ]");
        }

        SQLCriteriaKey key = new SQLCriteriaKey(0, tableIndex, columnName);

        // Appends [OR, criterion, key, PLACE_HOLDER]. The key is bound to that place-holder in the
        // same way as in the AND form.
        compList.add(MetaComponent.OR);
        compList.add(criterion);
        compList.add(key);
        compList.add(MetaComponent.PLACE_HOLDER);

        bindList.add(key);

        return this;
    }


    public SQLCriteria or(String columnName1, SQLBinaryCondition binaryOperator, String columnName2)
        throws NullPointerException, IllegalStateException
    {
        return or(0, columnName1, binaryOperator, 0, columnName2);
    }


    public SQLCriteria or(int tableIndex1, String columnName1,
                          SQLBinaryCondition binaryOperator, int tableIndex2, String columnName2)
        throws NullPointerException, IllegalArgumentException, IllegalStateException
    {
        // Adds level 0 for the second column.
        return or(tableIndex1, columnName1, binaryOperator, 0, tableIndex2, columnName2);
    }


    public SQLCriteria or(int tableIndex1, String columnName1,
                          SQLBinaryCondition binaryOperator, int tableLevel2, int tableIndex2, String columnName2)
        throws NullPointerException, IllegalArgumentException
    {
        assertNotCompleted();

        if (binaryOperator == null || columnName1 == null || columnName2 == null) {
            throw new NullPointerException("None of the parameters may be null." +
                "  propertyName1=[ " + columnName1 + " ], propertyName2=[ " + columnName2 + " ]" +
                ", condition=[ " + binaryOperator + " ]");
        }

        SQLCriteriaKey key1 = new SQLCriteriaKey(0, tableIndex1, columnName1);
        SQLCriteriaKey key2 = new SQLCriteriaKey(tableLevel2, tableIndex2, columnName2);

        // Column-to-column OR: no binding is recorded, and key2 may come from an enclosing query
        // through tableLevel2.
        compList.add(MetaComponent.OR);
        compList.add(binaryOperator);
        compList.add(key1);
        compList.add(key2);

        return this;
    }


    public SQLCriteria or(SQLSubQuery subQuery, SQLBinaryCondition criterion, SQLWriter writer)
        throws NullPointerException
    {
        assertNotCompleted();

        if (subQuery == null || criterion == null || writer == null) {
            throw new NullPointerException("The sub-query and condition may not be null." +
                "  condition=[ " + criterion + " ], writer=[ " + writer + " ]" +
                ", subQuery=[ " + subQuery + " ]");
        }

        // Appends [OR, criterion, subQuery, PLACE_HOLDER]. The writer binds the place-holder after
        // the sub-query.
        compList.add(MetaComponent.OR);
        compList.add(criterion);
        compList.add(subQuery);
        compList.add(MetaComponent.PLACE_HOLDER);

        bindList.add(writer);

        subQueryList.add(subQuery);

        return this;
    }


    public SQLCriteria or(String columnName, SQLBinaryCondition binaryOperator, SQLSubQuery subQuery)
        throws NullPointerException
    {
        return or(0, columnName, binaryOperator, subQuery);
    }


    public SQLCriteria or(int tableIndex, String columnName,
                          SQLBinaryCondition binaryOperator, SQLSubQuery subQuery)
        throws NullPointerException, IllegalArgumentException
    {
        assertNotCompleted();

        if (subQuery == null || binaryOperator == null || columnName == null) {
            throw new NullPointerException("The property name, sub-query and condition " +
                "may not be null." +
                "  propertyName=[ " + columnName + " ], condition=[ " + binaryOperator + " ]" +
                ", subQuery=[ " + subQuery + " ]");
        }

        SQLCriteriaKey key = new SQLCriteriaKey(0, tableIndex, columnName);

        // Appends [OR, operator, key, subQuery]. The property must map to a single column when
        // rendered.
        compList.add(MetaComponent.OR);
        compList.add(binaryOperator);
        compList.add(key);
        compList.add(subQuery);

        subQueryList.add(subQuery);

        return this;
    }


    public SQLCriteria or(SQLSubQuery subQuery1, SQLBinaryCondition criterion, SQLSubQuery subQuery2)
        throws NullPointerException
    {
        assertNotCompleted();

        if (subQuery1 == null || criterion == null || subQuery2 == null) {
            throw new NullPointerException("Neither sub-query, nor the " +
                "condition may be null." +
                "  condition=[ " + criterion + " ], subQuery1=[ " + subQuery1 + " ]" +
                ", subQuery2=[ " + subQuery2 + " ]");
        }

        // Appends [OR, criterion, subQuery1, subQuery2]. Both sub-queries are numbered left to
        // right at render time.
        compList.add(MetaComponent.OR);
        compList.add(criterion);
        compList.add(subQuery1);
        compList.add(subQuery2);

        subQueryList.add(subQuery1);
        subQueryList.add(subQuery2);

        return this;
    }


    public SQLCriteria or(SQLCriterion criterion)
            throws NullPointerException
    {
        assertNotCompleted();

        if (criterion == null) {
            throw new NullPointerException("The specified SQLCriterion " +
                "cannot be null.");
        }

        Object[] componentArray = criterion.getComponents();
        Object[] bindArray = criterion.getBindings();
        Object component;

        // The OR connective precedes the copied components, and the criterion's bindings follow
        // the existing ones in order.
        compList.add(MetaComponent.OR);

        if (componentArray != null) {
            // copy the components, tracking the sub-query objects
            for (int i = 0; i < componentArray.length; i++) {
                component = componentArray[i];
                compList.add(component);
                if (component instanceof SQLSubQuery) subQueryList.add(component);
            }
        }

        if (bindArray != null) {
            // copy the bindings
            for (int i = 0; i < bindArray.length; i++) {
                bindList.add(bindArray[i]);
            }
        }

        return this;
    }


    //
    // ---------------------------- grouping operators ----------------------------
    //

    public SQLCriteria advance()
            throws IllegalStateException
    {
        // Pushes the current start onto the front of groupIndices, so that retreat restores the
        // most recent one first. It then moves the start to the end of the list, so only
        // components added after this call are wrapped by group or not. For example, with 3
        // components and startIndex 0, advance saves 0 and sets startIndex to 3.
        assertNotCompleted();

        if (groupIndices == null) groupIndices = new LinkedList();

        groupIndices.add(0, new Integer(startIndex));

        startIndex = compList.size();

        return this;
    }


    public SQLCriteria retreat()
            throws IllegalStateException
    {
        assertNotCompleted();

        if (groupIndices == null || groupIndices.size() == 0) {
            throw new IllegalStateException("There is no previous grouping position for this SQLCriteria.");
        }

        // Pops the most recently saved start. Group markers that were already inserted stay where
        // they are.
        startIndex = ((Integer)groupIndices.remove(0)).intValue();

        return this;
    }


    public SQLCriteria fullRetreat()
            throws IllegalStateException
    {
        assertNotCompleted();

        // Drops every saved level and returns to the start of the list, so the next group or not
        // wraps the whole criteria.
        startIndex = 0;

        if (groupIndices != null) groupIndices.clear();

        return this;
    }


    /**
     * Wraps the components from the current start to the end of the list in OPEN_GROUP and
     * CLOSE_GROUP markers. startIndex is not moved, so calling it again wraps the existing group
     * once more.
     */
    public SQLCriteria group()
        throws IllegalStateException
    {
        assertNotCompleted();

        // This rejects a grouping that holds at most one component after startIndex. Every
        // condition takes at least two components, so one component cannot be a whole condition.
        if (startIndex >= compList.size() - 1) {
            throw new IllegalStateException("Cannot group when no elements exist in between the grouping.");
        }

        // Need to add 1 - must leave first element (possible operator)
        int index = (startIndex > 0) ? (startIndex + 1) : startIndex;

        // For example, start with a = place-holder (3 components), call advance (start 3), then or
        // b and and c, giving 15 components. The index is 4, which skips the OR at position 3. The
        // order becomes a-condition, OR, OPEN_GROUP, b-condition, AND, c-condition, CLOSE_GROUP.
        // At start 0 there is no leading connective, so nothing is skipped.
        compList.add(index, MetaComponent.OPEN_GROUP);
        compList.add(MetaComponent.CLOSE_GROUP);

        return this;
    }


    /**
     * Same bounds check and connective skip as group(), with NOT placed in front of the opened
     * group.
     */
    public SQLCriteria not()
            throws IllegalStateException
    {
        assertNotCompleted();

        if (startIndex >= compList.size() - 1) {
            throw new IllegalStateException("Cannot group when no elements exist in between the grouping.");
        }

        // Need to add 1 - must leave first element (possible operator)
        int index = (startIndex > 0) ? (startIndex + 1) : startIndex;

        compList.add(index, MetaComponent.OPEN_GROUP);
        // Both inserts use the same index, so NOT ends up in front of OPEN_GROUP and the order
        // becomes NOT, OPEN_GROUP, ..., CLOSE_GROUP.
        compList.add(index, MetaComponent.NOT);
        compList.add(MetaComponent.CLOSE_GROUP);

        return this;
    }


    public SQLCriteriaClause clause() {

        // Only the first call builds the Clause; later calls return the same instance.
        if (clause == null) {
            clause = new Clause(compList, bindList, subQueryList);
            compList = clause.compList; // replace the list with the immutable list
            bindList = clause.getCriteriaBindList(); // replace the list with the immutable list
            subQueryList = clause.getSubQueries(); // replace the list with the immutable list
            // markCompleted records the state that isCompleted and assertNotCompleted check. The
            // builder's own fields are now read-only views, so any add through them would fail
            // with UnsupportedOperationException.
            markCompleted();
        }
        return clause;
    }


    /**
     * Before completion, also reports the grouping start and how many levels advance has saved.
     * groupIndices is null until the first advance and is then counted as 0.
     */
    public String toString() {

        if (isCompleted()) return super.toString() + ", clause=[ " + clause + " ]";

        return super.toString() +
            ", startIndex=[ " + startIndex + " ], groupingLevel=[ " + ((groupIndices == null) ? 0 : groupIndices.size()) + " ]" +
            ", clause=[ " + componentString(compList) + " ]";
    }


    /**
     * Debug text of a component list, used by both toString methods. It follows the same operand
     * counting as Clause.append but only concatenates each element's own text, resolving no
     * tables.
     */
    private static String componentString(List aCompList) {

        StringBuffer sb = new StringBuffer(aCompList.size() * 50);
        Iterator iterator;

        Object component;
        Object modifier = null;

        for (iterator = aCompList.iterator(); iterator.hasNext();) {
            component = iterator.next();

            //
            // 1. single operand/binary operator condition
            //
            if (component instanceof SQLBinaryCondition) {
                SQLBinaryCondition bc = (SQLBinaryCondition)component;
                // Consumes the two operands that follow a binary operator. A list that ends early
                // makes the iterator throw NoSuchElementException.
                Object operand1 = iterator.next();
                Object operand2 = iterator.next();

                // simply print them out
                sb.append("( ").append(operand1);
                sb.append(" ").append(bc.getKey()).append(" ");
                // A pending ANY or ALL is printed just before the second operand and then cleared.
                if (modifier != null) {
                    sb.append(modifier);
                    modifier = null;
                }
                sb.append(operand2).append(" )");
                continue;
            }

            //
            // 2. single-operand/unary operator condition
            //
            if (component instanceof SQLUnaryCondition) {
                SQLUnaryCondition uc = (SQLUnaryCondition) component;
                // A unary operator takes one operand, printed before the operator's key.
                Object operand1 = iterator.next();

                // simply print them out
                sb.append("( ").append(operand1);
                sb.append(" ").append(uc.getKey());
                sb.append(" )");
                continue;
            }

            //
            // 3. ANY/ALL modifier
            //
            if (MetaComponent.ANY.equals(component) || MetaComponent.ALL.equals(component)) {
                // The modifier is remembered rather than printed, so it shows up inside the next
                // binary condition's text.
                modifier = component;
                continue;
            }

            // EXISTS and NOT_EXISTS are followed by a single sub-query operand.
            if (component.equals(MetaComponent.EXISTS) || component.equals(MetaComponent.NOT_EXISTS)) {
                sb.append(component);
                sb.append(iterator.next());
                continue;
            }

            // IN and NOT_IN take two operands, printed on either side of the operator inside
            // parentheses.
            if (component.equals(MetaComponent.IN) || component.equals(MetaComponent.NOT_IN)) {
                Object operand1 = iterator.next();
                Object operand2 = iterator.next();
                sb.append("( ").append(operand1).append(component).append(operand2).append(" )");
                continue;
            }

            // 4. any other component is printed as is
            sb.append(component);
        }

        return sb.toString();
    }


    /**
     * Builds [EQUALS, foo, bar, AND, IS_NULL, foox], 6 components. group() with startIndex 0
     * passes its check (0 is less than 5) and inserts at 0, giving OPEN_GROUP first and
     * CLOSE_GROUP last, 8 components in all. clause() then freezes the list and it is printed.
     */
    public static void main(String[] args) {
        try {
            SQLCriteria criteria = new SQLCriteria("foo", SQLConditionConstants.EQUALS, "bar")
                .and("foox", SQLConditionConstants.IS_NULL).group();

            SQLCriteriaClause clause = criteria.clause();

            System.out.println("\n" + clause);
        } catch (Exception e) { e.printStackTrace(); }
    }


    /**
     * Completed criteria: holds read-only views of the builder's three lists and turns the
     * component list into SQL text for a given statement.
     */
    private static final class Clause
        implements SQLCriteriaClause, Serializable
    {

        //
        // ---------------------------- attributes ----------------------------
        //

        private List bindList;
        private List compList;
        private List subQueryList;


        //
        // ---------------------------- constructors/methods ----------------------------
        //

        private Clause(List compList, List bindList, List subQueryList)
            throws NullPointerException
        {
            super();

            // These are views, not copies, of the builder's lists. clause() then points the
            // builder's fields at these same views.
            this.compList = Collections.unmodifiableList(compList);
            this.bindList = Collections.unmodifiableList(bindList);
            this.subQueryList = Collections.unmodifiableList(subQueryList);
        }


        public List getSubQueries() {
            return subQueryList;
        }


        public List getCriteriaBindList() {
            return bindList;
        }


        /**
         * Appends this criteria's SQL to sb and returns sb. subQueryKey locates the query being
         * rendered inside the statement, with null meaning the main query; it is used to resolve
         * tables and as the parent of every nested sub-query key. When writerList is not null,
         * each of this criteria's place-holders adds one writer to it in text order; when it is
         * null, bindings are not read.
         */
        public StringBuffer append(
            final StringBuffer sb, final List writerList, final SQLStatement statement, final SQLSubQueryKey subQueryKey, final SQLTranslator translator)
            throws NullPointerException, IllegalArgumentException
        {
            if (sb == null || translator == null || statement == null) {
                throw new NullPointerException("None of the required parameters may be null." +
                    "  stringBuffer=[ " + sb + " ], translator=[ " + translator + " ]" +
                    ", statement=[ " + statement + " ]");
            }

            int beforeLength = sb.length();
            // Decided once per call. In getTableAlias it controls whether root tables are written
            // by alias or by table name.
            boolean isAliasAllowed = statement.isRootTableAliasAllowed(translator);

            // Counts sub-queries in the order they are rendered; each gets
            // SQLSubQueryKey(subQueryKey, n) with n = 0, 1, 2 and so on. For example, a criteria
            // with two sub-query comparisons gives the first one index 0 and the second index 1,
            // so rendering order fixes their keys.
            int subQueryCount = 0;
            // Advanced only when a place-holder's writer is collected, which is why bindList order
            // must match the order of place-holders in compList.
            Iterator bindIterator = bindList.iterator();

            Object component;
            MetaComponent modifier = null;

            for (Iterator iterator = compList.iterator(); iterator.hasNext();) {
                component = iterator.next();


                //
                // 0. modifiers - next component - save for processing and continue
                //

                if (MetaComponent.ANY.equals(component) || MetaComponent.ALL.equals(component)) {
                    // The modifier is held until the next binary condition with a sub-query
                    // operand consumes it. The check at the end of the loop rejects any other
                    // component that leaves it pending.
                    modifier = (MetaComponent)component;
                    continue;
                }

                //
                // 1. single operand/binary operator condition
                //
                if (component instanceof SQLBinaryCondition) {
                    SQLBinaryCondition bc = (SQLBinaryCondition)component;
                    // The operator is always followed by two operands here, in left-to-right
                    // order.
                    Object operand1 = iterator.next();
                    Object operand2 = iterator.next();

                    SQLCriteriaKey key1=null, key2=null;
                    SQLSubQuery subQuery1=null, subQuery2=null;


                    // operand1 must be a key or a sub-query. operand2 may be either of those or
                    // the PLACE_HOLDER marker.
                    if (operand1 == null) {
                        throw new IllegalStateException("Cannot have first operand in binary condition as null." +
                            "  condition=[ " + bc + " ], operand1=[ " + operand1 + " ], operand2=[ " + operand2 + " ]");
                    }

                    if (operand1 instanceof SQLCriteriaKey) key1 = (SQLCriteriaKey)operand1;
                    else if (operand1 instanceof SQLSubQuery) subQuery1 = (SQLSubQuery)operand1;
                    else throw new IllegalStateException("Illegal first operand in binary condition." +
                            "  condition=[ " + bc + " ], operand1Class=[ " + operand1.getClass().getName() + " ]" +
                            ", operand1=[ " + operand1 + " ]");

                    if (operand2 == null) {
                        throw new IllegalStateException("Cannot have second operand in binary condition as null." +
                            "  condition=[ " + bc + " ], operand1=[ " + operand1 + " ], operand2=[ " + operand2 + " ]");
                    }

                    if (operand2 instanceof SQLCriteriaKey) key2 = (SQLCriteriaKey)operand2;
                    else if (operand2 instanceof SQLSubQuery) subQuery2 = (SQLSubQuery)operand2;
                    else if (!operand2.equals(MetaComponent.PLACE_HOLDER))
                        throw new IllegalStateException("Illegal second operand in binary condition." +
                            "  condition=[ " + bc + " ], operand2Class=[ " + operand2.getClass().getName() + " ]" +
                            ", operand2=[ " + operand2 + " ]");

                    //
                    // get table information from a key if extant
                    //

                    String tableAlias1 = null;
                    SQLTable table1 = null;
                    List columnList1 = null;

                    // Only keys need a table. The alias qualifies the column, and the table maps
                    // the property to one or more criteria columns.
                    if (key1 != null) {
                        tableAlias1 = getTableAlias(isAliasAllowed, statement, subQueryKey, key1);
                        table1 = getSQLTable(statement, subQueryKey, key1);
                        columnList1 = table1.getSQLCriteriaColumns(key1.getPropertyName());
                    }

                    String tableAlias2 = null;
                    SQLTable table2 = null;
                    List columnList2 = null;

                    if (key2 != null) {
                        tableAlias2 = getTableAlias(isAliasAllowed, statement, subQueryKey, key2);
                        table2 = getSQLTable(statement, subQueryKey, key2);
                        columnList2 = table2.getSQLCriteriaColumns(key2.getPropertyName());
                    }


                    //
                    // Delegate to the appropriate formatExpression method
                    //

                    if ((key1 != null && subQuery2 != null) || (key2 != null && subQuery1 != null)) {
                        // A column compared with a sub-query on either side. The column text is
                        // always passed as the left side, so [op, subQuery, key] formats like [op,
                        // key, subQuery].
                        SQLCriteriaKey criteriaKey = (key1 != null) ? key1 : key2;
                        List columnList = (columnList1 != null) ? columnList1 : columnList2;
                        String columnAlias = (tableAlias1 != null) ? tableAlias1 : tableAlias2;
                        SQLSubQuery subQuery = (subQuery1 != null) ? subQuery1 : subQuery2;

                        // A property spread over several columns cannot be compared with one
                        // sub-query result, so the mapping must give exactly one column.
                        if (columnList.size() != 1) throw new IllegalStateException("Can only compare criteria properties that map to a single column with sub queries." +
                            "  columnCount=[ " + columnList.size() + " ], criteriaKey=[ " + criteriaKey + " ]" +
                            ", condition=[ " + bc + " ], modifier=[ " + modifier + " ], subQuery=[ " + subQuery + " ]");

                        // format column text fragment
                        SQLTextFragment lhsTextFragment = ((SQLCriteriaColumn)columnList.get(0)).textFragment(columnAlias);

                        // format sub query text fragment
                        AbstractSQLTextFragment rhsTextFragment = subQuery.textFragment(
                            statement,
                            new SQLSubQueryKey(subQueryKey, subQueryCount++)
                        ).attachCriteriaWriterList(writerList);

                        // Example: with ANY pending, the right-hand side becomes "ANY (" +
                        // sub-query text + ")". ALL works the same way, and with neither it is
                        // "(" + sub-query text + ")".
                        if (modifier != null) {
                            if (MetaComponent.ANY.equals(modifier))
                                rhsTextFragment = new CompoundSQLTextFragment(ANY_PREFIX, rhsTextFragment, ANY_SUFFIX);
                            else if (MetaComponent.ALL.equals(modifier))
                                rhsTextFragment = new CompoundSQLTextFragment(ALL_PREFIX, rhsTextFragment, ALL_SUFFIX);
                            modifier = null;
                        } else rhsTextFragment = new CompoundSQLTextFragment(SUB_QUERY_PREFIX, rhsTextFragment, SUB_QUERY_SUFFIX);

                        bc.formatExpression(sb, lhsTextFragment, rhsTextFragment, translator);
                    } else if (subQuery1 != null && subQuery2 != null) {
                        // format sub query text fragment
                        SQLSubQueryKey subQueryKey1 = new SQLSubQueryKey(subQueryKey, subQueryCount++);
                        SQLSubQueryKey subQueryKey2 = new SQLSubQueryKey(subQueryKey, subQueryCount++);

                        SQLSubQuery.TextFragment lhsTextFragment = subQuery1.textFragment(statement, subQueryKey1).attachCriteriaWriterList(writerList);
                        AbstractSQLTextFragment rhsTextFragment = subQuery2.textFragment(statement, subQueryKey2).attachCriteriaWriterList(writerList);

                        if (modifier != null) {
                            if (MetaComponent.ANY.equals(modifier))
                                rhsTextFragment = new CompoundSQLTextFragment(ANY_PREFIX, rhsTextFragment, ANY_SUFFIX);
                            else if (MetaComponent.ALL.equals(modifier))
                                rhsTextFragment = new CompoundSQLTextFragment(ALL_PREFIX, rhsTextFragment, ALL_SUFFIX);
                            modifier = null;
                        } else rhsTextFragment = new CompoundSQLTextFragment(SUB_QUERY_PREFIX, rhsTextFragment, SUB_QUERY_SUFFIX);

                        // The left sub-query is wrapped in plain parentheses; only the right side
                        // takes ANY/ALL text.
                        bc.formatExpression(sb, new CompoundSQLTextFragment(SUB_QUERY_PREFIX, lhsTextFragment, SUB_QUERY_SUFFIX), rhsTextFragment, translator);
                    } else if (subQuery1 != null) {
                        // A sub-query compared with a place-holder: the sub-query text goes on the
                        // left and the place-holder fragment on the right.
                        SQLSubQuery.TextFragment textFragment =
                            subQuery1.textFragment(statement, new SQLSubQueryKey(subQueryKey, subQueryCount++)).attachCriteriaWriterList(writerList);
                        SQLTextFragment placeHolderTextFragment = SQLTextFragments.SQL_PLACE_HOLDER;

                        // The SQLWriter bound by the matching constructor or and/or call is
                        // collected after the sub-query's fragment is built. The cast fails if
                        // bindList is out of step and holds a key at this point.
                        if (writerList != null) writerList.add((SQLWriter)bindIterator.next());

                        bc.formatExpression(sb, new CompoundSQLTextFragment(SUB_QUERY_PREFIX, textFragment, SUB_QUERY_SUFFIX), placeHolderTextFragment, translator);
                    } else if (key2 == null) {
                        // The remaining case with key2 null: a column compared with a
                        // place-holder. The writer comes from the table resolved for the bound key
                        // taken from bindList; for entries built by this class, that is the same
                        // key as key1.
                        bc.formatExpression(sb, tableAlias1, columnList1, translator);
                        if (writerList != null) {
                            SQLCriteriaKey key = (SQLCriteriaKey)bindIterator.next();

                            writerList.add(getSQLTable(statement, subQueryKey, key)
                                .getSQLCriteriaWriter(key.getPropertyName()));
                        }
                    } else bc.formatExpression(
                        sb, tableAlias1, columnList1, tableAlias2, columnList2, translator);
                }

                //
                // 2. single-operand/unary operator condition
                //
                else if (component instanceof SQLUnaryCondition) {
                    SQLUnaryCondition uc = (SQLUnaryCondition)component;
                    Object operand = iterator.next();

                    SQLCriteriaKey key = null;
                    SQLSubQuery subQuery = null;

                    if (operand == null) {
                        throw new IllegalStateException("Cannot have operand in unary condition as null." +
                            "  condition=[ " + uc + " ], operand=[ " + operand + " ]");
                    }

                    // A unary operand is a column key or a sub-query; the place-holder marker is
                    // not accepted here.
                    if (operand instanceof SQLCriteriaKey) key = (SQLCriteriaKey)operand;
                    else if (operand instanceof SQLSubQuery) subQuery = (SQLSubQuery)operand;
                    else throw new IllegalStateException("Illegal second operand in unary condition." +
                            "  condition=[ " + uc + " ], operandClass=[ " + operand.getClass().getName() + " ]" +
                            ", operand=[ " + operand + " ]");

                    if (key != null) {
                        SQLTable table = null;
                        List columnList = null;

                        table = getSQLTable(statement, subQueryKey, key);
                        columnList = table.getSQLCriteriaColumns(key.getPropertyName());

                        // Every column the property maps to is passed, so a multi-column property
                        // is allowed here, unlike in the sub-query comparisons.
                        uc.formatExpression(sb, getTableAlias(isAliasAllowed, statement, subQueryKey, key), columnList, translator);
                    } else {
                        SQLSubQuery.TextFragment textFragment =
                            subQuery.textFragment(statement, new SQLSubQueryKey(subQueryKey, subQueryCount++)).attachCriteriaWriterList(writerList);

                        // A pending ANY/ALL before a unary condition on a sub-query is rejected
                        // here. The same modifier before a unary condition on a column is caught
                        // by the end-of-loop check instead.
                        if (modifier != null) throw new IllegalStateException("Cannot have a modifier for a positional place holder for binding." +
                            "  modifier=[ " + modifier + " ], condition=[ " + uc + " ]" +
                            ", subQuery=[ " + subQuery + " ]");

                        uc.formatExpression(sb, textFragment, translator);
                    }
                }


                else if (MetaComponent.EXISTS.equals(component) || MetaComponent.NOT_EXISTS.equals(component)) {
                    // None of this class's builder methods add EXISTS or IN components; they
                    // arrive through an SQLCriterion's components. The next component is cast to
                    // SQLSubQuery without a check and rendered with its own key.
                    SQLSubQuery subQuery = (SQLSubQuery) iterator.next();
                    SQLSubQueryKey sqk = new SQLSubQueryKey(subQueryKey, subQueryCount++);

                    sb.append(component);
                    sb.append(" (");
                    subQuery.append(sb, writerList, statement, sqk, translator);
                    sb.append(")");
                }

                else if (MetaComponent.IN.equals(component) || MetaComponent.NOT_IN.equals(component)) {
                    Object operand1 = iterator.next();
                    Object operand2 = iterator.next();


                    SQLCriteriaKey key1 = null;
                    SQLSubQuery subQuery1 = null;
                    String tableAlias1 = null;
                    List columnList1 = null;
                    SQLTable table1 = null;


                    if (operand1 == null) {
                        throw new IllegalStateException("Cannot have first operand in an IN condition as null." +
                            "  operator=[ " + component + " ], operand1=[ " + operand1 + " ], operand2=[ " + operand2 + " ]");
                    }

                    // The left side of IN may be a column or a sub-query, but the right side must
                    // be a sub-query.
                    if (operand1 instanceof SQLCriteriaKey) key1 = (SQLCriteriaKey)operand1;
                    else if (operand1 instanceof SQLSubQuery) subQuery1 = (SQLSubQuery)operand1;
                    else throw new IllegalStateException("Illegal first operand in an IN condition." +
                            "  operator=[ " + component + " ], operand1Class=[ " + operand1.getClass().getName() + " ]" +
                            ", operand1=[ " + operand1 + " ]");


                    SQLSubQuery subQuery2 = null;

                    if (operand2 == null) {
                        throw new IllegalStateException("Cannot have second operand in an IN condition as null." +
                            "  operator=[ " + component + " ], operand1=[ " + operand1 + " ], operand2=[ " + operand2 + " ]");
                    }

                    if (!(operand2 instanceof SQLSubQuery))
                        throw new IllegalStateException("Illegal second operand in an IN condition." +
                            "  operator=[ " + component + " ], operand2Class=[ " + operand2.getClass().getName() + " ]" +
                            ", operand2=[ " + operand2 + " ]");
                    subQuery2 = (SQLSubQuery)operand2;

                    if (key1 != null) {
                        tableAlias1 = getTableAlias(isAliasAllowed, statement, subQueryKey, key1);
                        table1 = getSQLTable(statement, subQueryKey, key1);
                        columnList1 = table1.getSQLCriteriaColumns(key1.getPropertyName());
                    }

                    SQLSubQueryKey sqk2 = null;

                    // A column must map to exactly one column. Otherwise the left operand is a
                    // sub-query, rendered in parentheses under its own key.
                    if (key1 != null) {
                        if (columnList1.size() != 1) throw new IllegalStateException("Can only perform IN operations on properties that map to a single column." +
                            "  columnCount=[ " + columnList1.size() + " ], criteriaKey=[ " + key1 + " ]" +
                            ", operator=[ " + component + " ], subQuery=[ " + subQuery2 + " ]");

                        ((SQLCriteriaColumn)columnList1.get(0)).appendColumnNameText(sb, translator, tableAlias1);
                    } else {
                        sqk2 = new SQLSubQueryKey(subQueryKey, subQueryCount++);
                        sb.append("("); subQuery1.append(sb, writerList, statement, sqk2, translator); sb.append(")");
                    }

                    // The right-hand sub-query takes the next index, so a sub-query on the left is
                    // numbered before it.
                    sqk2 = new SQLSubQueryKey(subQueryKey, subQueryCount++);
                    sb.append(" ").append(component).append(" (");

                    subQuery2.append(sb, writerList, statement, sqk2, translator);
                    sb.append(")");
                }

                else {
                    // OPERATORS REPLACE THE PLACE HOLDER
                    sb.append(component);
                }

                // Runs after every component except ANY and ALL, which skip it by continuing. A
                // modifier must therefore be consumed by the component that immediately follows
                // it.
                if (modifier != null) {
                    throw new IllegalStateException("Modifier was not handled." +
                        "  modifier=[ " + modifier + " ], sqlText=[ " + sb.toString() + " ]");
                }
            }

            int afterLength = sb.length();

            // Logs only the text this call added, from beforeLength to the end, so earlier content
            // of sb is not repeated.
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.fine("CRITERIA TEXT: " + sb.substring(beforeLength, afterLength));

            return sb;
        }


        //
        // utility methods
        //


        private String getTableAlias(boolean isAliasAllowed, SQLStatement statement,
                                     SQLSubQueryKey subQueryKey, SQLCriteriaKey criteriaKey)
            throws NullPointerException
        {
            // tableLevel is how many query levels above the one being rendered the key's table
            // lives; tableIndex is its position within that query.
            int tableLevel = criteriaKey.getTableLevel();
            int tableIndex = criteriaKey.getTableIndex();

            int subQueryLevel = 0;
            // For example, rendering inside a sub-query whose key has depth 0 gives level 1. A key
            // with tableLevel 1 passes the check (1 - 1 = 0) and takes one getParentKey step,
            // while tableLevel 2 is rejected (1 - 2 < 0).
            if (subQueryKey != null) subQueryLevel = subQueryKey.getDepth() + 1;

            // The main query (no subQueryKey) is level 0 and a sub-query key of depth d level d + 1,
            // so a key cannot reach above the main query, where the parent walk below ends at null.
            if ((subQueryLevel - tableLevel) < 0) {
                throw new IllegalArgumentException("The table level of the specified criteria key exceeds the depth of the " +
                    "specified SQLSubQueryKey." +
                    "  criteriaKey=[ " + criteriaKey + " ], subQueryKey=[ " + subQueryKey + " ]");
            }


            SQLSubQueryKey criteriaSubQueryKey = subQueryKey;
            // With a null subQueryKey the check above allows no positive level, so this loop never
            // dereferences null.
            for (int i = 0; i < tableLevel; i++) criteriaSubQueryKey = criteriaSubQueryKey.getParentKey();

            int absoluteIndex = tableIndex;

            // When the walk ends at null, tableIndex is used as it stands. Otherwise the statement
            // maps the sub-query-relative index to an absolute table position.
            if (criteriaSubQueryKey != null)
                absoluteIndex = statement.getAbsoluteTableIndex(criteriaSubQueryKey, tableIndex);

            String tableAlias = null;

            // Without aliases, a root table is written by its table name, looked up with the key's
            // tableIndex. Every other table, and every table when aliases are allowed, uses the
            // statement's alias for the absolute index.
            if (!isAliasAllowed && absoluteIndex < statement.getRootTableCount()) {
                // if root tables then try to use the table name
                tableAlias = statement.getSQLTable(tableIndex).getTableName();
            } else tableAlias = statement.getTableAlias(absoluteIndex);

            return tableAlias;
        }


        private SQLTable getSQLTable(SQLStatement statement, SQLSubQueryKey subQueryKey,
            SQLCriteriaKey criteriaKey)
            throws NullPointerException
        {
            // Repeats getTableAlias's level check and index walk, then returns the statement's
            // table at the resulting absolute index.
            int tableLevel = criteriaKey.getTableLevel();
            int tableIndex = criteriaKey.getTableIndex();

            int subQueryLevel = 0;
            if (subQueryKey != null) subQueryLevel = subQueryKey.getDepth() + 1;

            if ((subQueryLevel - tableLevel) < 0) {
                throw new IllegalArgumentException("The table level of the specified criteria key exceeds the depth of the " +
                    "specified SQLSubQueryKey." +
                    "  criteriaKey=[ " + criteriaKey + " ], subQueryKey=[ " + subQueryKey + " ]");
            }


            SQLSubQueryKey criteriaSubQueryKey = subQueryKey;
            for (int i = 0; i < tableLevel; i++) criteriaSubQueryKey = criteriaSubQueryKey.getParentKey();

            int absoluteIndex = tableIndex;

            if (criteriaSubQueryKey != null)
                absoluteIndex = statement.getAbsoluteTableIndex(criteriaSubQueryKey, tableIndex);

            return statement.getSQLTable(absoluteIndex);
        }


        /**
         * Already complete, so the clause is its own clause.
         */
        public SQLCriteriaClause clause() {
            return this;
        }


        /**
         * Compares component lists only; the bind list and sub-query list do not take part.
         */
        public boolean equals(Object o) {
            if (o == null) return false;
            if (this == o) return true;
            if (this.getClass() != o.getClass()) return false;

            return compList.equals(((Clause)o).compList);
        }


        public int hashCode() {
            // Uses the same list as equals, so clauses that compare equal also hash alike.
            return compList.hashCode();
        }


        //
        // debugging methods
        //


        public String toString() {
            // Same debug text as the builder's toString component section.
            return componentString(compList);
        }
    }
}
