/*
 * Defines three authentication modes, NEVER, REMOTE and ALWAYS, as EnumeratedConstant instances
 * with a string key and numeric ID, and answers whether a given request must be authenticated. The
 * static lookup and find methods cast results from the provider sealed over this class.
 * requiresAuthentication switches on the numeric ID and consults the RequestContext only for
 * REMOTE.
 */
package com.norvono.app.webservice;

import com.norvono.app.webservice.security.RequestContext;
import com.norvono.core.enumeration.EnumeratedConstant;
import com.norvono.core.enumeration.EnumerationProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class AuthenticationMode extends EnumeratedConstant {

    /**
     * Each _KEY and _ID must equal the constructor arguments beside it, since
     * requiresAuthentication switches on the _ID values.
     */
    public static final AuthenticationMode NEVER=new AuthenticationMode("NEVER",0);
    public static final String NEVER_KEY="NEVER";
    public static final int NEVER_ID=0;

    public static final AuthenticationMode REMOTE=new AuthenticationMode("REMOTE",1);
    public static final String REMOTE_KEY="REMOTE";
    public static final int REMOTE_ID=1;

    public static final AuthenticationMode ALWAYS=new AuthenticationMode("ALWAYS",2);
    public static final String ALWAYS_KEY="ALWAYS";
    public static final int ALWAYS_ID=2;

    /**
     * Declared after the constants so that, by textual static initialization order, all three are
     * built before the enumeration is sealed.
     */
    private static final EnumerationProvider PROVIDER=EnumeratedConstant.sealEnumeration(AuthenticationMode.class);

    ////////////////////////////////////////////////////////////////////////////

    private static final Logger LOGGER=Logger.getLogger(
        AuthenticationMode.class.getName()
    );

    ////////////////////////////////////////////////////////////////////////////

    private AuthenticationMode(String key, int numericID) {
        super(key,numericID);
    }

    ////////////////////////////////////////////////////////////////////////////

    public static EnumerationProvider getProvider() {
        return PROVIDER;
    }

    ////////////////////////////////////////////////////////////////////////////

    public static AuthenticationMode lookup(String key) {
        return (AuthenticationMode)getProvider().lookup(key);
    }

    public static AuthenticationMode lookup(int numericID) {
        return (AuthenticationMode)getProvider().lookup(numericID);
    }

    /**
     * find declares NullPointerException and IllegalArgumentException where lookup declares none;
     * each overload casts the provider result.
     */
    public static AuthenticationMode find(String key) throws NullPointerException, IllegalArgumentException {
        return (AuthenticationMode)getProvider().find(key);
    }

    public static AuthenticationMode find(int numericID) throws IllegalArgumentException {
        return (AuthenticationMode)getProvider().find(numericID);
    }

    ////////////////////////////////////////////////////////////////////////////

    public interface Constants {
        
        /**
         * Mirrors the class constants for implementers; the key literals are copies and must match
         * the keys of NEVER, REMOTE and ALWAYS above.
         */
        public static final AuthenticationMode NEVER=AuthenticationMode.NEVER;
        public static final String NEVER_KEY="NEVER";
        public static final int NEVER_ID=AuthenticationMode.NEVER_ID;

        public static final AuthenticationMode REMOTE=AuthenticationMode.REMOTE;
        public static final String REMOTE_KEY="REMOTE";
        public static final int REMOTE_ID=AuthenticationMode.REMOTE_ID;

        public static final AuthenticationMode ALWAYS=AuthenticationMode.ALWAYS;
        public static final String ALWAYS_KEY="ALWAYS";
        public static final int ALWAYS_ID=AuthenticationMode.ALWAYS_ID;

    }

    ////////////////////////////////////////////////////////////////////////////

    public boolean requiresAuthentication(RequestContext request) {
        if(LOGGER.isLoggable(Level.FINE)){
            LOGGER.fine("Checking if authentication is required.... mode=[ "+this+" ]");
        }
        // Cases are matched by ID, not declaration order: ALWAYS (2) requires authentication,
        // NEVER (0) never does, and REMOTE (1) requires it only when the request is not local.
        switch(getNumericID()){
            case ALWAYS_ID:
                LOGGER.fine("Authentication is always required.");
                return true;
            case NEVER_ID:
                LOGGER.fine("Authentication is not required (ever).");
                return false;
            case REMOTE_ID:
                // For REMOTE, a local request yields false and any other yields true; the logged
                // remote value is this same flag.
                boolean required=!request.isLocal();
                LOGGER.fine("Authentication required for remote requests.  remote=[ "+required+" ]");
                return required;
            default:
                // Only an ID outside 0 to 2 reaches here, and none of the three constants has one.
                throw new IllegalStateException("Unrecognized authentication mode.  numericID=[ "+getNumericID()+" ], key=[ "+getKey()+" ]");
        }
    }

}
