package com.norvono.core.sql.statement.clause;

/**
 * Something that gives an SQLColumnsClause: its builder, or the clause itself.
 */
public interface SQLColumnsClauseable
{
   SQLColumnsClause clause();
}
