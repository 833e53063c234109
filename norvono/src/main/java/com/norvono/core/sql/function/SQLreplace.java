/*
 * Renders a three-argument replace function as SQL text. Each of the three arguments is kept as an
 * SQLTextFragment. The eight constructors cover every mix of literal String and fragment; each
 * literal is wrapped in a SimpleSQLTextFragment, so every path leaves three fragment fields that
 * are never null. appendSQLText has the supplied SQLTranslator render all three in order and
 * passes them to its replace call. Equality compares the exact class and each argument by
 * position, and the hash XORs all three argument hashes.
 */
package com.norvono.core.sql.function;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.SimpleSQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;

public class SQLreplace extends SQLScalarFunction implements SQLTextFragment
{
    /**
     * First argument, passed first to the translator's replace call; assigned once in a
     * constructor.
     */
    private SQLTextFragment argFragment1;
    /**
     * Second argument, passed second; constructors reject null, so it is always set.
     */
    private SQLTextFragment argFragment2;
    /**
     * Third argument, passed last; it is never null once construction succeeds.
     */
    private SQLTextFragment argFragment3;

    /**
     * All three literals are checked together before any is wrapped. The message prints all three
     * values so the caller can see which one was null.
     */
    public SQLreplace(String literalArg1, String literalArg2, String literalArg3)
        throws NullPointerException
    {
        if(literalArg1 == null || literalArg2 == null || literalArg3 == null)
            throw new NullPointerException("None of the specified arguments may be null.  literalArg1=[ " + literalArg1 + " ], literalArg2=[ " + literalArg2 + " ], literalArg3=[ " + literalArg3 + " ]");
        argFragment1 = new SimpleSQLTextFragment(literalArg1);
        argFragment2 = new SimpleSQLTextFragment(literalArg2);
        argFragment3 = new SimpleSQLTextFragment(literalArg3);
    }

    /**
     * Only the first argument is stored as given and the other two literals are wrapped. The
     * remaining constructors follow the same pattern for each other position, giving eight
     * combinations in all.
     */
    public SQLreplace(SQLTextFragment argFragment1, String literalArg2, String literalArg3)
        throws NullPointerException
    {
        if(argFragment1 == null || literalArg2 == null || literalArg3 == null)
        {
            throw new NullPointerException("None of the specified arguments may be null.  arg1=[ " + argFragment1 + " ], literalArg2=[ " + literalArg2 + " ], literalArg3=[ " + literalArg3 + " ]");
        } else
        {
            this.argFragment1 = argFragment1;
            argFragment2 = new SimpleSQLTextFragment(literalArg2);
            argFragment3 = new SimpleSQLTextFragment(literalArg3);
            return;
        }
    }

    public SQLreplace(String literalArg1, SQLTextFragment argFragment2, String literalArg3)
        throws NullPointerException
    {
        if(literalArg1 == null || argFragment2 == null || literalArg3 == null)
        {
            throw new NullPointerException("None of the specified arguments may be null.  literalArg1=[ " + literalArg1 + " ], arg2=[ " + argFragment2 + " ], literalArg3=[ " + literalArg3 + " ]");
        } else
        {
            argFragment1 = new SimpleSQLTextFragment(literalArg1);
            this.argFragment2 = argFragment2;
            argFragment3 = new SimpleSQLTextFragment(literalArg3);
            return;
        }
    }

    public SQLreplace(String literalArg1, String literalArg2, SQLTextFragment argFragment3)
        throws NullPointerException
    {
        if(literalArg1 == null || literalArg2 == null || argFragment3 == null)
        {
            throw new NullPointerException("None of the specified arguments may be null.  literalArg1=[ " + literalArg1 + " ], literalArg2=[ " + literalArg2 + " ], literalArg3=[ " + argFragment3 + " ]");
        } else
        {
            argFragment1 = new SimpleSQLTextFragment(literalArg1);
            argFragment2 = new SimpleSQLTextFragment(literalArg2);
            this.argFragment3 = argFragment3;
            return;
        }
    }

    /**
     * Each constructor fills all three fields on success. Code elsewhere in the class can
     * therefore call methods on them without null checks.
     */
    public SQLreplace(String literalArg1, SQLTextFragment argFragment2, SQLTextFragment argFragment3)
        throws NullPointerException
    {
        if(literalArg1 == null || argFragment2 == null || argFragment3 == null)
        {
            throw new NullPointerException("None of the specified argumentsmay be null.  literalArg1=[ " + literalArg1 + " ], arg2=[ " + argFragment2 + " ], arg3=[ " + argFragment3 + " ]");
        } else
        {
            argFragment1 = new SimpleSQLTextFragment(literalArg1);
            this.argFragment2 = argFragment2;
            this.argFragment3 = argFragment3;
            return;
        }
    }

    public SQLreplace(SQLTextFragment argFragment1, String literalArg2, SQLTextFragment argFragment3)
        throws NullPointerException
    {
        if(argFragment1 == null || literalArg2 == null || argFragment3 == null)
        {
            throw new NullPointerException("None of the specified argumentsmay be null.  arg1=[ " + argFragment1 + " ], literalArg2=[ " + literalArg2 + " ], arg3=[ " + argFragment3 + " ]");
        } else
        {
            this.argFragment1 = argFragment1;
            argFragment2 = new SimpleSQLTextFragment(literalArg2);
            this.argFragment3 = argFragment3;
            return;
        }
    }

    public SQLreplace(SQLTextFragment argFragment1, SQLTextFragment argFragment2, String literalArg3)
        throws NullPointerException
    {
        if(argFragment1 == null || argFragment2 == null || literalArg3 == null)
        {
            throw new NullPointerException("None of the specified argumentsmay be null.  arg1=[ " + argFragment1 + " ], arg2=[ " + argFragment2 + " ], literalArg3=[ " + literalArg3 + " ]");
        } else
        {
            this.argFragment1 = argFragment1;
            this.argFragment2 = argFragment2;
            argFragment3 = new SimpleSQLTextFragment(literalArg3);
            return;
        }
    }

    /**
     * All-fragment form: nothing is wrapped, and each fragment is stored by reference as passed
     * in.
     */
    public SQLreplace(SQLTextFragment argFragment1, SQLTextFragment argFragment2, SQLTextFragment argFragment3)
        throws NullPointerException
    {
        if(argFragment1 == null || argFragment2 == null || argFragment3 == null)
        {
            throw new NullPointerException("None of the specified argumentsmay be null.  arg1=[ " + argFragment1 + " ], arg2=[ " + argFragment2 + " ], arg3=[ " + argFragment3 + " ]");
        } else
        {
            this.argFragment1 = argFragment1;
            this.argFragment2 = argFragment2;
            this.argFragment3 = argFragment3;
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

    public SQLTextFragment getArgument3()
    {
        return argFragment3;
    }

    /**
     * Appends to the caller's buffer and returns that same buffer for chaining; on a null
     * parameter it throws before appending.
     */
    public StringBuffer appendSQLText(StringBuffer stringBuffer, SQLTranslator translator)
        throws NullPointerException
    {
        if(stringBuffer == null || translator == null)
            throw new NullPointerException("Neither of the specified parameters may be null.  stringBuffer=[ " + stringBuffer + " ], translator=[ " + translator + " ]");
        SQLTextFragment firstArgument = getArgument1();
        SQLTextFragment secondArgument = getArgument2();
        SQLTextFragment thirdArgument = getArgument3();
        // Java evaluates the three getSQLText calls left to right, so the texts are built in
        // argument order. They reach replace in that order, and reordering the arguments changes
        // the SQL produced.
        stringBuffer.append(translator.replace(firstArgument.getSQLText(translator), secondArgument.getSQLText(translator), thirdArgument.getSQLText(translator)));
        return stringBuffer;
    }

    public boolean equals(Object o)
    {
        if(o == null)
            return false;
        if(this == o)
            return true;
        // Exact class comparison, so a subclass instance never equals a SQLreplace and equals
        // stays symmetric.
        if(getClass() != o.getClass())
            return false;
        SQLreplace lreplace = (SQLreplace)o;
        SQLTextFragment firstArgument = getArgument1();
        SQLTextFragment otherFirstArgument = lreplace.getArgument1();
        // Arguments are compared by position, and the first mismatch returns false without
        // checking later ones. For example, replace(a, b, c) and replace(a, c, b) are unequal.
        if(firstArgument == null ? otherFirstArgument != null : !firstArgument.equals(otherFirstArgument))
            return false;
        SQLTextFragment secondArgument = getArgument2();
        SQLTextFragment otherSecondArgument = lreplace.getArgument2();
        if(secondArgument == null ? otherSecondArgument != null : !secondArgument.equals(otherSecondArgument))
            return false;
        SQLTextFragment thirdArgument = getArgument3();
        SQLTextFragment otherThirdArgument = lreplace.getArgument3();
        return thirdArgument == null ? otherThirdArgument == null : thirdArgument.equals(otherThirdArgument);
    }

    public int hashCode()
    {
        SQLTextFragment firstArgument = getArgument1();
        SQLTextFragment secondArgument = getArgument2();
        SQLTextFragment thirdArgument = getArgument3();
        // XOR keeps the hash consistent with equals but ignores order and cancels equal values. If
        // the three hashes are h1, h2 and h2, the result is h1, because h2 ^ h2 is 0. Unequal
        // instances can therefore share hashes, and equals tells them apart.
        return (firstArgument != null ? firstArgument.hashCode() : 0) ^ (secondArgument != null ? secondArgument.hashCode() : 0) ^ (thirdArgument != null ? thirdArgument.hashCode() : 0);
    }

    public String toString()
    {
        // Lists the class name and all three arguments in position order, using each fragment's
        // own toString.
        return "class=[ " + getClass().getName() + " ], argument1=[ " + getArgument1() + " ], argument2=[ " + getArgument2() + " ], argument3=[ " + getArgument3() + " ]";
    }
}
