package com.norvono.stubs.analyzer;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * Stand-in for the EJB server's JNDI naming service: an InitialContextFactory (named by
 * java.naming.factory.initial) whose contexts look up the homes that AnalyzerServer binds.
 * Only lookup, getEnvironment and close work; the context is read-only.
 */
public class NamingContextFactory implements InitialContextFactory {
    static final Map<String, Object> BINDINGS = new ConcurrentHashMap<String, Object>();

    public Context getInitialContext(Hashtable<?, ?> environment) {
        final Hashtable<Object, Object> env = new Hashtable<Object, Object>(environment == null ? new Hashtable<Object, Object>() : environment);
        return (Context)Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] {Context.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "lookup":
                        // Looking up an empty name throws NameNotFoundException here unless "" has
                        // been bound, unlike the javax.naming.Context contract, under which an
                        // empty name returns a new instance of the context itself.
                        Object bound = BINDINGS.get(args[0].toString());
                        if (bound == null) throw new NameNotFoundException(args[0] + " is not bound");
                        return bound;
                    case "getEnvironment":
                        return env;
                    case "close":
                        return null;
                    case "toString":
                        return "stand-in analyzer naming context";
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "equals":
                        return proxy == args[0];
                    default:
                        throw new OperationNotSupportedException(method.getName() + " is not supported");
                }
            });
    }
}
