package com.norvono.core.sql.statement.clause;

import java.io.Serializable;

/**
 * Base of the completed clauses.
 */
public abstract class AbstractSQLClause
   implements SQLClause, Serializable
{
   protected
   AbstractSQLClause()
   { }
}
