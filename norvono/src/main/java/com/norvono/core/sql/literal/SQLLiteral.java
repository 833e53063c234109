package com.norvono.core.sql.literal;

import com.norvono.core.sql.AbstractSQLTextFragment;
import com.norvono.core.sql.SQLTextFragment;

import java.io.Serializable;

/**
 * Base of the SQL literals: a text fragment for a constant value, in the translator's form where
 * the dialects differ.
 */
public abstract class SQLLiteral
   extends AbstractSQLTextFragment
   implements SQLTextFragment, Serializable
{
   protected
   SQLLiteral()
   { }
}
