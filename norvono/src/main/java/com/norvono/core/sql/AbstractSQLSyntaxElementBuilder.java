/*
 * Keeps a one-way completion flag for an SQL syntax element builder: it starts false, a subclass
 * sets it through markCompleted, and nothing here clears it. assertNotCompleted and
 * assertCompleted let callers guard steps that are valid only before, or only after, completion;
 * each throws IllegalStateException on the wrong state. All of these members are final, so
 * subclasses cannot change this behaviour.
 */
package com.norvono.core.sql;

import java.io.Serializable;

/**
 * A <tt>AbstractSQLSyntaxElementBuilder</tt> tracks whether an SQL syntax element builder
 * has been completed.
 *
 *
 */
public abstract class AbstractSQLSyntaxElementBuilder
   implements SQLSyntaxElementBuilder,
              Serializable
{
   /**
    * Changed only by markCompleted, and only from false to true.
    */
   private boolean completed = false;


   /*====================================================================================*/
   /* Instance Life-Cycle Management                                                     */
   /*====================================================================================*/

   protected
   AbstractSQLSyntaxElementBuilder()
   { }


   /*====================================================================================*/
   /* SQLSyntaxElementBuilder Interface                                                  */
   /*====================================================================================*/

   public final boolean
   isCompleted()
   { return this.completed; }


   /*====================================================================================*/
   /* Support Operations                                                                 */
   /*====================================================================================*/

   protected final void
   markCompleted()
   {
      // Calling this again has no further effect, and there is no way back to false.
      this.completed = true;
   }


   /**
    * Throws while the flag is still false. The message carries the class name and toString() for
    * diagnosis.
    */
   public final void
   assertCompleted() throws IllegalStateException
   {
      if (! this.isCompleted())
      {
         throw new IllegalStateException(
            "This SQL syntax element builder is not yet completed."
            + " class=[ " + this.getClass().getName() + " ],"
            + " this=[ " + this + " ]"
         );
      }

   }


   /**
    * The reverse guard: throws once markCompleted has run.
    */
   public final void
   assertNotCompleted() throws IllegalStateException
   {
      if (this.isCompleted())
      {
         throw new IllegalStateException(
            "This SQL syntax element builder has already been completed."
            + "  class=[ " + this.getClass().getName() + " ],"
            + " this=[ " + this + " ]"
         );
      }

   }

   /*--------------------------------------------------------------------------------------------------*
    | Object Interface                                                                                 |
    *--------------------------------------------------------------------------------------------------*/
   public String
   toString()
   {
     // Uses isCompleted() rather than the field, matching the other members.
     return ("class=[ " + this.getClass().getName() + " ]"
             + ", completed=[ " + this.isCompleted() + " ]");
   }

}
