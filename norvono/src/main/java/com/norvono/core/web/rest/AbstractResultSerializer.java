package com.norvono.core.web.rest;

import com.norvono.core.net.http.AcceptableContentType;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Base for result serializers with the same one-shot init and destroy rules as the parameter
 * parser base.
 */
public
abstract
class AbstractResultSerializer
implements ResultSerializer, Serializable
{

    // Fields.

    private boolean _initialized = false;

    private boolean _destroyed = false;

    // Constructors.

    protected AbstractResultSerializer () { }

    // Methods.

    public final synchronized void init ( final Properties properties )
    throws IllegalStateException
    {
        if ( _initialized )
        {
            throw new IllegalStateException("Cannot initialize the ResultSerializer more than once.  class=[ " + getClass().getName() + " ]");
        }
        // The flag is set only after doInit succeeds, so a failure here permits another attempt.
        doInit(properties);
        _initialized = true;
    }

    protected void doInit ( final Properties properties ) {}

    public final synchronized void destroy ()
    {
        // Repeat calls do nothing, and destroy does not check whether init ran.
        if ( _destroyed ) { return; }
        doDestroy();
        _destroyed = true;
    }

    protected void doDestroy () {}

    // Utilities.

    /**
     * @return  The quality factor of the client's most specific acceptable content type that matches the
     *          specified type, subtype and parameters.  0 indicates that no acceptable content type
     *          matches.  Note that if no accept headers are specified, 1d is returned.
     */
    protected double getBestMatchingContentType ( final RestServletRequest request, final String type, final String subtype, final Map<String,String> parameters )
    {
        final List acceptableTypes = request.getAcceptableContentTypes();
        // An empty accept list means the client takes anything, so full quality 1 is returned.
        if ( acceptableTypes.size() == 0 ) { return 1d; }
        int matchLevel = 0;
        AcceptableContentType match = null;
        for ( AcceptableContentType act : (List<AcceptableContentType>) acceptableTypes )
        {
            final int matchLvlForAct = act.matchContentType(type, subtype, parameters);
            // Selection is by match level alone: a more specific entry wins even with a lower
            // quality factor, and on equal levels the first listed entry is kept.
            if ( matchLvlForAct > 0 && matchLvlForAct > matchLevel )
            {
                matchLevel = matchLvlForAct;
                match = act;
            }
        }
        // No acceptable entry matched, so the type is reported as unacceptable.
        if ( match == null ) { return 0d; }
        return match.getQualityFactor().doubleValue();
    }

}
