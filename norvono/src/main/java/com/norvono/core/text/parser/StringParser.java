package com.norvono.core.text.parser;

/**
    Parses {@link java.lang.String} objects.

    <p> This parser returns the input text unchanged.
    </p>
 */
public
class StringParser
extends AbstractObjectParser
implements ObjectParser
{

    // Class constructor.
    /**
        Creates a new parser for strings.
     */
    public
    StringParser()
    {
        // Delegate.
        super( String.class );

        // Return.
        return;

    }


    // Class methods.
    @Override
    protected
    Object
    doParse( String text )
    {
        // The same String instance is returned, with no copy, trimming or other change.
        return text;
    }


}  // end class definition.
