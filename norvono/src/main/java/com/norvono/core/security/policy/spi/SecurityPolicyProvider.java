package com.norvono.core.security.policy.spi;

import com.norvono.core.security.policy.SecurityPolicy;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ServiceProvider;

/**
 * Service provider consulted by {@link com.norvono.core.security.policy.SecurityPolicyFactory}
 * for security policies by name.
 */
public interface SecurityPolicyProvider extends ServiceProvider
{
	/**
	 * @return the named policy, or null if this provider does not know the name.
	 */
	public SecurityPolicy getSecurityPolicy( String name )
		throws IllegalStateException, NullPointerException, ProviderImplementationException;
}
