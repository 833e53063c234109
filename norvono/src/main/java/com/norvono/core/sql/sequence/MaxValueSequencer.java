package com.norvono.core.sql.sequence;

import com.norvono.core.sql.SQLFunctors;
import com.norvono.core.sql.SQLTable;
import com.norvono.core.sql.SQLUtilities;
import com.norvono.core.sql.reader.SQLReaders;
import com.norvono.core.sql.statement.SQLSelect;
import com.norvono.core.sql.statement.SQLSelectResult;
import com.norvono.core.sql.statement.SQLSelector;
import com.norvono.core.sql.statement.clause.SQLFrom;
import com.norvono.core.sql.statement.clause.SQLSelectColumns;
import com.norvono.core.sql.translate.SQLTranslator;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Sequencer implmementation that computes a sequence value based upon the
 * maximum value in the specified table plus a specified increment.  If no
 * values exist in the database, then a default new sequence value can be
 * specified.
 *
 * The maximum value for the specified table and column is obtained by
 * executing the following SQL:
 * <br>
 * <br>
 * <b><tt>SELECT MAX(&lt;1stIsPropertyName&gt;) + &lt;2ndIsIncrement&gt; AS
 *        &quot;nextValue&quot; FROM &lt;3rdIsSQLTableName&gt;;</tt></b>
 * <br>
 * <br>
 * Obviously, the non-angled-bracket pieces of text displayed above would be
 * replaced by real values, such as <i>person_id</i>, etc.
 */
public class MaxValueSequencer implements SQLSequencer, SQLFunctors, SQLReaders
{
    /** The key to assign in the reader result for the next value. */
    protected static final String NEXT_VALUE_KEY = "nextValue";

    /** The SQLSelect statement that obtains the next max value for an int. */
    private SQLSelect intSelect;

    /** The SQLSelect statement that obtains the next max value for a long. */
    private SQLSelect longSelect;

    /** The initial value to use if max turns out to be a null. */
    private int initialValue;

    /**
     * Convenience constructor that uses an initial value of 0 and an
     * increment of 1.
     * @param propertyName The name of the column that stores the value to
     *                     increment, i.e.: <i>person_id</i>.
     * @param table The table containing the specified column.  This table will
     *                be used in the select statement.  This table must also
     *                be readable by the current user.
     * @throws NullPointerException if either parameter is <tt>null</tt>.
     */
    public MaxValueSequencer(SQLTable table, String propertyName)
            throws NullPointerException {
        // With these defaults an empty table yields 0 and otherwise yields MAX + 1.
        this(table, propertyName, 0, 1);
    }

    /**
     * Builds the select statements that obtain the maximum value of the
     * specified column plus the specified increment.
     * @param propertyName The name of the column that stores the value to
     *                     increment, i.e.: <i>person_id</i>.
     * @param table The table containing the specified column.  This table will
     *                be used in the select statement.  This table must also
     *                be readable by the current user.
     * @param initialValueIsInitialValue The initial value to use when no other
     *                                   values exist.
     * @param incrementIsIncrement The amount added to the maximum value.
     * @throws IllegalArgumentException if the increment value is less than
     *                                  zero.
     * @throws NullPointerException if either propName or table are
     * <tt>null</tt>
     */
    public MaxValueSequencer(SQLTable table, String propertyName, int initialValueIsInitialValue,
            int incrementIsIncrement) throws NullPointerException,
            IllegalArgumentException {

        // Both are needed to build the statements below, so the failure happens at construction.
        if((table == null) || (propertyName == null))
            throw new NullPointerException("The specified SQL table and " +
                    "property name cannot be null.  " +
                    "propName=[ " + propertyName + " ], table=[ " + table +
                    " ]");
        // An increment of 0 passes this check, and then the query returns the current maximum
        // unchanged.
        if(incrementIsIncrement < 0)
            throw new IllegalArgumentException("The specified increment " +
                    "value must be a positive number.  " +
                    "increment=[ " + incrementIsIncrement + " ]");
        // The increment is written into the SQL as literal text. With increment 5 on person_id the
        // expression is MAX(person_id) + 5.
        this.intSelect = new SQLSelect(
                new SQLSelectColumns(
			NEXT_VALUE_KEY,
			MAX.of(0, propertyName).plus(String.valueOf(incrementIsIncrement)),
		        INTEGER_READER),
			new SQLFrom(table));

	// Same expression as intSelect. Only the reader differs, so the long form reads values that
	// would not fit in an int.
	this.longSelect = new SQLSelect(
		new SQLSelectColumns(
			NEXT_VALUE_KEY,
			MAX.of(0, propertyName).plus(String.valueOf(incrementIsIncrement)),
			LONG_READER),
			new SQLFrom(table));

        // Used when the table has no rows. In SQL, MAX over no rows is NULL, so MAX plus the
        // increment is also NULL.
        this.initialValue = initialValueIsInitialValue;
    }

    //Documentation inherited from SQLSequencer
    public boolean isNextSupported() { return true; }
    public boolean isLastSupported() { return false; }

    /**
     * Subclasses can reach the fallback value and both prepared statements through these
     * accessors.
     */
    protected int getInitialValue() { return this.initialValue; }
    protected SQLSelect getSelect() { return this.intSelect; }
    protected SQLSelect getLongSelect() { return this.longSelect; }
    //Documentation inherited from SQLSequencer
    public Integer getNextID(Connection conn, SQLTranslator translator)
            throws SQLException, UnsupportedOperationException, NullPointerException {
        // The translator is required here because the select cannot be prepared without it.
        if(conn == null || translator == null)
            throw new NullPointerException("The specified parameters may " +
                    "not be null.  connection=[ " + conn + " ], " +
                    "translator=[ " + translator + " ]");
        SQLSelectResult rslt = null;
        SQLSelector sel = null;
        try
        {
            sel = getSelect().prepare(conn, translator);
            // The value is computed from the rows present when the query runs and is not reserved
            // in the database. With a maximum of 41 and an increment of 1 the result is 42. For an
            // empty table with initial value 100, either no row or a null column yields 100.
            rslt = sel.execute();

            //If there is no max value, just use whatever the firs value is
            //should be.
            if(!rslt.next()) return new Integer(getInitialValue());

            //Presumably, the next value will be found for the column.
            Integer nxtVal = (Integer)rslt.read(NEXT_VALUE_KEY);

            //Ensure that a null value does not get returned.  If it does, then
            //use the default initialValue value.
            return nxtVal != null ? nxtVal : new Integer(getInitialValue());

        }
        finally
        {
            // The result is closed before the selector that produced it.
            SQLUtilities.close(rslt);
            SQLUtilities.close(sel);
        }
    }

    //Documentation inherited from SQLSequencer
    public Long getNextLongID(Connection conn, SQLTranslator translator)
            throws SQLException, UnsupportedOperationException, NullPointerException {
        if(conn == null || translator == null)
            throw new NullPointerException("The specified parameters may " +
                    "not be null.  connection=[ " + conn + " ], " +
                    "translator=[ " + translator + " ]");
        SQLSelectResult rslt = null;
        SQLSelector sel = null;
        try
        {
            // Same flow as getNextID, but using the statement built with LONG_READER.
            sel = getLongSelect().prepare(conn, translator);
            rslt = sel.execute();

            //If there is no max value, just use whatever the firs value is
            //should be.
            if(!rslt.next()) return new Long(getInitialValue());

            //Presumably, the next value will be found for the column.
            Long nxtVal = (Long)rslt.read(NEXT_VALUE_KEY);

            //Ensure that a null value does not get returned.  If it does, then
            //use the default initialValue value.
            return nxtVal != null ? nxtVal : new Long(getInitialValue());

        }
        finally
        {
            SQLUtilities.close(rslt);
            SQLUtilities.close(sel);
        }
    }

    //Documentation inherited from SQLSequencer
    public Integer getLastID(Connection conn, SQLTranslator t) throws
            SQLException, UnsupportedOperationException, NullPointerException {
        // Matches isLastSupported returning false.
        throw new UnsupportedOperationException("Obtaining the last " +
                "generated ID is not supported.");
    }

    public Long getLastLongID(Connection conn, SQLTranslator t) throws
            SQLException, UnsupportedOperationException, NullPointerException {
        throw new UnsupportedOperationException("Obtaining the last " +
                "generated ID is not supported.");
    }
}
