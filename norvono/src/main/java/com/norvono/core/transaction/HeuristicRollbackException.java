package com.norvono.core.transaction;

/**
 * Unchecked counterpart of {@link javax.transaction.HeuristicRollbackException}: a heuristic decision rolled the transaction back.
 */
public class HeuristicRollbackException extends RuntimeException
{
	public HeuristicRollbackException( Throwable cause )
	{
		super( cause );
	}
}
