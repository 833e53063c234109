package com.norvono.core.resource.spi;

import java.io.Serializable;
import java.util.Locale;

/**
 * A ResourceHandle containing a static resource.  This instance does <b>NOT<b> support dynamic resource
 * generation (eg. from ResourceFactory).
 *
 * @see DynamicResourceHandle
 *
 */
public class StaticResourceHandle
		implements Serializable, ResourceHandle {
	
	
	/**
	 * May be null. It is returned for any locale.
	 */
	private final Object resourceValue;
	
	
	// constructor(s) //
	// -------------- //
	
	
	/**
	 * Constructor.
	 * 
	 * @param resourceValue	The resource value for this handle.
	 * 
	 */
	public StaticResourceHandle( Object resourceValue ) {
		this.resourceValue = resourceValue;
	}
	
	
	// ResourceHandle interface //
	// ======================== //
	
	
	/**
	 * Resolve the underlying resource specified by the given key.
	 * 
	 * @param locale	This parameter is ignored for StaticResourceHandle instances.
	 * 
	 * @return	The resource specified by the given key.
	 * 
	 */
	public Object resolveResource( Locale locale ) {
		return this.resourceValue;
	}
	
	
	/**
	 * Resolve the underlying resource specified by the given key.  Since StaticResourceHandle
	 * instances do not support defaults, the specified default value is ignored.
	 * 
	 * @param locale	This parameter is ignored for StaticResourceHandle instances.
	 * 
	 * @return	The resource specified by the given key.
	 * 
	 */
	public Object resolveResource( Locale locale, Object defaultValue ) {
		// The default is ignored even when the stored value is null.
		return this.resourceValue;
	}
	
	
	// Object interface //
	// ================ //
	
	
	/**
     * Indicates whether some other object is "equal to" this one.
	 * 
	 * @param object	The object to compare for equality.
	 * 
	 * @return	If the specified <tt>object</tt> is equal to this <tt>StaticResourceHandle</tt>.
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
		StaticResourceHandle that = (StaticResourceHandle)object;
		
		// if the resource values do not match, return false
		if ( this.resourceValue != that.resourceValue ) {
			// Identity comparison: two handles holding equal but distinct Strings are not equal.
			return false;
		}
		
		// if we made it here, the objects must be equal
		return true;
	}
	
	
	/**
	 * Returns a hash code value for the object.
	 * 
	 * @return	A hash code value for this <tt>StaticResourceHandle</tt>.
	 * 
	 */
	public int hashCode() {
		// Identity hash, matching the identity comparison in equals. A null value hashes to 0.
		return System.identityHashCode( this.resourceValue );
	}
	
	
	/**
	 * Retrieve a <tt>String</tt> representation this <tt>StaticResourceHandle</tt>.  Uses <tt>resolveResource( null )</tt> to determine
	 * the value to return.  Used for debugging.
	 * 
	 * @return	A <tt>String</tt> containing the resource value.
	 * 
	 */
	public String toString() {
		// A null value prints as "null".
		return "" + this.resolveResource( null );
	}
	
	
}
