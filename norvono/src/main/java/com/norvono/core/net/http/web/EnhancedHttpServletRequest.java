/*
 * Extends the servlet request with parsed views of Content-Type, Accept, Accept-Charset,
 * Accept-Language and Accept-Encoding. It also chooses a response charset, falling back to a
 * default given by the caller.
 */
package com.norvono.core.net.http.web;

import com.norvono.core.net.http.AcceptableCharset;
import com.norvono.core.net.http.AcceptableContentType;
import com.norvono.core.net.http.AcceptableEncoding;
import com.norvono.core.net.http.AcceptableLanguage;
import com.norvono.core.net.http.ContentType;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface EnhancedHttpServletRequest extends HttpServletRequest {

    ContentType getParsedContentType();

    List<AcceptableCharset> getAcceptableCharsets();

    String getBestSupportedCharset(final String defaultCharset);

    List<AcceptableLanguage> getAcceptableLanguages();

    List<AcceptableEncoding> getAcceptableEncodings();

    List<AcceptableContentType> getAcceptableContentTypes();
}
