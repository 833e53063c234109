package com.norvono.core.math;

import com.norvono.core.util.BoundType;
import com.norvono.core.util.ConsistentHasher;

import java.io.Serializable;

/**
 * Represents either an upper or lower bound value for a numeric range.
 *
 **/
public final class ByteBound extends NumericBound implements BoundType.Constants, Serializable, ConsistentHasher {

  /**
   * Nothing in this class changes the value after construction, so these instances can be shared
   * freely.
   */
  public static final ByteBound ZERO_INCLUSIVE = new ByteBound(( byte ) 0, INCLUSIVE);
  public static final ByteBound ZERO_EXCLUSIVE = new ByteBound(( byte ) 0, EXCLUSIVE);
  public static final ByteBound ONE_INCLUSIVE = new ByteBound(( byte ) 1, INCLUSIVE);
  public static final ByteBound ONE_EXCLUSIVE = new ByteBound(( byte ) 1, EXCLUSIVE);

  //************************************************************************
  // Private Variables
  //************************************************************************
  private byte value;
  private Byte objectValue;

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
  public ByteBound( byte value, BoundType type ) throws NullPointerException {
    super( type );
    this.value = value;
    // The value is boxed once so getNumericValue returns the same object on every call instead of
    // boxing again.
    this.objectValue = new Byte( this.value );
  }

  //************************************************************************
  // Public Methods
  //************************************************************************

  /**
   * Returns the numerical value of the bound.
   *
   * @return The numerical value of the bound.
   */
  public byte getValue() {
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
   * converts the Number to a byte and calls the byte version of this method.
   *
   * @param  value  The value to check.
   *
   * @return true if the value passed in is an upper bound for this bound object.
   */
  public boolean isUpperBoundFor( Number value ) throws NullPointerException {
    // byteValue() keeps only the low eight bits, so Integer 200 is tested as -56. Fractional
    // values are truncated, so 3.9 is tested as 3. A null argument throws NullPointerException.
    return isUpperBoundFor( value.byteValue() );
  }

  /**
   * Returns true if the number passed to this method is considered an upper bound
   * for this bound. Returns false if it is outside of this bound.
   *
   * @param  value  The value to check.
   *
   * @return true if the value passed in is an upper bound for this bound object.
   */
  public boolean isUpperBoundFor( byte value ) {
    byte boundValue = getValue();
    // This is a plain signed comparison over -128..127. Equal passes only for INCLUSIVE.
    return ( value < boundValue ||
        ( getType() == INCLUSIVE && value == boundValue ) );
  }

  /**
   * Returns true if the number passed to this method is considered an lower bound
   * for this bound. Returns false if it is outside of this bound.  This method
   * converts the Number to a byte and calls the byte version of this method.
   *
   * @param  value  The value to check.
   *
   * @return true if the value passed in is an lower bound for this bound object.
   */
  public boolean isLowerBoundFor( Number value ) throws NullPointerException {
    // The same narrowing as the upper test applies: Integer 300 is tested as 44.
    return isLowerBoundFor( value.byteValue() );
  }

  /**
   * Returns true if the number passed to this method is considered an lower bound
   * for this bound. Returns false if it is outside of this bound.
   * @param  value  The value to check.
   *
   * @return true if the value passed in is an lower bound for this bound object.
   */
  public boolean isLowerBoundFor( byte value ) {
    byte boundValue = getValue();
    // Mirror of the upper test: strictly greater always passes, and equal passes only for
    // INCLUSIVE.
    return ( value > boundValue ||
        ( getType() == INCLUSIVE && value == boundValue ) );
  }
}
