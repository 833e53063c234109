package com.norvono.core.sql.statement.clause;

import com.norvono.core.sql.SQLJoinType;

import java.util.List;

/**
 * Describes and defines the expectations for a type to which a FROM SQL clause can be generated.
 * This interface defines the set of operations completely necessary to define and represent the
 * FROM clause of an SQL statement.
 */
public interface SQLFromClause extends SQLClause, SQLFromClauseable {

    /**
     * Retrieve a list of all of the tables representing this FROM clause.
     * @return  List of all of the tables representing this FROM clause.  This value
     * will never be null, but it may be empty.  This value is ordered.
     */
    public List getTableList();

    /**
     * Retrieve a list of the join types for each of the tables representing this FROM clause.
     * @return  List of all of the join types.  May return null if this structure represents a theta join,
     * possibly an empty list.  This value is ordered so that the index of any join type defined in this
     * list will match to the index of the table from {@link #getTableList} to which the join type
     * applies at its index.
     */
    public List getJoinTypeList();

    /**
     * Retrieve the join type for the given table, identified by the index of the table in the list of
     * tables given.
     * @param tableIndex  Index of the table for which the join type is sought.
     * @return  Join type of the defined table.  This value is null if this instance represents
     * a theta join.
     * @throws IndexOutOfBoundsException  If the specified index does not correspond to an index
     * from the list of tables from {@link #getTableList}.
     */
    public SQLJoinType getJoinType( final int tableIndex )
        throws IndexOutOfBoundsException;

    /**
     * Retrieve a list of the criteria for how each of the tables representing this FROM clause should be
     * joined with the previous table in the order of tables.
     * @return  List of the criteria for how each of the tables representing this FROM clause should be
     * joined with the previous table in the order of tables.  May return null if this structure represents
     * a theta join, possibly an empty list.  This value is ordered so that the index of the join
     * criteria defined in this list will match to the index of the table from {@link #getTableList}
     * @see #getTableList
     */
    public List getJoinOnClauseList();

    /**
     * Retrieve the join criteria for the given table, identified by the index of the table in the list of
     * tables given.
     * @param tableIndex  Index of the table for which the join type criteria is sought.
     * @return  Join type criteria of the defined table.  This value is null if this instance
     * represents a theta join.
     * @throws IndexOutOfBoundsException  If the specified index does not correspond to an index
     * from the list of tables from {@link #getTableList}.
     */
    public SQLCriteriaClause getJoinOnClause( final int tableIndex )
        throws IndexOutOfBoundsException;

    /** {@inheritDoc} */
    public SQLFromClause clause();

}
