package com.norvono.core.sql.connect;

/**
 * This class provides a straightforward implementation of the Connector
 * interface.
 * 
 * @see com.norvono.core.sql.connect.Connector
 * @see com.norvono.core.sql.connect.ConnectionFactory
 * @see com.norvono.core.sql.connect.ConnectionSource
 */

public class DirectConnector
extends
    AbstractConnector
implements
    Connector
{

    //--------------------------------------------------------------------------
    //  CONSTRUCTORS
    //--------------------------------------------------------------------------

    /**
     * This one and only constructor specifies the name of the database that
     * this connector provides.
     * 
     * @param   databaseName
     *          This argument specifies that name of the database that this
     *          connector is responsible for.
     */

    public DirectConnector( String databaseName )
    {
        // Every instance passes Boolean.FALSE as the second superclass argument, so only the
        // database name varies between instances.
        super( databaseName, Boolean.FALSE );
    }
    
    //--------------------------------------------------------------------------
    //  PUBLIC METHODS
    //--------------------------------------------------------------------------

    /**
     * 
     * {@inheritDoc}
     * 
     */
    
    public ConnectionSemantics getSemantics()
    {
        // The result is fixed: every DirectConnector reports DIRECT, whatever its database name.
        return( DIRECT );
    }
}
