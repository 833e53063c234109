/*
 * Keeps the current thread's HttpSession in a ThreadLocal next to a SecurityToken. setSession
 * stores both and hands the token back, and clearSession empties both only after
 * SecurityToken.verify has accepted the caller's token against the stored one. Both are
 * package-private and must be used in pairs: a second setSession before clearing throws
 * IllegalStateException.
 */
package com.norvono.core.web;

import com.norvono.core.security.SecurityToken;
import com.norvono.core.security.UnauthorizedAccessException;

import javax.servlet.http.HttpSession;

public final class CurrentHTTPSession
{
    private static  ThreadLocal     httpSession     = new ThreadLocal( ) ;
    private static  ThreadLocal     securityToken   = new ThreadLocal( ) ;

    private CurrentHTTPSession( )
    {
        super( ) ;
    }

    public static HttpSession getSession( )
    {
        return (HttpSession)httpSession.get( ) ;
    }

    
    static SecurityToken setSession( final HttpSession theSession )
        throws IllegalStateException
    {
        if ( httpSession.get( ) != null )
        {
            throw new IllegalStateException
            (
                "This thread's current session must be cleared before setting a new one: "
                + httpSession.get( )
            ) ;
        }

        httpSession.set( theSession ) ;
        
        final SecurityToken     token   = new SecurityToken( false ) ;

        securityToken.set( token ) ;
        
        return token ;
    }

    static void clearSession( final SecurityToken theToken )
        throws UnauthorizedAccessException
    {
        SecurityToken       activeToken     = (SecurityToken)securityToken.get( ) ;
        
        /*
         *  Ensure the caller is not trying to reset the session state using an unauthorized token.
         */
        SecurityToken.verify( activeToken, theToken ) ;

        // Both slots are nulled together, so the thread can accept the next setSession.
        httpSession.set( null ) ;
        securityToken.set( null ) ;
    }
}
