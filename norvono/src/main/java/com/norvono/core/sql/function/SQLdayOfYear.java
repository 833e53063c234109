package com.norvono.core.sql.function;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.SimpleSQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;

/**
 * This implementation of SQLScalarFunction represents an access to an
 * SQL DAYOFYEAR function.
 *
 */
public class SQLdayOfYear
    extends SQLScalarFunction
    implements SQLTextFragment
{
    /**
     * The <code>SQLTextFragment</code> representing the argument to the function.
     */
    private SQLTextFragment argFragment;

    /**
     * Constructor to create a SQLdayOfYear function with the specified
     * argument column expression.
     * @param arg The argument column expression to upon to which the function
     *        will be applied.
     * @exception NullPointerException thrown if the arg parameter is <code>null</code>.
     */
    public SQLdayOfYear(String arg)
        throws NullPointerException
    {
        // Rejected so argFragment is never null once constructed; appendSQLText dereferences it
        // directly.
        if (arg == null)
        {
            throw new NullPointerException("The specified argument may not be null.");
        }
        
        // The string is wrapped in a fragment so both constructors leave the field in the same
        // form for rendering.
        argFragment = new SimpleSQLTextFragment(arg);
    }

    /**
     * Constructor to create a SQLdayOfYear function with the specified
     * <code>SQLTextFragment</code> argument.
     * @param argSqlText the argument to apply the function upon.
     * @exception NullPointerException thrown if the argSqlText parameter is <code>null</code>.
     */
    public SQLdayOfYear(SQLTextFragment argSqlText)
        throws NullPointerException
    {
        if (argSqlText == null)
        {
            throw new NullPointerException("The specified argument may not be null.");
        }

        // The supplied fragment is stored by reference, not copied.
        argFragment = argSqlText;
    }

    /**
     * Returns the argument to which this <code>SQLdayOfYear</code> function would be applied.
     * @return the <code>SQLTextFragment</code> argument the function which would be applied.
     */
    public SQLTextFragment getArgument()
    {
        return argFragment;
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
            // Raised before any append, so the buffer is untouched when a parameter is null.
            throw new NullPointerException
                ("Neither of the specified parameters may be null.  stringBuffer=[ " + stringBuffer + " ], " +
                 "translator=[ " + sqlTranslator + " ]");
        }

        // Translate the argument if need be before applying the function.
        SQLTextFragment arg = getArgument();
        // Translating the argument first lets a nested fragment come out in the target dialect
        // before dayOfYear wraps it.
        String rawSQLText = arg.getSQLText(sqlTranslator);

        // Append the translated SQL.
        stringBuffer.append(sqlTranslator.dayOfYear(rawSQLText));

        return stringBuffer;
    }

    /**
     * Returns <code>true</code> if this object is equal to the specified object.
     * If the argument <code>SQLTextFragment</code> of one object is equal to the argument
     * <code>SQLTextFragment</code> of another then the two objects are considered to be
     * equivalent.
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

        // Exact class match, so a subclass instance is never equal to a SQLdayOfYear and equals
        // stays symmetric.
        if (getClass() != obj.getClass())
        {
            return false;
        }

        SQLdayOfYear otherSQLdayOfYear = (SQLdayOfYear)obj;

	SQLTextFragment myArg = getArgument();
	SQLTextFragment otherArg = otherSQLdayOfYear.getArgument();

	// Both-null arguments are treated as equal, consistent with hashCode mapping null to 0.
	if (myArg == null)
	{
	    return otherArg == null;
	}

	return myArg.equals(otherArg);
    }

    /**
     * Returns the <em>hash code</em> for this object based on the argument
     * <code>SQLTextFragment</code>'s hash code.
     * @return int value to be used as the object's hash code.
     */
    public int hashCode()
    {
        SQLTextFragment myArg = getArgument();

        // Equal objects share equal arguments and so equal hashes; a different function over the
        // same argument collides but is not equal.
        return (myArg == null) ? 0 : myArg.hashCode();
    }

    /**
     * Returns a string representation of this <code>SQLdayOfYear</code> object.
     * @return A string representation of this object.
     */
    public String toString()
    {
        StringBuffer strBuff = new StringBuffer();

        // The argument's own toString is used; an absent argument prints as "null".
        strBuff.append("class=[ ")
            .append(getClass().getName())
            .append(" ], ")
            .append("argument=[ ")
            .append(getArgument())
            .append(" ]");

        return strBuff.toString();
    }
}
