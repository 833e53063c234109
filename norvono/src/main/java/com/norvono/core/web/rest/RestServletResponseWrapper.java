package com.norvono.core.web.rest;

import com.norvono.core.CoreUtilities;
import com.norvono.core.net.http.AcceptableContentType;
import com.norvono.core.net.http.ContentType;
import com.norvono.core.net.http.web.EnhancedHttpServletResponseWrapper;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

/**
 * Response wrapper that turns a result object into bytes. It chooses a registered serializer when
 * one fits and otherwise falls back to text/plain built from toString().
 */
public class RestServletResponseWrapper
    extends EnhancedHttpServletResponseWrapper
    implements RestServletResponse
{

    private static final Logger LOGGER = CoreUtilities.getLogger( RestServletResponseWrapper.class );

    private RestServletRequest            request     = null;
    private List<ResultSerializer>        serializers = null;

    /**
     * Create a new wrapper for the specified response. 
     *
     * @param response the response to wrapper to wrap.
     * @param request the wrapped response's request.
     */
    public RestServletResponseWrapper(HttpServletResponse response, RestServletRequest request) {
        this(response, request, null);
    }

    /**
     * Create a new wrapper for the specified response.
     *
     * @param response the response to wrapper to wrap.
     * @param request the wrapped response's request.
     */
    public RestServletResponseWrapper(HttpServletResponse response, RestServletRequest request, List<ResultSerializer> serializers) {

        super(response);

        // Both result methods read the Accept and charset preferences from this request, so it is
        // rejected here rather than failing later.
        if ( request == null ) {
            throw new NullPointerException( "The specified request cannot be null." );
        }

        this.request = request;

        // The list is kept as passed. Its order decides ties in sendResult() and picks the winner
        // in writeResult().
        if ( serializers == null ) {
            this.serializers = Collections.emptyList();
        } else {
            this.serializers = serializers;
        }
    }

    protected RestServletRequest getRequest( ) {
        return request;
    }

    protected HttpServletResponse getHttpResponse( ) {
        return (HttpServletResponse)getResponse();
    }

    /**
     * Serialize the specified non-<code>null</code> object into the stream of the underlying response.
     *
     * The default implementation uses a strategy of first testing all of the explicitly-specified result
     * serializers.  If one of these supports the object, then it is serialized.
     *
     * If no explicit result serializer supports the object, then this method inspects the request to determine
     * how the client likes the content to be represented.
     *
     * As a &quot;last resort&quot; this method attempts to serialize the object using whatever toString()
     * method is associated with the object.
     */
    public void sendResult(Object result)
        throws UnsupportedEncodingException, IllegalArgumentException, IllegalStateException, IOException
    {
        ResultSerializer bestSerializer = null;
        // Starting below zero lets any positive quality factor replace the initial null
        // serializer.
        double quality = -1.0;
        RestServletRequest             request  = getRequest();
        HttpServletResponse            response = getHttpResponse();

        // Look for explictly-specified result serializers that support the result
        for( ResultSerializer serializer : serializers ) {
            double qf = serializer.supports( request, response, result );

            if ( qf > 0.0 ) { // zero or less means this one doesn't supported it.
                // Out-of-range factors are clamped so one serializer cannot outrank the others by
                // returning a value above 1.0.
                if ( qf > 1.0 ) {
                    LOGGER.warning(
                        "Encountered a returned quality factor greater than 1.0 for a ResultSerializer.  serializer=[ "
                            +""+serializer+" ]"
                    );
                    qf = 1.0;
                }

                // The strict comparison means that among equal factors the earliest serializer in
                // the list wins.
                if ( qf > quality ) {
                    quality = qf;
                    bestSerializer = serializer;
                }
            }
        }


        if ( bestSerializer != null ) {
            bestSerializer.serializeResult( request, response, result );

            return;
        }

        // There was no explicitly-specified serializer that supported the specified result, so fall back to
        // text/plain if the client accepts it.

        List<AcceptableContentType> act = request.getAcceptableContentTypes();

        // An empty Accept list is treated as accepting anything, so text/plain is used.
        boolean textPlain = act.isEmpty(); // if the list is empty, default to text/plain

        for( AcceptableContentType ct : act ) {
            if ( ct.matchContentType( "text", "plain", null ) > 0 ) {
                textPlain = true;
                break;
            }
        }

        if ( textPlain ) {
            // If the client states no usable charset preference, "utf-8" is passed as the default.
            String charset = this.request.getBestSupportedCharset( "utf-8" );

            response.setContentType( "text/plain; charset="+charset );

            String data = String.valueOf( result );

            // An unknown charset name makes getBytes throw UnsupportedEncodingException before any
            // header or body is written.
            byte[] bytes = data.getBytes( charset );

            // The length is the encoded byte count, not the character count. For example, "héllo"
            // is 5 characters but 6 bytes in UTF-8.
            response.setContentLength( bytes.length );

            OutputStream out = response.getOutputStream();

            out.write( bytes );

            out.flush();

            return;
        }

        throw new IOException(
            "Cannot encode the specified object for the response."
            + "  object=[ " + result + " ], accpetableContentTypes=[ " + act + " ]"
        );
    }

    /**
     * Serialize the specified non-<code>null</code> object into the specified output stream.
     *
     * The default implementation uses a strategy of first testing all of the explicitly-specified result
     * serializers.  If one of these supports the object as the specified content type, then it is serialized.
     *
     * If no explicit result serializer supports the object and the content type is text/plain, then this
     * method writes the object using whatever toString() method is associated with the object.
     */
    public void writeResult(ContentType ct, OutputStream out, Object result)
        throws UnsupportedEncodingException, IllegalArgumentException, IllegalStateException, IOException
    {
        ResultSerializer bestSerializer = null;
        RestServletRequest             request  = getRequest();
        HttpServletResponse            response = getHttpResponse();

        // Look for explictly-specified result serializers that support the result
        for( ResultSerializer serializer : serializers ) {
            // Unlike sendResult(), there is no ranking here: the first serializer that supports
            // the type is used.
            if ( serializer.supports( ct, result ) ) {
                bestSerializer = serializer;
                break;
            }
        }

        String defaultCharset = this.request.getBestSupportedCharset( "utf-8" );

        if ( bestSerializer != null ) {
            bestSerializer.serializeResult( ct, defaultCharset, out, result );

            return;
        }

        // There was no explicitly-specified serializer that supported the specified result, so try a built-in
        // supported type.
        boolean textPlain = ct.getMediaType().equalsIgnoreCase("text") && ct.getMediaSubtype().equalsIgnoreCase("plain");

        // The charset parameter of the given content type takes precedence over the request's
        // preferred charset.
        if ( textPlain ) {
            String charset = ct.getMediaParameters().get("charset");

            if ( charset == null ) {
                charset = defaultCharset;
            }

            String data = String.valueOf( result );

            byte[] bytes = data.getBytes( charset );

            // No Content-Length is set because out need not be this response's stream.
            out.write( bytes );

            out.flush();

            return;
        }

        // Content types other than text/plain that no serializer supports cannot be written.
        throw new IOException(
            "Cannot encode the specified object for the response."
                + "  contentType=[ " + ct + " ], object=[ " + result + " ]"
        );
    }
}
