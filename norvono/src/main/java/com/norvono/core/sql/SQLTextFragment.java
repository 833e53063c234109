package com.norvono.core.sql;

import com.norvono.core.sql.translate.SQLTranslator;

/**
 * A piece of SQL text (a column, a literal, a function call ...) whose final form may depend on
 * the dialect of the given translator.
 */
public interface SQLTextFragment
{
   /**
    * Appends this fragment's SQL text to the buffer and returns the same buffer.
    */
   StringBuffer appendSQLText(StringBuffer stringBuffer, SQLTranslator translator)
      throws NullPointerException;

   String getSQLText(SQLTranslator translator)
      throws NullPointerException;
}
