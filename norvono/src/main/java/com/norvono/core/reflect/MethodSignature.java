/*
 * Describes a method by name, return type and exact parameter types, with equals and hashCode that
 * use all three. Constructors that omit the return type fill in Void.class, and every path rejects
 * a null name or return type, so all three fields are set on each instance. A caller's parameter
 * array is cloned on the way in and on the way out.
 */
package com.norvono.core.reflect;

import java.io.Serializable;
import java.lang.reflect.Method;

public final class MethodSignature implements Serializable {
   private static final Class[] EMPTY_PARAMETER_TYPE_ARRAY = new Class[0];

   private String methodName = null;
   private Class returnType = null;
   private Class[] parameterTypes = null;

   public MethodSignature(String methodName) throws NullPointerException {
      // Void.class is not void.class: a signature built from a void Method holds void.class, and
      // the two do not compare equal.
      this(methodName, Void.class, EMPTY_PARAMETER_TYPE_ARRAY);
   }

   public MethodSignature(String methodName, Class returnType) throws NullPointerException {
      this(methodName, returnType, EMPTY_PARAMETER_TYPE_ARRAY);
   }

   /**
    * Single-type form: a null parameter type throws here, whereas the array form treats a null
    * array as no parameters.
    */
   public MethodSignature(String methodName, Class returnType, Class parameterType) throws NullPointerException {
      if (methodName != null && returnType != null && parameterType != null) {
         this.methodName = methodName;
         this.returnType = returnType;
         this.parameterTypes = new Class[]{parameterType};
      } else {
         throw new NullPointerException("None of the specified parameters may be null.  methodName=[ " + methodName + " ], returnType=[ " + returnType + " ], paramType=[ " + parameterType + " ]");
      }
   }

   public MethodSignature(String methodName, Class[] parameterTypes) throws NullPointerException {
      this(methodName, Void.class, parameterTypes);
   }

   /**
    * A null or empty array maps to the shared empty array and a null element throws with its
    * index; otherwise the array is cloned, so the caller's later changes do not reach this object.
    */
   public MethodSignature(String methodName, Class returnType, Class[] parameterTypes) throws NullPointerException {
      if (methodName != null && returnType != null) {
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
         this.returnType = returnType;
         this.parameterTypes = _parameterTypes;
      } else {
         throw new NullPointerException("The specified method name and return type cannot be null.  methodName=[ " + methodName + " ], returnType=[ " + returnType + " ]");
      }
   }

   /**
    * The return type is taken as the Method reports it, which for a void method is void.class.
    */
   public MethodSignature(Method method) throws NullPointerException {
      if (method == null) {
         throw new NullPointerException("The specified method cannot be null.");
      } else {
         this.methodName = method.getName();
         this.returnType = method.getReturnType();
         this.parameterTypes = method.getParameterTypes();
      }
   }

   public String getMethodName() {
      return this.methodName;
   }

   public Class getReturnType() {
      return this.returnType;
   }

   public int getParameterCount() {
      return this.parameterTypes.length;
   }

   /**
    * Valid indexes run from 0 to getParameterCount()-1; a signature with three parameters accepts
    * 0, 1 and 2.
    */
   public Class getParameterType(int index) throws IndexOutOfBoundsException {
      if (index >= 0 && index < this.getParameterCount()) {
         return this.parameterTypes[index];
      } else {
         throw new IndexOutOfBoundsException("The specified parameter index is not valid.  index=[ " + index + " ], " + "parameterCount=[ " + this.getParameterCount() + " ]");
      }
   }

   /**
    * The empty array is returned as is; a non-empty one is cloned so the stored types stay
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
         MethodSignature other = (MethodSignature)obj;
         if (!this.methodName.equals(other.methodName)) {
            // Return types are compared by identity like the parameters, so two methods with the
            // same name and parameters but different return types are distinct signatures.
            return false;
         } else if (this.returnType != other.returnType) {
            return false;
         } else if (this.parameterTypes.length != other.parameterTypes.length) {
            return false;
         } else {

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
    * XOR of name, return type and each parameter type's hash, so equal signatures hash alike;
    * reordered parameters give the same value, and equals separates them.
    */
   public int hashCode() {
      int hashCode = this.methodName.hashCode() ^ this.returnType.hashCode();

      for(int ii = 0; ii < this.parameterTypes.length; ++ii) {
         hashCode ^= this.parameterTypes[ii].hashCode();
      }

      return hashCode;
   }

   /**
    * The return type goes through Class.toString, giving for example "class java.lang.String" or
    * "int", while the parameter types use getName.
    */
   public String toString() {
      StringBuffer string = new StringBuffer(300 + 100 * this.parameterTypes.length);
      string.append("class=[ ");
      string.append(this.getClass().getName());
      string.append(" ], ");
      string.append("methodName=[ ");
      string.append(this.methodName);
      string.append(" ], returnType=[ ");
      string.append(this.returnType);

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
