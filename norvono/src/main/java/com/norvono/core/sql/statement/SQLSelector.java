/*
 * Binds criteria values to a prepared SELECT and runs it, keeping one value slot per criteria
 * writer. A selector is built in one of two modes. With only a SQLSelect, criteria calls are
 * accepted but ignored, and execute returns a result built from the select alone. With a prepared
 * statement and a writer list, values are stored by index and bound in writer order each time
 * execute runs. Values persist between executions until they are replaced or reset. Once close has
 * succeeded, the criteria methods, resetCriteria and execute fail with IllegalStateException.
 */
package com.norvono.core.sql.statement;

import com.norvono.core.CoreUtilities;
import com.norvono.core.handle.BooleanHandle;
import com.norvono.core.handle.ByteHandle;
import com.norvono.core.handle.DoubleHandle;
import com.norvono.core.handle.FloatHandle;
import com.norvono.core.handle.IntegerHandle;
import com.norvono.core.handle.LongHandle;
import com.norvono.core.handle.ObjectHandle;
import com.norvono.core.handle.ReadableHandle;
import com.norvono.core.handle.ShortHandle;
import com.norvono.core.sql.writer.SQLWriter;
import com.norvono.core.util.logging.LogUtilities;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Selector for a SELECT statement.
 */
public final class SQLSelector
{
    private static final Class CLASS = SQLSelector.class;
    private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);

    private SQLSelect select;
    /**
     * Null means the selector has no statement; every method that would touch the statement or the
     * two lists checks this first, since both lists stay null in that mode.
     */
    private PreparedStatement statement;
    private boolean closed;
    /**
     * Held by reference as passed in; its order fixes the order in which execute binds values.
     */
    private List criteriaWriters;
    /**
     * Same size as criteriaWriters from construction on; slot i holds the handle for writer i, or
     * null when unset. Only set() is applied to it, so its size never changes.
     */
    private List criteriaValues;

    /**
     * Statement-less mode: leaves the statement and both lists null, so the criteria methods,
     * resetCriteria, execute and close skip all statement work.
     */
    SQLSelector(SQLSelect select)
        throws NullPointerException
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "SQLSelector(SQLSelect)");

        try
        {
            if (select == null)
            {
                throw new NullPointerException("The specified parameter may not be null.");
            }

            this.select = select;
            this.statement = null;
            this.closed = false;
            this.criteriaValues = null;
            this.criteriaWriters = null;
        }
        finally
        {
            // Exit is traced in finally, so it is logged even when the null check throws.
            utils.exiting(LOGGER, CLASS, "SQLSelector(SQLSelect)");
        }
    }

    /**
     * Prepared mode: all three arguments are required, and the writer list fixes how many criteria
     * slots exist.
     */
    SQLSelector(SQLSelect select, PreparedStatement statement, List criteriaWriters)
        throws NullPointerException
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS,
            "SQLSelector(SQLSelect,PreparedStatement,List)");

        try
        {
            if ((select == null) || (statement == null) || (criteriaWriters == null))
            {
                throw new NullPointerException("None of the specified parameters may be null.  " +
                    "select=[ " + select + " ], statement=[ " + statement +
                    " ], criteriaWriters=[ " + criteriaWriters + " ]");
            }

            this.select = select;
            this.statement = statement;
            this.closed = false;

            this.select.getWhereClause();

            this.criteriaWriters = criteriaWriters;

            // Pre-fills one null slot per writer so the criteria methods can use set() and execute
            // can walk both lists in step; e.g. three writers give [null, null, null].
            int size = this.criteriaWriters.size();
            List criteriaValues = new ArrayList(size);

            for (int i = 0; i < size; ++i)
            {
                criteriaValues.add(null);
            }

            this.criteriaValues = criteriaValues;
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "SQLSelector(SQLSelect,PreparedStatement,List)");
        }
    }

    public SQLSelect getSQLSelect()
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "getSQLSelect()");

        try
        {
            return this.select;
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "getSQLSelect()");
        }
    }

    public boolean isClosed()
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "isClosed()");

        try
        {
            return this.closed;
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "isClosed()");
        }
    }

    /**
     * Runs first in every method that changes criteria or runs the query; getSQLSelect, isClosed
     * and close do not call it, so they still work after closing.
     */
    protected void assertNotClosed()
        throws IllegalStateException
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "assertNotClosed()");

        try
        {
            if (isClosed())
            {
                throw new IllegalStateException(
                    "This instance has already been closed.");
            }
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "assertNotClosed()");
        }
    }

    /**
     * Rejects a null handle even in statement-less mode; a null Object passed to criteria(int,
     * Object) is wrapped in an ObjectHandle instead of rejected.
     */
    public SQLSelector criteria(int index, ReadableHandle value)
        throws NullPointerException, IndexOutOfBoundsException, IllegalStateException
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS,
            "criteria(int,ReadableHandle)");

        try
        {
            assertNotClosed();

            if (value == null)
            {
                throw new NullPointerException(
                    "The specified handle cannot be null.");
            }

            // Without a statement the index is not checked and the value is dropped, yet the call
            // still returns this for chaining.
            if (this.statement != null)
            {
                // Indexes here are zero-based, from 0 to the writer count minus 1; e.g. with two
                // writers, index 2 throws.
                if ((index < 0) || (index >= this.criteriaValues.size()))
                {
                    throw new IndexOutOfBoundsException(
                        "The specified index does not refer to a criteria parameter for " +
                        "this instance.  index=[ " + index + " ], parameterCount=[ " +
                        this.criteriaValues.size() + " ]");
                }

                this.criteriaValues.set(index, value);
            }

            return this;
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "criteria(int,ReadableHandle)");
        }
    }

    public SQLSelector criteria(int index, Object value)
        throws IndexOutOfBoundsException, IllegalStateException
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "criteria(int,Object)");

        try
        {
            assertNotClosed();

            if (this.statement != null)
            {
                if ((index < 0) || (index >= this.criteriaValues.size()))
                {
                    throw new IndexOutOfBoundsException(
                        "The specified index does not refer to a criteria parameter for " +
                        "this instance.  index=[ " + index + " ], p    " +
                        "arameterCount=[ " + this.criteriaValues.size() + " ]");
                }

                // Wrapping lets execute treat every slot as a ReadableHandle; null is wrapped, not
                // rejected.
                this.criteriaValues.set(index, new ObjectHandle(value));
            }

            return this;
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "criteria(int,Object)");
        }
    }

    /**
     * Each primitive overload wraps its value in a handle and delegates to another criteria
     * overload, so the closed, mode and index checks happen there.
     */
    public SQLSelector criteria(int index, boolean value)
        throws IndexOutOfBoundsException, IllegalStateException
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "criteria(int,boolean)");

        try
        {
            return criteria(index, new BooleanHandle(value));
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "criteria(int,boolean)");
        }
    }

    public SQLSelector criteria(int index, byte value)
        throws IndexOutOfBoundsException, IllegalStateException
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "criteria(int,byte)");

        try
        {
            return criteria(index, new ByteHandle(value));
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "criteria(int,byte)");
        }
    }

    public SQLSelector criteria(int index, short value)
        throws IndexOutOfBoundsException, IllegalStateException
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "criteria(int,short)");

        try
        {
            return criteria(index, new ShortHandle(value));
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "criteria(int,short)");
        }
    }

    public SQLSelector criteria(int index, int value)
        throws IndexOutOfBoundsException, IllegalStateException
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "criteria(int,int)");

        try
        {
            return criteria(index, new IntegerHandle(value));
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "criteria(int,int)");
        }
    }

    public SQLSelector criteria(int index, long value)
        throws IndexOutOfBoundsException, IllegalStateException
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "criteria(int,long)");

        try
        {
            return criteria(index, new LongHandle(value));
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "criteria(int,long)");
        }
    }

    public SQLSelector criteria(int index, float value)
        throws IndexOutOfBoundsException, IllegalStateException
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "criteria(int,float)");

        try
        {
            return criteria(index, new FloatHandle(value));
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "criteria(int,float)");
        }
    }

    public SQLSelector criteria(int index, double value)
        throws IndexOutOfBoundsException, IllegalStateException
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "criteria(int,double)");

        try
        {
            return criteria(index, new DoubleHandle(value));
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "criteria(int,double)");
        }
    }

    /**
     * Clears values in place with ListIterator.set so the list keeps one slot per writer; the next
     * execute passes null for every slot that is not set again.
     */
    public SQLSelector resetCriteria()
        throws IllegalStateException
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "resetCriteria()");

        try
        {
            assertNotClosed();

            if (this.statement != null)
            {
                for (ListIterator iterator = this.criteriaValues.listIterator();
                         iterator.hasNext();)
                {
                    iterator.next();
                    iterator.set(null);
                }
            }

            return this;
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "resetCriteria()");
        }
    }

    public SQLSelectResult execute()
        throws SQLException, IllegalStateException
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "execute()");

        try
        {
            assertNotClosed();

            // JDBC parameter positions start at 1, unlike the zero-based criteria indexes.
            int criteriaPosition = 1;

            if (this.statement != null)
            {
                // Both iterators advance together; only writers.hasNext() is tested because the
                // two lists always have the same size.
                for (Iterator writers = this.criteriaWriters.iterator(),
                         values = this.criteriaValues.iterator(); writers.hasNext();)
                {
                    SQLWriter writer = (SQLWriter)writers.next();
                    ReadableHandle value = (ReadableHandle)values.next();

                    if (utils.isLoggable(LOGGER, Level.FINEST))
                    {
                        utils.finest(LOGGER, "SELECT BIND CRITERIA (" +
                            criteriaPosition + "): " + ((value == null) ? null : value.getValue()));
                    }

                    // The returned position is where the next writer starts binding, so one writer
                    // may fill more than one placeholder; e.g. if the first writer returns 3, the
                    // second binds from 3. An unset slot is passed as null.
                    criteriaPosition = writer.sqlWrite(value, criteriaPosition,
                        this.statement);
                }

                // The statement stays open after the query, so execute can run again with new
                // criteria until close.
                ResultSet resultSet = this.statement.executeQuery();

                return new SQLSelectResult(this.select, resultSet);
            }

            // Statement-less mode returns a result built from the select alone, without a
            // ResultSet.
            return new SQLSelectResult(this.select);
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "execute()");
        }
    }

    public void close()
        throws SQLException
    {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "close()");

        try
        {
            // Repeated calls return at once without touching the statement again.
            if (isClosed())
            {
                return;
            }
            else if (this.statement == null)
            {
                this.closed = true;
                return;
            }

            // If this throws, closed stays false, so a later close tries again and the criteria
            // methods remain usable.
            this.statement.close();

            this.closed = true;
        }
        finally
        {
            utils.exiting(LOGGER, CLASS, "close()");
        }
    }
}
