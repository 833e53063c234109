package com.norvono.core.math;

import com.norvono.core.util.BoundType;
import com.norvono.core.util.ConsistentHasher;

import java.io.InvalidObjectException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a range of BigDecimal values, optionally bounded at either end.
 *
 **/
public final class BigDecimalRange extends NumericRange implements Serializable, BoundType.Constants, ConsistentHasher {

  /**
   * This zero has scale zero, while the BigDecimalBound constants use 0.0. Bound tests compare by
   * compareTo, so both describe the same point.
   */
  private static final BigDecimal ZERO = new BigDecimal("0");

  /** An instance that defines a range containing all possible values. */
  public static final BigDecimalRange ALL = new BigDecimalRange();

  /** An instance that defines a range containing all possible negative values. */
  public static final BigDecimalRange NEGATIVE = new BigDecimalRange( null, new BigDecimalBound( ZERO, EXCLUSIVE ) );

  /** An instance that defines a range containing all non-negative values. */
  public static final BigDecimalRange NON_NEGATIVE = new BigDecimalRange( new BigDecimalBound( ZERO, INCLUSIVE ), null );

  /** An instance that defines a range containing all possible positive values. */
  public static final BigDecimalRange POSITIVE = new BigDecimalRange( new BigDecimalBound( ZERO, EXCLUSIVE ), null );

  /** An instance that defines a range containing all non-positive values. */
  public static final BigDecimalRange NON_POSITIVE = new BigDecimalRange( null, new BigDecimalBound( ZERO, INCLUSIVE ) );

  /**
   * Maps each well known instance of BigDecimalRange to itself.  Used by
   * readResolve() to return the well known instance after deserialization.
   */
  private static Map knownInstanceMap = new HashMap();

  static {
    // Static initializers run in textual order, so this runs after the constants above are built.
    // Moving this block above them would put nulls into the map. Lookups depend on the range's
    // equals and hashCode.
    knownInstanceMap.put( ALL, ALL );
    knownInstanceMap.put( NEGATIVE, NEGATIVE );
    knownInstanceMap.put( NON_NEGATIVE, NON_NEGATIVE );
    knownInstanceMap.put( POSITIVE, POSITIVE );
    knownInstanceMap.put( NON_POSITIVE, NON_POSITIVE );
    // The map is sealed only after all puts. After this, readResolve only reads it.
    knownInstanceMap = Collections.unmodifiableMap( knownInstanceMap );
  }

  //************************************************************************
  // Private Variables
  //************************************************************************
  private BigDecimalBound lowerBound;
  private BigDecimalBound upperBound;

  //************************************************************************
  // Constructors
  //************************************************************************
  /**
   * Creates an unrestrained range meaning it contains all values - positive,
   * negative, and zero.  This range is the equivalent of {@link #ALL}.
   */
  public BigDecimalRange() {
    this( null, null );
  }

  /**
   * Creates an range using the specified lower bound and upper bounds for the range.
   *
   * @param lowerBound  The lower bound value.  If this parameter is null, the lower bound
   *                    value is assumed to be negative infinity.  In other words, there is
   *                    no lower bound value.
   * @param upperBound  The upper bound value.  If this parameter is null, the upper bound
   *                    value is assumed to be infinity.  In other words, there is no
   *                    upper bound value.
   *
   * @throws InvalidNumericRangeException Thrown if the lower and upper bounds have
   * different values and do not make a valid range (e.g. lower bound is greater than
   * the upper bound).
   */
  public BigDecimalRange( BigDecimalBound lowerBound, BigDecimalBound upperBound ) throws InvalidNumericRangeException {
    // Only two bounds can conflict. A single bound, or none, is always accepted.
    if ( lowerBound != null && upperBound != null ) {
      BigDecimal lowerValue = lowerBound.getValue();
      BigDecimal upperValue = upperBound.getValue();

      // Bounds with equal values are always accepted, whatever their types, so (5 exclusive, 5
      // exclusive) builds an empty range that contains nothing. With different values the lower
      // must lie strictly below the upper, so lower 7 with upper 3 throws. Values are compared by
      // compareTo, so a lower of 2.0 and an upper of 2.00 count as equal.
      if ( lowerValue.compareTo( upperValue ) != 0 && ( !lowerBound.isLowerBoundFor( upperValue ) || !upperBound.isUpperBoundFor( lowerValue ) ) ) {
        throw new InvalidNumericRangeException( "The specified lower bound and upper bound cannot be used together because they do not " +
            "define a valid or empty range.  lowerBound=[ " + lowerBound + " ], upperBound=[ " + upperBound + " ]" );
      }
    }
    // Either bound may stay null, meaning the range is unbounded on that side.
    this.lowerBound = lowerBound;
    this.upperBound = upperBound;
  }

  //************************************************************************
  // Public Methods
  //************************************************************************

  /**
   * Implements NumericRange.getLowerNumericBound().  Returns the same value as
   * getLowerBound().
   *
   * @return The lower bound value for this range or null if there are no lower bounds to the range.
   */
  public NumericBound getLowerNumericBound(){
    return getLowerBound();
  }

  /**
   * Implements NumericRange.getUpperNumericBound().  Returns the same value as
   * getUpperBound().
   *
   * @return The upper bound value for this range or null if there are no upper bounds to the range.
   */
  public NumericBound getUpperNumericBound(){
    return getUpperBound();
  }

  /**
   * Returns the lower bound value for this range or null if there are no lower bounds
   * to the range.
   *
   * @return The lower bound value for this range or null if there are no lower bounds to the range.
   */
  public BigDecimalBound getLowerBound() {
    return this.lowerBound;
  }

  /**
   * Returns the upper bound value for this range or null if there are no upper bounds to the range.
   *
   * @return The upper bound value for this range or null if there are no upper bounds to the range.
   */
  public BigDecimalBound getUpperBound() {
    return this.upperBound;
  }

  /**
   * Determines if the value passed in is contained within the range.
   *
   * @param value   The value to check for.
   *
   * @return  true if the number argument is contained within the range specified by this range object.
   */
  public boolean contains( BigDecimal value ) {
    // A null value throws NullPointerException from compareTo inside a bound. With both bounds
    // null the value is never touched and true is returned.
    if ( this.lowerBound != null && !this.lowerBound.isLowerBoundFor( value ) ) {
      // The requested value is not contained within this range because it is below
      // the lower bound.
      return false;
    }
    if ( this.upperBound != null && !this.upperBound.isUpperBoundFor( value ) ) {
      // The requested value is not contained within this range because it is above
      // the upper bound.
      return false;
    }
    return true;
  }

  /**
   * Checks the specified value to determine if it is within the range or
   * outside the range and which side.
   *
   * @param   value   A numeric value.
   *
   * @return  -1 if the value is below the lower bound value of this range, 0 if the
   *          value is in the range, and 1 if the value is above the upper bound value
   *          of this range.
   */
  public int checkValue( BigDecimal value ) {
    // The lower bound is checked first, so in an empty range such as (5 exclusive, 5 exclusive)
    // the value 5 reports -1, not 1.
    if ( this.lowerBound != null && !this.lowerBound.isLowerBoundFor( value ) ) return -1;
    if ( this.upperBound != null && !this.upperBound.isUpperBoundFor( value ) ) return 1;
    else return 0;
  }

  /**
   * Invoked on deserialization to replace an instance equal to one of the well
   * known instances of this class with that instance.
   *
   * @return The well known instance of this class if equal to one.
   * Otherwise, "this".
   *
   * @throws  InvalidObjectException
   */
  private Object readResolve() throws InvalidObjectException {
    // Returning the shared constant keeps identity tests such as range == ALL working after
    // deserialization. Any range not in the map is returned as read.
    Object knownInstance = knownInstanceMap.get( this );
    if ( knownInstance == null ) return this;
    else return knownInstance;
  }

  /**
   * Parses the given source string and returns a BigDecimalRange object.
   * The bound types and values are taken from NumericRange.parseNumericRange().
   *
   * @return A number range object
   *
   * @throws NumericRangeFormatException  Thrown if the source string is not
   *          formatted properly for a numeric range object.
   *
   * @throws InvalidNumericRangeException Thrown if the lower
   * and upper bounds do not make a valid range.
   */
  public static BigDecimalRange parse( String src ) throws NullPointerException, NumericRangeFormatException, InvalidNumericRangeException {
    // Slot layout used below: 0 is the lower bound type, 1 the lower value, 2 the upper value, 3
    // the upper type. A side is bounded only when its type slot is non-null.
    Object[] values = NumericRange.parseNumericRange( src );
    BigDecimalBound lowerBound = null;
    BigDecimalBound upperBound = null;

    if ( values[ 0 ] != null ) {
      try {
        // Only a number format error is rewrapped here. The string form keeps the written digits
        // and scale.
        BigDecimal value = new BigDecimal( values[ 1 ].toString() );
        BoundType type = ( BoundType ) values[ 0 ];

        lowerBound = new BigDecimalBound( value, type );
      }
      catch ( NumberFormatException nfEx ) {
        throw new NumericRangeFormatException( "The specified text is not properly formatted for a BigDecimalRange.  The numeric " +
            "value of the lower bound cannot be parsed.  " + "text=[ " + src + " ], reason=[ " + nfEx + " ]" );
      }
    }

    if ( values[ 3 ] != null ) {
      try {
        BigDecimal value = new BigDecimal( values[ 2 ].toString() );
        BoundType type = ( BoundType ) values[ 3 ];

        upperBound = new BigDecimalBound( value, type );
      }
      catch ( NumberFormatException nfEx ) {
        throw new NumericRangeFormatException( "The specified text is not properly formatted for a BigDecimalRange.  The numeric " +
            "value of the upper bound cannot be parsed.  " + "text=[ " + src + " ], reason=[ " + nfEx + " ]" );
      }
    }
    // The order of the bounds is checked only here, after both sides have parsed. A lower value
    // above the upper raises InvalidNumericRangeException, not a format error.
    return new BigDecimalRange( lowerBound, upperBound );
  }
}
