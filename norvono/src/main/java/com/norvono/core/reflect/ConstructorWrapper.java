/*
 * Lets a Constructor travel through Java serialization, which Constructor itself does not support.
 * The field is transient. writeObject appends the declaring class and the parameter types after
 * the default fields, and readObject reads them back in the same order and looks the constructor
 * up again.
 */
package com.norvono.core.reflect;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;

public class ConstructorWrapper implements Serializable {
   /**
    * Transient because Constructor is not Serializable; readObject either restores it or throws,
    * so it is never null on a usable instance.
    */
   private transient Constructor ctor = null;

   public ConstructorWrapper(Constructor ctor) throws NullPointerException {
      if (ctor == null) {
         throw new NullPointerException("The specified constructor cannot be null.");
      } else {
         this.ctor = ctor;
      }
   }

   public Constructor getConstructor() {
      return this.ctor;
   }

   /**
    * Equality and the hash delegate to Constructor, which compares declaring class and parameter
    * types.
    */
   public boolean equals(Object obj) {
      if (obj == null) {
         return false;
      } else if (this == obj) {
         return true;
      } else if (this.getClass() != obj.getClass()) {
         return false;
      } else {
         ConstructorWrapper other = (ConstructorWrapper)obj;
         return this.getConstructor().equals(other.getConstructor());
      }
   }

   public int hashCode() {
      return this.getConstructor().hashCode();
   }

   public String toString() {
      return "class=[ " + this.getClass().getName() + " ], constructor=[ " + this.getConstructor() + " ]";
   }

   private void writeObject(ObjectOutputStream out) throws IOException {
      out.defaultWriteObject();
      // readObject reads these two objects back in exactly this order.
      out.writeObject(this.ctor.getDeclaringClass());
      out.writeObject(this.ctor.getParameterTypes());
   }

   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      in.defaultReadObject();
      Class clazz = (Class)in.readObject();
      Class[] paramTypeSignature = (Class[])in.readObject();

      try {
         // getDeclaredConstructor finds constructors of any access level. Any lookup failure becomes an
         // IOException naming the signature.
         this.ctor = clazz.getDeclaredConstructor(paramTypeSignature);
      } catch (Exception e) {
         StringBuffer tmp = new StringBuffer();
         tmp.append("Failed to recreate constructor from signature.  ");
         tmp.append("signature=[ ");
         tmp.append(clazz.getName());
         tmp.append("(");

         for(int i = 0; i < paramTypeSignature.length; ++i) {
            tmp.append(paramTypeSignature[i].getName());
         }

         tmp.append(") ], reason=[ ");
         tmp.append(e.toString());
         tmp.append(" ]");
         throw new IOException(tmp.toString());
      }
   }
}
