/*
 * Servlet filter that passes the chain a wrapped response, which drops headers named in init
 * parameters and rewrites an application/pdf content type to application/octet-stream. init reads
 * suppress_header.0, suppress_header.1 and so on in order, stores each value lowercased, then
 * freezes the set. ResponseWrapper is an inner class, so addHeader, setHeader and setContentType
 * reach the enclosing filter's set through getFilter. Header names are matched without regard to
 * case.
 */
package com.norvono.core.web;

import com.norvono.core.CoreUtilities;
import com.norvono.core.util.logging.LogUtilities;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 *  {@link Filter} which drops configured response headers and
 *  reports PDF content as a generic binary stream.
 *
 **/
public class HTTPResponseHeaderFilter
    implements Filter
{
    private static final Class              CLASS           = HTTPResponseHeaderFilter.class ;

    private final static Logger             LOGGER          = CoreUtilities.getLogger( CLASS ) ;

    /**
     * Init parameter names are this prefix plus a zero-based index, for example suppress_header.0
     * and suppress_header.1.
     */
    public static  final String             SUPPRESSED_HEADER_PREFIX    = "suppress_header." ;

    private FilterConfig            filterConfig ;

    /**
     * Filled by init and then replaced with an unmodifiable view; the wrappers read it through
     * isHeaderSuppressed, and destroy sets it to null.
     */
    private Set                     suppressedHeaders ;

    private Map                     searchHeaders ;
    private Map                     replaceHeaders ;

    public HTTPResponseHeaderFilter( )
    {
        super( ) ;

        LogUtilities        utilities       = LogUtilities.entering( LOGGER, CLASS, "HTTPResponseHeaderFilter()" ) ;

        try
        {
            filterConfig                = null ;

            // Starts as a mutable set so that init can add to it before wrapping it.
            suppressedHeaders           = new HashSet( ) ;
        }
        finally
        {
            utilities.exiting( LOGGER, CLASS, "HTTPResponseHeaderFilter()" ) ;
        }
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
            if ( theFilterConfig == null )
            {
                throw new ServletException( "The specified FilterConfig cannot be null." ) ;
            }

            filterConfig        = theFilterConfig ;

            //-----

            String              name        = SUPPRESSED_HEADER_PREFIX + "0" ;
            String              value       = filterConfig.getInitParameter( name ) ;
            // count is the index to read next. The loop stops at the first missing index, so with
            // parameters .0, .1 and .3, reading .2 returns null and .3 is never read.
            int                 count       = 1 ;

            while ( value != null )
            {
                // Lowercasing here matches the lowercasing in isHeaderSuppressed, so Content-Type
                // and content-type hit the same entry.
                suppressedHeaders.add( value.toLowerCase( ) ) ;

                //-----

                name        = SUPPRESSED_HEADER_PREFIX + count ;
                value       = filterConfig.getInitParameter( name ) ;

                count++ ;
            }

            // From here on, adding through this reference throws UnsupportedOperationException.
            suppressedHeaders   = Collections.unmodifiableSet( suppressedHeaders ) ;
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

        try
        {
            HttpServletResponse         originalResponse    = (HttpServletResponse)theResponse ;
            // Only the response is wrapped, and the request reaches the chain unchanged. A
            // response that is not an HttpServletResponse fails the cast with ClassCastException,
            // which the generic catch wraps in a ServletException.
            ResponseWrapper             wrappedResponse     = new ResponseWrapper( originalResponse ) ;

            theChain.doFilter( theRequest, wrappedResponse ) ;
        }
        catch ( ServletException caughtException )
        {
            throw caughtException ;
        }
        catch ( IOException caughtException )
        {
            throw caughtException ;
        }
        catch ( Exception caughtException )
        {
            throw new ServletException( caughtException ) ;
        }
        finally
        {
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
            // doFilter must not run after this point, because isHeaderSuppressed reads the set
            // nulled here.
            filterConfig        = null ;
            suppressedHeaders   = null ;
        }
        finally
        {
            utilities.exiting( LOGGER, CLASS, "destroy()" ) ;
        }
    }

    private boolean isHeaderSuppressed( String theHeader )
    {
        LogUtilities        utilities       = LogUtilities.entering( LOGGER, CLASS, "isHeaderSuppressed(String)" ) ;

        try
        {
            // theHeader must be non-null, since toLowerCase is called on it directly.
            return suppressedHeaders.contains( theHeader.toLowerCase( ) ) ;
        }
        finally
        {
            utilities.exiting( LOGGER, CLASS, "isHeaderSuppressed(String)" ) ;
        }
    }

    private class ResponseWrapper
        extends HttpServletResponseWrapper
    {
        public ResponseWrapper( final HttpServletResponse original )
        {
            super( original ) ;
        }

        /**
         * Returns the enclosing filter instance, whose suppressed set is the one init built.
         */
        protected HTTPResponseHeaderFilter getFilter( )
        {
            LogUtilities        utilities       = LogUtilities.entering( LOGGER, CLASS, "ResponseWrapper.getFilter()" ) ;

            try
            {
                return HTTPResponseHeaderFilter.this ;
            }
            finally
            {
                utilities.exiting( LOGGER, CLASS, "ResponseWrapper.getFilter()" ) ;
            }
        }

        /**
         *  @see HttpServletResponse#addHeader(String, String)
         */
        public void addHeader( final String name, String value )
        {
            LogUtilities        utilities       = LogUtilities.entering( LOGGER, CLASS, "ResponseWrapper.addHeader(...)" ) ;

            try
            {
                if ( utilities.isLoggable( LOGGER, Level.FINE ) )
                {
                    utilities.fine( LOGGER, "HEADER: " + name + ": " + value ) ;
                }

                // Only an exact case-insensitive match of application/pdf is rewritten, so a value
                // with parameters appended stays as given. A content-type header with a null value
                // throws NullPointerException in this comparison.
                if ( name.equalsIgnoreCase( "content-type" ) && value.equalsIgnoreCase( "application/pdf" ) )
                {
                    utilities.checkpoint( LOGGER ) ;

                    value           = "application/octet-stream" ;
                }

                HTTPResponseHeaderFilter            filter          = getFilter( ) ;

                // The rewrite happens before the suppression check, so a suppressed content-type
                // is dropped whatever its value. A header that is kept goes to the wrapped
                // response's addHeader, which appends rather than replaces.
                if ( ! filter.isHeaderSuppressed( name ) )
                {
                    utilities.checkpoint( LOGGER ) ;

                    super.addHeader( name, value ) ;
                }
            }
            finally
            {
                utilities.exiting( LOGGER, CLASS, "ResponseWrapper.addHeader(...)" ) ;
            }
        }

        /**
         *  @see HttpServletResponse#setHeader(String, String)
         */
        public void setHeader( final String name, String value )
        {
            LogUtilities        utilities       = LogUtilities.entering( LOGGER, CLASS, "ResponseWrapper.setHeader(...)" ) ;

            try
            {
                if ( utilities.isLoggable( LOGGER, Level.FINE ) )
                {
                    utilities.fine( LOGGER, "HEADER: " + name + ": " + value ) ;
                }

                // Same rewrite as in addHeader, so both paths report PDF content the same way.
                if ( name.equalsIgnoreCase( "content-type" ) && value.equalsIgnoreCase( "application/pdf" ) )
                {
                    utilities.checkpoint( LOGGER ) ;

                    value           = "application/octet-stream" ;
                }

                HTTPResponseHeaderFilter            filter          = getFilter( ) ;

                if ( ! filter.isHeaderSuppressed( name ) )
                {
                    utilities.checkpoint( LOGGER ) ;

                    // setHeader replaces any earlier value of the same name on the wrapped
                    // response.
                    super.setHeader( name, value ) ;
                }
            }
            finally
            {
                utilities.exiting( LOGGER, CLASS, "ResponseWrapper.setHeader(...)" ) ;
            }
        }

        /**
         *  @see HttpServletResponse#setContentType(String)
         */
        public void setContentType( String value )
        {
            LogUtilities        utilities       = LogUtilities.entering( LOGGER, CLASS, "ResponseWrapper.setContentType(...)" ) ;

            try
            {
                // Routed through this wrapper's setHeader so that the PDF rewrite and header
                // suppression also apply to content types set this way. A null type throws
                // NullPointerException in setHeader's comparison.
                setHeader( "Content-Type", value ) ;
            }
            finally
            {
                utilities.exiting( LOGGER, CLASS, "ResponseWrapper.setContentType(...)" ) ;
            }
        }
    }
}
