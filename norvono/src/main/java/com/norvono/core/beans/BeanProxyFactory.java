package com.norvono.core.beans;

import com.norvono.core.security.SecurityToken;

import java.lang.reflect.Proxy;
import java.util.Set;

/**
 * Creates bean proxies: dynamic proxies implementing a set of bean interfaces whose getters and
 * setters are backed by bean properties.
 */
public interface BeanProxyFactory
{
    /**
     * @return the interfaces the created proxies implement.
     */
    public Set getInterfaces();

    public Proxy create();

    public Proxy create( ClassLoader loader );

    public Proxy create( SecurityToken securityToken );

    public Proxy create( ClassLoader loader, SecurityToken securityToken );
}
