/*
 * Renders a one-argument minute function as SQL text. The argument is kept as an SQLTextFragment,
 * and a literal String is first wrapped in a SimpleSQLTextFragment, so both constructors leave the
 * same single field. appendSQLText has the supplied SQLTranslator render the argument and then
 * wrap it, so the dialect-specific text comes from the translator. Equality and hash depend only
 * on the exact class and that argument.
 */
package com.norvono.core.sql.function;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.SimpleSQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;

public class SQLminute extends SQLScalarFunction implements SQLTextFragment
{
    /**
     * Set once by a constructor and never null afterwards, because both constructors throw on null
     * before assigning.
     */
    private SQLTextFragment argFragment;

    public SQLminute(String literalArg)
        throws NullPointerException
    {
        if(literalArg == null)
            throw new NullPointerException("The specified argument may not be null.");
        argFragment = new SimpleSQLTextFragment(literalArg);
    }

    public SQLminute(SQLTextFragment argFragment)
        throws NullPointerException
    {
        if(argFragment == null)
        {
            throw new NullPointerException("The specified argument may not be null.");
        } else
        {
            this.argFragment = argFragment;
            return;
        }
    }

    public SQLTextFragment getArgument()
    {
        return argFragment;
    }

    /**
     * Appends to the caller's buffer and returns that same buffer so calls can be chained; on a
     * null parameter it throws before touching the buffer.
     */
    public StringBuffer appendSQLText(StringBuffer stringBuffer, SQLTranslator translator)
        throws NullPointerException
    {
        if(stringBuffer == null || translator == null)
            throw new NullPointerException("Neither of the specified parameters may be null.  stringBuffer=[ " + stringBuffer + " ], translator=[ " + translator + " ]");
        // The argument is rendered with the same translator first, so a nested fragment uses the
        // same dialect as the minute call around it.
        stringBuffer.append(translator.minute(getArgument().getSQLText(translator)));
        return stringBuffer;
    }

    public boolean equals(Object o)
    {
        if(o == null)
            return false;
        if(this == o)
            return true;
        // Compares exact classes, not instanceof, so a subclass instance never equals a SQLminute
        // and equals stays symmetric.
        if(getClass() != o.getClass())
        {
            return false;
        } else
        {
            SQLminute lminute = (SQLminute)o;
            SQLTextFragment argument = getArgument();
            SQLTextFragment otherArgument = lminute.getArgument();
            return argument == null ? otherArgument == null : argument.equals(otherArgument);
        }
    }

    public int hashCode()
    {
        SQLTextFragment argument = getArgument();
        // Agrees with equals: instances with equal arguments give equal hashes.
        return argument != null ? argument.hashCode() : 0;
    }

    public String toString()
    {
        return "class=[ " + getClass().getName() + " ], argument=[ " + getArgument() + " ]";
    }
}
