package com.norvono.core.sql;

import com.norvono.core.sql.translate.SQLTranslator;

import java.io.Serializable;

/**
 * This is a simple implementation of the {@link SQLTextFragment} interface that
 * represents a static block of text without any reference such as to a column.
 *
 */
public class SimpleSQLTextFragment extends AbstractSQLTextFragment implements SQLTextFragment, Serializable
{
    /**
     * Set once in the constructor, which rejects null.
     */
    private String literalText;

    //==========================================================================
    // CONSTRUCTORS
    //==========================================================================

    public SimpleSQLTextFragment(String literalText)
        throws NullPointerException
    {
        if (literalText == null)
        {
            throw new NullPointerException("The specified literal text cannot be null.");
        }

        this.literalText = literalText;
    }

    //==========================================================================
    // BASE CLASS FUNCTIONAL IMPLEMENTATION
    //==========================================================================

    public String getSQLText(SQLTranslator translator)
        throws NullPointerException
    {
        // The translator is ignored, and the literal text is returned exactly as given.
        return getLiteralText();
    }

    /**
     * Appends the SQL text for this literal text fragment to the specified
     * StringBuffer instance, presumably to build a composite value suitable
     * for evaluation at the database.
     *
     * @param buf
     *        the StringBuffer to which the formatted SQL text for this text
     *        fragment is appended.
     * @param translator
     *        the SQLTranslator instance to be used to translate any part of the
     *        SQL text that is dependent on database.  For literal text (such as
     *        quoted strings) this parameter would have no effect,  but <I>may</I>
     *        affect sub-expressions including column names.
     * @return the <CODE>buf</CODE> parameter for the sake of method chaining.
     * @throws NullPointerException
     *         if the <CODE>buf</CODE> parameter is <CODE>null</CODE>.
     *
     */
    public StringBuffer appendSQLText(StringBuffer buf, SQLTranslator translator)
        throws NullPointerException
    {
        // Checked first so a null buffer fails with a clear message rather than inside append.
        if (buf == null)
        {
            throw new NullPointerException("The specified StringBuffer cannot be null.");
        }

        String literalText = getLiteralText();
        return buf.append(literalText == null ? "" : literalText);
    }

    //==========================================================================
    // BASE CLASS ABSTRACT AND OPTIONAL METHODS
    //==========================================================================

    /**
     * Returns the literal text that is provided as the text for this fragment
     *
     * @return the static text for this text fragment
     */
    public String getLiteralText()
    {
        return this.literalText;
    }

    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }

        if (this == obj)
        {
            return true;
        }

        // Requires an exact class match, so a subclass instance is never equal to this one, which
        // keeps equals symmetric.
        if (this.getClass() != obj.getClass())
        {
            return false;
        }

        SimpleSQLTextFragment textFragment = (SimpleSQLTextFragment)obj;

        String literalText1 = this.getLiteralText();
        String literalText2 = textFragment.getLiteralText();

        // The comparison is exact and case-sensitive, so "id" and "ID" are different fragments.
        return literalText1 == null ? literalText2 == null : literalText1.equals(literalText2);
    }

    public int hashCode()
    {
        String literalText = this.getLiteralText();
        // Uses the hash of the same text that equals compares, so equal fragments give equal hash
        // codes.
        return literalText == null ? 0 : literalText.hashCode();
    }

    public String toString()
    {
        return "class=[ "  + this.getClass().getName() +
               " ], "      + "literalText=[ "        + this.getLiteralText() +
               " ]";
    }
}
