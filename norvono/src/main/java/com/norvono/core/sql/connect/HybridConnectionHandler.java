package com.norvono.core.sql.connect;

import com.norvono.core.exception.ExceptionUtilities;
import com.norvono.core.reflect.GenericInvocationHandler;
import com.norvono.core.sql.SQLUtilities;
import com.norvono.core.transaction.TransactionGuard;
import com.norvono.core.transaction.TransactionResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;

import javax.ejb.EJBContext;

/**
 * A ConnectionHandler that causes a begin to be called on a
 * TransactionGuard immediately and when commit or rollback is called a commit
 * or rollback is actually called on the transation and the connection is begun
 * again.
 * <p>
 * The closed flag is used to indicate if the proxy is actually closed.
 */
class HybridConnectionHandler
    extends GenericInvocationHandler
    implements TransactionResult.Constants
{
    /**
     * The associated guard. May be null if an EJB context was supplied.
     */
    private TransactionGuard txnGuard;

    /**
     * The associated context. May be null if no EJB context was supplied.
     */
    private EJBContext ejbContext;

    /**
     * Flag indicating that the connection is closed.
     */
    private boolean closed;

    /**
     * Creates an instance of HybridConnectionHandler.
     *
     * @param conn    The connection to wrap.
     * @param txnGuard The guard to use during management.
     * @throws NullPointerException Thrown if either the connection or guard is null.
     */
    HybridConnectionHandler(Connection conn, TransactionGuard txnGuard)
        throws NullPointerException
    {
        // super runs before the guard check, as Java requires.
        super(conn);
        if (txnGuard == null)
            throw new NullPointerException("The specified transaction guard cannot be null.");

        this.txnGuard = txnGuard;
        closed = false;
        this.ejbContext = null;

        // Begins only if not already begun; HybridConnector passes a guard it has already begun.
        if (!txnGuard.isBegun())
            txnGuard.begin();
    }

    /**
     * Creates an instance of HybridConnectionHandler without using a TransactionGuard.
     *
     * @param conn    The connection to wrap.
     * @param ctx     The context to use during management.
     * @throws NullPointerException Thrown if either the connection or context is null.
     */
    HybridConnectionHandler(Connection conn, EJBContext ctx)
        throws NullPointerException
    {
        // The EJB context branch has no guard, so commit does nothing and rollback only marks the
        // context.
        super(conn);
        if (ctx == null)
            throw new NullPointerException("The specified EJB context cannot be null.");

        this.ejbContext = ctx;
        closed = false;
        this.txnGuard = null;
    }

    /**
     * Overridden to check the method to see if it maps to a Connection method.
     * If so we defer the check for closure until actually executing the method.
     */
    public Object invoke(Object proxy, Method method, Object[] args)
        throws Throwable
    {
        // For methods from Connection we completely intercept the call.
        // But for those from the super interfaces just perform the default handling
        if (getMappedMethod(method) == null)
            assertOpen();

        // Methods mapped to a do_ method run their own closed check, which lets isClosed and close
        // still be called after closing; all other methods were checked above.
        return super.invoke(proxy, method, args);
    }

    /**
     * Template method that must be implemented to perform the actual invocation of the method on the object.
     */
    protected Object doInvoke(Method m, Object backingObj, Object[] args)
        throws InvocationTargetException, IllegalAccessException
    {
        return m.invoke(backingObj, args);
    }

    /**
     * Asserts that the connection has not been closed.
     *
     * @throws SQLException Thrown if the connection has been closed.
     */
    protected void assertOpen()
        throws SQLException
    {
        if (closed)
            throw new SQLException("The connection is already closed.");
    }

    /**
     * @see Connection#getAutoCommit()
     */
    protected boolean do_getAutoCommit(Proxy po)
        throws SQLException
    {
        assertOpen();
        // Always false: commits go through the transaction, never through auto-commit.
        return false;
    }

    /**
     * @see Connection#setAutoCommit(boolean)
     */
    protected void do_setAutoCommit(Proxy po, boolean autoCommit)
        throws SQLException
    {
        assertOpen();

        // Setting false is accepted and does nothing; true would bypass the transaction and is
        // refused.
        if (autoCommit)
            throw new SQLException("Cannot set for auto-commit since we are working with the" +
                                   "transaction manager.");
    }

    /**
     * @see Connection#commit()
     */
    protected void do_commit(Proxy po)
        throws SQLException
    {
        assertOpen();
        try {
            // With an EJB context commit does nothing. With a guard the current transaction is
            // ended and a new one begun, so the connection stays inside a transaction.
            if (txnGuard != null) {
                txnGuard.end();
                txnGuard.begin();
            }
        } catch (Exception e) {
            // Only the exception's text goes into the SQLException; its stack trace is printed
            // here.
            ExceptionUtilities.printStackTrace(e);
            throw new SQLException(e.toString());
        }
    }

    /**
     * @see Connection#rollback()
     */
    protected void do_rollback(Proxy po)
        throws SQLException
    {
        assertOpen();
        try {
            if (txnGuard != null) {
                // The guard is marked rollback-only before it is ended, then a fresh transaction
                // is begun as in commit.
                txnGuard.setRollbackOnly();
                txnGuard.end();
                txnGuard.begin();
            } else {
                // With an EJB context the transaction is only marked; no new transaction is begun.
                ejbContext.setRollbackOnly();
            }
        } catch (Exception e) {
            ExceptionUtilities.printStackTrace(e);
            throw new SQLException(e.toString());
        }
    }

    /**
     * @see Connection#rollback(Savepoint)
     */
    protected void do_rollback(Proxy po, Savepoint s)
        throws SQLException
    {
        // Unfortunately there is no support for save points on transaction managers without the use of
        // nested transactions....and since we don't always know what underlying resources are supporting
        // the transaction managers we must assume that savepoints are not supported.
        throw new SQLException("Save points are not supported through JTA without nested " +
                               "transactions and we do not rely no providers supporting nested " +
                               "transactions.");
    }

    /**
     * @see Connection#setSavepoint()
     */
    protected void do_setSavepoint(Proxy po)
        throws SQLException
    {
        // Unfortunately there is no support for save points on transaction managers without the use of
        // nested transactions....and since we don't always know what underlying resources are supporting
        // the transaction managers we must assume that savepoints are not supported.
        throw new SQLException("Save points are not supported through JTA without nested " +
                               "transactions and we do not rely no providers supporting nested " +
                               "transactions.");
    }

    /**
     * @see Connection#setSavepoint(String)
     */
    protected void do_setSavepoint(Proxy po, String s)
        throws SQLException
    {
        // Unfortunately there is no support for save points on transaction managers without the use of
        // nested transactions....and since we don't always know what underlying resources are supporting
        // the transaction managers we must assume that savepoints are not supported.
        throw new SQLException("Save points are not supported through JTA without nested " +
                               "transactions and we do not rely no providers supporting nested " +
                               "transactions.");
    }

    /**
     * @see Connection#releaseSavepoint(Savepoint)
     */
    protected void do_releaseSavepoint(Proxy po, Savepoint s)
        throws SQLException
    {
        // Unfortunately there is no support for save points on transaction managers without the use of
        // nested transactions....and since we don't always know what underlying resources are supporting
        // the transaction managers we must assume that savepoints are not supported.
        throw new SQLException("Save points are not supported through JTA without nested " +
                               "transactions and we do not rely no providers supporting nested " +
                               "transactions.");
    }

    /**
     * @see Connection#isClosed()
     */
    protected boolean do_isClosed(Proxy po)
    {
        return closed;
    }

    /**
     * @see Connection#close()
     */
    protected void do_close(Proxy po)
        throws SQLException
    {
        try {
            // A second close does nothing.
            if (closed)
                return;

            // Immediately release resources.
            SQLUtilities.close((Connection) getBackingObject());

            // Finally end the transaction.
            if (txnGuard != null && txnGuard.isBegun())
                txnGuard.end();

        } catch (Exception e) {
            ExceptionUtilities.printStackTrace(e);
            throw new SQLException(e.toString());
        } finally {
            // Set even when closing fails, so a failed close cannot be retried through this proxy.
            closed = true;
        }
    }
}
