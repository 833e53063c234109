/*
 * Tests how ServiceProviderPermission decides implication. Names match exactly or through a
 * trailing ".*" pattern. Actions form a hierarchy: reset covers append and prepend, each of those
 * covers get, and "*" covers all of them. It also checks that a permission collection does not
 * merge actions from separate entries.
 */
package com.norvono.core.security;

import static org.junit.Assert.*;

import com.norvono.core.spi.ServiceProviderPermission;

import java.security.AllPermission;
import java.security.PermissionCollection;

import org.junit.Test;

public class AbstractPermissionTest
{
    private static ServiceProviderPermission perm( String name, String actions )
    {
        return new ServiceProviderPermission( name, actions );
    }

    @Test
    public void impliesNeedsAMatchingNameAndEveryRequestedActionBit()
    {
        // Only the granted pattern may widen: a single name never implies a wildcard.
        assertTrue( perm( "com.acme.*", "get" ).implies( perm( "com.acme.db", "get" ) ) );
        assertFalse( perm( "com.acme.db", "get" ).implies( perm( "com.acme.*", "get" ) ) );
        assertFalse( perm( "com.acme.*", "get" ).implies( perm( "org.acme.db", "get" ) ) );

        // reset implies append and prepend, which imply get; not the other way round.
        assertTrue( perm( "x", "reset" ).implies( perm( "x", "get,append,prepend" ) ) );
        assertFalse( perm( "x", "append" ).implies( perm( "x", "prepend" ) ) );
        assertFalse( perm( "x", "get" ).implies( perm( "x", "append" ) ) );
        assertTrue( perm( "x", "*" ).implies( perm( "x", "reset" ) ) );
        // getActions lists implied actions too, so "append" reports as "get,append".
        assertEquals( "get,append", perm( "x", "append" ).getActions() );

        // Even "*" implies only permissions of its own kind, not AllPermission.
        assertFalse( perm( "x", "*" ).implies( new AllPermission() ) );
        try
        {
            // Unknown action names are refused at construction.
            perm( "x", "delete" );
            fail( "unknown action accepted" );
        }
        catch ( IllegalArgumentException expected )
        {
        }
    }

    @Test
    public void collectionDoesNotCombineActionsOfSeparateEntries()
    {
        PermissionCollection collection = perm( "x", "get" ).newPermissionCollection();
        collection.add( perm( "x", "append" ) );
        collection.add( perm( "x", "prepend" ) );
        assertTrue( collection.implies( perm( "x", "append" ) ) );
        // append and prepend sit in separate entries, and no single entry grants both, so a
        // request for both is refused.
        assertFalse( collection.implies( perm( "x", "append,prepend" ) ) );
    }
}
