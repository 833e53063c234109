package com.norvono.core.sql.function;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.SimpleSQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;

/**
 * This implementation of SQLScalarFunction represents an access to an
 * SQL IFNULL function (ex : "IFNULL(column_expr1, column_expr2)").
 *
 */
public class SQLifNull
    extends SQLScalarFunction
    implements SQLTextFragment
{
    /**
     * Holds a <code>SQLTextFragment</code> representing the first
     * argument of the IFNULL function.
     */
    private SQLTextFragment argFragment1;

    /**
     * Holds a <code>SQLTextFragment</code> representing the second
     * argument of the IFNULL function.
     */
    private SQLTextFragment argFragment2;
    
    /**
     * Constructor to create a SQLifNull function with the specified
     * column arguments.  This function results in SQL which check
     * <code>arg1</code> for <code>NULL</code>.  If <code>arg1</code>
     * is not <code>NULL</code>, then <code>arg1</code> is used in
     * the function, otherwise <code>arg2</code> is used in the
     * function.
     * @param arg1 The first column to evaluate for <code>NULL</code>.
     * @param arg2 The second column to use when evaluating arg1, if
     *        arg1 is <code>NULL</code>;
     * @exception NullPointerException thrown if either argument is <code>null</code>.
     */
    public SQLifNull(String arg1, String arg2)
        throws NullPointerException
    {
        // Both values are checked before either field is set, so no half-built instance escapes;
        // the message shows each value to tell which one was null.
        if (arg1 == null || arg2 == null)
        {
            throw new NullPointerException
                ("Neither of the specified arguments may be null.  " +
                 "literalArg1=[ " + arg1 + " ], literalArg2=[ " + arg2 + " ]");
        }

        // Order matters: argFragment1 is the value tested for NULL and argFragment2 the fallback,
        // so swapping them changes the meaning of the SQL.
        argFragment1 = new SimpleSQLTextFragment(arg1);
        argFragment2 = new SimpleSQLTextFragment(arg2);
    }

    /**
     * Constructor to create a SQLifNull function with the specified
     * literal argument value for the first argument and a
     * <code>SQLTextFragment</code> to be evaluated if the literal
     * argument value is <code>NULL</code>.
     * @param arg1 The literal value to check for <code>NULL</code>.
     * @param arg2 The <code>SQLTextFragment</code> representing te
     *        value to be evaluated if <code>arg1</code> is
     *        evaluates to <code>NULL</code>.
     * @exception NullPointerException thrown if either argument is <code>null</code>.
     */
    public SQLifNull(String arg1, SQLTextFragment arg2)
        throws NullPointerException
    {
        if (arg1 == null || arg2 == null)
        {
            throw new NullPointerException
                ("Neither of the specified arguments may be null.  " +
                 "literalArg1=[ " + arg1 + " ], arg2=[ " + arg2 + " ]");
        }

        // Only the first argument is wrapped; the fallback fragment is kept by reference, not
        // copied.
        argFragment1 = new SimpleSQLTextFragment(arg1);
        argFragment2 = arg2;
    }

    /**
     * Constructor to create a SQLifNull function with the specified
     * literal <code>SQLTextFragment</code> representing a column expression
     * to check for <code>NULL</code>, and a literal to use if the
     * column expression evaluates to <code>NULL</code>.
     * @param arg1 The <code>SQLTextFragment</code> to check for
     *        <code>NULL</code>.
     * @param arg2 The literal to be evaluated if <code>arg1</code>
     *        evaluates to <code>NULL</code>.
     * @exception NullPointerException thrown if either argument is <code>null</code>.
     */
    public SQLifNull(SQLTextFragment arg1, String arg2)
        throws NullPointerException
    {
        if (arg1 == null || arg2 == null)
        {
            throw new NullPointerException
                ("Neither of the specified arguments may be null.  " +
                 "arg1=[ " + arg1 + " ], literalArg2=[ " + arg2 + " ]");
        }

        // The tested fragment is kept by reference, not copied, and the literal fallback is
        // wrapped so both fields hold fragments.
        argFragment1 = arg1;
        argFragment2 = new SimpleSQLTextFragment(arg2);
    }

    /**
     * Constructor to create a SQLifNull function with the specified
     * <code>SQLTextFragment</code> representing a column expression
     * to check for <code>NULL</code>, and a <code>SQLTextFragment</code>
     * representing a column expression to use if the first column
     * expression evaluates to <code>NULL</code>.
     * @param arg1 The <code>SQLTextFragment</code> to check for
     *        <code>NULL</code>.
     * @param arg2 The <code>SQLTextFragment</code> object to
     *        be evaluated if <code>arg1</code> evaluates to
     *        <code>NULL</code>.
     * @exception NullPointerException thrown if either argument is <code>null</code>.
     */
    public SQLifNull(SQLTextFragment arg1, SQLTextFragment arg2)
        throws NullPointerException
    {
        if (arg1 == null || arg2 == null)
        {
            throw new NullPointerException
                ("Neither of the specified argumentsmay be null.  " +
                 "arg1=[ " + arg1 + " ], arg2=[ " + arg2 + " ]");
        }

        // Both fragments are stored as given, by reference; the tested-then-fallback order is
        // kept.
        argFragment1 = arg1;
        argFragment2 = arg2;
    }

    /**
     * Returns the first argument to which the
     * <code>SQLifNull</code> function would be applied.
     * @return the <code>SQLTextFragment</code> object which would be
     *         checked for <code>NULL</code>.
     */
    public SQLTextFragment getArgument1()
    {
        return argFragment1;
    }

    /**
     * Returns the second argument which would be evaluated if
     * the first argument evaluates to <code>NULL</code>.
     * @return the <code>SQLTextFragment</code> object to be evaluated
     *         instead of argument1 if argument1 evaluates to
     *         <code>NULL</code>.
     */
    public SQLTextFragment getArgument2()
    {
        return argFragment2;
    }

    /**
     * Implements the fundamental operation of a class which implements
     * the <code>SQLTextFragment</code> interface.  This code allows for
     * the capability of translating a SQL statement to another native SQL
     * dialect, or adding elements to the statement in order to do various
     * things like column-level locking.
     * @param stringBuffer the StringBuffer to which the raw SQL   
     *        text should be appended.
     * @param sqlTranslator the SQLTranslator which translates the
     *        raw SQL to the specific SQL dialect desired.
     * @return the StringBuffer to which the raw SQL text got appended.
     * @exception NullPointerException thrown if either of the method parameters
     *            are <code>null</code>.
     */
    public StringBuffer appendSQLText(StringBuffer stringBuffer, SQLTranslator sqlTranslator)
        throws NullPointerException
    {
        if (stringBuffer == null || sqlTranslator == null)
        {
            // Thrown before anything is appended, so a failed call leaves the buffer unchanged.
            throw new NullPointerException
                ("Neither of the specified parameters may be null.  stringBuffer=[ " + stringBuffer + " ], " +
                 "translator=[ " + sqlTranslator + " ]");
        }

        // Translate each of the arguments if need be before applying the function.
        SQLTextFragment arg1 = getArgument1();
        SQLTextFragment arg2 = getArgument2();
        
        // Both arguments go through the same translator before ifNull combines them, so nested
        // fragments come out in one dialect; the tested argument is rendered first.
        String rawSQLText1 = arg1.getSQLText(sqlTranslator);
        String rawSQLText2 = arg2.getSQLText(sqlTranslator);

        // Append the translated SQL.
        stringBuffer.append(sqlTranslator.ifNull(rawSQLText1, rawSQLText2));

        // The caller's own buffer is returned so appends can be chained.
        return stringBuffer;
    }

    /**
     * Returns <code>true</code> if this object is equal to the specified object.
     * If the argument <code>SQLTextFragment</code> objects of one object are equal
     * to the argument <code>SQLTextFragment</code> objects of another then the two
     * objects are considered to be equivalent.
     * @return <code>true</code> if this object is equivalent to the one specified,
     *         otherwise <code>false</code> is returned.
     */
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

        if (getClass() != obj.getClass())
        {
            return false;
        }

        // Arguments are compared position by position, so IFNULL(a, b) does not equal IFNULL(b,
        // a).
        SQLifNull otherSQLifNull = (SQLifNull)obj;

        // Make sure the first args are equal.
	SQLTextFragment myArg = getArgument1();
	SQLTextFragment otherArg = otherSQLifNull.getArgument1();

	// Null-safe comparison kept in step with hashCode, where a null argument contributes 0.
	if (myArg == null)
	{
	    if (otherArg != null)
	    {
		return false;
	    }
	}
	else if (!myArg.equals(otherArg))
	{
	    return false;
	}

        // Make sure the second args are equal.
	myArg = getArgument2();
	otherArg = otherSQLifNull.getArgument2();

	if (myArg == null)
	{
	    if (otherArg != null)
	    {
		return false;
	    }
	}
	else if (!myArg.equals(otherArg))
	{
	    return false;
	}

        // Reached only when both positions matched, null with null or equal fragments.
        return true;
    }

    /**
     * Returns the <em>hash code</em> for this object based on the argument
     * <code>SQLTextFragment</code> objects' hash codes xor'd together.
     * A <code>null</code> argument contributes 0 to the resulting value.
     * @return int value to be used as the object's hash code.
     */
    public int hashCode()
    {
        SQLTextFragment myArg1 = getArgument1();
        SQLTextFragment myArg2 = getArgument2();

        // XOR ignores order: argument hashes 6 and 3 give 6 ^ 3 = 5 either way round, so swapped
        // pairs collide while staying unequal. Two arguments with the same hash cancel to 0, since
        // x ^ x = 0.
        return ((myArg1 == null) ? 0 : myArg1.hashCode()) ^ ((myArg2 == null) ? 0 : myArg2.hashCode());
    }

    /**
     * Returns a string representation of this <code>SQLifNull</code> object.
     * @return A string representation of this object.
     */
    public String toString()
    {
        StringBuffer strBuff = new StringBuffer();

        // Each argument prints through its own toString; an absent one prints as "null".
        strBuff.append("class=[ ")
            .append(getClass().getName())
            .append(" ], ")
            .append("argument1=[ ")
            .append(getArgument1())
            .append(" ], ")
            .append("argument2=[ ")
            .append(getArgument2())
            .append(" ]");

        return strBuff.toString();
    }
}
