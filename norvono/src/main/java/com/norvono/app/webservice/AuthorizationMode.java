/*
 * Defines three authorization modes, NEVER, REMOTE and ALWAYS, as EnumeratedConstant instances
 * keyed by string and numeric ID, and decides whether a request must be authorized. Lookups go
 * through the provider sealed over this class. requiresAuthorization switches on the numeric ID
 * and asks the RequestContext about locality only in REMOTE mode.
 */
package com.norvono.app.webservice;

import com.norvono.app.webservice.security.RequestContext;
import com.norvono.core.enumeration.EnumeratedConstant;
import com.norvono.core.enumeration.EnumerationProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class AuthorizationMode extends EnumeratedConstant {

    /**
     * Keys and IDs here must match the constructor arguments, because requiresAuthorization
     * dispatches on the _ID constants.
     */
    public static final AuthorizationMode NEVER=new AuthorizationMode("NEVER",0);
    public static final String NEVER_KEY="NEVER";
    public static final int NEVER_ID=0;

    public static final AuthorizationMode REMOTE=new AuthorizationMode("REMOTE",1);
    public static final String REMOTE_KEY="REMOTE";
    public static final int REMOTE_ID=1;

    public static final AuthorizationMode ALWAYS=new AuthorizationMode("ALWAYS",2);
    public static final String ALWAYS_KEY="ALWAYS";
    public static final int ALWAYS_ID=2;

    /**
     * Static initialization follows textual order, so this runs after NEVER, REMOTE and ALWAYS
     * have been constructed.
     */
    private static final EnumerationProvider PROVIDER=EnumeratedConstant.sealEnumeration(AuthorizationMode.class);

    ////////////////////////////////////////////////////////////////////////////

    private static final Logger LOGGER=Logger.getLogger(
        AuthorizationMode.class.getName()
    );

    ////////////////////////////////////////////////////////////////////////////

    private AuthorizationMode(String key, int numericID) {
        super(key,numericID);
    }

    ////////////////////////////////////////////////////////////////////////////

    public static EnumerationProvider getProvider() {
        return PROVIDER;
    }

    ////////////////////////////////////////////////////////////////////////////

    public static AuthorizationMode lookup(String key) {
        return (AuthorizationMode)getProvider().lookup(key);
    }

    public static AuthorizationMode lookup(int numericID) {
        return (AuthorizationMode)getProvider().lookup(numericID);
    }

    /**
     * Both find overloads declare exceptions that the lookup overloads do not, and all four cast
     * the provider result to AuthorizationMode.
     */
    public static AuthorizationMode find(String key) throws NullPointerException, IllegalArgumentException {
        return (AuthorizationMode)getProvider().find(key);
    }

    public static AuthorizationMode find(int numericID) throws IllegalArgumentException {
        return (AuthorizationMode)getProvider().find(numericID);
    }

    ////////////////////////////////////////////////////////////////////////////

    public interface Constants {
        
        /**
         * Implementing Constants brings these names into scope unqualified; the key strings are
         * separate literals that must equal the class keys.
         */
        public static final AuthorizationMode NEVER=AuthorizationMode.NEVER;
        public static final String NEVER_KEY="NEVER";
        public static final int NEVER_ID=AuthorizationMode.NEVER_ID;

        public static final AuthorizationMode REMOTE=AuthorizationMode.REMOTE;
        public static final String REMOTE_KEY="REMOTE";
        public static final int REMOTE_ID=AuthorizationMode.REMOTE_ID;

        public static final AuthorizationMode ALWAYS=AuthorizationMode.ALWAYS;
        public static final String ALWAYS_KEY="ALWAYS";
        public static final int ALWAYS_ID=AuthorizationMode.ALWAYS_ID;

    }

    ////////////////////////////////////////////////////////////////////////////

    public boolean requiresAuthorization(RequestContext request) {
        if(LOGGER.isLoggable(Level.FINE)){
            LOGGER.fine("Checking if authorization is required.... mode=[ "+this+" ]");
        }
        // Dispatch is by ID: ALWAYS (2) returns true, NEVER (0) returns false, and REMOTE (1)
        // depends on the request. For example, REMOTE with a local request needs no authorization,
        // while a remote one does.
        switch(getNumericID()){
            case ALWAYS_ID:
                LOGGER.fine("Authorization is always required.");
                return true;
            case NEVER_ID:
                LOGGER.fine("Authorization is not required (ever).");
                return false;
            case REMOTE_ID:
                // required is the negation of isLocal, and the log labels that same flag as
                // remote.
                boolean required=!request.isLocal();
                LOGGER.fine("Authorization required for remote requests.  remote=[ "+required+" ]");
                return required;
            default:
                // No constant defined here has an ID outside 0 to 2, so this branch is reached
                // only if one is added.
                throw new IllegalStateException("Unrecognized authorization mode.  numericID=[ "+getNumericID()+" ], key=[ "+getKey()+" ]");
        }
    }

}
