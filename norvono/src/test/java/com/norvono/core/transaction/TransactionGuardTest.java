/*
 * Checks TransactionGuard against an in-memory UserTransaction that only keeps a status and counts
 * commits and rollbacks. A guard that begins the transaction ends it by commit, or by rollback
 * after setRollbackOnly; a second guard begun while the transaction is active defers to the first.
 * A failed commit is reported as an unchecked RollbackException and still leaves the guard ended,
 * and begin twice without end is refused.
 */
package com.norvono.core.transaction;

import static org.junit.Assert.*;

import javax.transaction.Status;
import javax.transaction.UserTransaction;

import org.junit.Test;

public class TransactionGuardTest
{
    /** Keeps the status of one transaction; commit can be made to fail. */
    static class RecordingUserTransaction implements UserTransaction
    {
        /**
         * Starts with no transaction, so the first guard to begin on it sees no active transaction
         * and becomes the initiator.
         */
        int status = Status.STATUS_NO_TRANSACTION;
        int commits;
        int rollbacks;
        /**
         * Set by a test to make the next commit fail.
         */
        boolean failCommit;

        public void begin()
        {
            status = Status.STATUS_ACTIVE;
        }

        public void commit() throws javax.transaction.RollbackException
        {
            if ( failCommit )
            {
                // Marks the transaction rolled back and throws the checked javax exception without
                // counting a commit.
                status = Status.STATUS_ROLLEDBACK;
                throw new javax.transaction.RollbackException( "rolled back at commit" );
            }
            commits++;
            // Returning to no transaction lets a later begin start a new one.
            status = Status.STATUS_NO_TRANSACTION;
        }

        public void rollback()
        {
            rollbacks++;
            status = Status.STATUS_NO_TRANSACTION;
        }

        public void setRollbackOnly()
        {
            status = Status.STATUS_MARKED_ROLLBACK;
        }

        public int getStatus()
        {
            return status;
        }

        public void setTransactionTimeout( int seconds )
        {
        }
    }

    @Test
    public void guardCommitsOrRollsBackTheTransactionItBegan()
    {
        RecordingUserTransaction txn = new RecordingUserTransaction();
        TransactionGuard guard = new TransactionGuard( txn );
        guard.begin();
        assertTrue( guard.isInitiator() );
        // The initiating guard commits once and is no longer begun afterwards.
        assertSame( TransactionResult.COMMITTED, guard.end() );
        assertEquals( 1, txn.commits );
        assertFalse( guard.isBegun() );

        guard.begin();
        guard.setRollbackOnly();
        // Calling setRollbackOnly a second time changes nothing: end rolls back exactly once and
        // the commit count stays at 1.
        guard.setRollbackOnly();
        assertSame( TransactionResult.ROLLED_BACK, guard.end() );
        assertEquals( 1, txn.rollbacks );
        assertEquals( 1, txn.commits );
    }

    @Test
    public void nestedGuardDefersAndFailuresSurfaceAsUncheckedExceptions()
    {
        RecordingUserTransaction txn = new RecordingUserTransaction();
        TransactionGuard outer = new TransactionGuard( txn );
        outer.begin();
        TransactionGuard inner = new TransactionGuard( txn );
        inner.begin();
        // The inner guard began while the outer one's transaction was active, so it is not the
        // initiator and its end commits nothing.
        assertFalse( inner.isInitiator() );
        assertSame( TransactionResult.DEFERRED, inner.end() );
        assertEquals( 0, txn.commits );

        // Makes the outer guard's commit, the next one, fail.
        txn.failCommit = true;
        try
        {
            // The unqualified RollbackException is this package's exception, unchecked because the
            // method declares no throws; it wraps the javax one as its cause.
            outer.end();
            fail( "failed commit not reported" );
        }
        catch ( RollbackException expected )
        {
            assertTrue( expected.getCause() instanceof javax.transaction.RollbackException );
        }
        // Even a failed end leaves the guard not begun, so it can begin again; begin sets the
        // status back to active.
        assertFalse( outer.isBegun() );
        outer.begin();
        try
        {
            // A second begin on the same guard without an end throws IllegalStateException.
            outer.begin();
            fail( "begin allowed twice without an end" );
        }
        catch ( IllegalStateException expected )
        {
        }
    }
}
