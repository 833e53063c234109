/*
 * Returns the shared thread-local UserContext proxy only when a context is bound for the calling
 * thread, and finds a UserContext among a Subject's public credentials, with null for a null
 * subject or none found.
 */
package com.norvono.core.security;

import com.norvono.core.reflect.ReflectionUtilities;

import java.util.Set;

import javax.security.auth.Subject;

//IMPLNOTE: We are using a thread-local context.
public final class SecurityUtilities
{
	public static final UserContext CURRENT_USER_CONTEXT =
		(UserContext)ReflectionUtilities.newThreadLocalProxy( UserContext.class );

	private SecurityUtilities()
	{
	}

	public static UserContext getUserContext( Subject subject )
	{
		if( subject == null )
		{
			return null;
		}

		Set contexts = subject.getPublicCredentials( UserContext.class );
		if( contexts.size() == 0 )
		{
			return null;
		}

		// With several such credentials, the set's iterator decides which one is returned.
		return (UserContext)contexts.iterator().next();
	}

	public static UserContext getCurrentUserContext()
	{
		if( ReflectionUtilities.isThreadLocalBound( CURRENT_USER_CONTEXT ) )
		{
			return CURRENT_USER_CONTEXT;
		}
		else
		{
			return null;
		}
	}
}
