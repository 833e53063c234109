package com.norvono.app.webservice;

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
 * Servlet filter implementation that sets and clears the static-thread-local WebServiceUtilities
 * instance for the servlet context of the current request.  This filter must be mapped to the
 * requests that use the thread-local instance.
 */
public class WebServiceUtilitiesFilter implements Filter
{
    private static final Logger LOGGER = Logger.getLogger(WebServiceUtilitiesFilter.class.getName());

    /////////////////////////////////////////
    // Non-static fields
    /////////////////////////////////////////

    /**
     * The servlet context for this filter.
     */
    private ServletContext servletContext = null;


    /////////////////////////////////////////
    // Filter Methods
    /////////////////////////////////////////

    public void init(FilterConfig filterConfig) throws ServletException
    {
        this.servletContext = filterConfig.getServletContext();
        return;
    }

    public void destroy()
    {
        return;
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException
    {
        try {
            // set the thread-local WebServiceUtilties instance
            LOGGER.finest("Setting the thread-local WebServiceUtilities from the one contained in the servlet context.");
            // Throws IllegalStateException if the context holds no instance. The finally block
            // still clears the thread-local value.
            WebServiceUtilities utils = WebServiceUtilities.setThreadUtilities(this.servletContext);

            // check for access restriction and send an error if unauthorized
            AccessRestriction accessRestriction = utils.getAccessRestriction();
            // These casts assume HTTP requests. Any other request type fails with
            // ClassCastException.
            HttpServletRequest httpRequest = (HttpServletRequest)request;
            HttpServletResponse httpResponse = (HttpServletResponse)response;
            if (accessRestriction.checkAuthorization(httpRequest) == false) {
                // send the FORBIDDEN error
                httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN);
                // Unauthorized requests are not passed down the chain.
                return;
            }

            // do the chaining to the next component/filter/servlet
            LOGGER.finest("chaining filter");
            chain.doFilter(request, response);

        } finally {
            // clear the thread-local value
            LOGGER.finest("Clearing the thread-local WebServiceUtilities.");
            // This runs on every exit path, including exceptions, so a pooled thread never carries
            // this instance into an unrelated request.
            WebServiceUtilities.clearThreadUtilities();
        }
        return;
    }

}
