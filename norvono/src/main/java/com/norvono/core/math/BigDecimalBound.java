package com.norvono.core.math;

import com.norvono.core.util.BoundType;
import com.norvono.core.util.ConsistentHasher;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Represents either an upper or lower bound value for a numeric range.
 *
 **/
public final class BigDecimalBound extends NumericBound implements BoundType.Constants, Serializable, ConsistentHasher {

  /**
   * These constants hold scale-one values such as 0.0. All tests here use compareTo, which ignores
   * scale, so 0, 0.0 and 0.00 all meet them alike.
   */
  public static final BigDecimalBound ZERO_INCLUSIVE = new BigDecimalBound(new BigDecimal("0.0"), INCLUSIVE);
  public static final BigDecimalBound ZERO_EXCLUSIVE = new BigDecimalBound(new BigDecimal("0.0"), EXCLUSIVE);
  /**
   * Nothing in this class changes the value after construction, so these instances can be shared
   * freely.
   */
  public static final BigDecimalBound ONE_INCLUSIVE = new BigDecimalBound(new BigDecimal("1.0"), INCLUSIVE);
  public static final BigDecimalBound ONE_EXCLUSIVE = new BigDecimalBound(new BigDecimal("1.0"), EXCLUSIVE);

  //************************************************************************
  // Private Variables
  //************************************************************************
  private BigDecimal value;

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
  public BigDecimalBound( BigDecimal value, BoundType type ) throws NullPointerException {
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
  public BigDecimal getValue() {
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
   * Returns true if the number passed to this method is considered an upper bound
   * for this bound. Returns false if it is outside of this bound.  Numbers that are
   * not BigDecimal are converted to a BigDecimal through their string form.
   *
   * @param  value  The value to check.
   *
   * @return true if the value passed in is an upper bound for this bound object.
   */
  public boolean isUpperBoundFor( Number value ) throws NullPointerException {
    // A null argument fails instanceof and then throws NullPointerException from toString. Going
    // through the string form keeps the digits as written, so Double 0.1 becomes exactly 0.1 and
    // not its binary expansion. NaN and infinities have no decimal form and throw
    // NumberFormatException.
    if ( value instanceof BigDecimal ) return isUpperBoundFor( ( BigDecimal ) value );
    else return isUpperBoundFor( new BigDecimal( value.toString() ) );
  }

  /**
   * Returns true if the number passed to this method is considered an upper bound
   * for this bound. Returns false if it is outside of this bound.
   *
   * @param  value  The value to check.
   *
   * @return true if the value passed in is an upper bound for this bound object.
   */
  public boolean isUpperBoundFor( BigDecimal value ) throws NullPointerException {
    // compareTo treats 2.0 and 2.00 as equal, so both meet an inclusive bound of 2 and neither
    // meets an exclusive one. Strictly less always passes.
    int compareResult = value.compareTo( getValue() );
    return compareResult < 0 || ( compareResult == 0 && getType() == INCLUSIVE );
  }

  /**
   * Returns true if the number passed to this method is considered an lower bound
   * for this bound. Returns false if it is outside of this bound.  Numbers that are
   * not BigDecimal are converted to a BigDecimal through their string form.
   *
   * @param  value  The value to check.
   *
   * @return true if the value passed in is an lower bound for this bound object.
   */
  public boolean isLowerBoundFor( Number value ) throws NullPointerException {
    if ( value instanceof BigDecimal ) return isLowerBoundFor( ( BigDecimal ) value );
    else return isLowerBoundFor( new BigDecimal( value.toString() ) );
  }

  /**
   * Returns true if the number passed to this method is considered an lower bound
   * for this bound. Returns false if it is outside of this bound.
   *
   * @param  value  The value to check.
   *
   * @return true if the value passed in is an lower bound for this bound object.
   */
  public boolean isLowerBoundFor( BigDecimal value ) {
    // Mirror of the upper test: strictly greater always passes, and equal passes only for
    // INCLUSIVE.
    int compareResult = value.compareTo( getValue() );
    return compareResult > 0 || ( compareResult == 0 && getType() == INCLUSIVE );
  }
}
