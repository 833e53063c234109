/*
 * Renders a two-argument power function as SQL text, with a base first and an exponent second.
 * Each operand is kept as an SQLTextFragment. A literal String given to any of the four
 * constructors is wrapped in a SimpleSQLTextFragment, so every combination leaves two fragment
 * fields that are never null. appendSQLText has the supplied SQLTranslator render both operands,
 * hands them in order to its power call, and appends the result. Equality needs the exact class
 * and both operands in position, and the hash XORs the two.
 */
package com.norvono.core.sql.function;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.SimpleSQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;

public class SQLpower extends SQLScalarFunction implements SQLTextFragment
{
    /**
     * Operand passed first to the translator's power call; assigned once in a constructor.
     */
    private SQLTextFragment argFragment1;
    /**
     * Operand passed second; constructors reject null, so it is always set.
     */
    private SQLTextFragment argFragment2;

    /**
     * Both literals are checked before wrapping, and the exception message shows both values,
     * which makes the null one easy to spot.
     */
    public SQLpower(String literalArg1, String literalArg2)
        throws NullPointerException
    {
        if(literalArg1 == null || literalArg2 == null)
            throw new NullPointerException("Neither of the specified arguments may be null.  literalArg1=[ " + literalArg1 + " ], literalArg2=[ " + literalArg2 + " ]");
        argFragment1 = new SimpleSQLTextFragment(literalArg1);
        argFragment2 = new SimpleSQLTextFragment(literalArg2);
    }

    public SQLpower(String literalArg1, SQLTextFragment argFragment2)
        throws NullPointerException
    {
        if(literalArg1 == null || argFragment2 == null)
        {
            throw new NullPointerException("Neither of the specified arguments may be null.  literalArg1=[ " + literalArg1 + " ], arg2=[ " + argFragment2 + " ]");
        } else
        {
            argFragment1 = new SimpleSQLTextFragment(literalArg1);
            this.argFragment2 = argFragment2;
            return;
        }
    }

    /**
     * The fragment first operand is stored as given and the literal second one is wrapped, so a
     * computed expression can be raised to a literal.
     */
    public SQLpower(SQLTextFragment argFragment1, String literalArg2)
        throws NullPointerException
    {
        if(argFragment1 == null || literalArg2 == null)
        {
            throw new NullPointerException("Neither of the specified arguments may be null.  arg1=[ " + argFragment1 + " ], literalArg2=[ " + literalArg2 + " ]");
        } else
        {
            this.argFragment1 = argFragment1;
            argFragment2 = new SimpleSQLTextFragment(literalArg2);
            return;
        }
    }

    public SQLpower(SQLTextFragment argFragment1, SQLTextFragment argFragment2)
        throws NullPointerException
    {
        if(argFragment1 == null || argFragment2 == null)
        {
            throw new NullPointerException("Neither of the specified argumentsmay be null.  arg1=[ " + argFragment1 + " ], arg2=[ " + argFragment2 + " ]");
        } else
        {
            this.argFragment1 = argFragment1;
            this.argFragment2 = argFragment2;
            return;
        }
    }

    public SQLTextFragment getArgument1()
    {
        return argFragment1;
    }

    public SQLTextFragment getArgument2()
    {
        return argFragment2;
    }

    /**
     * Appends to the caller's buffer and returns it for chaining; on a null parameter it throws
     * before appending.
     */
    public StringBuffer appendSQLText(StringBuffer stringBuffer, SQLTranslator translator)
        throws NullPointerException
    {
        if(stringBuffer == null || translator == null)
            throw new NullPointerException("Neither of the specified parameters may be null.  stringBuffer=[ " + stringBuffer + " ], translator=[ " + translator + " ]");
        SQLTextFragment firstArgument = getArgument1();
        SQLTextFragment secondArgument = getArgument2();
        // Arguments are evaluated left to right, so the first operand's text is produced before
        // the second's. They reach power in the same order, and swapping them would change the
        // SQL.
        stringBuffer.append(translator.power(firstArgument.getSQLText(translator), secondArgument.getSQLText(translator)));
        return stringBuffer;
    }

    public boolean equals(Object o)
    {
        if(o == null)
            return false;
        if(this == o)
            return true;
        // Exact class comparison, so a subclass instance never equals a SQLpower.
        if(getClass() != o.getClass())
            return false;
        SQLpower lpower = (SQLpower)o;
        SQLTextFragment firstArgument = getArgument1();
        SQLTextFragment otherFirstArgument = lpower.getArgument1();
        // Operands are compared by position, so power(2, 3) does not equal power(3, 2). A
        // first-operand mismatch returns without checking the second.
        if(firstArgument == null ? otherFirstArgument != null : !firstArgument.equals(otherFirstArgument))
            return false;
        SQLTextFragment secondArgument = getArgument2();
        SQLTextFragment otherSecondArgument = lpower.getArgument2();
        return secondArgument == null ? otherSecondArgument == null : secondArgument.equals(otherSecondArgument);
    }

    public int hashCode()
    {
        SQLTextFragment firstArgument = getArgument1();
        SQLTextFragment secondArgument = getArgument2();
        // XOR matches equals but is order-blind: power(2, 3) and power(3, 2) share a hash even
        // though they are unequal.
        return (firstArgument != null ? firstArgument.hashCode() : 0) ^ (secondArgument != null ? secondArgument.hashCode() : 0);
    }

    public String toString()
    {
        return "class=[ " + getClass().getName() + " ], argument1=[ " + getArgument1() + " ], argument2=[ " + getArgument2() + " ]";
    }
}
