package com.norvono.core.resource.spi;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Holds one resource of a ResourceContext, resolved to its value for a locale when asked.
 */
public interface ResourceHandle {

	/**
	 * @param locale The locale to resolve for, or null for the handle's own choice.
	 * @throws MissingResourceException if the resource cannot be resolved.
	 */
	Object resolveResource( Locale locale ) throws MissingResourceException;

	/** Returns the default when the resource cannot be resolved. */
	Object resolveResource( Locale locale, Object defaultValue );
}
