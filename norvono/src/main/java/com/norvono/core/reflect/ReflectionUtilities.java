package com.norvono.core.reflect;

import com.norvono.core.security.SecurityToken;
import com.norvono.core.security.UnauthorizedAccessException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers for classes, proxies and thread-local proxies.
 */
public final class ReflectionUtilities
{
    private static final Map PRIMITIVES = new HashMap();
    private static final Map PROMOTIONS = new HashMap();

    static
    {
        final Class[][] pairs = {
            { boolean.class, Boolean.class }, { byte.class, Byte.class },
            { char.class, Character.class }, { short.class, Short.class },
            { int.class, Integer.class }, { long.class, Long.class },
            { float.class, Float.class }, { double.class, Double.class },
            { void.class, Void.class } };
        for (int i = 0; i < pairs.length; i++)
        {
            PRIMITIVES.put(pairs[i][0].getName(), pairs[i][0]);
            PROMOTIONS.put(pairs[i][0], pairs[i][1]);
        }
    }

    private ReflectionUtilities()
    {
    }

    /**
     * Returns every public interface the class implements, directly or through its superclasses and
     * superinterfaces, in the order found.
     */
    public static Set getAllPublicInterfaces(Class type)
        throws NullPointerException
    {
        if (type == null)
            throw new NullPointerException("The specified class cannot be null.");

        final Set result = new LinkedHashSet();
        if (type.isInterface())
            addInterface(result, type);
        for (Class c = type; c != null; c = c.getSuperclass())
        {
            final Class[] interfaces = c.getInterfaces();
            for (int i = 0; i < interfaces.length; i++)
                addInterface(result, interfaces[i]);
        }
        return result;
    }

    private static void addInterface(Set result, Class type)
    {
        if (Modifier.isPublic(type.getModifiers()))
            result.add(type);
        final Class[] supers = type.getInterfaces();
        for (int i = 0; i < supers.length; i++)
            addInterface(result, supers[i]);
    }

    /**
     * Loads a class by name (through the context class loader, else this class's loader); primitive
     * names such as "int" give the primitive class.
     */
    public static Class getClassForName(String name)
        throws NullPointerException, ClassNotFoundException
    {
        if (name == null)
            throw new NullPointerException("The specified class name cannot be null.");

        final String trimmed = name.trim();
        final Class primitive = (Class) PRIMITIVES.get(trimmed);
        if (primitive != null)
            return primitive;

        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null)
            loader = ReflectionUtilities.class.getClassLoader();
        return Class.forName(trimmed, true, loader);
    }

    /**
     * Returns the wrapper class of a primitive class (Integer for int); any other class is
     * returned as is.
     */
    public static Class getPromotedType(Class type)
    {
        if (type != null && type.isPrimitive())
            return (Class) PROMOTIONS.get(type);
        return type;
    }

    /**
     * Creates a proxy for every public interface of the handler's backing object, defined in the
     * backing object's class loader.
     */
    public static Proxy newProxy(GenericInvocationHandler handler)
        throws NullPointerException
    {
        return newProxy(handler, null);
    }

    /**
     * Creates a proxy for every public interface of the handler's backing object, defined in the
     * given class loader (the backing object's when null).
     */
    public static Proxy newProxy(GenericInvocationHandler handler, ClassLoader loader)
        throws NullPointerException
    {
        if (handler == null)
            throw new NullPointerException("The specified handler cannot be null.");

        final Class type = handler.getBackingObject().getClass();
        if (loader == null)
            loader = type.getClassLoader();
        if (loader == null)
            loader = ClassLoader.getSystemClassLoader();

        final Set interfaces = getAllPublicInterfaces(type);
        return (Proxy) Proxy.newProxyInstance(loader,
            (Class[]) interfaces.toArray(new Class[interfaces.size()]), handler);
    }

    /**
     * Creates a proxy of the interface that forwards each call to the object bound to the calling
     * thread with {@link #bindThreadLocal(Object, Object)}.
     */
    public static Object newThreadLocalProxy(Class interfaceType)
        throws NullPointerException, IllegalArgumentException
    {
        if (interfaceType == null)
            throw new NullPointerException("The specified interface cannot be null.");

        final Class[] interfaces = new Class[] { interfaceType };
        ClassLoader loader = interfaceType.getClassLoader();
        if (loader == null)
            loader = ClassLoader.getSystemClassLoader();
        return Proxy.newProxyInstance(loader, interfaces, new ThreadLocalInvocationHandler(interfaces));
    }

    /**
     * Returns true if the object is a thread-local proxy with an object bound on the calling thread.
     */
    public static boolean isThreadLocalBound(Object proxy)
    {
        final ThreadLocalInvocationHandler handler = getThreadLocalHandler(proxy);
        return (handler != null) && handler.isBackingObjectBound();
    }

    /**
     * Binds the object to a thread-local proxy for the calling thread, over any earlier binding.
     *
     * @return the token that {@link #unbindThreadLocal(Object, SecurityToken)} needs.
     * @throws IllegalArgumentException if the proxy is not a thread-local proxy.
     */
    public static SecurityToken bindThreadLocal(Object proxy, Object backingObject)
        throws NullPointerException, ClassCastException, IllegalArgumentException
    {
        return requireThreadLocalHandler(proxy).setBackingObject(backingObject);
    }

    /**
     * Removes the calling thread's latest binding of a thread-local proxy, restoring the one before.
     *
     * @throws UnauthorizedAccessException if the token is not the one its binding returned.
     */
    public static void unbindThreadLocal(Object proxy, SecurityToken token)
        throws IllegalArgumentException, UnauthorizedAccessException
    {
        requireThreadLocalHandler(proxy).clearBackingObject(token);
    }

    private static ThreadLocalInvocationHandler requireThreadLocalHandler(Object proxy)
    {
        final ThreadLocalInvocationHandler handler = getThreadLocalHandler(proxy);
        if (handler == null)
            throw new IllegalArgumentException("The specified object is not a thread-local proxy.  object=[ " + proxy + " ]");
        return handler;
    }

    private static ThreadLocalInvocationHandler getThreadLocalHandler(Object proxy)
    {
        if (proxy == null || !Proxy.isProxyClass(proxy.getClass()))
            return null;
        final InvocationHandler handler = Proxy.getInvocationHandler(proxy);
        return (handler instanceof ThreadLocalInvocationHandler) ? (ThreadLocalInvocationHandler) handler : null;
    }
}
