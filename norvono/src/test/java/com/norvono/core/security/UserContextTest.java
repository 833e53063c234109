/*
 * Tests the current-user context. A frozen SimpleUserContext holding login credentials is bound to
 * the SecurityUtilities.CURRENT_USER_CONTEXT thread-local, read back, and unbound only with the
 * token that the bind returned. It also checks finding the context among a Subject's public
 * credentials, that a frozen context refuses changes, and that SecurityToken.verify accepts only
 * matching tokens.
 */
package com.norvono.core.security;

import static org.junit.Assert.*;

import com.norvono.core.reflect.ReflectionUtilities;
import com.norvono.core.security.auth.LoginCredentials;
import com.norvono.core.security.auth.SimpleLoginCredentials;

import javax.security.auth.Subject;

import org.junit.Test;

public class UserContextTest
{
    @Test
    public void currentUserContextCarriesCredentialsWithTheirPasswordEncrypted()
    {
        SimpleUserContext context = new SimpleUserContext( "scott" );
        context.setLoginCredentials( "db", new SimpleLoginCredentials( "dbuser", "tiger".toCharArray() ) );
        // After freeze, setAttribute throws IllegalStateException, as checked at the end of this
        // test.
        context.freeze();

        assertNull( SecurityUtilities.getCurrentUserContext() );
        // The returned token is what unbinding needs.
        SecurityToken token = ReflectionUtilities.bindThreadLocal( SecurityUtilities.CURRENT_USER_CONTEXT, context );
        try
        {
            UserContext current = SecurityUtilities.getCurrentUserContext();
            assertEquals( "scott", current.getPrimaryUserName() );
            LoginCredentials credentials = current.getLoginCredentials( "db" );
            assertEquals( "dbuser", credentials.getUserName() );
            // The stored password is encrypted, and TransientCipher.decryptText64 recovers the
            // original "tiger".
            assertFalse( credentials.getEncryptedPassword().contains( "tiger" ) );
            assertEquals( "tiger", new String( TransientCipher.decryptText64( credentials.getEncryptedPassword() ) ) );
            assertNull( current.getLoginCredentials( "ldap" ) );
            try
            {
                // A freshly made token does not match, so the unbind is refused and the binding
                // stays.
                ReflectionUtilities.unbindThreadLocal( SecurityUtilities.CURRENT_USER_CONTEXT, new SecurityToken() );
                fail( "binding removed with a wrong token" );
            }
            catch ( UnauthorizedAccessException expected )
            {
            }
            assertEquals( "scott", SecurityUtilities.getCurrentUserContext().getPrimaryUserName() );
        }
        finally
        {
            // Unbinding in finally, so that later tests on this thread do not see the context even
            // if an assertion fails.
            ReflectionUtilities.unbindThreadLocal( SecurityUtilities.CURRENT_USER_CONTEXT, token );
        }
        assertNull( SecurityUtilities.getCurrentUserContext() );

        Subject subject = new Subject();
        subject.getPublicCredentials().add( context );
        // The context is found among the Subject's public credentials.
        assertSame( context, SecurityUtilities.getUserContext( subject ) );
        try
        {
            context.setAttribute( "late", "value" );
            fail( "frozen context accepted a change" );
        }
        catch ( IllegalStateException expected )
        {
        }
    }

    @Test
    public void securityTokenVerifyAcceptsOnlyMatchingTokens()
    {
        SecurityToken token = new SecurityToken();
        // A token verifies against itself.
        SecurityToken.verify( token, token );
        // Refused: two distinct tokens, a token against null, and two tokens that were each made
        // separately with false.
        SecurityToken[][] denied = {
            { token, new SecurityToken() },
            { token, null },
            { new SecurityToken( false ), new SecurityToken( false ) } };
        for ( SecurityToken[] pair : denied )
        {
            try
            {
                SecurityToken.verify( pair[0], pair[1] );
                fail( "tokens should not match" );
            }
            catch ( UnauthorizedAccessException expected )
            {
            }
        }
    }
}
