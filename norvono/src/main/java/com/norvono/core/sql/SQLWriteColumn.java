package com.norvono.core.sql;

import com.norvono.core.sql.translate.SQLTranslator;

/**
 * A column that is written by an INSERT or UPDATE, with the value text of each (usually the
 * parameter marker).
 */
public interface SQLWriteColumn
   extends SQLColumn
{
   StringBuffer appendInsertValueText(StringBuffer stringBuffer, SQLTranslator translator, String tableAlias)
      throws NullPointerException;

   StringBuffer appendUpdateValueText(StringBuffer stringBuffer, SQLTranslator translator, String tableAlias)
      throws NullPointerException;

   String getInsertValueText(SQLTranslator translator, String tableAlias)
      throws NullPointerException;

   String getUpdateValueText(SQLTranslator translator, String tableAlias)
      throws NullPointerException;
}
