package com.norvono.core.resource.spi;

import com.norvono.core.resource.ResourceContext;

import java.io.Serializable;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * A {@link ResourceHandle} that references resources stored within a ResourceContext.
 *
 */
public class LinkedResourceHandle
        implements Serializable, ResourceHandle {

    /**
     * The context itself is held. Equality and hashing use its identity, not its equals.
     */
    private final ResourceContext resourceContext;
    private final String resourceKey;
    private final Object monitor;


    // constructor(s) //
    // -------------- //


    /**
     * Constructor.
     *
     * @param resourceContext   The ResourceContext where the resource referenced by this handle is stored.
     * @param resourceKey       The name of the resource for which this handle provides access.
     *
     * @throws NullPointerException   Neither, the resource context, nor the resource key may be null.
     *
     * @see ResourceContext
     *
     */
    public LinkedResourceHandle( ResourceContext resourceContext, String resourceKey )
            throws NullPointerException {

        this( resourceContext, resourceKey, null );
    }


    /**
     * Constructor.
     *
     * @param resourceContext   The ResourceContext where the resource referenced by this handle is stored.
     * @param resourceKey       The name of the resource for which this handle provides access.
     * @param monitor           An object to synchronize on during resource resolution, or null for none.
     *
     * @throws NullPointerException   Neither, the resource context, nor the resource key may be null.
     *
     * @see ResourceContext
     *
     */
    public LinkedResourceHandle( ResourceContext resourceContext, String resourceKey, Object monitor )
            throws NullPointerException {

        // The monitor may be null, which means resolution is not synchronized.
        if ( (resourceContext == null) || (resourceKey == null) ) {
            throw new NullPointerException( "Neither, the resource context, nor the resource key may be null." +
                    "  resourceContext=[ " + resourceContext + " ], resourceKey=[ " + resourceKey + " ]" );
        }

        this.resourceContext    = resourceContext;
        this.resourceKey        = resourceKey;
        this.monitor            = monitor;
    }


    // resource key //
    // ------------ //


    /**
     * Retrieves the resource key associated with this <tt>LinkedResourceHandle</tt>.
     *
     * @return   The resource key associated with this <tt>LinkedResourceHandle</tt>.
     *
     */
    public String getResourceKey() {
        return this.resourceKey;
    }

     // Accessors //
     // ========= //
    protected ResourceContext getResourceContext() {
        return this.resourceContext;
    }

    protected Object getMonitor() {
        return this.monitor;
    }

    // ResourceHandle interface //
    // ======================== //


    /**
     * Resolve the underlying resource specified by the given key.
     *
     * @param locale   This parameter is not used by this implementation.
     *
     * @return   The resource specified by the given key.
     *
     */
    public Object resolveResource( Locale locale ) throws MissingResourceException {

        // The locale argument is ignored; the linked context resolves with its own locale.
        ResourceContext resourceContext = this.getResourceContext();
        String resourceKey  = this.getResourceKey();

        Object monitor      = this.getMonitor();
        if ( monitor == null ) {
            return resourceContext.getObject( resourceKey );
        }

        // Only the getObject call is serialized; other handles sharing this monitor block each
        // other here.
        synchronized ( monitor ) {
            return resourceContext.getObject( resourceKey );
        }
    }


    /**
     * Resolve the underlying resource specified by the given key, using the given default value if the resource cannot be found.
     *
     * @param locale         This parameter is not used by this implementation.
     * @param defaultValue   The value to return if the specified key cannot be found.
     *
     * @return   The resource specified by the given key, or the given default value if the resource cannot be found.
     *
     */
    public Object resolveResource( Locale locale, Object defaultValue ) {

        ResourceContext resourceContext = this.getResourceContext();
        String resourceKey  = this.getResourceKey();

        Object monitor      = this.getMonitor();
        if ( monitor == null ) {
            // The fields are final, so reading them directly gives the same values as the locals
            // above.
            return this.resourceContext.getObject( this.resourceKey, defaultValue );
        }

        synchronized ( monitor ) {
            return this.resourceContext.getObject( this.resourceKey, defaultValue );
        }
    }


    // Object interface //
    // ================ //

    /**
     * Indicates whether some other object is "equal to" this one.
     *
     * @param object   The object to compare for equality.
     *
     * @return   If the specified <tt>object</tt> is equal to this <tt>LinkedResourceHandle</tt>.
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
        LinkedResourceHandle that = (LinkedResourceHandle)object;

        // if the resource contexts do not match, return false
        if ( this.getResourceContext() != that.getResourceContext() ) {
            // Identity comparison: handles on two distinct contexts are unequal even if those
            // contexts are equal.
            return false;
        }

        // if the monitors do not match, return false
        if ( this.getMonitor() != that.getMonitor() ) {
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
     * @return   A hash code value for this <tt>LinkedResourceHandle</tt>.
     *
     */
    public int hashCode() {

        // Identity hashes, consistent with the identity comparisons in equals.
        int hashCode = System.identityHashCode( this.getResourceContext() ) ^ this.getResourceKey().hashCode();
        if ( this.getMonitor() != null ) {
            hashCode ^= System.identityHashCode( this.getMonitor() );
        }
        return hashCode;
    }


    /**
     * Retrieve a <tt>String</tt> representation this <tt>LinkedResourceHandle</tt>. Uses resolveResource( null ) to determine the value
     * to return. Used for debugging.
     *
     * @return   A <tt>String</tt> containing the resolved resource value.
     *
     */
    public String toString() {
        // This resolves the resource, so it may throw MissingResourceException and take the
        // monitor. A null value prints as "null".
        return "" + this.resolveResource( null );
    }


}
