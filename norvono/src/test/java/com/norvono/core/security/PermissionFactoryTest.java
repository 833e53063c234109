/*
 * Tests that PermissionFactory finds permissions by name through a provider that serves this
 * class's static ADMIN and READER fields under the names "perm.ADMIN" and "perm.READER".
 */
package com.norvono.core.security;

import static org.junit.Assert.*;

import com.norvono.core.spi.ServiceProviderPermission;

import java.security.Permission;

import org.junit.Test;

public class PermissionFactoryTest
{
    public static final Permission ADMIN = new ServiceProviderPermission( "com.acme.*", "reset" );
    public static final Permission READER = new ServiceProviderPermission( "com.acme.*", "get" );

    @Test
    public void permissionsAreFoundByNameThroughTheConfiguredProvider()
    {
        System.setProperty( "com.norvono.home", "target/no-srd-home" );
        // The configuration entries are separated by newlines. source-class names this test class,
        // and support.1 restricts the provider to names matching "perm.*".
        System.setProperty( PermissionFactory.PERMISSION_PROVIDER_PROPERTY_BASE + ".1",
            FieldReflectPermissionProvider.class.getName()
            + ":source-class.1=" + PermissionFactoryTest.class.getName() + "\nsupport.1=perm.*\nfield.1=!" );

        // The same instance as the field, not an equal copy.
        assertSame( ADMIN, PermissionFactory.getPermission( "perm.ADMIN" ) );
        assertSame( READER, PermissionFactory.getPermission( "perm.READER" ) );
        // A name with no matching field, or one outside "perm.*", gives null.
        assertNull( PermissionFactory.getPermission( "perm.NOBODY" ) );
        assertNull( PermissionFactory.getPermission( "other.ADMIN" ) );
    }
}
