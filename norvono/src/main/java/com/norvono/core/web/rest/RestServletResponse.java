package com.norvono.core.web.rest;

import com.norvono.core.net.http.ContentType;
import com.norvono.core.net.http.web.EnhancedHttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public interface RestServletResponse
    extends EnhancedHttpServletResponse
{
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
        throws UnsupportedEncodingException, IllegalArgumentException, IllegalStateException, IOException;

    /**
     * Writes the result to the given stream as the given content type. It sets no response
     * headers, so the caller chooses the stream and is responsible for the headers.
     */
    public void writeResult(ContentType contentType, OutputStream out, Object result)
        throws UnsupportedEncodingException, IllegalArgumentException, IllegalStateException, IOException;

}
