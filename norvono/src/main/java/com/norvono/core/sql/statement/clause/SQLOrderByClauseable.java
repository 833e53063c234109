package com.norvono.core.sql.statement.clause;

/**
 * Something that gives an SQLOrderByClause: its builder, or the clause itself.
 */
public interface SQLOrderByClauseable
{
   SQLOrderByClause clause();
}
