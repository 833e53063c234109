package com.norvono.core.sql.statement.clause;

/**
 * Something that gives an SQLSelectColumnsClause: its builder, or the clause itself.
 */
public interface SQLSelectColumnsClauseable
{
   SQLSelectColumnsClause clause();
}
