/*
 * Adds a setContentType overload that takes a structured ContentType.
 */
package com.norvono.core.net.http.web;

import com.norvono.core.net.http.ContentType;

import javax.servlet.http.HttpServletResponse;

public interface EnhancedHttpServletResponse extends HttpServletResponse {
    void setContentType(final ContentType contentType);
}
