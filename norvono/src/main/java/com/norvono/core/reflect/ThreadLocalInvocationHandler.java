package com.norvono.core.reflect;

import com.norvono.core.security.SecurityToken;
import com.norvono.core.security.UnauthorizedAccessException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

/**
 * Proxy handler that forwards each call to a backing object bound to the current thread. Each
 * thread keeps a stack of bindings with the newest at index 0 and the initial-value record at the
 * bottom.
 */
public class ThreadLocalInvocationHandler implements InvocationHandler
{
    private Class[]      interfaces = null;
    /**
     * Each thread builds its own list on first access, using initialValue() at that time.
     */
    private transient ThreadLocal threadLocal = new ThreadLocal()
    {
        @Override
        protected Object initialValue ()
        {
            final ThreadLocalInvocationHandler handler = ThreadLocalInvocationHandler.this;
            final List<Object[]> tokenList = new LinkedList<Object[]>();

            //  The initial record carries no security token, so it can never be
            //  cleared by a caller.

            Object dummyToken = null;
            Object backingObject = handler.initialValue();
            Object[] token = new Object[]{dummyToken, backingObject};

            // A null initial value is allowed. Calls then fail in invoke until an object is bound.
            if (backingObject != null)
            {
                for (int i = 0, length = handler.interfaces.length; i < length; i++)
                {
                    final Class type = handler.interfaces[i];

                    // The check runs lazily, so a wrong initial value fails on each thread's first
                    // access rather than at construction.
                    if (!type.isInstance(backingObject))
                    {
                        throw new IllegalStateException
                            ("The initial value does not implement the " +
                             type.getName() + " interface.  class=[ " +
                             backingObject.getClass().getName() + " ]");
                    }
                }
            }

            tokenList.add(token);

            return tokenList;
        }
    };

    public ThreadLocalInvocationHandler (Class[] interfaces)
        throws NullPointerException
    {
        if (interfaces == null)
        {
            throw new NullPointerException
                ("The specified array of interfaces may not be null. ");
        }

        for (int i = 0; i < interfaces.length; i++)
        {
            if (interfaces[i] == null)
            {
                throw new NullPointerException
                    ("The specified array may not contain null elements.  " +
                     "index=[ " + i + " ], " +
                     "length=[ " + interfaces.length + " ]");
            }

            if (!interfaces[i].isInterface())
            {
                throw new IllegalArgumentException
                    ("The specified Class array must only contain interfaces.  At " +
                     "least one element in the specified array is not an interface.  " +
                     "index=[ " + i + " ], " +
                     "class=[ " + interfaces[i].getName() + " ], " +
                     "length=[ " + interfaces.length + " ]");
            }
        }

        // The caller's array is kept by reference and is used by every later interface check.
        this.interfaces = interfaces;
    }

    /**
     * Use Java Reflection to call the specified method on the provided backing object.
     *
     * @throws IllegalStateException if the backing object for the current thread has
     *                               not been properly set.
     */

    @Override
    public Object invoke (Object trueProxy,
                          Method method,
                          Object[] methodArgs)
        throws Throwable
    {
        try
        {
            //  Get the <List> off of the <ThreadLocal> for our current <Thread>.
            //  Get the 0'th element from that <List> so that we are always using
            //  the most recently bound state.

            final List tokenList = (List)threadLocal.get();
            final Object[] token = (Object[])tokenList.get(0);
            final Object backingObject = token[1];

            if (backingObject == null)
            {
                throw new IllegalStateException
                    ("The backing object has not been set prior to use " +
                     "this thread-local invocation handler.");
            }

            // The method comes from a proxied interface, and every backing object was checked to
            // implement all of them.
            return method.invoke(backingObject, methodArgs);
        }
        catch (InvocationTargetException exception)
        {
            // The cause is unwrapped so callers see the backing object's own exception instead of
            // InvocationTargetException.
            throw exception.getCause();
        }
    }

    /**
     * Used to determine if the current thread has a bound backing object.  Returns true
     * if the backing object is bound, or false if it is not bound.
     */

    protected boolean isBackingObjectBound ()
    {
        //  Get the <List> off of the <ThreadLocal> for our current <Thread>.
        //  Get the 0'th element from that <List> so that we are always using
        //  the most recently bound state.

        final List tokenList = (List)threadLocal.get();
        final Object[] token = (Object[])tokenList.get(0);
        final Object backingObject = token[1];

        return backingObject != null;
    }

    /**
     * Return the backing object initially bound for each thread.  Returns null unless
     * overridden.
     */

    protected Object initialValue ()
    {
        return null;
    }

    /**
     * Store a reference to the backing object upon which all method calls to the wrapper
     * will be delegated to for the current {@link Thread}.
     *
     * @param backingObject a non-null object implementing each interface provided
     *                      during construction.
     *
     * @throws NullPointerException     if the specified backing object is null.
     * @throws ClassCastException       if the specified backing object does not
     *                                  implement each interface given during
     *                                  construction.
     */

    protected SecurityToken setBackingObject (Object backingObject)
        throws NullPointerException,
               ClassCastException,
               IllegalStateException
    {
        if (backingObject == null)
        {
            throw new NullPointerException
                ("The specified backing object cannot be null.");
        }

        for (int i = 0; i < interfaces.length; i++)
        {
            if (!interfaces[i].isInstance(backingObject))
            {
                throw new ClassCastException
                    ("The specified object does not implement the " +
                     interfaces[i].getName() + " interface.  " +
                     "class=[ " + backingObject.getClass().getName() + " ]");
            }
        }

        // This token is handed back to the binder and is needed to remove exactly this record.
        final SecurityToken token = new SecurityToken(false);
        final Object[] record = new Object[]{token, backingObject};

        //  Get the <List> off of the <ThreadLocal> for our current <Thread>.
        //  Add to 0th element so that we are always maintaining the most
        //  recently bound state.

        ((List<Object[]>)threadLocal.get()).add(0, record);

        return token;
    }

    /**
     * Remove the most recently bound backing object of the current {@link Thread}, after
     * verifying the specified token against the one issued when it was bound.
     */

    protected void clearBackingObject (SecurityToken token)
        throws UnauthorizedAccessException
    {
        final List tokenList = (List)threadLocal.get();
        final Object[] oldRecord = (Object[])tokenList.get(0);
        final SecurityToken oldToken = (SecurityToken)oldRecord[0];

        // Only the top record can be removed, so bindings must be cleared in reverse order of
        // binding. If verify throws, the list is left unchanged.
        SecurityToken.verify(oldToken, token);
        tokenList.remove(0);
    }

}
