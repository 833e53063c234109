/*
 * Represents a SQL date literal whose text comes from an SQLTranslator rather than being fixed
 * here. Each constructor picks one of two private fragment classes and stores it in
 * underlyingFragment: one holds year, month and day numbers, and the other holds a java.sql.Date.
 * appendSQLText checks its arguments and then hands off to that fragment, which calls the matching
 * translator.dateLiteral overload. equals, hashCode and toString also hand off to the fragment, so
 * two literals are equal only when their fragments are of the same class and hold equal values.
 */
package com.norvono.core.sql.literal;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;
import com.norvono.core.time.TimeUtilities;

import java.sql.Date;

@SuppressWarnings("serial")
public final class SQLDateLiteral extends SQLLiteral implements SQLTextFragment
    {
    /**
     * Set by every constructor and never reassigned, so it is non-null for any constructed
     * instance; its class decides which translator overload is used.
     */
    private final SQLTextFragment underlyingFragment;

    /**
     * Stores the three numbers as given, with no range check here.
     */
    public SQLDateLiteral(final int year, final int month, final int day)
        {
        underlyingFragment = new ComponentLiteral(year, month, day);
        }

    public SQLDateLiteral(final Date date) throws NullPointerException
        {
        // Checked before the fragment is built, so a null date is rejected here with its own
        // message.
        if (date == null)
            {
            throw new NullPointerException("The specified date cannot be null.");
            }

        underlyingFragment = new SQLObjectLiteral(date);
        }

    @Override
    public StringBuffer appendSQLText(final StringBuffer stringBuffer, final SQLTranslator translator) throws NullPointerException
        {
        if ((stringBuffer == null) || (translator == null))
            {
            throw new NullPointerException("Neither of the specified parameters may be null.  stringBuffer=[ " + stringBuffer + " ], translator=[ " + translator + " ]");
            }

        // The null checks above matter because neither fragment class checks these arguments
        // before using them.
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

        final SQLDateLiteral other = (SQLDateLiteral)object;

        // Fragments of different classes are never equal, so a literal built from components never
        // equals one built from a java.sql.Date, even for the same day.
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
        return "class=[ " + getClass().getName() + " ], dateCall=[ " + underlyingFragment + " ]";
        }


    /**
     * Fragment for a date given as numbers; the translator, not this class, turns them into text.
     */
    private static class ComponentLiteral extends SQLLiteral implements SQLTextFragment
        {
        private int year;
        private int month;
        private int day;

        public ComponentLiteral(final int year, final int month, final int day)
            {
            this.year = year;
            this.month = month;
            this.day = day;
            }

        @Override
        public StringBuffer appendSQLText(final StringBuffer stringBuffer, final SQLTranslator translator)
            {
            stringBuffer.append(translator.dateLiteral(year, month, day));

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

            return (year == other.year) &&
                   (month == other.month) &&
                   (day == other.day);
            }

        @Override
        public int hashCode()
            {
            // XOR of the three fields, so different dates can share a hash: (1, 2, 3) and (3, 2,
            // 1) both give 0, and equals still tells them apart.
            return year ^ month ^ day;
            }

        @Override
        public String toString()
            {
            return "SQLTranslator.dateLiteral( " + year + ", " + month + ", " + day + " )";
            }
        }


    private static class SQLObjectLiteral extends SQLLiteral implements SQLTextFragment
        {
        private Date date;

        public SQLObjectLiteral(final java.sql.Date date)
            {
            // Keeps the value returned by TimeUtilities.unmodifiableSQLDate rather than the
            // caller's reference, and equality, hashing and the translator all use that stored
            // value.
            this.date = TimeUtilities.unmodifiableSQLDate(date);
            }

        @Override
        public StringBuffer appendSQLText(final StringBuffer stringBuffer, final SQLTranslator translator)
            {
            stringBuffer.append(translator.dateLiteral(date));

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

            return date.equals(other.date);
            }

        @Override
        public int hashCode()
            {
            return date.hashCode();
            }

        @Override
        public String toString()
            {
            return "SQLTranslator.dateLiteral( java.sql.Date( { " + date + " } ) )";
            }
        }
    }
