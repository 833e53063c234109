package com.norvono.core.net.http;

import java.math.BigDecimal;

/**
 * An acceptable value for the content character set which is the name of a registered character set for various
 * encodings of the same character repertoire, such as "ISO-8859-1" ASCII, IBM500, etc. The name maybe "*" for any
 * character set not explicitly listed or it may be the name of a character set which is matched ignoring case.
 */
public class AcceptableCharset extends AbstractAcceptable
{
   /**
    * Class constructor.
    *
    * @param name The name of the character set or "*".
    * @throws IllegalArgumentException The specified name does not match "*" or an HTTP "token".
    */
   public AcceptableCharset( String name ) throws IllegalArgumentException
   {
      this( name, null );
   }


   /**
    * Class constructor.
    *
    * @param name The name of the character set or "*".
    * @param qualityFactor The quality factor for this acceptable or null to get the default.
    * @throws IllegalArgumentException The specified name does not match "*" or an HTTP "token".
    */
   public AcceptableCharset( String name, BigDecimal qualityFactor ) throws IllegalArgumentException
   {
      // The quality factor is checked in super first, so a bad factor is reported before a bad
      // name. A null name then fails with NullPointerException on equals.
      super( name, qualityFactor );

      if( name.equals( "*" ) || HttpUtilities.TOKEN_CHARS.containsAll( name ) )
      { // The name is "*" or a valid token.
         return;
      }
      else
      {
         throw new IllegalArgumentException( "The specified name is not a valid character set name because it " +
               "does not match '*' or an HTTP 'token'.  name=[ " + name + " ]" );
      }
   }


   /**
    * Return a value that indicates how well this acceptable character set matches the specified character set.
    * If this character set matches the specified one, {@link Integer#MAX_VALUE} is returned. If the specific
    * implementation matches the accept pattern, 100 is returned, otherwise 0 is returned.
    *
    * @param charset The character set to be matched which must not be null.
    * @return An integer matching score or zero.
    */
   public int matchCharset( String charset )
   {
      String acceptName = this.getName();
      // Case is ignored, and a null charset throws NullPointerException. Scores are
      // Integer.MAX_VALUE for exact, 100 for "*" and otherwise 0, so an exact match always
      // outranks the wildcard.
      if( charset.equalsIgnoreCase( acceptName ) )
      { // An exact match item definitely wins.
         return Integer.MAX_VALUE;
      }
      if( acceptName.equals( "*" ) )
      { // An * in the accept name can be anything; it scores lower than an exact match.
         return 100;
      }
      return 0;
   }
}
