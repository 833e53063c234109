package com.norvono.core.sql.connect;

/**
 * A connector that wraps a single connection SQL connector. This
 * connector still creates a new connection each time one is requested. The
 * connection does not cause an active transaction or any type of auto-commit
 * mode to be set. Presumably the managed environment in which the connection
 * exists will already have all those elements set.
 */
public class ManagedConnector
    extends AbstractConnector
    implements Connector
{
    /**
     * Creates an instance of ManagedConnector based on a name.
     *
     * @param name The name of the connector.
     */
    public ManagedConnector(String name)
    {
        super(name, Boolean.TRUE);
    }

    /**
     * @see Connector#getSemantics()
     */
    public ConnectionSemantics getSemantics()
    {
        // Adds nothing to the base connector; the surrounding environment must supply the
        // transaction and the commit mode.
        return MANAGED;
    }
}
