package com.norvono.core.math;

import com.norvono.core.util.BoundType;
import com.norvono.core.util.ConsistentHasher;

import java.io.InvalidObjectException;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a range of BigInteger values, optionally bounded at either end.
 *
 **/
public final class BigIntegerRange extends NumericRange implements Serializable, BoundType.Constants, ConsistentHasher {

  /** An instance that defines a range containing all possible values. */
  public static final BigIntegerRange ALL = new BigIntegerRange();

  /** An instance that defines a range containing all possible negative values. */
  public static final BigIntegerRange NEGATIVE = new BigIntegerRange( null, new BigIntegerBound( BigInteger.ZERO, EXCLUSIVE ) );

  /** An instance that defines a range containing all non-negative values. */
  public static final BigIntegerRange NON_NEGATIVE = new BigIntegerRange( new BigIntegerBound( BigInteger.ZERO, INCLUSIVE ), null );

  /** An instance that defines a range containing all possible positive values. */
  public static final BigIntegerRange POSITIVE = new BigIntegerRange( new BigIntegerBound( BigInteger.ZERO, EXCLUSIVE ), null );

  /** An instance that defines a range containing all non-positive values. */
  public static final BigIntegerRange NON_POSITIVE = new BigIntegerRange( null, new BigIntegerBound( BigInteger.ZERO, INCLUSIVE ) );

  /**
   * Maps each well known instance of BigIntegerRange to itself.  Used by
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
  private BigIntegerBound lowerBound;
  private BigIntegerBound upperBound;

  //************************************************************************
  // Constructors
  //************************************************************************
  /**
   * Creates an unrestrained range meaning it contains all values - positive,
   * negative, and zero.  This range is the equivalent of {@link #ALL}.
   */
  public BigIntegerRange() {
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
  public BigIntegerRange( BigIntegerBound lowerBound, BigIntegerBound upperBound ) throws InvalidNumericRangeException {
    // Only two bounds can conflict. A single bound, or none, is always accepted.
    if ( lowerBound != null && upperBound != null ) {
      BigInteger lowerValue = lowerBound.getValue();
      BigInteger upperValue = upperBound.getValue();

      // Equal values are always accepted, whatever their types, so (5 exclusive, 5 exclusive)
      // builds an empty range. With different values the lower must lie strictly below the upper,
      // so lower 7 with upper 3 throws. Lower 3 with upper 4, both exclusive, is accepted even
      // though no integer lies between them.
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
  public BigIntegerBound getLowerBound() {
    return this.lowerBound;
  }

  /**
   * Returns the upper bound value for this range or null if there are no upper bounds to the range.
   *
   * @return The upper bound value for this range or null if there are no upper bounds to the range.
   */
  public BigIntegerBound getUpperBound() {
    return this.upperBound;
  }

  /**
   * Determines if the value passed in is contained within the range.
   *
   * @param value   The value to check for.
   *
   * @return  true if the number argument is contained within the range specified by this range object.
   */
  public boolean contains( BigInteger value ) {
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
  public int checkValue( BigInteger value ) {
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
   * Parses the given source string and returns a BigIntegerRange object.
   * The bound types and values are taken from NumericRange.parseNumericRange().
   *
   * @return  A number range object
   *
   * @throws NumericRangeFormatException
   * Thrown if the source string is not
   * formatted properly for a numeric range object.
   */
  public static BigIntegerRange parse( String src ) throws NullPointerException, NumericRangeFormatException, InvalidNumericRangeException {
    // Slot layout used below: 0 is the lower bound type, 1 the lower value, 2 the upper value, 3
    // the upper type. A side is bounded only when its type slot is non-null.
    Object[] values = NumericRange.parseNumericRange( src );
    BigIntegerBound lowerBound = null;
    BigIntegerBound upperBound = null;

    if ( values[ 0 ] != null ) {
      try {
        // Only whole-number text parses. A value like "1.5" throws NumberFormatException, which is
        // rewrapped as a format error.
        BigInteger value = new BigInteger( values[ 1 ].toString() );
        BoundType type = ( BoundType ) values[ 0 ];

        lowerBound = new BigIntegerBound( value, type );
      }
      catch ( NumberFormatException nfEx ) {
        throw new NumericRangeFormatException( "The specified text is not properly formatted for a BigIntegerRange.  The numeric " +
            "value of the lower bound cannot be parsed.  " + "text=[ " + src + " ], reason=[ " + nfEx + " ]" );
      }
    }

    if ( values[ 3 ] != null ) {
      try {
        BigInteger value = new BigInteger( values[ 2 ].toString() );
        BoundType type = ( BoundType ) values[ 3 ];

        upperBound = new BigIntegerBound( value, type );
      }
      catch ( NumberFormatException nfEx ) {
        throw new NumericRangeFormatException( "The specified text is not properly formatted for a BigIntegerRange.  The numeric " +
            "value of the upper bound cannot be parsed.  " + "text=[ " + src + " ], reason=[ " + nfEx + " ]" );
      }
    }
    // The order of the bounds is checked only here, after both sides have parsed. A lower value
    // above the upper raises InvalidNumericRangeException.
    return new BigIntegerRange( lowerBound, upperBound );
  }
}
