package com.norvono.core.security;

import com.norvono.core.security.auth.LoginCredentials;

import java.util.Map;

/**
 * The identity of the user a piece of work runs for: a primary user name, login credentials per
 * domain (realm) and named attributes.
 */
public interface UserContext
{
	/**
	 * @return the primary user's login name; may be null.
	 */
	public String getPrimaryUserName();

	/**
	 * @return the credentials for the named domain, or null if there are none.
	 * @throws NullPointerException if domainName is null.
	 */
	public LoginCredentials getLoginCredentials( String domainName )
		throws NullPointerException;

	/**
	 * @return the named attribute, or null if there is none.
	 * @throws NullPointerException if name is null.
	 */
	public Object getAttribute( String name )
		throws NullPointerException;

	/**
	 * @return a read-only map of all attributes.
	 */
	public Map getAttributes();
}
