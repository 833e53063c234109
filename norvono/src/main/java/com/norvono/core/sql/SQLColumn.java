package com.norvono.core.sql;

import com.norvono.core.sql.translate.SQLTranslator;

/**
 * The SQL text naming a table column, qualified by a table alias when one is given.
 */
public interface SQLColumn
{
   StringBuffer appendColumnNameText(StringBuffer stringBuffer, SQLTranslator translator, String tableAlias)
      throws NullPointerException, IllegalArgumentException;

   String getColumnNameText(SQLTranslator translator, String tableAlias)
      throws NullPointerException, IllegalArgumentException;

   /**
    * Returns a fragment that renders this column's name text for the given alias.
    */
   SQLTextFragment textFragment(String tableAlias);
}
