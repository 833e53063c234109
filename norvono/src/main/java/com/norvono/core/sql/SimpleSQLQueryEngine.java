package com.norvono.core.sql;

import com.norvono.core.CoreUtilities;

import java.util.logging.Logger;

/**
 * This is a simple implementation of the {@link SQLQueryEngine} interface
 * that works on the table given at construction.
 *
 */
public class SimpleSQLQueryEngine extends AbstractSQLQueryEngine
{
    private static final Logger LOGGER = CoreUtilities.getLogger(SimpleSQLQueryEngine.class);

    private SQLTable sqlTable;

    //==========================================================================
    // CONSTRUCTORS
    //==========================================================================

    public SimpleSQLQueryEngine(SQLTable sqlTable)
        throws NullPointerException
    {
        // The table is stored as given and returned unchanged by getSQLTable. This class adds
        // nothing else to AbstractSQLQueryEngine.
        this.sqlTable = sqlTable;
    }

    //==========================================================================
    // BASE CLASS FUNCTIONAL IMPLEMENTATION
    //==========================================================================

    public SQLTable getSQLTable()
    {
        return sqlTable;
    }
}
