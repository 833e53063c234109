package com.norvono.core.sql.metadata;

/**
 * Meta data of one column of a table, view or query result.
 *
 * @see SimpleSQLColumnMetaData
 */
public interface SQLColumnMetaData {

   /** The column name. */
   public String getName();

   /** The SQL type of the column, one of the {@link java.sql.Types} codes. */
   public int getDataType();

   /** The column scheme (a finer kind of the type), or <code>null</code> if there is none. */
   public SQLColumnScheme getScheme();

   /** The precision or length of the column. */
   public int getPrecision();

   /** The scale of the column. */
   public int getScale();

   /** The default value text of the column, or <code>null</code>. */
   public String getDefaultValue();

   /** Whether the column accepts null. */
   public boolean isNullable();

}
