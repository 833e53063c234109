package com.norvono.core.web;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 *  An object used to force a different parameter map (and its entries) into a
 *  servlet request.
 *
 **/
public class HttpOverrideParameterRequest
    extends HttpServletRequestWrapper
{
    /**
     * Insertion order is kept: original names first, then new names in the order the override map
     * yields them. Replacing an existing name keeps its place.
     */
    private Map                         parameterMap        = new LinkedHashMap( ) ;

    private String                      paramMapKey         ;

    public HttpOverrideParameterRequest( final HttpServletRequest request, final Map overrideMap )
    {
        // By default the original parameters are discarded, and only the override map is visible.
        this( request, overrideMap, true ) ;
    }

    public HttpOverrideParameterRequest( final HttpServletRequest request, final Map overrideMap, final boolean overrideExisting )
    {
        super( request ) ;

        /*
         *  In this case we are building the list of parameters based on the initial set
         *  as well as the overriding information so we need to copy existing
         *  elements out first.
         */
        if ( ! overrideExisting )
        {
            Map                         originalParameterMap    = request.getParameterMap( ) ;

            // The original arrays are shared, not copied, but every read returns a copy.
            parameterMap.putAll( originalParameterMap ) ;
        }

        for ( Iterator mapEntryIterator = overrideMap.entrySet( ).iterator( ) ; mapEntryIterator.hasNext( ) ; )
        {
            Map.Entry                   parameter               = (Map.Entry)mapEntryIterator.next( ) ;
            String                      parameterName           = (String)parameter.getKey( ) ;
            Object                      parameterValue          = parameter.getValue( ) ;

            // A null value removes the name, including one copied from the request.
            if ( parameterValue == null )
            {
                /*
                 *  If the request has a parameter mapped to "null" then
                 *  we need to make sure that it is removed from our
                 *  map so that future calls to <code>getParameter( )</code>
                 *  do not retrieve them.
                 *
                 *  Note:  This will occur regardless of the <code>overrideExisting</code>
                 *         setting.
                 */
                parameterMap.remove( parameterName ) ;
            }
            else
            {
                String[]                    values          = null ;

                /*
                 *  This will expand the parameter value array
                 *  when a single String value is defined for
                 *  the given parameter.
                 */
                if ( parameterValue instanceof String )
                {
                    String              stringValue         = (String)parameterValue ;
                    String[]            stringArray         = new String[] { stringValue } ;

                    parameterMap.put( parameterName, stringArray ) ;
                }
                else
                {
                    String[]                    stringArray         = (String[])parameterValue ;
                    String[]                    values2             = new String[ stringArray.length ] ;

                    System.arraycopy( stringArray, 0, values2, 0, stringArray.length ) ;

                    parameterMap.put( parameterName, values2 ) ;
                }
            }
        }
    }

    public String getParameter( String parameterName )
    {
        // Returns the first value. An empty array stored under the name makes this throw
        // ArrayIndexOutOfBoundsException.
        String[]                values      = (String[])parameterMap.get( parameterName ) ;

        if ( values == null )
        {
            return null ;
        }

        /*
         *  The contract of this method is that the "first" parameter
         *  value is to be returned for any given parameter name.
         */
        return values[ 0 ] ;
    }

    /**
     * Each call builds a fresh unmodifiable map of copied arrays, so callers cannot alter the
     * stored values.
     */
    public Map getParameterMap( )
    {
        /*
         *  Copy the current set of parameters.
         */
        Map                     clonedMap       = new LinkedHashMap( ) ;

        for ( Iterator mapEntryIterator = parameterMap.entrySet( ).iterator( ) ; mapEntryIterator.hasNext( ) ; )
        {
            Map.Entry                   parameter               = (Map.Entry)mapEntryIterator.next( ) ;
            String                      parameterName           = (String)parameter.getKey( ) ;
            String[]                    parameterValues         = (String[])parameter.getValue( ) ;
            String[]                    values                  = new String[ parameterValues.length ] ;

            System.arraycopy( parameterValues, 0, values, 0 , parameterValues.length ) ;

            clonedMap.put( parameterName, values ) ;
        }

        /*
         *  Wrap the copied entries set.
         */
        clonedMap               = Collections.unmodifiableMap( clonedMap ) ;

        return clonedMap ;
    }

    public Enumeration getParameterNames( )
    {
        return Collections.enumeration( parameterMap.keySet( ) ) ;
    }

    public String[] getParameterValues( String parameterName )
    {
        String[]                    values          = (String[])parameterMap.get( parameterName ) ;

        if ( values == null )
        {
            return null ;
        }

        // The array is copied so that callers cannot change the stored values.
        String[]                    valueClone      = new String[ values.length ] ;

        System.arraycopy( values, 0, valueClone, 0, values.length ) ;

        return valueClone ;
    }
}
