/*
 * Runs authentication in front of the normal HttpServlet dispatch for web service requests. It
 * takes the per-thread WebServiceUtilities and RequestContext that WebServiceUtilitiesFilter set
 * up, so that filter must run before this servlet. When an authenticator is configured and the
 * session holds no account, the client is challenged with 401, refused with 500 or 403, or
 * authenticated. On success its account is stored in the session, and later requests in that
 * session skip authentication.
 */
package com.norvono.app.webservice;

import com.norvono.app.webservice.security.Authenticator;
import com.norvono.app.webservice.security.RequestContext;
import com.norvono.app.webservice.security.UserAccount;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet that authenticates web service requests before handling them.
 */
public class WebServiceServlet
extends HttpServlet {

    private static final Logger LOGGER =
        Logger.getLogger(WebServiceServlet.class.getName());

    @Override
    public void service(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        // Depends on the filter having bound the thread-local utilities for this request.
        WebServiceUtilities utils = WebServiceUtilities.getThreadUtilities();

        RequestContext requestContext = utils.getRequestContext();

        // Check for authentication.  User will be stored in session.
        LOGGER.fine("Checking for authenticator....");
        Authenticator authenticator = utils.getAuthenticator();

        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.fine("Authentication is " +
                ((authenticator == null) ? "not " : "") + "required.  " +
                "authenticator=[ " +
                ((authenticator != null) ? authenticator.getClass().getName() : "null") +
                " ]");
        }

        // A null authenticator means authentication is off, and every request goes straight to
        // dispatch.
        if (authenticator != null) {

            LOGGER.fine("Checking session for previously authenticated user...");
            // Reads the session attribute under USER_ACCOUNT_KEY; a hit means the session was
            // authenticated earlier, and no further check is made.
            UserAccount userAccount = requestContext.getUserAccount();

            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.fine("Previously authenticated user: " + userAccount);
            }

            if (userAccount == null) {

                // Send a 401 challenge if the authenticator challenges clients
                // and no Authorization header was sent.
                LOGGER.fine("Checking if client must be challenged....");

                // The challenge is sent only when the client supplied no Authorization header. A
                // client that sent one, even a malformed one, goes on to authentication and gets
                // 403 if it is not accepted.
                if (authenticator.isChallengingClient() &&
                    request.getHeader("Authorization") == null) {

                    LOGGER.fine("Challenging client.");

                    // The WWW-Authenticate header must be set before sendError commits the
                    // response.
                    response.setHeader("WWW-Authenticate", "Basic realm=\"EAS-WS\"");
                    response.sendError(401);
                    return;
                }
                
                LOGGER.fine("Client is not being challenged.");
                LOGGER.fine("Authenticating client....");

                // Delegate to the authenticator.
                try {
                    userAccount = authenticator.authenticate(requestContext);
                } catch (Exception e) {

                    LOGGER.log(Level.SEVERE, "Failed to authenticate client.", e);
                    // Any exception from the authenticator becomes a 500, and the request is not
                    // dispatched.
                    response.sendError(500);
                    return;
                }

                if (userAccount == null) {
                    LOGGER.fine("Client was not authenticated, sending 403 response.");
                    response.sendError(403);
                    return;
                }
                
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.fine("Authenticated client.  userAccount=[ " +
                                userAccount + " ]");
                }

                // OK, store it in the session.
                LOGGER.fine("Storing user account in session....");
                HttpSession session = request.getSession();
                // This is the key ServletRequestContext.getUserAccount reads, which is what lets
                // later requests in the session skip authentication.
                session.setAttribute(ServletRequestContext.USER_ACCOUNT_KEY, userAccount);
                LOGGER.fine("Stored user account in session.");
            }

        }

        // Reached only when authentication is off or has succeeded; HttpServlet.service then
        // dispatches by HTTP method.
        super.service(request, response);
    }
}
