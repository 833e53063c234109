package com.norvono.core.sql.connect;

import com.norvono.core.exception.ExceptionUtilities;
import com.norvono.core.naming.NamingContextFactory;
import com.norvono.core.naming.NamingUtilities;
import com.norvono.core.reflect.ReflectionUtilities;
import com.norvono.core.sql.SQLUtilities;
import com.norvono.core.transaction.TransactionGuard;
import com.norvono.core.transaction.TransactionUtilities;

import java.io.Serializable;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

import javax.ejb.EJBContext;
import javax.ejb.EntityContext;
import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.UserTransaction;

/**
 * A connector that wraps a single connection SQL connector. This
 * connector still creates a new connection each time one is requested but it
 * makes sure before hand that a transaction is active. It then executes the
 * commit or rollback as actual methods are called on the connection instead
 * of at the end.
 */
public class HybridConnector
    extends AbstractConnector
    implements Connector, Serializable
{
    /**
     * The JNDI context name.
     */
    private String contextName;

    /**
     * The name of the transaction JNDI entry.
     */
    private String jndiName;

    /**
     * The EJB context.
     */
    private EJBContext ejbContext;

    /**
     * Flag indicating if we are using CMT.
     */
    private boolean cmtFlag;

    /**
     * Creates an instance of HybridConnector based on the specified name.
     * This creates the connector using the default user transaction JNDI resource.
     *
     * @param name The name of the connector.
     * @throws NullPointerException Thrown if the name is null.
     */
    public HybridConnector(String name)
        throws NullPointerException
    {
        super(name, Boolean.TRUE);
        contextName = null;
        jndiName = null;
        ejbContext = null;
        cmtFlag = false;
    }

    /**
     * Creates an instance of HybridConnector based on the specified JNDIName.
     * This constructor simply calls the constructor with all three parameters, passing
     * in null for the context name.
     *
     * @param name The name of the connector.
     * @param jndiName The name of the user transaction JNDI resource.
     * @throws NullPointerException Thrown if either the name or user transaction name is null.
     * @see #HybridConnector(String,String,String)
     */
    public HybridConnector(String name, String jndiName)
        throws NullPointerException
    {
        this(name, jndiName, (String) null);
    }

    /**
     * Creates an instance of HybridConnector based on the specified JNDI Name and context name.
     *
     * @param name The name of the connector.
     * @param jndiName The name of the user transaction JNDI resource.
     * @param contextName The name of the JNDI context used to create the JNDI context.
     * @throws NullPointerException Thrown if either the name or user transaction name is null.
     */
    public HybridConnector(String name, String jndiName, String contextName)
        throws NullPointerException
    {
        super(name, Boolean.TRUE);
        if (jndiName == null)
            throw new NullPointerException("The specified JNDI name cannot be null.");

        this.contextName = contextName;
        this.jndiName = jndiName;
        ejbContext = null;
        cmtFlag = false;
    }

    /**
     * Creates an instance of HybridConnector based on the specified entity context.
     *
     * @param name The name of the connector.
     * @param ctx The context to use to obtain the user transaction.
     * @throws NullPointerException Thrown if either the name or entity context is null.
     */
    public HybridConnector(String name, EntityContext ctx)
        throws NullPointerException
    {
        super(name, Boolean.TRUE);
        if (ctx == null)
            throw new NullPointerException("The specified entity context cannot be null.");

        this.contextName = null;
        this.jndiName = null;
        ejbContext = ctx;
        // An entity context always runs with container-managed transactions.
        cmtFlag = true;
    }

    /**
     * Creates an instance of HybridConnector based on the specified session context.
     *
     * @param name The name of the connector.
     * @param ctx The context to use to obtain the user transaction.
     * @param cmtFlag The flag that indicates if the context is using CMT.
     * @throws NullPointerException Thrown if either the name or session context is null.
     */
    public HybridConnector(String name, SessionContext ctx, boolean cmtFlag)
        throws NullPointerException
    {
        super(name, Boolean.TRUE);
        if (ctx == null)
            throw new NullPointerException("The specified session context cannot be null.");

        this.contextName = null;
        this.jndiName = null;
        ejbContext = ctx;
        this.cmtFlag = cmtFlag;
    }

    /**
     * @see Connector#getSemantics()
     */
    public ConnectionSemantics getSemantics()
    {
        return HYBRID;
    }

    /**
     * Returns the JNDI Context to use when performing lookups.
     */
    protected Context getJNDIContext()
        throws NamingException
    {
        // Without a context name the default InitialContext is used.
        if (contextName == null)
            return new InitialContext();
        else
            return NamingContextFactory.getContext(contextName);
    }

    /**
     * @see Connector#getConnection()
     */
    public Connection getConnection()
        throws SQLException
    {
        // Flag indicating that connection was successfully setup.
        boolean success = false;
        Connection conn = null;

        try {
            // With container managed transactions the EJB context handles the transaction.
            if (ejbContext != null && cmtFlag) {
                conn = super.getConnection();

                Proxy proxy = ReflectionUtilities.newProxy(new HybridConnectionHandler(conn, ejbContext));
                success = true;
                return (Connection) proxy;
            }

            // Obtain the user transaction from the EJB context or from JNDI.
            UserTransaction txn = null;
            // A bean-managed EJB context supplies its own user transaction, so no JNDI lookup is
            // needed.
            if (ejbContext != null)
                txn = ejbContext.getUserTransaction();
            else {
                String jndiName = this.jndiName;
                // Only the single-name constructor leaves jndiName null; then the default user
                // transaction name is looked up.
                if (jndiName == null)
                    jndiName = TransactionUtilities.getUserTransactionJNDIName();

                Context context = getJNDIContext();
                try {
                    txn = ((UserTransaction) context.lookup(jndiName));
                } finally {
                    NamingUtilities.close(context);
                }
            }

            // Begin a transaction before obtaining the connection.
            TransactionGuard txnGuard = new TransactionGuard(txn);
            // Begun before the connection is obtained, so the connection is opened inside it; the
            // handler then sees it begun and does not begin again.
            txnGuard.begin();

            try {
                conn = super.getConnection();
            } catch (SQLException e) {
                if (txnGuard.isInitiator()) {
                    try {
                        txn.rollback();
                    } catch (Exception re) {
                        ExceptionUtilities.printStackTrace(re);
                    }
                }
                throw e;
            }

            // Now wrap the connection.
            Proxy proxy = ReflectionUtilities.newProxy(new HybridConnectionHandler(conn, txnGuard));

            // Mark success.
            success = true;

            return (Connection) proxy;
            
        } catch (SQLException e) {
            // SQLExceptions pass through unchanged; anything else is printed and converted to its
            // text.
            throw e;
        } catch (Exception e) {
            ExceptionUtilities.printStackTrace(e);
            throw new SQLException(e.toString());
        } finally {
            // Closes the raw connection whenever no proxy was handed back; a null connection is
            // passed when it was never obtained.
            if (!success)
                SQLUtilities.close(conn);
        }
    }
}
