package com.norvono.core.sql.function;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.SimpleSQLTextFragment;
import com.norvono.core.sql.translate.SQLTranslator;

/**
 * This implementation of SQLScalarFunction represents an access to an
 * SQL HOUR function (ex : EXTRACT (HOUR FROM column_expr))
 *
 */
public class SQLhour
    extends SQLScalarFunction
    implements SQLTextFragment
{
    /**
     * The <code>SQLTextFragment</code> representing the argument to the function.
     */
    private SQLTextFragment argFragment;

    /**
     * Constructor to create a SQLhour function with the specified
     * argument column expression.
     * @param arg The argument column expression to upon to which the function
     *        will be applied.
     * @exception NullPointerException thrown if the arg parameter is <code>null</code>.
     */
    public SQLhour(String arg)
        throws NullPointerException
    {
        // Rejected so argFragment is never null after construction; appendSQLText dereferences it
        // unchecked.
        if (arg == null)
        {
            throw new NullPointerException("The specified argument may not be null.");
        }
        
        // The string is wrapped so both constructors store a fragment and render the same way.
        argFragment = new SimpleSQLTextFragment(arg);
    }

    /**
     * Constructor to create a SQLhour function with the specified
     * <code>SQLTextFragment</code> argument.
     * @param argSqlText the argument to apply the function upon.
     * @exception NullPointerException thrown if the argSqlText parameter is <code>null</code>.
     */
    public SQLhour(SQLTextFragment argSqlText)
        throws NullPointerException
    {
        if (argSqlText == null)
        {
            throw new NullPointerException("The specified argument may not be null.");
        }

        // The caller's fragment is stored by reference, not copied.
        argFragment = argSqlText;
    }

    /**
     * Returns the argument to which this <code>SQLhour</code> function would be applied.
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
            // Raised before any append, so the buffer is untouched on a null parameter.
            throw new NullPointerException
                ("Neither of the specified parameters may be null.  stringBuffer=[ " + stringBuffer + " ], " +
                 "translator=[ " + sqlTranslator + " ]");
        }

        // Translate the argument if need be before applying the function.
        SQLTextFragment arg = getArgument();
        // Translating the argument first means a nested fragment is already in the target dialect
        // when hour wraps it.
        String rawSQLText = arg.getSQLText(sqlTranslator);

        // Append the translated SQL.
        stringBuffer.append(sqlTranslator.hour(rawSQLText));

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

        // Exact class match, so no subclass instance equals a SQLhour, which keeps equals
        // symmetric.
        if (getClass() != obj.getClass())
        {
            return false;
        }

        SQLhour otherSQLhour = (SQLhour)obj;

	SQLTextFragment myArg = getArgument();
	SQLTextFragment otherArg = otherSQLhour.getArgument();

	// Both-null arguments are equal, consistent with hashCode's 0 for null.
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

        // Equal objects have equal arguments and therefore equal hashes; another function class on
        // the same argument collides but fails equals.
        return (myArg == null) ? 0 : myArg.hashCode();
    }

    /**
     * Returns a string representation of this <code>SQLhour</code> object.
     * @return A string representation of this object.
     */
    public String toString()
    {
        StringBuffer strBuff = new StringBuffer();

        // The argument is printed through its own toString, or as "null" if absent.
        strBuff.append("class=[ ")
            .append(getClass().getName())
            .append(" ], ")
            .append("argument=[ ")
            .append(getArgument())
            .append(" ]");

        return strBuff.toString();
    }
}
