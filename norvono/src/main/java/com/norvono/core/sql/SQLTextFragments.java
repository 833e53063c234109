package com.norvono.core.sql;

import com.norvono.core.sql.translate.SQLTranslator;

import java.io.Serializable;

/**
 * Shared text fragments used as column values: the JDBC parameter marker, the current time of
 * the dialect, NULL and a test of the parameter for NULL.
 */
public interface SQLTextFragments
{
   SQLTextFragment SQL_PLACE_HOLDER = new SimpleSQLTextFragment("?");

   SQLTextFragment SQL_NOW = new Now();

   SQLTextFragment SQL_NULL = new SimpleSQLTextFragment("NULL");

   SQLTextFragment SQL_IS_NULL = new SimpleSQLTextFragment("? IS NULL");


   /**
    * Renders the translator's current timestamp function.
    */
   final class Now
      extends AbstractSQLTextFragment
      implements Serializable
   {
      private
      Now()
      { }

      public StringBuffer
      appendSQLText(StringBuffer stringBuffer, SQLTranslator translator)
         throws NullPointerException
      { return stringBuffer.append(translator.now()); }

      public String
      toString()
      { return "class=[ " + this.getClass().getName() + " ]"; }
   }
}
