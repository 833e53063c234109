package com.norvono.core.sql;

import com.norvono.core.sql.translate.SQLTranslator;

import java.io.Serializable;

/**
 * An <tt>AbstractSQLTextFragment</tt> represents an abstract class that may serve as a basis for defining some
 * {@link SQLTextFragment SQLTextFragment} classes of your own.
 *
 *
 */
public abstract class AbstractSQLTextFragment
   implements SQLTextFragment, Serializable
{
   /*====================================================================================*/
   /* Instance Life-Cycle Management                                                     */
   /*====================================================================================*/

   protected
   AbstractSQLTextFragment()
   { }


   /*====================================================================================*/
   /* SQLTextFragment Interface                                                          */
   /*====================================================================================*/
   /**
    *  {@inheritDoc}
    **/
   public String
   getSQLText(SQLTranslator translator)
      throws NullPointerException
   {
      // This relies on appendSQLText returning the same buffer it was given. If a subclass
      // returned a different buffer, this method would return that buffer's text instead.
      return this.appendSQLText(new StringBuffer(), translator).toString();
   }


}
