package com.norvono.core.web.rest;

import com.norvono.core.net.http.ContentType;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.servlet.http.HttpServletResponse;

/**
 * Defines the common interface for any class that writes (i.e., serializes) an object to a response stream.
 */
public interface ResultSerializer 
{
    /**
     * Initializes the state of this serializer.
     *
     * This is intended to support per-application configuration by defining the name-value properties available to a
     * particular application.
     *
     * If the configuration is invalid, then this method should throw an IllegalStateException leaving this
     * processor in its un-initialized state.
     */
    public void init( Properties props )
        throws IllegalStateException;

    /**
     * Returns a quality factor indicating how satisfied this serializer is with the given request for the
     * specified result.
     *
     * If it can serialize the specified result, then it returns a greater-than-zero value.
     *
     * If it cannot serialize the specified result, then it returns zero or a negative value.
     *
     * @return
     *      a quality factor between the range of 0.0 (exclusive) and 1.0 (inclusive) indicating how
     *      the request can be fulfilled by this serializer; or a value that is less than
     *      or equal to zero to indicate that the request cannot be fulfilled by this serializer at all.
     */
    public double supports(RestServletRequest request, HttpServletResponse response, Object result);

    /**
     * Convenience function for determining up-front whether the serializer can serialze the specified object as
     * the specified type of content.
     */
    public boolean supports(ContentType ct, Object result);

    /**
     * Serialize the (non-null) result onto the given (non-null) response.
     */
    public void serializeResult(RestServletRequest request, HttpServletResponse response, Object result)
            throws IllegalArgumentException, UnsupportedEncodingException, IllegalStateException, IOException;

    /**
     * Serialize the specified object onto the specified output stream, using the specified charset as the
     * default charset where applicable.
     */
    public void serializeResult(ContentType ct, String defaultCharset, OutputStream out, Object result)
            throws IllegalArgumentException, UnsupportedEncodingException, IOException;

    /**
     * Cleans up any resources allocated to this serializer since its last call to <code>init(Properties)</code>.
     * This method should be called when a serializer will no longer be used.
     */
    public void destroy();
}
