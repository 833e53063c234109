package com.norvono.core.resource.spi;

import com.norvono.core.resource.ResourceContext;

import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Base implementation of the {@link ResourceContext} interface providing some basic functionality. <br><br> This
 * implementation conforms to the Resource Context precedence rules.
 *
 */
public abstract class AbstractResourceContext implements ResourceContext, Serializable {

    /**
     * The locale is never null after construction; the name can be null when the one-argument
     * constructor is used.
     */
    private Locale locale;
    private String name;


    // protected //
    // --------- //


    /**
     * Constructor. <br><br> The name will be left unset.
     *
     * @param locale   The locale for this ResourceContext.
     *
     * @throws NullPointerException   The locale is null.
     *
     */
    protected AbstractResourceContext(Locale locale) throws NullPointerException {

        if (locale == null) {
            throw new NullPointerException( "The specified locale cannot be null." );
        }

        this.locale = locale;
        // The name stays null here, unlike the two-argument constructor, which substitutes
        // *UNNAMED*, so getName can return null.
        this.name   = null;
    }


    /**
     * Constructor.
     *
     * @param locale   The locale for this ResourceContext.
     * @param name     The name for this ResourceContext.  If this is null or an empty String, it will be assigned the value
     *                 *UNNAMED*.
     *
     * @throws NullPointerException   The locale is null.
     *
     */
    protected AbstractResourceContext(Locale locale, String name) throws NullPointerException {

        if (locale == null) {
            throw new NullPointerException( "The specified locale cannot be null." );
        }
        // Null and empty names both become *UNNAMED*, so unnamed contexts cannot be told apart by
        // name.
        if ( (name == null) || name.equals("") ) {
            name = "*UNNAMED*";
        }

        this.locale = locale;
        this.name   = name;
    }


    // delegate contexts

    protected List getDelegateContexts() {
        // By default there are no delegates, so searchDelegates finds nothing unless a subclass
        // overrides this.
        return Collections.EMPTY_LIST;
    }

    // parent context

    protected AbstractResourceContext getParentContext() {
        // By default there is no parent, so lookup stops at this context.
        return null;
    }

    // locale

    public Locale getLocale() {
        return this.locale;
    }

    // name

    public String getName() {
        return this.name;
    }

    // key collection / iteration

    public Enumeration getKeys() {
        return Collections.enumeration( this.getKeySet() );
    }


    // object resolution

    /**
     * Retrieves the object identified by the given key.  If the key is not found an exception will be thrown.
     *
     * @param key   The object key to use for resolving the object.
     *
     * @return   The object identified by the given key.
     *
     * @throws MissingResourceException   If the specified key cannot be found in this context.
     * @throws NullPointerException       The specified key is null.
     *
     */
    public final Object getObject( String key )
            throws MissingResourceException, NullPointerException {

        ResourceHandle handle = null;

        AbstractResourceContext context = this;;
        // Lookup order is this context's own handle, then its delegates depth-first, then the
        // parent, which repeats the same steps. The first non-null handle wins. For this ->
        // delegate D -> parent P, a key held by both D and P resolves from D.
        while (context != null && handle == null) {

            handle = context.getHandle(key);
            // try to resolve using delegates
            if (handle == null) {
                // The delegates searched are those of the context currently being visited, not
                // always those of this one.
                handle = this.searchDelegates(context, key);
            }

            context = context.getParentContext();
        }


        if (handle == null) {
            throw new MissingResourceException( "The specified resource was not found.  key=[ " + key + " ]", this.getClass().getName(), key );
        }
        // Resolution always uses this context's locale, not the locale of the context where the
        // handle was found.
        return handle.resolveResource( this.getLocale() );
    }



    /**
     * Retrieves the object identified by the given key.  If the key is not found, the supplied default value will be
     * returned instead.
     *
     * @param key             The object key to use for resolving the object.
     * @param defaultValue   The value to return if the specified key cannot be found in this context.
     *
     * @return  The object identified by the given key, or the supplied default value if the specified key cannot be found
     *          in this context.
     *
     * @throws NullPointerException   The specified key is null.
     *
     */

    public final Object getObject( String key, Object defaultValue ) throws NullPointerException {

        ResourceHandle handle = null;




        AbstractResourceContext context = this;;
        while (context != null && handle == null) {

            handle = context.getHandle(key);

            // try to resolve using delegates
            if (handle == null) {
                handle = this.searchDelegates(context, key);
            }

            context = context.getParentContext();
        }

        // A missing key returns the default directly, without consulting any handle.
        if (handle == null) {
            return defaultValue;
        }
        // The default is still passed on, because a handle may itself fail to find its target.
        return handle.resolveResource( this.getLocale(), defaultValue );
    }

    /**
     * Depth-first search: a delegate's own handle, then that delegate's delegates, before the next
     * delegate. Parents of delegates are not searched. The delegate graph must be acyclic, since
     * no visited contexts are recorded.
     */
    protected static ResourceHandle searchDelegates(AbstractResourceContext context, String key) {
        ResourceHandle handle = null;

        Iterator it = context.getDelegateContexts().iterator();
        while (it.hasNext() && handle == null) {
            AbstractResourceContext delegate = (AbstractResourceContext)it.next();
            handle = delegate.getHandle(key);
            if (handle == null) {
                handle = searchDelegates(delegate, key);
            }
        }
        return handle;
    }



    /**
     * Retrieves the ResourceHandle identified by the given key.
     *
     * @param key   The handle key to use for resolving the resource handle.
     *
     * @return   The ResourceHandle identified by the given key.
     *
     * @throws NullPointerException   The specified key cannot be null.
     *
     */
    protected abstract ResourceHandle getHandle( String key ) throws NullPointerException;



    // string resolution

    /**
     * Retrieves the String identified by the given key.  If the key is not found an exception will be thrown.
     *
     * @param key   The string key to use for resolving the String.
     *
     * @return   The String identified by the given key.
     *
     * @throws MissingResourceException   If the specified key cannot be found in this context.
     * @throws NullPointerException       The specified key is null.
     *
     */
    public final String getString( String key )
            throws MissingResourceException, NullPointerException {

        // A resolved value that is not a String raises ClassCastException. A null value passes
        // through.
        return (String)this.getObject( key );
    }



    /**
     * Retrieves the String identified by the given key.  If the key is not found, the supplied default value will be
     * returned instead.
     *
     * @param key             The string key to use for resolving the String.
     * @param defaultValue   The value to return if the specified key cannot be found in this context.
     *
     * @return  The String identified by the given key, or the supplied default value if the specified key cannot be found
     *          in this context.
     *
     * @throws NullPointerException   The specified key is null.
     *
     */
    public final String getString( String key, String defaultValue )
            throws NullPointerException {

        // The default is returned without any type check beyond this cast.
        return (String)this.getObject( key, defaultValue );
    }



    // string-array resolution

    /**
     * Retrieves the String array identified by the given key.  If the key is not found an exception will be thrown.
     *
     * @param key   The string array key to use for resolving the String array.
     *
     * @return   The String array identified by the given key.
     *
     * @throws MissingResourceException   If the specified key cannot be found in this context.
     * @throws NullPointerException       The specified key is null.
     *
     */
    public final String[] getStringArray( String key )
            throws MissingResourceException, NullPointerException {

        // A resolved value that is not a String array raises ClassCastException.
        return (String[])this.getObject( key );
    }



    /**
     * Retrieves the String array identified by the given key.  If the key is not found, the supplied default value will
     * be returned instead.
     *
     * @param key             The string key to use for resolving the String array.
     * @param defaultValue   The value to return if the specified key cannot be found in this context.
     *
     * @return  The String array identified by the given key, or the supplied default value if the specified key cannot be
     *          found in this context.
     *
     * @throws NullPointerException   The specified key is null.
     *
     */
    public final String[] getStringArray( String key, String[] defaultValue )
            throws NullPointerException {

        return (String[])this.getObject( key, defaultValue );
    }


}
