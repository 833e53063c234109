package com.norvono.core.naming.spi;

import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ServiceProvider;

import javax.naming.Context;
import javax.naming.NamingException;

/**
 * A ServiceProvider of JNDI contexts by name for {@link com.norvono.core.naming.NamingContextFactory}.
 */
public interface NamingContextProvider extends ServiceProvider
{
   /**
    * Returns the named context, or null if this provider does not serve that name.
    */
   Context getContext( String ctxName )
         throws IllegalStateException, NamingException, ProviderImplementationException;
}
