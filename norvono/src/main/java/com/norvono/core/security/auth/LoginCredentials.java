package com.norvono.core.security.auth;

/**
 * A user name and a password that is only ever handed out encrypted (see
 * {@link com.norvono.core.security.TransientCipher}).
 */
public interface LoginCredentials
{
	public String getUserName();

	public String getEncryptedPassword();
}
