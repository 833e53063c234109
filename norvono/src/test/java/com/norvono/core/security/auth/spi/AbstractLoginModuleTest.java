/*
 * Drives a login module through a real JAAS LoginContext. A configuration built in code names
 * OptionsLoginModule as REQUIRED and gives it user and password options. A scripted callback
 * handler supplies the name and password the module asks for. A good login stores an X500
 * principal, which commit adds to the subject and also hands to addLogoutPrincipal, and the
 * subject's principals must be empty after logout. A wrong password must come out of login as
 * FailedLoginException.
 */
package com.norvono.core.security.auth.spi;

import static org.junit.Assert.*;

import com.norvono.core.security.auth.callback.ScriptedCallbackHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.security.auth.x500.X500Principal;

import org.junit.Test;

public class AbstractLoginModuleTest
{
    /** Checks the scripted name and password against the "user" and "password" options. */
    public static class OptionsLoginModule extends AbstractLoginModule
    {
        /**
         * Set by doLogin, added to the subject by doCommit, and cleared by doAbort or doLogout.
         */
        private X500Principal principal;

        protected void doInitialize()
        {
        }

        protected boolean doLogin() throws LoginException
        {
            NameCallback name = new NameCallback( "User: " );
            PasswordCallback password = new PasswordCallback( "Password: ", false );
            try
            {
                // Both callbacks go to one handle call, so the handler's script must answer the
                // name and then the password. Any failure from the handler is rethrown as a plain
                // LoginException carrying its text.
                getCallbackHandler().handle( new Callback[] { name, password } );
            }
            catch ( Exception e )
            {
                throw new LoginException( e.toString() );
            }
            // Both option values must equal what the handler supplied. With the options scott and
            // tiger, the pair scott and wrong fails here.
            if ( !getOptions().get( "user" ).equals( name.getName() )
                || !getOptions().get( "password" ).equals( new String( password.getPassword() ) ) )
            {
                throw new FailedLoginException( "Bad user name or password." );
            }
            principal = new X500Principal( "CN=" + name.getName() );
            return true;
        }

        protected void doCommit()
        {
            getSubject().getPrincipals().add( principal );
            // doLogout only clears the field and removes nothing from the subject itself. The
            // empty subject the test expects after logout therefore depends on this principal
            // having been given to the base class here.
            addLogoutPrincipal( principal );
        }

        protected void doAbort()
        {
            principal = null;
        }

        protected void doLogout()
        {
            principal = null;
        }
    }

    private static LoginContext login( String user, String password ) throws LoginException
    {
        final Map options = new HashMap();
        options.put( "user", "scott" );
        options.put( "password", "tiger" );
        // Every application name gets the same single REQUIRED entry, so a failure in this module
        // fails the whole login.
        Configuration config = new Configuration()
        {
            public AppConfigurationEntry[] getAppConfigurationEntry( String name )
            {
                return new AppConfigurationEntry[] { new AppConfigurationEntry( OptionsLoginModule.class.getName(),
                    AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Collections.unmodifiableMap( options ) ) };
            }
        };
        // The scripted answers are given in the order doLogin asks for them: the name, then the
        // password.
        ScriptedCallbackHandler handler = new ScriptedCallbackHandler();
        handler.scriptNameCallback( user );
        handler.scriptPasswordCallback( password );
        // The name test only needs to reach the in-code configuration. The module is created from
        // the class name in that entry.
        LoginContext context = new LoginContext( "test", new Subject(), handler, config );
        context.login();
        return context;
    }

    @Test
    public void jaasLoginWithScriptedCallbacksAddsAndLogoutRemovesThePrincipal() throws LoginException
    {
        LoginContext context = login( "scott", "tiger" );
        Subject subject = context.getSubject();
        assertEquals( Collections.singleton( new X500Principal( "CN=scott" ) ), subject.getPrincipals() );
        context.logout();
        assertTrue( subject.getPrincipals().isEmpty() );

        try
        {
            // The password does not match the tiger option, so doLogin throws FailedLoginException
            // and login passes it on to the caller.
            login( "scott", "wrong" );
            fail( "bad password accepted" );
        }
        catch ( FailedLoginException expected )
        {
        }
    }
}
