package com.norvono.core.security.auth;

import com.norvono.core.security.TransientCipher;

import java.io.Serializable;

/**
 * Simple login credentials that enable the user name and password to be set and retrieved.  This implementation
 * is serializable.
 */
public class SimpleLoginCredentials implements LoginCredentials, Serializable
{

    private String userName;
    private String encryptedPassword;

/*******************************************************************************
 * Creates an instance of this class for the specified user name and password.
 *
 * @param  userName  the user name.
 * @param  password  the password, which is stored encrypted.
 *
 * @exception  NullPointerException - if the specified user name is <b>null</b>.
 ******************************************************************************/
public SimpleLoginCredentials (String userName, char[] password)
        throws NullPointerException
    {
        // Checked here so that getUserName never returns null. The password gets no such check, so
        // a null password is passed on to TransientCipher as is.
        if (userName == null)
        {
            throw(new NullPointerException (
                    "The specified user name cannot be null."));
        }

        this.userName = userName;
        // The password is encrypted as soon as the object is built and only the encrypted text is
        // kept. The caller's char array is not retained, and serialization writes only the
        // encrypted form.
        this.encryptedPassword = TransientCipher.encryptText64(password);
    }

/*******************************************************************************
 * Returns the user name associated with the login credentials.
 *
 * @return  the user name.
 ******************************************************************************/
@Override
public String getUserName ()
    {
        return(this.userName);
    }

/*******************************************************************************
 * Returns the encrypted password associated with the login credentials.
 *
 * @return  the encrypted password.
 ******************************************************************************/
@Override
public String getEncryptedPassword ()
    {
        return(this.encryptedPassword);
    }

}

/*** end of file ***/
