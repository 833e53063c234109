package com.norvono.core.text.parser;

import java.io.Serializable;

/**
 * Abstract implementation of the ObjectParser interface.
 *
 */
public abstract class AbstractObjectParser
       implements Serializable, ObjectParser
{
    // Member variables:

    /**
     * The object class type that this AbstractObjectParser parses.
     */
    private Class objectType;



    /**
     * Create a new AbstractObjectParser.
     *
     * @param objectType Object class type that this AbstractObjectParser
     * parses.
     */
    protected AbstractObjectParser( Class objectType )
                            throws NullPointerException
    {
        // Assert that parameters are not null:
        if ( objectType == null )
        {
            throw new NullPointerException( "The specified object type cannot "
                       +  "be null." );

        } // end if.

        // Null is rejected above, so getObjectType never returns null; equals, hashCode and
        // toString depend on that.
        this.objectType = objectType;

    } // AbstractObjectParser().


    /**
     * Gets the object class type that this AbstractObjectParser parses.
     *
     * @return Object class type that this AbstractObjectParser parses.  Guaranteed not null.
     */
    public Class getObjectType()
    {
        return ( objectType );

    } // getObjectType().


    /**
     * Returns whether this AbstractObjectParser is equivalent to the specified object.
     *
     * @param object Object to be compared for equivalence.
     * @return <code>true</code> if this AbstractObjectParser is equivalent to the specified object.
     */
    public boolean equals( Object object )
    {
        if ( object == null)
        {
            return ( false);
        } // end if.
        else if ( this == object)
        {
            return ( true);
        } // end else if.
        else if ( getClass() != object.getClass())
        {
            return ( false);
        } // end else if.

        // If we've reached this point then we know the object is the same class as this AbstractObjectParser, so cast down to the same class:
        AbstractObjectParser otherParser = ( AbstractObjectParser)object;

        // Equality needs the same concrete class and the identical Class object for the parsed
        // type.
        return ( getObjectType() == otherParser.getObjectType() );

    } // equals().


    /**
     * Parse the specified text and return an object representation
     * of that text.
     *
     * @param encodedText The string to parse.  May be <code>null</code>.
     * @return An object representation of the specified text, or <code>null</code> if
     * the specified text was <code>null</code>.
     *
     * @throws IllegalArgumentException If the encoded text cannot be parsed.
     */
    public Object parse( String encodedText )
           throws NullPointerException, IllegalArgumentException
    {
        // A null argument is handled here, so subclasses' doParse never receives null. It gives a
        // null result rather than an exception.
        if ( encodedText == null )
        {
            return ( null );
        } // end if.

        return ( doParse( encodedText ));

    } // parse().


    /**
     * Actually perform the parse.
     *
     * @param encodedText Textual encoding from which the object is to be reconstructed.  Guaranteed to not be <code>null</code>.
     * @return Object reconstructed from the textual encoding.
     */
    protected abstract Object doParse( String encodedText );


    /**
     * Computes a hash code for this AbstractObjectParser object.
     *
     * @return Hash code for this AbstractObjectParser object.
     */
    public int hashCode()
    {
        // This is built from the class and object type that equals compares, so equal parsers get
        // equal hash codes.
        return (( this.getClass().getName().hashCode()
                   ^ this.getObjectType().getName().hashCode()));

    } // hashCode().


    /**
     * Return a descriptive string regarding this AbstractObjectParser.
     *
     * @return Descriptive string regarding this AbstractObjectParser.  Guaranteed to not be <code>null</code>.
     */
    public String toString()
    {
        return ( "class=[ " + this.getClass().getName() + " ], "
                   +  "objectType=[ " + this.getObjectType().getName() + " ]" );

    } // toString().

} // AbstractObjectParser.
