/*
 * Represents a SQL timestamp literal rendered by an SQLTranslator from one of five kinds of input:
 * date and time numbers with int, double or BigDecimal seconds, a date plus a TimeOfDay, or a
 * java.sql.Timestamp. Each constructor picks a matching private fragment class and stores it in
 * underlyingFragment, and each fragment calls a different translator.timestampLiteral overload.
 * The three numeric fragments share an abstract base that holds year through minute and does the
 * shared part of equals and hashCode. The public appendSQLText rejects null arguments and then
 * hands off to the fragment, as do equals, hashCode and toString, so literals built from different
 * kinds of input are never equal.
 */
package com.norvono.core.sql.literal;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;
import com.norvono.core.time.TimeOfDay;
import com.norvono.core.time.TimeUtilities;

import java.math.BigDecimal;
import java.sql.Timestamp;

@SuppressWarnings("serial")
public final class SQLTimestampLiteral extends SQLLiteral implements SQLTextFragment
    {
    /**
     * Set once by whichever constructor runs and non-null afterwards, which hashCode relies on.
     */
    private final SQLTextFragment underlyingFragment;

    /**
     * Java overload resolution picks this constructor for an int seconds argument, while a literal
     * such as 30.0 goes to the double constructor, so (..., 30) and (..., 30.0) build different
     * fragments and are not equal.
     */
    public SQLTimestampLiteral(final int year, final int month, final int day, final int hour, final int minute, final int second)
        {
        underlyingFragment = new ComponentLiteralInt(year, month, day, hour, minute, second);
        }

    /**
     * Double seconds allow fractions, for example 30.5; the value is passed unchanged to the
     * translator.
     */
    public SQLTimestampLiteral(final int year, final int month, final int day, final int hour, final int minute, final double second)
        {
        underlyingFragment = new ComponentLiteralDouble(year, month, day, hour, minute, second);
        }

    /**
     * Null seconds are rejected here because ComponentLiteralDecimal calls equals and hashCode on
     * the value without checking it.
     */
    public SQLTimestampLiteral(final int year, final int month, final int day, final int hour, final int minute, final BigDecimal second)
        {
        super();

        if (second == null)
            {
            throw new NullPointerException("The specified number of seconds cannot be null.");
            }
        underlyingFragment = new ComponentLiteralDecimal(year, month, day, hour, minute, second);
        }
    
    /**
     * The date parts stay as numbers and the time of day stays a TimeOfDay; both go to a single
     * translator call.
     */
    public SQLTimestampLiteral(final int year, final int month, final int day, final TimeOfDay time) throws NullPointerException
    	{
    	if (time == null)
    		{
    		throw new NullPointerException("The specified time cannot be null.");
    		}
    	
    	this.underlyingFragment = new ObjectLiteral(year, month, day, time);
    	}
    
    public SQLTimestampLiteral(final Timestamp timestamp) throws NullPointerException
        {
        if (timestamp == null)
            {
            throw new NullPointerException("The specified timestamp cannot be null.");
            }

        underlyingFragment = new SQLObjectLiteral(timestamp);
        }

    /**
     * Base for the three numeric fragments; it defines no appendSQLText, so each subclass supplies
     * the translator call that matches its seconds type.
     */
    @SuppressWarnings("unused")
	private abstract static class ComponentLiteral extends SQLLiteral implements SQLTextFragment
        {
        protected int year;
        protected int month;
        protected int day;
        protected int hour;
        protected int minute;

        public ComponentLiteral(final int year, final int month, final int day, final int hour, final int minute)
            {
            this.year = year;
            this.month = month;
            this.day = day;
            this.hour = hour;
            this.minute = minute;
            }

        @Override
        public boolean equals(final Object object)
            {
            if (object == null)
                {
                return false;
                }

            if (this == object)
                {
                return true;
                }

            // Exact class match means a ComponentLiteralInt never equals a ComponentLiteralDouble,
            // even when every field has the same value; the subclasses rely on this check before
            // their casts.
            if (getClass() != object.getClass())
                {
                return false;
                }

            final ComponentLiteral other = (ComponentLiteral)object;

            return (year == other.year) &&
                   (month == other.month) &&
                   (day == other.day) &&
                   (hour == other.hour) &&
                   (minute == other.minute);
            }

        @Override
        public int hashCode()
            {
            // XOR of the five shared fields; each subclass then XORs in its seconds value.
            return year ^ month ^ day ^ hour ^ minute;
            }
        }

    private static class ComponentLiteralInt extends ComponentLiteral
        {
        protected int second;

        public ComponentLiteralInt(final int year, final int month, final int day, final int hour, final int minute, final int second)
            {
            super(year, month, day, hour, minute);

            this.second = second;
            }

        @Override
        public StringBuffer appendSQLText(final StringBuffer stringBuffer, final SQLTranslator translator)
            {
            stringBuffer.append(translator.timestampLiteral(year, month, day, hour, minute, second));

            return stringBuffer;
            }

        @Override
        public boolean equals(final Object object)
            {
            // The base check covers null, class and the five shared fields, so the cast below
            // cannot fail.
            if (!super.equals(object))
                {
                return false;
                }

            if (this == object)
                {
                return true;
                }

            final ComponentLiteralInt other = (ComponentLiteralInt)object;

            return second == other.second;
            }

        @Override
        public int hashCode()
            {
            return super.hashCode() ^ second;
            }

        @Override
        public String toString()
            {
            return "SQLTranslator.timestampLiteral( " + year + ", " + month + ", " + day + ", " + hour + ", " + minute + ", (int) " + second + " )";
            }
        }

    private static class ComponentLiteralDouble extends ComponentLiteral
        {
        protected double second;

        public ComponentLiteralDouble(final int year, final int month, final int day, final int hour, final int minute, final double second)
            {
            super(year, month, day, hour, minute);

            this.second = second;
            }

        @Override
        public StringBuffer appendSQLText(final StringBuffer stringBuffer, final SQLTranslator translator)
            {
            stringBuffer.append(translator.timestampLiteral(year, month, day, hour, minute, second));

            return stringBuffer;
            }

        @Override
        public boolean equals(final Object object)
            {
            if (!super.equals(object))
                {
                return false;
                }

            if (this == object)
                {
                return true;
                }

            final ComponentLiteralDouble other = (ComponentLiteralDouble)object;

            // Compared with ==, so 0.0 and -0.0 are equal while two separate instances holding NaN
            // are not; the same instance still equals itself through the identity check above.
            return second == other.second;
            }

        @Override
        public int hashCode()
            {
            // The cast drops the fraction, so 30.25 and 30.75 both contribute 30 and equals still
            // separates them; 0.0 and -0.0 both cast to 0, which keeps equal objects hashing
            // alike.
            return super.hashCode() ^ (int)second;
            }

        @Override
        public String toString()
            {
            return "SQLTranslator.timestampLiteral( " + year + ", " + month + ", " + day + ", " + hour + ", " + minute + ", (double) " + second + " )";
            }
        }

    private static class ComponentLiteralDecimal extends ComponentLiteral
        {
        protected BigDecimal second;

        public ComponentLiteralDecimal(final int year, final int month, final int day, final int hour, final int minute, final BigDecimal second)
            {
            super(year, month, day, hour, minute);

            // Stored as given; BigDecimal is immutable, so the reference can be shared.
            this.second = second;
            }

        @Override
        public StringBuffer appendSQLText(final StringBuffer stringBuffer, final SQLTranslator translator)
            {
            stringBuffer.append(translator.timestampLiteral(year, month, day, hour, minute, second));

            return stringBuffer;
            }

        @Override
        public boolean equals(final Object object)
            {
            if (!super.equals(object))
                {
                return false;
                }

            if (this == object)
                {
                return true;
                }

            final ComponentLiteralDecimal other = (ComponentLiteralDecimal)object;

            // BigDecimal.equals also compares scale, so seconds of 1.0 and 1.00 make unequal
            // literals; BigDecimal.hashCode is scale-sensitive too, which keeps the two methods
            // consistent.
            return second.equals(other.second);
            }

        @Override
        public int hashCode()
            {
            return super.hashCode() ^ second.hashCode();
            }

        @Override
        public String toString()
            {
            return "SQLTranslator.timestampLiteral( " + year + ", " + month + ", " + day + ", " + hour + ", " + minute + ", new BigDecimal( \"" + second + "\" ) )";
            }
        }
    
    /**
     * Fragment for a date given as numbers plus a TimeOfDay; the TimeOfDay reference is stored as
     * passed.
     */
    private static class ObjectLiteral extends SQLLiteral implements SQLTextFragment
		{
		private int year;
		private int month;
		private int day;
		private TimeOfDay time;
		
		public ObjectLiteral(final int year, final int month, final int day, final TimeOfDay time)
			{
			this.year = year;
			this.month = month;
			this.day = day;
			this.time = time;
			}
		
		@Override
		public StringBuffer appendSQLText(final StringBuffer stringBuffer, final SQLTranslator translator)
			{
			stringBuffer.append(translator.timestampLiteral(year, month, day, time));
			
			return stringBuffer;
			}

		@Override
		public boolean equals(final Object object)
			{
			if (object == null)
				{
				return false;
				}
			
			if (this == object)
				{
				return true;
				}
			
			if (getClass() != object.getClass())
				{
				return false;
				}
			
			final ObjectLiteral other = (ObjectLiteral)object;
			
			// The TimeOfDay is compared last with its own equals; it is non-null because the outer
			// constructor rejects null before building this fragment.
			return (year == other.year) &&
				   (month == other.month) &&
				   (day == other.day) &&
				   time.equals(other.time);
			}
		
		@Override
		public int hashCode()
			{
			return year ^ month ^ day ^ time.hashCode();
			}
		
		@Override
		public String toString()
			{
			return "SQLTranslator.timestampLiteral( " + year + ", " + month + ", " + day + ", TimeOfDay( { " + time + " } ) )";
			}
		}
    
    private static class SQLObjectLiteral extends SQLLiteral implements SQLTextFragment
        {
        private Timestamp timestamp;

        public SQLObjectLiteral(final Timestamp timestamp)
            {
            // Stores the value returned by TimeUtilities.unmodifiableSQLTimestamp; equality,
            // hashing and the translator all see that stored value.
            this.timestamp = TimeUtilities.unmodifiableSQLTimestamp(timestamp);
            }

        @Override
        public StringBuffer appendSQLText(final StringBuffer stringBuffer, final SQLTranslator translator)
            {
            stringBuffer.append(translator.timestampLiteral(timestamp));

            return stringBuffer;
            }

        @Override
        public boolean equals(final Object object)
            {
            if (object == null)
                {
                return false;
                }

            if (this == object)
                {
                return true;
                }

            if (getClass() != object.getClass())
                {
                return false;
                }

            final SQLObjectLiteral other = (SQLObjectLiteral)object;

            // Uses Timestamp.equals on the stored values, which for another Timestamp compares the
            // nanoseconds as well.
            return timestamp.equals(other.timestamp);
            }

        @Override
        public int hashCode()
            {
            return timestamp.hashCode();
            }

        @Override
        public String toString()
            {
            return "SQLTranslator.timestampLiteral( java.sql.Timestamp( { " + timestamp + " } ) )";
            }
        }

    @Override
    public StringBuffer appendSQLText(final StringBuffer stringBuffer, final SQLTranslator translator) throws NullPointerException
        {
        // Checked here because the fragments use both arguments without checking them.
        if ((stringBuffer == null) || (translator == null))
            {
            throw new NullPointerException("Neither of the specified parameters may be null.  stringBuffer=[ " + stringBuffer + " ], translator=[ " + translator + " ]");
            }

        return underlyingFragment.appendSQLText(stringBuffer, translator);
        }

    @Override
    public boolean equals(final Object object)
        {
        if (object == null)
            {
            return false;
            }

        if (this == object)
            {
            return true;
            }

        if (getClass() != object.getClass())
            {
            return false;
            }

        final SQLTimestampLiteral other = (SQLTimestampLiteral)object;

        // Hands off to the fragment, so equality follows the fragment's class and values; a
        // literal built from numbers never equals one built from a Timestamp, even for the same
        // instant.
        return underlyingFragment == null ? other.underlyingFragment == null : underlyingFragment.equals(other.underlyingFragment);
        }

    @Override
    public int hashCode()
        {
        return underlyingFragment.hashCode();
        }

    @Override
    public String toString()
        {
        // Nests the fragment's toString, which spells out the translator call, including the (int)
        // or (double) tag that shows which seconds overload is used.
        return "class=[ " + getClass().getName() + " ], timestampCall=[ " + underlyingFragment + " ]";
        }
    }
