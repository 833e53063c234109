package com.norvono.core.transaction;

/**
 * Transaction helpers.
 */
public final class TransactionUtilities
{
	/**
	 * The JNDI name under which Java EE containers bind the component's UserTransaction.
	 */
	public static final String USER_TRANSACTION_JNDI_NAME = "java:comp/UserTransaction";

	private TransactionUtilities()
	{
	}

	/**
	 * @return the JNDI name of the container's UserTransaction.
	 */
	public static String getUserTransactionJNDIName()
	{
		return USER_TRANSACTION_JNDI_NAME;
	}
}
