package com.norvono.core.reflect;

import com.norvono.core.security.SecurityToken;

import java.lang.reflect.Proxy;

/**
 * Test helper: binds an object to a thread-local proxy made by ReflectionUtilities.newThreadLocalProxy,
 * through the handler's own (package-visible) binding methods.
 */
public final class ThreadLocalBinding
{
    public static SecurityToken bind(Object proxy, Object backingObject)
    {
        return ((ThreadLocalInvocationHandler) Proxy.getInvocationHandler(proxy)).setBackingObject(backingObject);
    }

    public static void unbind(Object proxy, SecurityToken token)
    {
        ((ThreadLocalInvocationHandler) Proxy.getInvocationHandler(proxy)).clearBackingObject(token);
    }
}
