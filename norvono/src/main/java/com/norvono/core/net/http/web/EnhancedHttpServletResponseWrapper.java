/*
 * Wraps a servlet response so a ContentType object can be set. The object is rendered through its
 * toString and passed to the servlet's String-based setContentType.
 */
package com.norvono.core.net.http.web;

import com.norvono.core.net.http.ContentType;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class EnhancedHttpServletResponseWrapper extends HttpServletResponseWrapper implements
        EnhancedHttpServletResponse {

    public EnhancedHttpServletResponseWrapper(HttpServletResponse response) {
        super(response);
    }

    @Override
    public void setContentType(ContentType contentType) {
        setContentType(contentType.toString());
    }
}
