package com.norvono.core.resource.spi;

import com.norvono.core.CoreUtilities;
import com.norvono.core.resource.ResourceContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/** A resource context implementation based in the standard Map interface.
 *
 */
public class MapResourceContext
        extends AbstractResourceContext
        implements ResourceContext {

    private static final Logger LOGGER  = CoreUtilities.getLogger( MapResourceContext.class );

    /**
     * This is an unmodifiable copy, so later changes to the caller's map are not seen.
     */
    private Map resourceMap;
    /**
     * Computed once in the constructor. It includes the parent's and the delegates' keys as they
     * were at that time.
     */
    private Set combinedKeySet;

    private MapResourceContext parentContext;
    private List delegateContexts;

    /**
     * A placeholder has an empty own map and reports its parent's locale.
     */
    private boolean placeholder;

    // constructor(s) //
    // -------------- //


    /**
     * Constructor.
     *
     * @param resourceMap   A map containing resource keys and their corresponding
     *                      ResourceHandle instances as keys and values respectively.
     * @param locale        The locale to associate with this ResourceContext. The
     *                      default name will be *UNNAMED*.
     *
     * @throws NullPointerException   The specified map contains a null key or value.
     *
     */
    public MapResourceContext( Map resourceMap, Locale locale ) {

        this( resourceMap, locale, null, null, null );
    }


    /**
     * Constructor.
     *
     * @param resourceMap       A map containing resource keys and their corresponding ResourceHandle instances as keys and values
     *                          respectively.
     * @param locale            The locale to associate with this ResourceContext. The default name will be *UNNAMED*.
     * @param parentContext     A MapResourceContext to be used as a parent context in the event that a resource cannot be
     *                          found in this context.
     * @throws NullPointerException   The specified map contains a null key or value.
     *
     */
    public MapResourceContext( Map resourceMap, Locale locale, MapResourceContext parentContext )
            throws NullPointerException {

        this( resourceMap, locale, null, parentContext, null );
    }


    /**
     * Constructor.
     *
     * @param resourceMap       A map containing resource keys and their corresponding ResourceHandle instances as keys and values
     *                          respectively.
     * @param locale            The locale to associate with this ResourceContext. The default name will be *UNNAMED*.
     * @param parentContext     A MapResourceContext to be used as a parent context in the event that a resource cannot be
     *                          found in this context.
     * @param delegateContexts  A List of MapResourceContext instances to be used as delegate contexts in the event that a
     *                          resource cannot be found in this context.
     * @throws NullPointerException   The specified map contains a null key or value. Or, the delegate contexts list
     *                                contains a null value.
     *
     */
    public MapResourceContext( Map resourceMap, Locale locale, MapResourceContext parentContext, List delegateContexts )
            throws NullPointerException {

        this( resourceMap, locale, null, parentContext, delegateContexts );
    }


    /**
     * Constructor.
     *
     * @param resourceMap       A map containing resource keys and their corresponding ResourceHandle instances as keys and values
     *                          respectively.
     * @param locale            The locale to associate with this ResourceContext.
     * @param name              The name to associate with this ResourceContext.  If this is null or an empty String, it will be
     *                          assigned the value *UNNAMED*.
     * @param parentContext     The parent ResourceContext for this ResourceContext in the event that a resource cannot be found
     *                          in this context.
     * @param delegateContexts  A List of MapResourceContext instances to be used as delegate contexts in the event that a
     *                          resource cannot be found in this context.
     *
     * @throws NullPointerException   The specified map contains a null key or value. Or, the delegate contexts list contains a null
     *                                value.
     *
     */
    public MapResourceContext( Map resourceMap, Locale locale, String name, MapResourceContext parentContext, List delegateContexts )
            throws NullPointerException {

        this( resourceMap, locale, name, parentContext, delegateContexts, false );
    }

    public MapResourceContext( Map resourceMap, Locale locale, String name,
            MapResourceContext parentContext, List delegateContexts, boolean placeholder )

            throws NullPointerException {

        // The locale null check and the *UNNAMED* substitution happen in the superclass before
        // anything else.
        super( locale, name );

        // A placeholder ignores any supplied map, so a null map is accepted only when placeholder
        // is true.
        if ( placeholder ) {
            resourceMap = Collections.EMPTY_MAP;
        }
        if ( resourceMap == null ) {
            throw new NullPointerException( "The specified map cannot be null" );
        }

        // The elements must also be MapResourceContext instances, or the cast in the key-set loop
        // below throws ClassCastException.
        if ( (delegateContexts != null) && delegateContexts.contains( null ) ) {
            throw new NullPointerException( "The the delegate contexts list cannot contain null" );
        }

        // make sure that all of the keys and handles in the map are [non]null
        this.resourceMap = new HashMap();
        // Keys must be Strings and values ResourceHandles, or ClassCastException is thrown. A null
        // key or value aborts construction.
        Iterator it = resourceMap.entrySet().iterator();
        while ( it.hasNext() ) {
            Map.Entry    resourceMapEntry  = (Map.Entry)it.next();
            String      key     = (String)resourceMapEntry.getKey();
            ResourceHandle handle  = (ResourceHandle)resourceMapEntry.getValue();
            if ( (key == null) || (handle == null) ) {
                throw new NullPointerException( "Neither the key, nor the handle may be null." +
                        "  key=[ " + key + " ], handle=[ " + handle + " ]" );
            }

            this.resourceMap.put( key, handle );
        }

        // capture the resource map as an unmodifiable map and a key set
        this.resourceMap = Collections.unmodifiableMap( this.resourceMap );

        // capture the parent context and unmodifiable delegate context list
        this.parentContext = parentContext;
        // The defensive copy keeps later edits to the caller's list from changing delegation.
        this.delegateContexts =
                ( (delegateContexts == null) || delegateContexts.isEmpty() )
                ? Collections.EMPTY_LIST
                : Collections.unmodifiableList( new ArrayList( delegateContexts ) );

        this.placeholder = placeholder;

        // combine the key set for this context with the all of the accessible contexts
        Set myKeySet = this.resourceMap.keySet();
        // With no parent and no delegates, the own map's key view is used directly without
        // copying.
        if ( (this.parentContext == null) && this.delegateContexts.isEmpty() ) {
            this.combinedKeySet = myKeySet;
        }
        else {
            this.combinedKeySet = new HashSet();
            this.combinedKeySet.addAll( myKeySet );

            if ( this.parentContext != null ) {
                // The parent's getKeySet is already combined, so its ancestors and delegates are
                // included as well.
                this.combinedKeySet.addAll( this.parentContext.getKeySet() );
            }

            it = this.delegateContexts.iterator();
            while ( it.hasNext() ) {
                MapResourceContext delegate = (MapResourceContext)it.next();
                this.combinedKeySet.addAll( delegate.getKeySet() );
            }

            this.combinedKeySet = Collections.unmodifiableSet( this.combinedKeySet );
        }
    }


    // key set //
    // ------- //


    /**
     * Retrieve an enumeration of the keys accessible from this ResourceContext.
     *
     * @return   An enumeration of the keys accessible from this ResourceContext.
     *
     */
    public final Enumeration getKeys() {

        // Final, so the enumeration always matches getKeySet.
        return super.getKeys();
    }


    /**
     * Retrieve an unmodifiable set containing the keys accessible from this ResourceContext. This may include other contexts such as
     * a parent context and delegate contexts.
     *
     * @return   An unmodifiable set containing the keys accessible from this ResourceContext.
     *
     */
    public final Set getKeySet() {

        return this.combinedKeySet;
    }


    // locale //
    // ------ //


    public Locale getLocale() {

        // Handles are resolved with getLocale, so a placeholder under a parent with locale fr
        // resolves in fr, whatever its own locale.
        if ( this.placeholder && (this.parentContext != null) ) {
            return this.parentContext.getLocale();
        }
        return super.getLocale();
    }


    /**
     * Always the locale given to the constructor, even for placeholders.
     */
    public Locale getActualLocale() {

        return super.getLocale();
    }


    // placeholder //
    // ----------- //


    public boolean isPlaceholder() {

        return this.placeholder;
    }


    // parent and delegate contexts //
    // ---------------------------- //


    protected AbstractResourceContext getParentContext() {

        return this.parentContext;
    }


    protected List getDelegateContexts() {

        return this.delegateContexts;
    }


    // object resolution //
    // ================= //


    /**
     * Attempt to retrieve the resource handle identified by the given key.
     *
     * @param key   The key used to identify the desired resource handle.
     *
     * @return	The requested resource handle, or null if this context does not hold it.
     *
     * @throws NullPointerException   The specified key cannot be null.
     *
     */
    protected final ResourceHandle getHandle( String key )
            throws NullPointerException {

        if (LOGGER.isLoggable(Level.FINEST)) {
            // Logging runs before the null check, so a null key is logged before the exception.
            LOGGER.finest("In resource context \"" + getName() + "." + getActualLocale() +"\" searching for key: " + key);
        }
        if ( key == null ) {
            throw new NullPointerException( "The specified key may not be null." );
        }

        // Null means this context does not hold the key; the caller then tries delegates and the
        // parent.
        ResourceHandle handle = (ResourceHandle)this.resourceMap.get( key );
        if (LOGGER.isLoggable(Level.FINEST) && handle != null) {
            LOGGER.finest ("Resource Found. handle: " + handle);
        }
        return handle;
    }


    public String toString() {

        StringBuffer out = new StringBuffer( 100 );
        // AbstractResourceContext does not override toString, so this is the class name and
        // identity hash from Object.
        out.append( super.toString() );
        out.append( "[ " );
        out.append( "name=" ).append( this.getName() ).append( ", " );
        out.append( "locale=" ).append( this.getLocale() ).append( ", " );
        out.append( "actualLocale=" ).append( this.getActualLocale() );
        out.append( " ]" );
        return out.toString();
    }


}
