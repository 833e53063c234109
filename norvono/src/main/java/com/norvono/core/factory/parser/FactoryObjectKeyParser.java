package com.norvono.core.factory.parser;

import com.norvono.core.factory.spi.FactoryObjectKey;
import com.norvono.core.text.TextUtilities;
import com.norvono.core.text.parser.AbstractObjectParser;

/**
 * The <CODE>FactoryObjectKeyParser</CODE> is a <CODE>ObjectParser</CODE> that can parse a <CODE>String</CODE> to a <CODE>FactoryObjectKey</CODE>.
 *
 * @see com.norvono.core.factory.spi.FactoryObjectKey
 * @see com.norvono.core.text.parser.ObjectParser
 */

public class FactoryObjectKeyParser extends AbstractObjectParser
{
    /**
     * Base constructor.
     */

    public FactoryObjectKeyParser ()
    {
        // Values this parser produces are FactoryObjectKey instances.
        super (FactoryObjectKey.class);
    }

    /**
     * The method that will be called to parse the specified <CODE>String</CODE>, which is guaranteed to not be <CODE>null</CODE> and contain non-whitespace characters, into the <CODE>FactoryObjectKey</CODE>.
     *
     * @param  specifier            The <CODE>String</CODE> containing the information necessary to create the object.
     *
     * @return                      The parsed object.
     *
     * @exception  IllegalArgumentException
     *                              If the <CODE>String</CODE> cannot be parsed into a <CODE>FactoryObjectKey</CODE>.
     */

    protected Object doParse (String specifier)
    {
        // Tokenized with ':' and '\\'. The first token becomes the type and the second becomes the
        // key.
        String[] tokens = TextUtilities.parseTokens (specifier, ':', '\\');

        // Any token count other than two is rejected, so a specifier that yields one token or
        // three tokens fails here.
        if (tokens.length != 2)
        {
            throw new IllegalArgumentException ("There must be exactly two tokens parsed from the object specifier: length=" + tokens.length + ", specifier=" + specifier);
        }

        // Empty parts are rejected here, because the FactoryObjectKey constructor only checks for
        // null.
        if (tokens[0].equals (""))
        {
            throw new IllegalArgumentException ("The factory object type must not be empty: specifier=" + specifier);
        }

        if (tokens[1].equals (""))
        {
            throw new IllegalArgumentException ("The factory object key must not be empty: specifier=" + specifier);
        }

        // Only the key is built here. No factory lookup happens, unlike in FactoryObjectParser.
        return new FactoryObjectKey (tokens[0], tokens[1]);
    }
}
