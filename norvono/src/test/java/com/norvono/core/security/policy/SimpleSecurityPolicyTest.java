/*
 * Checks the grant and deny rules of SimpleSecurityPolicy for single principals, its grantAll
 * list, and freezing. After freeze, changes fail with IllegalStateException. getView returns a
 * different SecurityPolicy object that still answers checks.
 */
package com.norvono.core.security.policy;

import static org.junit.Assert.*;

import com.norvono.core.spi.ServiceProviderPermission;

import java.security.Principal;

import javax.security.auth.x500.X500Principal;

import org.junit.Test;

public class SimpleSecurityPolicyTest
{
    private final Principal alice = new X500Principal( "CN=alice" );
    private final Principal bob = new X500Principal( "CN=bob" );

    @Test
    public void grantsImplyNarrowerPermissionsAndDenyRemovesOnlyEqualOnes()
    {
        SimpleSecurityPolicy policy = new SimpleSecurityPolicy();
        ServiceProviderPermission resetAll = new ServiceProviderPermission( "com.acme.*", "reset" );
        ServiceProviderPermission getDb = new ServiceProviderPermission( "com.acme.db", "get" );
        policy.grant( alice, resetAll );

        // The assertion shows that the reset grant on com.acme.* covers a get on com.acme.db, even
        // though the actions differ.
        assertTrue( policy.checkPermission( alice, getDb ) );
        assertFalse( policy.checkPermission( bob, getDb ) );
        // org.other falls outside the com.acme.* pattern, so the grant does not reach it.
        assertFalse( policy.checkPermission( alice, new ServiceProviderPermission( "org.other", "get" ) ) );

        // Denying a narrower permission leaves the implying grant in force; denying the grant itself revokes it.
        policy.deny( alice, getDb );
        // getDb was never granted itself, so denying it removes nothing and the resetAll grant
        // still answers.
        assertTrue( policy.checkPermission( alice, getDb ) );
        policy.deny( alice, resetAll );
        // resetAll equals the stored grant, so it is removed and alice is left with nothing.
        assertFalse( policy.checkPermission( alice, getDb ) );

        // A global grant matches only an equal permission, for anyone.
        policy.grantAll( getDb );
        assertTrue( policy.checkPermission( bob, getDb ) );
        // A reset on the same name is not equal to the global get grant, so it fails.
        assertFalse( policy.checkPermission( bob, new ServiceProviderPermission( "com.acme.db", "reset" ) ) );
    }

    @Test
    public void frozenPolicyRejectsChangesAndItsViewStillChecks()
    {
        SimpleSecurityPolicy policy = new SimpleSecurityPolicy();
        ServiceProviderPermission get = new ServiceProviderPermission( "com.acme.db", "get" );
        policy.grant( alice, get );
        policy.freeze();
        try
        {
            // Once frozen, the policy rejects even a grant to a new principal.
            policy.grant( bob, get );
            fail( "frozen policy accepted a grant" );
        }
        catch ( IllegalStateException expected )
        {
        }
        SecurityPolicy view = policy.getView();
        // The view is not a SimpleSecurityPolicy, so a holder of it cannot cast it back to reach
        // grant or deny.
        assertFalse( view instanceof SimpleSecurityPolicy );
        assertTrue( view.checkPermission( alice, get ) );
    }
}
