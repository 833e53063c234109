package com.norvono.core.security.policy;

import java.security.Permission;
import java.security.Principal;

import javax.security.auth.Subject;

/**
 * Decides whether a subject or principal holds a permission.
 */
public interface SecurityPolicy
{
	/**
	 * @throws NullPointerException if either parameter is null.
	 */
	public boolean checkPermission( Subject subject, Permission permission )
		throws NullPointerException;

	/**
	 * @throws NullPointerException if either parameter is null.
	 */
	public boolean checkPermission( Principal principal, Permission permission )
		throws NullPointerException;
}
