package com.norvono.core.sql.statement;

import com.norvono.core.CoreUtilities;
import com.norvono.core.sql.SQLTable;
import com.norvono.core.sql.statement.clause.SQLCriteriaClause;
import com.norvono.core.sql.statement.clause.SQLCriteriaClauseable;
import com.norvono.core.sql.translate.SQLTranslator;
import com.norvono.core.util.logging.LogUtilities;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class represents a basic DELETE SQL statement.
 *
 */
public final class SQLDelete
        extends AbstractSQLStatement
        implements SQLStatement,
                   Serializable {

    private static final Class CLASS = SQLDelete.class;

    private static final Logger LOGGER =
            CoreUtilities.getLogger( CLASS );


//  ===========================================================================
//  PROPERTIES:
//  ===========================================================================

    private SQLCriteriaClause whereClause;


//  ===========================================================================
//  CONSTRUCTORS:
//  ===========================================================================

    /**
     * Creates a new <CODE>SQLDelete</CODE> object.
     *
     * @param table the table used to delete from.
     * @param where the criteria applied to the delete.
     *
     * @throws NullPointerException if any parameter is null.
     */
    public SQLDelete( SQLTable table, SQLCriteriaClauseable where )
            throws NullPointerException {

        // super(table) selects single-table mode: exactly one root table, aliased "t0". A null
        // table throws NullPointerException there, before the where check below runs.
        super( table );

        final LogUtilities debugger =
                LogUtilities.entering( LOGGER,
                                       CLASS,
                                       "SQLDelete(...)" );

        try {

            // Parameter validation.
            if ( where == null ) {

                // The clause is resolved once here. prepare always reads this stored clause, and
                // it is never null after construction.
                throw new NullPointerException( "The specified where clause " +
                                                "cannot be null."  );
            }

            // Obtain the criteria clause from the incoming clauseable.
            this.whereClause =
                    where.clause();

        }

        finally {

            debugger.exiting( LOGGER,
                              CLASS,
                              "SQLDelete(...)" );
        }
    }


//  ===========================================================================
//  ACCESSORS:
//  ===========================================================================

    /**
     * This method returns the table being deleted from.
     *
     * @return the table being deleted from.
     */
    public SQLTable getSQLTable() {

        final LogUtilities debugger =
                LogUtilities.entering( LOGGER,
                                       CLASS,
                                       "getSQLTable()" );

        try {
            // Index 0 is the only root table, the one given to the constructor.
            return getSQLTable( 0 );

        }

        finally {

            debugger.exiting( LOGGER,
                              CLASS,
                              "getSQLTable()" );
        }
    }


    /**
     * This method returns the cruteria to apply to this delete statement.
     *
     * @return the cruteria to apply to this delete statement.
     */
    public SQLCriteriaClause getWhereClause() {

        final LogUtilities debugger =
                LogUtilities.entering( LOGGER,
                                       CLASS,
                                       "getWhereClause()" );

        try {
            return this.whereClause;

        }

        finally {

            debugger.exiting( LOGGER,
                              CLASS,
                              "getWhereClause()" );
        }
    }


    /** {@inheritDoc} */
    @Override
    public boolean isRootTableAliasAllowed( SQLTranslator translator )
            throws NullPointerException {

        final LogUtilities debugger =
        LogUtilities.entering( LOGGER,
                               CLASS,
                               "isRootTableAliasAllowed(...)" );

        try {
        	
            // A null translator throws NullPointerException on this call.
            final boolean allowed =
                    translator.isDeleteTableAliasAllowed();

        	debugger.fine( LOGGER,
                          "Returning: " + allowed );
 
            return allowed;
        }
        
        finally {
        	
            debugger.exiting( LOGGER,
                              CLASS,
                              "isRootTableAliasAllowed(...)" );
        }
    }


//  ===========================================================================
//  PREPARATION:
//  ===========================================================================

    /**
     * This method prepares the sql statement for deletion of the associated
     * table rows.
     *
     * @param conn the specified connection through which we will create the
     *  prepared statement.
     * @param trans the translator used while building the statement.
     *
     * @return a SQLDeleter object representing the prepared statement.
     *
     * @throws NullPointerException if any parameter is null.
     * @throws SQLException on any sql error.
     */
    public SQLDeleter prepare( Connection conn, SQLTranslator trans )
            throws NullPointerException,
                   SQLException {

        final LogUtilities debugger =
                LogUtilities.entering( LOGGER,
                                       CLASS,
                                       "prepare(...)" );

        try {

            // Check incoming parameters.
            if ( ( conn == null ) ||
                 ( trans == null ) ) {

                // Both arguments are checked before any statement text is built.
                throw new NullPointerException( "Neither of the specified " +
                                                "parameters may be null.  " +
                                                "conn=[ " + conn + " ], " +
                                                "trans=[ " + trans + " ]" );
            }


            // This same list goes to where.append and then to SQLDeleter. Whatever the clause
            // appends travels with the prepared statement, in the order it was appended.
            final LinkedList params =
                    new LinkedList();

            // enforce any translator constraints
            final boolean aliasAllowed =
                    isRootTableAliasAllowed( trans );

            // Get our where clause.
            final SQLCriteriaClause where =
                    getWhereClause();

            // Get our target sql table.
            final SQLTable table =
                    getSQLTable();


            // Initial capacity only; longer statements grow the buffer.
            final StringBuffer buffer =
                    new StringBuffer( 2048 );

            // get our engine for the target table.
            table.getSQLQueryEngine();

            final String alias;
            // When the translator forbids a root table alias, the text is "DELETE FROM name WHERE
            // (...)" instead of "DELETE FROM name t0 WHERE (...)".
            if ( aliasAllowed ) {

                // get the table alias.
                alias = getTableAlias( 0 );
            }

            else {

                alias = null;
            }
            buffer.append( "DELETE FROM " ).
                   append( table.getTableName() );

            if ( alias != null ) {

                buffer.append( " " ).append( alias );
            }

            // The criteria are wrapped in parentheses as one group after WHERE. Every delete built
            // here carries a WHERE clause.
            buffer.append( " WHERE (" );
            where.append( buffer,
                          params,
                          this,
                          null,
                          trans );

            buffer.append( ")" );

            final String stmt =
                    buffer.toString();

            // The guard skips building the concatenated message when FINE is disabled.
            if ( debugger.isLoggable( LOGGER, Level.FINE ) ) {

                debugger.fine( LOGGER, "PREPARED DELETE: " + stmt );
            }

            // The prepared statement is handed to the returned SQLDeleter; nothing in this method
            // closes it.
            final PreparedStatement prepared =
                    conn.prepareStatement( stmt );

            return new SQLDeleter( this, prepared, params );
        }

        finally {

            debugger.exiting( LOGGER,
                              CLASS,
                              "prepare(...)" );
        }
    }
}
