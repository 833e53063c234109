package com.norvono.core.sql;

import com.norvono.core.sql.functor.SQLmaxFunctor;
import com.norvono.core.sql.statement.SQLExpr;
import com.norvono.core.sql.translate.SQLTranslator;

import java.io.Serializable;

/**
 * Functors that start an SQLExpr, for example <tt>MAX.of(0, "id").plus("1")</tt>.
 */
public interface SQLFunctors
{
   Applicable MAX = new Applicable(SQLmaxFunctor.ALL_INSTANCE);


   /**
    * An SQLFunctor that can be applied to a property of a statement's table, giving an SQLExpr.
    */
   final class Applicable
      implements SQLFunctor, Serializable
   {
      private final SQLFunctor functor;

      public
      Applicable(SQLFunctor functor)
         throws NullPointerException
      {
         if (functor == null)
            throw new NullPointerException("The specified functor cannot be null.");

         this.functor = functor;
      }

      /**
       * Returns a new expression that starts with this function over the given property of the
       * table at tableIndex, e.g. MAX(t0.id); operators added to it apply to the function's
       * result.
       */
      public SQLExpr
      of(int tableIndex, String propertyName)
         throws NullPointerException, IllegalArgumentException
      { return new SQLExpr(new SQLExpr(this.functor, tableIndex, propertyName)); }

      public String
      getName()
      { return this.functor.getName(); }

      public int
      getParameterCount()
      { return this.functor.getParameterCount(); }

      public StringBuffer
      appendSQLText(StringBuffer stringBuffer, SQLTranslator translator, String[] parameterArguments)
         throws NullPointerException, IllegalArgumentException
      { return this.functor.appendSQLText(stringBuffer, translator, parameterArguments); }

      public String
      getSQLText(SQLTranslator translator, String[] parameterArguments)
         throws NullPointerException, IllegalArgumentException
      { return this.functor.getSQLText(translator, parameterArguments); }

      public String
      toString()
      { return "class=[ " + this.getClass().getName() + " ], functor=[ " + this.functor + " ]"; }
   }
}
