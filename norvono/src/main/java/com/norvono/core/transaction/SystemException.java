package com.norvono.core.transaction;

/**
 * Unchecked counterpart of {@link javax.transaction.SystemException}: the transaction manager met an unexpected error.
 */
public class SystemException extends RuntimeException
{
	public SystemException( Throwable cause )
	{
		super( cause );
	}
}
