/*
 * Represents a SQL time literal rendered by an SQLTranslator. It can be built from hour, minute
 * and second numbers, from a java.sql.Time, or from a TimeOfDay. Each constructor stores one of
 * three private fragment classes in underlyingFragment, and each fragment calls a different
 * translator.timeLiteral overload. The public appendSQLText rejects null arguments before handing
 * off, since the fragments do not check them. equals, hashCode and toString also hand off to the
 * fragment, so literals for the same time of day but built from different sources are not equal.
 */
package com.norvono.core.sql.literal;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;
import com.norvono.core.time.TimeOfDay;
import com.norvono.core.time.TimeUtilities;

import java.sql.Time;

@SuppressWarnings("serial")
public final class SQLTimeLiteral extends SQLLiteral implements SQLTextFragment
    {
    /**
     * Assigned exactly once by one of the three constructors and non-null afterwards; hashCode
     * relies on that.
     */
    private final SQLTextFragment underlyingFragment;

    /**
     * Components are stored as given, with no range check here.
     */
    public SQLTimeLiteral(final int hour, final int minute, final int second)
        {
        underlyingFragment = new ComponentLiteral(hour, minute, second);
        }

    /**
     * Rejects null here so the message names the time argument.
     */
    public SQLTimeLiteral(final Time time) throws NullPointerException
        {
        if (time == null)
            {
            throw new NullPointerException("The specified time cannot be null.");
            }

        underlyingFragment = new SQLObjectLiteral(time);
        }

    /**
     * A TimeOfDay goes to ObjectLiteral, which calls the TimeOfDay overload of
     * translator.timeLiteral, while a java.sql.Time goes to SQLObjectLiteral.
     */
    public SQLTimeLiteral(final TimeOfDay time) throws NullPointerException
        {
        if (time == null)
            {
            throw new NullPointerException("The specified time cannot be null.");
            }

        underlyingFragment = new ObjectLiteral(time);
        }

    /**
     * Fragment for a time given as numbers; it passes them unchanged to
     * translator.timeLiteral(hour, minute, second).
     */
    @SuppressWarnings("unused")
    private static class ComponentLiteral extends SQLLiteral implements SQLTextFragment
        {
        private int hour;
        private int minute;
        private int second;

        public ComponentLiteral(final int hour, final int minute, final int second)
            {
            this.hour = hour;
            this.minute = minute;
            this.second = second;
            }

        @Override
        public StringBuffer appendSQLText(final StringBuffer stringBuffer, final SQLTranslator translator)
            {
            stringBuffer.append(translator.timeLiteral(hour, minute, second));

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

            final ComponentLiteral other = (ComponentLiteral)object;

            return (hour == other.hour) &&
                   (minute == other.minute) &&
                   (second == other.second);
            }

        @Override
        public int hashCode()
            {
            // XOR of the three fields, so distinct times can collide: (10, 20, 30) gives 10 ^ 20 =
            // 30, then 30 ^ 30 = 0, the same as (0, 0, 0).
            return hour ^ minute ^ second;
            }

        @Override
        public String toString()
            {
            return "SQLTranslator.timeLiteral( " + hour + ", " + minute + ", " + second + " )";
            }
        }

    private static class ObjectLiteral extends SQLLiteral implements SQLTextFragment
        {
        /**
         * Keeps the caller's TimeOfDay reference as passed in, unlike SQLObjectLiteral, which
         * stores the result of TimeUtilities.unmodifiableSQLTime.
         */
        private TimeOfDay time;

        public ObjectLiteral(final TimeOfDay time)
            {
            this.time = time;
            }

        @Override
        public StringBuffer appendSQLText(final StringBuffer stringBuffer, final SQLTranslator translator)
            {
            stringBuffer.append(translator.timeLiteral(time));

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

            // Equality and hashing are those of TimeOfDay itself.
            return time.equals(other.time);
            }

        @Override
        public int hashCode()
            {
            return time.hashCode();
            }

        @Override
        public String toString()
            {
            return "SQLTranslator.timeLiteral( new TimeOfDay( { " + time + " } ) )";
            }
        }

    private static class SQLObjectLiteral extends SQLLiteral implements SQLTextFragment
        {
        private Time time;

        public SQLObjectLiteral(final Time time)
            {
            // The value returned by TimeUtilities.unmodifiableSQLTime is what equals, hashCode and
            // the translator see.
            this.time = TimeUtilities.unmodifiableSQLTime(time);
            }

        @Override
        public StringBuffer appendSQLText(final StringBuffer stringBuffer, final SQLTranslator translator)
            {
            stringBuffer.append(translator.timeLiteral(time));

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

            return time.equals(other.time);
            }

        @Override
        public int hashCode()
            {
            return time.hashCode();
            }

        @Override
        public String toString()
            {
            return "SQLTranslator.timeLiteral( java.sql.Time( { " + time + " } ) )";
            }
        }

    @Override
    public StringBuffer appendSQLText(final StringBuffer stringBuffer, final SQLTranslator translator) throws NullPointerException
        {
        // Checked here because none of the fragment classes check their arguments before calling
        // translator.timeLiteral.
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

        final SQLTimeLiteral other = (SQLTimeLiteral)object;

        // Equal only when the fragments are of the same class and equal by their own rules; a
        // ComponentLiteral for 12, 0, 0 never equals an SQLObjectLiteral for the same time.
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
        // Nests the fragment's toString, which names the translator call it would make, for
        // example SQLTranslator.timeLiteral( 12, 0, 0 ).
        return "class=[ " + getClass().getName() + " ], timeCall=[ " + underlyingFragment + " ]";
        }
    }
