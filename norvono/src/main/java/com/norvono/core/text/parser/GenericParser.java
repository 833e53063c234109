package com.norvono.core.text.parser;

/**
 * Parser for a generic representation of an object.
 *
 * <p>The encoded text format is as follows:</p>
 * <p><code>&lt;delimeter&gt;&lt;name&gt;&lt;delimeter&gt;&lt;actual encoded text&gt;</code></p>
 * <p>The "delimiter" character is the same before and after &lt;name&gt;.</p>
 *
 */
public class GenericParser extends AbstractObjectParser implements ObjectParser
{
    /**
     * Create a new GenericParser.
     */
    public GenericParser()
    {
        super( Object.class );
    }

    /**
     * Parse the encoded text with the parser named inside it.
     *
     * @param encodedText Textual encoding as described for this class.  Guaranteed to not be <code>null</code>.
     * @return Object reconstructed from the textual encoding by the named parser.
     * @throws IllegalArgumentException If the specified encoded text is not properly formatted, or
     * if a parser for the specified name could not be found.
     */
    protected Object doParse( String encodedText ) throws IllegalArgumentException
    {
        // Three characters is the minimum checked here, for example "|x|". Shorter text is
        // rejected.
        if ( encodedText.length() < 3 )
        {
            throw new IllegalArgumentException( "The specified text is not "
                       +  "properly formatted for a generic parser.  text=[ "
                       +  encodedText + " ]" );
        } // end if.
        // Any character can be the delimiter, and the name cannot contain it. For example,
        // "|name|text" gives delimiter '|', name "name" and text "text".
        char delimiter = encodedText.charAt( 0 );
        // The search starts at 1 to skip the opening delimiter. Only the first later occurrence
        // ends the name; any further delimiters belong to the text.
        int nextDelimiterIndex = encodedText.indexOf( delimiter, 1 );
        if ( nextDelimiterIndex < 0 )
        {
            throw new IllegalArgumentException( "The specified text is not "
                       +  "properly formatted for a generic parser.  text=[ "
                       +  encodedText + " ]" );
        } // end if.
        String parserName = encodedText.substring( 1, nextDelimiterIndex );
        // See if a parser with this name is registered, otherwise throw exception.
        ObjectParser parser = ObjectParserFactory.getParser( parserName );
        if ( parser == null )
        {
            throw new IllegalArgumentException( "The parser for the specified name "
                       +  "could not be found.  parser=[ " + parserName
                       +  " ], encodedText=[ " + encodedText + " ]" );
        } // end if.
        // When the closing delimiter is the last character, the named parser gets "" rather than
        // null, so its doParse still runs.
        String parseText = "";
        if ( nextDelimiterIndex != ( encodedText.length() - 1 ))
        {
            parseText = encodedText.substring( nextDelimiterIndex + 1 );
        } // end if.
        Object parsedObject = parser.parse( parseText );

        return ( parsedObject );

    } // doParse().

} // GenericParser.
