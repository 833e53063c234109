package com.norvono.core.sql.function;

import com.norvono.core.sql.AbstractSQLTextFragment;
import com.norvono.core.sql.SQLTextFragment;

import java.io.Serializable;

/**
 * Base of the SQL functions: a text fragment that a subclass renders through the translator in
 * appendSQLText.
 */
public abstract class SQLFunction
   extends AbstractSQLTextFragment
   implements SQLTextFragment, Serializable
{
   protected
   SQLFunction()
   { }
}
