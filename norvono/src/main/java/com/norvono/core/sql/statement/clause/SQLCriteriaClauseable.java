package com.norvono.core.sql.statement.clause;

/**
 * Something that gives an SQLCriteriaClause: its builder, or the clause itself.
 */
public interface SQLCriteriaClauseable
{
   SQLCriteriaClause clause();
}
