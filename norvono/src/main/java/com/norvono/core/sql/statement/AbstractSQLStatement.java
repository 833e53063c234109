package com.norvono.core.sql.statement;

import com.norvono.core.CoreUtilities;
import com.norvono.core.sql.SQLTable;
import com.norvono.core.util.logging.LogUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * An abstract implementation of a <tt>SQLStatement</tt>, providing base
 * capabilities for all sql statement implementations.
 *
 */
@SuppressWarnings({"unchecked"})
public abstract class AbstractSQLStatement
        implements SQLStatement {

    // All table lookups share one absolute index space. Root tables come first, then sub-query
    // tables. With 2 root tables and 3 sub-query tables, indices 0 and 1 are root tables and 2 to
    // 4 are sub-query positions 0 to 2.
    private static final Class CLASS = AbstractSQLStatement.class;

    private static final Logger LOGGER = CoreUtilities.getLogger( CLASS );


//  ===========================================================================
//  CONSTANTS:
//  ===========================================================================

    /** root table alias prefix */
    protected static final String ROOT_TABLE_ALIAS_PREFIX = "rt";

    /** sub-querie table alias prefix */
    protected static final String SUBQUERY_TABLE_ALIAS_PREFIX = "st";


//  ===========================================================================
//  PROPERTIES:
//  ===========================================================================

    private List sqlTables;

    // Holds the tables of every sub-query, nested ones included, in one flat list. A table's
    // position here is its absolute index minus the root table count.
    private List subQuerySQLTables;

    // Parallel to sqlTables: the alias at position i belongs to the table at position i.
    private List tableAliases;

    // Parallel to subQuerySQLTables. Each alias is the sub-query prefix plus the table's position
    // in the flat list, so "st3" always sits at position 3 whatever the root table count.
    private List subQueryTableAliases;

    private boolean allowMultipleTables;

    // Maps each SQLSubQueryKey to a list. Element 0 is the sub-query itself and the remaining
    // elements are Integer positions in subQuerySQLTables, one per table in getTables() order.
    // LinkedHashMap keeps keys in insertion order.
    private Map subQueryMap;

    // Next number for keys created by addNewSubQuery(SQLSubQuery). Only that method advances it;
    // keys passed to the two-argument form leave it untouched.
    private int nextSubQueryIndex = 0;


//  ===========================================================================
//  CONSTRUCTORS:
//  ===========================================================================

    /**
     * Creates a new <CODE>AbstractSQLStatement</CODE> object.
     */
    protected AbstractSQLStatement() {

        // Default multiple tables allowed flag to true.
        this( true );
    }


    /**
     * Creates a new <CODE>AbstractSQLStatement</CODE> object.
     *
     * @param allowMultipleTables a boolean indicating whether the incoming
     *  statement allows for multiple tables (e.g. if <CODE>true</CODE>, then
     *  this statement could have multiple tables, otherwise this statement
     *  is limited to a single table).
     */
    protected AbstractSQLStatement( boolean allowMultipleTables ) {

        final LogUtilities debugger =
                LogUtilities.entering( LOGGER,
                                       CLASS,
                                       "AbstractSQLStatement(boolean)" );

        // The exiting call sits in finally so the exit is logged even when the body throws. Every
        // method here follows the same pattern.
        try {
            // Initialize flag first.
            this.allowMultipleTables = allowMultipleTables;


            // Construct the storage lists with initial capacities.

            // If we're allowing for multiple tables, then allocate larger
            // lists to hold multiple tables.
            if ( this.allowMultipleTables ) {

                final int tableSize = 5;
                // 5 * 4 = 20 sub-query slots, the same 20 the single-table branch uses. These are
                // initial capacities only; the lists grow past them.
                final int subQuerySize = tableSize * 4;

                this.sqlTables =
                        new ArrayList( tableSize );

                this.tableAliases =
                        new ArrayList( tableSize );

                // create the storage for sub-query tables as well.
                this.subQuerySQLTables =
                        new ArrayList( subQuerySize );

                this.subQueryTableAliases =
                        new ArrayList( subQuerySize );

                // Sub-query storage is created in both modes; the flag limits only root tables.
                this.subQueryMap = new LinkedHashMap();
            }

            // Else, only one table; allocate root table storage for a single table.
            else {

                // A SQLTable constructor may replace these with single-element lists; otherwise
                // addNewTable fills them with the one allowed root table.
                this.sqlTables = new ArrayList( 1 );
                this.tableAliases = new ArrayList( 1 );


                // create the storage for sub-query tables as well.
                // use the same sub-query list sizes as the multi-table
                // lists.
                final int subQuerySize = 20;
                this.subQuerySQLTables =
                        new ArrayList( subQuerySize );

                this.subQueryTableAliases =
                        new ArrayList( subQuerySize );

                this.subQueryMap = new LinkedHashMap();
            }
        }

        finally {
            debugger.exiting( LOGGER,
                              CLASS,
                              "AbstractSQLStatement(boolean)" );
        }
    }


    /**
     * Creates a new <CODE>AbstractSQLStatement</CODE> object.
     *
     * @param sqlTable the specified table to select from.
     *
     * @throws NullPointerException if any parameter is null.
     */
    protected AbstractSQLStatement( SQLTable sqlTable )
            throws NullPointerException {

        this( sqlTable, false );
    }


    /**
     * Creates a new <CODE>AbstractSQLStatement</CODE> object.
     *
     * @param sqlTable the specified table to select from.
     *
     * @throws NullPointerException if any parameter is null.
     */
    protected AbstractSQLStatement( SQLTable sqlTable,
                                    boolean allowMultipleTables )
            throws NullPointerException {

        // Storage is built by this call before the null check below, so the check runs against
        // fully allocated lists.
        this( allowMultipleTables );


        final LogUtilities debugger =
                LogUtilities.entering( LOGGER,
                                       CLASS,
                                       "AbstractSQLStatement(SQLTable, boolean)" );

        try {

            // Check incoming parameters.
            if ( sqlTable == null ) {

                throw new NullPointerException( "The specified sql table " +
                                                "cannot be null."  );
            }

            this.allowMultipleTables = allowMultipleTables;


            // Short and sweet, if we're allowing multiple tables, then add
            // to our internal storage variables.  Else, push the values
            // into single-element lists.
            if ( this.allowMultipleTables ) {

                // The constructor's table gets the alias "t0", not ROOT_TABLE_ALIAS_PREFIX + 0.
                // Tables added later through addNewTable get "rt1", "rt2" and so on.
                sqlTables.add( sqlTable );
                tableAliases.add( "t0" );
            }

            else {

                // Collections.singletonList is immutable. addNewTable rejects a second table with
                // IllegalStateException before it would reach add on this list.
                sqlTables = Collections.singletonList( sqlTable );
                tableAliases =
                        Collections.singletonList( "t0" );
            }
        }

        finally {
            debugger.exiting( LOGGER,
                              CLASS,
                              "AbstractSQLStatement(SQLTable, boolean)" );
        }
    }


    /**
     * Helper method for adding a SQLTable to this sql statement, making it a
     * root table.
     *
     * @param sqlTable the sql table to be added.
     *
     * @throws NullPointerException if the argument is null.
     * @throws IllegalStateException if multiple tables are not allowed and
     *  this sql statement already has a root table.
     */
    protected void addNewTable( SQLTable sqlTable )
            throws IllegalStateException {

        final LogUtilities debugger =
                LogUtilities.entering( LOGGER,
                                       CLASS,
                                       "addNewTable(...)" );

        try {

            // Check incoming parameters, parameters cannot be null.
            if ( sqlTable == null ) {

                throw new NullPointerException( "The specified " +
                                                "sql table cannot be null."  );
            }


            // Initialize the table index based on current root table count.
            final int tableIndex =
                    getRootTableCount();

            // Checked before anything is added. In single-table mode this check, not the immutable
            // list, is what refuses a second root table.
            if ( ( ! isAllowingMultipleTables() ) &&
                 ( tableIndex > 0 ) ) {

                throw new IllegalStateException( "Cannot add more than " +
                                                 "one directly-accessed " +
                                                 "table to this instance because " +
                                                 "multiple tables are not " +
                                                 "allowed for this statement.  " +
                                                 "this=[ " + this + " ]" );
            }


            // Finally add the data to the storage structures.
            this.sqlTables.add( sqlTable );

            // The number in the alias is the table's position in sqlTables. With two root tables
            // already present, the new alias is "rt2".
            this.tableAliases.add( ROOT_TABLE_ALIAS_PREFIX + tableIndex );
        }

        finally {
            debugger.exiting( LOGGER,
                              CLASS,
                              "addNewTable(...)" );
        }
    }


    /**
     * Helper method for adding a collection of SQLTable to this sql statement,
     * making them root tables.
     *
     * @param sqlTables the collection of SQLTables to be added to this
     *  statement.
     *
     * @throws NullPointerException if the parameter is null.
     * @throws IllegalStateException if multiple tables are not allowed and
     *  more than one root table would result.
     */
    protected void addNewTables( List sqlTables )
            throws IllegalStateException {

        final LogUtilities debugger =
                LogUtilities.entering( LOGGER,
                                       CLASS,
                                       "addNewTables(...)" );
        try {

            // Check incoming parameters.
            // parameter may not be null
            if ( sqlTables == null ) {

                throw new NullPointerException( "The specified sql table list " +
                                                "cannot be null."  );
            }


            // Finally, add the incoming sql tables through our convenience
            // method.
            final Iterator tables =
                    sqlTables.iterator();

            while ( tables.hasNext() ) {

                // Tables are added one by one. If one fails (null, not a SQLTable, or over the
                // single-table limit), the tables before it stay added.
                addNewTable( ( SQLTable ) tables.next() );
            }
        }

        finally {
            debugger.exiting( LOGGER,
                              CLASS,
                              "addNewTables(...)" );
        }
    }


    /**
     * Helper method for adding a sub-query to this statement.
     *
     * @param subQuery the SQLSubQuery to be added.
     *
     * @return a SQLSubQueryKey, to be used to reference the sub-query after
     *  addition.
     *
     * @throws NullPointerException if any parameter is null.
     */
    protected SQLSubQueryKey addNewSubQuery( SQLSubQuery subQuery )
            throws NullPointerException {

        final LogUtilities debugger =
                LogUtilities.entering( LOGGER,
                                       CLASS,
                                       "addNewSubQuery(SQLSubQuery)" );


        try {

            // Get our index start from our internal counter, and create a key to
            // return.
            final SQLSubQueryKey key =
                    new SQLSubQueryKey( this.nextSubQueryIndex++ );

            // This also registers every nested sub-query under keys derived from this one.
            addNewSubQuery( subQuery, key );

            return key;
        }

        finally {
            debugger.exiting( LOGGER,
                              CLASS,
                              "addNewSubQuery(SQLSubQuery)" );
        }
    }


    /**
     * Helper method for adding a list of sub-queries to this statement.
     *
     * @param subQueries a list of SQLSubQuery objects to be added to this
     *  statement.
     *
     * @throws NullPointerException if the parameter is null.
     */
    protected void addNewSubQueries( List subQueries )
            throws NullPointerException {

        final LogUtilities debugger =
                LogUtilities.entering( LOGGER,
                                       CLASS,
                                       "addNewSubQueries(...)" );

        try {

            // Check incoming parameter.
            if ( subQueries == null ) {

                throw new NullPointerException( "The specified sub-query list " +
                                                "cannot be null."  );
            }


            // Finally, iterate over the set of sub queries using our helper
            // convenience method.
            final Iterator iterator =
                    subQueries.iterator();

            while ( iterator.hasNext() ) {

                // Each element gets a freshly numbered key in list order, starting from the
                // current counter. The keys are not returned to the caller.
                addNewSubQuery( ( SQLSubQuery ) iterator.next() );
            }
        }

        finally {
            debugger.exiting( LOGGER,
                              CLASS,
                              "addNewSubQueries(...)" );
        }
    }


    /**
     * Helper method for adding a sub-query and all of its contained sub-queries
     * to this statement.  This method allows the specification of the key.
     *
     * @param subQuery the SQLSubQuery to be added.
     * @param key the SQLSubQueryKey to represent the specified sub-query.
     *
     * @throws NullPointerException if the first parameter is null.
     */
    protected void addNewSubQuery( SQLSubQuery subQuery,
                                   SQLSubQueryKey key )
            throws NullPointerException {

        final LogUtilities debugger =
                LogUtilities.entering( LOGGER,
                                       CLASS,
                                       "addNewSubQuery(SQLSubQuery,SQLSubQueryKey)" );

        try {

            // Create the table list for storage as we iterate over the table
            // set.
            final List mapValue;

            // Get the set of tables.
            final List subQueryTables =
                    subQuery.getTables();

            // Get the number of tables to size the mapping table
            // list.  The '+1' is for the original sub-query.
            final int tableBlockSize = subQueryTables.size() + 1;

            mapValue = new ArrayList( tableBlockSize );

            mapValue.add( subQuery );

            final Iterator iterator =
                    subQueryTables.iterator();


            // We use another index to hold the position of the incoming
            // table within the sub-query tables.  This is stored as an integer
            // wrapper, and added to the mapping value after the sub-query.
            int tableIndex = this.subQuerySQLTables.size();

            while ( iterator.hasNext() ) {

                final SQLTable table =
                        ( SQLTable ) iterator.next();

                final String tableAlias =
                        SUBQUERY_TABLE_ALIAS_PREFIX + tableIndex;

                final Integer index =
                        new Integer( tableIndex );

                mapValue.add( index );
                this.subQuerySQLTables.add( table );
                this.subQueryTableAliases.add( tableAlias );


                // Increment current table index before continuing in loop.
                ++tableIndex;
            }


            // Finally, push both the key and mapping table to our internal
            // storage collection.
            this.subQueryMap.put( key, mapValue );


            // Now we process all the sub-queries for the original sub-query.
            final Iterator subQueryIterator =
                    subQuery.getSubQueries().iterator();


            // Position of each nested sub-query within its parent.
            int subQueryIndex = 0;
            while ( subQueryIterator.hasNext() ) {

                // Nested keys combine the parent key with the child's position, so siblings get
                // distinct keys. Continuing the example, a nested sub-query with one table takes
                // position 5.
                addNewSubQuery( ( SQLSubQuery ) subQueryIterator.next(),
                                new SQLSubQueryKey( key, subQueryIndex ) );

                ++subQueryIndex;
            }
        }

        finally {
            debugger.exiting( LOGGER,
                              CLASS,
                              "addNewSubQuery(SQLSubQuery,SQLSubQueryKey)" );
        }
    }


    /**
     * Expose to subclasses whether multiple tables are allowed
     *
     * @return true if multiple tables are allowed.
     */
    protected boolean isAllowingMultipleTables() {

        final LogUtilities debugger =
        LogUtilities.entering( LOGGER,
                               CLASS,
                               "isAllowingMultipleTables()" );

        try {
        	// The fine and exiting calls run on every invocation, including the frequent internal
        	// calls from addNewTable.
        	debugger.fine( LOGGER,
                           "Returning: " + allowMultipleTables );
            return this.allowMultipleTables;
        }
        
        finally {
            debugger.exiting( LOGGER,
                              CLASS,
                              "isAllowingMultipleTables()" );

        }
    }


//  ===========================================================================
//  SQLStatement IMPLEMENTATION:
//  ===========================================================================

    /**
     * This method returns the number of sql tables (table + subquery) known by 
	 * this instance.
     *
     * @return the number of sql tables (table + subquery) known by this instance.
     */
    @Override
    public int getTableCount() {

        final LogUtilities debugger =
        LogUtilities.entering( LOGGER,
                               CLASS,
                               "getTableCount()" );

        try {

        	
        	// Root tables plus every sub-query table, nested ones included. Valid absolute indices
        	// run from 0 to this count minus 1.
        	final int count = 
                    getRootTableCount() + this.subQuerySQLTables.size();

        	debugger.fine( LOGGER,
                          "Returning: " + count );
 
            return count;
        }
        
        finally {
            debugger.exiting( LOGGER,
                              CLASS,
                              "getTableCount()" );

        }
    }


    /**
     * This method returns the number of sql tables as root table for this
     * statement, which does not include those tables included via sub-queries.
     *
     * @return the number of sql tables known by this instance.
     */
    @Override
    public int getRootTableCount() {

        final LogUtilities debugger =
        LogUtilities.entering( LOGGER,
                               CLASS,
                               "getRootTableCount()" );

        try {
        	
        	final int count = this.sqlTables.size();

        	debugger.fine( LOGGER,
                          "Returning: " + count );
 
            return count;
        }
        
        finally {
            debugger.exiting( LOGGER,
                              CLASS,
                              "getRootTableCount()" );

        }
    }


    /**
     * This method returns the alias assigned to the sql table identified by
     * the specified index.
     *
     * @param tableIndex the index of the desired sql table.
     *
     * @return the alias assigned to the sql table identified by
     *  the specified index.
     *
     * @throws IndexOutOfBoundsException if the index is not a table index
     *  for this sql select.
     */
    @Override
    public String getTableAlias( int tableIndex )
            throws IndexOutOfBoundsException {

        final LogUtilities debugger =
        LogUtilities.entering( LOGGER,
                               CLASS,
                               "getTableAlias(...)" );

        try {

            // Check the table index range.  If the incoming index is outside
            // the range, then throw an index out-of-bounds exception.
            if ( ( tableIndex < 0 ) ||
                 ( tableIndex >= getTableCount() ) ) {

                throw new IndexOutOfBoundsException( "The specified table " +
                                                     "index does not identify " +
                                                     "a table for this instance.  " +
                                                     "tableIndex=[ " + tableIndex +
                                                     " ], tableCount=[ " +
                                                     getTableCount() + " ]" );
            }

            // With 2 root tables, index 1 reads tableAliases position 1, and index 3 reads
            // subQueryTableAliases position 1.
            final String alias;

            // Finally, return the table alias.


            // get the number of root tables contained for this sql select
            final int rootTableCount = getRootTableCount();


            // Check the index to see if it is root table or sub-query table.
            // extract the alias from the correct internal collection.
            if ( tableIndex < rootTableCount ) {

                alias = ( String ) this.tableAliases.get( tableIndex );
            }
            else {

                // If not a root table index, then adjust the index by the root
                // table count and make call on the sub-query tables for this
                // sql select.
                alias =  ( String ) this.subQueryTableAliases.get( tableIndex -
                                                                   rootTableCount );
            }
            debugger.fine( LOGGER,
                          "Returning: " + alias );
            return alias;
        }
        
        finally {
        	
            debugger.exiting( LOGGER,
                              CLASS,
                              "getTableAlias(...)" );

        }
     }


    /**
     * This method returns the sql table referenced by the specified sql table
     * index.
     *
     * @param tableIndex the specific index for the highly desired sql table.
     *
     * @return the sql table referenced by the specified sql table index.
     *
     * @throws IndexOutOfBoundsException if the index is not a table index
     *  for this sql select.
     */
    @Override
    public SQLTable getSQLTable( int tableIndex )
            throws IndexOutOfBoundsException {

        final LogUtilities debugger =
                LogUtilities.entering( LOGGER,
                                       CLASS,
                                       "getSQLTable(...)" );

        try {

            // Check the table index range.  If the incoming index is outside
            // the range, then throw an index out-of-bounds exception.
            if ( ( tableIndex < 0 ) ||
                 ( tableIndex >= getTableCount() ) ) {

                throw new IndexOutOfBoundsException( "The specified table " +
                                                     "index does not identify " +
                                                     "a table for this instance.  " +
                                                     "tableIndex=[ " + tableIndex +
                                                     " ], tableCount=[ " +
                                                     getTableCount() + " ]" );
            }


            // get the number of root tables contained for this sql select
            final int rootTableCount = getRootTableCount();


            // Check the index to see if it is root table or sub-query table.
            // return from the correct internal collection.
            if ( tableIndex < rootTableCount ) {

                // Same split as getTableAlias, so an index yields the table matching that index's
                // alias.
                return ( SQLTable ) this.sqlTables.get( tableIndex );
            }
            else {

                // If not a root table index, then adjust the index by the root
                // table count and make call on the sub-query tables for this
                // sql select.
                return ( SQLTable ) this.subQuerySQLTables.get( tableIndex -
                                                                rootTableCount );
            }
        }
        
        finally {
        	
            debugger.exiting( LOGGER,
                              CLASS,
                              "getSQLTable(...)" );
        }
    }


    /**
     * This method returns the sub-query referenced by the specified key.
     *
     * @param subQueryKey the unique key for a sub-query, represented in this
     *  statement.
     *
     * @return the sub-query represented by the specified key.
     *
     * @throws NullPointerException if the parameter is null.
     * @throws IllegalArgumentException if no sub-query exists representing the
     *  specified key.
     */
    @Override
    public SQLSubQuery getSubQuery( SQLSubQueryKey subQueryKey )
            throws NullPointerException,
                   IllegalArgumentException {

        final LogUtilities debugger =
                LogUtilities.entering( LOGGER,
                                       CLASS,
                                       "getSubQuery(...)" );

        try {

            // Check the incoming parameters.
            // parameter cannot be null.
            if ( subQueryKey == null ) {

                throw new NullPointerException( "The speciifed parameter " +
                                                "cannot be null."  );
            }

            // Now get the sub-query off of the sub-query mapping collection.
            final List mapList =
                    ( List ) this.subQueryMap.get( subQueryKey );

            // An unknown key yields null from the map, which is reported as
            // IllegalArgumentException rather than returned.
            if ( mapList == null ) {

                throw new IllegalArgumentException( "The specified " +
                                                    "SQLSubQueryKey is not " +
                                                    "recognized by this statement.  " +
                                                    "key=[ " + subQueryKey + " ]" );
            }

            // Return the first element in the list, which happens to be the
            // sub query itself.
            return ( SQLSubQuery ) mapList.get( 0 );
        }
        
        finally {
        	
            debugger.exiting( LOGGER,
                              CLASS,
                              "getSubQuery(...)" );
        }
    }


    /**
     * This method returns a valid "absolute" table index, appropriate for use
     * with the <CODE>getSQLTable()</CODE>, <CODE>getTableAlias()</CODE>, and
     * <CODE>getSQLColumnAlias()</CODE> index arguments.
     *
     * N.B. - As with <CODE>getSQLColumnAlias()</CODE>, the value returned
     * is valid for use in <B>this</B> sql statement instance.
     *
     * @param subQueryKey the key identifying the sub-select for which we need
     *  the absolute table index.
     * @param subQueryTableIndex the relative table index for the sub-select
     *  referenced by the specified sub-query key.  This index is relative to
     *  the specified sub-query.
     *
     * @return a valid "absolute" table index, appropriate for use with the
     *  <CODE>getSQLTable()</CODE>, <CODE>getTableAlias()</CODE>, and
     *  <CODE>getSQLColumnAlias()</CODE> index arguments.
     *
     * @throws NullPointerException if the first parameter is null.
     * @throws IllegalArgumentException if the specified key does not reference
     *  a known sub-query.
     * @throws IndexOutOfBoundsException if the specified relative table index
     *  is not a valid table index of the sub-query.
     */
    @Override
    public int getAbsoluteTableIndex( SQLSubQueryKey subQueryKey,
                                      int subQueryTableIndex )
            throws NullPointerException,
                   IllegalArgumentException,
                   IndexOutOfBoundsException {

        final LogUtilities debugger =
                LogUtilities.entering( LOGGER,
                                       CLASS,
                                       "getAbsoluteTableIndex(...)" );

        try {

            // Check the incoming parameters.
            if ( subQueryKey == null ) {

                throw new NullPointerException( "The speciifed " +
                                                "SQLSubQueryKey cannot be null."  );
            }

            // Now get the actual table mapping for the sub-query.
            final List mapValue =
                    ( List ) this.subQueryMap.get( subQueryKey );

            if ( mapValue == null ) {

                throw new IllegalArgumentException( "The specified " +
                                                    "SQLSubQueryKey is not " +
                                                    "recognized by this statement.  " +
                                                    "key=[ " + subQueryKey + " ]" );
            }

            // Now verify the relative table index is valid for the specified
            // sub-query.  Adjust the incoming tableIndex for the size of the
            // returned map value, relative to the first element.
            final int tableBlockSize =
                    mapValue.size() - 1;

            // The count excludes element 0, the sub-query itself. For the map value [subQuery, 3,
            // 4] it is 2, so only relative indices 0 and 1 are valid.
            if ( ( subQueryTableIndex < 0 ) ||
                 ( subQueryTableIndex >= tableBlockSize ) ) {

                throw new IndexOutOfBoundsException( "The specified relative " +
                                                     "table index is not a valid " +
                                                     "table index for the sub-query.  " +
                                                     "tableCount=[ " + tableBlockSize +
                                                     " ], subQueryKey=[ " + subQueryKey +
                                                     " ], tableIndex=[ " + subQueryTableIndex +
                                                     " ], subQuery=[ " +
                                                     mapValue.get( 0 ) + " ]" );
            }


            // We still need to figure out the sub-query table index relative to
            // the *sub-query* internal lists.  For that, we need to get the
            // (tableIndex + 1)th integer off of the mapValue collection,
            // and get the intValue() to be used as the index into the
            // sub-query table lists.
            final Integer subQueryIndex =
                    ( Integer ) mapValue.get( subQueryTableIndex + 1 );


            // Now offset the relative sub-query such that it corresponds to the
            // indices used as arguments to the other methods in this class.
            final int absoluteTableIndex =
                    getRootTableCount() + subQueryIndex.intValue();

            // For [subQuery, 3, 4], relative index 1 reads element 2, which is position 4. With 2
            // root tables the result is 6, and getTableAlias(6) gives "st4".
            debugger.fine( LOGGER,
                          "Returning: " + absoluteTableIndex );
            return absoluteTableIndex;
        }

        finally {
        	
            debugger.exiting( LOGGER,
                              CLASS,
                              "getAbsoluteTableIndex(...)" );
        }
    }


}
