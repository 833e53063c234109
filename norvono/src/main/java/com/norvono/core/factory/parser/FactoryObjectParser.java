package com.norvono.core.factory.parser;

import com.norvono.core.factory.FactoryObject;
import com.norvono.core.factory.ObjectFactory;
import com.norvono.core.text.TextUtilities;
import com.norvono.core.text.parser.AbstractObjectParser;

/**
 * The <CODE>FactoryObjectParser</CODE> is a <CODE>ObjectParser</CODE> that can parse a <CODE>String</CODE> to a <CODE>FactoryObject</CODE>.
 *
 * @see com.norvono.core.factory.ObjectFactory
 * @see com.norvono.core.text.parser.ObjectParser
 */

public class FactoryObjectParser extends AbstractObjectParser
{
    /**
     * Base constructor.
     */

    public FactoryObjectParser ()
    {
        // Values this parser produces are FactoryObject instances.
        super (FactoryObject.class);
    }

    /**
     * The method that will be called to parse the specified <CODE>String</CODE>, which is guaranteed to not be <CODE>null</CODE> and contain non-whitespace characters, into the <CODE>FactoryObject</CODE>.
     *
     * @param  specifier            The <CODE>String</CODE> containing the information necessary to create the object.
     *
     * @return                      The parsed object.
     *
     * @exception  IllegalArgumentException
     *                              If the <CODE>String</CODE> cannot be parsed into a <CODE>FactoryObject</CODE>.
     */

    protected Object doParse (String specifier)
    {
        // The token rules match FactoryObjectKeyParser: exactly two tokens, type first and key
        // second, neither empty.
        String[] tokens = TextUtilities.parseTokens (specifier, ':', '\\');

        if (tokens.length != 2)
        {
            throw new IllegalArgumentException ("There must be exactly two tokens parsed from the object specifier: length=" + tokens.length + ", specifier=" + specifier);
        }

        // Empty parts are rejected before the lookup, so ObjectFactory never sees an empty type or
        // key from this parser.
        if (tokens[0].equals (""))
        {
            throw new IllegalArgumentException ("The factory object type must not be empty: specifier=" + specifier);
        }

        if (tokens[1].equals (""))
        {
            throw new IllegalArgumentException ("The factory object key must not be empty: specifier=" + specifier);
        }

        // This resolves the object through ObjectFactory instead of only building a key. Whatever
        // that lookup returns or throws goes straight to the caller.
        return ObjectFactory.getFactoryObject (tokens[0], tokens[1]);
    }
}
