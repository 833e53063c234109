package com.norvono.core.sql.statement;

import com.norvono.core.CoreUtilities;
import com.norvono.core.sql.SQLJoinType;
import com.norvono.core.sql.SQLTable;
import com.norvono.core.sql.reader.SQLReader;
import com.norvono.core.sql.statement.clause.SQLCriteriaClause;
import com.norvono.core.sql.statement.clause.SQLCriteriaClauseable;
import com.norvono.core.sql.statement.clause.SQLFromClause;
import com.norvono.core.sql.statement.clause.SQLFromClauseable;
import com.norvono.core.sql.statement.clause.SQLOrderByClause;
import com.norvono.core.sql.statement.clause.SQLOrderByClauseable;
import com.norvono.core.sql.statement.clause.SQLSelectColumnsClause;
import com.norvono.core.sql.statement.clause.SQLSelectColumnsClauseable;
import com.norvono.core.sql.translate.SQLTranslator;
import com.norvono.core.util.logging.LogUtilities;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A Select Statement for executing a SQL SELECT statement on a database table.
 */

public final class SQLSelect extends AbstractSQLStatement
			     implements SQLStatement,
			                Serializable
{
	//------------------------------------------------------------------------

	/**
	 * The Class object of this class.
	 */
	private static final Class CLASS = SQLSelect.class;

	/**
	 * The logger for this class.
	 */
	private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);


	/**
	 * Wether or not to make this a SELECT DISTINCT query.
	 */
	private boolean distinct;

	/**
	 * A sorted map of the columns in this query organized by SQLPropertyKeys.
	 */
	private SortedMap propertyMap;

	/**
	 * The FROM clause for this query.
	 */
	private SQLFromClause fromClause;

	/**
	 * The WHERE clause for this query or null if none.
	 */
	private SQLCriteriaClause whereClause;

	/**
	 * The ORDER BY clause for this query or null if none.
	 */
	private SQLOrderByClause orderByClause;

	/**
	 * A map of the SQLPropertyKeys to their respective column indexes in the
	 * SQL statement.
	 */
	private Map keyIndexMap;

	/**
	 * A map of the property names and their respective first SQLPropertyKey.
	 */
	private Map nameKeyMap;

	//------------------------------------------------------------------------
	/**
	 * Creates a SQL Select Statement.
	 *
	 * @param columnsClauseable A clause which specifies the columns to select.
	 * @param fromClauseable A clause which specifies which tables to include.
	 *
	 * @throws NullPointerException If the specified clauseable is null.
	 */

	public SQLSelect(
		SQLSelectColumnsClauseable columnsClauseable,
		SQLFromClauseable fromClauseable)
		throws NullPointerException
	{
		this(false, columnsClauseable, fromClauseable,
		     (SQLCriteriaClauseable) null,
		     (SQLOrderByClauseable) null);
	}
	//------------------------------------------------------------------------
	/**
	 * Creates a SQL Select Statement.
	 *
	 * @param distinct If true, this will only select distinct records.
	 * @param columnsClauseable A clause which specifies the columns to select.
	 * @param fromClauseable A clause which specifies which tables to include.
	 *
	 * @throws NullPointerException If the specified clauseable is null.
	 */

	public SQLSelect(
		boolean distinct,
		SQLSelectColumnsClauseable columnsClauseable,
		SQLFromClauseable fromClauseable)
		throws NullPointerException
	{
		this(distinct, columnsClauseable, fromClauseable,
		     (SQLCriteriaClauseable) null,
		     (SQLOrderByClauseable) null);
	}
	//------------------------------------------------------------------------
	/**
	 * Creates a SQL Select Statement.
	 *
	 * @param columnsClauseable A clause which specifies the columns to select.
	 * @param fromClauseable A clause which specifies which tables to include.
	 * @param whereClauseable A clause which specifies the criteria for this
	 *                         selection.
	 *
	 * @throws NullPointerException If the specified columns or from clauseable
	 *                               is null.
	 */

	public SQLSelect(
		SQLSelectColumnsClauseable columnsClauseable,
		SQLFromClauseable fromClauseable,
		SQLCriteriaClauseable whereClauseable)
		throws NullPointerException
	{
		this(false, columnsClauseable, fromClauseable,
		     whereClauseable, (SQLOrderByClauseable) null);
	}
	//------------------------------------------------------------------------
	/**
	 * Creates a SQL Select Statement.
	 *
	 * @param distinct If true, this will only select distinct records.
	 * @param columnsClauseable A clause which specifies the columns to select.
	 * @param fromClauseable A clause which specifies which tables to include.
	 * @param whereClauseable A clause which specifies the criteria for this
	 *                         selection.
	 *
	 * @throws NullPointerException If the specified columns or from clauseable
	 *                               is null.
	 */

	public SQLSelect(
		boolean distinct,
		SQLSelectColumnsClauseable columnsClauseable,
		SQLFromClauseable fromClauseable,
		SQLCriteriaClauseable whereClauseable)
		throws NullPointerException
	{
		this(distinct, columnsClauseable, fromClauseable,
		     whereClauseable, (SQLOrderByClauseable) null);
	}
	//------------------------------------------------------------------------
	/**
	 * Creates a SQL Select Statement.
	 *
	 * @param columnsClauseable A clause which specifies the columns to select.
	 * @param fromClauseable A clause which specifies which tables to include.
	 * @param orderByClauseable A clause which specifies the order by that this
	 *                          statement should produce.
	 *
	 * @throws NullPointerException If the specified columns or from clauseable
	 *                               is null.
	 */

	public SQLSelect(
		SQLSelectColumnsClauseable columnsClauseable,
		SQLFromClauseable fromClauseable,
		SQLOrderByClauseable orderByClauseable)
		throws NullPointerException
	{
		this(false, columnsClauseable, fromClauseable,
		     (SQLCriteriaClauseable) null, orderByClauseable);
	}
	//------------------------------------------------------------------------
	/**
	 * Creates a SQL Select Statement.
	 *
	 * @param distinct If true, this will only select distinct records.
	 * @param columnsClauseable A clause which specifies the columns to select.
	 * @param fromClauseable A clause which specifies which tables to include.
	 * @param orderByClauseable A clause which specifies the order by that this
	 *                          statement should produce.
	 *
	 * @throws NullPointerException If the specified columns or from clauseable
	 *                               is null.
	 */

	public SQLSelect(
		boolean distinct,
		SQLSelectColumnsClauseable columnsClauseable,
		SQLFromClauseable fromClauseable,
		SQLOrderByClauseable orderByClauseable)
		throws NullPointerException
	{
		this(distinct, columnsClauseable, fromClauseable,
		     (SQLCriteriaClauseable) null, orderByClauseable);
	}
	//------------------------------------------------------------------------
	/**
	 * Creates a SQL Select Statement.
	 *
	 * @param columnsClauseable A clause which specifies the columns to select.
	 * @param fromClauseable A clause which specifies which tables to include.
	 * @param whereClauseable A clause which specifies the criteria for this
	 *                         selection.
	 * @param orderByClauseable A clause which specifies the order by that this
	 *                          statement should produce.
	 *
	 * @throws NullPointerException If the specified columns or from clauseable
	 *                               is null.
	 */

	public SQLSelect(
		SQLSelectColumnsClauseable columnsClauseable,
		SQLFromClauseable fromClauseable,
		SQLCriteriaClauseable whereClauseable,
		SQLOrderByClauseable orderByClauseable)
		throws NullPointerException
	{
		this(false, columnsClauseable, fromClauseable,
		     whereClauseable, orderByClauseable);
	}
	//------------------------------------------------------------------------
	/**
	 * Creates a SQL Select Statement.
	 *
	 * @param distinct If true, this will only select distinct records.
	 * @param columnsClauseable A clause which specifies the columns to select.
	 * @param fromClauseable A clause which specifies which tables to include.
	 * @param whereClauseable A clause which specifies the criteria for this
	 *                         selection.
	 * @param orderByClauseable A clause which specifies the order by that this
	 *                          statement should produce.
	 *
	 * @throws NullPointerException If the specified columns or from clauseable
	 *                               is null.
	 */

	public SQLSelect(
		boolean distinct,
		SQLSelectColumnsClauseable columnsClauseable,
		SQLFromClauseable fromClauseable,
		SQLCriteriaClauseable whereClauseable,
		SQLOrderByClauseable orderByClauseable)
		throws NullPointerException
	{
		LogUtilities lu = LogUtilities.entering(LOGGER, CLASS, "SQLSelect(...)");

		try
		{
			this.distinct = distinct;
			whereClause = (whereClauseable == null) ?
			              null : whereClauseable.clause();
			orderByClause = (orderByClauseable == null) ?
					null : orderByClauseable.clause();

			// A null columns or FROM clauseable throws NullPointerException on these calls. WHERE
			// and ORDER BY may be null and are then left out of the SQL.
			fromClause = fromClauseable.clause();

			SQLSelectColumnsClause clause = columnsClauseable.clause();

			propertyMap = getPropertiesForTables(fromClause, clause);
			// The getters return this map directly, so the wrapper keeps callers from changing it.
			// The same applies to the two index maps below.
			propertyMap = Collections.unmodifiableSortedMap(propertyMap);

			List tableList = fromClause.getTableList();

			// The FROM tables are registered first. Subqueries are then taken from each join ON
			// clause and from the WHERE clause.
			addNewTables(tableList);

			List joinOnClauseList = fromClause.getJoinOnClauseList();

			if (joinOnClauseList != null)
			{
				for (SQLCriteriaClause joinOnClause : ((List<SQLCriteriaClause>) joinOnClauseList))
				{
					addNewSubQueries(joinOnClause.getSubQueries());
				}
			}

			if (whereClause != null) addNewSubQueries(whereClause.getSubQueries());

			// Column indexes start at 1, as JDBC result columns do, and each property advances the
			// counter by its reader's column count, because one property can span several columns.
			// For example, readers with 1, 2 and 1 columns get indexes 1, 2 and 4. These indexes
			// hold only while prepare() writes the SELECT list in this same map order, with the
			// same number of columns for each property.
			int column = 1;
			keyIndexMap = new HashMap();
			nameKeyMap = new HashMap();

			// The map's comparator puts String keys first. That matches prepare(), which writes
			// the expression columns before the table columns, so index order and column order
			// agree.
			for (Map.Entry entry : ((Set<Map.Entry>) propertyMap.entrySet()))
			{
				Object propertyKey = entry.getKey();
				Object val = entry.getValue();
				String propName = null;
				SQLReader sqlReader = null;
				SQLPropertyKey key = null;

				// Only an exact String key is an expression column, and its reader comes from its
				// SQLReadColumnExpression. Any other key is a SQLPropertyKey, and its reader comes
				// from the table it indexes.
				if (propertyKey.getClass() == String.class)
				{
					propName = (String) propertyKey;
					sqlReader = ((SQLReadColumnExpression) val).getSQLReader();
				}
				else
				{
					key = (SQLPropertyKey) propertyKey;
					propName = key.getPropertyName();
					sqlReader = ((SQLTable)
						tableList.get(key.getTableIndex())).getSQLReader(propName);
				}

				Integer colIndex = new Integer(column);

				// The first key seen for a name wins and is never replaced. A String key stores
				// null here, so if an expression name sorts ahead of a table property with the
				// same name, getFirstPropertyKey returns null for that name.
				if (!nameKeyMap.containsKey(propName)) nameKeyMap.put(propName, key);

				keyIndexMap.put(propertyKey, colIndex);
				column += sqlReader.getColumnCount();
			}

			keyIndexMap = Collections.unmodifiableMap(keyIndexMap);
			nameKeyMap = Collections.unmodifiableMap(nameKeyMap);
		}
		finally { lu.exiting(LOGGER, CLASS, "SQLSelect(...)"); }
	}
	//------------------------------------------------------------------------
	/**
	 * Returns a new SortedMap of the specified properties which contains only
	 * the properties for tables which comprise the SQLFromClause.
	 *
	 * @throws IndexOutOfBoundsException If any portion of the specified
	 *                                    propertyMap is out of bounds.
	 */

	private static SortedMap getPropertiesForTables(
		SQLFromClause from,
		SQLSelectColumnsClause clause)
		throws IndexOutOfBoundsException
	{
		LogUtilities lu = LogUtilities.entering(LOGGER, CLASS,
			"getPropertiesForTables(...)");

		try
		{
			// String keys are always kept. A SQLPropertyKey is kept only if its table lists the
			// property among its read properties; otherwise it is dropped without any error.
			SortedMap propertyMap = clause.getPropertyMap();

			SQLPropertyComparator comp =
				SQLPropertyComparator.ASCENDING_STRINGS_FIRST;
			// The copy uses ASCENDING_STRINGS_FIRST whatever the clause map's own ordering was.
			// The constructor and prepare() both rely on this order.
			SortedMap map = new TreeMap(comp);
			List tableList = from.getTableList();
			int size = tableList.size();
			List keyList = new ArrayList(size);

			for (Map.Entry entry : ((Set<Map.Entry>) propertyMap.entrySet()))
			{
				Object key = entry.getKey();
				Object val = entry.getValue();

				if (key.getClass() == String.class)
				{
					map.put(key, val);
				}
				else
				{
					SQLPropertyKey spKey = (SQLPropertyKey) key;
					int index = spKey.getTableIndex();
					// An index at or past the table count fails here with the key in the message.
					// A negative index fails instead in tableList.get.
					if (index >= size)
					{
						throw new IndexOutOfBoundsException(
							"The table index for at least one of the specified "
							+ "properties is not valid.  tableIndex=[ " + index
							+ " ], propertyKey=[ " + spKey + " ]"
						);
					}

					SQLTable table = (SQLTable) tableList.get(index);
					if (!table.getReadProperties().contains(
						spKey.getPropertyName()))
					{
						continue;
					}
					map.put(spKey, val);
				}
			}

			return map;
		}
		finally { lu.exiting(LOGGER, CLASS, "getPropertiesForTables(...)"); }
	}
	//------------------------------------------------------------------------
	/**
	 * Returns a sorted map of the properties this statement will return as an
	 * unmodifiable collection.  This collection contains a map of
	 * SQLPropertyKey keys to SQLReadColumnExpression objects.
	 */

	public SortedMap getPropertyMap()
	{
		LogUtilities lu = LogUtilities.entering(LOGGER, CLASS,
			"getPropertyMap()");

		try { return propertyMap; }
		finally { lu.exiting(LOGGER, CLASS, "getPropertyMap()"); }
	}
	//------------------------------------------------------------------------
	/**
	 * Returns the SQLFromClause used when constructing the FROM clause of the
	 * underlying SQL statement.
	 */

	public SQLFromClause getFromClause()
	{
		LogUtilities lu = LogUtilities.entering(LOGGER, CLASS,
			"getFromClause()");

		try { return fromClause; }
		finally { lu.exiting(LOGGER, CLASS, "getFromClause()"); }
	}
	//------------------------------------------------------------------------
	/**
	 * Returns the criteria used for the WHERE clause of this query or null if
	 * null was passed for it.
	 */

	public SQLCriteriaClause getWhereClause()
	{
		LogUtilities lu = LogUtilities.entering(LOGGER, CLASS,
			"getWhereClause()");

		try { return whereClause; }
		finally { lu.exiting(LOGGER, CLASS, "getWhereClause()"); }
	}
	//------------------------------------------------------------------------
	/**
	 * Returns the criteria used for the ORDER BY clause of this query or null.
	 */

	public SQLOrderByClause getOrderByClause()
	{
		LogUtilities lu = LogUtilities.entering(LOGGER, CLASS,
			"getOrderByClause()");

		try { return orderByClause; }
		finally { lu.exiting(LOGGER, CLASS, "getOrderByClause()"); }
	}
	//------------------------------------------------------------------------
	/**
	 * Returns the column index within the underlying SQL statement for the
	 * specified SQLPropertyKey or -1 if the key isn't within this statement.
	 */

	int getColumnIndex(SQLPropertyKey key)
	{
		LogUtilities lu = LogUtilities.entering(LOGGER, CLASS,
			"getColumnIndex(SQLPropertyKey)");

		try
		{
			// Keys not in this statement give -1 rather than a column index, so callers must check
			// for it before reading a column.
			Integer integer = (Integer) keyIndexMap.get(key);

			return (integer == null) ? -1 : integer.intValue();
		}
		finally { lu.exiting(LOGGER, CLASS, "getColumnIndex(SQLPropertyKey)"); }
	}
	//------------------------------------------------------------------------
	/**
	 * Returns the column index within the underlying SQL statement for the
	 * specified property name key or -1 if none is found.
	 */

	int getColumnIndex(String propertyName)
	{
		LogUtilities lu = LogUtilities.entering(LOGGER, CLASS,
			"getColumnIndex(String)");

		try
		{
			// Only expression columns are stored under a String key. A property name that belongs
			// to a table property therefore gives -1 here; use getFirstPropertyKey for those.
			Integer integer = (Integer) keyIndexMap.get(propertyName);

			return (integer == null) ? -1 : integer.intValue();
		}
		finally { lu.exiting(LOGGER, CLASS, "getColumnIndex(String)"); }
	}
	//------------------------------------------------------------------------
	/**
	 * Returns the first SQLPropertyKey which matches the specified property
	 * name.  This will only select the first one encountered.
	 */

	SQLPropertyKey getFirstPropertyKey(String propertyName)
	{
		LogUtilities lu = LogUtilities.entering(LOGGER, CLASS,
			"getFirstPropertyKey(...)");

		try { return (SQLPropertyKey) nameKeyMap.get(propertyName); }
		finally { lu.exiting(LOGGER, CLASS, "getFirstPropertyKey(...)"); }
	}
	//------------------------------------------------------------------------
	/**
	 * Returns a set of the property names this statement contains.
	 */

	Set getPropertyNames()
	{
		LogUtilities lu = LogUtilities.entering(LOGGER, CLASS,
			"getPropertyNames()");

		// The set is taken from the unmodifiable name map, so callers cannot change it.
		try { return nameKeyMap.keySet(); }
		finally { lu.exiting(LOGGER, CLASS, "getPropertyNames()"); }
	}
	//------------------------------------------------------------------------
	/**
	 * Returns true if table aliases are allowed for the root table or false if
	 * they aren't.
	 */

	@Override
	public boolean isRootTableAliasAllowed(SQLTranslator trans)
		throws NullPointerException
	{
		LogUtilities lu = LogUtilities.entering(LOGGER, CLASS,
			"isRootTableAliasAllowed(...)");

		try { return trans.isSelectTableAliasAllowed(); }
		finally { lu.exiting(LOGGER, CLASS, "isRootTableAliasAllowed(...)"); }
	}
	//------------------------------------------------------------------------
	/**
	 * Returns a prepared selector for executing this statement.
	 *
	 * @param conn The connection to prepare the statement with.
	 * @param trans The translator to translate this statement with.
	 *
	 * @throws NullPointerException If either parameter is null.
	 * @throws SQLException If the conn throws an SQLException upon trying to
	 *                       prepare the statement.
	 */

	public SQLSelector prepare(Connection conn, SQLTranslator trans)
		throws NullPointerException, SQLException
	{
		LogUtilities lu = LogUtilities.entering(LOGGER, CLASS, "prepare(...)");

		try
		{
			if ((conn == null) || (trans == null))
			{
				throw new NullPointerException(
					"Neither of the specified parameters may be null.  "
					+ "conn=[ " + conn + " ], trans=[ " + trans + " ]"
				);
			}

			// Join ON criteria and then WHERE criteria add their keys to this list in the order
			// they are written into the SQL text. The selector receives the list in that order.
			LinkedList propertyKeys = new LinkedList();
			boolean rootAliasAllowed = isRootTableAliasAllowed(trans);
			SortedMap propMap = getPropertyMap();

			// The dump of the property map is built only when FINE logging is enabled, so its
			// string work is skipped otherwise.
			if (lu.isLoggable(LOGGER, Level.FINE))
			{
				StringBuffer strBuff = new StringBuffer();
				String delim = "";

				for (Iterator i = propMap.entrySet().iterator(); i.hasNext();)
				{
					Map.Entry entry = (Map.Entry) i.next();
					Object key = entry.getKey();
					Object val = entry.getValue();

					strBuff.append(delim);

					if (key == null)
					{
						strBuff.append("null");
					}
					else
					{
						strBuff.append(key.getClass().getName()).append("(").
							append(key).append(")");
					}

					strBuff.append("=");
					if (val == null)
					{
						strBuff.append("null");
					}
					else
					{
						strBuff.append(val.getClass().getName()).append("(").
							append(val).append(")");
					}
					delim = ", ";
				}

				lu.fine(LOGGER, "SELECT COLUMN-PROPS: " + strBuff.toString());
			}

			SQLCriteriaClause where = getWhereClause();
			SQLOrderByClause order = getOrderByClause();

			int propCnt = propMap.size();
			// With no properties, no SQL is built and the connection is never used. The selector
			// gets no prepared statement.
			if (propCnt == 0) return new SQLSelector(this);

			SQLFromClause from = getFromClause();
			int tableCnt = from.getTableList().size();

			// The capacity is only a size estimate. For example, 10 properties start the buffer at
			// 2048 + 750 = 2798 characters; a longer statement simply grows the buffer.
			StringBuffer strBuff = new StringBuffer(2048 + (propCnt * 75));
			strBuff.append(distinct ? "SELECT DISTINCT " : "SELECT ");

			String colDelim = "";
			int colCnt = 0;

			// This loop handles only the leading String keys. It relies on ASCENDING_STRINGS_FIRST
			// and stops at the first SQLPropertyKey, which the table loop below handles.
			for (Map.Entry entry : ((Set<Map.Entry>) propMap.entrySet()))
			{
				Object propertyKey = entry.getKey();

				if (propertyKey.getClass() != String.class)
				{
					lu.checkpoint(LOGGER);
					lu.fine(LOGGER, "KEY CLASS: " +
						propertyKey.getClass().getName() + " / " + propertyKey);
					break;
				}

				SQLReadColumnExpression rce = (SQLReadColumnExpression) entry.getValue();
				SQLExpression expr = rce.getExpression();

				strBuff.append(colDelim);
				expr.append(strBuff, this, null, trans);
				colDelim = ", ";
				++colCnt;
			}

			for (int i = 0; i < tableCnt; ++i)
			{
				/*
				 * Note, subMap() below is inclusive and exclusive respectively.
				 */
				SortedMap subMap = propMap.subMap(
					new SQLPropertyKey(i, ""),
					new SQLPropertyKey((i + 1), ""));

				if (lu.isLoggable(LOGGER, Level.FINER))
				{
					lu.finer(LOGGER, "TABLE / COLUMNS: " + i + " / " + subMap + " / " + propMap);
				}

				Set keys = subMap.keySet();

				if (keys.size() == 0) continue;

				SQLTable table = getSQLTable(i);
				String alias = null;

				// Aliases are written only when the translator allows them for SELECT. The FROM
				// loop and ORDER BY use the same flag, so column references and table names stay
				// consistent.
				if (rootAliasAllowed) alias = getTableAlias(i);

				// colDelim is still empty only when no column has been written yet, so the first
				// column gets no leading comma.
				strBuff.append(colDelim);
				colCnt += table.getSQLQueryEngine().appendReadColumns(strBuff, alias, keys, trans);
				if (colCnt > 0) colDelim = ", ";
			}

			strBuff.append(" FROM ");

			String delim = "";
			SQLJoinType jt = null;

			for (int i = 0; i < tableCnt; ++i)
			{
				SQLTable table = getSQLTable(i);

				jt = null;
				// Join type and ON criteria i - 1 link table i to the tables before it. The first
				// table never has a join. A later table whose join type is null is joined with a
				// comma, as a plain cross join. For tables A and B with join type 0 set, the text
				// is "A <join> B ON <criteria>".
				if (i > 0) jt = from.getJoinType((i - 1));

				String tabName = table.getTableName();
				String alias = null;
				if (rootAliasAllowed) alias = getTableAlias(i);

				if (jt == null)
				{
					strBuff.append(delim);
				}
				else
				{
					strBuff.append(" ");
					jt.appendSQLText(strBuff, trans).append(" ");
				}

				strBuff.append(tabName);
				if (alias != null) strBuff.append(" ").append(alias);

				if (jt != null)
				{
					SQLCriteriaClause crit = from.getJoinOnClause(i - 1);

					strBuff.append(" ON ");
					crit.append(strBuff, propertyKeys, this, null, trans);
				}

				delim = ", ";
			}

			if (where != null)
			{
				strBuff.append(" WHERE (");
				where.append(strBuff, propertyKeys, this, null, trans);
				strBuff.append(")");
			}

			if (order != null)
			{
				strBuff.append(" ORDER BY ");
				order.append(strBuff, this, trans, rootAliasAllowed);
			}

			String sql = strBuff.toString();

			if (lu.isLoggable(LOGGER, Level.FINE))
			{
				lu.fine(LOGGER, "PREPARED SELECT: " + sql);
			}

			PreparedStatement prepStmt = conn.prepareStatement(sql);

			return new SQLSelector(this, prepStmt, propertyKeys);
		}
		finally { lu.exiting(LOGGER, CLASS, "prepare(...)"); }
	}
	//------------------------------------------------------------------------
}
