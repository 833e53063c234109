package com.norvono.core.sql.function;

import com.norvono.core.sql.SQLTextFragment;

/**
 * Base of the SQL functions that compute one value per row.
 */
public abstract class SQLScalarFunction
   extends SQLFunction
   implements SQLTextFragment
{
   protected
   SQLScalarFunction()
   { }
}
