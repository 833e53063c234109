package com.norvono.core.sql.statement.clause;

/**
 * Something that gives an SQLFromClause: its builder, or the clause itself.
 */
public interface SQLFromClauseable
{
   SQLFromClause clause();
}
