/*
 * Binds a public constructor of a concrete class to a fixed argument array so the object can be
 * created later, as often as needed, through newInstance. The three-argument constructor does
 * every check: it rejects interfaces, abstract and primitive classes, tests each argument against
 * its declared type, then looks the constructor up and keeps it in a ConstructorWrapper so the
 * call can be serialized. parse builds such a call from text of the form ClassName(type
 * names)<separator>values. It picks a constructor by its parameter type names and turns each value
 * into an object with a parser from ObjectParserFactory. equals, hashCode and toString work from
 * the stored constructor and arguments.
 */
package com.norvono.core.reflect;

import com.norvono.core.text.TextUtilities;
import com.norvono.core.text.parser.ObjectParser;
import com.norvono.core.text.parser.ObjectParserFactory;
import com.norvono.core.util.ConsistentHasher;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Serialization writes the wrapper, which carries the constructor as its declaring class and
 * parameter types, and the argument array, so every argument must itself be serializable for a
 * call to be written.
 */
public final class ConstructorCall implements ConsistentHasher, Serializable {
   /**
    * Shared empty arrays for the no-argument constructor; being empty, no holder can change them.
    */
   private static final Class[] EMPTY_CLASS_ARRAY = new Class[0];
   private static final Object[] EMPTY_ARG_ARRAY = new Object[0];

   /**
    * Set only by the checking constructor, which either sets it or throws, so it is never null on
    * a built instance.
    */
   private ConstructorWrapper ctorWrapper = null;
   /**
    * The caller's array itself, not a copy: later changes a caller makes to it change what
    * newInstance passes and what equals and hashCode see.
    */
   private Object[] args;

   /**
    * Targets the public no-argument constructor and fails with IllegalArgumentException if the
    * class has none.
    */
   public ConstructorCall(Class clazz) throws NullPointerException, IllegalArgumentException {
      this(clazz, EMPTY_CLASS_ARRAY, EMPTY_ARG_ARRAY);
   }

   /**
    * One-parameter form; argTypes and args become one-element arrays, so a null argument is
    * accepted only when argType is not primitive.
    */
   public ConstructorCall(Class clazz, Class argType, Object argument) throws NullPointerException, IllegalArgumentException {
      this(clazz, new Class[]{argType}, new Object[]{argument});
   }

   /**
    * Checks run in order: nulls, whether the class can be instantiated, equal array lengths, each
    * argument's type, then a public constructor. The first failing check throws, and the fields
    * are set only after all of them pass.
    */
   public ConstructorCall(Class clazz, Class[] argTypes, Object[] args) throws NullPointerException, IllegalArgumentException {
      if (clazz == null || argTypes == null || args == null) {
         throw new NullPointerException("The specified parameters may not be null.  class=[ " + clazz + " ], argTypes=[ " + argTypes + " ], args=[ " + args + " ]");
      } else {
         // Interfaces, primitive types and abstract classes cannot be instantiated through a
         // constructor, so they are rejected before any lookup.
         boolean isAbstract = Modifier.isAbstract(clazz.getModifiers());
         if (!clazz.isInterface() && !clazz.isPrimitive() && !isAbstract) {
            if (argTypes.length != args.length) {
               throw new IllegalArgumentException("The specified argument type array and argument array must have the same length.  argTypeLength=[ " + argTypes.length + " ], " + "argLength=[ " + args.length + " ]");
            } else {

               // Class.isInstance is always false for a primitive Class, and values in an Object
               // array are objects, so a primitive declared type is tested through the type
               // ReflectionUtilities.getPromotedType returns for it.
               for(int i = 0; i < args.length; ++i) {
                  Class paramType = null;
                  if (argTypes[i].isPrimitive()) {
                     paramType = ReflectionUtilities.getPromotedType(argTypes[i]);
                  } else {
                     paramType = argTypes[i];
                  }

                  // A null argument passes only for a reference type, since a primitive parameter
                  // cannot take null; a non-null one must be an instance of the tested type.
                  // Example: argTypes[0]=String with args[0]=Integer 5 throws, reporting index 0.
                  if (args[i] == null ? argTypes[i].isPrimitive() : !paramType.isInstance(args[i])) {
                     throw new IllegalArgumentException("At least one parameter is not of the expected type.  index=[ " + i + " ], " + "paramType=[ " + (args[i] == null ? null : args[i].getClass().getName()) + " ], " + "expectedType=[ " + argTypes[i].getName() + " ]");
                  }
               }

               Constructor ctor = null;

               try {
                  // getConstructor returns only public constructors whose parameter types match
                  // exactly. Its NoSuchMethodException, and the exception thrown for a non-public
                  // result, both land in the catch below.
                  ctor = clazz.getConstructor(argTypes);
                  if (!Modifier.isPublic(ctor.getModifiers())) {
                     throw new IllegalArgumentException();
                  }
               } catch (Exception e) {
                  // Every lookup failure is reported as one IllegalArgumentException that lists
                  // the requested parameter type names by index.
                  StringBuffer tmp = new StringBuffer(1024);

                  for(int i = 0; i < argTypes.length; ++i) {
                     tmp.append(" ], paramType( ");
                     tmp.append(i);
                     tmp.append(" )=[ ");
                     tmp.append(argTypes[i].getName());
                  }

                  throw new IllegalArgumentException("A public constructor could not be found with the specified arguments.  " + "argCount=[ " + argTypes.length + tmp.toString());
               }

               this.ctorWrapper = new ConstructorWrapper(ctor);
               this.args = args;
            }
         } else {
            throw new IllegalArgumentException("The specified class cannot be constructed because it is either an interface, " + "is abstract, or is a primitive.  class=[ " + clazz + " ]");
         }
      }
   }

   /**
    * The class declaring the chosen constructor, which is the class passed in at construction.
    */
   public Class getType() {
      return this.ctorWrapper.getConstructor().getDeclaringClass();
   }

   /**
    * Each call invokes the constructor anew with the stored arguments, so it returns a new object
    * every time. An exception thrown by the target constructor reaches the caller as
    * InvocationTargetException; access and instantiation failures are wrapped in RuntimeException.
    */
   public Object newInstance() throws InvocationTargetException {
      Object result = null;

      try {
         result = this.getConstructor().newInstance(this.getArguments());
      } catch (IllegalAccessException e) {
         throw new RuntimeException("Received an illegal-access exception for a public constructor (this should not happen)", e);
      } catch (InstantiationException e) {
         throw new RuntimeException("Received an instantiation exception that should not be possible.", e);
      }

      return result;
   }

   /**
    * Returns the stored array itself, not a copy.
    */
   protected Object[] getArguments() {
      return this.args;
   }

   public Constructor getConstructor() {
      return this.ctorWrapper.getConstructor();
   }

   /**
    * Two calls are equal when they hold equal Constructor objects and argument arrays of the same
    * length whose elements are pairwise equal by equals, with null matching only null.
    */
   public boolean equals(Object obj) {
      if (obj == null) {
         return false;
      } else if (this == obj) {
         return true;
      } else if (this.getClass() != obj.getClass()) {
         return false;
      } else {
         ConstructorCall other = (ConstructorCall)obj;
         Constructor thisCtor = this.getConstructor();
         Constructor otherCtor = other.getConstructor();
         if (thisCtor == null) {
            if (otherCtor != null) {
               return false;
            }
         } else if (!thisCtor.equals(otherCtor)) {
            return false;
         }

         Object[] thisArgs = this.getArguments();
         Object[] otherArgs = other.getArguments();
         if ((thisArgs == null || otherArgs == null) && thisArgs != otherArgs) {
            return false;
         } else if (thisArgs.length != otherArgs.length) {
            return false;
         } else {

            for(int i = 0; i < thisArgs.length; ++i) {
               if (thisArgs[i] == null ? otherArgs[i] != null : !thisArgs[i].equals(otherArgs[i])) {
                  return false;
               }
            }

            return true;
         }
      }
   }

   /**
    * XOR of the constructor's hash, the argument count and each argument's hash, so calls equal by
    * equals hash alike. XOR ignores order, so the same arguments in another order give the same
    * value, and equals tells them apart.
    */
   public int hashCode() {
      int hashCode = ConsistentHasher.Utilities.hash(this.getConstructor());
      Object[] args = this.getArguments();
      if (args != null) {
         hashCode ^= args.length;

         for(int i = 0; i < args.length; ++i) {
            hashCode ^= ConsistentHasher.Utilities.hash(args[i]);
         }
      }

      return hashCode;
   }

   /**
    * Begins with this class's own name, then the constructor, then each argument by index; two
    * arguments a and b give ... paramCount=[ 2 ], param( 0 )=[ a ], param( 1 )=[ b ].
    */
   public String toString() {
      Constructor ctor = this.getConstructor();
      Object[] args = this.getArguments();
      int argCount = args == null ? 0 : args.length;
      // Only an initial capacity guess; the buffer grows as needed.
      StringBuffer string = new StringBuffer(300 + 300 * argCount);
      string.append("class=[ ");
      string.append(this.getClass().getName());
      string.append(" ], constructor=[ ");
      string.append(ctor);
      string.append(" ], paramCount=[ ");
      string.append(argCount);

      for(int i = 0; i < argCount; ++i) {
         string.append(" ], param( ");
         string.append(i);
         string.append(" )=[ ");
         string.append(args[i]);
      }

      string.append(" ]");
      return string.toString();
   }

   /**
    * Reads text such as pkg.Foo(int)|7. The class name is everything before the first '(' and the
    * type names lie between it and the first ')'. The single character right after ')' is the
    * value separator, and the values follow it. Text that ends at ')' uses the public no-argument
    * constructor. Null text throws at the trim.
    */
   public static ConstructorCall parse(String encodedText) {
      String _encodedText = encodedText.trim();
      int idx_open = _encodedText.indexOf('(');
      int idx_close = _encodedText.indexOf(')');
      // idx_open < 1 rejects both a missing '(' (-1) and an empty class name (0), and the ')' must
      // come after the '('; for "(x)" idx_open is 0, so the text is rejected.
      if (idx_open < 1 || idx_close < 1 || idx_close < idx_open) {
         throw new IllegalArgumentException("The encoded text must AT LEAST start with a class name " + "followed by an open parentheses " + "and closed parentheses to construct an object with no constructor arguments.  " + "encodedText=[ " + _encodedText + " ]");
      } else {
         String className = _encodedText.substring(0, idx_open);
         // The thread's context class loader is tried first, with this class's own loader as the
         // fallback when none is set; forName with true also runs the class's static
         // initialisation.
         ClassLoader loader = Thread.currentThread().getContextClassLoader();
         if (loader == null) {
            loader = ConstructorCall.class.getClassLoader();
         }

         Class clazz = null;

         try {
            clazz = Class.forName(className, true, loader);
         } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("The specified encoded text does not provide a valid class name to be constructed.  " + "className=[ " + className + " ], encodedText=[ " + _encodedText + " ]");
         }

         Class[] ctorParamTypes = null;
         Map<String, String[]> matchingCtorParamTokenMap;
         matchingCtorParamTokenMap = null;
         Map ctorParamTypeMap = null;
         String[] matchingCtorParamTokens = null;
         // The text between the parentheses; when it is empty, only the no-argument constructor is
         // considered.
         String _encodedArgTypes = _encodedText.substring(idx_open + 1, idx_close).trim();
         if (_encodedArgTypes.length() > 0) {
            Constructor[] ctors = clazz.getConstructors();
            String[] providedParamTokens = TextUtilities.parseTokens(_encodedArgTypes);
            Class[] providedParamTypes = new Class[providedParamTokens.length];
            matchingCtorParamTokenMap = new LinkedHashMap();
            ctorParamTypeMap = new LinkedHashMap();

            // Collects the public constructors with as many parameters as names were given. Each
            // is keyed by the parameter list cut from its toString text between the parentheses,
            // with that list's tokens as the value. The LinkedHashMap keeps the order
            // getConstructors returned.
            for(int ii = 0; ii < ctors.length; ++ii) {
               Class[] cpt = ctors[ii].getParameterTypes();
               if (cpt.length == providedParamTypes.length) {
                  String ctorText = ctors[ii].toString();
                  // nested class names use '.' so they can be written like any other type name
                  String ctorSignature = ctorText.substring(ctorText.indexOf(40) + 1, ctorText.indexOf(41)).replace('$', '.');
                  matchingCtorParamTokenMap.put(ctorSignature, TextUtilities.parseTokens(ctorSignature));
                  ctorParamTypeMap.put(ctorSignature, ctors[ii]);
               }
            }

            // keep constructors whose parameter types match the given names, fully or by simple-name suffix
            for(int i = 0; i < providedParamTypes.length; ++i) {
               // Example: the name String keeps a parameter written java.lang.String, which ends
               // with ".String", but drops java.lang.StringBuffer.
               String providedToken = providedParamTokens[i];
               Iterator iter = matchingCtorParamTokenMap.values().iterator();

               while(iter.hasNext()) {
                  String[] ctorTokens = (String[])iter.next();
                  String ctorToken = ctorTokens[i];
                  if (!providedToken.equals(ctorToken) && !ctorToken.endsWith("." + providedToken)) {
                     iter.remove();
                  }
               }
            }

            // No constructor of the right parameter count survived the name filter.
            if (matchingCtorParamTokenMap.size() == 0) {
               throw new IllegalArgumentException("No public constructors for the specified class match the constructor signature.  " + "className=[ " + className + " ], encodedArgTypes=[ " + _encodedArgTypes + " ], " + "encodedText=[ " + _encodedText + " ]");
            }

            // Several candidates survived through suffix matches, so a second pass keeps only
            // those whose every type name equals the given text exactly, collecting the removed
            // signatures for the message. Example: for constructors taking a.Foo and b.Foo, the
            // name Foo matches both but neither exactly, so the ambiguity error follows. Writing
            // a.Foo leaves one candidate after the first pass.
            if (matchingCtorParamTokenMap.size() > 1) {
               List matchingCtorSignatureList = new LinkedList();

               for(int i = 0; i < providedParamTypes.length; ++i) {
                  String providedToken = providedParamTokens[i];
                  Iterator iter = matchingCtorParamTokenMap.entrySet().iterator();

                  while(iter.hasNext()) {
                     Map.Entry entry = (Map.Entry)iter.next();
                     String ctorToken = ((String[])entry.getValue())[i];
                     if (!providedToken.equals(ctorToken)) {
                        matchingCtorSignatureList.add(entry.getKey());
                        iter.remove();
                     }
                  }
               }

               if (matchingCtorParamTokenMap.size() == 0) {
                  throw new IllegalArgumentException("More than one constructor matches the signature provided.  " + "Please use fully-qualified class names to resolve the ambiguity.  " + "className=[ " + className + " ], " + "encodedArgTypes=[ " + _encodedArgTypes + " ], " + "matchingCtorSigs=[ " + matchingCtorSignatureList + " ], " + "encodedText=[ " + _encodedText + " ]");
               }

               if (matchingCtorParamTokenMap.size() > 1) {
                  throw new IllegalStateException("More than one constructor is an EXACT match for the signature provided.  " + "className=[ " + className + " ], " + "encodedArgTypes=[ " + _encodedArgTypes + " ], " + "encodedText=[ " + _encodedText + " ]");
               }
            }

            // One candidate remains here. Its real parameter classes drive the argument checks,
            // and its written type names serve later as default parser names.
            String matchingCtorSignature = matchingCtorParamTokenMap.keySet().iterator().next();
            ctorParamTypes = ((Constructor)ctorParamTypeMap.get(matchingCtorSignature)).getParameterTypes();
            matchingCtorParamTokens = matchingCtorParamTokenMap.get(matchingCtorSignature);
         } else {
            // Only confirms that a public no-argument constructor exists, so a missing one is
            // reported against the encoded text.
            try {
               ctorParamTypes = new Class[0];
               clazz.getConstructor(ctorParamTypes);
            } catch (Exception e) {
               throw new IllegalArgumentException("Unable to find public constructor for class with the specified parameters.  " + "class=[ " + className + " ], parameters=[ " + _encodedArgTypes + " ], " + "encodedText=[ " + _encodedText + " ]");
            }
         }

         // idx_sepChar stays -1 when the text ends at ')'; in pkg.Foo(int)|7 the separator is '|'.
         char sepChar = ' ';
         int idx_sepChar = -1;
         if (idx_close < _encodedText.length() - 1) {
            idx_sepChar = idx_close + 1;
            sepChar = _encodedText.charAt(idx_sepChar);
            if (Character.isWhitespace(sepChar) || sepChar == '\\') {
               throw new IllegalArgumentException("The specified separator character to delimit parameter values cannot be " + "whitespace or backslash.  sepChar=[ " + sepChar + " ], encodedText=[ " + _encodedText + " ]");
            }
         }

         // A constructor with parameters needs values, so text ending at ')' is refused for it.
         if (ctorParamTypes.length > 0 && idx_sepChar < 0) {
            throw new IllegalArgumentException("Parameter values must be provided if the constructor requires parameters.  " + "encodedText=[ " + _encodedText + " ]");
         } else {
            Object[] args = new Object[ctorParamTypes.length];
            // No separator means the chosen constructor takes no parameters, as the check above
            // guarantees.
            if (idx_sepChar < 0) {
               return new ConstructorCall(clazz);
            } else if (idx_sepChar == _encodedText.length() - 1) {
               if (args.length != 1) {
                  throw new IllegalArgumentException("Received the wrong number of parameter value definitions for the constructor.  " + "Only got a single null parameter value via a terminating separator.  " + "separator=[ " + sepChar + " ], expected=[ " + ctorParamTypes.length + " ], received=[ 1 ], " + "encodedText=[ " + _encodedText + " ]");
               } else {
                  args[0] = null;
                  return new ConstructorCall(clazz, ctorParamTypes, args);
               }
            } else {
               // Values are split on the separator character, and their count must equal the
               // constructor's parameter count.
               String _encodedArgs = _encodedText.substring(idx_sepChar + 1).trim();
               String[] encodedArgs = TextUtilities.parseTokens(_encodedArgs, sepChar);
               if (encodedArgs.length != ctorParamTypes.length) {
                  throw new IllegalArgumentException("Received the wrong number of parameter value definitions for the constructor.  " + "expected=[ " + ctorParamTypes.length + " ], " + "received=[ " + encodedArgs.length + " ], " + "encodedArgs=[ " + _encodedArgs + " ], " + "encodedText=[ " + _encodedText + " ]");
               } else {

                  for(int i = 0; i < encodedArgs.length; ++i) {
                     String _encodedArgValue = encodedArgs[i].trim();
                     String parserName = null;
                     String encodedArgValue = null;
                     // A blank value means null, which the ConstructorCall constructor then
                     // refuses for a primitive parameter.
                     if (_encodedArgValue.length() == 0) {
                        args[i] = null;
                     } else {
                        boolean implicit = false;
                        // A prefix before the first colon, at position 1 or later, names the
                        // parser: "x:y" runs parser x on "y", and "x:" passes an empty string. A
                        // colon at position 0 counts as no prefix, so the whole value, colon
                        // included, goes to the implicit parser.
                        int idx_parser = _encodedArgValue.indexOf(58);
                        if (idx_parser < 1) {
                           // no "parser:" prefix, so the parameter's type name selects the parser
                           implicit = true;
                           parserName = matchingCtorParamTokens[i];
                           encodedArgValue = _encodedArgValue;
                        } else {
                           parserName = _encodedArgValue.substring(0, idx_parser);
                           if (idx_parser == _encodedArgValue.length() - 1) {
                              encodedArgValue = "";
                           } else {
                              encodedArgValue = _encodedArgValue.substring(idx_parser + 1);
                           }
                        }

                        ObjectParser parser = ObjectParserFactory.getParser(parserName);
                        // Only for implicit names: when the written type name has no parser, the
                        // name of the type ReflectionUtilities.getPromotedType returns for the
                        // real parameter class is tried instead.
                        if (parser == null && implicit) {
                           Class promotedType = ReflectionUtilities.getPromotedType(ctorParamTypes[i]);
                           if (promotedType != null) {
                              parserName = promotedType.getName();
                              parser = ObjectParserFactory.getParser(parserName);
                           }
                        }

                        if (parser == null) {
                           throw new IllegalArgumentException("Unrecognized parser name.  parserName=[ " + parserName + " ], " + "implicit=[ " + implicit + " ], " + "encodedArgValue=[ " + _encodedArgValue + " ], " + "encodedText=[ " + _encodedText + " ]");
                        }

                        // The parsed object is not type-checked here; the ConstructorCall
                        // constructor below rejects a value of the wrong type.
                        args[i] = parser.parse(encodedArgValue);
                     }
                  }

                  return new ConstructorCall(clazz, ctorParamTypes, args);
               }
            }
         }
      }
   }

   /**
    * Parses and instantiates each command-line argument in turn and prints the object. The try
    * encloses the whole loop, so the first failure prints its stack trace and skips the remaining
    * arguments.
    */
   public static void main(String[] args) {
      try {
         for(int ii = 0; ii < args.length; ++ii) {
            ConstructorCall ctorCall = parse(args[ii]);
            Object object = ctorCall.newInstance();
            System.out.println();
            System.out.println("================");
            System.out.println(object);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
