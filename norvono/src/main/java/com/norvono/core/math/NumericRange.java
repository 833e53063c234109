/*
 * Shared logic for a range made of an optional lower and upper NumericBound, where a null bound
 * means that side is unbounded. Subclasses only supply the two bounds, and the membership tests,
 * equality, hashing and text form all read them through the two abstract getters. The static
 * parser splits text such as "[0, 10)" into bound types and raw value strings, leaving number
 * conversion to subclasses. toString writes the same notation back out.
 */
package com.norvono.core.math;

import com.norvono.core.util.BoundType;

import java.io.Serializable;
import java.util.StringTokenizer;

public abstract class NumericRange implements Serializable, BoundType.Constants
{
    /**
     * Keywords for an unbounded side, written by toString and matched case-insensitively by
     * parseNumericRange.
     */
    protected static final String INFINITY          = "INFINITY";
    protected static final String NEGATIVE_INFINITY = "-INFINITY";

    protected NumericRange ()
    {
    }

    public abstract NumericBound getLowerNumericBound ();
    public abstract NumericBound getUpperNumericBound ();

    public boolean contains (Number value)
            throws NullPointerException
    {
        if (value == null)
        {
            throw (new NullPointerException("The specified value"
                                            + " cannot be null"));
        }
        else
        {
            NumericBound lowerBound = this.getLowerNumericBound();
            NumericBound upperBound = this.getUpperNumericBound();

            // A value is contained when each non-null bound accepts it, so with both bounds null
            // every non-null value is contained.
            if (lowerBound != null && !lowerBound.isLowerBoundFor(value))
                return (false);
            else if (upperBound != null && !upperBound.isUpperBoundFor(value))
                return (false);
            else
                return (true);
        }
    }

    /**
     * Returns -1 if the value is below the range, 1 if it is above the
     * range and 0 if it is contained in the range.
     */

    public int checkValue (Number value)
    {
        if (value == null)
        {
            throw (new NullPointerException("The specified value"
                                            + " cannot be null"));
        }
        else
        {
            NumericBound lowerBound = this.getLowerNumericBound();
            NumericBound upperBound = this.getUpperNumericBound();

            // The lower bound is tested first, so a value that fails both bounds reports -1, as 5
            // does in the empty range (5, 5). For example, with [0, 10), 0 gives 0, 10 gives 1 and
            // -3 gives -1.
            if (lowerBound != null && !lowerBound.isLowerBoundFor(value))
                return (-1);
            else if (upperBound != null && !upperBound.isUpperBoundFor(value))
                return (1);
            else
                return (0);
        }
    }

    /**
     * @see Object#equals
     */

    public boolean equals (Object value)
    {
        if (this == value)
            return (true);
        else if (value == null)
            return (false);
        else if (this.getClass() != value.getClass())
            return (false);
        else
        {
            NumericRange o           = (NumericRange) value;
            NumericBound lowerBound  = this.getLowerNumericBound();
            NumericBound upperBound  = this.getUpperNumericBound();
            NumericBound oLowerBound = o.getLowerNumericBound();
            NumericBound oUpperBound = o.getUpperNumericBound();

            // Bounds are compared null-safely: a null side matches only another null side, so an
            // unbounded side never equals a finite one.
            return
            (
                ((lowerBound == null) ? (oLowerBound == null) :
                                        (lowerBound.equals(oLowerBound)))

                &&

                ((upperBound == null) ? (oUpperBound == null) :
                                        (upperBound.equals(oUpperBound)))
            );
        }
    }

    /**
     * @see Object#hashCode
     */

    public int hashCode ()
    {
        NumericBound lowerBound = this.getLowerNumericBound();
        NumericBound upperBound = this.getUpperNumericBound();
        // Starts at 0 so an absent bound adds nothing, and a range with no bounds hashes to 0. XOR
        // over the same two bounds that equals compares keeps the result consistent with equals.
        int          hashCode   = 0;

        if (lowerBound != null)
            hashCode ^= lowerBound.hashCode();

        if (upperBound != null)
            hashCode ^= upperBound.hashCode();

        return (hashCode);
    }

    /**
     * @see Object#toString
     */

    public String toString ()
    {
        StringBuffer bfr        = new StringBuffer(100);
        NumericBound lowerBound = this.getLowerNumericBound();
        NumericBound upperBound = this.getUpperNumericBound();

        // An absent lower bound is always printed as open, so a range with no bounds reads
        // "(-INFINITY, INFINITY)". An inclusive 0 lower bound with an exclusive 10 upper bound
        // gives "[0, 10)".
        if (lowerBound == null)
            bfr.append("(" + NEGATIVE_INFINITY);
        else
        {
            bfr.append((lowerBound.getType() == EXCLUSIVE) ? "(" : "[");
            bfr.append(lowerBound.getNumericValue());
        }

        bfr.append(", ");

        if (upperBound == null)
            bfr.append(INFINITY + ")");
        else
        {
            bfr.append(upperBound.getNumericValue());
            bfr.append((upperBound.getType() == EXCLUSIVE) ? ")" : "]");
        }

        return (bfr.toString());
    }

    /**
     * Returns four entries: lower type, lower value text, upper value text and upper type, as
     * found in the text, and the caller converts the value strings. For example, "[0, 10)" gives
     * {INCLUSIVE, "0", "10", EXCLUSIVE} and "(-INFINITY, 5]" gives {null, null, "5", INCLUSIVE}.
     */
    protected static Object[] parseNumericRange (String text)
            throws NullPointerException,
                   NumericRangeFormatException
    {
        if (text == null)
        {
            throw (new NullPointerException("The specified text cannot"
                                            + " be null."));
        }
        else
        {
            StringTokenizer tokenizer = new StringTokenizer(text, ",");

            // Exactly one comma-separated pair is accepted, so text without a comma or with a
            // third part is rejected. StringTokenizer drops empty tokens, so only the non-empty
            // pieces are counted.
            if (tokenizer.countTokens() != 2)
            {
                throw (new NumericRangeFormatException
                                    ("The specified text is not properly"
                                     + " formatted.  text=[ " + text
                                     + " ]"));
            }
            else
            {
                // lower type, lower value text, upper value text, upper type;
                // an infinite side leaves its type and value null

                Object[] result          = new Object[4];

                //-- Lower --

                String   lowerBoundText  = tokenizer.nextToken().trim();

                // The bracket and at least one more character are needed, so after trimming, "["
                // alone fails here.
                if (lowerBoundText.length() < 2)
                {
                    throw (new NumericRangeFormatException
                                        ("The specified text is not properly"
                                         + " formatted.  text=[ " + text
                                         + " ]"));
                }
                else
                {
                    switch (lowerBoundText.charAt(0))
                    {
                        case '[':
                            result[0] = INCLUSIVE;
                            break;
                        case '(':
                            result[0] = EXCLUSIVE;
                            break;
                        default:
                            throw (new NumericRangeFormatException
                                                ("The specified text is not"
                                                 + " properly formatted."
                                                 + "  text=[ " + text
                                                 + " ]"));
                    }

                    // The value text may still not be a number; it is returned unchecked for the
                    // subclass to parse.
                    result[1] = lowerBoundText.substring(1).trim();

                    // Either bracket is accepted before -INFINITY, and the type is cleared along
                    // with the value, so "[-INFINITY" and "(-infinity" both mean unbounded.
                    if (result[1].toString().toUpperCase().equals(NEGATIVE_INFINITY))
                    {
                        result[0] = null;
                        result[1] = null;
                    }

                    //-- Upper --

                    String upperBoundText = tokenizer.nextToken().trim();

                    if (upperBoundText.length() < 2)
                    {
                        throw (new NumericRangeFormatException
                                            ("The specified text is not properly"
                                             + " formatted.  text=[ " + text
                                             + " ]"));
                    }
                    else
                    {
                        // The upper bracket is the token's last character, mirroring the lower
                        // side, where it is the first.
                        switch
                        (
                            upperBoundText.charAt
                            (
                                upperBoundText.length() - 1
                            )
                        )
                        {
                            case ']':
                                result[3] = INCLUSIVE;
                                break;
                            case ')':
                                result[3] = EXCLUSIVE;
                                break;
                            default:
                                throw (new NumericRangeFormatException
                                                    ("The specified text is not"
                                                     + " properly formatted."
                                                     + "  text=[ " + text
                                                     + " ]"));
                        }

                        result[2] = upperBoundText.substring(0, upperBoundText.length() - 1).trim();

                        // As on the lower side, INFINITY in any letter case with either bracket
                        // clears both the value and the type.
                        if (result[2].toString().toUpperCase().equals(INFINITY))
                        {
                            result[2] = null;
                            result[3] = null;
                        }

                        return (result);
                    }
                }
            }
        }
    }
}
