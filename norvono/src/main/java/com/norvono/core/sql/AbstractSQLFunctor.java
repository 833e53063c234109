package com.norvono.core.sql;

import com.norvono.core.sql.translate.SQLTranslator;

import java.io.Serializable;

/**
 * An <tt>AbstractSQLFunctor</tt> represents a control entity that may be used to encapsulate a SQL
 * function invocation, identified by its name and its required parameter count.
 *
 *
 */
public abstract class AbstractSQLFunctor
   implements SQLFunctor, Serializable
{
   /**
    * This shared zero-length array lets verifyParameters treat a null list as empty without
    * allocating on each call.
    */
   private static final String []    EMPTY_ARRAY = {};

   private String                    name;
   private int                       parameterCount;


   /*====================================================================================*/
   /* Instance Life-Cycle Management                                                     */
   /*====================================================================================*/
   /**
    *  <p> The <b>AbstractSQLFunctor</b> constructor is define in such a way as to ensure that
    *  the instance is never constructed in an inconsistent or unstable state.</p>
    *
    *  @param name                 The canonical name of the SQL function identified by this instance.
    *                              Minimally needed for debugging, and other useful purposes.
    *
    *  @param parameterCount       Retains the number of parameters to be passed to the represented
    *                              SQL function. Represents a fixed constraint on the number of parameters,
    *                              so no negative values may be permitted. Use zero to indicate
    *                              that this function may be appropriately invoked with no parameters.
    *
    *  @pre (name != null)
    *  @pre (parameterCount >= 0)
    **/
   protected
   AbstractSQLFunctor(String name, int parameterCount)
      throws NullPointerException, IllegalArgumentException
   {
      // Both checks run before any field is assigned. A rejected call therefore never yields an
      // instance with a null name or a negative count.
      if ( name == null )
      {
         throw new NullPointerException(
            "The specified name cannot be null."
         );
      }
      else if ( parameterCount < 0 )
      {
         // Zero passes this check and means the function needs no arguments.
         throw new IllegalArgumentException(
            "The specified parameter count cannot be negative."
            + "  parameterCount=[ " + parameterCount + " ]"
         );
      }

      this.name = name;
      this.parameterCount = parameterCount;
   }


   /*====================================================================================*/
   /* SQLFunctor Interface                                                               */
   /*====================================================================================*/
   /**
    *  {@inheritDoc}
    **/
   public String
   getName()
   {
      return this.name;
   }

   /**
    *  {@inheritDoc}
    **/
   public int
   getParameterCount()
   { return this.parameterCount; }


   /**
    *  {@inheritDoc}
    **/
   public String
   getSQLText(
      SQLTranslator  translator, String[] parameterArguments)
      throws NullPointerException, IllegalArgumentException
   {
      StringBuffer   stringBuffer = new StringBuffer();

      this.appendSQLText(stringBuffer, translator, parameterArguments);

      return stringBuffer.toString();
   }


   /*====================================================================================*/
   /* Support Operations                                                                 */
   /*====================================================================================*/
   /**
    *  <p> This method provides a generic method by these SQLFunctor elements may assure
    *  that a minimum number of parameter arguments are passed. This might be often
    *  utilized for interpreted hand-generated {@link #appendSQLText(StringBuffer,SQLTranslator,String[]) appendSQLText}
    *  operations, or it may be similarly utilized by other control elements prior to
    *  delegating to another such instance. Note that this method treats a
    *  null parameter list as an empty one.</p>
    *
    *  @param parameterArguments         The parameter list of SQL expressions that will actually
    *                                    be used when communicating this function communication.
    *
    *  @pre (parameterArguments.length >= this.getParameterCount ())
    **/
   protected void
   verifyParameters(String [] parameterArguments)
      throws IllegalArgumentException
   {
      // A null list counts as zero arguments: it passes when the count is 0 and fails for any
      // higher count. Only the local reference is replaced.
      if ( parameterArguments == null )
         parameterArguments = EMPTY_ARRAY;

      // This is a lower bound only, so extra arguments are accepted. For example, a count of 2
      // passes with 3 arguments and throws with 1.
      if ( parameterArguments.length < this.getParameterCount() )
      {
         throw new IllegalArgumentException(
            "This function requires " + this.getParameterCount() + " parameter(s)"
            + " and " + parameterArguments.length + " parameter(s) were specified."
            + "  this=[ " + this + " ]"
         );
      }
   }


   /*====================================================================================*/
   /* Object Interface                                                                   */
   /*====================================================================================*/
   public boolean
   equals(Object object)
   {
      if ( object == null )
         return false;
      else if ( this == object )
         return true;
      else if ( this.getClass() != object.getClass() )
         return false;


      AbstractSQLFunctor functor = (AbstractSQLFunctor) object;

      String functorName = this.getName();
      String objectName = functor.getName();

      // The null-tolerant test covers subclasses that override getName, although the constructor
      // itself never stores a null name.
      if ( (functorName == null) ? (objectName != null) : (! functorName.equals(objectName)) )
         return false;
      else if ( this.getParameterCount() != functor.getParameterCount() )
         return false;

      return true;
   }

   /**
    *  {@inheritDoc}
    **/
   public int
   hashCode()
   {
      // The hash mixes the class name, the count and the name, the same three things equals
      // compares. Equal instances therefore hash alike.
      int  hashValue = (this.getClass().getName()).hashCode() ^ this.getParameterCount();
      String functionName = this.getName();

      if ( functionName != null )
         hashValue ^= functionName.hashCode();

      return hashValue;
   }

   /**
    *  {@inheritDoc}
    **/
   public String
   toString()
   {
      // This text is embedded in the message that verifyParameters throws.
      return ("class=[ " + this.getClass().getName() + " ],"
             + " name=[ " + this.getName() + " ],"
             + " parameterCount=[ " + this.getParameterCount() + " ]");
   }

}
