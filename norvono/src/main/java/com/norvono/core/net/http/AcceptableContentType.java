package com.norvono.core.net.http;

import com.norvono.core.text.TextUtilities;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Represents an acceptable value when doing content negotiation. The &quot;*&quot; character is used to group media
 * types into ranges, with &quot;*&quot;/&quot;*&quot; indicating all media types and &quot;type&quot;/&quot;*&quot;
 * indicating all subtypes of that type. The media-range may also include media type parameters (e.g.,
 * &quot;charset=ISO-8859-1&quot;). Media ranges that include media type parameters MUST be more specific than ranges
 * with no media type parameter.
 */
public class AcceptableContentType extends AbstractAcceptable
{
   /**
    * After construction mediaParams and acceptExtensions are never null; each is either an
    * unmodifiable copy or the shared empty map.
    */
   private String mediaType;
   private String mediaSubtype;
   private Map<String, String> mediaParams;
   private Map<String, String> acceptExtensions;


   /**
    * Constructor. Instantiate and initialize a new instance with a null qualifier so the default will be
    * used. Note that the media type and media sub-type may be &quot;*&quot;, which causes a match if any
    * media type is acceptable by the client. If the media type is &quot;*&quot; and the media sub-type is
    * not, an exception is raised since it doesn't make any sense.
    *
    * @param mediaType The first component of the content type header.
    * @param mediaSubtype The second component of the content type header.
    * @throws IllegalArgumentException The media type or sub-type does not match an HTTP &quot;token&quot; or
    *     &quot;*&quot;.
    */
   public AcceptableContentType( String mediaType, String mediaSubtype ) throws IllegalArgumentException
   {
      // Every constructor ends in the five-argument one; null maps and a null quality factor are
      // accepted.
      this( mediaType, mediaSubtype, null, null );
   }


   /**
    * Constructor. Instantiate and initialize a new instance with the specified quality factor, or null.
    * Note that the media type and media sub-type may be &quot;*&quot;, which causes a match if any
    * media type is acceptable by the client. If the media type is &quot;*&quot; and the media sub-type is
    * not, an exception is raised since it doesn't make any sense.
    *
    * @param mediaType The first component of the content type header.
    * @param mediaSubtype The second component of the content type header.
    * @param qualityFactor The quality factor for this acceptable or null to get the default.
    * @throws IllegalArgumentException The quality factor is out of range, or the media type or sub-type does not match an HTTP &quot;token&quot; or &quot;*&quot;.
    */
   public AcceptableContentType( String mediaType, String mediaSubtype, BigDecimal qualityFactor )
   {
      this( mediaType, mediaSubtype, null, qualityFactor );
   }


   /**
    * Constructor. Instantiate and initialize a new instance with a null qualifier so the default will be
    * used. Note that the media type and media sub-type may be &quot;*&quot;, which causes a match if any
    * media type is acceptable by the client. If the media type is &quot;*&quot; and the media sub-type is
    * not, an exception is raised since it doesn't make any sense.
    *
    * @param mediaType The first component of the content type header.
    * @param mediaSubtype The second component of the content type header.
    * @param mediaParams A map containing the media type sub-list (the &quot;char; char=value&quot;
    *    parts). This may be null if there are none.  Note that the key &quot;q&quot; is not allowed.
    * @throws IllegalArgumentException Some key in the map is invalid, the key &quot;q&quot; is present, or the media type does not match an HTTP &quot;token&quot; or &quot;*&quot;.
    */
   public AcceptableContentType( String mediaType, String mediaSubtype, Map<String, String> mediaParams )
   {
      this( mediaType, mediaSubtype, mediaParams, null );
   }


   /**
    * Constructor. Instantiate and initialize a new instance with the specified qualifier. Note that the
    * media type and media sub-type may be &quot;*&quot;, which causes a match if any media type is
    * acceptable by the client. If the media type is &quot;*&quot; and the media sub-type is not, an
    * exception is raised since it doesn't make any sense.
    *
    * @param mediaType The first component of the content type header.
    * @param subtype The second component of the content type header.
    * @param mediaParams A map containing the media type sub-list (the &quot;char; char=value&quot;
    *    parts). This may be null if there are none. Note that the key &quot;q&quot; is not allowed.
    * @param qualityFactor The quality factor for this acceptable or null to get the default.
    * @throws IllegalArgumentException Some key in the map is invalid, the key &quot;q&quot; is present, or the media type does not match an HTTP &quot;token&quot; or &quot;*&quot;.
    */
   public AcceptableContentType( String mediaType, String subtype, Map<String, String> mediaParams,
         BigDecimal qualityFactor ) throws IllegalArgumentException
   {
      this( mediaType, subtype, mediaParams, qualityFactor, null );
   }


   /**
    * Constructor. Instantiate and initialize a new instance with the specified qualifier. Note that the
    * media type and media sub-type may be &quot;*&quot;, which causes a match if any media type is
    * acceptable by the client. If the media type is &quot;*&quot; and the media sub-type is not, an
    * exception is raised since it doesn't make any sense.
    *
    * @param mediaType The first component of the content type header.
    * @param subtype The second component of the content type header.
    * @param mediaParams A map containing the media type sub-list (the &quot;char; char=value&quot;
    *    parts). This may be null if there are none. Note that the key &quot;q&quot; is not allowed.
    * @param qualityFactor The quality factor for this acceptable or null to get the default.
    * @param acceptExtensions The accept extensions indicated by the user agent or null if there are none. Note
    *    that the key &quot;q&quot; is allowed.
    * @throws IllegalArgumentException Some key in the maps is invalid, the key &quot;q&quot; is present in the media parameters, or the media type does not match an HTTP &quot;token&quot; or &quot;*&quot;.
    */
   public AcceptableContentType( String mediaType, String subtype, Map<String, String> mediaParams,
         BigDecimal qualityFactor, Map<String, String> acceptExtensions ) throws IllegalArgumentException
   {
      // Call the super class to initialize the name and the quality factor.
      super( mediaType + '/' + subtype + encodeParams( mediaParams ), qualityFactor );

      // The media type must either "*" or a valid "token".
      if( !mediaType.equals( "*" ) && !HttpUtilities.TOKEN_CHARS.containsAll( mediaType ) )
      { // The media type must be a token or "*".
         throw new IllegalArgumentException( "The media type must be '*' or be valid HTTP 'token'." + "  type=[ " +
               mediaType + " ]" );
      }
      if( !subtype.equals( "*" ) && !HttpUtilities.TOKEN_CHARS.containsAll( subtype ) )
      { // The media type must be a token or "*".
         throw new IllegalArgumentException( "The media sub-type must be '*' or be valid HTTP 'token'." +
               "  type=[ " + subtype + " ]" );
      }
      if( mediaType.equals( "*" ) && !subtype.equals( "*" ) )
      {  // May not use a wild-card media-type and a non-wild-card media-sub-type
         throw new IllegalArgumentException( "Cannot specify any media type with a fixed sub-type." +
               "  type=[ " + mediaType + " ], subtype=[ " + subtype + " ]" );
      }

      // Save the media type and media sub-type.
      this.mediaType = mediaType;
      this.mediaSubtype = subtype;

      // Now, process the media parameters and verify each key.
      if( ( mediaParams != null ) && ( !mediaParams.isEmpty() ) )
      { // Process the media parameters and verify each entry.
         // LinkedHashMap keeps the caller's iteration order, which is the same order encodeParams
         // used for the name.
         this.mediaParams = new LinkedHashMap<String, String>();

         for( Map.Entry<String, String> entry : mediaParams.entrySet() )
         {
            String key = entry.getKey();
            // Values are copied as given; only keys are validated.
            String val = entry.getValue();

            // Make sure the key is not "q"
            if( key.equals( "q" ) )
            {
               // A parameter named "q" would be read back as the quality factor, because the name,
               // which holds the parameters, is printed before "; q=".
               String message = "The media parameters cannot include a parameter named \"q\" since it would lead " +
                     "to faulty encoding." + "  key=[ " + key + " ]" + ", type=[ " + mediaType + " ]" +
                     ", subtype=[ " + subtype + " ], params=[ " + mediaParams + " ]";
               throw new IllegalArgumentException( message );
            }

            // The key in the parameters must be a valid "token".
            if( !HttpUtilities.TOKEN_CHARS.containsAll( key ) )
            {
               String message = "At least one of the media parameters has an illegal key." + "  key=[ " + key + " ]" +
                     ", type=[ " + mediaType + " ]" + ", subtype=[ " + subtype + " ], params=[ " + mediaParams + " ]";
               throw new IllegalArgumentException( message );
            }

            // Add the key and value to the parameter map.
            this.mediaParams.put( key, val );
         }

         // Make the created map immutable.
         this.mediaParams = Collections.unmodifiableMap( this.mediaParams );
      }
      else
      { // An empty unmodifiable map will be ok.
         // Null and empty input both end as the same empty map, so they compare equal.
         this.mediaParams = Collections.emptyMap();
      }

      // Now do the same thing for the accept extensions, but make sure "q" is allowed.
      if( ( acceptExtensions != null ) && ( !acceptExtensions.isEmpty() ) )
      { // Process the accept extensions and verify each entry.
         // Extensions may use the key "q" because toString prints them after the quality factor.
         this.acceptExtensions = new LinkedHashMap<String, String>();

         for( Map.Entry<String, String> entry : acceptExtensions.entrySet() )
         {
            String key = entry.getKey();
            String val = entry.getValue();

            // Make sure the key is a valid "token".
            if( !HttpUtilities.TOKEN_CHARS.containsAll( key ) )
            {
               String message = "At least one of the accept extensions has an illegal key." + "  key=[ " + key +
                     " ]" + ", type=[ " + mediaType + " ]" + ", subtype=[ " + subtype + " ], extensions=[ " +
                     acceptExtensions + " ]";
               throw new IllegalArgumentException( message );
            }

            // Add the parameter to the local map.
            this.acceptExtensions.put( key, val );
         }

         // Make the map immutable.
         this.acceptExtensions = Collections.unmodifiableMap( this.acceptExtensions );
      }
      else
      { // Assign an empty unmodifiable map.
         this.acceptExtensions = Collections.emptyMap();
      }
   }


   /**
    * Encode the specified map of parameters into a canonical string representation.  The canonical representation
    * provides a ";" between each parameter and a "=" between each parameter key and the parameter value.  It also
    * assumes that the keys are valid HTTP "token" characters and will not be escaped.  Values that are not tokens
    * are quoted and escaped via TextUtilities.escape with the &quot;\&quot; escape character.
    *
    * @param params A map of parameter key/values where the key is a parameter-attribute and the value is a
    *    parameter-value.  Keys may not be null or be empty.  Values may not be null.
    * @return Returns the canonical representation of the specified map of keys and parameter values.
    */
   private static String encodeParams( Map<String, String> params )
   {
      // Static because it is evaluated inside the super() argument, before any field is set.
      // Example: type text, subtype html and params {level=1} give the name "text/html; level=1".
      // Parameters follow the caller's map order, so that order shapes the name.
      if( params == null )
      { // Nothing to do; no parameters yet.
         return "";
      }
      if( params.isEmpty() )
      { // Same as above; nothing to do yet.
         return "";
      }

      // Encode the parameter key-values pairs into a canonical format.
      StringBuilder buf = new StringBuilder( params.size() * 20 );
      for( Map.Entry<String, String> entry : params.entrySet() )
      {
         String key = entry.getKey();
         String val = entry.getValue();

         buf.append( "; " );
         buf.append( key );
         buf.append( "=" );

         // Escape the value's contents.
         if( HttpUtilities.TOKEN_CHARS.containsAll( val ) )
         { // This particular parameter value does not require escaping or quoting.
            buf.append( val );
         }
         else
         { // Quote the value and escape the quote characters inside it.
            buf.append( "\"" );
            buf.append( TextUtilities.escape( val, '\"', '\\' ) );
            buf.append( "\"" );
         }
      }

      // Return the encoded string.
      return buf.toString();
   }


   /**
    * Get the media type of this instance. Note that the media type may be &quot;*&quot;. This string should be
    * either a valid HTTP &quot;token&quot; or &quot;*&quot;.
    *
    * @return The media type.
    */
   public String getMediaType()
   {
      return this.mediaType;
   }


   /**
    * Gets the sub-type of this instance. Note that the sub-type may be &quot;*&quot; and must be &quot;*&quot; if
    * the media type is &quot;*&quot;. This string should be either a valid HTTP &quot;token&quot; or &quot;*&quot;.
    *
    * @return The submedia type.
    */
   public String getMediaSubtype()
   {
      return this.mediaSubtype;
   }


   /**
    * Gets an unmodifiable map with parameters. Note that the key &quot;q&quot; is not allowed. Each key is
    * a valid HTTP &quot;token&quot; value; the values are not checked. This field is not null.
    *
    * @return A map of parameters. The map will be immutable.
    */
   public Map<String, String> getMediaParameters()
   {
      return this.mediaParams;
   }


   /**
    * Gets an unmodifiable map with extensions. Note that the key &quot;q&quot; is allowed. Each key is a
    * valid HTTP &quot;token&quot; value; the values are not checked. This field is not null.
    *
    * @return A map of accept extensions. The map will be immutable.
    */
   public Map<String, String> getAcceptExtensions()
   {
      return this.acceptExtensions;
   }


   @Override
   public boolean equals( Object o )
   {
      if( o == null )
      {
         return false;
      }
      if( this == o )
      {
         return true;
      }
      // Exact class comparison, as in the super class, keeps equals symmetric.
      if( this.getClass() != o.getClass() )
      {
         return false;
      }

      AcceptableContentType that = (AcceptableContentType) o;

      // Check the media type and sub-type first since those will most likely be different.
      if( !this.getMediaType().equals( that.getMediaType() ) )
      {
         return false;
      }
      if( !this.getMediaSubtype().equals( that.getMediaSubtype() ) )
      {
         return false;
      }

      // Now check the parameters and the accept extensions.
      Map<String, String> thisParams = this.getMediaParameters();
      Map<String, String> thatParams = that.getMediaParameters();
      // Map equality ignores entry order, so parameter order does not affect equals even though it
      // changes the name.
      if( !thisParams.equals( thatParams ) )
      {
         return false;
      }

      Map<String, String> thisExtens = this.getAcceptExtensions();
      Map<String, String> thatExtens = that.getAcceptExtensions();
      if( !thisExtens.equals( thatExtens ) )
      {
         return false;
      }

      // BigDecimal.equals is scale-sensitive, as in the super class.
      BigDecimal thisQFactor = this.getQualityFactor();
      BigDecimal thatQFactor = that.getQualityFactor();
      //noinspection RedundantIfStatement
      if( thisQFactor == null ? thatQFactor != null : !thisQFactor.equals( thatQFactor ) )
      {
         return false;
      }

      // They must be the same.
      return true;
   }


   @Override
   public int hashCode()
   {
      String thisMedType = this.getMediaType();
      String thisMedSubt = this.getMediaSubtype();
      Map<String, String> thisMediaParams = this.getMediaParameters();
      Map<String, String> thisAcceptExtens = this.getAcceptExtensions();
      BigDecimal qualityFactor = this.getQualityFactor();
      int medTypeHashCode = thisMedType == null ? 0 : thisMedType.hashCode();
      int medSubtyHashCode = thisMedSubt == null ? 0 : thisMedSubt.hashCode();
      int mediParamHashCode = thisMediaParams == null ? 0 : thisMediaParams.hashCode();
      int acceptExtHashCode = thisAcceptExtens == null ? 0 : thisAcceptExtens.hashCode();
      int qualityFactorHashCode = qualityFactor == null ? 0 : qualityFactor.hashCode();
      // Built from the same fields that equals compares, so equal instances hash alike.
      return medTypeHashCode ^ medSubtyHashCode ^ mediParamHashCode ^ acceptExtHashCode ^ qualityFactorHashCode;
   }


   @Override
   public String toString()
   {
      Map<String, String> acceptExtensions = this.getAcceptExtensions();
      // With extensions, the quality factor is always printed, even at the default, because the
      // extensions follow it: name, then "; q=" and the factor, then the encoded extensions.
      if( acceptExtensions == null || acceptExtensions.isEmpty() )
      { // Without accept extensions, there's nothing extra to add to the standard name (type/sub-type; q=x).
         return super.toString();
      }

      // With accept extensions, there are things to add:  the q=... and the extensions.
      return this.getName() + "; q=" + this.getQualityFactor() + encodeParams( acceptExtensions );
   }


   /**
    * <p>
    * Return a value that indicates how well this acceptable type matches the specified content type. If it
    * matches exactly, {@link Integer#MAX_VALUE} is returned. If the specific implementation matches the
    * accept pattern, some value greater than 1 is returned. If no assumption can be made, 0 is returned.
    * </p>
    * <p>
    * The point values for matching are the cumulative sum of points gained for the various components that
    * matched.  An exact match in content type received full <code>200,000,000</code> points with an any
    * match (<code>*</code>) of the content type awarded <code>100,000,000</code> points.
    * Similarly, for a sub-type matching exactly (e.g., &quot;xhtml&quot;) <code>20,000,000</code>
    * points are awarded and <code>10,000,000</code> points for an any match.
    * Finally, one point is added for each media-parameter of this acceptable.
    * All components must match a particular type to get bonus points.
    * </p>
    * <p>
    * If the provided parameters do not contain every media parameter of this acceptable, zero (0) is returned.
    * </p>
    *
    * @param mediaType The media type that must not be a wildcard.
    * @param mediaSubtype The media sub-type that must not be a wild card.
    * @param mediaParams A map of parameters with the keys consisting of parameter identifiers and the
    *    values the associated parameter values, or null if there are none.
    * @return An integer matching score or zero if no match is assumed.
    */
   public int matchContentType( String mediaType, String mediaSubtype, Map<String, String> mediaParams )
   {
      // Get content information about this acceptable.
      String thisMediaType = this.getMediaType();
      String thisMediaSubt = this.getMediaSubtype();
      Map<String, String> thisMediaParams = this.getMediaParameters();

      // Treat null media parameters as an empty map.
      if( mediaParams == null )
      {
         // Null input parameters count as none, so only an acceptable without parameters can match
         // exactly.
         mediaParams = Collections.emptyMap();
      }

      // Deal with an exact match including the parameters first; topmost rating, 100% match.
      if( mediaType.equalsIgnoreCase( thisMediaType ) && mediaSubtype.equalsIgnoreCase( thisMediaSubt ) &&
          mediaParams.equals( thisMediaParams ) )
      {
         return Integer.MAX_VALUE;
      }

      // Every media parameter of this acceptable must be present in the supplied parameters.
      if( !mediaParams.entrySet().containsAll( thisMediaParams.entrySet() ) )
      {
         return 0;
      }

      // An exact match on a component scores higher than a wild card in the same place.
      int score = 0;

      // Check the media-type [text]/*
      if( thisMediaType.equalsIgnoreCase( mediaType ) )
      { // Assign points for an exact match on media type.
         // An exact type is worth ten times an exact subtype, so a better type match outranks any
         // better subtype match.
         score += 200000000;
      }
      else if( thisMediaType.equals( "*" ) )
      { // We represent a wildcard and we don't match an exact type; additional score for any match.
         score += 100000000;
      }
      else
      { // There is no match here.
         return 0;
      }

      // Check the media-sub-type [/html]
      if( thisMediaSubt.equalsIgnoreCase( mediaSubtype ) )
      { // Assign points for an exact match on media sub-type.
         score += 20000000;
      }
      else if( thisMediaSubt.equals( "*" ) )
      { // Assign points if we are a match with any sub-type.
         score += 10000000;
      }
      else
      { // There is no match here.
         return 0;
      }

      // One point for each media parameter of this acceptable, all of which matched.
      score += thisMediaParams.size();

      return score;
   }
}
