/*
 * Renders a one-argument quarter function as SQL text. The argument is kept as an SQLTextFragment,
 * and a literal String is first wrapped in a SimpleSQLTextFragment, so both constructors leave the
 * same single field. appendSQLText has the supplied SQLTranslator render the argument and then
 * pass it to its quarter call. Equality and hash depend only on the exact class and the argument.
 */
package com.norvono.core.sql.function;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.SimpleSQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;

public class SQLquarter extends SQLScalarFunction implements SQLTextFragment
{
    /**
     * Assigned once in a constructor and never null, because both constructors throw on null
     * first.
     */
    private SQLTextFragment argFragment;

    public SQLquarter(String literalArg)
        throws NullPointerException
    {
        if(literalArg == null)
            throw new NullPointerException("The specified argument may not be null.");
        argFragment = new SimpleSQLTextFragment(literalArg);
    }

    public SQLquarter(SQLTextFragment argFragment)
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
     * Appends to the caller's buffer and returns that same buffer so calls chain; on a null
     * parameter it throws before appending.
     */
    public StringBuffer appendSQLText(StringBuffer stringBuffer, SQLTranslator translator)
        throws NullPointerException
    {
        if(stringBuffer == null || translator == null)
            throw new NullPointerException("Neither of the specified parameters may be null.  stringBuffer=[ " + stringBuffer + " ], translator=[ " + translator + " ]");
        // The argument is rendered with the same translator before quarter wraps it, so nested
        // fragments use the same dialect.
        stringBuffer.append(translator.quarter(getArgument().getSQLText(translator)));
        return stringBuffer;
    }

    public boolean equals(Object o)
    {
        if(o == null)
            return false;
        if(this == o)
            return true;
        // Exact class comparison, not instanceof, so a subclass instance never equals a SQLquarter
        // and equals stays symmetric.
        if(getClass() != o.getClass())
        {
            return false;
        } else
        {
            SQLquarter lquarter = (SQLquarter)o;
            SQLTextFragment argument = getArgument();
            SQLTextFragment otherArgument = lquarter.getArgument();
            return argument == null ? otherArgument == null : argument.equals(otherArgument);
        }
    }

    public int hashCode()
    {
        SQLTextFragment argument = getArgument();
        // Consistent with equals: equal arguments give equal hashes.
        return argument != null ? argument.hashCode() : 0;
    }

    public String toString()
    {
        return "class=[ " + getClass().getName() + " ], argument=[ " + getArgument() + " ]";
    }
}
