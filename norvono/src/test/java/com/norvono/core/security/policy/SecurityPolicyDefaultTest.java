/*
 * With only the home property set, the factory must answer an arbitrary name with the shared
 * AccessControllerPolicy instance.
 */
package com.norvono.core.security.policy;

import static org.junit.Assert.*;

import org.junit.Test;

public class SecurityPolicyDefaultTest
{
    @Test
    public void unconfiguredFactoryAnswersEveryNameWithAccessControllerPolicy()
    {
        System.setProperty( "com.norvono.home", "target/no-srd-home" );
        assertSame( AccessControllerPolicy.INSTANCE, SecurityPolicyFactory.getSecurityPolicy( "any.name" ) );
    }
}
