package com.norvono.core.reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Proxy handler that forwards each call to one backing object.
 * <p>A subclass intercepts a proxied method by declaring a method named <code>do_</code> plus the
 * method's name whose parameters are a {@link Proxy} followed by the method's own parameter types;
 * {@link #getMappedMethod(Method)} finds it and it is called instead of the backing object.
 * All other calls go through {@link #doInvoke(Method, Object, Object[])}.
 * <p>When comparison is handled, equals, hashCode and toString on the proxy answer for the backing
 * object (a proxy argument to equals is replaced by its own backing object); otherwise equals and
 * hashCode are those of the proxy's identity.
 */
public class GenericInvocationHandler implements InvocationHandler
{
    private static final Method NO_METHOD;

    static
    {
        try
        {
            NO_METHOD = Object.class.getMethod("toString");
        }
        catch (NoSuchMethodException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final Object backingObject;

    private final boolean handleComparison;

    /** Mapped methods by proxied method; NO_METHOD marks a method without a mapping. */
    private final Map mappedMethods = new HashMap();

    public GenericInvocationHandler(Object backingObject)
        throws NullPointerException
    {
        this(backingObject, true);
    }

    public GenericInvocationHandler(Object backingObject, boolean handleComparison)
        throws NullPointerException
    {
        if (backingObject == null)
            throw new NullPointerException("The specified backing object cannot be null.");

        this.backingObject = backingObject;
        this.handleComparison = handleComparison;
    }

    public Object getBackingObject()
    {
        return backingObject;
    }

    /**
     * Returns this handler's <code>do_</code> method for the proxied method, or null if there is none.
     */
    protected Method getMappedMethod(Method method)
    {
        synchronized (mappedMethods)
        {
            Method mapped = (Method) mappedMethods.get(method);
            if (mapped == null)
            {
                mapped = findMappedMethod(method);
                mappedMethods.put(method, (mapped == null) ? NO_METHOD : mapped);
            }
            return (mapped == NO_METHOD) ? null : mapped;
        }
    }

    private Method findMappedMethod(Method method)
    {
        final Class[] params = method.getParameterTypes();
        final Class[] mappedParams = new Class[params.length + 1];
        mappedParams[0] = Proxy.class;
        System.arraycopy(params, 0, mappedParams, 1, params.length);

        final String name = "do_" + method.getName();
        for (Class type = getClass(); type != null && type != Object.class; type = type.getSuperclass())
        {
            try
            {
                final Method mapped = type.getDeclaredMethod(name, mappedParams);
                mapped.setAccessible(true);
                return mapped;
            }
            catch (NoSuchMethodException e)
            {
                // look in the superclass
            }
        }
        return null;
    }

    public Object invoke(Object proxy, Method method, Object[] args)
        throws Throwable
    {
        try
        {
            final Method mapped = getMappedMethod(method);
            if (mapped != null)
            {
                final int count = (args == null) ? 0 : args.length;
                final Object[] mappedArgs = new Object[count + 1];
                mappedArgs[0] = proxy;
                if (count > 0)
                    System.arraycopy(args, 0, mappedArgs, 1, count);
                return mapped.invoke(this, mappedArgs);
            }

            if (method.getDeclaringClass() == Object.class)
            {
                final String name = method.getName();
                if (name.equals("equals"))
                {
                    if (!handleComparison)
                        return Boolean.valueOf(proxy == args[0]);
                    return Boolean.valueOf(backingObject.equals(unwrap(args[0])));
                }
                if (name.equals("hashCode"))
                {
                    if (!handleComparison)
                        return Integer.valueOf(System.identityHashCode(proxy));
                    return Integer.valueOf(backingObject.hashCode());
                }
            }

            return doInvoke(method, backingObject, args);
        }
        catch (InvocationTargetException e)
        {
            throw e.getCause();
        }
    }

    /**
     * Calls the method on the backing object. Subclasses may override to change how the call is made.
     */
    protected Object doInvoke(Method method, Object backingObject, Object[] args)
        throws InvocationTargetException, IllegalAccessException
    {
        if (!method.canAccess(backingObject))
            method.setAccessible(true);
        return method.invoke(backingObject, args);
    }

    private static Object unwrap(Object object)
    {
        if (object != null && Proxy.isProxyClass(object.getClass()))
        {
            final InvocationHandler handler = Proxy.getInvocationHandler(object);
            if (handler instanceof GenericInvocationHandler)
                return ((GenericInvocationHandler) handler).getBackingObject();
        }
        return object;
    }
}
