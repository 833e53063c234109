package com.norvono.core.sql;

import com.norvono.core.sql.translate.SQLTranslator;

/**
 * An SQL function identified by its name and required parameter count, rendered through a
 * translator with the SQL text of its arguments.
 */
public interface SQLFunctor
{
   String getName();

   int getParameterCount();

   StringBuffer appendSQLText(StringBuffer stringBuffer, SQLTranslator translator, String[] parameterArguments)
      throws NullPointerException, IllegalArgumentException;

   String getSQLText(SQLTranslator translator, String[] parameterArguments)
      throws NullPointerException, IllegalArgumentException;
}
