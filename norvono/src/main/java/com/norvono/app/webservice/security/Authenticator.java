package com.norvono.app.webservice.security;

import java.util.Properties;

/**
 * Implementations authenticate client requests and produce the matching
 * user account.
 */
public interface Authenticator
{
    /**
     * Initializes the Authenticator implementation.
     * @param   properties  Key/value pairs from the specifier.
     *                      Must not be null.
     * @throws  Exception   If the implementation reports a failure
     *          while initializing itself.
     */
    void initialize(Properties properties) throws Exception;
    
    /**
     * Dynamic query for indicating whether or not this authenticator is about
     * to challenge a given incoming request.   This indicates if the authenticator
     * needs the client to provide information about their identity in order to
     * perform a requested service.
     * @return  True indicates that this authenticator will process the
     *          incoming request to determine if service will be granted.
     */
    boolean isChallengingClient();
    
    /**
     * Performs authentication of the client for this authentication module.
     * @param   context     Information about the incoming request.
     * @return          The account of the authenticated client.
     * @throws Exception    If the client was not authenticated.
     */
    UserAccount authenticate(RequestContext context)
        throws Exception;

    
    /**
     * Called just prior to object destruction.
     * Invocation of any other methods after this is illegal.
     */
    void destroy();
    
    
}  // End interface Authenticator.
