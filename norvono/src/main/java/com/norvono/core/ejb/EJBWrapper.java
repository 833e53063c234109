package com.norvono.core.ejb;

/**
 * A wrapper that hides whether it holds a local or a remote EJB reference.
 */
public interface EJBWrapper
{
	/**
	 * @return the wrapped local or remote EJB reference.
	 */
	public Object getEJB();

	/**
	 * Removes the wrapped EJB instance.
	 */
	public void removeEJB() throws Exception;
}
