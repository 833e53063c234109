/*
 * Wraps a String value whose length must fall within an IntegerRange, and passes nullability to
 * the superclass. Every constructor delegates to the three-argument form. That form rejects a null
 * value when nullability is false and a value whose length lies outside the range, then stores the
 * range, defaulting to IntegerRange.NON_NEGATIVE. Later changes go through doSetValue, which
 * converts the given object with toString and checks it against the stored range.
 */
package com.norvono.core.handle;

import com.norvono.core.math.IntegerBound;
import com.norvono.core.math.IntegerRange;
import com.norvono.core.util.BoundType;

import java.io.Serializable;

public class StringHandle extends AbstractHandle
      implements Handle, Cloneable, Serializable {

   private String value;
   /**
    * Never null after construction, so doSetValue can call contains on it without a null check.
    */
   private IntegerRange lengthRange;


   /**
    * A null, nullable value whose only length limit is being non-negative.
    */
   public StringHandle() { this(null, true, null); }
   public StringHandle(IntegerRange lengthRange) {
      this(null, true, lengthRange);
   }
   /**
    * A negative maximum throws from getMaximumLengthRange before the delegated constructor body
    * runs.
    */
   public StringHandle(int maximumLength) {
      this(
         null, true, getMaximumLengthRange(maximumLength)
      );
   }
   public StringHandle(String value) {
      this(value, true, null);
   }
   public StringHandle(String value, boolean nullability)
         throws NullPointerException {
      this(value, nullability, null);
   }
   public StringHandle(String value, IntegerRange lengthRange)
         throws IllegalArgumentException {
      this(value, true, lengthRange);
   }
   public StringHandle(String value, int maximumLength)
         throws IllegalArgumentException {
      this(value, true, getMaximumLengthRange(maximumLength));
   }
   public StringHandle(String value, boolean nullability, int maximumLength)
         throws NullPointerException, IllegalArgumentException {
      this(value, nullability, getMaximumLengthRange(maximumLength));
   }
   public StringHandle(String value, boolean nullability,
                       IntegerRange lengthRange)
         throws NullPointerException, IllegalArgumentException {

      super(nullability);

      // Checked before the length test; when nullability is true a null value is accepted and no
      // length test applies.
      if ( !nullability && value == null )
         throw new NullPointerException("The specified initial value cannot " +
            "be null if the specified nullability is false."
         );

      // Skipped when either the value or the range is null, since a null range is replaced by the
      // non-negative default below.
      if ( value != null && lengthRange != null &&
           !lengthRange.contains(value.length()) )
         throw new IllegalArgumentException("The specified value has a " +
            "length that does not fall within the specified length range. " +
            " valueLength={ " + value.length() + " }, value={ " + value +
            " }, lengthRange={ " + lengthRange + " }"
         );

      this.value = value;
      this.lengthRange = lengthRange == null ?
         IntegerRange.NON_NEGATIVE : lengthRange;
   }

   /**
    * Builds a range from zero inclusive up to maximumLength inclusive; for example 5 allows
    * lengths 0 through 5, and 0 allows only the empty string.
    */
   public static IntegerRange getMaximumLengthRange(int maximumLength)
         throws IllegalArgumentException {

      if ( maximumLength < 0 )
         throw new IllegalArgumentException("The specified maximum length " +
            "cannot be negative.  maximumLength=[ " + maximumLength + " ]"
         );

      IntegerBound upperBound = new IntegerBound(maximumLength,
         BoundType.INCLUSIVE
      );

      return new IntegerRange(IntegerBound.ZERO_INCLUSIVE, upperBound);
   }

   // *****************************
   // METHODS: Handle
   // *****************************
   @Override
   public Object getValue() { return getStringValue(); }
   @Override
   public final Class getValueType() { return String.class; }
   @Override
   public boolean isNull() { return getValue() == null; }

   // *****************************
   // METHODS
   // *****************************
   public String getStringValue() { return value; }
   public IntegerRange getLengthRange() { return lengthRange; }

   // *****************************
   // METHODS: AbstractHandle
   // *****************************
   @Override
   protected void doSetValue(Object objectValue)
         throws NullPointerException, IllegalArgumentException {

      // A null object clears the value and returns before any conversion or length check.
      if ( objectValue == null ) {
         value = null;
         return;
      }

      String text = objectValue.toString();

      // Reached only when toString itself returned null, because a null object has already
      // returned above.
      if ( !isNullable() && text == null )
         throw new NullPointerException("The specified object converted to " +
            "a null String and null values are not allowed."
         );

      IntegerRange lengthRange = getLengthRange();

      // The length of the converted text is what gets checked, so an Integer 12345 counts as a
      // String of length 5.
      if ( text != null && !lengthRange.contains(text.length()) )
         throw new IllegalArgumentException("The specified String is not of " +
            "a legal length for this handle.  textLength={ " + text.length() +
            " }, lengthRange={ " + lengthRange + " }, text={ " + text + " }"
         );

      value = text;
   }

   // *****************************
   // METHODS: Object
   // *****************************
   @Override
   public Object clone() {
      StringHandle result = null;
      // Returns null if the superclass clone throws CloneNotSupportedException.
      try { result = (StringHandle)super.clone(); }
      catch (CloneNotSupportedException ignored) { }
      return result;
   }

   @Override
   public String toString() {
      return super.toString() + ", lengthRange=[ " + getLengthRange() +
         " ]";
   }
}
