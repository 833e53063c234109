package com.norvono.core.transaction;

/**
 * Unchecked counterpart of {@link javax.transaction.RollbackException}: the transaction was rolled back instead of committed.
 */
public class RollbackException extends RuntimeException
{
	public RollbackException( Throwable cause )
	{
		super( cause );
	}
}
