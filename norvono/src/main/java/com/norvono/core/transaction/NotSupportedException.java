package com.norvono.core.transaction;

/**
 * Unchecked counterpart of {@link javax.transaction.NotSupportedException}: a nested transaction
 * was requested and the transaction manager does not support it.
 */
public class NotSupportedException extends RuntimeException
{
	public NotSupportedException( String message, Throwable cause )
	{
		super( message, cause );
	}
}
