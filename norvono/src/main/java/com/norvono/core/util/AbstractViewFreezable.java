/*
 * Lazily builds a single dynamic proxy over this object that implements its public interfaces
 * minus Freezable and ViewFreezable, routing every call through a GenericInvocationHandler;
 * getView hands out that proxy when it matches the requested interface. Creation is synchronized
 * on a private monitor, and both the proxy and the monitor are transient, so after deserialization
 * the monitor is rebuilt and the proxy is recreated on first request.
 */
package com.norvono.core.util;

import com.norvono.core.reflect.GenericInvocationHandler;
import com.norvono.core.reflect.ReflectionUtilities;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Iterator;
import java.util.Set;

public abstract class AbstractViewFreezable extends AbstractFreezable implements ViewFreezable, Serializable
{
    private transient Object view;


    private transient Object monitor;


    /**
     * Without recreating the transient monitor here, getViewProxy would synchronize on null and
     * throw a NullPointerException.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();

        this.monitor = new Object();
    }


    protected AbstractViewFreezable()
    {
        this(false);
    }


    protected AbstractViewFreezable(boolean initialFrozenState)
    {
        super(initialFrozenState);


        this.monitor = new Object();


        this.view = null;
    }


    protected final Object getMonitor()
    {
        return this.monitor;
    }


    protected boolean isHandlingComparison()
    {
        return true;
    }


    protected ClassLoader getViewClassLoader()
    {
        final Class clazz = this.getClass();

        ClassLoader result = clazz.getClassLoader();

        // A null loader means the class came from the bootstrap loader, so the system loader is
        // substituted.
        if (result == null) result = ClassLoader.getSystemClassLoader();

        return result;
    }


    /** Returns every public interface of this class except Freezable and ViewFreezable. */
    protected Class[] getViewInterfaces()
    {
        final Object self = this;

        final Set interfaceSet = ReflectionUtilities.getAllPublicInterfaces(self.getClass());


        // The array is sized for the set minus the two freezable interfaces that the loop below
        // skips.
        final Class[] result = new Class[interfaceSet.size() - 2];


        int index = 0;


        for (final Iterator i = interfaceSet.iterator(); i.hasNext(); )
        {
            final Class clazz = (Class)(i.next());
            
            if (clazz != Freezable.class)
            {
                if (clazz != ViewFreezable.class)
                {
                    result[index++] = clazz;
                }
            }
        }


        return result;
    }


    protected final Object getViewProxy()
    {
        synchronized (getMonitor())
        {
            // Once built, the same proxy is returned on every call, so all callers share one view.
            if (this.view != null) return this.view;


            final InvocationHandler handler = new GenericInvocationHandler(this, isHandlingComparison());


            final Class[] interfaces = getViewInterfaces();


            final ClassLoader loader = getViewClassLoader();

            final Object view = Proxy.newProxyInstance(loader, interfaces, handler);

            this.view = view;


            return this.view;
        }
    }


    public Object getView(Class viewInterface)
    {
        final Object viewImpl = getViewProxy();

        // With a null argument the proxy's own class is used, which the proxy always matches, so
        // the proxy itself is returned.
        if (viewInterface == null)
        {
            //  Then give the caller a default.

            viewInterface = viewImpl.getClass();
        }

        if (viewInterface.isInstance(viewImpl))
            return viewImpl;

        return null;
    }

}
