package com.norvono.core.net.http;

import java.math.BigDecimal;

/**
 * An acceptable value for the content encoding, such as "gzip", "compress", etc. The name maybe "*" for any
 * encoding not explicitly listed or it may be the name of an encoding which is matched ignoring case.
 */
public class AcceptableEncoding extends AbstractAcceptable
{
   /**
    * Class constructor.
    * 
    * @param name The name of the encoding or "*".
    * @throws IllegalArgumentException The specified name does not match "token" or "*".
    */
   public AcceptableEncoding( String name ) throws IllegalArgumentException
   {
      this( name, null );
   }
   
   
   /**
    * Class constructor.  
    * 
    * @param name The name of the encoding or "*".
    * @param qualityFactor The quality factor for this acceptable or null to get the default.
    * @throws IllegalArgumentException The specified name does not match "token" or "*".
    */
   public AcceptableEncoding( String name, BigDecimal qualityFactor ) throws IllegalArgumentException
   {
      // Super checks the quality factor first; a null name then throws NullPointerException on
      // equals below.
      super( name, qualityFactor );
      
      if( name.equals( "*" ) || HttpUtilities.TOKEN_CHARS.containsAll( name ) )
      { // The name is "*" or a valid token.
         return;
      }
      else
      {
         throw new IllegalArgumentException( "The specified name is not a valid encoding name because it " + 
               "does not match '*' or an HTTP 'token'.  name=[ " + name + " ]" );
      }
   }
   
   
   /**
    * Return a value that indicates how well this acceptable encoding matches the specified encoding.
    * If this encoding matches the specified one, {@link Integer#MAX_VALUE} is returned. If the specific
    * implementation matches the accept pattern, 100 is returned, otherwise 0 is returned.
    * 
    * @param charset The encoding to be matched which must not be null.
    * @return An integer matching score or zero.
    */
   public int matchEncoding( String charset )
   {
      String acceptName = this.getName();
      // Case is ignored, and a null argument throws NullPointerException. An exact name beats "*"
      // (100), and anything else scores 0.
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
