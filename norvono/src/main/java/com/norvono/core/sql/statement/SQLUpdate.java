package com.norvono.core.sql.statement;

import com.norvono.core.CoreUtilities;
import com.norvono.core.sql.SQLQueryEngine;
import com.norvono.core.sql.SQLTable;
import com.norvono.core.sql.statement.clause.SQLColumnsClauseable;
import com.norvono.core.sql.statement.clause.SQLCriteriaClause;
import com.norvono.core.sql.statement.clause.SQLCriteriaClauseable;
import com.norvono.core.sql.translate.SQLTranslator;
import com.norvono.core.util.logging.LogUtilities;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stores the state for an SQL UPDATE statement.  The update supports
 * only a single table to update.
 *
 */
public final class SQLUpdate
	extends AbstractSQLStatement
	implements SQLStatement, Serializable
{
	/** The CLASS field. */
	private static final Class CLASS =
		SQLUpdate.class;

	/** The LOGGER field. */
	private static final Logger LOGGER =
		CoreUtilities.getLogger(CLASS);

	/** The excludeRestricted field. */
	private boolean excludeRestricted;

	/** The propertySet field. */
	private SortedSet propertySet;

	/** The whereClause field. */
	private SQLCriteriaClause whereClause;

	/**
	 * Constructs a new <code>SQLUpdate</code> for the specified SQL
	 * table.  Restricted update properties defined for the specified
	 * SQL table will be removed from the specified columns clause.
	 *
	 * @param sqlTable the SQL table on which the update statement will
	 * 			be performed.
	 * @param columnsClause an SQL columns clause that defines the
	 * 			columns that will be updated for the specified table.
	 * @param whereClause an SQL criteria clause that defines the
	 * 			criteria by which a row or rows will be updated in the
	 * 			specified table.
	 * @throws java.lang.NullPointerException if the columns clause or
	 * 			the where clause are <code>null</code>.
	 */
	public SQLUpdate(
		SQLTable sqlTable,
		SQLColumnsClauseable columnsClause,
		SQLCriteriaClauseable whereClause)
		throws NullPointerException
	{
		// Restricted update properties are excluded by default.
		this(sqlTable, columnsClause, true, whereClause);
	}

	/**
	 * Constructs a new <code>SQLUpdate</code> for the specified SQL
	 * table, with the defined restricted update property exclusion
	 * flag.  If the flag is {@code true}, then restricted update
	 * properties defined for the specified SQL table will be removed
	 * from the specified columns clause.  If {@code false}, they are
	 * kept.  The flag is reported by
	 * {@link #isExcludingRestricted() isExcludingRestricted()}.
	 *
	 * @param sqlTable the SQL table on which the update statement will
	 * 			be performed.
	 * @param columnsClause an SQL columns clause that defines the
	 * 			columns that will be updated for the specified table.
	 * @param excludeRestricted flag indicating whether or not
	 * 			restricted properties defined for the specified SQL
	 * 			table are to be excluded from the columns clause.
	 * @param whereClause an SQL criteria clause that defines the
	 * 			criteria by which a row or rows will be updated in the
	 * 			specified table.
	 * @throws java.lang.NullPointerException if the columns clause or
	 * 			the where clause are <code>null</code>.
	 */
	public SQLUpdate(
		SQLTable sqlTable,
		SQLColumnsClauseable columnsClause,
		boolean excludeRestricted,
		SQLCriteriaClauseable whereClause)
		throws NullPointerException
	{
		// The table must be passed to the superclass first, so logging can only start after it.
		super(sqlTable);

		final LogUtilities u = LogUtilities.entering(LOGGER, CLASS, "SQLUpdate(...)");

		try {
			// A where clause is required for every update.
			if (whereClause == null) {
				// A null columns clause is not checked here; it fails with a NullPointerException
				// when its clause is read below.
				throw new NullPointerException("The specified where clause cannot be null.");
			}

			this.whereClause = whereClause.clause();

			SortedSet propertySet = columnsClause.clause().getPropertySet();

			// Copy the columns clause's properties into a new set.
			this.propertySet = new TreeSet();
			// Copying into a new set keeps the filtering below from altering the columns clause's
			// own set, and the elements must be mutually comparable.
			this.propertySet.addAll(propertySet);

			// Writable filtering and restricted removal run before implied properties are added,
			// so the implied properties added later are not filtered by either step.
			Set writeProperties = sqlTable.getWriteProperties();

			// Keep only the properties that are writable.
			this.propertySet.retainAll(writeProperties);

			// If the caller has indicated that restricted properties
			//	need to be excluded from the update, then remove
			//	those properties here.
			if (excludeRestricted) {
				Set restrictedUpdateProperties = sqlTable.getRestrictedUpdateProperties();

				this.propertySet.removeAll(restrictedUpdateProperties);
			}

			// Add properties that are implied by other properties.
			SQLQueryEngine sqlQueryEngine = sqlTable.getSQLQueryEngine();

			// This must run before the set is wrapped, because it adds to the set.
			sqlQueryEngine.populateImpliedUpdateProperties(this.propertySet);

			// From here on the set cannot be modified, so the set returned by getPropertySet
			// cannot be changed by callers.
			this.propertySet = Collections.unmodifiableSortedSet(this.propertySet);
			// The flag is stored only when construction succeeds.
			this.excludeRestricted = excludeRestricted;
		}
		finally {
			u.exiting(LOGGER, CLASS, "SQLUpdate(...)");
		}
	}

	/**
	 * Determines whether or not the SQL update has restricted update
	 * properties removed from the columns clause.
	 *
	 * @return {@code true} if restricted properties are excluded from
	 * 			the update statement; {@code false}, otherwise.
	 */
	public boolean isExcludingRestricted()
	{
		final LogUtilities u = LogUtilities.entering(LOGGER, CLASS, "isExcludingRestricted()");

		try {
			return this.excludeRestricted;
		}
		finally {
			u.exiting(LOGGER, CLASS, "isExcludingRestricted()");
		}
	}

	/**
	 * Returns the SQL table identified by the key {@code 0} for this
	 * SQL update statement.
	 *
	 * @return the SQL table identified by the key {@code 0} for this
	 * 			SQL update statement, which is the only table impacted
	 * 			by the update statement.
	 */
	public SQLTable getSQLTable()
	{
		final LogUtilities u = LogUtilities.entering(LOGGER, CLASS, "getSQLTable()");

		try {
			// Key 0 is the root table, the only table this statement updates.
			return this.getSQLTable(0);
		}
		finally {
			u.exiting(LOGGER, CLASS, "getSQLTable()");
		}
	}

	/**
	 * Returns the sorted set of properties to be updated in the backing
	 * SQL table.
	 *
	 * @return the sorted set of properties to be updated in the backing
	 * 			SQL table.
	 */
	public SortedSet getPropertySet()
	{
		final LogUtilities u = LogUtilities.entering(LOGGER, CLASS, "getPropertySet()");

		try {
			return this.propertySet;
		}
		finally {
			u.exiting(LOGGER, CLASS, "getPropertySet()");
		}
	}

	/**
	 * Returns the SQL criteria clause that limits the impact area of
	 * the SQL update statement.
	 *
	 * @return the SQL criteria clause that limits the impact area of
	 * 			the SQL update statement.
	 */
	public SQLCriteriaClause getWhereClause()
	{
		final LogUtilities u = LogUtilities.entering(LOGGER, CLASS, "getWhereClause()");

		try {
			return this.whereClause;
		}
		finally {
			u.exiting(LOGGER, CLASS, "getWhereClause()");
		}
	}

	/**
	 * Determines whether or not the root (first) table in the list can
	 * be aliased in the SQL translation of this SQL statement.
	 *
	 * @param translator the SQL translator that is being used to
	 * 			translate the SQL query into formal SQL.
	 * @return <code>true</code> if the table can be aliased; and
	 * 			<code>false</code>, otherwise.
	 * @throws java.lang.NullPointerException if the specified parameter
	 * 			is <code>null</code>.
	 */
	@Override
	public boolean isRootTableAliasAllowed(
		SQLTranslator translator)
		throws NullPointerException
	{
		final LogUtilities u = LogUtilities.entering(LOGGER, CLASS, "isRootTableAliasAllowed(...)");

		try {
			return translator.isUpdateTableAliasAllowed();
		}
		finally {
			u.exiting(LOGGER, CLASS, "isRootTableAliasAllowed(...)");
		}
	}

	/**
	 * Prepares the SQL query for execution.
	 *
	 * @param conn the database connection by which to create the
	 * 			prepared statement.
	 * @param translator the SQL translator by which to translate the
	 * 			query into SQL.
	 * @return the updater for this statement.
	 * @throws NullPointerException if either of the parameters are
	 * 			<code>null</code>.
	 * @throws SQLException if there was a problem with the SQL syntax.
	 */
	public SQLUpdater prepare(
		Connection conn,
		SQLTranslator translator)
		throws NullPointerException, SQLException
	{
		final LogUtilities u = LogUtilities.entering(LOGGER, CLASS, "prepare(...)");

		try {
			// Both arguments are checked before any SQL is built.
			if ((conn == null) || (translator == null))
				throw new NullPointerException("Neither of the specified parameters may be null.  conn=[ " + conn + " ], trans=[ " + translator + " ]");

			LinkedList collectors = new LinkedList();
			boolean rootTableAliasAllowed =
				this.isRootTableAliasAllowed(translator);
			SortedSet propertySet = this.getPropertySet();
			SQLTable sqlTable = this.getSQLTable();
			SQLQueryEngine sqlQueryEngine = sqlTable.getSQLQueryEngine();
			SQLCriteriaClause whereClause = this.getWhereClause();
			int setSize = propertySet.size();

			// Don't prepare a statement that has no properties set for
			//	update.
			if (setSize == 0) {
				// Return an updater without a prepared statement.
				return new SQLUpdater(this);
			}

			// Initial capacity: an estimated 75 characters per column,
			//	plus 2048 for the rest of the statement.
			StringBuffer sqlBuf =
				new StringBuffer(2048 + (setSize * 75));
			String rootTableAlias = null;

			if (rootTableAliasAllowed) {
				// When the translator forbids aliasing, the alias stays null, so none is appended
				// and the column updaters receive null.
				rootTableAlias = this.getTableAlias(0);
			}

			// UPDATE....
			sqlBuf.append("UPDATE ");
			sqlBuf.append(sqlTable.getTableName());

			if (rootTableAlias != null) {
				// Append the alias if it is non-null and
				//	allowed.
				sqlBuf.append(" ").append(rootTableAlias);
			}

			sqlBuf.append(" SET ");

			int updated =
				sqlQueryEngine.appendWriteUpdaters(sqlBuf,
													rootTableAlias,
													propertySet,
													translator);

			// A non-empty set can still produce no SET entries; that is rejected here instead of
			// preparing an UPDATE with an empty SET list.
			if (updated == 0) {
				throw new IllegalArgumentException("The specified property set does not contain any writable properties for the backing SQLTable.  setSize=[ " + propertySet.size() + " ], set=[ " + propertySet + " ], writeProperties=[ " + sqlTable.getWriteProperties() + " ]");
			}

			// Add the where clause.
			sqlBuf.append(" WHERE (");
			// Any collectors gathered while appending the criteria go to the updater together with
			// the statement.
			whereClause.append(sqlBuf, collectors, this, null, translator);
			sqlBuf.append(")");

			String sql = sqlBuf.toString();

			// The guard skips building the log message when FINE is disabled.
			if (u.isLoggable(LOGGER, Level.FINE)) {
				u.fine(LOGGER, "PREPARED UPDATE: " + sql);
			}

			// The statement is not closed here; it belongs to the returned updater.
			PreparedStatement prepStmt = conn.prepareStatement(sql);

			return new SQLUpdater(this, prepStmt, collectors);
		}
		finally {
			u.exiting(LOGGER, CLASS, "prepare(...)");
		}
	}
}
