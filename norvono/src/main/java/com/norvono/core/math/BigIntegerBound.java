package com.norvono.core.math;

import com.norvono.core.util.BoundType;
import com.norvono.core.util.ConsistentHasher;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * Represents either an upper or lower bound value for a numeric range.
 *
 **/
public final class BigIntegerBound extends NumericBound implements BoundType.Constants, Serializable, ConsistentHasher {

  /**
   * Nothing in this class changes the value after construction, so these instances can be shared
   * freely.
   */
  public static final BigIntegerBound ZERO_INCLUSIVE = new BigIntegerBound(new BigInteger("0"), INCLUSIVE);
  public static final BigIntegerBound ZERO_EXCLUSIVE = new BigIntegerBound(new BigInteger("0"), EXCLUSIVE);
  public static final BigIntegerBound ONE_INCLUSIVE = new BigIntegerBound(new BigInteger("1"), INCLUSIVE);
  public static final BigIntegerBound ONE_EXCLUSIVE = new BigIntegerBound(new BigInteger("1"), EXCLUSIVE);

  //************************************************************************
  // Private Variables
  //************************************************************************
  private BigInteger value;

  //************************************************************************
  // Constructors
  //************************************************************************

  /**
   * Constructs a bound using the specified value and bound type.  Neither value
   * nor type can be null.  An open ended range is made by not specifying a bound
   * for that side of the range.
   *
   * @param value     The numerical value of the bound.  Cannot be null.
   * @param type      The type of the bound.
   *
   * @throws NullPointerException Thrown if value is null.
   */
  public BigIntegerBound( BigInteger value, BoundType type ) throws NullPointerException {
    super( type );
    // This check has to come after super(type) because the superclass call must be first. A null
    // value is rejected here rather than failing later inside compareTo.
    if ( value == null ) throw new NullPointerException( "The specified value cannot be null." );
    this.value = value;
  }

  //************************************************************************
  // Public Methods
  //************************************************************************

  /**
   * Returns the numerical value of the bound.
   *
   * @return The numerical value of the bound.
   */
  public BigInteger getValue() {
    return this.value;
  }

  /**
   * Implementation of abstract NumericBound.getNumericValue().
   *
   * @return The numerical value of the bound.
   */
  public Number getNumericValue() {
    return getValue();
  }

  /**
   * Returns true if the number passed to this method is considered a upper bound
   * for this bound. Returns false if it is outside of the bound range. Numbers
   * that are not BigInteger are converted to a BigInteger through their string
   * form and passed to isUpperBoundFor( BigInteger ).
   *
   * @param  value  The value to check.
   *
   * @return true if the value passed in is an upper bound for this bound object.
   */
  public boolean isUpperBoundFor( Number value ) throws NullPointerException {
    // A null argument fails instanceof and then throws NullPointerException from toString. Long 42
    // becomes "42" and parses. A Double such as 2.0 has the string form "2.0", which BigInteger
    // rejects with NumberFormatException, as it does any fractional value.
    if ( value instanceof BigInteger ) return isUpperBoundFor( ( BigInteger ) value );
    else return isUpperBoundFor( new BigInteger( value.toString() ) );
  }

  /**
   * Returns true if the number passed to this method is considered a upper bound
   * for this bound. Returns false if it is outside of the bound range.
   *
   * @param  value  The value to check.
   *
   * @return true if the value passed in is an upper bound for this bound object.
   */
  public boolean isUpperBoundFor( BigInteger value ) throws NullPointerException {
    // Strictly less always passes, and equal passes only for INCLUSIVE. For example, a bound of 10
    // exclusive accepts 9 and rejects 10.
    int compareResult = value.compareTo( getValue() );
    return compareResult < 0 || ( compareResult == 0 && getType() == INCLUSIVE );
  }

  /**
   * Returns true if the number passed to this method is considered a lower bound
   * for this bound. Returns false if it is outside of the bound range. Numbers
   * that are not BigInteger are converted to a BigInteger through their string
   * form and passed to isLowerBoundFor( BigInteger ).
   *
   * @param  value  The value to check.
   *
   * @return true if the value passed in is an lower bound for this bound object.
   */
  public boolean isLowerBoundFor( Number value ) throws NullPointerException {
    if ( value instanceof BigInteger ) return isLowerBoundFor( ( BigInteger ) value );
    else return isLowerBoundFor( new BigInteger( value.toString() ) );
  }

  /**
   * Returns true if the number passed to this method is considered a lower bound
   * for this bound. Returns false if it is outside of the bound range.
   *
   * @param  value  The value to check.
   *
   * @return true if the value passed in is an lower bound for this bound object.
   */
  public boolean isLowerBoundFor( BigInteger value ) {
    // Mirror of the upper test: a bound of 10 exclusive accepts 11 and rejects 10.
    int compareResult = value.compareTo( getValue() );
    return compareResult > 0 || ( compareResult == 0 && getType() == INCLUSIVE );
  }
}
