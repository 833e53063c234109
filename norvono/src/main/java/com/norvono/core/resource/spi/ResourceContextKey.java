package com.norvono.core.resource.spi;

import java.io.Serializable;
import java.util.Locale;

/**
 * Immutable key made of a name and a locale, neither of which may be null, so equals, hashCode and
 * compareTo never see null parts.
 */
public class ResourceContextKey
	implements Serializable, Comparable {
	
	
	private final String contextName;
	private final Locale locale;
	
	
	// constructor(s) //
	// -------------- //
	
	
	/**
	 * Constructor.
	 * 
	 * @param contextName	The name of the context.
	 * @param locale		The locale for this context.
	 * 
	 * @throws NullPointerException		The specified context name and locale cannot be null.
	 * 
	 */
	public ResourceContextKey( String contextName, Locale locale )
			throws NullPointerException {
		
		if ( (contextName == null) || (locale == null) ) {
			throw new NullPointerException( "The specified context name and locale cannot be null.  contextName=[ " +
					contextName + " ], locale=[ " + locale + " ]" );
		}
		
		this.contextName	= contextName;
		this.locale			= locale;
	}
	
	
	// access methods //
	// ============== //
	
	
	// context name //
	// ------------ //
	
	
	/**
	 * Retrieves the context name for this ResourceContextKey.
	 * 
	 * @return	The context name for this ResourceContextKey.
	 * 
	 */
	public String getContextName() {
		return this.contextName;
	}
	
	
	// locale //
	// ------ //
	
	
	/**
	 * Retrieves the locale for this ResourceContextKey.
	 * 
	 * @return	The locale for this ResourceContextKey.
	 * 
	 */
	public Locale getLocale() {
		return this.locale;
	}
	
	
	// overridden methods //
	// ================== //
	
	
	/**
     * Indicates whether some other object is "equal to" this one.
	 * 
	 * @param object	The object to compare for equality.
	 * 
	 * @return	If the specified <tt>object</tt> is equal to this <tt>ResourceContextKey</tt>.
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
		ResourceContextKey that = (ResourceContextKey)object;
		
		// if the context names do not match, return false
		if ( !this.getContextName().equals( that.getContextName() ) ) {
			return false;
		}
		
		// if the locales do not match, return false
		if ( !this.getLocale().equals( that.getLocale() ) ) {
			return false;
		}
		
		// if we made it here, the objects must be equal
		return true;
	}
	
	
	/**
	 * Returns a hash code value for the object.
	 * 
	 * @return	A hash code value for this Object.
	 * 
	 */
	public int hashCode() {
		// Built from the same two fields as equals, so equal keys hash alike.
		return this.getContextName().hashCode() ^ this.getLocale().hashCode();
	}
	
	
	/**
	 * Compares this Object with the specified Object for order.
	 * 
	 * @param object	The object to compare.
	 * 
	 * @return	Whether this object is less than, equal to, or greater than the specified object.
	 * @throws NullPointerException		If the specified object is <tt>null</tt>.
	 * @throws ClassCastException		If the specified Object's does not have the same class as this Object.
	 * 
	 * @see Comparable
	 * 
	 */
	public int compareTo( Object object )
			throws NullPointerException, ClassCastException {
		
		// if the object and "this" are the same object, return 0
		if ( this == object ) {
			return 0;
		}
		
		// if the object is null, throw NullPointerException
		if ( object == null ) {
			// Unlike equals, null is rejected here, as Comparable requires.
			throw new NullPointerException( "The specified object cannot be null." );
		}
		
		// if the object and "this" are not the same class throw ClassCastException
		if ( this.getClass() != object.getClass() ) {
			// Exact class match, so a subclass instance and a base instance are never comparable.
			throw new ClassCastException( "The specified object must be an instance of " + this.getClass().getName() +
					".  objectClass=[ " + object.getClass().getName() + " ]" );
		}
		
		// safely cast the object
		ResourceContextKey that = (ResourceContextKey)object;
		
		// if the context names do not match, return diff postive or negative
		int contextDiff = this.getContextName().compareTo( that.getContextName() );
		if ( contextDiff != 0 ) {
			return contextDiff;
		}
		
		// if the locales do not match, return diff postive or negative
		return this.getLocale().toString().compareTo( that.getLocale().toString() );
	}
	
	
	/**
	 * Retrieve a <tt>String</tt> representation this <tt>ResourceContextKey</tt>.
	 * 
	 * @return	A <tt>String</tt> containing this <tt>ResourceContextKey</tt>'s class, context name, and locale.
	 * 
	 */
	public String toString() {
		
		return "class=[ " + this.getClass().getName() +
				" ], contextName=[ " + this.getContextName() +
				" ], locale=[ " + this.getLocale() +
				" ]";
	}
	
	
}
