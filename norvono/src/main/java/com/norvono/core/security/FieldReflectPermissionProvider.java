/*
 * Adapts a field-reflection object provider, built for the Permission type, to PermissionProvider;
 * getPermission casts whatever getObject yields for the name to Permission.
 */
package com.norvono.core.security;

import com.norvono.core.security.spi.PermissionProvider;
import com.norvono.core.spi.AbstractFieldReflectObjectProvider;
import com.norvono.core.spi.ProviderImplementationException;

import java.security.Permission;

public class FieldReflectPermissionProvider
	extends AbstractFieldReflectObjectProvider
	implements PermissionProvider
{
	public FieldReflectPermissionProvider()
	{
		super( Permission.class );
	}

	public Permission getPermission( String name )
	throws IllegalStateException, ProviderImplementationException
	{
		return (Permission)getObject( name );
	}
}
