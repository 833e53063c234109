/*
 * Wraps a parameter parser or result serializer in a delegating adapter that forwards every
 * supports, parse and serialize call unchanged but rejects the lifecycle calls init and destroy
 * with UnsupportedOperationException. Holders of a wrapped instance can use the delegate but
 * cannot reconfigure or tear it down. The two static factory methods are the only way to get these
 * adapters, and they return an already-wrapped argument as is, so wrapping never nests.
 */
package com.norvono.core.web.rest;

import com.norvono.core.net.http.ContentType;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Utility functions for general rest processing and infrastructure.
 */
public class RestUtilities {

    /**
     * Private so no instances exist; all access goes through the static factories.
     */
    private RestUtilities( ) {
    }

    /**
     * Create and return an un-modifiable parser based on the specified parser.
     */
    public static ParameterParser unmodifiableParser( ParameterParser delegate ) {
        // A null delegate is not an UnmodifiableParser, so it gets wrapped, and the first
        // forwarded call then throws NullPointerException.
        if ( delegate instanceof UnmodifiableParser ) {
            return delegate; // already unmodifiable
        } else {
            return new UnmodifiableParser( delegate );
        }
    }

    /**
     * Create and return an un-modifiable serializer based on the specified serializer.
     */
    public static ResultSerializer unmodifiableSerializer( ResultSerializer delegate ) {
        // Same no-nesting rule as unmodifiableParser: wrapping an already-wrapped serializer
        // returns the same object.
        if ( delegate instanceof UnmodifiableSerializer ) {
            return delegate; // already unmodifiable
        } else {
            return new UnmodifiableSerializer( delegate );
        }
    }

    /**
     * Forwards both supports overloads and both serializeResult overloads to the delegate, so
     * quality factors and output match the delegate exactly.
     */
    private static final class UnmodifiableSerializer implements ResultSerializer, Serializable{

        private ResultSerializer serializer = null;

        private UnmodifiableSerializer(ResultSerializer delegate ) {
            serializer = delegate;
        }

        /**
         * Rejected so the shared delegate's configuration stays as it was when wrapped.
         */
        public void init(Properties properties) {
            throw new UnsupportedOperationException();
        }

        public double supports(RestServletRequest request, HttpServletResponse response, Object result) {
            return serializer.supports(request, response, result);
        }

        public boolean supports(ContentType contentType, Object result) {
            return serializer.supports(contentType, result);
        }

        public void serializeResult(RestServletRequest request, HttpServletResponse response, Object result)
            throws IllegalArgumentException, UnsupportedEncodingException, IllegalStateException, IOException
        {
            serializer.serializeResult(request, response, result);
        }

        public void serializeResult(ContentType contentType, String charset, OutputStream out, Object result)
            throws IllegalArgumentException, UnsupportedEncodingException, IOException
        {
            serializer.serializeResult(contentType, charset, out, result);
        }

        public void destroy() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Parser counterpart of UnmodifiableSerializer: supports and parseParameters pass through,
     * init and destroy throw.
     */
    private static final class UnmodifiableParser implements ParameterParser, Serializable {

        private ParameterParser parser = null;

        private UnmodifiableParser( ParameterParser delegate ) {
            parser = delegate;
        }

        public void init(Properties properties) {
            throw new UnsupportedOperationException();
        }

        public boolean supports(HttpServletRequest request) {
            return parser.supports( request );
        }

        public Map<String, List<String>> parseParameters(HttpServletRequest request)
            throws IllegalArgumentException, IllegalStateException, UnsupportedEncodingException, IOException
        {
            return parser.parseParameters( request );
        }

        /**
         * Rejected so the delegate keeps its resources for any other holders.
         */
        public void destroy() {
            throw new UnsupportedOperationException();
        }
    }
}
