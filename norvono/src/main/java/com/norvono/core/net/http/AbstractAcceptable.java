package com.norvono.core.net.http;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The abstract base class for all types of header values that can have a quality factor (q) associated with
 * them to indicate user preference.
 */
public abstract class AbstractAcceptable implements Qualified, Serializable
{
   private String name;
   private BigDecimal qualityFactor;


   /**
    * Constructor. Instantiate and initialize a new instance with the default quality factor.
    *
    * @param name The name of the header value which includes all aspects of the value except the quality factor.
    */
   protected AbstractAcceptable( String name )
   {
      this( name, null );
   }


   /**
    * Constructor. Instantiate and initialize a new instance. The specified quality factor maybe null (to get the
    * default) else be between the minimum and the maximum.
    *
    * @param name The name of the header value which includes all aspects of the value except the quality factor.
    * @param qualityFactor The quality factor for this acceptable or null to get the default.
    * @throws IllegalArgumentException The quality factor is below the minimum or above the maximum.
    */
   protected AbstractAcceptable( String name, BigDecimal qualityFactor )
   {
      // The range checks use compareTo, so scale is ignored there. A value equal to either bound
      // is accepted.
      if( qualityFactor == null )
      { // No quality factor was specified; use the default.
         qualityFactor = DEFAULT_QUALITY_FACTOR;
      }
      if( MINIMUM_QUALITY_FACTOR.compareTo( qualityFactor ) > 0 )
      { // The quality factor cannot be less than the minimum.
         throw new IllegalArgumentException( "The specified quality factor is less than the minimum."
               + "  qualityFactor=[ " + qualityFactor + " ], minimum=[ " + MINIMUM_QUALITY_FACTOR + " ]" );
      }
      if( MAXIMUM_QUALITY_FACTOR.compareTo( qualityFactor ) < 0 )
      { // The quality factor cannot be greater than the maximum.
         throw new IllegalArgumentException( "The specified quality factor is greater than the maximum."
               + "  qualityFactor=[ " + qualityFactor + " ], maximum=[ " + MAXIMUM_QUALITY_FACTOR + " ]" );
      }

      // The name is stored without checks here; subclasses validate it after this constructor
      // returns.
      this.name = name;
      this.qualityFactor = qualityFactor;
   }


// INSTANCE METHODS ////////////////////////////////////////////////

   /**
    * Get the name of this header value which includes all of the value profile except the quality factor.
    *
    * @return The name of this acceptable, which includes all things except the quality factor.
    */
   public String getName()
   {
      return this.name;
   }


   /**
    * Gets the quality factor for this instance. This quality factor indicates the user's preference for this
    * particular instance. The client sends this value using this syntax:
    * <pre>
    * qvalue = ( "0" [ "." 0*3DIGIT ] / "1" [ "." 0*3"0" ] )
    * </pre>
    * If a value has no quality factor specified, the default value is used.
    *
    * @return The quality factor, guaranteed not to be null and guaranteed to be greater than or equal to
    *    {@link #MINIMUM_QUALITY_FACTOR} and less than or equal to {@link #MAXIMUM_QUALITY_FACTOR}.
    */
   @Override
   public BigDecimal getQualityFactor()
   {
      return this.qualityFactor;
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
      // Exact class comparison keeps equals symmetric. Instances of different subclasses are never
      // equal, even with the same name and quality factor.
      if( this.getClass() != o.getClass() )
      {
         return false;
      }

      AbstractAcceptable that = (AbstractAcceptable) o;
      String thisName = this.getName();
      String thatName = that.getName();
      if( thisName == null ? thatName != null : !thisName.equals( thatName ) )
      {
         return false;
      }

      // BigDecimal.equals is scale-sensitive, so q 0.5 and 0.50 give unequal instances; hashCode
      // agrees with this.
      BigDecimal thisQFactor = this.getQualityFactor();
      BigDecimal thatQFactor = that.getQualityFactor();
      //noinspection RedundantIfStatement
      if( thisQFactor == null ? thatQFactor != null : !thisQFactor.equals( thatQFactor ) )
      {
         return false;
      }

      return true;
   }


   @Override
   public int hashCode()
   {
      String thisName = this.getName();
      BigDecimal qualityFactor = this.getQualityFactor();
      int nameHashCode = thisName == null ? 0 : thisName.hashCode();
      int qualityFactorHashCode = qualityFactor == null ? 0 : qualityFactor.hashCode();
      // Built from the same two fields that equals compares, combined by XOR.
      return nameHashCode ^ qualityFactorHashCode;
   }


   @Override
   public String toString()
   {
      BigDecimal qualityFactor = this.getQualityFactor();
      // Also scale-sensitive: a factor numerically equal to the default but of another scale is
      // still printed with "; q=".
      if( qualityFactor.equals( DEFAULT_QUALITY_FACTOR ) )
      { // The value only has the name when the quality is the default.
         return this.getName();
      }

      // Format the string to include the acceptable's name and the suffix.
      return this.getName() + "; q=" + qualityFactor;
   }
}
