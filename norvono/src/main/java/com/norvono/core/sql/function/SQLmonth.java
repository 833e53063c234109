/*
 * Renders a one-argument month function as SQL text. The argument is kept as an SQLTextFragment,
 * and a literal String is first wrapped in a SimpleSQLTextFragment, so both constructors leave the
 * same single field. appendSQLText has the supplied SQLTranslator render the argument and then
 * pass it to its month call. Equality and hash depend only on the exact class and the argument.
 */
package com.norvono.core.sql.function;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.SimpleSQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;

public class SQLmonth extends SQLScalarFunction implements SQLTextFragment
{
    /**
     * Assigned once by a constructor; both constructors throw on null first, so it is never null.
     */
    private SQLTextFragment argFragment;

    public SQLmonth(String literalArg)
        throws NullPointerException
    {
        if(literalArg == null)
            throw new NullPointerException("The specified argument may not be null.");
        argFragment = new SimpleSQLTextFragment(literalArg);
    }

    public SQLmonth(SQLTextFragment argFragment)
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
     * Returns the caller's buffer after appending, so calls can be chained; on a null parameter it
     * throws before appending.
     */
    public StringBuffer appendSQLText(StringBuffer stringBuffer, SQLTranslator translator)
        throws NullPointerException
    {
        if(stringBuffer == null || translator == null)
            throw new NullPointerException("Neither of the specified parameters may be null.  stringBuffer=[ " + stringBuffer + " ], translator=[ " + translator + " ]");
        // The argument is translated before month wraps it, so nested fragments such as another
        // function are rendered in the same dialect.
        stringBuffer.append(translator.month(getArgument().getSQLText(translator)));
        return stringBuffer;
    }

    public boolean equals(Object o)
    {
        if(o == null)
            return false;
        if(this == o)
            return true;
        // Compares exact classes rather than using instanceof, so a SQLmonth never equals an
        // instance of a subclass and equals stays symmetric.
        if(getClass() != o.getClass())
        {
            return false;
        } else
        {
            SQLmonth lmonth = (SQLmonth)o;
            SQLTextFragment argument = getArgument();
            SQLTextFragment otherArgument = lmonth.getArgument();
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
