package com.norvono.core.sql.statement.clause;

import com.norvono.core.sql.SQLSyntaxElementBuilder;

/**
 * A builder of one clause of an SQL statement.
 */
public interface SQLClauseBuilder
   extends SQLSyntaxElementBuilder
{ }
