/*
 * Wraps each HTTP request in a ServletRequestContext, binds the context-wide WebServiceUtilities
 * to the current thread, applies the access restriction, and only then passes the request down the
 * chain. The thread binding is cleared afterwards in every case, including refusal and exceptions.
 */
package com.norvono.app.webservice;

import com.norvono.app.webservice.security.RequestContext;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sets the thread local WebServiceUtilities.
 */
public class WebServiceUtilitiesFilter
implements Filter {

    private static final Logger LOGGER =
            Logger.getLogger(WebServiceUtilitiesFilter.class.getName());

    private ServletContext servletContext = null;


    public void init(FilterConfig filterConfig) throws ServletException {

        // Kept so each request can reach the utilities that WebServiceContextListener stored in
        // this context.
        servletContext = filterConfig.getServletContext();
    }

    public void destroy() {
    }

    public void doFilter(ServletRequest request,
                         ServletResponse response,
                         FilterChain chain)
    throws IOException, ServletException {

        try {

            LOGGER.finest("Setting the thread-local WebServiceUtilities " +
                "from the one contained in the servlet context.");

            // The casts assume HTTP requests; any other kind of request fails here with a
            // ClassCastException.
            HttpServletRequest httpRequest = (HttpServletRequest)request;
            HttpServletResponse httpResponse = (HttpServletResponse)response;
            RequestContext requestContext =
                new ServletRequestContext(httpRequest);
            // Returns the utilities it bound, so the access check here and WebServiceServlet later
            // use the same instance and request context.
            WebServiceUtilities utils = WebServiceUtilities.setThreadUtilities(servletContext, requestContext);
            AccessRestriction accessRestriction = utils.getAccessRestriction();

            // A refused client gets 403 and the chain is never called, so the servlet does not
            // run.
            if (!accessRestriction.isAllowing(requestContext)) {
                LOGGER.finest("Forbidding client due to access restriction.");
                httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN);
                return;
            }

            LOGGER.finest("chaining filter");
            chain.doFilter(request, response);

        } finally {
            LOGGER.finest("Clearing the thread-local WebServiceUtilities.");
            // Clearing in finally keeps a later request handled on the same thread from seeing
            // this request's utilities or context.
            WebServiceUtilities.clearThreadUtilities();
        }
    }
}
