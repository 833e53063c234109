package com.norvono.core.reflect;

import com.norvono.core.text.TextUtilities;
import com.norvono.core.text.parser.ObjectParser;
import com.norvono.core.text.parser.ObjectParserFactory;
import com.norvono.core.util.ConsistentHasher;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class provides a convenient utility for wrapping up a public static
 * method for a specified class <code>Class</code> object and
 * argument list and then invoking it at the desired time.  This is useful
 * for delaying a method call until a known resource is available, or the
 * exact policies or call behavior for a method is not know at compile time,
 * so that a generic public static method name can be provided by configuration.
 * <p>
 * This class also provide a convenience method for parsing a delimited "dot"
 * notation similar to the Java language, in order to determine the appropriate
 * public static method and argument list at runtime.  For example:  in any
 * given Java source file, you might see "java.lang.System.exit(3)", which
 * specifies to exit the current application runtime environment using an exit
 * code of 3.  In a similar fashion, a delimited string can be parsed in order
 * to create an instances of this class that represents the "java.lang.System"
 * class, the "exit" method using a single parameter of type "int" with a
 * single argument value of 3.
 */

public final class StaticMethodCall implements ConsistentHasher,
                                               Serializable
{
    /**
     * Both arrays are empty, so sharing them across instances exposes no mutable content.
     */
    private static final Class[] EMPTY_CLASS_ARRAY = new Class[0];
    private static final Object[] EMPTY_ARG_ARRAY = new Object[0];

    private MethodWrapper methodWrapper = null;
    private Object[] args = null;

    /**
     * Create an instance with the specified <code>Class</code> and method name that
     * will be invoked with an empty argument list.  The <code>Class</code> and name
     * must satisfy the requirements described in
     * {@link #StaticMethodCall(Class, String, Class[], Object[])}.
     */

    public StaticMethodCall (final Class    clazz,
                             final String   methodName)
        throws NullPointerException,
               IllegalArgumentException
    {
        // Two empty arrays pass the length check and select a parameterless method.
        this(clazz, methodName, EMPTY_CLASS_ARRAY, EMPTY_ARG_ARRAY);
    }

    /**
     * Create an instance with the specified <code>Class</code> and method name that
     * will be invoked with the specified argument.  The <code>Class</code> and name
     * must satisfy the requirements described in
     * {@link #StaticMethodCall(Class, String, Class[], Object[])}.
     */

    public StaticMethodCall (final Class    clazz,
                             final String   methodName,
                             final Class    paramType,
                             final Object   arg)
        throws NullPointerException,
               IllegalArgumentException
    {
        this(clazz, methodName, new Class[]{paramType}, new Object[]{arg});
    }

    /**
     * Create an instance with the specified <code>Class</code>, method name, parameter
     * types and arguments.  The <code>Class</code> must be neither an interface nor a
     * primitive, and the method must be a public static method of it taking the given
     * parameter types.  The argument array must have the same length as the parameter
     * type array, and each argument must be an instance of its parameter type (the
     * promoted type for primitives).  A null argument is only allowed for a
     * non-primitive parameter type.
     */

    public StaticMethodCall (final Class      clazz,
                             final String     methodName,
                             final Class      [] argTypes,
                             final Object     [] args)
        throws NullPointerException,
               IllegalArgumentException
    {
        if (clazz == null  ||  methodName == null  ||  argTypes == null  ||  args == null)
        {
            throw new NullPointerException
                ("The specified parameters may not be null.  " +
                 "class=[ " + clazz + " ], " +
                 "methodName=[ " + methodName + " ], " +
                 "argTypes=[ " + argTypes + " ], " +
                 "args=[ " + args + " ]");
        }

        if (clazz.isInterface()  ||  clazz.isPrimitive())
        {
            throw new IllegalArgumentException
                ("The specified class cannot be used because it is either " +
                 "an interfac or a primitive.  class=[ " + clazz + " ]");
        }

        if (argTypes.length != args.length)
        {
            throw new IllegalArgumentException
                ("The specified argument type array and argument array " +
                 "must have the same length.  " +
                 "argTypeLength=[ " + argTypes.length + " ], " +
                 "argLength=[ " + args.length + " ]");
        }

        // A boxed argument is never an instance of a primitive Class, so primitive parameter types
        // are checked against their promoted type instead.
        for (int i = 0; i < args.length; i++)
        {
            Class promotedType = null;

            if (argTypes[i].isPrimitive())
            {
                promotedType = ReflectionUtilities.getPromotedType(argTypes[i]);
            }
            else
            {
                 promotedType = argTypes[i];
            } 
            
            // Null is accepted only for reference parameters, because reflection cannot unbox null
            // into a primitive.
            if (args[i] == null ? argTypes[i].isPrimitive() : !promotedType.isInstance(args[i]))
            {
                throw new IllegalArgumentException
                    ("At least one parameter is not of the expected type.  " +
                     "index=[ " + i + " ], " +
                     "paramType=[ " + (args[i] == null ? null : args[i].getClass().getName()) + " ], " +
                     "expectedType=[ " + argTypes[i].getName() + " ]");
            }
        }

        Method method = null;

        try
        {
            // getMethod also finds inherited public methods. The modifier check then rejects
            // instance methods, and its exception is caught below, so both cases report the same
            // message.
            method = clazz.getMethod(methodName, argTypes);
            final int modifierBits = method.getModifiers();

            if (!Modifier.isPublic(modifierBits)  ||  !Modifier.isStatic(modifierBits))
            {
                throw new IllegalArgumentException();
            }
        }
        catch (Exception exception)
        {
            StringBuffer paramDumper = new StringBuffer(1024);

            for (int i = 0; i < argTypes.length; i++)
            {
                paramDumper.append(" ], paramType(");
                paramDumper.append(i);
                paramDumper.append(")=[ ");
                paramDumper.append(argTypes[i].getName());
            }

            throw new IllegalArgumentException
                ("A public static method could not be found with the specified arguments.  " +
                 "argCount=[ " + argTypes.length + paramDumper.toString());
        }

        methodWrapper = new MethodWrapper(method);
        // The caller's array is kept by reference, so changing it later changes the arguments of
        // this call.
        this.args = args;
    }

    /**
     * Return the return {@link Class} of the {@link Method} represented by this instance.
     */

    public Class getReturnType ()
    {
        return methodWrapper.getMethod().getReturnType();
    }

    /**
     * Invoke the method represented by this instance.
     */

    public Object invoke ()
        throws InvocationTargetException
    {
        try
        {
            // The target is null because the constructor accepted only static methods.
            return getMethod().invoke(null, getArguments());
        }
        catch (IllegalAccessException exception)
        {
            // The constructor accepted only public methods, so this case is treated as unexpected
            // and rethrown unchecked.
            throw new RuntimeException
                ("Received an illegal-access exception for a public method " +
                 "(this should not happen)", exception);
        }
    }

    /**
     * Return a reference to the array of arguments that will be used when invoking this
     * method.  The array should not be altered.
     */

    protected Object[] getArguments ()
    {
        return args;
    }

    /**
     * Return the method represented by this instance.
     */

    public Method getMethod ()
    {
        return methodWrapper.getMethod();
    }

    /**
     * Within this class, two instances of {@link StaticMethodCall} will be considered to be equal if
     * a call to {@link java.lang.reflect.Method#equals(Object)} for their respective methods returns
     * true and their respective argument list is equivalent.
     */

    @Override
    public boolean equals (Object o)
    {
        if (o == null)
        {
            return false;
        }

        if (this == o)
        {
            return true;
        }

        if (getClass() != o.getClass())
        {
            return false;
        }

        final StaticMethodCall other = (StaticMethodCall)o;
        final Method thisMethod = getMethod();
        final Method otherMethod = other.getMethod();

        // Methods are compared first, then the arguments element by element with equals.
        if (thisMethod == null ? otherMethod != null : !thisMethod.equals(otherMethod))
        {
            return false;
        }

        final Object[] thisArgs = getArguments();
        final Object[] otherArgs = other.getArguments();

        if ((thisArgs != null  &&  otherArgs != null)  ||  (thisArgs == otherArgs))
        {
            if (thisArgs.length != otherArgs.length)
            {
                return false;
            }

            for (int i = 0; i < thisArgs.length; i++)
            {
                if (thisArgs[i] == null ? otherArgs[i] != null : !thisArgs[i].equals(otherArgs[i]))
                {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * The hashcode for instances of {@link StaticMethodCall} are created by running the
     * static hashing operator against all parameters and or members that have a bearing
     * on the equality of instances of this class.
     */

    @Override
    public int hashCode ()
    {
        // XOR makes the result independent of argument order, so (1, 2) and (2, 1) hash alike,
        // which equals permits.
        int hashCode = ConsistentHasher.Utilities.hash(getMethod());
        final Object[] args = getArguments();

        if (args != null)
        {
            hashCode ^= args.length;

            for (int i = 0; i < args.length; i++)
            {
                hashCode ^= ConsistentHasher.Utilities.hash(args[i]);
            }
        }

        return hashCode;
    }

    /**
     * Generate a reasonable representative string for this method call suitable for logging.
     * This method overrides {@link java.lang.Object#toString()}.
     *
     * @return a string representation of this method call.
     */

    @Override
    public String toString ()
    {
        final Method method = getMethod();
        final Object[] args = getArguments();
        final int argCount = args == null ? 0 : args.length;

        // Only a sizing hint: with 2 arguments the buffer starts at 900 characters and grows if
        // needed.
        StringBuffer buffer = new StringBuffer(300 + (argCount * 300));

        buffer.append("class=[ ");
        buffer.append(getClass().getName());
        buffer.append(" ], ");
        buffer.append("method=[ ");
        buffer.append(method);
        buffer.append(" ], ");
        buffer.append("paramCount=[ ");
        buffer.append(argCount);

        for (int i = 0; i < argCount; i++)
        {
            buffer.append(" ], param(");
            buffer.append(i);
            buffer.append(")=[ ");
            buffer.append(args[i]);
        }

        buffer.append(" ]");

        return buffer.toString();
    }

    /**
     * Parse the specified encoded text for a {@link StaticMethodCall} definition and return an instance
     * of {@link StaticMethodCall} that represents the method specified by the signature defined within
     * the encoded text.
     *
     * <ul>
     *   <li> The encoded text starts with the fully qualified method name, followed by the parameter
     *        types within parentheses (e.g. "java.lang.Math.abs(int)").  A parameter type may be given
     *        by its simple or its fully qualified name; inner classes use a period as separator.
     *   </li>
     *   <li> If the method takes parameters, the character directly after the closing parenthesis is
     *        the separator for the parameter values that follow (e.g. "java.lang.Math.abs(int),-5").
     *        It may be neither whitespace nor a backslash.
     *   </li>
     *   <li> Each parameter value may be prefixed with a parser name and a colon; otherwise the parser
     *        is chosen by the parameter type.  An empty value stands for null, and a terminating
     *        separator stands for a single null parameter.
     *   </li>
     * </ul>
     */

    public static StaticMethodCall parse (final String encodedText)
    {
        // The first '(' and the first ')' delimit the signature, so later parentheses inside
        // parameter values do not affect it.
        final String trimmedText = encodedText.trim();
        final int openParen = trimmedText.indexOf('(');
        final int closedParen = trimmedText.indexOf(')');

        // An open parenthesis at index 0 is rejected because a method name must precede it.
        if (openParen < 1  ||  closedParen < 1  ||  closedParen < openParen)
        {
            throw new IllegalArgumentException
                ("The encoded text must AT LEAST start with a fully qualified " +
                 "method name followed by an open parentheses and closed " +
                 "parentheses to call method with no arguments.  " +
                 "encodedText=[ " + trimmedText + " ]");
        }

        final String qualifiedMethodName = trimmedText.substring(0, openParen);
        // "java.lang.Math.abs" splits into class "java.lang.Math" and method "abs". No dot, a
        // leading dot or a trailing dot is rejected.
        final int lastDotIndex = qualifiedMethodName.lastIndexOf('.');

        if (lastDotIndex < 1  ||  lastDotIndex == qualifiedMethodName.length() - 1)
        {
            throw new IllegalArgumentException
                ("The encoded text must contain AT LEAST a class name and method " +
                 "name separated by a period.  encodedText=[ " + trimmedText + " ]");
        }

        final String className = qualifiedMethodName.substring(0, lastDotIndex);
        final String methodName = qualifiedMethodName.substring(lastDotIndex + 1);

        // The context loader is preferred, and this class's own loader is used when the thread has
        // none.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();

        if (loader == null)
        {
            loader = StaticMethodCall.class.getClassLoader();
        }

        Class clazz = null;

        try
        {
            // Passing true runs the class's static initializers during parsing, before any call is
            // made.
            clazz = Class.forName(className, true, loader);
        }
        catch (ClassNotFoundException exception)
        {
            throw new IllegalArgumentException
                ("The specified encoded text does not provide a valid " +
                 "class name for the method.  className=[ " + className + " ], " +
                 "methodName=[ " + methodName + " ], " +
                 "encodedText=[ " + trimmedText + " ]");
        }

        Class[] argClasses = null;
        String[] encodedArgTypes = null;
        String encodedArgClasses = trimmedText.substring(openParen + 1, closedParen).trim();

        if (encodedArgClasses.length() > 0)
        {
            // getMethods returns only public methods, including inherited ones. The constructor
            // checks for static later.
            final Method[] methods = clazz.getMethods();
            final String[] candidateTokens = TextUtilities.parseTokens(encodedArgClasses);
            // The number of encoded type tokens fixes the parameter count that candidate methods
            // must have.
            final Class[] candidateClasses = new Class[candidateTokens.length];
            final Map<String, String[]> methodPrototypes = new LinkedHashMap<String, String[]>();
            final Map<String, Method> methodMap = new LinkedHashMap<String, Method>();

            //  Loop through each method looking for methods of the requested name and
            //  appropriate size and save the prototype representing the tokenized
            //  versions of the method signature.

            for (int i = 0; i < methods.length; i++)
            {
                final Method method = methods[i];

                if (method.getName().equals(methodName)  &&
                    method.getParameterTypes().length == candidateClasses.length)
                {
                    // For "public static int java.lang.Math.abs(int)" the prototype is "int".
                    // Replacing '$' turns the nested name "a.B$C" into "a.B.C", matching the
                    // dotted form the text uses.
                    final String methodString = method.toString();
                    final String methodPrototype = methodString.substring
                        (methodString.indexOf('(') + 1, methodString.indexOf(')')).replace('$', '.');

                    methodPrototypes.put(methodPrototype, TextUtilities.parseTokens(methodPrototype));
                    methodMap.put(methodPrototype, method);
                }
            }

            //  Loop through each parameter of the candidate.  Use the encoded class name
            //  to eliminate all non-matching prototypes along the way.

            for (int i = 0; i < candidateClasses.length; i++)
            {
                final String candidateToken = candidateTokens[i];
                final Iterator<String[]> iterator = methodPrototypes.values().iterator();

                while (iterator.hasNext())
                {
                    final String[] methodArgs = iterator.next();
                    final String methodArg = methodArgs[i];

                    // A token matches when it equals the declared name or ends it after a dot, so
                    // "String" matches "java.lang.String" but "ring" does not.
                    if (!candidateToken.equals(methodArg)  &&
                        !methodArg.endsWith("." + candidateToken))
                    {
                        iterator.remove();
                    }
                }
            }

            if (methodPrototypes.size() == 0)
            {
                throw new IllegalArgumentException
                    ("No public static methods for the specified class match " +
                     "the method signature.  className=[ " + className + " ], " +
                     "methodName=[ " + methodName + " ], " +
                     "encodedArgTypes=[ " + encodedArgClasses + " ], " +
                     "encodedText=[ " + trimmedText + " ]");
            }
            else if (methodPrototypes.size() > 1)
            {
                // Several candidates survived suffix matching. Only those whose every token equals
                // the declared name exactly are kept, so a fully qualified spelling can pick one
                // overload.
                final List<String> matchingConstructors = new LinkedList<String>();

                //  Now loop through each candidate looking for exact matches.

                for (int i = 0; i < candidateClasses.length; i++)
                {
                    final String candidateToken = candidateTokens[i];
                    final Iterator<Map.Entry<String, String[]>> iterator =
                        methodPrototypes.entrySet().iterator();

                    while (iterator.hasNext())
                    {
                        final Map.Entry<String, String[]> entry = iterator.next();
                        final String[] methodPrototypeTokens = entry.getValue();
                        final String methodPrototypeToken = methodPrototypeTokens[i];

                        if (!candidateToken.equals(methodPrototypeToken))
                        {
                            matchingConstructors.add(entry.getKey());
                            iterator.remove();
                        }
                    }
                }

                // No exact match was left, so the simple names stay ambiguous and the caller must
                // qualify them.
                if (methodPrototypes.size() == 0)
                {
                    throw new IllegalArgumentException
                        ("More than one public static method matches the " +
                         "signature provided.  Please use fully-qualified " +
                         "class names to resolve the ambiguity.  " +
                         "className=[ " + className + " ], " +
                         "methodName=[ " + methodName + " ], " +
                         "encodedArgTypes=[ " + encodedArgClasses + " ], " +
                         "matchingCtorSigs=[ " + matchingConstructors + " ], " +
                         "encodedText=[ " + trimmedText + " ]");
                }
                else if (methodPrototypes.size() > 1)
                {
                    throw new IllegalStateException
                        ("More than one public static method is an EXACT match for " +
                         "the signature provided.  className=[ " + className + " ], " +
                         "methodName=[ " + methodName + " ], " +
                         "encodedArgTypes=[ " + encodedArgClasses + " ], " +
                         "encodedText=[ " + trimmedText + " ]");
                }
            }

            // Exactly one prototype remains at this point.
            final String methodString = methodPrototypes.keySet().iterator().next();

            argClasses = methodMap.get(methodString).getParameterTypes();
            // The declared type names are kept because they serve as implicit parser names for the
            // values.
            encodedArgTypes = methodPrototypes.get(methodString);
        }
        else
        {
            try
            {
                argClasses = new Class[0];
                // Checks only that a public parameterless method exists. The constructor checks
                // for static later.
                clazz.getMethod(methodName, argClasses);
            }
            catch (Exception e)
            {
                throw new IllegalArgumentException
                ("Unable to find public static method for class with the specified parameters.  " +
                 "class=[ " + className + " ], " +
                 "methodName=[ " + methodName + " ], " +
                 "parameters=[ " + encodedArgClasses + " ], " +
                 "encodedText=[ " + trimmedText + " ]");
            }
        }

        //  If the closing parenthesis is not the last character in the string, then we
        //  need to parse the parameter value definitions.  Check for that now.

        int valueStartIndex = -1;
        char valueSeparator = ' ';

        // Any text after ')' starts with the separator. In "java.lang.Math.abs(int),-5" the
        // separator is ',' and the values are "-5".
        if (closedParen < trimmedText.length() - 1)
        {
            valueStartIndex = closedParen + 1;
            valueSeparator = trimmedText.charAt(valueStartIndex);

            if (Character.isWhitespace(valueSeparator)  ||  valueSeparator == '\\')
            {
                throw new IllegalArgumentException
                    ("The specified separator character to delimit parameter " +
                     "values cannot be whitespace or backslash.  " +
                     "sepChar=[ " + valueSeparator + " ], " +
                     "encodedText=[ " + trimmedText + " ]");
            }
        }

        // A method with parameters needs value text after the closing parenthesis.
        if (argClasses.length > 0  &&  valueStartIndex < 0)
        {
            throw new IllegalArgumentException
                ("Parameter values must be provided if the method " +
                 "requires parameters.  encodedText=[ " + trimmedText + " ]");
        }

        // Sized to the parameter count and filled in place below.
        Object[] args = new Object[argClasses.length];

        if (valueStartIndex < 0)
        {
            return new StaticMethodCall(clazz, methodName);
        }
        else if (valueStartIndex == trimmedText.length() - 1)
        {
            //  A terminating separator stands for a single null parameter, so
            //  it is only valid for methods taking exactly one parameter.

            if (args.length != 1)
            {
                throw new IllegalArgumentException
                    ("Received the wrong number of parameter value definitions " +
                     "for the method.  Only got a single null parameter value " +
                     "via a terminating separator.  separator=[ " + valueSeparator + " ], " +
                     "expected=[ " + argClasses.length + " ], " +
                     "received=[ 1 ], " +
                     "encodedText=[ " + trimmedText + " ]");
            }

            args[0] = null;

            return new StaticMethodCall(clazz, methodName, argClasses, args);
        }

        // The values start after the separator character. ",a,b" yields "a,b", which is split on
        // ','.
        final String encodedArgs = trimmedText.substring(valueStartIndex + 1).trim();
        final String[] encodedArgValues = TextUtilities.parseTokens(encodedArgs, valueSeparator);

        // The count must match exactly. Absent values are written as empty entries, which become
        // null.
        if (encodedArgValues.length != argClasses.length)
        {
            throw new IllegalArgumentException
                ("Received the wrong number of parameter value definitions " +
                 "for the method.  " +
                 "expected=[ " + argClasses.length + " ], " +
                 "received=[ " + encodedArgValues.length + " ], " +
                 "encodedArgs=[ " + encodedArgs + " ], " +
                 "encodedText=[ " + trimmedText + " ]");
        }

        for (int i = 0; i < encodedArgValues.length; i++)
        {
            String encodedValue = encodedArgValues[i].trim();
            String parserName = null;
            String parserText = null;

            if (encodedValue.length() == 0)
            {
                // An empty value becomes null. The constructor rejects it if the parameter is
                // primitive.
                args[i] = null;
            }
            else
            {
                boolean usingImplicitParser = false;
                final int parserSepIndex = encodedValue.indexOf(':');

                // A value with no colon, or with a colon only at index 0, is parsed by its
                // declared type. Otherwise the text before the first colon names the parser:
                // "String:a:b" gives parser "String" and text "a:b".
                if (parserSepIndex < 1)
                {
                    usingImplicitParser = true;
                    parserName = encodedArgTypes[i];
                    parserText = encodedValue;
                }
                else
                {
                    parserName = encodedValue.substring(0, parserSepIndex);

                    // "name:" passes empty text to the parser rather than producing null.
                    if (parserSepIndex == encodedValue.length() - 1)
                    {
                        parserText = "";
                    }
                    else
                    {
                        parserText = encodedValue.substring(parserSepIndex + 1);
                    }
                }

                ObjectParser parser = ObjectParserFactory.getParser(parserName);

                // Only implicit parsers get this retry under the promoted type's name. An unknown
                // explicit parser name fails at once.
                if (parser == null  &&  usingImplicitParser)
                {
                    final Class promotedType = ReflectionUtilities.getPromotedType(argClasses[i]);

                    if (promotedType != null)
                    {
                        parserName = promotedType.getName();
                        parser = ObjectParserFactory.getParser(parserName);
                    }
                }

                if (parser == null)
                {
                    throw new IllegalArgumentException
                        ("Unrecognized parser name.  " +
                         "parserName=[ " + parserName + " ], " +
                         "implicit=[ " + usingImplicitParser + " ], " +
                         "encodedArgValue=[ " + encodedValue + " ], " +
                         "encodedText=[ " + trimmedText + " ]");
                }

                args[i] = parser.parse(parserText);
            }
        }

        // The constructor re-checks every parsed value against its parameter type, so parser
        // output of the wrong type is rejected there.
        return new StaticMethodCall(clazz, methodName, argClasses, args);
    }

    /**
     * Each argument is parsed and invoked in turn. The first exception stops the remaining ones.
     */
    public static void main (String[] args)
    {
        try
        {
            for (int i = 0; i < args.length; i++)
            {
                Object result = StaticMethodCall.parse(args[i]).invoke();

                System.out.println();
                System.out.println("================");
                System.out.println(result);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
