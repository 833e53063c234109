package com.norvono.core.sql;

import com.norvono.core.sql.translate.SQLTranslator;

import java.io.Serializable;

/**
 * An <tt>AbstractSQLColumn</tt> represents an abstract SQL table column whose column name text
 * is produced by {@link #appendColumnNameText(StringBuffer, SQLTranslator, String) appendColumnNameText}.
 * The column may also be exposed as a {@link SQLTextFragment} bound to a table alias.
 *
 *
 */
public abstract class AbstractSQLColumn
   implements SQLColumn, Serializable
{
   /*====================================================================================*/
   /* Instance Life-Cycle Management                                                     */
   /*====================================================================================*/

   protected
   AbstractSQLColumn()
      { }


   /*====================================================================================*/
   /* SQLColumn Interface                                                                */
   /*====================================================================================*/

   public String
   getColumnNameText(SQLTranslator translator, String tableAlias)
      throws NullPointerException, IllegalArgumentException
   {
      // The abstract appendColumnNameText is the one place that defines the column text. This
      // String form and the fragment form both go through it, so they cannot drift apart.
      StringBuffer  stringBuffer = new StringBuffer();

      this.appendColumnNameText(stringBuffer, translator, tableAlias);

      return stringBuffer.toString();
   }

   /**
    *  {@inheritDoc}
    */
   public SQLTextFragment
   textFragment(String tableAlias)
   {
     // The fragment keeps only the alias and calls back into this column each time it is rendered.
     // The text is therefore produced at render time, not captured here.
     return new TextFragment(tableAlias);
   }


   /*--------------------------------------------------------------------------------------------------*
    | Support Elements                                                                       |
    *--------------------------------------------------------------------------------------------------*/
   private
   class TextFragment
     extends AbstractSQLTextFragment
     implements SQLTextFragment, Serializable
   {

     private String tableAlias;

     private
     TextFragment(
       String  tableAlias)
     {
       // The alias is stored exactly as given, and a null is passed on unchanged to
       // appendColumnNameText.
       this.tableAlias = tableAlias;
     }

     /**
      * As an inner class the fragment holds a reference to its column. Serializing a fragment
      * therefore serializes the column with it.
      */
     public StringBuffer
     appendSQLText(StringBuffer stringBuffer, SQLTranslator translator)
       throws NullPointerException
     { return AbstractSQLColumn.this.appendColumnNameText(stringBuffer, translator, tableAlias); }

   }

}
