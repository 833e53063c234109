package com.norvono.app.webservice.security;

import java.util.Properties;

/**
 * Implementations use a user account and target resource to determine if a client
 * is authorized to perform an operation.
 */
public interface Authorizer
{
    /**
     * Initializes the Authorizer implementation.
     * @param   properties  Key/value pairs from the specifier.
     *                      Must not be null.
     * @throws  Exception   If the implementation reports a failure
     *          while initializing itself.
     */
    void initialize(Properties properties) throws Exception;
    
    /**
     * Performs authorization of the client for the specified resource.
     * @return  True if the user is allowed to perform the operation or access
     *          the target resource, false if the user is denied access.
     */
    boolean authorize(RequestContext userData, String resource)
        throws Exception;

    
    /**
     * Called just prior to object destruction.
     * Invocation of any other methods after this is illegal.
     */
    void destroy();
    
    
}  // End interface Authorizer.
