/*
 * Configures three numbered security policy providers through system properties. It checks that
 * SecurityPolicyFactory.getSecurityPolicy routes each name to the provider whose support pattern
 * matches it. Each property value is a provider class name, a colon, then settings separated by
 * newlines. The user-policy provider takes its policy from an attribute of the user context bound
 * to the current thread, so that part runs between bindThreadLocal and unbindThreadLocal. Without
 * that binding, the supplied default comes back, and a name no provider supports raises
 * IllegalArgumentException.
 */
package com.norvono.core.security.policy;

import static org.junit.Assert.*;

import com.norvono.core.reflect.ReflectionUtilities;
import com.norvono.core.security.SecurityToken;
import com.norvono.core.security.SecurityUtilities;
import com.norvono.core.security.SimpleUserContext;
import com.norvono.core.spi.ServiceProviderPermission;

import java.security.Permission;

import javax.security.auth.Subject;
import javax.security.auth.x500.X500Principal;

import org.junit.Test;

public class SecurityPolicyFactoryTest
{
    private static final String BASE = SecurityPolicyFactory.SECURITY_POLICY_PROVIDER_PROPERTY_BASE;

    @Test
    public void policiesAreFoundByNameThroughConfiguredProviders()
    {
        System.setProperty( "com.norvono.home", "target/no-srd-home" );
        // Names matching open.* get the INSTANCE field of AllAccessPolicy, and closed.* gets that
        // of NoAccessPolicy.
        System.setProperty( BASE + ".1", ReflectionSecurityPolicyProvider.class.getName()
            + ":support.1=open.*\ntarget-class=" + AllAccessPolicy.class.getName() + "\nfield-name=INSTANCE" );
        System.setProperty( BASE + ".2", ReflectionSecurityPolicyProvider.class.getName()
            + ":support.1=closed.*\ntarget-class=" + NoAccessPolicy.class.getName() + "\nfield-name=INSTANCE" );
        // The exclamation mark stands for the part the wildcard matched. So user.active maps to
        // the attribute policy.active, which is the one set below.
        System.setProperty( BASE + ".3", CurrentUserSecurityPolicyProvider.class.getName()
            + ":support.1=user.*\nsubstitute.1=policy.!" );

        X500Principal alice = new X500Principal( "CN=alice" );
        Subject subject = new Subject();
        subject.getPrincipals().add( alice );
        Permission get = new ServiceProviderPermission( "com.acme.db", "get" );

        assertTrue( SecurityPolicyFactory.getSecurityPolicy( "open.web" ).checkPermission( subject, get ) );
        assertFalse( SecurityPolicyFactory.getSecurityPolicy( "closed.web" ).checkPermission( subject, get ) );

        // A user's own policy comes from the current user context attribute the name maps to.
        SimpleSecurityPolicy userPolicy = new SimpleSecurityPolicy();
        userPolicy.grant( alice, new ServiceProviderPermission( "com.acme.*", "reset" ) );
        SimpleUserContext context = new SimpleUserContext( "alice" );
        context.setAttribute( "policy.active", userPolicy );
        // The returned token must be handed back to unbindThreadLocal. The finally block does that
        // even when an assertion fails.
        SecurityToken token = ReflectionUtilities.bindThreadLocal( SecurityUtilities.CURRENT_USER_CONTEXT, context );
        try
        {
            SecurityPolicy policy = SecurityPolicyFactory.getSecurityPolicy( "user.active" );
            assertSame( userPolicy, policy );
            assertTrue( policy.checkPermission( subject, get ) );
            // bob has no grant in the user's policy, so the same permission is refused to him.
            assertFalse( policy.checkPermission( new X500Principal( "CN=bob" ), get ) );
        }
        finally
        {
            ReflectionUtilities.unbindThreadLocal( SecurityUtilities.CURRENT_USER_CONTEXT, token );
        }

        // Without a bound user context, and for names no provider supports, there is no policy.
        assertSame( NoAccessPolicy.INSTANCE,
            SecurityPolicyFactory.getSecurityPolicy( "user.active", NoAccessPolicy.INSTANCE ) );
        try
        {
            // other matches none of open.*, closed.* or user.*.
            SecurityPolicyFactory.getSecurityPolicy( "other" );
            fail( "unknown policy name accepted" );
        }
        catch ( IllegalArgumentException expected )
        {
        }
    }
}
