package com.norvono.core.web.rest;

import com.norvono.core.CoreUtilities;
import com.norvono.core.net.http.ContentType;
import com.norvono.core.net.http.web.EnhancedHttpServletRequestWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Request wrapper that adds path parameters and parameters parsed from the body to the standard
 * servlet parameters. Path values come first, then request values, then content values. The
 * content is parsed lazily, on the first parameter access.
 */
public class RestServletRequestWrapper
    extends EnhancedHttpServletRequestWrapper
    implements RestServletRequest
{

    private static final Logger LOGGER = CoreUtilities.getLogger( RestServletRequestWrapper.class );

    /**
     * Never null after construction. It is either the shared empty map or an unmodifiable copy
     * that keeps the caller's iteration order.
     */
    private Map<String, String> pathParams = null;
    /**
     * Null means the body has not been examined yet. After initializeContentParameters() runs it
     * is never null, so it is parsed at most once per wrapper.
     */
    private Map<String, List<String>> contentParams = null;
    /**
     * Holds only content and path parameters. Standard request parameters are read from the
     * wrapped request on every call and are never cached here.
     */
    private Map<String, List<String>> mergedParams = null;
    /**
     * Order matters: the first parser whose supports() returns true handles the body and the rest
     * are skipped.
     */
    private List<? extends ParameterParser> paramParsers = null;

    /**
     * Create a new wrapper for the specified request containing the specified standard parameters.  The original
     * <code>HttpServletRequest</code> underling this wrapper class should not be used afterwards
     * to ensure correct results.
     *
     * @param request the original request to wrap.
     */
    public RestServletRequestWrapper(HttpServletRequest request) {
        this(request, null, null);
    }

    /**
     * Create a new wrapper for the specified request containing the specified standard parameters.  The original
     * <code>HttpServletRequest</code> underling this wrapper class should not be used afterwards
     * to ensure correct results.
     *
     * @param request the original request to wrap.
     */
    public RestServletRequestWrapper(HttpServletRequest request, Map<String, String> pathParamMap) {
        this(request, pathParamMap, null);
    }

    /**
     * Create a new wrapper for the specified request containing the specified standard and path parameters.  The
     * original <code>HttpServletRequest</code> underling this wrapper class should not be used afterwards
     * to ensure correct results.
     *
     * @param request the original request to wrap.
     */
    public RestServletRequestWrapper(HttpServletRequest request, Map<String, String> pathParamMap, List<? extends ParameterParser> paramParsers) {
        super(request);

        // A null or empty map becomes an empty map, so later lookups need no null checks.
        if (pathParamMap == null || pathParamMap.size() == 0) {
            pathParams = Collections.emptyMap();
        } else {
            pathParams = new LinkedHashMap<String, String>( );
            pathParams.putAll( pathParamMap );
            pathParams = Collections.unmodifiableMap( pathParams );
        }

        contentParams = null;
        mergedParams  = null;

        // The list is kept as passed, not copied. Changing it before the first parameter access
        // changes which parsers are tried.
        if ( paramParsers == null ) {
            this.paramParsers = Collections.emptyList();
        } else {
            this.paramParsers = paramParsers;
        }
    }

    protected HttpServletRequest getHttpRequest( ) {
        return (HttpServletRequest)getRequest();
    }

    /**
     * Returns an <code>Enumeration</code> of <code>String</code> objects
     * containing the names of the parameters contained in this request.
     * If no parameters exist, this method returns an empty <code>Enumeration</code>.
     *
     * The names include the path parameters and the parameters parsed from the request content
     * in addition to the standard request parameters.
     *
     * @return
     *      an <code>Enumeration</code> of <code>String</code>
     *      objects, each String containing the name of a request parameter;
     *      or an empty <code>Enumeration</code> if the request
     *      has no parameters
     */
    public Enumeration getParameterNames() {
        // Every parameter accessor starts with this lazy check, so the body is read only when
        // parameters are actually requested.
        if ( mergedParams == null ) {
            // then we haven't read the content parameters yet
            initializeMergedParameters();
        }

        Enumeration requestNames = getHttpRequest().getParameterNames();
        Set<String> combNames = mergedParams.keySet();

        // With no standard parameters, the merged names are the complete set.
        if ( !requestNames.hasMoreElements() ) {
            // If there aren't any request parameters at all, just return a
            // combined enumeration.
            return Collections.enumeration( combNames );
        }

        if ( combNames.isEmpty() ) {
            return requestNames; // just return the existing request parameter names
        }

        // The set removes names present in both sources. Merged (content and path) names come
        // first, then request-only names.
        Set<String> names = new LinkedHashSet<String>();
        names.addAll( combNames );

        while( requestNames.hasMoreElements() ) {
            names.add( (String) requestNames.nextElement() ); // add the request values.
        }

        return Collections.enumeration( names );
    }

    /**
     * Returns the value of a request parameter as a String,
     * or <code>null</code> if the parameter does not exist.
     */
    public String getParameter(String name) {
        if ( mergedParams == null ) {
            // then we haven't read the content parameters yet
            initializeMergedParameters();
        }

        // A single value is resolved in this order: path, then standard request parameter, then
        // first content value. A path value hides any same-named request or content value.
        String path = pathParams.get( name );
        if ( path != null) {
            // then there is an explicit path parameter with this name.
            return path; // the explicitly-specified path values should override everything else.
        }
        String value = getHttpRequest().getParameter(name);

        if ( value != null ) {
            return value;
        }

        // contentParams is non-null here because initializeMergedParameters() initializes it.
        List<String> values = contentParams.get( name ); // explicit content parameters
        if ( values == null || values.isEmpty() ) {
            // no explicit content parameters either; return null from this method.
            return null;
        }

        return values.get( 0 );
    }

    /**
     * Returns an array of <code>String</code> objects containing
     * all of the values the given request parameter has, or
     * <code>null</code> if the parameter does not exist.
     * <p>
     * <p>If the parameter has a single value, the array has a length
     * of 1.
     */
    public String[] getParameterValues(String name) {

        if ( mergedParams == null ) {
            // then we haven't read the content parameters yet
            initializeMergedParameters();
        }

        String path = pathParams.get( name );
        String[] requestValues = getHttpRequest().getParameterValues(name);
        List<String> contentValues = contentParams.get( name );

        // Values are concatenated, not overridden. For example, path "7", request ["a","b"] and
        // content ["c"] give ["7","a","b","c"], so v = 1 + 2 + 1 = 4.
        int p = (path == null ? 0 : 1);
        int r = (requestValues == null ? 0 : requestValues.length);
        int c = (contentValues == null ? 0 : contentValues.size());
        int v = p + r + c;

        // When only request values exist, the request's own array is returned as-is.
        if ( v == 0 ) {
            return null;
        } else if ( r + c == 0 ) {
            // only the path value
            return new String [] {path};
        } else if ( p + c == 0 ) {
            // only the request values
            return requestValues;
        } else {
            String [] values = new String[v];
            int i = 0;

            if ( path != null ) {
                values[i++] = path;
            }
            if ( r > 0 ) {
                for( String rv : requestValues ) {
                    values[i++] = rv;
                }
            }
            if ( c > 0 ) {
                for( String cv : contentValues ) {
                    values[i++] = cv;
                }
            }

            return values;
        }
    }

    /**
     * Returns a <code>java.util.Map</code> of the parameters of this
     * request.
     * Request parameters are extra information sent with the request.
     *
     * The map combines the path parameters and the parameters parsed from the request content
     * with the standard request parameters.  If there are no path or content parameters, the
     * original request parameter map is returned.
     *
     * @return an immutable <code>java.util.Map</code> containing parameter
     *         names as keys and parameter values as map values, or
     *         an empty <code>java.util.Map</code> if there are no parameters.
     *         The keys in the parameter map are of type
     *         <code>String</code>.  The values in the parameter map are of type
     *         <code>String</code> array.
     */
    public Map getParameterMap() {
        if ( mergedParams == null ) {
            // then we haven't read the content parameters yet
            initializeMergedParameters();
        }

        Map params = getHttpRequest().getParameterMap();

        // An empty mergedParams means there are no path and no content parameters, so the
        // request's map is already complete.
        if ( mergedParams.isEmpty() ) {
            // If there was no content params, then return the original map.
            return params;
        }

        // Insertion order of the result is content names first, then request-only names, then
        // path-only names.
        Map<String, String[]> combinedParams = new LinkedHashMap<String, String[]>();

        // process the explicitly-specified parameters
        for( Map.Entry<String, List<String>> entry : contentParams.entrySet() ) { // content parameters
            String name = entry.getKey();
            List<String> contentValues = entry.getValue();
            // The cast relies on the servlet parameter map holding String[] values.
            String[] requestValues = (String[]) params.get(name);
            String pathValue = pathParams.get( name );

            int r = requestValues == null ? 0 : requestValues.length;
            int c = contentValues == null ? 0 : contentValues.size();
            // Example: path "x", two request values and one content value give q = 2 + 1 + 1 = 4,
            // in the order path, request, content.
            int q = r + c + (pathValue == null ? 0 : 1);

            String[] combinedValues = new String[q];
            int i = 0;

            if ( pathValue != null) {
                combinedValues[i++] = pathValue;
            }
            if ( r > 0 ) {
                for( String param : requestValues ) {
                    combinedValues[i++] = param;
                }
            }
            if ( c > 0 ) {
                for( String value : contentValues ) {
                    combinedValues[i++] = value;
                }
            }

            combinedParams.put( name, combinedValues );
        }

        // At this point, contentParams and combinedParams contain content-only parameters, but the request might have
        // some combination of path- standard- parameters
        //
        // Process the parameters from the request that haven't already been combined with the content parameters.
        for ( Object o : params.entrySet() ) {
            Map.Entry<String, String[]> entry = (Map.Entry)o;
            String name = entry.getKey();

            // Names already merged with their content values are skipped so their request values
            // are not added twice.
            if (combinedParams.containsKey(name)) {
                continue;
            }

            String[] requestValues = entry.getValue();
            String pathValue = pathParams.get( name );

            // q is only used when a path value must be prepended to the request values.
            int q = requestValues == null ? 0 : requestValues.length;
            q += (pathValue == null ? 0 : 1);

            if ( pathValue == null) {
                combinedParams.put( name, requestValues );
            } else {
                String[] combinedValues = new String[q];
                int i = 0;

                combinedValues[i++] = pathValue;
                if ( requestValues != null ) {
                    for( String param : requestValues ) {
                        combinedValues[i++] = param;
                    }
                }

                combinedParams.put( name, combinedValues );
            }
        }

        // Process the parameters that aren't already covered by the original request or content params.
        for ( Map.Entry<String, String> entry : pathParams.entrySet() ) { // path parameters
            String name = entry.getKey();

            // Only path names that are in neither the content nor the request get a one-element
            // entry here.
            if (combinedParams.containsKey(name)) {
                continue;
            }

            String value = entry.getValue();

            combinedParams.put(name, new String[] {value});
        }

        return Collections.unmodifiableMap( combinedParams );
    }

    /**
     * List-valued form of getParameterMap() with the same precedence and ordering. Every list in
     * the result is unmodifiable.
     */
    public Map<String, List<String>> getParameters() {
        if ( mergedParams == null ) {
            // then we haven't read the content parameters yet
            initializeMergedParameters();
        }

        Map params = getHttpRequest().getParameterMap();

        // With no standard parameters the cached merged map is returned directly; it is already
        // unmodifiable.
        if ( params == null || params.isEmpty() ) {
            // If there was no request params, then return the original map.
            return mergedParams;
        }

        Map<String, List<String>> combinedParams = new LinkedHashMap<String, List<String>>();

        // process the explicitly-specified parameters
        for( Map.Entry<String, List<String>> entry : contentParams.entrySet() ) { // content parameters
            String name = entry.getKey();
            String[] requestValues = (String[]) params.get(name);
            List<String> contentValues = entry.getValue();
            String pathValue = pathParams.get( name );

            int r = requestValues == null ? 0 : requestValues.length;
            int c = contentValues == null ? 0 : contentValues.size();

            // The extra slot reserves room for a possible path value in front.
            List<String> combinedValues = new ArrayList<String>(r + c + 1);
            if ( pathValue != null) {
                combinedValues.add( pathValue );
            }
            if ( requestValues != null && r > 0 ) {
                for( String param : requestValues ) {
                    combinedValues.add( param );
                }
            }
            if ( contentValues != null && c > 0 ) {
                for( String value : contentValues ) {
                    combinedValues.add( value );
                }
            }

            combinedParams.put( name, Collections.unmodifiableList( combinedValues ) );
        }

        // At this point, contentParams and combinedParams contain content-only parameters, but the request might have
        // some combination of path- standard- parameters
        //
        // Process the parameters from the request that haven't already been combined with the content parameters.
        for ( Object o : params.entrySet() ) {
            Map.Entry<String, String[]> entry = (Map.Entry)o;
            String name = entry.getKey();

            if (combinedParams.containsKey(name)) {
                continue;
            }

            String[] requestValues = entry.getValue();
            String pathValue = pathParams.get( name );

            int r = requestValues == null ? 0 : requestValues.length;

            List<String> combinedValues = new ArrayList<String>(r + 1);
            if ( pathValue != null) {
                combinedValues.add( pathValue );
            }
            if ( r > 0 ) {
                for( String param : requestValues ) {
                    combinedValues.add( param );
                }
            }

            combinedParams.put( name, Collections.unmodifiableList( combinedValues ) );
        }

        // Process the parameters that aren't already covered by the original request or content params.
        for ( Map.Entry<String, String> entry : pathParams.entrySet() ) { // path parameters
            String name = entry.getKey();

            if (combinedParams.containsKey(name)) {
                continue;
            }

            String value = entry.getValue();

            combinedParams.put(name, Collections.singletonList(value));
        }

        return Collections.unmodifiableMap( combinedParams );
    }

    /**
     * Parses the body at most once. Every exit path leaves contentParams non-null, which the
     * accessors rely on.
     */
    private void initializeContentParameters( ) {
        if ( contentParams != null ) {
            return; // then we already initialized it
        }

        HttpServletRequest httpRequest = getHttpRequest();

        ContentType ct = getParsedContentType();

        LOGGER.fine( "Content Type: " + ct );

        // Without a Content-Type no parser is consulted and the body is ignored.
        if ( ct == null ) {
            LOGGER.fine( "Skipping parameter parsing since no Content-Type has been specified." );
            contentParams = Collections.emptyMap();
            return;
        }

        String characterEncoding = ct.getMediaParameters().get("charset");

        if ( characterEncoding == null ) {
            characterEncoding = httpRequest.getCharacterEncoding();
        }

        if ( ct.matches("application", "x-www-form-urlencoded") ) {
            LOGGER.fine( "Skipping parameter parsing since it is already handled by the default servlet." );
            contentParams = Collections.emptyMap();
            return;
        }

        Map<String, List<String>> parsedParams = null;

        // The first parser that reports support wins. If it later fails, no other parser is tried.
        for( ParameterParser parser : paramParsers ) {
            if ( parser.supports( httpRequest ) ) {
                try {
                    parsedParams = parser.parseParameters( httpRequest );
                } catch (RuntimeException ex) {
                    throw ex;
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }

                // A parser that claims support must return a map; an empty map is fine but null is
                // not.
                if ( parsedParams == null ) {
                    throw new IllegalStateException(
                        "Parser that indicating support failed to parse the parameters."
                            + "  contentType=[ " + ct + " ], parser=[ " + parser + " ]"
                    );
                }

                break;
            }
        }

        if ( parsedParams != null ) {
            // make the parsed value lists unmodifiable in place
            for( Map.Entry<String, List<String>> entry : parsedParams.entrySet() ) {
                // This rewrites the parser's returned map through Map.Entry.setValue, so that map
                // must support entry updates and must not be reused by the parser.
                entry.setValue( Collections.unmodifiableList( entry.getValue() ) );
            }

            contentParams = Collections.unmodifiableMap( parsedParams );

            return;
        }

        if ( ct != null
             && !ct.matches( "application", "x-www-form-urlencoded" )
        ) {
            LOGGER.info("Ingoring request content due to unsupported content-type: " + ct);
        }

        // An unparsed body leaves only path and standard parameters.
        contentParams = Collections.emptyMap();

    }

    /**
     * Builds the cached content and path view. Content names keep the path value first, and
     * path-only names are appended after them.
     */
    private void initializeMergedParameters( ) {
        if ( mergedParams != null ) {
            return; // then we already initialized it
        }

        initializeContentParameters();
        Map<String, List<String>> combinedParams = new LinkedHashMap<String, List<String>>();

        // process the explicitly-specified parameters
        for( Map.Entry<String, List<String>> entry : contentParams.entrySet() ) { // content parameters
            String name = entry.getKey();
            List<String> contentValues = entry.getValue();
            String pathValue = pathParams.get( name );

            int p = pathValue == null ? 0 : 1;
            int c = contentValues == null ? 0 : contentValues.size();

            // Capacity c + p fits the optional path value plus all content values exactly.
            List<String> combinedValues = new ArrayList<String>(c + p);
            if ( pathValue != null) {
                combinedValues.add( pathValue );
            }
            if ( c > 0 ) {
                for( String value : contentValues ) {
                    combinedValues.add( value );
                }
            }

            combinedParams.put( name, Collections.unmodifiableList( combinedValues ) );
        }

        //
        // At this point, contentParams and combinedParams contain content-only parameters, but the request might have
        // some combination of path- standard- parameters
        //
        // Process the parameters that aren't already covered by the original request or content params.
        //

        // i.e., anything specified in the path.
        for ( Map.Entry<String, String> entry : pathParams.entrySet() ) { // path parameters
            String name = entry.getKey();

            if (combinedParams.containsKey(name)) {
                continue;
            }

            String value = entry.getValue();

            combinedParams.put(name, Collections.singletonList(value));
        }

        // Once set, this map is never rebuilt for the life of the wrapper.
        mergedParams = Collections.unmodifiableMap( combinedParams );
    }
}
