package com.norvono.core.reflect;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;

/**
 * This class provides a convenient way to recreate an instance of the <code>Method</code>
 * class that has been serialized.  <code>Method</code> does not explicitly implement the
 * <code>Serializable</code> interface, but this class provides the fix to enable a method
 * to be serialized if necessary.  In order to provide one, the class that declares the
 * method is saved, as well as the method name and parameter types.
 */

public final class MethodWrapper implements Serializable
{
    /**
     * Transient because Method is not serializable. writeObject and readObject carry the declaring
     * class, name and parameter types in its place.
     */
    private transient Method method = null;

    public MethodWrapper (Method method)
        throws NullPointerException
    {
        if (method == null)
        {
            throw new NullPointerException
                ("The specified method cannot be null.");
        }

        this.method = method;
    }
    
    public Method getMethod ()
    {
        return method;
    }

    /**
     * Within this class, two instances of MethodWrapper will be considered to be equal if they do
     * not throw any exceptions when the method wrapped in this instance are retrieved, and the
     * two wrapped methods are equal.
     */

    @Override
    public boolean equals (final Object o)
    {
        if (o == null)
        {
            return false;
        }

        if (this == o)
        {
            return true;
        }

        if (getClass() != o.getClass())
        {
            return false;
        }

        final MethodWrapper other = (MethodWrapper)o;

        // Method.equals compares declaring class, name, return type and parameter types, so
        // equality follows the wrapped method alone.
        return getMethod().equals(other.getMethod());
    }

    @Override
    public int hashCode ()
    {
        // Uses the same field as equals, which keeps hashCode consistent with it.
        return method.hashCode();
    }

    @Override
    public String toString ()
    {
        return "class=[ " + getClass().getName() + " ], " +
               "method=[ " + getMethod() + " ]";
    }

    private void writeObject (ObjectOutputStream out)
        throws IOException
    {
        out.defaultWriteObject();
        // readObject must read these three values back in exactly this order.
        out.writeObject(method.getDeclaringClass());
        out.writeObject(method.getName());
        out.writeObject(method.getParameterTypes());
    }

    private void readObject (ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        Class declaringClass = (Class)in.readObject();
        String methodName = (String)in.readObject();
        Class[] parameterTypes = (Class[])in.readObject();

        try
        {
            // The saved class is the declaring class, so getDeclaredMethod finds the method
            // whatever its access modifier.
            method = declaringClass.getDeclaredMethod(methodName, parameterTypes);
        }
        catch (Exception exception)
        {
            StringBuffer message = new StringBuffer();

            message.append("Failed to recreate method from signature.  ");
            message.append("signature=[ ");
            message.append(declaringClass.getName());
            message.append(".");
            message.append(methodName);
            message.append("(");

            for (int i = 0; i < parameterTypes.length; i++)
            {
                message.append(parameterTypes[i].getName());
            }

            message.append(") ], ");
            message.append("reason=[ ");
            message.append(exception.toString());
            message.append(" ]");

            // Lookup failures are rethrown as IOException so they surface as a failed
            // deserialization.
            throw new IOException(message.toString());
        }
    }
}
