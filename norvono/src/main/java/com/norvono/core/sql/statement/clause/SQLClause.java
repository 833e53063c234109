package com.norvono.core.sql.statement.clause;

/**
 * A completed, immutable clause of an SQL statement, as built by an SQLClauseBuilder.
 */
public interface SQLClause
{ }
