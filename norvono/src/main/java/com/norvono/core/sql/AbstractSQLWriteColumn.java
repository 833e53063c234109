/*
 * Adds to AbstractSQLColumn the String forms of a write column's insert and update value texts.
 * Each is built by running the matching append method on a fresh StringBuffer, and those append
 * methods are left to concrete subclasses.
 */
package com.norvono.core.sql;

import com.norvono.core.sql.translate.SQLTranslator;

import java.io.Serializable;

/**
 * An <tt>AbstractSQLWriteColumn</tt> represents an abstract SQL table column which can be used to write into a SQL column.
 *
 *
 */
public abstract class AbstractSQLWriteColumn
   extends AbstractSQLColumn
   implements SQLWriteColumn, SQLColumn, Serializable
{
   /*====================================================================================*/
   /* Instance Life-Cycle Management                                                     */
   /*====================================================================================*/

   protected
   AbstractSQLWriteColumn()
   { }


   /*====================================================================================*/
   /* SQLWriteColumn Interface                                                           */
   /*====================================================================================*/

   public String
   getInsertValueText(SQLTranslator translator, String tableAlias)
      throws NullPointerException
   {
      // Checks nothing itself; null handling is whatever appendInsertValueText does with
      // translator and tableAlias.
      StringBuffer stringBuffer = new StringBuffer();

      this.appendInsertValueText(stringBuffer, translator, tableAlias);

      return stringBuffer.toString();
   }


   /**
    * Same pattern as getInsertValueText, delegating to appendUpdateValueText.
    */
   public String
   getUpdateValueText(SQLTranslator translator, String tableAlias)
      throws NullPointerException
   {
      StringBuffer stringBuffer = new StringBuffer();

      this.appendUpdateValueText(stringBuffer, translator, tableAlias);

      return stringBuffer.toString();
   }


}
