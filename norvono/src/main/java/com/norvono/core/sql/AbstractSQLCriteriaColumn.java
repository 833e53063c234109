package com.norvono.core.sql;

import java.io.Serializable;

/**
 * Base of the SQL table columns that are compared in criteria.
 */
public abstract class AbstractSQLCriteriaColumn
   extends AbstractSQLColumn
   implements SQLCriteriaColumn, SQLColumn, Serializable
{
   protected
   AbstractSQLCriteriaColumn()
   { }
}
