/*
 * Adapts one HttpServletRequest to the RequestContext interface used by the web service security
 * code. It answers questions about the caller's session account, locality, scheme, basic-auth
 * credentials, client certificates and headers. Most answers are computed on first call and cached
 * in fields, with null meaning not yet computed, so later calls on the same instance reuse them.
 * WebServiceUtilitiesFilter builds one instance per request. WebServiceServlet stores the
 * authenticated account in the session under USER_ACCOUNT_KEY, which getUserAccount reads back.
 */
package com.norvono.app.webservice;

import com.norvono.app.webservice.security.RequestContext;
import com.norvono.app.webservice.security.UserAccount;
import com.norvono.core.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Servlet based request context.
 */
public class ServletRequestContext
implements RequestContext {

    /**
     * Session attribute name shared with WebServiceServlet, which writes the account under it
     * after a successful authentication.
     */
    static public final String USER_ACCOUNT_KEY = UserAccount.class.getName();

    private static final Logger LOGGER =
            Logger.getLogger(ServletRequestContext.class.getName());


    private HttpServletRequest request;

    /**
     * Cached answers for this request; null means the value has not been computed yet.
     */
    private Boolean local = null;

    private Boolean secure = null;

    private Boolean basicAuth = null;

    private String basicAuthUser = null;

    private String basicAuthPassword = null;

    /**
     * Holds an unmodifiable list of certificates, or the empty list when the request carried none,
     * so the no-certificate case is cached too.
     */
    private List clientCertChain = null;

    /**
     * Unmodifiable map from header name to an unmodifiable list of its values, built on the first
     * header access.
     */
    private Map headerMap;

    /**
     * Constructs a request context for the given request.
     *
     * @param request The request.  Must be non-null.
     */
    public ServletRequestContext(HttpServletRequest request) {
        this.request = request;
    }

    @Override
    public UserAccount getUserAccount() {
        // getSession() with no argument creates a session when none exists, so this call can start
        // one; the result is null until an account has been stored.
        HttpSession session = request.getSession();
        return (UserAccount)session.getAttribute(USER_ACCOUNT_KEY);
    }

    @Override
    public boolean isLocal() {
        if (local != null) {
            return local.booleanValue();
        }

        String serverName = null;

        try {
            serverName = request.getLocalAddr();

            InetAddress ipAddr = InetAddress.getByName(serverName);
            boolean check = ipAddr.isLoopbackAddress();
            local = (check) ? Boolean.TRUE : Boolean.FALSE;

        } catch (UnknownHostException e) {
            // The local address the request was received on could not be resolved.
            LOGGER.warning("Unrecognized server host: " + serverName);
            // A resolution failure is wrapped unchecked and nothing is cached, so the next call
            // tries again.
            throw new RuntimeException(e);
        }

        return local.booleanValue();
    }

    @Override
    public boolean isSecure() {
        if (secure != null) {
            return secure.booleanValue();
        }

        // The comparison ignores case, so "HTTPS" also counts; any other scheme, including "http",
        // gives false.
        boolean check = request.getScheme().equalsIgnoreCase("https");
        secure = (check) ? Boolean.TRUE : Boolean.FALSE;
        return secure.booleanValue();
    }

    /**
     * Parses the Authorization header once and fills the three basic-auth fields; each path that
     * returns normally sets basicAuth non-null, so later calls return at once. A missing header, a
     * scheme other than "Basic ", or decoded text without a colon all leave user and password
     * null.
     */
    private void initializeBasicAuth() {
        if (basicAuth != null) {
            return;
        }

        String header64 = request.getHeader("Authorization");

        if (header64 == null) {
            basicAuth = Boolean.FALSE;
            basicAuthUser = null;
            basicAuthPassword = null;
            return;
        }

        // String is "Basic <base64_info>".
        if (!header64.startsWith("Basic ")) {
            basicAuth = Boolean.FALSE;
            basicAuthUser = null;
            basicAuthPassword = null;
            return;
        }

        // Skips the six characters of "Basic "; the prefix match is case-sensitive, so a header
        // starting "basic " counts as no basic auth.
        String encodedCred = header64.substring(6);

        // Default to UTF-8 when the request declares no encoding.
        String encoding = request.getCharacterEncoding();
        if (encoding == null) encoding = "UTF-8";
        byte[] credBytes = Base64.decode(encodedCred);
        String credentials = null;

        try {

            // The decoded bytes are read in the request's declared encoding; an unknown encoding
            // name fails here and is rethrown unchecked.
            credentials = new String(credBytes, encoding);

        } catch (UnsupportedEncodingException e) {

            LOGGER.severe(
                "Failed to support encoding for HTTP basic auth credentials.  " +
                "encoding=[ " + encoding + " ]");
            throw new RuntimeException(e);
        }

        int colonIndex = credentials.indexOf(':');

        if (colonIndex < 0) {
            basicAuth = Boolean.FALSE;
            basicAuthUser = null;
            basicAuthPassword = null;
            return;
        }

        // Splits on the first colon, so the password may itself contain colons: "user:a:b" gives
        // user "user" and password "a:b", "user:" gives an empty password, and ":pw" gives an
        // empty user name.
        String username = credentials.substring(0, colonIndex);
        String password = "";

        if (colonIndex < (credentials.length() - 1)) {
            password = credentials.substring(colonIndex + 1);
        }

        basicAuth = Boolean.TRUE;
        basicAuthUser = username;
        basicAuthPassword = password;
    }

    @Override
    public String getBasicAuthUser() {
        // Both getters share the one parse, whichever is called first.
        if (basicAuth == null) {
            initializeBasicAuth();
        }

        return basicAuthUser;
    }

    @Override
    public String getBasicAuthPassword() {
        if (basicAuth == null) {
            initializeBasicAuth();
        }
        return basicAuthPassword;
    }

    @Override
    public Principal getUserPrincipal() {
        return request.getUserPrincipal();
    }

    @Override
    public boolean isUserInRole(String role) {
        return request.isUserInRole(role);
    }

    @Override
    public List getClientCertificateChain() {
        if (clientCertChain == null) {
            // This attribute name is the servlet-standard key under which containers expose the
            // client's TLS certificate chain.
            Certificate[] certs = (Certificate[])
                request.getAttribute("javax.servlet.request.X509Certificate");

            if (certs != null && certs.length > 0) {
                List certChain = new ArrayList(certs.length);
                for (int index = 0; index < certs.length; index++) {
                    certChain.add(certs[index]);
                }

                clientCertChain = Collections.unmodifiableList(certChain);
            } else {
                clientCertChain = Collections.EMPTY_LIST;
            }
        }

        // Callers get null rather than an empty list when the client sent no certificates; a
        // non-empty result is unmodifiable.
        if (clientCertChain.size() == 0) {
            return null;
        }

        return clientCertChain;
    }

    private void initializeHeaders() {
        if (headerMap != null) {
            return;
        }
        
        // LinkedHashMap keeps the order in which the container listed the header names.
        Map map = new LinkedHashMap();
    
        for (Enumeration e1 = request.getHeaderNames(); e1.hasMoreElements();) {
            String headerName = (String)e1.nextElement();
            
            List headerValues = new LinkedList();
            
            for (Enumeration e2 = request.getHeaders(headerName);
                    e2.hasMoreElements();) {
            
                String headerValue = (String)e2.nextElement();
                headerValues.add(headerValue);
            }
            
            headerValues = Collections.unmodifiableList(headerValues);
            map.put(headerName, headerValues);
        }
        
        headerMap = Collections.unmodifiableMap(map);
    }

    @Override
    public Set getHeaderNames() {
        if (headerMap == null) {
            initializeHeaders();
        }
        
        // The returned set is a read-only view of the map's keys.
        return headerMap.keySet();
    }

    @Override
    public String getHeaderValue(String headerName) {
        if (headerMap == null) {
            initializeHeaders();
        }
        
        // The lookup uses the name exactly as the container reported it, since this is a plain
        // string-keyed map with no case folding; an unknown name gives null.
        List headerValues = (List)headerMap.get(headerName);
        
        if (headerValues == null) {
            return null;
        }
        
        // Returns only the first value: for two Accept headers "a" and "b" this yields "a", while
        // getHeaderValues returns both.
        return (String)headerValues.get(0);
    }
    
    @Override
    public List getHeaderValues(String headerName) {
        if (headerMap == null) {
            initializeHeaders();
        }
        
        // Returns the read-only list, or null when the header is absent.
        return (List)headerMap.get(headerName);
    }
}
