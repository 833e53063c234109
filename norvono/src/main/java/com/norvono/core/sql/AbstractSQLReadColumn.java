package com.norvono.core.sql;

import java.io.Serializable;

/**
 * Base of the SQL table columns that are read by a SELECT.
 */
public abstract class AbstractSQLReadColumn
   extends AbstractSQLColumn
   implements SQLReadColumn, SQLColumn, Serializable
{
   protected
   AbstractSQLReadColumn()
   { }
}
