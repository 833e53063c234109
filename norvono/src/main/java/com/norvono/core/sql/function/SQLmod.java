/*
 * Renders a two-argument mod function as SQL text. Each operand is kept as an SQLTextFragment. Any
 * constructor given a literal String wraps it in a SimpleSQLTextFragment, so all four
 * String/fragment combinations leave two fragment fields that are never null. appendSQLText has
 * the supplied SQLTranslator render both operands, passes them in order to its mod call, and
 * appends the result. Equality needs the exact class and both operands in position, and the hash
 * combines them with XOR.
 */
package com.norvono.core.sql.function;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.SimpleSQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;

public class SQLmod extends SQLScalarFunction implements SQLTextFragment
{
    /**
     * First operand, passed first to the translator's mod call; set once by a constructor.
     */
    private SQLTextFragment argFragment1;
    /**
     * Second operand, passed second; like the first, it is never null once construction succeeds.
     */
    private SQLTextFragment argFragment2;

    /**
     * Both literals are checked before either is wrapped. The message prints both values so the
     * caller can see which one was null.
     */
    public SQLmod(String literalArg1, String literalArg2)
        throws NullPointerException
    {
        if(literalArg1 == null || literalArg2 == null)
            throw new NullPointerException("Neither of the specified arguments may be null.  literalArg1=[ " + literalArg1 + " ], literalArg2=[ " + literalArg2 + " ]");
        argFragment1 = new SimpleSQLTextFragment(literalArg1);
        argFragment2 = new SimpleSQLTextFragment(literalArg2);
    }

    /**
     * The literal first operand is wrapped and the fragment second operand is stored as given, so
     * a nested function can serve as the divisor side.
     */
    public SQLmod(String literalArg1, SQLTextFragment argFragment2)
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

    public SQLmod(SQLTextFragment argFragment1, String literalArg2)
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

    public SQLmod(SQLTextFragment argFragment1, SQLTextFragment argFragment2)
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
     * Appends to the caller's buffer and returns that same buffer for chaining; on a null
     * parameter it throws before appending anything.
     */
    public StringBuffer appendSQLText(StringBuffer stringBuffer, SQLTranslator translator)
        throws NullPointerException
    {
        if(stringBuffer == null || translator == null)
            throw new NullPointerException("Neither of the specified parameters may be null.  stringBuffer=[ " + stringBuffer + " ], translator=[ " + translator + " ]");
        SQLTextFragment firstArgument = getArgument1();
        SQLTextFragment secondArgument = getArgument2();
        // Java evaluates the arguments left to right, so the first operand's text is built before
        // the second's. Both then reach the translator in operand order.
        stringBuffer.append(translator.mod(firstArgument.getSQLText(translator), secondArgument.getSQLText(translator)));
        return stringBuffer;
    }

    public boolean equals(Object o)
    {
        if(o == null)
            return false;
        if(this == o)
            return true;
        // Compares exact classes, so a subclass instance never equals a SQLmod, which keeps equals
        // symmetric.
        if(getClass() != o.getClass())
            return false;
        SQLmod lmod = (SQLmod)o;
        SQLTextFragment firstArgument = getArgument1();
        SQLTextFragment otherFirstArgument = lmod.getArgument1();
        // Operands are compared by position, so mod(a, b) does not equal mod(b, a). A mismatch in
        // the first operand returns at once, and the second is not examined.
        if(firstArgument == null ? otherFirstArgument != null : !firstArgument.equals(otherFirstArgument))
            return false;
        SQLTextFragment secondArgument = getArgument2();
        SQLTextFragment otherSecondArgument = lmod.getArgument2();
        return secondArgument == null ? otherSecondArgument == null : secondArgument.equals(otherSecondArgument);
    }

    public int hashCode()
    {
        SQLTextFragment firstArgument = getArgument1();
        SQLTextFragment secondArgument = getArgument2();
        // XOR agrees with equals but ignores order: mod(a, b) and mod(b, a) get the same hash even
        // though equals tells them apart.
        return (firstArgument != null ? firstArgument.hashCode() : 0) ^ (secondArgument != null ? secondArgument.hashCode() : 0);
    }

    public String toString()
    {
        return "class=[ " + getClass().getName() + " ], argument1=[ " + getArgument1() + " ], argument2=[ " + getArgument2() + " ]";
    }
}
