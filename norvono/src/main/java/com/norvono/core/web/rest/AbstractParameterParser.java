/*
 * Base parser whose final, synchronized init and destroy run the subclass hooks doInit and
 * doDestroy; a second init throws IllegalStateException, and a second destroy does nothing.
 */
package com.norvono.core.web.rest;

import java.io.Serializable;
import java.util.Properties;

public
abstract
class AbstractParameterParser
implements ParameterParser, Serializable
{

    // Fields.

    private boolean _initialized = false;

    private boolean _destroyed = false;

    // Constructors.

    protected AbstractParameterParser () { }

    // Methods.

    public final synchronized void init ( final Properties properties )
    throws IllegalStateException
    {
        if ( _initialized )
        {
            throw new IllegalStateException("Cannot initialize the ParameterParser more than once.  class=[ " + getClass().getName() + " ]");
        }
        doInit(properties);
        // Set only after doInit returns, so an init whose doInit threw can be called again.
        _initialized = true;
    }

    protected void doInit ( final Properties properties ) {}

    public final synchronized void destroy ()
    {
        if ( _destroyed ) { return; }
        doDestroy();
        _destroyed = true;
    }

    protected void doDestroy () {}

}
