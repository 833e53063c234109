/*
 * Holds one SQL column's description: name, SQL type, scheme, precision, scale, default value and
 * nullability. The constructor validates its arguments and lower-cases the name, and no method
 * shown changes a field after that. `simpleColumn` turns any `SQLColumnMetaData` into this class
 * by copying it through the same constructor, so the same checks apply to the copy. `equals` and
 * `hashCode` both cover all seven fields, which keeps equal objects on equal hash codes. Every
 * method logs entry and exit through `LogUtilities`, with an exit call in a `finally` block.
 */
package com.norvono.core.sql.metadata;

import com.norvono.core.CoreUtilities;
import com.norvono.core.sql.SQLUtilities;
import com.norvono.core.util.logging.LogUtilities;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * PURPOSE: Simple (non-entity) implementation for SQL column meta-data.
 */
public class SimpleSQLColumnMetaData
       implements SQLColumnMetaData, Serializable

{
   //---------------------------------------------------------------------------------------------------------------------
   // DEFINITIONS
   //---------------------------------------------------------------------------------------------------------------------
   //  final members
   //----------------------
   private static final Class CLASS = SimpleSQLColumnMetaData.class;
   private static final Logger LOGGER = CoreUtilities.getLogger( CLASS );

   //----------------------
   //  instance members
   //----------------------
   private String name;
   /**
    * Holds a type code that has passed `SQLUtilities.checkSQLType`, because the constructor
    * rejects any other value.
    */
   private int dataType;
   /**
    * Zero or greater, since the constructor rejects negative precision; zero is allowed.
    */
   private int precision;
   /**
    * Zero or greater, under the same rule as precision.
    */
   private int scale;
   private String defaultValue;
   private boolean nullable;
   /**
    * May be null, because the constructor does not check the scheme; `equals`, `hashCode` and
    * `toString` each handle null.
    */
   private SQLColumnScheme scheme;

   //---------------------------------------------------------------------------------------------------------------------
   // INITIALIZATION
   //---------------------------------------------------------------------------------------------------------------------
   /**
    * Creates a column meta-data object; the column name is normalized to lower-case.
    *
    * @throws NullPointerException WHEN: if the specified column name is null.
    * @throws IllegalArgumentException WHEN: if the specified column name is empty-string; or, if the specified type is not
    *                                  a valid SQL data-type; or, if the specified precision or scale are negative.
    */
   public SimpleSQLColumnMetaData( String strName, int iDataType, SQLColumnScheme pScheme, int iPrecision, int iScale, String strDefaultVal, boolean bNullable )
      throws NullPointerException, IllegalArgumentException
   {
      // The matching exit call sits in the `finally` block, so exit is logged even when a
      // validation check below throws.
      LogUtilities logUtil = LogUtilities.entering( LOGGER, CLASS, "SimpleSQLColumnMetaData(...)" );

      try
      {
         // Null is tested before the length check, so a null name gets this explicit
         // `NullPointerException` with a message instead of failing inside `length()`.
         if ( strName == null )
         {
            throw new NullPointerException( "The specified name cannot be null." );
         }

         // The empty-name check runs on the name as given, before lower-casing; a name of only
         // spaces passes.
         if ( strName.length() == 0 )
         {
            throw new IllegalArgumentException( "The specified column name cannot be empty-string." );
         }

         // `SQLUtilities.checkSQLType` decides which type codes are valid, and any code it rejects
         // ends construction here.
         if ( !SQLUtilities.checkSQLType( iDataType ) )
         {
            throw new IllegalArgumentException( "The specified data type is not a valid SQL data type." + "  dataType=" + "[ " + iDataType + " ]" );
         }

         // Either value being negative fails the call; for example, precision 10 with scale -1
         // throws, and 10 with 0 is accepted.
         if ( ( iPrecision < 0 ) || ( iScale < 0 ) )
         {
            throw new IllegalArgumentException( "Neither the precision, nor the scale may be negative.  precision=[ " + iPrecision + " ], scale=[ " + iScale + " ]" );
         }

         /*
          * Subtlety: All column names will be normalized to lower-case.
          */
         if ( strName != null ) strName = strName.toLowerCase();

         // The stored name is already lower-cased, so "CustId" is kept as "custid" and later
         // comparisons in `equals` see only the lower-case form.
         name         = strName;
         dataType     = iDataType;
         scheme       = pScheme;
         precision    = iPrecision;
         scale        = iScale;
         // The default value is stored as given, including null or empty string, with no check.
         defaultValue = strDefaultVal;
         nullable     = bNullable;
      }
      finally
      {
         // Runs on both normal return and exception, so each constructor call logs an exit.
         logUtil.exiting( LOGGER, CLASS, "SimpleSQLColumnMetaData(...)" );
      }
   }

   /**
    * Returns a simple (non-entity) column meta-data object from a given column meta-data.
    *
    *
    * @param pColumn will be used to create the new object. If null an exception is thrown.
    *
    * @return column meta-data
    *
    * @throws NullPointerException Specified column parameter was null.
    */
   public static SimpleSQLColumnMetaData simpleColumn( SQLColumnMetaData pColumn )
   {
      LogUtilities logUtil = LogUtilities.entering( LOGGER, CLASS, "simpleColumn(SQLColumnMetaData)" );

      try
      {
         /*
          * If no column specified, abort immediately...
          */
         if ( pColumn == null )
         {
            // A null column is reported as a `NullPointerException`, so callers get no null result
            // from this method.
            throw new NullPointerException( "The specified parameter cannot be null." );
         }
         /*
          * If given object is already simple, just cast...
          */
         else if ( pColumn.getClass() == SimpleSQLColumnMetaData.class )
         {
            if ( logUtil.isLoggable( LOGGER, Level.FINEST ) ) logUtil.finest( LOGGER, "Returning: " + pColumn );

            // Returns the same instance with no copy, so the caller shares the object that was
            // passed in.
            return (SimpleSQLColumnMetaData)pColumn;
         }

         /*
          * New simple object...
          */
         SimpleSQLColumnMetaData simpleColumn = new SimpleSQLColumnMetaData( pColumn.getName(), pColumn.getDataType(), pColumn.getScheme(), pColumn.getPrecision(),
                                                                             pColumn.getScale(), pColumn.getDefaultValue(), pColumn.isNullable() );

         if ( logUtil.isLoggable( LOGGER, Level.FINEST ) ) logUtil.finest( LOGGER, "Returning: " + simpleColumn );

         return simpleColumn;
      }
      finally
      {
         logUtil.exiting( LOGGER, CLASS, "simpleColumn(SQLColumnMetaData)" );
      }
   }

   //---------------------------------------------------------------------------------------------------------------------
   // PUBLIC INTERFACE COLUMN META-DATA METHODS
   //---------------------------------------------------------------------------------------------------------------------
   //  ACCESSORS
   //----------------------
   /**
    * {@inheritDoc}
    */
   @Override
   public String getName()
   {
      LogUtilities logUtil = LogUtilities.entering( LOGGER, CLASS, "getName()" );

      try
      {
         if ( logUtil.isLoggable( LOGGER, Level.FINEST ) ) logUtil.finest( LOGGER, "Returing: " + name );

         // Always lower-case, because the constructor lower-cases the name before storing it.
         return name;
      }
      finally
      {
         logUtil.exiting( LOGGER, CLASS, "getName()" );
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public int getDataType()
   {
      LogUtilities logUtil = LogUtilities.entering( LOGGER, CLASS, "getDataType()" );

      try
      {
         if ( logUtil.isLoggable( LOGGER, Level.FINEST ) ) logUtil.finest( LOGGER, "Returing: " + dataType );

         return dataType;
      }
      finally
      {
         logUtil.exiting( LOGGER, CLASS, "getDataType()" );
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public SQLColumnScheme getScheme()
   {
      LogUtilities logUtil = LogUtilities.entering( LOGGER, CLASS, "getScheme()" );

      try
      {
         if ( logUtil.isLoggable( LOGGER, Level.FINEST ) ) logUtil.finest( LOGGER, "Returing: " + scheme );

         return scheme;
      }
      finally
      {
         logUtil.exiting( LOGGER, CLASS, "getScheme()" );
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public int getPrecision()
   {
      LogUtilities logUtil = LogUtilities.entering( LOGGER, CLASS, "getPrecision()" );

      try
      {
         if ( logUtil.isLoggable( LOGGER, Level.FINEST ) ) logUtil.finest( LOGGER, "Returing: " + precision );

         return precision;
      }
      finally
      {
         logUtil.exiting( LOGGER, CLASS, "getPrecision()" );
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public int getScale()
   {
      LogUtilities logUtil = LogUtilities.entering( LOGGER, CLASS, "getScale()" );

      try
      {
         if ( logUtil.isLoggable( LOGGER, Level.FINEST ) ) logUtil.finest( LOGGER, "Returing: " + scale );

         return scale;
      }
      finally
      {
         logUtil.exiting( LOGGER, CLASS, "getScale()" );
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getDefaultValue()
   {
      LogUtilities logUtil = LogUtilities.entering( LOGGER, CLASS, "getDefaultValue()" );

      try
      {
         if ( logUtil.isLoggable( LOGGER, Level.FINEST ) ) logUtil.finest( LOGGER, "Returing: " + defaultValue );

         return defaultValue;
      }
      finally
      {
         logUtil.exiting( LOGGER, CLASS, "getDefaultValue()" );
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean isNullable()
   {
      LogUtilities logUtil = LogUtilities.entering( LOGGER, CLASS, "isNullable()" );

      try
      {
         if ( logUtil.isLoggable( LOGGER, Level.FINEST ) ) logUtil.finest( LOGGER, "Returing: " + nullable );

         return nullable;
      }
      finally
      {
         logUtil.exiting( LOGGER, CLASS, "isNullable()" );
      }
   }

   //---------------------------------------------------------------------------------------------------------------------
   // OBJECT METHODS
   //---------------------------------------------------------------------------------------------------------------------
   @Override
   public boolean equals( Object pObject )
   {
      LogUtilities logUtil = LogUtilities.entering( LOGGER, CLASS, "equals(Object)" );

      try
      {
         /*
          * Comparison with Null returns false as the comparison cannot be performed.
          */
         if ( pObject == null )
         {
            // A null argument gives false before any field is read, so the cast below never sees
            // null.
            return false;
         }
         /*
          * Shortcut comparison...
          */
         else if ( this == pObject )
         {
            return true;
         }
         /*
          * Comparisons must match implementation classes...
          */
         else if ( getClass() != pObject.getClass() )
         {
            // Exact class equality is required, so a subclass instance with identical values is
            // not equal to this object. The rule matches the exact-class test in `simpleColumn`.
            return false;
         }

         // This cast cannot fail, because the class check above has proved both objects share the
         // same class.
         SQLColumnMetaData other = (SQLColumnMetaData)pObject;

         /*
          * Fast (non-textual) tests first for performance...
          */
         if ( ( getDataType() != other.getDataType() ) ||
              ( getPrecision()!= other.getPrecision() ) ||
              ( getScale()    != other.getScale() )     ||
              ( isNullable()  != other.isNullable() ) )
         {
            return false;
         }

         /*
          * Textual tests last...
          */

         String name    = getName();
         String otherNm = other.getName();
         // Two null names count as equal, and a null name never equals a non-null one; the same
         // null-safe pattern is used for the scheme and the default value.
         if ( ( name == null ) ? otherNm != null : !name.equals( otherNm ) )
         {
            return false;
         }

         SQLColumnScheme scheme      = getScheme();
         SQLColumnScheme otherSchema = other.getScheme();
         // Scheme equality is left to the scheme's own `equals`.
         if ( ( scheme == null ) ? otherSchema != null : !scheme.equals( otherSchema ) )
         {
            return false;
         }

         String defaultValue    = getDefaultValue();
         String otherDefaultVal = other.getDefaultValue();
         if ( ( defaultValue == null ) ? otherDefaultVal != null
                                       : !defaultValue.equals( otherDefaultVal ) )
         {
            return false;
         }

         // Reached only when all seven fields match.
         return true;
      }
      finally
      {
         logUtil.exiting( LOGGER, CLASS, "equals(Object)" );
      }
   }

   @Override
   public int hashCode()
   {
      LogUtilities logUtil = LogUtilities.entering( LOGGER, CLASS, "hashCode()" );

      try
      {
         /*
          * Start with the non-text hash codes...
          */
         int hash = getDataType() ^ getPrecision() ^ getScale() ^ ( ( isNullable() ) ? 0 : 1 );

         String name = getName();
         // Adds 0 for a null name, matching the rule in `equals` that two null names are equal.
         hash = hash ^ ( ( name == null ) ? 0 : name.hashCode() );

         SQLColumnScheme scheme = getScheme();
         hash = hash ^ ( ( scheme == null ) ? 0 : scheme.hashCode() );

         String defaultValue = getDefaultValue();
         // A null default adds 0, so columns that differ only by a null versus an empty default
         // still compare unequal in `equals` but may share a hash code.
         hash = hash ^ ( ( defaultValue == null ) ? 0 : defaultValue.hashCode() );

         return hash;
      }
      finally
      {
         logUtil.exiting( LOGGER, CLASS, "hashCode()" );
      }
   }

   @Override
   public String toString()
   {
      LogUtilities logUtil = LogUtilities.entering( LOGGER, CLASS, "toString()" );

      try
      {
         StringBuffer strBuf = new StringBuffer();

         strBuf.append( "class=[ " ).append( getClass().getName() ).append( " ]" );

         strBuf.append( ", name=[ " ).append( getName() ).append( " ]" );

         // The type code is written as its name from `SQLUtilities.getSQLTypeName` instead of the
         // raw int.
         strBuf.append( ", dataType=[ " ).append( SQLUtilities.getSQLTypeName( getDataType() ) ).append( " ]" );

         // `StringBuffer.append` writes "null" for a null scheme, name or default, so this method
         // does not throw on unset values.
         strBuf.append( ", scheme=[ " ).append( getScheme() ).append( " ]" );

         strBuf.append( ", precision=[ " ).append( getPrecision() ).append( " ]" );

         strBuf.append( ", scale=[ " ).append( getScale() ).append( " ]" );

         strBuf.append( ", defaultValue=[ " ).append( getDefaultValue() ).append( " ]" );

         strBuf.append( ", nullable=[ " ).append( isNullable() ).append( " ]" );

         return strBuf.toString();
      }
      finally
      {
         logUtil.exiting( LOGGER, CLASS, "toString()" );
      }
   }
}
