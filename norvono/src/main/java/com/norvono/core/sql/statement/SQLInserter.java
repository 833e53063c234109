package com.norvono.core.sql.statement;

import com.norvono.core.CoreUtilities;
import com.norvono.core.beans.BeanUtilities;
import com.norvono.core.beans.DynamicBean;
import com.norvono.core.handle.BooleanHandle;
import com.norvono.core.handle.ByteHandle;
import com.norvono.core.handle.DoubleHandle;
import com.norvono.core.handle.FloatHandle;
import com.norvono.core.handle.IntegerHandle;
import com.norvono.core.handle.LongHandle;
import com.norvono.core.handle.ObjectHandle;
import com.norvono.core.handle.ReadableHandle;
import com.norvono.core.handle.ShortHandle;
import com.norvono.core.security.UserContext;
import com.norvono.core.sql.SQLQueryEngine;
import com.norvono.core.util.logging.LogUtilities;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds one INSERT from named values. If no statement was given, every setter ignores its input
 * and execute() returns 0, but batch() still counts rows.
 */
public final class SQLInserter {

	private static final Class CLASS = SQLInserter.class;
	private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);

	private static final SortedSet EMPTY_SORTED_SET = Collections.unmodifiableSortedSet(new TreeSet());

	private SQLInsert insert = null;

	private PreparedStatement statement = null;

	private SortedMap valueMap = null;

	private int batchCount = 0;
	private boolean closed = false;

	/**
	 * Used when there is nothing to run. The value map stays null, which is safe only because
	 * every method that touches it checks that the statement is set first.
	 */
	SQLInserter(SQLInsert insert) throws NullPointerException {

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "SQLInserter(SQLInsert)");

		try {

			if (insert == null) {
				throw new NullPointerException("The specified parameter cannot be null.");
			}

			this.insert = insert;

			this.statement = null;

			this.valueMap = null;

			this.closed = false;

		} finally {

			// exit the method
			utilities.exiting(LOGGER, CLASS, "SQLInserter(SQLInsert)");
		}
	}

	/**
	 * Values are only collected here, and nothing is bound until batch() or execute() runs. The
	 * map is sorted, so its entries are visited in key order rather than insertion order.
	 */
	SQLInserter(SQLInsert insert, PreparedStatement statement) throws NullPointerException {

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "SQLInserter(SQLInsert,PreparedStatement)");

		try {

			// verify the parameters
			if ((insert == null) || (statement == null)) {
				throw new NullPointerException("None of the specified parameters may be null.  " + "insert=[ " + insert + " ], " + "statement=[ " + statement + " ]");
			}

			// store the insert
			this.insert = insert;

			// save the statement
			this.statement = statement;

			// create the value map, to simplify bind calls
			this.valueMap = new TreeMap();

			// not yet closed
			this.closed = false;

			// exit the method
		} finally {
			utilities.exiting(LOGGER, CLASS, "SQLInserter(SQLInsert,PreparedStatement)");
		}
	}

	public SQLInsert getSQLInsert() {

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "getSQLInsert()");

		try {
			return insert;

		} finally {

			// exit the method
			utilities.exiting(LOGGER, CLASS, "getSQLInsert()");
		}
	}

	public int getBatchCount() {

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "getBatchCount()");

		try {
			return batchCount;

		} finally {

			// exit the method
			utilities.exiting(LOGGER, CLASS, "getBatchCount()");
		}
	}

	public boolean isClosed() {

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "isClosed()");

		try {
			return closed;

		} finally {

			// exit the method
			utilities.exiting(LOGGER, CLASS, "isClosed()");
		}
	}

	protected void assertNotClosed() throws IllegalStateException {

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "assertNotClosed()");

		try {

			if (isClosed()) {
				throw new IllegalStateException("This instance has already been closed.");
			}

		} finally {

			// exit the method
			utilities.exiting(LOGGER, CLASS, "assertNotClosed()");
		}
	}

	/**
	 * Copies the bean's readable handles for the insert's properties only. Entries for the same
	 * names replace earlier values.
	 */
	public SQLInserter values(DynamicBean bean) throws NullPointerException, IllegalStateException {

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "values(DynamicBean)");

		try {

			// assert not closed first
			assertNotClosed();

			// verify the parameters
			if (bean == null) {
				throw new NullPointerException("The specified parameter may not be null.");
			}

			if (statement != null) {
				SortedMap readablePropertyHandles = BeanUtilities.getReadablePropertyHandles(bean, this.getSQLInsert().getPropertySet());
				this.valueMap.putAll(readablePropertyHandles);
			}

			// return this instance
			return this;

			// exit the method
		} finally {
			utilities.exiting(LOGGER, CLASS, "values(DynamicBean)");
		}
	}

	/**
	 * A null context is ignored rather than rejected, unlike the other overloads. Each user audit
	 * property gets the primary user name. It goes through values(String,Object), so audit
	 * properties outside the insert's property set are dropped.
	 */
	public SQLInserter values(UserContext context) throws NullPointerException, IllegalStateException {

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "values(UserContext)");

		try {

			// assert not closed first
			assertNotClosed();

			// verify the parameters
			if (context == null) {
				return this;
			}

			if (statement != null) {

				String userName = context.getPrimaryUserName();

				// every user audit property gets the primary user name
				Set userPropertySet = this.insert.getSQLTable().getUserAuditProperties();

				Iterator itr = userPropertySet.iterator();

				while (itr.hasNext()) {
					this.values((String) itr.next(), userName);
				}
			}

			// return this instance
			return this;

			// exit the method
		} finally {
			utilities.exiting(LOGGER, CLASS, "values(UserContext)");
		}
	}

	/**
	 * Every value must be a ReadableHandle, because batch() and execute() cast each one when
	 * logging at FINEST.
	 */
	public SQLInserter values(Map map) throws NullPointerException, IllegalStateException {

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "values(Map)");

		try {

			// assert not closed first
			assertNotClosed();

			// verify the parameters
			if (map == null) {
				throw new NullPointerException("The specified parameter may not be null.");
			}

			if (statement != null) {

				// The keys are filtered after the copy, so any key outside the insert's property
				// set is dropped again. This also applies to keys that were already in the map.
				this.valueMap.putAll(map);
				this.valueMap.keySet().retainAll(this.getSQLInsert().getPropertySet());
			}

			// return this instance
			return this;

			// exit the method
		} finally {
			utilities.exiting(LOGGER, CLASS, "values(Map)");
		}
	}

	/**
	 * Names outside the insert's property set are ignored, not reported.
	 */
	public SQLInserter values(String propertyName, ReadableHandle handle) throws NullPointerException, IllegalStateException {

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "values(String,ReadableHandle)");

		try {

			// assert not closed first
			assertNotClosed();

			// verify the parameters
			if ((propertyName == null) || (handle == null)) {
				throw new NullPointerException("Neither of the specified parameters may be null.  " + "propertyName=[ " + propertyName + " ], " + "handle=[ " + handle + " ]");
			}

			if ((this.statement != null) && (this.getSQLInsert().getPropertySet().contains(propertyName))) {
				valueMap.put(propertyName, handle);
			}

			// return this instance
			return this;

			// exit the method
		} finally {
			utilities.exiting(LOGGER, CLASS, "values(String,ReadableHandle)");
		}
	}

	/**
	 * A null value is allowed and is wrapped like any other. Only the name must be non-null.
	 */
	public SQLInserter values(String propertyName, Object value) throws NullPointerException, IllegalStateException {

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "values(String,Object)");

		try {

			// assert not closed first
			assertNotClosed();

			// verify the parameters
			if (propertyName == null) {
				throw new NullPointerException("The specified property name may not be null.");
			}

			if ((this.statement != null) && this.getSQLInsert().getPropertySet().contains(propertyName)) {
				valueMap.put(propertyName, new ObjectHandle(value));
			}

			// return this instance
			return this;

			// exit the method
		} finally {
			utilities.exiting(LOGGER, CLASS, "values(String,Object)");
		}
	}

	/**
	 * Each primitive overload wraps its value in the matching handle. It then shares the name
	 * filtering and closed check of values(String,ReadableHandle).
	 */
	public SQLInserter values(String propertyName, boolean value) throws NullPointerException, IllegalStateException {

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "values(String,boolean)");

		try {
			return this.values(propertyName, new BooleanHandle(value));

			// exit the method
		} finally {
			utilities.exiting(LOGGER, CLASS, "values(String,boolean)");
		}
	}

	public SQLInserter values(String propertyName, byte value) throws NullPointerException, IllegalStateException {

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "values(String,byte)");

		try {
			return this.values(propertyName, new ByteHandle(value));

			// exit the method
		} finally {
			utilities.exiting(LOGGER, CLASS, "values(String,byte)");
		}
	}

	public SQLInserter values(String propertyName, short value) throws NullPointerException, IllegalStateException {

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "values(String,short)");

		try {
			return this.values(propertyName, new ShortHandle(value));

			// exit the method
		} finally {
			utilities.exiting(LOGGER, CLASS, "values(String,short)");
		}
	}

	public SQLInserter values(String propertyName, int value) throws NullPointerException, IllegalStateException {

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "values(String,int)");

		try {
			return this.values(propertyName, new IntegerHandle(value));

			// exit the method
		} finally {
			utilities.exiting(LOGGER, CLASS, "values(String,int)");
		}
	}

	public SQLInserter values(String propertyName, long value) throws NullPointerException, IllegalStateException {

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "values(String,long)");

		try {
			return this.values(propertyName, new LongHandle(value));

			// exit the method
		} finally {
			utilities.exiting(LOGGER, CLASS, "values(String,long)");
		}
	}

	public SQLInserter values(String propertyName, float value) throws NullPointerException, IllegalStateException {

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "values(String,float)");

		try {
			return this.values(propertyName, new FloatHandle(value));

			// exit the method
		} finally {
			utilities.exiting(LOGGER, CLASS, "values(String,float)");
		}
	}

	public SQLInserter values(String propertyName, double value) throws NullPointerException, IllegalStateException {

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "values(String,double)");

		try {
			return this.values(propertyName, new DoubleHandle(value));

			// exit the method
		} finally {
			utilities.exiting(LOGGER, CLASS, "values(String,double)");
		}
	}

	/**
	 * Values are not cleared after a row is added. Call this between rows so that a column not set
	 * again does not carry over from the previous row.
	 */
	public SQLInserter resetValues() throws IllegalStateException {

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "resetValues()");

		try {

			// assert not closed first
			assertNotClosed();

			if (statement != null) {
				this.valueMap.clear();
			}

			// return this instance
			return this;

			// exit the method
		} finally {
			utilities.exiting(LOGGER, CLASS, "resetValues()");
		}
	}

	/**
	 * Adds the current values as one more batched row. The counter goes up even when there is no
	 * statement, so executeBatch() accepts the call.
	 */
	public SQLInserter batch() throws SQLException, IllegalStateException {

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "batch()");

		try {

			// assert not closed first
			assertNotClosed();

			if ((this.statement != null)) {
				// bind the columns
				SQLQueryEngine engine = this.getSQLInsert().getSQLTable().getSQLQueryEngine();

				if (utilities.isLoggable(LOGGER, Level.FINEST)) {

					// The capacity assumes about 50 characters per entry, e.g. 4 values start at
					// 200. The builder grows past that if needed.
					StringBuilder builder = new StringBuilder(this.valueMap.size() * 50);
					Iterator iter = this.valueMap.entrySet().iterator();
					String prefix = "";
					builder.append("INSERT BATCH VALUES: ");
					while (iter.hasNext()) {
						Map.Entry entry = (Map.Entry) iter.next();

						builder.append(prefix);
						builder.append(entry.getKey());
						builder.append("=[ ").append(((ReadableHandle) entry.getValue()).getValue()).append(" ]");

						prefix = ", ";
					}

					utilities.finest(LOGGER, builder.toString());
				}

				// Binding starts at JDBC parameter index 1 and takes the values in the map's key
				// order.
				engine.bindColumns(this.statement, 1, this.valueMap);

				// add the bound values to the batch
				this.statement.addBatch();
			}

			// increment the batch count
			batchCount++;

			// return the executor
			return this;

			// exit the method
		} finally {
			utilities.exiting(LOGGER, CLASS, "batch()");
		}
	}

	/**
	 * Binds and runs a single insert and returns the update count. It is refused while batched
	 * rows are pending, so executeBatch() must run first.
	 */
	public int execute() throws SQLException, IllegalStateException {

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "execute()");

		try {
			// assert not closed first
			assertNotClosed();

			// verify that no statements have been batched
			if (this.getBatchCount() > 0) {
				throw new IllegalStateException("Cannot bind and execute directly since there are pending " + "batched statements.  " + "batchCount=[ " + this.getBatchCount() + " ]");
			}

			if (this.statement == null) {
				return 0;

			} else {

				// bind the columns
				SQLQueryEngine engine = this.getSQLInsert().getSQLTable().getSQLQueryEngine();

				if (utilities.isLoggable(LOGGER, Level.FINEST)) {

					StringBuilder builder = new StringBuilder(this.valueMap.size() * 50);
					Iterator iter = this.valueMap.entrySet().iterator();
					String prefix = "";
					builder.append("INSERT BIND VALUES: ");
					while (iter.hasNext()) {
						Map.Entry entry = (Map.Entry) iter.next();

						builder.append(prefix);
						builder.append(entry.getKey());
						builder.append("=[ ").append(((ReadableHandle) entry.getValue()).getValue()).append(" ]");

						prefix = ", ";
					}

					utilities.finest(LOGGER, builder.toString());
				}

				engine.bindColumns(this.statement, 1, this.valueMap);

				// execute the insert statement
				return this.statement.executeUpdate();
			}

			// exit the method
		} finally {
			utilities.exiting(LOGGER, CLASS, "execute()");
		}
	}

	/**
	 * At least one batch() call is required.
	 */
	public int[] executeBatch() throws SQLException, IllegalStateException {

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "executeBatch()");

		try {
			// assert not closed first
			assertNotClosed();

			// verify that statements have been batched
			if (this.getBatchCount() == 0) {
				throw new IllegalStateException("Cannot execute the batch since there are no " + "pending batched statements.  " + "batchCount=[ " + this.getBatchCount() + " ]");
			}

			if (statement != null) {
				// reset the batch count
				this.batchCount = 0;

				// execute the batched insert statements
				return this.statement.executeBatch();
			} else {

				// reset the batch count
				this.batchCount = 0;

				// With no statement there are no results, so callers get null rather than an empty
				// array.
				return null;
			}

			// exit the method
		} finally {
			utilities.exiting(LOGGER, CLASS, "executeBatch()");
		}
	}

	/**
	 * Calling this twice does nothing. Once closed, every setter, batch and execute method throws
	 * IllegalStateException.
	 */
	public void close() throws SQLException {

		// initialize the thread variables
		LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "close()");

		try {

			// has this query been closed already?
			if (this.isClosed()) {
				return;
			}

			if (this.statement == null) {
				this.closed = true;
				return;
			}

			// close the statement
			this.statement.close();

			// remember we closed it
			this.closed = true;
			// A later isClosed() check stops any further batch() call, so the zero count here
			// cannot be raised again.
			this.batchCount = 0;

			// exit the method
		} finally {
			utilities.exiting(LOGGER, CLASS, "close()");
		}
	}
}
