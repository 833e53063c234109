package com.norvono.core.sql.statement.clause;

import com.norvono.core.CoreUtilities;
import com.norvono.core.sql.SQLJoinType;
import com.norvono.core.sql.SQLTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class builds the FROM clause portion of an SQL statement.
 * Represent a logical FROM clause portion of an SQL statement,
 * Thread safety of this type is the responsibility of the user of this type.
 */
public final class SQLFrom extends AbstractSQLClauseBuilder
    implements SQLClauseBuilder, SQLFromClauseable, Serializable {
    /** Class logger. */
    private static final Logger LOGGER = CoreUtilities.getLogger(SQLFrom.class);

    /** List of tables involved in the FROM portion of the SQL statement. */
    private List tableList = new ArrayList(5);

    /**
     * Collection of SQLJoinType instances defining how the tables, as defined
     * in the tableList, are joined in the SQL statement.  If this value is null
     * and there is more than one table in {@link #tableList}, it can be inferred
     * that the FROM clause will be represented by a theta join.  Otherwise,
     * all of the joins required in the FROM clause are represented by standard
     * SQL joins.
     */
    private List joinTypeList = null;

    /** Collection of SQL criteria on which the tables involved in the FROM clause are joined. */
    private List joinOnClauseList = null;

    /** Immutable clause of represent the FROM clause portion of an SQL statement. */
    private SQLFromClause clause = null;

    /**
     * Private, default no-arg constructor to force other constructor requirements.
     */
    private SQLFrom() {
        // Default no-arg constructor.
    }

    /**
     * Construct instance for only one table in the FROM clause.
     * @param  table  Table representing the only table in the FROM clause.
     * @throws NullPointerException  If any required parameter is null.
     */
    public SQLFrom( final SQLTable table )
        throws NullPointerException {
        this();
        if( table == null ) {
            throw new NullPointerException( "The specified table cannot be null."
                + "  table=[ " + table + " ]" );
        }
        // The list starts empty, so this table sits at index 0; both join lists stay null, and a
        // later join() or add() decides which kind of FROM clause this becomes.
        tableList.add( table );
    }

    /**
     * Construct instance to utilize a theta join.
     * @param table1  The first table requiring joining in a theta join.  Cannot be null.
     * @param table2  The second table requiring joining in a theta join.  Cannot be null.
     * @throws NullPointerException  If any required parameter is null.
     */
    public SQLFrom( final SQLTable table1, final SQLTable table2 )
        throws NullPointerException {
        this();
        if( ( table1 == null ) || ( table2 == null ) ) {
            throw new NullPointerException( "The specified tables cannot be null."
                + "  table1=[ " + table1 + " ], table2=[ " + table2 + " ]" );
        }
        // Two tables with null join lists is what marks a theta join; from here join() refuses and
        // only add() can extend the list.
        tableList.add( table1 );
        tableList.add( table2 );
    }

    /**
     * Construct instance to utilize a theta join.
     * @param table1  The first table requiring joining in a theta join.  Cannot be null.
     * @param table2  The second table requiring joining in a theta join.  Cannot be null.
     * @param table3  The third table requiring joining in a theta join.  Cannot be null.
     * @throws NullPointerException  If any required parameter is null.
     */
    public SQLFrom( final SQLTable table1, final SQLTable table2,
        final SQLTable table3 ) throws NullPointerException {
        this();
        if( ( table1 == null ) || ( table2 == null ) || ( table3 == null ) ) {
            throw new NullPointerException( "The specified tables cannot be null."
                + "  table1=[ " + table1 + " ], table2=[ " + table2 + " ], table3=[ " + table3 + " ]" );
        }
        tableList.add( table1 );
        tableList.add( table2 );
        tableList.add( table3 );
    }

    /**
     * Construct an instance representing only two tables in the FROM clause.
     * @param table1  The first table requiring joining in a join.  Cannot be null.
     * @param joinType  The type of join.  Cannot be null.
     * @param table2  The second table requiring joining in a join.  Cannot be null.
     * @param joinOnClause  Criteria for how the tables should be joined.  Cannot be null.
     * @throws NullPointerException  If any required parameter is null.
     */
    public SQLFrom( final SQLTable table1, final SQLJoinType joinType, final SQLTable table2,
        final SQLCriteriaClauseable joinOnClause ) throws NullPointerException {
        this();
        // Tables are checked before the join parameters, so when both kinds are null the message
        // names only the tables.
        if( ( table1 == null ) || ( table2 == null ) ) {
            throw new NullPointerException( "The specified tables cannot be null."
                + "  table1=[ " + table1 + " ], table2=[ " + table2 + " ]" );
        } else if( ( joinType == null ) || ( joinOnClause == null ) ) {
            throw new NullPointerException( "The specified table join parameters cannot be null."
                + "  joinType=[ " + joinType + " ], joinOnClause=[ " + joinOnClause + " ]" );
        }
        tableList.add( table1 );
        tableList.add( table2 );
        // Creating the join lists is what commits this instance to standard joins: add() now
        // throws, and join() appends to these lists.
        joinTypeList = new ArrayList(5);
        joinOnClauseList = new ArrayList(5);
        // Entry 0 of each join list belongs to table2 at table index 1; the first table never has
        // a join of its own.
        joinTypeList.add( joinType );
        joinOnClauseList.add( joinOnClause.clause() );
    }

    /**
     * Retrieve a list of all of the tables representing this FROM clause.
     * @return  List of all of the tables representing this FROM clause.  This value
     * will never be null, but it may be empty.  This value is ordered.
     */
    public List getTableList() {
        // After clause() has run, the clause answers for the builder, and it holds the same lists
        // the builder had.
        if( isCompleted() ) {
            return clause.getTableList();
        }
        // The view is live: it shows tables added later but rejects changes made through it.
        return Collections.unmodifiableList( tableList );
    }

    /**
     * Retrieve a list of the join types for each of the tables representing this FROM clause.
     * @return  List of all of the join types.  May return null if this structure represents a theta join,
     * possibly an empty list.  This value is ordered so that the index of any join type defined in this
     * list will match to the index of the table from {@link #getTableList} to which the join type
     * applies at its index.
     */
    public List getJoinTypeList() {
        if( isCompleted() ) {
            return clause.getJoinTypeList();
        }
        List returnValue = this.getTableList();
        // With fewer than two tables there is nothing to join, so an empty list is returned even
        // while joinTypeList is still null.
        if( returnValue.size() < 2 ) {
            returnValue = Collections.EMPTY_LIST;
        } else if( ( returnValue.size() > 1 ) && ( joinTypeList == null ) ) {
            // Two or more tables with no join types is the theta-join case, reported as null
            // rather than as an empty list.
            returnValue = null;
        } else {
            returnValue = Collections.unmodifiableList( joinTypeList );

        }
        return returnValue;
    }

    /**
     * Retrieve a list of the criteria for how each of the tables representing this FROM clause should be
     * joined with the previous table in the order of tables.
     * @return  List of the criteria for how each of the tables representing this FROM clause should be
     * joined with the previous table in the order of tables.  May return null if this structure represents
     * a theta join, possibly an empty list.  This value is ordered so that the index of the join
     * criteria defined in this list will match to the index of the table from {@link #getTableList}
     * @see #getTableList
     */
    public List getJoinOnClauseList() {
        if( isCompleted() ) {
            return clause.getJoinOnClauseList();
        }
        List returnValue = this.getTableList();
        if( returnValue.size() < 2 ) {
            returnValue = Collections.EMPTY_LIST;
        } else if( ( returnValue.size() > 0 ) && ( joinTypeList == null ) ) {
            returnValue = null;
        } else {
            returnValue = Collections.unmodifiableList( joinOnClauseList );

        }
        return returnValue;
    }

    /**
     * Add an additional table to be participating in the theta join.  This is not
     * allowed once a standard join has been designated for this instance.
     * @param additionalTable  The table representing a new table to add to the join.  Cannot be null.
     * @return  Reference to this modified FROM instance.
     * @throws NullPointerException  If any required parameter is null.
     * @throws IllegalStateException  If a standard join has already been designated.
     */
    public SQLFrom add( final SQLTable additionalTable ) throws NullPointerException, IllegalStateException {
        assertNotCompleted();
        if( additionalTable == null ) {
            throw new NullPointerException( "The specified table should not be null." );
        } else if( ( tableList.size() > 1 ) && ( joinTypeList != null ) ) {
            throw new IllegalStateException( "Cannot call this method for adding tables in a theta join"
                + " when a standard join has already been designated."
                + "  table=[ " + additionalTable + " ], tableList=[ " + tableList + " ]"
                + ", joinTypeList=[ " + joinTypeList + " ]" );
        }
        tableList.add( additionalTable );
        return this;
    }

    /**
     * Add an additional table to be participating in the join.  This action is only
     * to be performed for adding additional tables to the list of pre-defined joins.
     * @param joinType  Type of join to implement in this FROM clause.  Cannot be null.
     * @param additionalTable  The table representing a new table to add to the join.  Cannot be null.
     * @param joinOnClause  Criteria on which the new table should be joined in this operation.  Cannot be null.
     * @return  Reference to this modified FROM instance.
     * @throws IllegalStateException  If this instance already has multiple tables in a theta join.
     * @throws NullPointerException  If any required parameter is null.
     */
    public SQLFrom join( final SQLJoinType joinType, final SQLTable additionalTable,
        final SQLCriteriaClauseable joinOnClause ) throws IllegalStateException, NullPointerException {
        assertNotCompleted();
        if( ( additionalTable == null ) || ( joinType == null ) || ( joinOnClause == null ) ) {
            throw new NullPointerException( "None of the specified parameters may be null."
                + "  joinType=[ " + joinType + " ], table=[ " + additionalTable
                + " ], joinOnClause=[ " + joinOnClause + " ]" );
        } else if( ( tableList.size() > 1 ) && ( joinTypeList == null ) ) {
            throw new IllegalStateException( "Cannot call this method when this instance"
                + " already has multiple tables participating in a theta join."
                + "  joinType=[ " + joinType + " ], table=[ " + additionalTable
                + " ], joinOnClause=[ " + joinOnClause + " ]"
                + ", tableList=[ " + tableList + " ]" );
        }
        // The first join from a single table creates the lists. With two or more tables they
        // already exist, because the theta case was rejected above.
        if( tableList.size() == 1 ) {
            joinTypeList = new LinkedList();
            joinOnClauseList = new LinkedList();
        }
        // Table, join type and criteria are appended together, so each join list stays exactly one
        // entry shorter than the table list.
        tableList.add( additionalTable );
        joinTypeList.add( joinType );
        joinOnClauseList.add( joinOnClause.clause() );
        return this;
    }

    /**
     * Obtain a string representation of this FROM builder.
     * @return  String representation of this object.
     */
    public String toString() {
        if( isCompleted() ) {
            return super.toString()
                + ", clause=[ " + clause + " ]";
        }
        return super.toString()
            + ", fromClause=[ "
            + tableString( this.getTableList(), this.getJoinTypeList(), this.getJoinOnClauseList() )
            + " ]";
    }

    /**
     * This is a helper method for accessing a String representation of the FROM-defined tables.
     * @param tableList  List of table names representing the tables.
     * @param joinTypeList  List of the join types for the tables represented.
     * @param joinOnClauseList  List of the join criteria for each of the split-apart tables.
     * @return  String representation of the FROM clause through this method.
     */
    private static String tableString( final Collection tableList, final Collection joinTypeList,
        final Collection joinOnClauseList ) {
        // A null or empty table list renders as an empty string instead of failing.
        if( ( tableList == null ) || ( tableList.size() == 0 ) ) {
            return "";
        }
        int size = tableList.size();
        // The capacity is only a sizing guess: three tables start the buffer at 100 + 3 * 150 =
        // 550 characters.
        StringBuffer sb = new StringBuffer( 100 + size * 150 );
        Iterator tableIter = tableList.iterator();
        Iterator joinTypeIter = ( joinTypeList == null )
            ? null
            : joinTypeList.iterator();
        Iterator joinOnClauseIter = ( joinOnClauseList == null )
            ? null
            : joinOnClauseList.iterator();
        SQLTable table = null;
        SQLJoinType joinType = null;
        SQLCriteriaClause joinOnClause = null;
        String separator = "";
        for( int tableIndex = 0; tableIter.hasNext(); tableIndex++ ) {
            table = (SQLTable)tableIter.next();
            joinType = null;
            joinOnClause = null;
            // The first table never takes a join. From the second table on, each table takes the
            // next join type and criteria, so entry k of those lists is printed with table k + 1.
            if( ( tableIndex > 0 ) && ( joinTypeIter != null ) && ( joinOnClauseIter != null ) ) {
                joinType = (SQLJoinType)joinTypeIter.next();
                joinOnClause = (SQLCriteriaClause)joinOnClauseIter.next();
            }
            // Tables without a join type, whether the first table or any table of a theta join,
            // are joined by the comma separator.
            if( joinType == null ) {
                sb.append( separator );
            } else {
                sb.append( " " )
                    .append( joinType );
            }
            // Aliases come from position alone, so the same table listed twice still gets distinct
            // names such as t0 and t2.
            sb.append( table.getTableName() )
                .append( " t" )
                .append( tableIndex );
            if( joinOnClause != null ) {
                sb.append( " ON " )
                    .append( joinOnClause );
            }
            separator = ", ";
        }
        return sb.toString();
    }

    /** {@inheritDoc} */
    public SQLFromClause clause() {
        // The clause is built only once; later calls return the same instance.
        if( clause == null ) {
            // The clause is given the getters' unmodifiable views, not copies, so it shares
            // storage with the lists the builder filled.
            clause = new Clause( this.getTableList(), this.getJoinTypeList(), this.getJoinOnClauseList() );
            // Pointing the builder's fields at the clause's lists means the builder keeps no
            // modifiable reference of its own.
            this.tableList = clause.getTableList();
            this.joinTypeList = clause.getJoinTypeList();
            this.joinOnClauseList = clause.getJoinOnClauseList();
            // Completion is marked last, because the getters above must read the builder's own
            // fields and not the clause still being built.
            this.markCompleted();
        }
        return clause;
    }

    /**
     * This is a private, immutable representation of the comprehensive FROM clause.
     */
    private static class Clause extends AbstractSQLClause
        implements SQLFromClause, Serializable {
        /** List of tables involved in the FROM portion of the SQL statement. */
        private List tableList;

        /**
         * Collection of SQLJoinType instances defining how the tables, as defined
         * in the tableList, are joined in the SQL statement.  If this value is null
         * and there is more than one table in {@link #tableList}, it can be inferred
         * that the FROM clause will be represented by a theta join.  Otherwise,
         * all of the joins required in the FROM clause are represented by standard
         * SQL joins.
         */
        private List joinTypeList;

        /** Collection of SQL criteria on which the tables involved in the FROM clause are joined. */
        private List joinOnClauseList;

        /**
         * Private constructor...it would be inadvisable to construct an object through injected parameters.
         * @param tables  All of the tables needed for the FROM section of the SQL statement.
         * @param joinTypes  Joins between the table types.
         * @param joinOnClauses  Criteria for the joins between the tables.
         * @throws NullPointerException  If the table list is null.
         */
        private Clause( final List tables, final List joinTypes, final List joinOnClauses )
            throws NullPointerException {
            tableList = tables;
            joinTypeList = joinTypes;
            joinOnClauseList = joinOnClauses;
            if( LOGGER.isLoggable( Level.FINEST ) ) {
                LOGGER.finest( "FROM CLAUSE: tableList=[ " + tableList + " ]"
                    + ", joinTypeList=[ " + joinTypeList + " ]"
                    + ", joinOnClauseList=[ " + joinOnClauseList + " ]" );
            }
            // Calling size() here is what raises the NullPointerException for a null table list. A
            // single-table clause always reports empty join lists, never null.
            if( tableList.size() < 2 ) {
                joinTypeList = Collections.EMPTY_LIST;
                joinOnClauseList = Collections.EMPTY_LIST;
            }
        }

        /**
         * Retrieve a list of all of the tables representing this FROM clause.
         * @return  List of all of the tables representing this FROM clause.  This value
         * will never be null, but it may be empty.  This value is ordered.
         */
        public List getTableList() {
            return tableList;
        }

        /**
         * Retrieve a list of the join types for each of the tables representing this FROM clause.
         * @return  List of all of the join types.  May return null if this structure represents a theta join,
         * possibly an empty list.  This value is ordered so that the index of any join type defined in this
         * list will match to the index of the table from {@link #getTableList} to which the join type
         * applies at its index.
         */
        public List getJoinTypeList() {
            return joinTypeList;
        }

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
            throws IndexOutOfBoundsException {
            // Null stands for a theta join. A single-table clause holds an empty list, so every
            // index throws IndexOutOfBoundsException.
            return ( joinTypeList == null ) ? null : (SQLJoinType)joinTypeList.get( tableIndex );
        }

        /**
         * Retrieve a list of the criteria for how each of the tables representing this FROM clause should be
         * joined with the previous table in the order of tables.
         * @return  List of the criteria for how each of the tables representing this FROM clause should be
         * joined with the previous table in the order of tables.  May return null if this structure represents
         * a theta join, possibly an empty list.  This value is ordered so that the index of the join
         * criteria defined in this list will match to the index of the table from {@link #getTableList}
         * @see #getTableList
         */
        public List getJoinOnClauseList() {
            return joinOnClauseList;
        }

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
            throws IndexOutOfBoundsException {
            return ( joinOnClauseList == null ) ? null : (SQLCriteriaClause)joinOnClauseList.get( tableIndex );
        }

        /** {@inheritDoc} */
        public SQLFromClause clause() {
            return this;
        }

        /** {@inheritDoc} */
        public boolean equals( final Object obj ) {
            if( obj == null ) {
                return false;
            } else if( this == obj ) {
                return true;
            } else if( getClass() != obj.getClass() ) {
                return false;
            }
            SQLFromClause other = (SQLFromClause)obj;
            List tbl1 = this.getTableList();
            List tbl2 = other.getTableList();
            if( tbl1 == null ) {
                if( tbl2 != null ) {
                    return false;
                }
            } else if( !tbl1.equals( tbl2 ) ) {
                return false;
            }
            List jtl1 = this.getJoinTypeList();
            List jtl2 = other.getJoinTypeList();
            if( jtl1 == null ) {
                if( jtl2 != null ) {
                    return false;
                }
            } else if( !jtl1.equals( jtl2 ) ) {
                return false;
            }
            List jcl1 = this.getJoinOnClauseList();
            List jcl2 = other.getJoinOnClauseList();
            if( jcl1 == null ) {
                if( jcl2 != null ) {
                    return false;
                }
            } else if( !jcl1.equals( jcl2 ) ) {
                return false;
            }
            return true;
        }

        /** {@inheritDoc} */
        public int hashCode() {
            List tbl = this.getTableList();
            // Each list's hash is XORed in, and a null list counts as 0. Lists that are equal
            // element by element therefore hash the same, as equals requires.
            int h1 = ( tbl == null ? 0 : tbl.hashCode() );
            List jtl = this.getJoinTypeList();
            h1 ^= ( jtl == null ? 0 : jtl.hashCode() );
            List jcl = this.getJoinOnClauseList();
            h1 ^= ( jcl == null ? 0 : jcl.hashCode() );
            return h1;
        }

        /** {@inheritDoc} */
        public String toString() {
            // The same renderer as the builder is used, so a builder and its completed clause
            // print the tables alike.
            return tableString( this.getTableList(), this.getJoinTypeList(), this.getJoinOnClauseList() );
        }

    }

}
