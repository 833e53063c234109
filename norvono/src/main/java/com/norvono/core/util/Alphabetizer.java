/*
 * Orders objects by comparing their toString text, case-sensitively or not, with the base
 * comparator flipping the sign for descending order; the four shared constants cover each
 * combination of the two flags.
 */
package com.norvono.core.util;

import java.util.Comparator;

public class Alphabetizer extends AbstractComparator implements Comparator
{
    
    public static final Alphabetizer
                 ASCENDING_CASE = new Alphabetizer(true, true),
                DESCENDING_CASE = new Alphabetizer(true, false),
               ASCENDING_NO_CASE= new Alphabetizer(false, true),
              DESCENDING_NO_CASE= new Alphabetizer(false, false);


    private boolean caseSensitive;


    public Alphabetizer()
    {
        this(true);
    }


    public Alphabetizer(boolean caseSensitive)
    {
        this(caseSensitive, true);
    }


    public Alphabetizer(boolean caseSensitive, boolean ascending)
    {
        super(ascending);

        this.caseSensitive = caseSensitive;
    }


    public boolean isCaseSensitive()
    {
        return this.caseSensitive;
    }


    @Override
    protected final int doCompare(final Object a, final Object b)
        throws NullPointerException, ClassCastException
    {
        // getString calls toString, so a null operand throws NullPointerException; subclasses can
        // override getString to compare other text.
        final String stringA = getString(a);
        final String stringB = getString(b);

        if (isCaseSensitive())
        {
            // Case matters here: "B" (code 66) sorts before "a" (code 97), whereas
            // compareToIgnoreCase puts "a" before "B".
            return stringA.compareTo(stringB);
        }
        else
        {
            return stringA.compareToIgnoreCase(stringB);
        }
    }


    protected String getString(Object any)
        throws NullPointerException, ClassCastException
    {
        return any.toString();

    }


    @Override
    public boolean equals(Object obj)
    {
        if (!super.equals(obj)) return false;

        if (this == obj) return true;

        // super.equals has already matched class and direction, so this cast cannot fail.
        final Alphabetizer that = (Alphabetizer)obj;


        return this.isCaseSensitive() == that.isCaseSensitive();
    }


    @Override
    public int hashCode()
    {
        // The 2 or 4 sets a different bit than the base's 0 or 1 direction bit, so the four flag
        // combinations alter the hash in four different ways.
        return super.hashCode() ^ (isCaseSensitive() ? 2 : 4);
    }


    @Override
    public String toString()
    {
        final StringBuffer result = new StringBuffer();


        result.append(super.toString());



        result.append(", ").append("caseSensitive=[ ").append(isCaseSensitive()).append(" ]");


        return result.toString();
    }

}
