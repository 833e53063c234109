package com.norvono.core.resource;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

/**
 * A named set of localized resources looked up by key, like a ResourceBundle, with lookups that
 * take a default instead of failing.
 */
public interface ResourceContext
{
	Enumeration getKeys();

	/** The keys of this context, including those it inherits. */
	Set getKeySet();

	Locale getLocale();

	/** @throws MissingResourceException if the key is not found. */
	Object getObject(String key) throws MissingResourceException, NullPointerException;

	/** Returns the default when the key is not found. */
	Object getObject(String key, Object defaultValue) throws NullPointerException;

	/** @throws MissingResourceException if the key is not found. */
	String getString(String key) throws MissingResourceException, NullPointerException;

	/** Returns the default when the key is not found. */
	String getString(String key, String defaultValue) throws NullPointerException;

	/** @throws MissingResourceException if the key is not found. */
	String[] getStringArray(String key) throws MissingResourceException, NullPointerException;

	/** Returns the default when the key is not found. */
	String[] getStringArray(String key, String[] defaultValue) throws NullPointerException;
}
