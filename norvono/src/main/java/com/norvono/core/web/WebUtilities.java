package com.norvono.core.web;

import com.norvono.core.net.ChunkedEncodingOutputStream;
import com.norvono.core.text.TextUtilities;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
Utility methods for web objects.
*/
public final class WebUtilities {
// CONSTANTS PUBLIC ===================================================================================================

/**
The name of the JVM system property (value "com.ibm.eas.http.manual.chunking") signalling the use of manual
chunked encoding. The value of the property defaults to <code>false</code> and can be set via JVM command
line.
*/
public static final String MANUAL_CHUNKED_ENCODING_PROPERTY = "com.ibm.eas.http.manual.chunking";



// CONSTANTS PRIVATE ==================================================================================================

/** The boolean indicator for manual chunked encoding. */
private static final boolean MANUAL_CHUNKED_ENCODING;



// STATIC INITIALIZER =================================================================================================

static {
    try {
	final String haveProperty = System.getProperty(MANUAL_CHUNKED_ENCODING_PROPERTY);
	// The value is read once at class load, so later changes to the property have no effect. Only
	// "true", in any case, enables manual chunking; any other value or an unset property gives
	// false.
	MANUAL_CHUNKED_ENCODING = (haveProperty == null) ? false : Boolean.valueOf(haveProperty).booleanValue();
    }finally {
	// NO CATCH
    }
}



// CONSTRUCTORS =======================================================================================================

/* Constructor. */
private WebUtilities() {}



// METHODS ============================================================================================================

/**
Wrapper to the TextUtilities query parameter parsing method.
*/
public static Map<String, List<String>> parseParameters(String text, String encoding)
throws UnsupportedEncodingException {
  return TextUtilities.parseQueryParameters(text, encoding);
}



/**
Returns the best output stream for the request/response pair.
*/
public static OutputStream getBestOutputStream(final HttpServletRequest request, final HttpServletResponse response)
throws IOException {
    OutputStream stream = null;

    // set "chunked" encoding if this servlet was handling an HTTP/1.1 request
    final String protocol = request.getProtocol();
    // Only an exact "HTTP/1.1", ignoring case, qualifies. HTTP/1.0 gets neither the header nor the
    // wrapper.
    final boolean supportsChunked = "HTTP/1.1".equalsIgnoreCase(protocol);
    if (supportsChunked) {
        // The header is set before getOutputStream is called and before anything is written, while
        // headers can still change.
        response.setHeader("Transfer-Encoding", "chunked");	
    }

    // create output object
    stream = response.getOutputStream();

    // wrap output stream if manual chunking is desired
    if (MANUAL_CHUNKED_ENCODING && supportsChunked) {
	// Chunk framing is done by the wrapper only when the property is set. Otherwise only the
	// header is set, and the stream is returned unwrapped.
	stream = new ChunkedEncodingOutputStream(stream);
    }
    
    return(stream);
}



} // end class
