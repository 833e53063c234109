package com.norvono.core.sql;

import com.norvono.core.sql.statement.SQLSelectResult;
import com.norvono.core.sql.statement.SQLSelector;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Static helpers of the SQL framework: quiet closing of JDBC resources, the JDBC type codes of
 * java.sql.Types by name, booleans kept as numbers or as Y/N text, literal escaping and the
 * conforming of column and table names to property and class names.
 */
public final class SQLUtilities
{
   /** Type code (Integer) to the name of its java.sql.Types constant. */
   private static final Map TYPE_NAMES;

   /** Upper-case name of each java.sql.Types constant to its type code. */
   private static final Map NAME_TYPES;

   static
   {
      Map names = new TreeMap();
      Map types = new HashMap();

      Field[] fields = Types.class.getFields();

      for (int i = 0; i < fields.length; i++)
      {
         Field field = fields[i];

         if (Modifier.isStatic(field.getModifiers()) && (field.getType() == int.class))
         {
            try
            {
               Integer code = Integer.valueOf(field.getInt(null));

               names.put(code, field.getName());
               types.put(field.getName(), code);
            }
            catch (IllegalAccessException exception)
            {
               throw new ExceptionInInitializerError(exception);
            }
         }
      }

      TYPE_NAMES = Collections.unmodifiableMap(names);
      NAME_TYPES = Collections.unmodifiableMap(types);
   }


   private
   SQLUtilities()
   { }


   /*====================================================================================*/
   /* Closing                                                                            */
   /*====================================================================================*/
   /**
    * The close methods accept null and swallow the SQLException of closing, so they may be
    * called from finally blocks.
    */
   public static void
   close(Connection connection)
   {
      if (connection != null)
      {
         try
         {
            connection.close();
         }
         catch (SQLException ignored)
         { }
      }
   }

   public static void
   close(Statement statement)
   {
      if (statement != null)
      {
         try
         {
            statement.close();
         }
         catch (SQLException ignored)
         { }
      }
   }

   public static void
   close(PreparedStatement statement)
   { close((Statement) statement); }

   public static void
   close(ResultSet resultSet)
   {
      if (resultSet != null)
      {
         try
         {
            resultSet.close();
         }
         catch (SQLException ignored)
         { }
      }
   }

   public static void
   close(SQLSelector selector)
   {
      if (selector != null)
      {
         try
         {
            selector.close();
         }
         catch (SQLException ignored)
         { }
      }
   }

   public static void
   close(SQLSelectResult result)
   {
      if (result != null)
      {
         try
         {
            result.close();
         }
         catch (SQLException ignored)
         { }
      }
   }


   /*====================================================================================*/
   /* SQL Types                                                                          */
   /*====================================================================================*/
   /**
    * Tells whether the code is one of the java.sql.Types constants.
    */
   public static boolean
   checkSQLType(int sqlType)
   { return TYPE_NAMES.containsKey(Integer.valueOf(sqlType)); }

   /**
    * Returns the code of the java.sql.Types constant of that name (any case), or null.
    */
   public static Integer
   getSQLType(String typeName)
   {
      if (typeName == null)
         return null;

      return (Integer) NAME_TYPES.get(typeName.trim().toUpperCase());
   }

   /**
    * Returns the map key of a type code, or null when the code is no java.sql.Types constant.
    */
   public static Integer
   getSQLTypeKey(int sqlType)
   { return checkSQLType(sqlType) ? Integer.valueOf(sqlType) : null; }

   /**
    * Returns the name of the java.sql.Types constant, or null for an unknown code.
    */
   public static String
   getSQLTypeName(int sqlType)
   { return (String) TYPE_NAMES.get(Integer.valueOf(sqlType)); }

   /**
    * Returns the codes (Integer) of all java.sql.Types constants.
    */
   public static Set
   getSQLTypes()
   { return TYPE_NAMES.keySet(); }


   /*====================================================================================*/
   /* Booleans                                                                           */
   /*====================================================================================*/
   public static Boolean
   getBoolean(int index, ResultSet resultSet)
      throws SQLException
   {
      boolean value = resultSet.getBoolean(index);

      return resultSet.wasNull() ? null : Boolean.valueOf(value);
   }

   public static Boolean
   getBoolean(int index, CallableStatement statement)
      throws SQLException
   {
      boolean value = statement.getBoolean(index);

      return statement.wasNull() ? null : Boolean.valueOf(value);
   }

   /**
    * Reads a number as a boolean: NULL gives null, zero FALSE and any other value TRUE.
    */
   public static Boolean
   getBooleanInt(int index, ResultSet resultSet)
      throws SQLException
   {
      int value = resultSet.getInt(index);

      return resultSet.wasNull() ? null : Boolean.valueOf(value != 0);
   }

   public static Boolean
   getBooleanInt(int index, CallableStatement statement)
      throws SQLException
   {
      int value = statement.getInt(index);

      return statement.wasNull() ? null : Boolean.valueOf(value != 0);
   }

   /**
    * Reads text as a boolean: NULL gives null; Y, T, YES, TRUE and 1 (any case) give TRUE and
    * any other text FALSE.
    */
   public static Boolean
   getBooleanString(int index, ResultSet resultSet)
      throws SQLException
   { return interpretBooleanString(resultSet.getString(index)); }

   public static Boolean
   getBooleanString(int index, CallableStatement statement)
      throws SQLException
   { return interpretBooleanString(statement.getString(index)); }

   /**
    * Binds TRUE as 1 and FALSE as 0, and null as NULL.
    */
   public static void
   setBooleanInt(int index, Boolean value, PreparedStatement statement)
      throws SQLException
   {
      if (value == null)
         statement.setNull(index, Types.INTEGER);
      else
         statement.setInt(index, value.booleanValue() ? 1 : 0);
   }

   /**
    * Binds TRUE as "Y" and FALSE as "N", and null as NULL.
    */
   public static void
   setBooleanString(int index, Boolean value, PreparedStatement statement)
      throws SQLException
   {
      if (value == null)
         statement.setNull(index, Types.VARCHAR);
      else
         statement.setString(index, value.booleanValue() ? "Y" : "N");
   }

   private static Boolean
   interpretBooleanString(String text)
   {
      if (text == null)
         return null;

      String value = text.trim().toUpperCase();

      return Boolean.valueOf(value.equals("Y") || value.equals("T") || value.equals("YES")
                             || value.equals("TRUE") || value.equals("1"));
   }


   /*====================================================================================*/
   /* Text                                                                               */
   /*====================================================================================*/
   /**
    * Doubles each single quote, so the text may stand between quotes in an SQL string literal.
    */
   public static String
   escapeString(String text)
      throws NullPointerException
   {
      StringBuffer buffer = new StringBuffer(text.length() + 8);

      for (int i = 0; i < text.length(); i++)
      {
         char c = text.charAt(i);

         buffer.append(c);

         if (c == '\'')
            buffer.append('\'');
      }

      return buffer.toString();
   }

   /**
    * Turns a column name into a property name: lower case, with each underscore dropped and the
    * letter after it upper case, e.g. FIRST_NAME gives firstName.
    */
   public static String
   conformColumnToProperty(String columnName)
      throws NullPointerException
   { return camelCase(columnName.toLowerCase(), false); }

   /**
    * Turns a table name into a class name: the part after the last dot is camel-cased with an
    * upper-case first letter, e.g. com.acme.person_address gives com.acme.PersonAddress.
    */
   public static String
   conformTableToClass(String tableName)
      throws NullPointerException
   {
      int dot = tableName.lastIndexOf('.');

      return tableName.substring(0, dot + 1) + camelCase(tableName.substring(dot + 1).toLowerCase(), true);
   }

   private static String
   camelCase(String name, boolean upperFirst)
   {
      StringBuffer buffer = new StringBuffer(name.length());
      boolean upper = upperFirst;

      for (int i = 0; i < name.length(); i++)
      {
         char c = name.charAt(i);

         if (c == '_')
         {
            upper = (buffer.length() > 0) || upperFirst;
         }
         else
         {
            buffer.append(upper ? Character.toUpperCase(c) : c);
            upper = false;
         }
      }

      return buffer.toString();
   }
}
