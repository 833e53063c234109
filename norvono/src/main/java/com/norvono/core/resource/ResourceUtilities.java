package com.norvono.core.resource;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/*
 *	Contains static utility methods for working with, and converting between, ResourceBundles and ResourceContexts.
 */
public final class ResourceUtilities
{
	// Static data members.
	private static final Locale			BASE_LOCALE=new Locale(""); // Represents the root (base) locale.
	/**
	 * Both maps are plain HashMaps guarded by monitor. lineageCache is keyed by Locale.toString(),
	 * and localeCache by "lang", "lang_CC" or "lang_CC_variantPrefix". Values are soft references,
	 * so entries can vanish under memory pressure.
	 */
	private static final Map			lineageCache=new HashMap();
	private static final Map			localeCache=new HashMap();
	private static final Object			monitor=new Object();

	/*
	 *	We do NOT construct for this class.
	 */
	private ResourceUtilities()
	{
	}

	/*
	 *	Gets an object with a given key from a given ResourceBundle.
	 *	@param	rb	The resource bundle from which to retrieve the object.
	 *	@param	key	The key of the object to retrieve.
	 *	@param	defaultValue	The default value to return if a MissingResourceException occurs.
	 */
	public static Object getObject(ResourceBundle rb,String key,Object defaultValue) throws NullPointerException
	{
		// Only a missing resource yields the default. A null bundle or key is rejected up front
		// instead.
		if((rb==null)||(key==null))
			throw new NullPointerException("Neither the specified ResourceBundle, nor the specified key, may be null.  bundle=[ "+rb+" ], key=[ "+key+" ]");

		try {
			return rb.getObject(key);
		}
		catch(MissingResourceException e)
		{
			return defaultValue;
		}
	}

	/*
	 *	Gets a String with a given key from a given ResourceBundle.
	 *	@param	rb	The resource bundle from which to retrieve the object.
	 *	@param	key	The	key of the object to retrieve.
	 *	@param	defaultValue	The default value to return if a MissingResourceException occurs.
	 */
	public static String getString(ResourceBundle rb,String key,String defaultValue) throws NullPointerException
	{
		if((rb==null)||(key==null))
			throw new NullPointerException("Neither the specified ResourceBundle, nor the specified key, may be null.  bundle=[ "+rb+" ], key=[ "+key+" ]");

		try {
			return rb.getString(key);
		}
		catch(MissingResourceException e)
		{
			return defaultValue;
		}
	}

	/*
	 *	Gets a String array with a given key from a given ResourceBundle.
	 *	@param	rb	The resource bundle from which to retrieve the object.
	 *	@param	key	The	key of the object to retrieve.
	 *	@param	defaultValue	The default value to return if a MissingResourceException occurs.
	 */
	public static String[] getStringArray(ResourceBundle rb,String key,String[] defaultValue) throws NullPointerException
	{
		if((rb==null)||(key==null))
			throw new NullPointerException("Neither the specified ResourceBundle, nor the specified key, may be null.  bundle=[ "+rb+" ], key=[ "+key+" ]");

		try {
			return rb.getStringArray(key);
		}
		catch(MissingResourceException e)
		{
			return defaultValue;
		}
	}

	/*
	 *	Returns a ResourceBundle representation of the information contained in the specified ResourceContext.
	 *	<P>Note: This method will return the specified <CODE>ResourceContext</CODE> itself if it already is a <CODE>ResourceBundle</CODE>.</P>
	 *	@param	ctx	The <CODE>ResourceContext</CODE> to be "bridged".
	 *	@throws	NullPointerException If the specified <CODE>ResourceContext</CODE> is null.
	 *	@see	#asResourceContext(ResourceBundle)
	 */
	public static ResourceBundle asResourceBundle(ResourceContext ctx) throws NullPointerException
	{
		// A null ctx fails the instanceof test and reaches ResourceBridge, which throws
		// NullPointerException.
		if(ctx instanceof ResourceBundle)
			return (ResourceBundle)ctx;

		return new ResourceBridge(ctx);
	}

	/*
	 *	Returns a ResourceContext representation of the information contained in the specified ResourceBundle.
	 *	@param	bundle	The <CODE>ResourceBundle</CODE> to be "bridged".
	 *	<P>Note: This method will return the specified <CODE>ResourceBundle</CODE> itself if it already is a <CODE>ResourceContext</CODE>.</P>
	 *	@throws	NullPointerException	If the specified <CODE>ResourceBundle</CODE> is null.
	 *	@see	#asResourceBundle(ResourceContext)
	 */
	public static ResourceContext asResourceContext(ResourceBundle bundle)
	{
		// A ResourceBridge is both types, so bridging a bridge returns the same object instead of
		// nesting. A null bundle reaches the ResourceBridge(ResourceBundle) constructor, which
		// throws.
		if(bundle instanceof ResourceContext)
			return (ResourceContext)bundle;

		return new ResourceBridge(bundle);
	}

	/**
	 * Returns a list of locales that makes up the locale lineage for the specified locale.
	 * The locale lineage is the list of locales that make up a descent from the root
	 * locale to the specified locale (language, then country, then each variant part).
	 * @return   The locale lineage for the specified locale.
	 */
    public static List getLocaleLineage(Locale locale) throws NullPointerException
    {
    	if(locale==null)
    		throw new NullPointerException("The specified locale cannot be null.");

    	String name;

    	synchronized(monitor) {
	    	// Check the cache to see if we already have the Locale lineage for the specified locale.
	    	SoftReference ref=(SoftReference)lineageCache.get(name=locale.toString());
	    	// A cleared soft reference is treated as a cache miss, and the lineage is rebuilt.
	    	List result=(ref==null)?null:(List)ref.get();

	    	if(result==null) // If it is not cached...build it, cache it, and return it.
	    	{
				String language = locale.getLanguage();
				String country = locale.getCountry();
				String variant = locale.getVariant();
				StringTokenizer st = new StringTokenizer(name, "_");
				// Tokens in the locale name plus one for the root locale, e.g. "en_US_WIN" gives 3
				// + 1 = 4.
				List temp = new ArrayList(st.countTokens()+1);

				// We always prepend the root (base) locale to the list:
				temp.add(BASE_LOCALE);

				// Add the language-specific locale if necessary:
				if(language.length()>0)
				{
					SoftReference ref2 = (SoftReference)localeCache.get(language);
					Locale l;
					if(ref2==null)
						l=null;
					else
						l=(Locale)ref2.get();

					if(l==null)
					{
						l = new Locale(language);
						localeCache.put(language, new SoftReference(l));
					}

					temp.add(l);
				}

				// Add the country-specific locale if necessary:
				if(country.length()>0)
				{
					String cacheName = language + "_" + country;
					SoftReference ref2 = (SoftReference)localeCache.get(cacheName);
					Locale l;

					if(ref2==null)
						l=null;
					else
						l=(Locale)ref2.get();

					if(l==null)
					{
						l = new Locale(language, country);
						localeCache.put(cacheName, new SoftReference(l));
					}

					temp.add(l);
				}

				// Add the variant-specific locales if necessary:
				if(variant.length()>0)
				{
					StringTokenizer st2 = new StringTokenizer(variant, "_");
					StringBuffer sb = new StringBuffer(variant.length());
					String prefix = "";

					while(st2.hasMoreTokens())
					{
						String token = st2.nextToken();
						sb.append(prefix);
						sb.append(token);
						prefix = "_";

						String collapsedToken = sb.toString();
						// With an empty country the key contains a double underscore, e.g.
						// "en__POSIX". The country-level locale is skipped in that case.
						String cacheName = language + "_" + country + "_" + collapsedToken;
						SoftReference ref2 = (SoftReference)localeCache.get(cacheName);
						Locale l;
						if(ref2==null)
							l=null;
						else
							l=(Locale)ref2.get();

						if(l==null)
						{
							l = new Locale(language, country, collapsedToken);
							localeCache.put(cacheName, new SoftReference(l));
						}

						temp.add(l);
					}
				}

				// Make the result an unmodifiable list and stuff in the cache as a soft reference:
				result = Collections.unmodifiableList(temp);
				// Cached under the full name, so a later call with an equal locale returns this
				// same list.
				lineageCache.put(name, new SoftReference(result));
	    	}

	    	// The returned list is shared with other callers and cannot be modified.
	    	return result;
    	}
    }
}
