package com.norvono.core.resource;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

/*
 *	Used to bridge the gap between ResourceContexts and ResourceBundles.
 */
class ResourceBridge extends ResourceBundle implements ResourceContext,Serializable
{
	/**
	 * Exactly one of context and bundle is non-null, and that one receives every delegated call.
	 */
	private ResourceContext context;
	private ResourceBundle bundle;
	private boolean cacheKeys;
	private Set cachedKeySet;
	/**
	 * Transient, so it is rebuilt in readObject; it is non-null only when cacheKeys is true.
	 */
	private transient Object monitor;

	public ResourceBridge(ResourceContext context)
	{
		if(context==null)
			throw new NullPointerException("The specified ResourceContext cannot be null.");

		this.context = context;
		bundle = null;
		cacheKeys = false;
		cachedKeySet = null;
		monitor = null;

		// No parent: lookups go to the wrapped context, which handles its own fallback.
		setParent(null);
	}

	public ResourceBridge(ResourceBundle bundle)
	{
		if(bundle==null)
			throw new NullPointerException("The specified ResourceBundle cannot be null.");

		context = null;
		this.bundle = bundle;

		// Exact class match, so subclasses of PropertyResourceBundle are not cached and rebuild
		// their key set on each call.
		cacheKeys = (bundle.getClass()==PropertyResourceBundle.class);
		if(cacheKeys)
		{
			monitor = new Object();
			cachedKeySet = null;
		}
		else
		{
			monitor = null;
			cachedKeySet = null;
		}

		setParent(null);
	}

	/*
	 *	Reconstructs a serialized bridge object.
	 *	<P>Note: This method is necessary in order to synchronize on the private transient monitor object.</P>
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject(); // Read in all the non-transient or static fields.

		// defaultReadObject leaves the transient monitor null, and getKeySet would then fail
		// synchronizing on it.
		monitor=(cacheKeys)?new Object():null; // Create a new transient monitor object, if necessary.
	}

	/*
	 *	Used to enumerate the keys of this bridge.
	 */
	public Enumeration getKeys()
	{
		return (context!=null)?context.getKeys():bundle.getKeys();
	}

	/*
	 *	Returns a key set containing all keys found in this bridge.
	 */
	public Set getKeySet()
	{
		if(context!=null)
			return context.getKeySet();
		else {
			if(cacheKeys) // Meaning, the resource bundle is a PropertyResourceBundle.
			{
				// Check to see if we have already cached the key set.  Otherwise
				// we're going to have to build it ourselves.
				Set result=null;
				// Builds the set at most once, and concurrent callers get the same shared
				// instance.
				synchronized(monitor) {
					if(cachedKeySet==null)
						cachedKeySet=buildKeySet();
					result=cachedKeySet;
				}
				return result;
			}
			else
				return buildKeySet();
		}
	}

	/*
	 *	Builds the key set for this bridge.
	 */
	private Set buildKeySet()
	{
		Set result=new TreeSet();

		Enumeration e=bundle.getKeys();
		while(e.hasMoreElements())
			result.add((String)e.nextElement());

		// Sorted, and unmodifiable because the cached copy is handed to every caller.
		return Collections.unmodifiableSet(result);
	}

	public Locale getLocale()
	{
		return (context!=null)?context.getLocale():bundle.getLocale();
	}

	public Object getObject(String key,Object defaultValue) throws NullPointerException
	{
		try {
			// The bundle path ignores defaultValue itself; only a MissingResourceException maps to
			// the default.
			return (context!=null)?context.getObject(key,defaultValue):bundle.getObject(key);
		}
		catch(MissingResourceException e)
		{
			return defaultValue;
		}
	}

	public String getString(String key,String defaultValue) throws NullPointerException
	{
		try {
			return (context!=null)?context.getString(key,defaultValue):bundle.getString(key);
		}
		catch(MissingResourceException e)
		{
			return defaultValue;
		}
	}

	public String[] getStringArray(String key,String[] defaultValue) throws NullPointerException
	{
		try {
			return (context!=null)?context.getStringArray(key,defaultValue):bundle.getStringArray(key);
		}
		catch(MissingResourceException e)
		{
			return defaultValue;
		}
	}

	protected Object handleGetObject(String key)
	{
		try {
			return (context!=null)?context.getObject(key):bundle.getObject(key);
		}
		catch(MissingResourceException e)
		{
			// Returning null lets ResourceBundle.getObject raise MissingResourceException for this
			// bridge.
			return null;
		}
	}

	public boolean equals(Object obj)
	{
		if(obj==null)
			return false;
		if(this==obj)
			return true;
		if(getClass()!=obj.getClass())
			return false;

		ResourceBridge bridge=(ResourceBridge)obj;

		// Compare both the contained resource contexts and the contained bundles.
		if((context==null)?(bridge.context!=null):!context.equals(bridge.context))
			return false;
		if((bundle==null)?(bridge.bundle!=null):!bundle.equals(bridge.bundle))
			return false;

		return true;
	}

	public int hashCode()
	{
		// Consistent with equals: only one of the two fields is ever set, and that field is the
		// one hashed.
		return (context!=null)?context.hashCode():bundle.hashCode();
	}

	public String toString()
	{
		StringBuffer	buffer=new StringBuffer(1024);

		buffer.append("class=[ ");
		buffer.append(getClass().getName());
		buffer.append(" ]");

		buffer.append(", resourceContext=[ ");
		buffer.append(context);
		buffer.append(" ]");

		buffer.append(", resourceBundle=[ ");
		buffer.append(bundle);
		buffer.append(" ]");

		return buffer.toString();
	}
}
