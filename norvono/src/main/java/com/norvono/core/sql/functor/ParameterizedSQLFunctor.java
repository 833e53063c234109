package com.norvono.core.sql.functor;

import com.norvono.core.sql.AbstractSQLFunctor;
import com.norvono.core.sql.SQLFunctor;

/**
 * Base of the functors of this package: an AbstractSQLFunctor given its name and the count of
 * parameters it requires.
 */
public abstract class ParameterizedSQLFunctor
   extends AbstractSQLFunctor
   implements SQLFunctor
{
   protected
   ParameterizedSQLFunctor(String name, int parameterCount)
      throws NullPointerException, IllegalArgumentException
   { super(name, parameterCount); }
}
