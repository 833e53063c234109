/*
 * Static helpers for closing JNDI contexts and resolving names inside them. A lookup by logical
 * context name asks NamingContextFactory for that context and resolves the name within it. If an
 * expected class is given, it narrows the result through PortableRemoteObject, and it closes the
 * context afterward. The lookupEJB, lookupJDBC and similar variants each pass one fixed logical
 * context name, such as "component-ejb", and delegate to that lookup. Those names match the
 * entries in the factory's built-in mapping configuration.
 */
package com.norvono.core.naming;

import com.norvono.core.exception.ExceptionUtilities;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public final class NamingUtilities implements NamingConstants {
	/*
	==========================================[ CONSTRUCTOR ]============================================
	*/
	private NamingUtilities () {
	}
	/*
	===========================================[ STATIC METHODS ]========================================
	*/
	public static void close (Context context) {
		// A null context is a no-op, so callers can close in a finally block even when creating
		// the context failed.
		if (context == null) {
			return;
		}
		try {
			// A failure on close is printed and swallowed, so close never throws to its caller.
			context.close();
		} catch (javax.naming.NamingException exc) {
			ExceptionUtilities.printStackTrace(exc);
		}
	}

	public static Object lookup (Context context, String name, Class expectedClass)
			throws NullPointerException, NamingException {
		// Both arguments are checked before any lookup; expectedClass alone may be null.
		if ((context == null) || (name == null)) {
			throw new NullPointerException
					("Neither the specifieed context, nor the specified name may be null.  " + "context=[ " + context + " ], name=[ " + name + " ]");
		}

		Object obj = context.lookup(name);
		// With a null expectedClass the raw lookup result is returned unchanged.
		if (expectedClass != null) {
			obj = PortableRemoteObject.narrow(obj,expectedClass);
		}
		return obj;
	}

	public static Object lookup (String contextName, String name, Class expectedClass)
			throws NullPointerException, NamingException {
		// The context starts as null, so the close in the finally block stays harmless if
		// getContext throws.
		Context context = null;
		try {
			// getContext throws NullPointerException for a null contextName, and NamingException
			// when no provider yields a context.
			context = NamingContextFactory.getContext(contextName);
			// The result is obtained before the finally block closes the context.
			return lookup(context,name,expectedClass);
		} finally {
			close(context);
		}
	}

	public static Object lookup (String contextName, String name) throws NullPointerException, NamingException {
		return lookup(contextName,name,null);
	}

	public static Object lookupEJB (String name, Class expectedClass) throws NullPointerException, NamingException {
		// Example: the factory's default configuration holds the entry
		// component-ejb=java:comp/env/ejb, so lookupEJB("Foo") resolves "Foo" in the context
		// mapped from "component-ejb".
		return lookup("component-ejb",name,expectedClass);
	}

	public static Object lookupEJB (String name) throws NullPointerException, NamingException {
		return lookupEJB(name,null);
	}

	public static Object lookupURL (String name, Class expectedClass) throws NullPointerException, NamingException {
		return lookup("component-url",name,expectedClass);
	}

	public static Object lookupURL (String name) throws NullPointerException, NamingException {
		return lookupURL(name,null);
	}

	public static Object lookupJDBC (String name, Class expectedClass) throws NullPointerException, NamingException {
		return lookup("component-jdbc",name,expectedClass);
	}

	public static Object lookupJDBC (String name) throws NullPointerException, NamingException {
		return lookupJDBC(name,null);
	}

	public static Object lookupJMS (String name, Class expectedClass) throws NullPointerException, NamingException {
		return lookup("component-jms",name,expectedClass);
	}

	public static Object lookupJMS (String name) throws NullPointerException, NamingException {
		return lookupJMS(name,null);
	}

	public static Object lookupMail (String name, Class expectedClass) throws NullPointerException, NamingException {
		return lookup("component-mail",name,expectedClass);
	}

	public static Object lookupMail (String name) throws NullPointerException, NamingException {
		return lookupMail(name,null);
	}

	public static Object lookupComponent (String name, Class expectedClass) throws NullPointerException, NamingException {
		return lookup("component-root",name,expectedClass);
	}

	public static Object lookupComponent (String name) throws NullPointerException, NamingException {
		return lookupComponent(name,null);
	}

	public static Object lookupEnvironment (String name, Class expectedClass) throws NullPointerException, NamingException {
		return lookup("component-env",name,expectedClass);
	}

	public static Object lookupEnvironment (String name) throws NullPointerException, NamingException {
		return lookupEnvironment(name,null);
	}

}
