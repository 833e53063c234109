package com.norvono.core.resource.spi;

import com.norvono.core.resource.ResourceContext;
import com.norvono.core.resource.ResourceFactory;

import java.io.Serializable;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * A <tt>ResourceHandle</tt> that provides dynamic content generation based on a handle-specific resource context and resource key.
 * 
 *
 */
public class DynamicResourceHandle
		implements Serializable, ResourceHandle {
	
	/**
	 * Only the name is stored, so the target context is looked up through ResourceFactory on every
	 * resolution.
	 */
	private final String contextName;
	private final String resourceKey;
	/**
	 * Optional; null means no synchronization. It is compared by identity in equals and hashCode.
	 */
	private final Object monitor;
	
	/**
	 * A null value defers to the locale passed to resolveResource.
	 */
	private final Locale fixedLocale;
	
	
	// constructor(s) //
	// -------------- //
	
	
	/**
	 * Constructor.
	 * 
	 * @param contextName	The name of the resource context where the resource for which this handle provides access resides.
	 * @param resourceKey	The name of the resource for which this handle provides access.
	 * @param fixedLocale	The locale to use when retrieving resources from the resource context.
	 * 
	 * @throws NullPointerException	Neither, the resource context name, nor the resource key may be null.
	 * 
	 * @see ResourceContext
	 * 
	 */
	public DynamicResourceHandle( String contextName, String resourceKey, Locale fixedLocale )
			throws NullPointerException {
		
		this( contextName, resourceKey, fixedLocale, null );
	}
	
	
	/**
	 * Constructor.
	 * 
	 * @param contextName	The name of the resource context where the resource for which this handle provides access resides.
	 * @param resourceKey	The name of the resource for which this handle provides access.
	 * @param fixedLocale	The locale to use when retrieving resources from the resource context.
	 * @param monitor		An object to synchronize on during access to the underlying resource.
	 * 
	 * @throws NullPointerException	Neither, the resource context name, nor the resource key may be null.
	 * 
	 * @see ResourceContext
	 * 
	 */
	public DynamicResourceHandle( String contextName, String resourceKey, Locale fixedLocale, Object monitor )
			throws NullPointerException {
		
		// Only the name and the key are required; the fixed locale and the monitor may be null.
		if ( (contextName == null) || (resourceKey == null) ) {
			throw new NullPointerException( "Neither, the resource context name, nor the resource key may be null." +
					"  contextName=[ " + contextName + " ], resourceKey=[ " + resourceKey + " ]" );
		}
		
		this.contextName		= contextName;
		this.resourceKey		= resourceKey;
		this.fixedLocale		= fixedLocale;
		this.monitor			= monitor;
	}
	
	
	// context name //
	// ------------ //
	
	
	/**
	 * Retrieves the context name associated with this <tt>DynamicResourceHandle</tt>.
	 * 
	 * @return	The context name associated with this <tt>DynamicResourceHandle</tt>.
	 * 
	 */
	public String getContextName() {
		return this.contextName;
	}
	
	
	// resource key //
	// ------------ //
	
	
	/**
	 * Retrieves the resource key associated with this <tt>DynamicResourceHandle</tt>.
	 * 
	 * @return	The resource key associated with this <tt>DynamicResourceHandle</tt>.
	 * 
	 */
	public String getResourceKey() {
		return this.resourceKey;
	}
	
	
	// locale //
	// ------ //
	
	
	/**
	 * Retrieves the fixed locale to use when resolving underlying resources.  If this is null, it will not be used.
	 * 
	 * @return	The fixed locale to use when resolving underlying resources.  If this is null, it will not be used.
	 * 
	 */
	public Locale getFixedLocale() {
		return this.fixedLocale;
	}
	
	
	// monitor //
	// ------- //
	
	
	protected Object getMonitor() {
		return this.monitor;
	}
	
	
	// ResourceHandle interface //
	// ======================== //
	
	
	/**
	 * Resolve the underlying resource specified by the given key.
	 * 
	 * @param locale	The locale to use for resource resolution if the <tt>DynamicResourceHandle</tt> does not have a fixed locale.
	 * 
	 * @return	The resource specified by the given key.
	 * 
	 * @see #getFixedLocale()
	 * 
	 */
	public Object resolveResource( Locale locale ) throws MissingResourceException {
		
		// A fixed locale wins over the caller's locale; only a null fixed locale falls back to the
		// argument.
		Locale fixedLocale = this.getFixedLocale();
		if ( fixedLocale == null ) {
			fixedLocale = locale;
		}
		
		ResourceContext resourceContext = ResourceFactory.getResourceContext( this.contextName, fixedLocale );
		
		Object monitor		= this.getMonitor();
		if ( monitor == null ) {
			// Any MissingResourceException from the target context propagates to the caller.
			return resourceContext.getObject( this.resourceKey );
		}
		
		// Only the getObject call is guarded; the context lookup above runs outside the monitor.
		synchronized ( monitor ) {
			return resourceContext.getObject( this.resourceKey );
		}
	}
	
	
	/**
	 * Resolve the underlying resource specified by the given key, using the given default value if the resource cannot be found.
	 * 
	 * @param locale			The locale to use for resource resolution if the <tt>DynamicResourceHandle</tt> does not have a fixed locale.
	 * @param defaultValue		The value to return if the specified key cannot be found.
	 * 
	 * @return	The resource specified by the given key, or the given default value if the resource cannot be found.
	 * 
	 * @see #getFixedLocale()
	 * 
	 */
	public Object resolveResource( Locale locale, Object defaultValue ) {
		
		Locale fixedLocale = this.getFixedLocale();
		if ( fixedLocale == null ) {
			fixedLocale = locale;
		}
		
		ResourceContext resourceContext = ResourceFactory.getResourceContext( this.contextName, fixedLocale, null );
		// A context that cannot be obtained is treated as a missing resource and yields the
		// default.
		if ( resourceContext == null ) {
			return defaultValue;
		}
		
		Object monitor = this.getMonitor();
		if ( monitor == null ) {
			// The default is forwarded, so a missing key in the target context also yields it.
			return resourceContext.getObject( this.resourceKey, defaultValue );
		}
		
		synchronized ( monitor ) {
			return resourceContext.getObject( this.resourceKey, defaultValue );
		}
	}
	
	
	// Object interface //
	// ================ //
	
	
	/**
     * Indicates whether some other object is "equal to" this one.
	 * 
	 * @param object	The object to compare for equality.
	 * 
	 * @return	If the specified <tt>object</tt> is equal to this <tt>DynamicResourceHandle</tt>.
	 * 
	 */
	public boolean equals( Object object ) {
		
		// if the object is null, return false
		if ( object == null ) {
			return false;
		}
		
		// if "this" and the object are the same object, return true
		if ( this == object ) {
			return true;
		}
		
		// if the object and "this" are not the same class, return false
		if ( this.getClass() != object.getClass() ) {
			return false;
		}
		
		// safely cast the object
		DynamicResourceHandle that = (DynamicResourceHandle)object;
		
		// if the monitors do not match, return false
		if ( this.getMonitor() != that.getMonitor() ) {
			// Monitors are compared by identity, matching the identityHashCode used in hashCode.
			return false;
		}
		
		// if the context names do not match, return false
		if ( !this.getContextName().equals( that.getContextName() ) ) {
			return false;
		}
		
		// if the locales are null and the other's is not, return false
		Locale thisLocale = this.getFixedLocale();
		Locale thatLocale = that.getFixedLocale();
		// Two null fixed locales count as equal; a null and a non-null locale do not.
		if ( (thisLocale == null) ? (thatLocale != null) : !thisLocale.equals( thatLocale ) ) {
			return false;
		}
		
		// if the resource keys do not match, return false
		if ( !this.getResourceKey().equals( that.getResourceKey() ) ) {
			return false;
		}
		
		// if we made it here, the objects must be equal
		return true;
	}
	
	
	/**
	 * Returns a hash code value for the object.
	 * 
	 * @return	A hash code value for this <tt>DynamicResourceHandle</tt>.
	 * 
	 */
	public int hashCode() {
		
		// XOR of the parts keeps equal handles' hashes equal. When the context name and the key
		// are the same string, for example both "a", these two terms cancel to 0.
		int hashCode = this.getContextName().hashCode() ^ this.getResourceKey().hashCode();
		
		Locale fixedLocale = this.getFixedLocale();
		if ( fixedLocale != null ) {
			hashCode ^= fixedLocale.hashCode();
		}
		
		Object monitor = this.getMonitor();
		if ( monitor != null ) {
			// Identity hash, consistent with the identity comparison of monitors in equals.
			hashCode ^= System.identityHashCode( monitor );
		}
		
		return hashCode;
	}
	
	
	// helpers //
	// ======= //
	
	
	/**
	 * Retrieve a <tt>String</tt> representation this <tt>DynamicResourceHandle</tt>.
	 * 
	 * @return	A <tt>String</tt> containing this <tt>DynamicResourceHandle</tt>'s class, context name, resource key, locale, and monitor.
	 * 
	 */
	public String toString() {
		
		return "class=[ " + this.getClass().getName() +
				" ], contextName=[ " + this.getContextName() +
				" ], resourceKey=[ " + this.getResourceKey() +
				" ], locale=[ " + this.getFixedLocale() +
				" ], monitor=[ " + this.getMonitor() +
				" ]";
	}
	
	
}
