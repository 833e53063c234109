package com.norvono.core.text.parser;

/**
 * Reconstructs objects of one type from their text encoding.
 */
public interface ObjectParser
{
    /**
     * The type of the objects this parser returns.
     */
    Class getObjectType();

    /**
     * Parses the text; null text gives null.
     *
     * @throws IllegalArgumentException If the encoded text cannot be parsed.
     */
    Object parse( String encodedText )
           throws NullPointerException, IllegalArgumentException;
}
