package com.norvono.core.transaction;

/**
 * Unchecked counterpart of {@link javax.transaction.HeuristicMixedException}: a heuristic decision committed some updates and rolled back others.
 */
public class HeuristicMixedException extends RuntimeException
{
	public HeuristicMixedException( Throwable cause )
	{
		super( cause );
	}
}
