package com.norvono.core.sql.statement.clause;

import com.norvono.core.sql.AbstractSQLSyntaxElementBuilder;

import java.io.Serializable;

/**
 * Base of the clause builders: a syntax element builder that is completed when its clause is
 * taken.
 */
public abstract class AbstractSQLClauseBuilder
   extends AbstractSQLSyntaxElementBuilder
   implements SQLClauseBuilder, Serializable
{
   protected
   AbstractSQLClauseBuilder()
   { }
}
