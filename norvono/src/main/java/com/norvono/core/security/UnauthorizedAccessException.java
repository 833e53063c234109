package com.norvono.core.security;

/**
 * Thrown when a caller fails an access check, e.g. presents a security token that does not match.
 */
public class UnauthorizedAccessException extends SecurityException
{
	public UnauthorizedAccessException( String message )
	{
		super( message );
	}
}
