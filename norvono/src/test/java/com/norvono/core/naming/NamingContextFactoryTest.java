/*
 * Tests naming contexts that are configured through system properties, over an in-memory naming
 * tree. MapContextProvider maps "app" to the path "services/app" and "top" to the root of the
 * initial context that Factory builds. LocalNarrow is installed as the PortableRemoteObject
 * delegate, so narrowing is a plain checked cast. The tests cover plain and typed lookups, missing
 * names and unmapped context names.
 */
package com.norvono.core.naming;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;
import javax.rmi.CORBA.PortableRemoteObjectDelegate;

import org.junit.BeforeClass;
import org.junit.Test;

public class NamingContextFactoryTest
{
    /** An in-memory naming tree in place of a server's. */
    public static class Factory implements InitialContextFactory
    {
        /**
         * The root names, filled in by configure before the tests run.
         */
        static final Map<String, Object> ROOT = new HashMap<String, Object>();

        /**
         * Ignores the environment, so every initial context reads ROOT.
         */
        public Context getInitialContext(Hashtable env)
        {
            return context(ROOT);
        }

        /**
         * Builds a Context proxy over the given map. Only lookup is answered, by the name's string
         * form, and the handler returns null for any other method.
         */
        static Context context(final Map<String, Object> names)
        {
            return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] { Context.class },
                new InvocationHandler()
                {
                    public Object invoke(Object proxy, Method m, Object[] args) throws NamingException
                    {
                        if (!m.getName().equals("lookup"))
                            return null;
                        Object value = names.get(String.valueOf(args[0]));
                        // A missing name raises NameNotFoundException, which
                        // NamingUtilities.lookup passes on to its caller.
                        if (value == null)
                            throw new NameNotFoundException(String.valueOf(args[0]));
                        return value;
                    }
                });
        }
    }

    /** The narrowing that PortableRemoteObject delegates to: a checked cast, as for local objects. */
    public static class LocalNarrow implements PortableRemoteObjectDelegate
    {
        public Object narrow(Object object, Class type)
        {
            // type.cast throws ClassCastException on a mismatch, which the String lookup of
            // "answer" expects.
            return type.cast(object);
        }

        /**
         * The other delegate methods do nothing, or return the object they are given.
         */
        public void exportObject(Remote object) { }
        public Remote toStub(Remote object) { return object; }
        public void unexportObject(Remote object) { }
        public void connect(Remote target, Remote source) { }
    }

    @BeforeClass
    public static void configure()
    {
        System.setProperty("com.norvono.home", "target/no-srd-home");
        // javax.rmi.PortableRemoteObject reads this property to pick its delegate.
        System.setProperty("javax.rmi.CORBA.PortableRemoteObjectClass", LocalNarrow.class.getName());
        // The text after the colon holds name=path mappings and initial-context properties. "top="
        // has an empty path, so "flag" is found in the root. properties.1 sets
        // java.naming.factory.initial to Factory.
        System.setProperty("com.norvono.naming.context.provider.1", MapContextProvider.class.getName()
            + ":mappings.1=app=services/app,mappings.2=top=,properties.1=java.naming.factory.initial=" + Factory.class.getName());
        Map<String, Object> app = new HashMap<String, Object>();
        app.put("greeting", "hello");
        app.put("answer", Integer.valueOf(42));
        // A nested context at the path that the "app" mapping names.
        Factory.ROOT.put("services/app", Factory.context(app));
        Factory.ROOT.put("flag", Boolean.TRUE);
    }

    @Test
    public void contextsConfiguredByPropertiesResolveNames() throws Exception
    {
        assertEquals("hello", NamingContextFactory.getContext("app").lookup("greeting"));
        assertEquals(Boolean.TRUE, NamingContextFactory.getContext("top").lookup("flag"));
        assertEquals(Integer.valueOf(42), NamingUtilities.lookup("app", "answer", Integer.class));
        assertEquals("hello", NamingUtilities.lookup("app", "greeting"));

        // "answer" holds an Integer, so asking for a String fails the cast.
        try { NamingUtilities.lookup("app", "answer", String.class); fail(); } catch (ClassCastException expected) { }
        try { NamingUtilities.lookup("app", "nothing"); fail(); } catch (NameNotFoundException expected) { }
        try { NamingContextFactory.getContext("unmapped"); fail(); } catch (NamingException expected) { }
        // Exactly one provider is configured, through the ".1" property.
        assertEquals(1, NamingContextFactory.getNamingContextProviders().size());
    }
}
