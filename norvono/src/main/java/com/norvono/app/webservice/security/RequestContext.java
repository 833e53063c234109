package com.norvono.app.webservice.security;

import java.security.Principal;
import java.util.List;
import java.util.Set;

/**
 * Implementations contain information about an incoming client request.  This
 * data may be incorporated in the authentication and authorization process.
 * Note that most of the methods return null or some negative indication when
 * the data they represent is not available.
 * @see UserAccount
 */
public interface RequestContext
{
    /**
     * Account for the client making this request. Per the interface note, expect null when no
     * account is available. The collection methods here use raw List and Set types, so each
     * element type is only fixed by the method's own comment and must be cast when read.
     */
    UserAccount getUserAccount();
    
    /**
     * Determines if the request originated on the core's local machine.
     * @return  True if user/client is local, false if remote.
     */
    boolean isLocal();
    
    
    /**
     * Determines if the client request contains data that is secure (encrypted).
     */
    boolean isSecure();
    
    
    /**
     * @return get user name from HTTP Basic/Digest authentication.
     */
    String getBasicAuthUser();

    
    /**
     * @return get password from HTTP Basic/Digest authentication.
     */
    String getBasicAuthPassword();

    
    /**
     * @return get the authenticated user principal.
     */
    Principal getUserPrincipal();

    
    /**
     * @param   role    The name of the role.
     * @return  true if HTTP session user has specified role.
     */
    boolean isUserInRole(String role);

    
    /**
     * Gets the certificate chain from a client certificate.
     * @return List of java.security.cert.X509Certificate instances,
     *          empty if no certificates.
     */
    List getClientCertificateChain();

    
    /**
     * Get the names of the headers for an HTTP request.
     * @return Set of String objects.
     */
    Set getHeaderNames();

    
    /**
     * Get the last value for an HTTP header.
     * @param   headerName  Name of header.
     * @return  Last value or null.
     */
    String getHeaderValue(String headerName);

    
    /**
     * Get the values for an HTTP header.
     * @param   headerName  Name of header.
     * @return  List of Strings, empty if no values.
     */
    List getHeaderValues(String headerName);
    
        
}
