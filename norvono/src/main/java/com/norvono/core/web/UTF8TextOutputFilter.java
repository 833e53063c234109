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
import javax.servlet.http.HttpServletResponseWrapper;

/**
Sets the request character encoding to UTF-8 and forces a UTF-8 character set
on all text response content types.
*/
public class UTF8TextOutputFilter implements Filter {
// STATIC INNER CLASS =================================================================================================

private static class UTF8TextHttpServletResponse extends HttpServletResponseWrapper {
    /**
     * The class is static and uses the outer class's static logger.
     */
    public UTF8TextHttpServletResponse(HttpServletResponse response) { super(response); }
    public void setContentType(String contentType) {
	LogUtilities logging = LogUtilities.entering(LOGGER, CLASS, "UTF8TextHttpServletResponse.setContentType(...)");
	try {

	    // no content type given
	    if ((contentType == null) || contentType.equals("")) { super.setContentType(contentType); return; }
	    // content type isn't a text type
	    if (!contentType.toLowerCase().trim().startsWith("text/")) { super.setContentType(contentType); return; }

	    // replace any parameters with the UTF-8 character set
	    int index = contentType.indexOf(';');
	    // Every parameter after the first ';' is dropped, not only an existing charset. For
	    // example, "text/html; charset=ISO-8859-1; level=1" becomes "text/html; charset=UTF-8",
	    // and "text/plain" becomes "text/plain; charset=UTF-8".
	    if (index == -1) { super.setContentType(contentType + "; charset=UTF-8"); }
	    else { super.setContentType(contentType.substring(0, index) + "; charset=UTF-8"); }

	} finally {
	    logging.exiting(LOGGER, CLASS, "UTF8TextHttpServletResponse.setContentType(...)");
	}
    }
}



// CONSTANTS PRIVATE ==================================================================================================



private static final Class CLASS = UTF8TextOutputFilter.class;
private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);



// MEMBER VARIABLES ===================================================================================================

/** Filter configuration object used by this filter. */
private FilterConfig filterConfig;



// CONSTRUCTORS =======================================================================================================

/* Constructor. */
public UTF8TextOutputFilter() {
    LogUtilities.entering(LOGGER, CLASS, "UTF8TextOutputFilter()").exiting(LOGGER, CLASS, "UTF8TextOutputFilter()");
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
Sets the request character encoding to UTF-8 and wraps the response so that
text content types get a UTF-8 character set.
*/
public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
throws IOException, ServletException {

  LogUtilities logging = LogUtilities.entering(LOGGER, CLASS, "doFilter(...)");
  try {

    HttpServletRequest httpRequest = (HttpServletRequest) servletRequest;
    HttpServletResponse httpResponse = (HttpServletResponse) servletResponse;

    // This must run before anything reads parameters or the body, because the encoding has no
    // effect once reading has started.
    httpRequest.setCharacterEncoding("UTF-8");
    // Only setContentType is rewritten. A content type set through setCharacterEncoding or
    // setHeader on this wrapper is not changed.
    filterChain.doFilter(httpRequest, new UTF8TextHttpServletResponse(httpResponse));

  } catch (ClassCastException cce) {
    throw new ServletException("This filter only works with HTTP resources.", cce);
  } finally {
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
