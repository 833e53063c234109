package com.norvono.core.web.rest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public
interface ParameterParser
{

    /**
     * Used to initialize the parser with the standard <code>IllegalStateException</code> thrown if initialized
     * more than once.  Note that a specific parser may choose to not throw the exception if may be initialized
     * more than once.
     */
    public void init ( Properties properties ) throws IllegalStateException;

    public boolean supports ( HttpServletRequest request );

    /**
     * Returns each parameter name mapped to all of its values, as a list.
     */
    public Map<String,List<String>> parseParameters ( HttpServletRequest request )
    throws IllegalArgumentException, IllegalStateException, UnsupportedEncodingException, IOException;

    /**
     * Implementations built on AbstractParameterParser run their cleanup at most once.
     */
    public void destroy ();

}
