/*
 * Defines three fixed access restrictions, NONE, SECURE and LOCAL, as EnumeratedConstant instances
 * with a string key and numeric ID, and decides whether a request may proceed under one of them.
 * The static lookup and find methods cast results from the provider sealed over this class.
 * isAllowing switches on the numeric ID and asks the RequestContext whether the request is secure
 * or local.
 */
package com.norvono.app.webservice;

import com.norvono.app.webservice.security.RequestContext;
import com.norvono.core.enumeration.EnumeratedConstant;
import com.norvono.core.enumeration.EnumerationProvider;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;

public final class AccessRestriction extends EnumeratedConstant {

    /**
     * The _KEY and _ID fields must equal the constructor arguments, because isAllowing switches on
     * the _ID values.
     */
    public static final AccessRestriction NONE=new AccessRestriction("NONE",0);
    public static final String NONE_KEY="NONE";
    public static final int NONE_ID=0;

    public static final AccessRestriction SECURE=new AccessRestriction("SECURE",1);
    public static final String SECURE_KEY="SECURE";
    public static final int SECURE_ID=1;

    public static final AccessRestriction LOCAL=new AccessRestriction("LOCAL",2);
    public static final String LOCAL_KEY="LOCAL";
    public static final int LOCAL_ID=2;

    /**
     * Static fields initialize in textual order, so all three constants exist before
     * sealEnumeration runs; a constant declared below this line would be created only after
     * sealing.
     */
    private static final EnumerationProvider PROVIDER=EnumeratedConstant.sealEnumeration(AccessRestriction.class);

    ////////////////////////////////////////////////////////////////////////////

    private static final Logger LOGGER=Logger.getLogger(
        AccessRestriction.class.getName()
    );

    ////////////////////////////////////////////////////////////////////////////

    private AccessRestriction(String key, int numericID) {
        super(key,numericID);
    }

    ////////////////////////////////////////////////////////////////////////////

    public static EnumerationProvider getProvider() {
        return PROVIDER;
    }

    ////////////////////////////////////////////////////////////////////////////

    public static AccessRestriction lookup(String key) {
        return (AccessRestriction)getProvider().lookup(key);
    }

    public static AccessRestriction lookup(int numericID) {
        return (AccessRestriction)getProvider().lookup(numericID);
    }

    /**
     * Unlike lookup, find declares NullPointerException and IllegalArgumentException; both
     * overloads cast the provider's result to AccessRestriction.
     */
    public static AccessRestriction find(String key) throws NullPointerException, IllegalArgumentException {
        return (AccessRestriction)getProvider().find(key);
    }

    public static AccessRestriction find(int numericID) throws IllegalArgumentException {
        return (AccessRestriction)getProvider().find(numericID);
    }

    ////////////////////////////////////////////////////////////////////////////

    public interface Constants {

        /**
         * A class implementing Constants can use these names unqualified; the keys are repeated
         * literals and must stay equal to the class keys.
         */
        public static final AccessRestriction NONE=AccessRestriction.NONE;
        public static final String NONE_KEY="NONE";
        public static final int NONE_ID=AccessRestriction.NONE_ID;

        public static final AccessRestriction SECURE=AccessRestriction.SECURE;
        public static final String SECURE_KEY="SECURE";
        public static final int SECURE_ID=AccessRestriction.SECURE_ID;

        public static final AccessRestriction LOCAL=AccessRestriction.LOCAL;
        public static final String LOCAL_KEY="LOCAL";
        public static final int LOCAL_ID=AccessRestriction.LOCAL_ID;

    }

    ////////////////////////////////////////////////////////////////////////////

    public boolean isAllowing(RequestContext rc) throws IOException, ServletException {
        if(LOGGER.isLoggable(Level.FINE)){
            LOGGER.fine("Checking authorization.... restriction=[ "+this+" ]");
        }
        // NONE allows every request, SECURE allows a secure request at once and otherwise falls
        // through to the local check, and LOCAL goes straight to that check. For example, SECURE
        // with an insecure request from a local client returns true, while the same request from a
        // remote client returns false.
        switch(getNumericID()){
            case NONE_ID:
                LOGGER.fine("Authorized request due to lack of restriction.");
                return true;
            case SECURE_ID:
                if(rc.isSecure()){
                    if(LOGGER.isLoggable(Level.FINE)){
                        LOGGER.fine("Authorized client due to secure request.");
                    }
                    return true;
                }
                //not secure; a local request is still allowed
                break;
            case LOCAL_ID:
                //no-op
                break;
            default:
                // Reached only for an ID other than 0, 1 or 2, which the private constructor and
                // the three constants here never produce.
                throw new IllegalStateException("Unrecognized access restriction.  numericID=[ "+getNumericID()+" ], key=[ "+getKey()+" ]");
        }
        if(rc.isLocal()){
            //we know the other two cases would have returned already
            return true;
        }
        if(LOGGER.isLoggable(Level.FINE)){
            LOGGER.fine("Client authorization denied.  restriction=[ "+this+" ]");
        }
        return false;
    }

}
