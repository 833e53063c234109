/*
 * Servlet filter that binds the request's HttpSession to the handling thread while the rest of the
 * chain runs. It uses CurrentHTTPSession.setSession and releases the binding in finally with the
 * token that call returned. IOException and ServletException pass through unchanged, and any other
 * exception is wrapped in a ServletException. Each method brackets its work with LogUtilities
 * entering and exiting calls.
 */
package com.norvono.core.web;

import com.norvono.core.CoreUtilities;
import com.norvono.core.security.SecurityToken;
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

/**
 *
 *  {@link Filter} used to {@link CurrentHTTPSession#getSession( ) configure}
 *  the {@link javax.servlet.http.HttpSession} objects associated with a particular
 *  thread.
 *
 **/
public class CurrentHTTPSessionFilter
    implements Filter
{
    private static final Class              CLASS           = CurrentHTTPSessionFilter.class ;
    private static final Logger             LOGGER          = CoreUtilities.getLogger( CLASS ) ;

    /**
     * Stored by init and cleared by destroy; doFilter does not read it.
     */
    private FilterConfig            filterConfig ;

    public CurrentHTTPSessionFilter( )
    {
        super( ) ;

        LogUtilities.entering( LOGGER, CLASS, "CurrentHTTPSessionFilter()" ).exiting( LOGGER, CLASS, "CurrentHTTPSessionFilter()" ) ;
    }

    /**
     *
     * @see Filter#init(javax.servlet.FilterConfig)
     */
    public void init( FilterConfig theFilterConfig )
        throws ServletException
    {
        LogUtilities        utilities       = LogUtilities.entering( LOGGER, CLASS, "init(FilterConfig)" ) ;

        try
        {
            filterConfig    = theFilterConfig ;
        }
        finally
        {
            utilities.exiting( LOGGER, CLASS, "init(FilterConfig)" ) ;
        }
    }

    /**
     *
     * @see Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
     */
    public void doFilter( ServletRequest theRequest, ServletResponse theResponse, FilterChain theChain )
        throws IOException, ServletException
    {
        LogUtilities        utilities       = LogUtilities.entering( LOGGER, CLASS, "doFilter(...)" ) ;

        SecurityToken                   tokenOnWhichToClear     = null ;

        try
        {
            // getSession() with no argument creates a session if the request has none. If
            // setSession throws because the thread still holds a session, the token stays null,
            // and the finally block leaves the existing binding in place.
            tokenOnWhichToClear = CurrentHTTPSession.setSession( ( (HttpServletRequest)theRequest ).getSession( ) ) ;

            theChain.doFilter( theRequest, theResponse ) ;
        }
        catch ( IOException caughtException )
        {
            throw caughtException ;
        }
        catch ( ServletException caughtException )
        {
            throw caughtException ;
        }
        catch ( Exception caughtException )
        {
            throw new ServletException( "An error occurred during request processing: " + caughtException, caughtException ) ;
        }
        finally
        {
            // The null check skips clearing when setSession never returned. Clearing with the
            // returned token frees the thread for the next request's session.
            if ( tokenOnWhichToClear != null )
            {
                CurrentHTTPSession.clearSession( tokenOnWhichToClear ) ;
            }

            utilities.exiting( LOGGER, CLASS, "doFilter(...)" ) ;
        }
    }

    /**
     *
     * @see Filter#destroy()
     */
    public void destroy( )
    {
        LogUtilities        utilities       = LogUtilities.entering( LOGGER, CLASS, "destroy()" ) ;

        try
        {
            filterConfig = null ;
        }
        finally
        {
            utilities.exiting( LOGGER, CLASS, "destroy()" ) ;
        }
    }
}
