/*
 * Identifies a method by its name and exact parameter types, leaving out the return type, as a
 * value whose equals and hashCode suit map keys. Every constructor rejects a null name and sets
 * both fields. An array passed in is cloned, and getParameterTypes hands out a clone, so callers
 * cannot alter a key after it is built.
 */
package com.norvono.core.reflect;

import java.io.Serializable;
import java.lang.reflect.Method;

public final class MethodKey implements Serializable {
   /**
    * Shared by every key without parameters; an empty array cannot change, so sharing needs no
    * copy.
    */
   private static final Class[] EMPTY_PARAMETER_TYPE_ARRAY = new Class[0];

   private String methodName = null;
   private Class[] parameterTypes = null;

   public MethodKey(String methodName) throws NullPointerException {
      this(methodName, EMPTY_PARAMETER_TYPE_ARRAY);
   }

   public MethodKey(String methodName, Class parameterType) throws NullPointerException {
      if (methodName != null && parameterType != null) {
         this.methodName = methodName;
         this.parameterTypes = new Class[]{parameterType};
      } else {
         throw new NullPointerException("Neither of the specified parameters may be null.  methodName=[ " + methodName + " ], parameterType=[ " + parameterType + " ]");
      }
   }

   /**
    * Null and empty arrays both mean no parameters, so new MethodKey("run", null) equals new
    * MethodKey("run"); a null element throws, naming its index.
    */
   public MethodKey(String methodName, Class[] parameterTypes) throws NullPointerException {
      if (methodName == null) {
         throw new NullPointerException("The specified method name cannot be null.");
      } else {
         Class[] _parameterTypes = null;
         if (parameterTypes != null && parameterTypes.length > 0) {

            for(int i = 0; i < parameterTypes.length; ++i) {
               if (parameterTypes[i] == null) {
                  throw new NullPointerException("At least one of the parameter types in the specified array is null.  index=[ " + i + " ]");
               }
            }

            _parameterTypes = parameterTypes.clone();
         } else {
            _parameterTypes = EMPTY_PARAMETER_TYPE_ARRAY;
         }

         this.methodName = methodName;
         this.parameterTypes = _parameterTypes;
      }
   }

   /**
    * Name and parameter types come from the Method; its return type plays no part.
    */
   public MethodKey(Method method) throws NullPointerException {
      if (method == null) {
         throw new NullPointerException("The specified method cannot be null.");
      } else {
         this.methodName = method.getName();
         this.parameterTypes = method.getParameterTypes();
      }
   }

   public String getMethodName() {
      return this.methodName;
   }

   public int getParameterCount() {
      return this.parameterTypes.length;
   }

   /**
    * Valid indexes run from 0 to getParameterCount()-1; a key with two parameters accepts only 0
    * and 1.
    */
   public Class getParameterType(int index) throws IndexOutOfBoundsException {
      if (index >= 0 && index < this.getParameterCount()) {
         return this.parameterTypes[index];
      } else {
         throw new IndexOutOfBoundsException("The specified parameter index is not valid.  index=[ " + index + " ], " + "parameterCount=[ " + this.getParameterCount() + " ]");
      }
   }

   /**
    * The empty array is returned as is; a non-empty one is cloned so the key's own array stays
    * unchanged.
    */
   public Class[] getParameterTypes() {
      return this.parameterTypes.length == 0 ? this.parameterTypes : this.parameterTypes.clone();
   }

   public boolean equals(Object obj) {
      if (obj == null) {
         return false;
      } else if (this == obj) {
         return true;
      } else if (this.getClass() != obj.getClass()) {
         return false;
      } else {
         MethodKey other = (MethodKey)obj;
         if (!this.methodName.equals(other.methodName)) {
            return false;
         } else if (this.parameterTypes.length != other.parameterTypes.length) {
            return false;
         } else {

            // Class does not override equals, so == gives the same answer; order matters, so (int,
            // String) differs from (String, int).
            for(int i = 0; i < this.parameterTypes.length; ++i) {
               if (this.parameterTypes[i] != other.parameterTypes[i]) {
                  return false;
               }
            }

            return true;
         }
      }
   }

   /**
    * XOR of the name's hash with each parameter type's hash, so equal keys hash alike. Reordered
    * parameter lists also hash alike, and equals separates them.
    */
   public int hashCode() {
      int hashCode = this.methodName.hashCode();

      for(int ii = 0; ii < this.parameterTypes.length; ++ii) {
         hashCode ^= this.parameterTypes[ii].hashCode();
      }

      return hashCode;
   }

   public String toString() {
      StringBuffer string = new StringBuffer(300 + 100 * this.parameterTypes.length);
      string.append("class=[ ");
      string.append(this.getClass().getName());
      string.append(" ], ");
      string.append("methodName=[ ");
      string.append(this.methodName);

      for(int ii = 0; ii < this.parameterTypes.length; ++ii) {
         string.append(" ], paramType( ");
         string.append(ii);
         string.append(" )=[ ");
         string.append(this.parameterTypes[ii].getName());
      }

      string.append(" ]");
      return string.toString();
   }
}
