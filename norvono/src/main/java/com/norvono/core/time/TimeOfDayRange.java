package com.norvono.core.time;

import com.norvono.core.util.BoundType;

import java.io.InvalidObjectException;
import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Represents a range of times during a day.
 * <p>
 * This class represents a contiguous range of times during a day, although the
 * range may wrap around one day and carry into the next, range = [23:00, 02:00]
 * indicates all times inclusively between 11 PM and 2 AM on the following
 * morning.  This class is immutable and threadsafe.
 *
 */
public final class TimeOfDayRange
	implements Serializable, BoundType.Constants, TimeOfDay.Constants
{
	//
	// Constants
	//

	private static final TimeOfDayBound NOON_EXCLUSIVE =
		new TimeOfDayBound( NOON, EXCLUSIVE );

	/**
	 * These bound constants must stay above ALL, AM and PM. Static fields initialize in text
	 * order, so a bound declared later would still be null when those ranges are built, and the
	 * constructor would throw NullPointerException.
	 */
	private static final TimeOfDayBound NOON_INCLUSIVE =
		new TimeOfDayBound( NOON, INCLUSIVE );

	private static final TimeOfDayBound MIDNIGHT_EXCLUSIVE =
		new TimeOfDayBound( MIDNIGHT, EXCLUSIVE );

	private static final TimeOfDayBound MIDNIGHT_INCLUSIVE =
		new TimeOfDayBound( MIDNIGHT, INCLUSIVE );

	/** All times of day, both AM & PM. */
	public static final TimeOfDayRange ALL = new TimeOfDayRange();

	/** All times from midnight (inclusive) to noon (exclusive). */
	public static final TimeOfDayRange AM = new TimeOfDayRange(  MIDNIGHT_INCLUSIVE, NOON_EXCLUSIVE );

	/** The second of a pair of entities representing an entire 24-hour day.
	 * This entity represents all times starting at noon (inclusive) to
	 * midnight (exclusive). */
	public static final TimeOfDayRange PM = new TimeOfDayRange(  NOON_INCLUSIVE, MIDNIGHT_EXCLUSIVE );


	//
	// Static members...
	//

	private static Map knownInstanceMap = new HashMap();
	/**
	 * This block runs after ALL, AM and PM exist and registers them for readResolve(). The map is
	 * then wrapped read-only, so nothing can change it later.
	 */
	static
	{
		// Keys are matched through equals() and hashCode(), which use the declared bounds only.
		knownInstanceMap.put( ALL, ALL );
		knownInstanceMap.put( AM, AM );
		knownInstanceMap.put( PM, PM );
		knownInstanceMap = Collections.unmodifiableMap( knownInstanceMap );
	}

	//
	// Members...
	//

	/** The lower bound. */
	private TimeOfDayBound lowerBound;

	/** The upper bound. */
	private TimeOfDayBound upperBound;

	/** The effective lower bound (not necessarily same as lowerBound). */
	private TimeOfDayBound effectiveLowerBound;

	/** The effective upper bound (not necessarily same as upperBound). */
	private TimeOfDayBound effectiveUpperBound;

	/** Indicates that this range wraps past midnight, so the effective
	 * bounds describe its complement. */
	private boolean inverse;

	//
	// Constructors & Finalizer...
	//

	/**
	 * Constructs an entry for all times, or midnight to midnight.
	 */
	public TimeOfDayRange()
	{
		// Both bounds are midnight, with an inclusive lower and an exclusive upper bound. The
		// constructor therefore marks this range inverse, and it covers the whole day.
		this( MIDNIGHT_INCLUSIVE, MIDNIGHT_EXCLUSIVE );
	}

	/**
	 * Constructs an entity with the given bounds.
	 * @param lowerBound the lower time bound.
	 * @param upperBound the upper time bound.
	 * @throws NullPointerException if any parameter is {@code null}.
	 */
	public TimeOfDayRange( TimeOfDayBound lowerBound, TimeOfDayBound upperBound )
		throws NullPointerException
	{
		// Both bounds are checked before anything is stored, so a rejected call leaves no partly
		// built range.
		if ( lowerBound==null || upperBound==null )
		{
			throw new NullPointerException(
				"Neither of the specified parameters may be null."
				+ "  lowerBound=[ " + lowerBound + " ]"
				+ ", upperBound=[ " + upperBound + " ]"
			);
		}
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;

		//------------------------------------------------------------------
		// Compute "inversion" and effective bounds (bounds in proper order)...
		//------------------------------------------------------------------

		TimeOfDay lowerTOD = this.lowerBound.getValue();
		TimeOfDay upperTOD = this.upperBound.getValue();

		// These stay null when the lower time is earlier than the upper time. That is fine,
		// because they are only read when inverse is true, and every branch that sets inverse
		// assigns them first.
		BoundType lowerBoundType = null;
		BoundType upperBoundType = null;

		this.inverse = false; // in general

		// Only the time of day is compared. A lower time later than the upper time is what marks a
		// wrap past midnight.
		int timeCompare = lowerTOD.compareTimeTo( upperTOD );

		// If the lower time is after the upper time...
		if ( timeCompare > 0 )
		{
			// ...the range wraps past midnight, so we have an inversion...
			this.inverse = true;
			lowerBoundType = this.lowerBound.getType();
			upperBoundType = this.upperBound.getType();
		}
		// If the times are the same, an inclusive lower bound with an
		// exclusive upper bound, e.g. [3:00,3:00), covers the whole day
		// and is treated as an inversion...
		else if ( timeCompare == 0 )
		{
			// For equal times, only [t, t) is inverted. [t, t], (t, t) and (t, t] keep their given
			// bounds as effective bounds.
			lowerBoundType = this.lowerBound.getType();
			upperBoundType = this.upperBound.getType();

			// If upper and lower bound types are the same, nothing to do,
			// it will be OK...
			if ( lowerBoundType != upperBoundType )
			{
				// If the upper and lower bound types are different but the
				// lower bound type is inclusive...
				if (  lowerBoundType == INCLUSIVE )
				{
					// We have an inverse!
					this.inverse = true;
				}
			}
		}

		//--------------------------------------------------
		// Compute the effective bounds (non-inverted sense)...
		//--------------------------------------------------
		if ( this.inverse == false )
		{
			// It is straightforward -- just take the specified bounds...
			this.effectiveLowerBound = this.lowerBound;
			this.effectiveUpperBound = this.upperBound;
		}
		else
		{
			// We have an inversion.  The effective bounds describe the
			// complement of the range in proper order, e.g. [5:00, 2:00)
			// gives [2:00, 5:00), and contains() negates the result.  Each
			// effective bound takes the opposite type of the bound it
			// came from.
			this.effectiveLowerBound = new TimeOfDayBound(
				upperTOD,
				(upperBoundType==EXCLUSIVE ? INCLUSIVE : EXCLUSIVE)
			);
			// Likewise (23:00, 02:00] yields the effective bounds (02:00, 23:00], and a time is
			// contained when it lies outside them.
			this.effectiveUpperBound = new TimeOfDayBound(
				lowerTOD,
				(lowerBoundType==EXCLUSIVE ? INCLUSIVE : EXCLUSIVE)
			);
		}
	}

	//
	// Accessors...
	//

	/**
	 * Returns the lower time bound for this range.
	 * @return the lower time bound for this range.
	 */
	public TimeOfDayBound getLowerBound()
	{
		return( this.lowerBound );
	}

	/**
	 * Returns the upper time bound for this range.
	 * @return the upper time bound for this range.
	 */
	public TimeOfDayBound getUpperBound()
	{
		return( this.upperBound );
	}

	//
	// Public methods...
	//

	/**
	 * Returns {@code true} if the given time lies within this range.  The
	 * package class {@code com.norvono.core.time.TimeOfDay} represents a time
	 * of day, irregardless of the year, month, day of month, and day of week.
	 * @param tod the time of day to test.
	 * @return {@code true} if the given time lies within this range.
	 * @throws NullPointerException if {@code tod} is {@code null}.
	 */
	public boolean contains( TimeOfDay tod )
		throws NullPointerException
	{
		// Calling getEncodedValue() on a null tod throws the documented NullPointerException.
		return(  contains( tod.getEncodedValue() )  );
	}

	/**
	 * Returns {@code true} if the date time-of-day portion lies within this
	 * range.
	 * @param date the date to test--only the time-of-day is tested.
	 * @return {@code true} if the date time-of-day portion lies within this
	 * range.
	 * @throws NullPointerException if {@code date} is {@code null}.
	 */
	public boolean contains( Date date )
		throws NullPointerException
	{
		// Only the time-of-day part of the date is encoded, so the calendar day never affects the
		// result.
		return(  contains( TimeOfDay.encodeFromDate( date ) )  );
	}

	/**
	 * Returns {@code true} if the encoded time value lies within this
	 * range.  All public contains methods eventually call this
	 * contains method.
	 * @param todEncoding the encoded time of day to test.
	 * @return {@code true} if the encoded-time value lies within this
	 * range.
	 */
	public boolean contains( long todEncoding )
	{
		TimeOfDayBound lowerBound = this.effectiveLowerBound;
		TimeOfDayBound upperBound = this.effectiveUpperBound;

		// The test always uses the effective bounds, which are in proper order even for a wrapping
		// range.
		boolean contains =
			(
				lowerBound.isLowerBoundFor( todEncoding )
				&&
				upperBound.isUpperBoundFor( todEncoding )
			);

		// For a wrapping range the effective bounds describe the complement, so "inside them"
		// means "outside this range".
		if ( this.inverse )
		{
			return( !contains );
		}
		return( contains );
	}

	/**
	 * <strong>Note:</strong>
	 * This class object overrides the {@code equals()} method, which requires
	 * that we override {@code hashCode()}.
	 * @param obj {@inheritDoc}
	 * @return {@inheritDoc}
	 * @see #hashCode()
	 */
	@Override
	public boolean equals( Object obj )
	{
		if ( this == obj )
		{
			return true;
		}
		if ( obj == null )
		{
			return false;
		}
		if ( getClass() != obj.getClass() )
		{
			return false;
		}
		TimeOfDayRange other = (TimeOfDayRange) obj;

		TimeOfDayBound lower  = this.getLowerBound();
		TimeOfDayBound upper  = this.getUpperBound();

		TimeOfDayBound oLower = other.getLowerBound();
		TimeOfDayBound oUpper = other.getUpperBound();

		// Ranges are equal only when their declared bounds are equal, even if their effective
		// bounds match.
		return
			(
				(lower==null ? oLower==null : lower.equals(oLower))
				&&
				(upper==null ? oUpper==null : upper.equals(oUpper))
			);
	}

	/**
	 * <strong>Note:</strong>
	 * This class object overrides the {@code hashCode()} method, which requires
	 * that we override {@code equals()}.
	 * @return {@inheritDoc}
	 * @see #equals(Object)
	 */
	@Override
	public int hashCode()
	{
		TimeOfDayBound lower = this.getLowerBound();
		TimeOfDayBound upper = this.getUpperBound();

		int hashCode = 0;

		// XOR ignores order, so a range and one with its bounds swapped share a hash code.
		// equals() still tells them apart.
		hashCode ^= ( lower==null ? 0 : lower.hashCode() );
		hashCode ^= ( upper==null ? 0 : upper.hashCode() );

		return hashCode;
	}

	/**
	 * Returns a new range entity formatted correctly, according to
	 * bound-type.
	 * @param text the text, which must be of the form: "(lower, upper)" or
	 * "[lower, upper]", etc.
	 * @throws NullPointerException if {@code text} is {@code null}.
	 * @throws TimeOfDayRangeFormatException if the {@code text} is not
	 * properly formatted.
	 * @return a new range entity formatted correctly, according to
	 * bound-type.
	 */
	public static TimeOfDayRange parse( String text )
		throws NullPointerException, TimeOfDayRangeFormatException
	{
		if ( text == null )
		{
			throw new NullPointerException(
				"The specified text cannot be null."
			);
		}

		// First tokenize around comma...
		StringTokenizer st = new StringTokenizer( text, "," );
		// StringTokenizer merges consecutive commas and drops empty tokens. So "[1:00,,2:00]"
		// passes this check, while text with no comma or with two separated commas fails.
		if ( st.countTokens() != 2 )
		{
			throw new TimeOfDayRangeFormatException(
				"The specified text is not properly formatted."
				+ "  text=[ " + text + " ]"
			);
		}

		// First parse first bound...
		String textBound = st.nextToken().trim();

		// Each bound needs a bracket plus at least one character of time text.
		if ( textBound.length() < 2 )
		{
			throw new TimeOfDayRangeFormatException(
				"The specified text is not properly formatted."
				+ "  text=[ " + text + " ]"
			);
		}
		BoundType lowerBT = null;
		// The first character of the first token sets the lower bound type: '(' is exclusive and
		// '[' is inclusive.
		char firstChar = textBound.charAt( 0 );
		switch ( firstChar )
		{
			case '(':
				lowerBT = EXCLUSIVE;
				break;

			case '[':
				lowerBT = INCLUSIVE;
				break;

			// Unrecognized bound type...
			default:

				throw new TimeOfDayRangeFormatException(
					"The specified text is not properly formatted."
					+ "  text=[ " + text + " ]"
				);
		}
		TimeOfDay lowerTOD = null;
		try
		{
			// Any failure of TimeOfDay.parse, checked or not, is reported as a format error that
			// carries the full input text.
			lowerTOD = TimeOfDay.parse( textBound.substring( 1 ).trim() );
		}
		catch ( Exception e )
		{
			throw new TimeOfDayRangeFormatException(
				"The specified text is not properly formatted."
				+ "  text=[ " + text + " ]"
			);
		}

		// Next parse the second bound...
		textBound = st.nextToken().trim();

		if ( textBound.length() < 2 )
		{
			throw new TimeOfDayRangeFormatException(
				"The specified text is not properly formatted."
				+ "  text=[ " + text + " ]"
			);
		}
		BoundType upperBT = null;
		// The last character of the second token sets the upper bound type.
		char lastChar = textBound.charAt( textBound.length()-1 );
		switch ( lastChar )
		{
			case ')':
				upperBT = EXCLUSIVE;
				break;

			case ']':
				upperBT = INCLUSIVE;
				break;

			// Unrecognized bound type...
			default:

				throw new TimeOfDayRangeFormatException(
					"The specified text is not properly formatted."
					+ "  text=[ " + text + " ]"
				);
		}
		TimeOfDay upperTOD = null;
		try
		{
			// Drops the trailing bracket and parses only the time text before it.
			upperTOD = TimeOfDay.parse(
				textBound.substring( 0, textBound.length()-1 ).trim()
			);
		}
		catch ( Exception e )
		{
			throw new TimeOfDayRangeFormatException(
				"The specified text is not properly formatted."
				+ "  text=[ " + text + " ]"
			);
		}

		TimeOfDayBound lowerBound = new TimeOfDayBound( lowerTOD, lowerBT );
		TimeOfDayBound upperBound = new TimeOfDayBound( upperTOD, upperBT );

		// The constructor decides inversion, so text such as "[23:00, 02:00]" yields a range that
		// wraps past midnight.
		return( new TimeOfDayRange( lowerBound, upperBound ) );
	}

	/**
	 * Returns a textual representation of this entity in the format
	 * "(lower, upper)", where a parenthesis marks an exclusive bound and a
	 * square bracket an inclusive one.
	 * @return a textual representation.
	 */
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer( 100 );

		TimeOfDayBound lowerBound = this.getLowerBound();
		TimeOfDayBound upperBound = this.getUpperBound();

		// Uses the same bracket convention that parse() reads.
		sb.append( (lowerBound.getType()==EXCLUSIVE? "(" : "[") );
		sb.append( lowerBound.getValue() );
		sb.append( ", " );
		sb.append( upperBound.getValue() );
		sb.append( (upperBound.getType()==EXCLUSIVE? ")" : "]") );

		return( sb.toString() );
	}

	//
	// Overriding Serializable methods...
	//

	/**
	 * Returns the matching predefined instance, if any, otherwise this
	 * instance.
	 * @return the matching predefined instance, or this instance.
	 * @throws InvalidObjectException if serialization error.
	 */
	private Object readResolve()
		throws InvalidObjectException
	{
		// Deserialized copies equal to ALL, AM or PM are replaced by the shared constants. Any
		// other range is returned unchanged.
		Object replacement = knownInstanceMap.get( this );
		if ( replacement == null )
		{
			return( this );
		}
		return( replacement );
	}

}
