package com.norvono.core.security.spi;

import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ServiceProvider;

import java.security.Permission;

/**
 * Service provider consulted by {@link com.norvono.core.security.PermissionFactory} for
 * permissions by name.
 */
public interface PermissionProvider extends ServiceProvider
{
	/**
	 * @return the named permission, or null if this provider does not know the name.
	 */
	public Permission getPermission( String name )
		throws IllegalStateException, ProviderImplementationException;
}
