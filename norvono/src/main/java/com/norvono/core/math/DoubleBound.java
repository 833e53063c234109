package com.norvono.core.math;

import com.norvono.core.util.BoundType;
import com.norvono.core.util.ConsistentHasher;

import java.io.Serializable;

/**
 * Represents either an upper or lower bound value for a numeric range.
 *
 **/
public final class DoubleBound extends NumericBound implements BoundType.Constants, Serializable, ConsistentHasher {

  /**
   * Nothing in this class changes the value after construction, so these instances can be shared
   * freely.
   */
  public static final DoubleBound ZERO_INCLUSIVE = new DoubleBound( 0.0d, INCLUSIVE );
  public static final DoubleBound ZERO_EXCLUSIVE = new DoubleBound( 0.0d, EXCLUSIVE );
  public static final DoubleBound ONE_INCLUSIVE = new DoubleBound( 1.0d, INCLUSIVE );
  public static final DoubleBound ONE_EXCLUSIVE = new DoubleBound( 1.0d, EXCLUSIVE );

  //************************************************************************
  // Private Variables
  //************************************************************************
  private double value;
  private Double objectValue;

  //************************************************************************
  // Constructors
  //************************************************************************

  /**
   * Constructs a bound using the specified value and bound type.  type cannot be
   * null.  An open ended range is made by not specifying a bound for that side
   * of the range.
   *
   * @param value     The numerical value of the bound.
   * @param type      The type of the bound.
   *
   * @throws NullPointerException Thrown if type is null.
   */
  public DoubleBound( double value, BoundType type ) throws NullPointerException {
    super( type );
    this.value = value;
    // The value is boxed once so getNumericValue returns the same object on every call instead of
    // boxing again.
    this.objectValue = new Double( this.value );
  }

  //************************************************************************
  // Public Methods
  //************************************************************************

  /**
   * Returns the numerical value of the bound.
   *
   * @return The numerical value of the bound.
   */
  public double getValue() {
    return this.value;
  }

  /**
   * Implementation of abstract NumericBound.getNumericValue().
   *
   * @return The numerical value of the bound.
   */
  public Number getNumericValue() {
    return this.objectValue;
  }

  /**
   * Returns true if the number passed to this method is considered an upper bound
   * for this bound. Returns false if it is outside of this bound.  This method
   * converts the Number to a double and calls the double version of this method.
   *
   * @param  value  The value to check.
   *
   * @return true if the value passed in is an upper bound for this bound object.
   */
  public boolean isUpperBoundFor( Number value ) throws NullPointerException {
    // doubleValue() can round large integers. Long 9007199254740993 becomes 9007199254740992,
    // which can flip the result at an exclusive bound. A null argument throws
    // NullPointerException.
    return isUpperBoundFor( value.doubleValue() );
  }

  /**
   * Returns true if the number passed to this method is considered an upper bound
   * for this bound. Returns false if it is outside of this bound.
   *
   * @param  value  The value to check.
   *
   * @return true if the value passed in is an upper bound for this bound object.
   */
  public boolean isUpperBoundFor( double value ) {
    double boundValue = getValue();
    // Every comparison with NaN is false, so a NaN value is never within any bound, and a NaN
    // bound rejects every value. Since -0.0 == 0.0, -0.0 meets an inclusive bound of 0.0 and fails
    // an exclusive one.
    return ( value < boundValue ||
      ( getType() == INCLUSIVE && value == boundValue ) );
  }

  /**
   * Returns true if the number passed to this method is considered an lower bound
   * for this bound. Returns false if it is outside of this bound.  This method
   * converts the Number to a double and calls the double version of this method.
   *
   * @param  value  The value to check.
   *
   * @return true if the value passed in is an lower bound for this bound object.
   */
  public boolean isLowerBoundFor( Number value ) throws NullPointerException {
    return isLowerBoundFor( value.doubleValue() );
  }

  /**
   * Returns true if the number passed to this method is considered an lower bound
   * for this bound. Returns false if it is outside of this bound.
   * @param  value  The value to check.
   *
   * @return true if the value passed in is an lower bound for this bound object.
   */
  public boolean isLowerBoundFor( double value ) {
    double boundValue = getValue();
    // Mirror of the upper test, with the same NaN and signed-zero behaviour.
    return ( value > boundValue ||
      ( getType() == INCLUSIVE && value == boundValue ) );
  }
}
