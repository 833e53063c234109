/*
 * Rejects HTTP TRACE requests with a 403 Forbidden error before they reach later filters or
 * servlets, and passes every other request on unchanged; the saved configuration is held only
 * between init and destroy.
 */
package com.norvono.core.web;

import com.norvono.core.CoreUtilities;
import com.norvono.core.util.logging.LogUtilities;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
Denies all TRACE requests with a 403 error code.
*/
public class TraceRequestFilter implements Filter {
// CONSTANTS PRIVATE ==================================================================================================



private static final Class CLASS = TraceRequestFilter.class;
private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);



// MEMBER VARIABLES ===================================================================================================

/** Filter configuration object used by this filter. */
private FilterConfig filterConfig;



// CONSTRUCTORS =======================================================================================================

/* Constructor. */
public TraceRequestFilter() {
    // Only logs entry and exit; filterConfig stays null until the container calls init.
    LogUtilities.entering(LOGGER, CLASS, "TraceRequestFilter()").exiting(LOGGER, CLASS, "TraceRequestFilter()");
}



// METHODS =============================================================================================================

// javax.servlet.Filter ===============================================================================================

/**
Saves filter configuration object for later reference.
*/
public void init(final FilterConfig filterConfig) throws ServletException {
    LogUtilities logging = LogUtilities.entering(LOGGER, CLASS, "init(FilterConfig)");
    try {

	this.filterConfig = filterConfig;

    } finally {
	logging.exiting(LOGGER, CLASS, "init(FilterConfig)");
    }
}



/** 
Sends a 403 error for TRACE requests and passes all other requests down the chain.
*/
public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
throws IOException, ServletException {

  LogUtilities logging = LogUtilities.entering(LOGGER, CLASS, "doFilter(...)");
  try {

    // Both casts assume an HTTP container; a non-HTTP request or response throws
    // ClassCastException, which the generic catch below wraps in a ServletException.
    HttpServletRequest httpRequest = (HttpServletRequest) servletRequest;
    HttpServletResponse httpResponse = (HttpServletResponse) servletResponse;

    // The method name is compared without regard to case, so "TRACE", "trace" and "Trace" all
    // match; a matching request never enters the chain, so nothing downstream sees it.
    if (httpRequest.getMethod().equalsIgnoreCase("trace")) {
      // The error page comes from the container's sendError handling; this filter writes no body
      // itself.
      httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN);
    } else {
      filterChain.doFilter(servletRequest, servletResponse);
    }

  } catch (IOException ioe) {
    // IOException and ServletException are rethrown as they are, so only other exception types,
    // such as runtime ones, get wrapped with the message below.
    throw ioe;
  } catch (ServletException se) {
    throw se;
  } catch (Exception e) {
    throw new ServletException("An error occurred during request processing: " + e, e);
  } finally {
    // Exit logging sits in finally so it runs on normal return and on every thrown exception
    // alike.
    logging.exiting(LOGGER, CLASS, "doFilter(...)");
  }
}



/**
Clears filter configuration reference.
*/
public void destroy() {
    LogUtilities logging = LogUtilities.entering(LOGGER, CLASS, "destroy()");
    try {

      // release reference
      filterConfig = null;

    } finally {
	logging.exiting(LOGGER, CLASS, "destroy()");
    }
}



} // end class
