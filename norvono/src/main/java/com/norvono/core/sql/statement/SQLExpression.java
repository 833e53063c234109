package com.norvono.core.sql.statement;

import com.norvono.core.sql.translate.SQLTranslator;

/**
 * A completed, immutable SQL expression (see SQLExpr) that writes its text for a statement, whose
 * tables give the aliases and columns of the properties it names.
 */
public interface SQLExpression
{
   /**
    * Appends the expression's SQL text to the buffer and returns the buffer. The sub-query key
    * is null for the root tables of the statement.
    */
   StringBuffer append(StringBuffer stringBuffer, SQLStatement sqlStatement, SQLSubQueryKey subQueryKey, SQLTranslator translator)
      throws NullPointerException, IllegalArgumentException;
}
