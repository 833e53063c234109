package com.norvono.core.transaction;

import com.norvono.core.CoreUtilities;

import java.util.logging.Logger;

import javax.transaction.Status;
import javax.transaction.UserTransaction;

/**
 * This class is used to handle JTA related transactions.  Whenever you are
 * adding code that will participate in a transaction, you should wrap the
 * entire sequence of JTA steps (get XA resource factory, get connection, use
 * connection, etc.) in a JTA transaction.
 * <p>
 * To ensure the transaction starts and ends properly, you should code the
 * following pattern:
 *
 * <code>
 *   TransactionGuard txGuard = new TransactionGuard( userTxn );
 *   try
 *   {
 *       txGuard.begin();
 *       // do stuff in transaction
 *   }
 *   catch ( <exceptions> )
 *   {
 *       // handle exceptions, etc.
 *   }
 *   finally
 *   {
 *       if ( txGuard != null  &&  txGuard.isBegun() == true )
 *       {
 *           txGuard.end();
 *       }
 *   }
 * </code>
 *
 * <p>
 * The Java EE transaction system is amply documented and will provide
 * more information about behaviour.  If the interface spec references the
 * transaction in the form "Tx" then it refers to the <strong>stack finest
 * transaction</strong> -- the most inner transaction.  If the interface spec
 * references the transaction in the form "tx" then it refers to the actual
 * transaction object created when {@code UserTransaction.begin()} is called.
 * The confusing part is the stack-finess transaction may simply be an object
 * whose {@code begin()} and {@code commit()} methods do nothing -- to mask
 * their effect.  So the critical point to remember is to only call a method once
 * when it is allowed to affect the actual transaction hence the stack-finest
 * transaction, and not nested transactions.
 *
 */
public class TransactionGuard
	implements Status, TransactionResult.Constants
{
	//
	// Members...
	//

	/**
	 * The logger used to log information.
	 */
	private static final Logger LOGGER =
		CoreUtilities.getLogger( TransactionGuard.class );

	/** The transaction entity. */
	private UserTransaction userTxn;

	/** Indicates whether a transaction began in this stack frame. */
	private boolean created;

	/** Indicates whether {@code begin()} has been called successfully. */
	private boolean begun;

	//
	// Constructors & Finalizer...
	//

	/**
	 * Constructs a new instance of this class for the given
	 * {@code UserTransaction}.
	 * @param userTxn the {@code UserTransaction} entity.
	 * @throws NullPointerException if {@code userTxn} is {@code null}.
	 */
	 public TransactionGuard( UserTransaction userTxn )
		 throws NullPointerException
	 {
		 // Every method calls userTxn, so a guard without one is refused here.
		 if ( userTxn == null )
		 {
			 throw new NullPointerException(
				 "The specified transaction may not be null."
			 );
		 }
		 this.userTxn = userTxn;
		 this.begun = false;
		 this.created = false;
	}

	//
	// Public methods...
	//

	/**
	 * This method is used to start the sequence of events, usually near the
	 * beginning of service method, particularly if the code needs to gain a
	 * connection to call a procedure, trigger an action or otherwise make
	 * an action that requires atomicity.  The {@code isInitiator()} method
	 * returns a value indicating whether this {@code begin()} call actually
	 * started the transaction.
	 * @throws IllegalStateException if the transaction has already been begun.
	 * @throws SystemException if a system related exception occurs.
	 */
	public void begin()
		throws IllegalStateException, SystemException
	{
		// begun is reset only by an end() that finishes the transaction. After an end() that fails
		// and leaves it open, begin() keeps throwing.
		if ( begun == true )
		{
			throw new IllegalStateException(
				"This method may not be called more than once successfully"
				+ " without first calling the 'end()' method."
			);
		}
		try
		{
			// The status is read first, so a transaction is started only when none exists.
			// Otherwise this guard joins the existing one and never owns it.
			int status = userTxn.getStatus();
			LOGGER.fine( "Beginning transactiong guard..." );
			if ( status == STATUS_NO_TRANSACTION )
			{
				LOGGER.finer( "There is no transaction, so we will start one." );
				// created is set only after begin() returns. A failing begin() leaves both flags
				// false.
				userTxn.begin();
				created = true;
			}
			else
			{
				LOGGER.finer(
					"Somebody else started the transaction."
					+ "  status=[ " + status + " ]"
				);
				created = false;
			}
			LOGGER.fine( "Transaction guard has begun." );
			// begun is set last, so any exception above leaves the guard unbegun, and the caller's
			// finally block skips end().
			begun = true;
		}
		catch ( javax.transaction.NotSupportedException e )
		{
			// Should never occur, since we only start a transaction when
			// there is none...
			throw new NotSupportedException(
				"This exception should never have occurred since we will"
				+ " only start a transaction if one has not already been"
				+ " created.",
				e
			);
		}
		catch ( javax.transaction.SystemException e )
		{
			throw new SystemException( e );
		}
	}

	/**
	 * Method returns a value indicating whether this class object has called
	 * {@code begin()}.  Usually, the sequence is:
	 * <ol>
	 * <li>Call {@code begin()}.</li>
	 * <li>[calls to other methods or modules while still "in" the transaction.</li>
	 * <li>Call {@code end()}.</li>
	 * </ol>
	 *
	 * @return a value indicating whether this class object has called
	 * begin().
	 */
	public boolean isBegun()
	{
		return( this.begun );
	}

	/**
	 * This method returns {@code true} if this class created the actual
	 * transaction and {@code false} if somebody else created the transaction
	 * and thus "owns" it.
	 * @return {@code true} if this class created the actual
	 * transaction and {@code false} if somebody else created the transaction
	 * and thus "owns" it.
	 */
	public boolean isInitiator()
	{
		return( this.created );
	}

	/**
	 * Method sets the transaction to rollback only if the current transaction
	 * status is {@code STATUS_ACTIVE} (or any status not handled below);
	 * for {@code STATUS_MARKED_ROLLBACK}, {@code STATUS_ROLLEDBACK},
	 * {@code STATUS_ROLLING_BACK} and {@code STATUS_NO_TRANSACTION}
	 * a no-operation takes place.  Hence it is legal to call this method in
	 * several circumstances, because the {@code end()} method will take
	 * care of the actual rollback when the appropriate {@code UserTransaction}
	 * entity is encountered.
	 * @throws IllegalStateException if the transaction has not been started.
	 * @throws IllegalStateException if the transaction has already initiated
	 * its commit protocol (e.g., STATUS_COMMITING, etc.).
	 * @throws SystemException if a system related exception occurs.
	 */
	public void setRollbackOnly()
		throws IllegalStateException, SystemException
	{
		if ( begun == false )
		{
			throw new IllegalStateException(
				"You must first call the begin() method."
			);
		}
		try
		{
			int currentStatus = userTxn.getStatus();
			LOGGER.fine( "Transaction status = " + currentStatus );
			// If no transaction exists or it is already being rolled back, nothing is done. Once
			// commit processing has started, marking is refused. Any other status, including
			// STATUS_ACTIVE, is marked.
			switch ( currentStatus )
			{
				case STATUS_MARKED_ROLLBACK:
				case STATUS_ROLLEDBACK:
				case STATUS_NO_TRANSACTION:
				case STATUS_ROLLING_BACK:
					LOGGER.finer(
						"Skipping 'rollback-only' setting because of current"
						+ " transaction status."
						+ "  status=[ " + currentStatus + " ]"
					);
					break;

				case STATUS_PREPARED:
				case STATUS_COMMITTED:
				case STATUS_PREPARING:
				case STATUS_COMMITTING:
					throw new IllegalStateException(
						"The transaction has already initiated the sequence"
						+ " for commit.  It is either committed, comitting,"
						+ " prepared, or preparing."
						+ "  currentStatus=[ " + currentStatus + " ]"
					);

				case STATUS_UNKNOWN:
					throw new IllegalStateException(
						"The transaction is in an unknown state."
					);

				default:
					// This only marks the transaction. end() performs the rollback, and only in
					// the guard that created it.
					userTxn.setRollbackOnly();
					break;
			}
		}
		catch ( javax.transaction.SystemException e )
		{
			throw new SystemException( e );
		}
	}

	/**
	 * When the transaction ends, this method should be called to actually
	 * complete the transaction.  Only the creator of the transaction
	 * should call this method.  This can be figured out by looking at the
	 * state of the transaction -- what it was at the beginning versus the
	 * end.  Also {@link #isInitiator()} may be called
	 * to figure out this state. A status of {@code TransactionResult} is
	 * returned indicating what this method did.
	 * <p>
	 * In order for all the other users or "nested-clients" of the transaction
	 * to work consistently, they must all be able to call {@code setRollbackOnly()}.
	 * These {@code setRollbackOnly()} calls must not throw an exception if the
	 * transaction has been subsequently marked for rollback.  This is because
	 * a transaction steps through a series of statuses.  Initially,
	 * it may be started and then other users may immediately mark it for
	 * rollback (mark, not actually execute the rollback).  Then conceivably
	 * more users may also indicate rollback.  So it must be legal to mark the
	 * transaction for rollback only when it is not yet at the prepare stage
	 * (or when it is actually doing the rollback).
	 *
	 *
	 * @return a transaction result value indicating what action took place.
	 * This value is usually for information only.
	 * <ul>
	 * <li>If the current transaction has been created by this entity, it will
	 * be ended (committed or rolled back as instructed).</li>
	 * <li>If there is no active transaction, this method does nothing.</li>
	 * <li>If the current transaction was started by an entity other than this
	 * one, then do nothing, because some higher entity owns the transaction
	 * and will shutdown the transaction on its own.</li>
	 * </ul>
	 * @throws IllegalStateException if the transaction marked by {@code status}
	 * is {@code STATUS_UNKNOWN} or if the transaction was created here and is
	 * in any state other than active or marked for rollback, indicating
	 * someone else ended the transaction.
	 * @throws RollbackException if the transaction is to be rolled back.
	 * @throws HeuristicMixedException if a heuristic decision was made by the
	 * transaction monitor and either some updates were committed and others
	 * rolled back, or the outcome of the transaction is unknown and probably
	 * mixed.
	 * @throws HeuristicRollbackException if a heuristic decision was made by
	 * the transaction monitor and the transaction was rolled back.
	 * @throws SystemException if a system related exception occurs.
	 * @throws SecurityException if a security related exception occurs.
	 */
	public TransactionResult end()
		throws IllegalStateException, RollbackException,
			HeuristicRollbackException, HeuristicMixedException,
			SystemException, SecurityException
	{
		boolean done = false;

		try
		{
			// All decisions below use this single status reading.
			int status = userTxn.getStatus();
			LOGGER.fine( "Ending transaction.  status=[ " + status + " ]" );
			// A creator must find ACTIVE or MARKED_ROLLBACK. Any other status, including no
			// transaction, throws, so only a non-creator reaches the NO_TRANSACTION return.
			if ( created == true )
			{
				switch ( status )
				{
					// Active & marked for rollback seem ok at this point...

					case STATUS_ACTIVE:
					case STATUS_MARKED_ROLLBACK:

						LOGGER.fine(
							"All seems well since the transaction is an active"
							+ " or marked-rollback state."
							+ "  status=[ " + status + " ]"
						);
						break;

					// Unknown state or other sates indicating someone else
					// rolled back or did something -- none of these are
					// valid states if we created the transaction...

					case STATUS_UNKNOWN:
						throw new IllegalStateException(
							"The transaction is in an unknown state."
						);

					default:
						// Someone else messed with the transaction, it is
						// corrupt or inconsistent at this point...
						throw new IllegalStateException(
							"The transaction was ended by another stack frame,"
							+ " but was started in this stack frame.  This should"
							+ " not be allowed.  The child stack frame should"
							+ " have deferred to this stack frame."
						);
				}
			}

			// If there is no transaction...
			if ( status == STATUS_NO_TRANSACTION )
			{
				LOGGER.finer(
					"Apparently there is no transaction -- nothing to end,"
					+ " so do nothing."
				);
				done = true;
				return( NO_TRANSACTION );
			}

			// If there is a transaction, but not created here...
			else if ( !created )
			{
				// Somebody else created the transaction, so we don't call
				// commit and let the "up-stream" transaction author actually
				// commit or rollback...
				LOGGER.finer(
					"We didn't start the transaction, so we defer ending"
					+ " it..."
				);
				// Flags are reset for a non-creator too, so the same guard can begin again.
				done = true;
				return( DEFERRED );
			}
			else if (  status == Status.STATUS_MARKED_ROLLBACK  )
			{
				// It was marked for rollback, so rollback it...
				LOGGER.finer(
					"The transaction is marked for rollback, so rollback..."
				);
				// Only the guard that created the transaction rolls it back.
				userTxn.rollback();
				LOGGER.finer(
					"Rolled back the transaction."
				);
				done = true;
				return( ROLLED_BACK );
			}
			else
			{
				// It wasn't marked for rollback, so try to commit...
				LOGGER.finer(
					"The transaction is NOT marked for rollback, so commit..."
				);
				// commit() may throw RollbackException or a heuristic exception. The transaction
				// is then finished, so the flags are reset.
				userTxn.commit();
				done = true;
				LOGGER.finer(
					"Committed the transaction."
				);
				return( COMMITTED );
			}
		}
		catch ( IllegalStateException e )
		{
			// On other failures both flags stay as they were, so isBegun() still reports true.
			done = false;
			throw e;
		}
		catch ( SecurityException e )
		{
			done = false;
			throw e;
		}
		catch ( javax.transaction.SystemException e )
		{
			done = false;
			throw new SystemException( e );
		}
		catch ( javax.transaction.RollbackException e )
		{
			done = true;
			throw new RollbackException( e );
		}
		catch ( javax.transaction.HeuristicRollbackException e )
		{
			done = true;
			throw new HeuristicRollbackException( e );
		}
		catch ( javax.transaction.HeuristicMixedException e )
		{
			done = true;
			throw new HeuristicMixedException( e );
		}
		finally
		{
			// Resetting only when the transaction is finished means a failed end() that left it
			// open must be followed by another end() before begin() can be called again.
			if ( done )
			{
				// A finished transaction should reset flags, but other
				// exceptions should not...
				this.created = false;
				this.begun = false;
			}
		}
	}

}
