package com.norvono.core.text.parser;

/**
 * Parser for instances of Character.
 *
 */
public class CharacterParser extends AbstractObjectParser implements ObjectParser
{
    /**
     * Create a new CharacterParser.
     */
    public CharacterParser()
    {
        super( Character.class );
    }


    /**
     * Actually perform the parse.
     *
     * @param encodedText Textual encoding from which the object is to be reconstructed.  Guaranteed to not be <code>null</code>.
     * @throws IllegalArgumentException If the specified text is not exactly one
     * character in length.
     * @return Object reconstructed from the textual encoding.  Guaranteed to not
     * be <code>null</code>.
     */
    protected Object doParse( String encodedText ) throws IllegalArgumentException
    {
        // Length counts UTF-16 units. Empty text is rejected, and so is a character outside the
        // Basic Multilingual Plane, which takes two units.
        if ( encodedText.length() != 1 )
        {
            throw new IllegalArgumentException( "The specified text can "
                       +  "only be one character in length.  "
                       +  "encodedText=[ " + encodedText + " ]" );
        } // end if.
        Character characterValue =
                new Character( encodedText.charAt( 0 ));
        return ( characterValue );
    }

} // CharacterParser.
