package com.norvono.core.sql.statement;

import com.norvono.core.sql.SQLTable;
import com.norvono.core.sql.translate.SQLTranslator;

/**
 * An SQL statement over one or more tables, some of them in sub-queries. The tables share one
 * index space: the root tables come first, then the tables of the sub-queries.
 */
public interface SQLStatement
{
   int getTableCount();

   int getRootTableCount();

   String getTableAlias(int tableIndex)
      throws IndexOutOfBoundsException;

   SQLTable getSQLTable(int tableIndex)
      throws IndexOutOfBoundsException;

   SQLSubQuery getSubQuery(SQLSubQueryKey subQueryKey)
      throws NullPointerException, IllegalArgumentException;

   /**
    * Returns the index in the statement's index space of a table of the given sub-query.
    */
   int getAbsoluteTableIndex(SQLSubQueryKey subQueryKey, int subQueryTableIndex)
      throws NullPointerException, IllegalArgumentException, IndexOutOfBoundsException;

   /**
    * Tells whether the root tables may carry an alias in this kind of statement for the dialect.
    */
   boolean isRootTableAliasAllowed(SQLTranslator translator)
      throws NullPointerException;
}
