/*
 * Holds one user's primary login name, per-domain login credentials and free-form named
 * attributes, and lets the context be frozen through its base class. Every mutator calls
 * assertNotFrozen before doing anything else, and both maps are created lazily on the first put,
 * so each reader treats a null map as empty. When objectFrozen runs, it swaps each map for an
 * empty, singleton or unmodifiable map. After that, getAttributes can return the field as is, and
 * getView hands out a UserContext proxy built by the base class.
 */
package com.norvono.core.security;

import com.norvono.core.security.auth.LoginCredentials;
import com.norvono.core.util.AbstractViewFreezable;
import com.norvono.core.util.ViewFreezable;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements UserContext as the role callers see through getView, and extends
 * AbstractViewFreezable for the freeze check and the proxy.
 */
public final class SimpleUserContext extends AbstractViewFreezable
    implements UserContext, ViewFreezable, Serializable
{
    // ........................................................................
    // Variables.
    // ........................................................................

    // Note:  These stay null until first used; objectFrozen() replaces them
    // with unmodifiable maps.

    /**
     * The primary user's login name.  This may be null for some cases.
     */
    private String primaryUserName = null;
    
    /**
     * Credentials for logging into (authenticating with) specific realms.
     */
    private Map loginCredentials = null;

    /**
     * Maps attribute names to arbitrary values, and a value may be null, so a null from
     * getAttribute can mean either absent or stored as null.
     */
    private Map attributes = null;

    // ........................................................................
    // Constructors.
    // ........................................................................

    public SimpleUserContext()
    {
        super();
    }




    /**
     * Unlike the no-argument constructor, which leaves the primary name null, this one insists on
     * a name.
     */
    public SimpleUserContext( String primaryUserName )
        throws NullPointerException
    {
        // Runs the base-class construction before the name is validated and stored.
        this();
        
        if ( primaryUserName == null ) {
            throw new NullPointerException(
                "The primary user name cannot be null for this constructor." );
        }
        this.primaryUserName = primaryUserName;
    }

    // ........................................................................
    // Public Methods.
    // ........................................................................

    /*[ UserContext Methods ]=================================================*/

    /**
     * @see  UserContext#getPrimaryUserName()
     */
    public String getPrimaryUserName()
    {
        return primaryUserName;
    }
    


    /**
     * @see  UserContext#getLoginCredentials(String)
     */
    public LoginCredentials getLoginCredentials( String domainName )
        throws NullPointerException
    {
        if ( domainName == null ) {
            throw new NullPointerException(
                "The specified domain name cannot be null." );
        }
        // No credentials have ever been set, so every domain reads as unknown, the same as a
        // missing key.
        if ( loginCredentials == null ) {
            return null;
        }
        else {
            // The cast is needed because the map is raw; only LoginCredentials values are ever put
            // into it.
            return (LoginCredentials) loginCredentials.get( domainName );
        }
    }




    /**
     * The frozen check comes before argument validation, so on a frozen context its outcome wins
     * even for null arguments; setting a domain again replaces its earlier credentials.
     */
    public void setLoginCredentials(

        String       domainName    ,
        LoginCredentials credentials )
        throws NullPointerException  ,
               IllegalStateException
    {
        assertNotFrozen();
        if ( ( domainName == null ) || ( credentials == null ) ) {
            throw new NullPointerException(
                "Neither of the specified parameters may be null.  " +
                "domainName=[ " + domainName + " ], credentials=[ " +
                credentials + " ]" );
        }

        if ( loginCredentials == null ) {
            loginCredentials = new HashMap();
        }
        loginCredentials.put( domainName, credentials );
    }
    



    public void removeLoginCredentials( String domainName )
    {
        assertNotFrozen();
        if ( domainName == null ) {
            throw new NullPointerException(
                "The specified domain name cannot be null." );
        }
        // If nothing was ever set, there is nothing to remove, and no map is created; removing an
        // unknown domain is likewise a no-op.
        if ( loginCredentials == null ) { return; }

        loginCredentials.remove( domainName );
    }
    




    public void clearLoginCredentials()
    {
        assertNotFrozen();
        if ( loginCredentials == null ) { return; }
        // Empties the map but keeps it allocated, so later sets reuse it.
        loginCredentials.clear();
    }
    

    /*[ UserContext Methods ]=================================================*/

    /**
     * @see  UserContext#getAttribute(String)
     */
    public Object getAttribute( String name )
        throws NullPointerException
    {
        if ( name == null ) {
            throw new NullPointerException(
                "The specified attribute name cannot be null." );
        }
        if ( attributes == null ) { return null; }
        return attributes.get( name );
    }


    /**
     * @see  UserContext#getAttributes()
     */
    public Map getAttributes()
    {
        // Returns the shared immutable empty map rather than allocating one, so callers can never
        // add to it.
        if ( attributes == null ) { return Collections.EMPTY_MAP; }
        // Once frozen, the field already holds an unmodifiable map, so no second wrapper is
        // needed.
        if ( isFrozen() ) { return attributes; }
        // This is a live read-only view, so later setAttribute calls show through it until the
        // context is frozen.
        return Collections.unmodifiableMap( attributes );
    }

    /**
     * @throws  NullPointerException  If the specified name is null.
     */
    public void setAttribute( String name, Object value )
        throws NullPointerException,
               IllegalStateException
    {
        assertNotFrozen();
        if ( name == null ) {
            throw new NullPointerException(
                "The specified attribute name may not be null." );
        }
        if ( attributes == null ) {
            attributes = new HashMap();
        }
        attributes.put( name, value );
    }


    public void removeAttribute( String name )
    {
        assertNotFrozen();
        if ( name == null ) {
            throw new NullPointerException(
                "The specified attribute name cannot be null." );
        }
        if ( attributes == null ) { return; }
        attributes.remove( name );
    }



    public void clearAttributes() {
        assertNotFrozen();
        if ( attributes == null ) { return; }
        attributes.clear();
    }



    /*[ ViewFreezable Methods ]===============================================*/

    /**
     * @see  ViewFreezable#getView()
     */
    public UserContext getView()
    {
        // The base class builds the proxy; the cast relies on it implementing UserContext.
        return (UserContext)  getViewProxy();
    }


    /*[ AbstractViewFreezable Methods ]=======================================*/
    
    protected void objectFrozen()
    {
        // Null or empty becomes EMPTY_MAP, one entry becomes a singletonMap of that entry, and
        // more entries are wrapped; for example, {"realmA" -> c} turns into singletonMap("realmA",
        // c).
        if ( ( loginCredentials != null ) && ( loginCredentials.size() > 0 ) ) {
            if ( loginCredentials.size() == 1 ) {
                Map.Entry nextEntry = (Map.Entry)
                    loginCredentials.entrySet().iterator().next();
                loginCredentials = Collections.singletonMap(
                    nextEntry.getKey(), nextEntry.getValue() );
            }
            else {
                // Wraps rather than copies, so the HashMap survives only behind the unmodifiable
                // wrapper.
                loginCredentials = Collections.unmodifiableMap( loginCredentials );
            }
        }
        else {
            loginCredentials = Collections.EMPTY_MAP;
        }
        
        
        
        // Applies the same empty, singleton or wrapped rule to the attributes.
        if ( ( attributes != null ) && ( attributes.size() > 0 ) ) {
            if ( attributes.size() == 1 ) {
                Map.Entry nextEntry = (Map.Entry)
                    attributes.entrySet().iterator().next();
                attributes = Collections.singletonMap(
                    nextEntry.getKey(), nextEntry.getValue() );
            }
            else {
                attributes = Collections.unmodifiableMap( attributes );
            }
        }
        else {
            attributes = Collections.EMPTY_MAP;
        }
    }

}
