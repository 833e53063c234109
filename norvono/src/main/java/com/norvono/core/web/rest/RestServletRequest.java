/*
 * Extends the enhanced HTTP request type with the standard servlet parameter accessors, plus
 * getParameters, which returns a map from parameter names to lists of string values.
 */
package com.norvono.core.web.rest;

import com.norvono.core.net.http.web.EnhancedHttpServletRequest;

import java.util.Enumeration;
import java.util.List;
import java.util.Map;

/**
 * This is an internal interface used to wrap <code>HttpServletRequest</code>s.
 */
public
interface RestServletRequest
extends EnhancedHttpServletRequest
{

    // Methods.

    public Enumeration getParameterNames ();

    public String getParameter ( String paramName );

    public String[] getParameterValues ( String name );

    public Map getParameterMap ();

    public Map<String,List<String>> getParameters ();

}
