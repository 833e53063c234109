package com.norvono.core.text.parser;

import com.norvono.core.CoreUtilities;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.logging.Logger;

/**
    Parses arbitrary object types via a (public) constructor that takes a
    {@link java.lang.String} or {@link java.lang.CharSequence} argument, or a
    static (public) method that takes such an argument and returns a reference
    to the target object type.

    <p> The action of the parse method depends on whether a method name is
    specified or not. If a method name is not specified, then the method
    invokes a matching public constructor on the target class. If a method
    name is specified, then the method invokes a matching public static method
    defined on the reflection class specified in the constructor (the
    reflection class defaults to the target class).

    <p> The following shows the matching rules for constructors. A public,
    concrete target class with a public single-argument constructor that
    takes a {@link java.lang.String} or a {@link java.lang.CharSequence}
    argument is used to create the target object.

    <p> The following shows the matching rules for methods. A public, concrete
    reflection class with a public single-argument static method that takes
    a {@link java.lang.String} or a {@link java.lang.CharSequence} argument
    and returns exactly the target class type is used to create the target
    object.

    <p> Parsing via this class is done by reflection, which is more expensive
    than direct invocation.

    <p>
    <b>NOTES</b>
    <ol>
      <li> This parser does <b>NOT</b> handle primitive types.</li>
      <li> The specified method or constructor must be public, and the
           declaring class must be public. </li>
    </ol>
 */
public
class ReflectionObjectParser
implements ObjectParser, Serializable
{

    // Class Constants.
    /**
        The method parameter types passed to get a reflected method to be
        invoked.
     */
    private static final Class[] ARGUMENT_TYPES_1 = { String.class };

    /**
        The method parameter types passed to get a reflected method to be
        invoked.
     */
    private static final Class[] ARGUMENT_TYPES_2 = { CharSequence.class };

    /**
        The log.
     */
    private static final Logger LOGGER =
        CoreUtilities.getLogger( ReflectionObjectParser.class );


    // Fields.
    /**
        The constructor to use to construct objects.  The value may be null, if
        not applicable.
     */
    private transient Constructor constructor = null;

    /**
        The method to use to construct objects.  The value may be null, if not
        applicable.
     */
    private transient Method method = null;

    /**
        The target class.
     */
    private Class targetClass = null;

    /**
        The reflection class.
     */
    private Class reflectClass = null;

    /**
        The reflection method name.  This value may be null for constructor
        invocations (null indicates constructor invocation).
     */
    private String methodName = null;


    // Constructors.
    /**
        Class constructor.

        @param targetClass  the target class.

        @throws NullPointerException if <code>targetClass</code> is null.

        @throws IllegalArgumentException if the specified target class is not a
             public, concrete class with a single-argument constructor that
             takes a {@link java.lang.String} or
             {@link java.lang.CharSequence} argument.
     */
    public
    ReflectionObjectParser( Class targetClass )
    throws NullPointerException, IllegalArgumentException
    {
        // Set the fields.
        constructor = getConstructor( targetClass );
        // Constructor mode: method and methodName stay null, which is how parse, readObject and
        // equals tell this mode from method mode. reflectClass is set to targetClass so hashCode
        // and toString never read a null.
        method = null;
        this.targetClass = targetClass;
        reflectClass = targetClass;
        methodName = null;

        // Return.
        return;

    }

    /**
        Class constructor.

        @param targetClass  the target class.

        @param methodName  the method name to call on the target class to
             create instances of the target class from the
            {@link java.lang.String} The method must take a
            {@link java.lang.String} or {@link java.lang.CharSequence}
             argument and return a reference of the same type as targetClass.
             The method must be public and static, and the target class must
             be a public, concrete class.

        @throws NullPointerException if targetClass or methodName is null.

        @throws IllegalArgumentException if the specified class is not a public
             concrete class or if the specified method by the specified name is
             not a static public method that takes a single
             {@link java.lang.String} or {@link java.lang.CharSequence}
             argument and returns a reference to the target class type.
     */
    public
    ReflectionObjectParser( Class targetClass, String methodName )
    throws NullPointerException, IllegalArgumentException
    {
        // Set the fields.
        constructor = null;
        this.targetClass = targetClass;
        reflectClass = targetClass;
        this.methodName = methodName;
        // The lookup runs last. A null argument throws NullPointerException and an unsuitable
        // class or method throws IllegalArgumentException, so no parser exists with method null
        // and methodName set.
        method = getMethod( targetClass, methodName );

        // Return.
        return;

    }

    /**
        Class constructor.

        @param targetClass  the target class.

        @param reflectClass  the class on which the method is called.

        @param methodName  the method name to call on the reflect class to
             create instances of the target class from the
            {@link java.lang.String} The method must take a
            {@link java.lang.String} or {@link java.lang.CharSequence}
             argument and return a reference of the same type as targetClass.
             The method must be public and static, and the reflect class must
             be a public, concrete class.

        @throws NullPointerException if targetClass, reflectClass or methodName
             is null.

        @throws IllegalArgumentException if the specified class is not a public
             concrete class or if the specified method by the specified name is
             not a static public method that takes a single
             {@link java.lang.String} or {@link java.lang.CharSequence}
             argument and returns a reference to the target class type.
     */
    public
    ReflectionObjectParser(
        Class targetClass, Class reflectClass, String methodName )
    throws NullPointerException, IllegalArgumentException
    {
        // Set the fields.
        constructor = null;
        this.targetClass = targetClass;
        this.reflectClass = reflectClass;
        this.methodName = methodName;
        // The method is looked up on reflectClass but must return exactly targetClass, so a static
        // method on one class may build instances of another.
        method = getMethod( targetClass, reflectClass, methodName );

        // Return.
        return;

    }


    // Static methods.
    /**
        Performs a constructor check on a class.

        @param reflectClass  the class to check.

        @return true if the class is a public, concrete class with a single-
            argument constructor that takes a {@link java.lang.String} or
        {@link java.lang.CharSequence} argument; false
            otherwise.

        @throws NullPointerException if the <code>reflectClass</code> is null.

        @see #check(Class, Class, String)
     */
    public static
    boolean
    check( Class reflectClass )
    throws NullPointerException
    {
        // Declare variables.
        int modifiers = 0;
        Constructor constructor = null;

        // Check the specified class.
        if (reflectClass == null)
        {
            // A null class is the one input that throws here; every other failure returns false.
            throw new NullPointerException(
                "The specified class cannot be null." );
        }
        // Failures return false with a FINE log instead of throwing, so callers can probe a class
        // before building a parser. getConstructor applies the same rules but throws.
        modifiers = reflectClass.getModifiers();
        if
        (
                Modifier.isAbstract( modifiers ) ||
                reflectClass.isInterface()
        )
        {
            // The arguments do not pass the constructor check.
            LOGGER.fine(
                "Failed constructor check because class is abstract or is "  +
                "interface.  class=[ " + reflectClass.getName() + " ]" );
            return false;
        }
        if (!Modifier.isPublic( modifiers ))
        {
            // The arguments do not pass the constructor check.
            LOGGER.fine(
                "Failed constructor check because class is not public.  " +
                "class=[ " + reflectClass.getName() + " ]" );
            return false;
        }
        constructor = null;
        try
        {
            // Class.getConstructor finds only public constructors and throws NoSuchMethodException
            // otherwise. The String form is tried first, so a class declaring both uses the String
            // one. Catching Exception also turns a SecurityException into "not found".
            constructor = reflectClass.getConstructor( ARGUMENT_TYPES_1 );
        }
        catch (Exception e)
        {
            // The constructor is not found, try second constructor.
            constructor = null;
        }
        if (constructor == null)
        {
            try
            {
                // CharSequence is the fallback. A String input still fits at parse time because
                // String implements CharSequence.
                constructor = reflectClass.getConstructor( ARGUMENT_TYPES_2 );
            }
            catch (Exception e)
            {
                // The constructor is not found; therefore, construction is not
                // possible.
                LOGGER.fine(
                    "Failed constructor check because constructor was not " +
                    "found.  class=[ " + reflectClass.getName() + " ]" );
                return false;
            }
        }
        if (!Modifier.isPublic( constructor.getModifiers() ))
        {
            // The constructor is not public; therefore, construction is not
            // possible.
            LOGGER.fine(
                "Failed constructor check because found constructor was not " +
                "public..  class=[ " + reflectClass.getName() +
                " ], constructor=[ " + constructor + " ]" );
            return false;
        }

        // The constructor check passed; therefore, return true.
        LOGGER.fine(
            "Passed constructor check.  class=[ " +
            reflectClass.getName() + " ]" );
        return true;

    }

    /**
        Gets the public single-argument constructor of the specified class
        that takes a {@link java.lang.String} or
        {@link java.lang.CharSequence} argument.

        @param reflectClass  the class to use to make reflection calls.

        @return the public constructor (not null).

        @throws NullPointerException if the <code>reflectClass</code> is null.

        @throws IllegalArgumentException if the specified class is not a public
             concrete class or if the specified class has no public constructor
             that takes a single {@link java.lang.String} or
             {@link java.lang.CharSequence} argument.
     */
    protected static
    Constructor
    getConstructor( Class reflectClass )
    throws NullPointerException, IllegalArgumentException
    {
        // Declare variables.
        Constructor rc = null;

        // Sanity check.
        if (reflectClass == null)
        {
            throw new NullPointerException(
                "The specified class cannot be null." );
        }

        // Check the specified parameters.
        int modifiers = reflectClass.getModifiers();
        if (Modifier.isAbstract( modifiers ) || reflectClass.isInterface())
        {
            throw new IllegalArgumentException(
                "The specified class must be a concrent (non-abstract) " +
                "class.  class=[ " +
                reflectClass + " ]" );
        }
        else if (!Modifier.isPublic( modifiers ))
        {
            throw new IllegalArgumentException(
                "The specified class must be public.  class=[ " +
                reflectClass + " ]" );
        }
        try
        {
            // Same lookup order as check: String first, then CharSequence. The first failure is
            // discarded, and only the second lookup's failure is reported.
            rc = reflectClass.getConstructor( ARGUMENT_TYPES_1 );
        }
        catch (Exception e)
        {
            // The constructor is not found, try second constructor.
            rc = null;
        }
        if (rc == null)
        {
            try
            {
                rc = reflectClass.getConstructor( ARGUMENT_TYPES_2 );
            }
            catch (Exception e)
            {
                throw new IllegalArgumentException(
                    "The specified class does not have a public single-" +
                    "argument constructor that takes a String or " +
                    "CharSequence.  class=[ " +
                    reflectClass.getName() + " ]" );
            }
        }
        if (!Modifier.isPublic( rc.getModifiers() ))
        {
            throw new IllegalArgumentException(
                "The specified class has a single-argument constructor that " +
                "takes a String, but it is not public.  class=[ " +
                reflectClass + " ]" );
        }

        // Return.
        return rc;

    }

    /**
        Performs a check on a target class and method.  The
        method check is a convenience method equivalent to the result of:
(code)
          check( targetClass, targetClass, methodName )
(end)

        @param targetClass  the target class returned by the method.

        @param methodName  name of the method which is called to parse the
             String argument. The method must be public and static and have a
            single-argument {@link java.lang.String} or
            {@link java.lang.CharSequence} method signature that returns a
             reference to the same type as <code>targetClass</code>

        @return true if the method is a public, static method with a single
             {@link java.lang.String} or {@link java.lang.CharSequence}
             parameter that returns a reference to the specified class type;
             false otherwise.

        @throws NullPointerException if any of the parameters are null.

        @see #check(Class, Class, String)
     */
    public static
    boolean
    check( Class targetClass, String methodName )
    throws NullPointerException
    {
        // Declare variables.
        boolean rc = false;

        // Do the check.
        rc = check( targetClass, targetClass, methodName );

        // Return.
        return rc;

    }

    /**
        Performs a complete check on a target and reflection class and method.

        @param targetClass  the target class returned by the method.

        @param reflectClass  the class on which the method is called.

        @param methodName  name of the method which is called to parse the
             String argument. The method must be public and static and have a
            single-argument {@link java.lang.String} or
            {@link java.lang.CharSequence} method signature that returns a
             reference to the same type as <code>targetClass</code>

        @return true if the method is a public, static method with a single
             {@link java.lang.String} or {@link java.lang.CharSequence}
             parameter that returns a reference to the specified class type;
             false otherwise.

        @throws NullPointerException if any of the parameters are null.
     */
    public static
    boolean
    check(
        Class targetClass, Class reflectClass, String methodName )
    throws NullPointerException
    {
        // Declare variables.
        Method m = null;
        Class rt = null;
        int modifiers = 0;

        // Check the specified class.
        if ((targetClass == null) || (reflectClass == null) || (methodName == null))
        {
            // All three arguments are tested together so the message shows which ones were null.
            throw new NullPointerException(
                "The specified target class, reflect class, and method " +
                "name must not be null.  targetClass=[ " + targetClass +
                " ], reflectClass=[ " + reflectClass + " ], methodName=[ " +
                methodName + " ]" );
        }
        modifiers = reflectClass.getModifiers();
        if
        (
                Modifier.isAbstract( modifiers ) ||
                reflectClass.isInterface()
        )
        {
            // The arguments do not pass the method check.
            LOGGER.fine(
                "Failed method check because reflection class is abstract " +
                "or is an interface.  targetClass=[ " + targetClass.getName() +
                " ], reflectClass=[ " + reflectClass.getName() +
                " ], methodName=[ " + methodName + " ]" );
            return false;
        }
        if (!Modifier.isPublic( modifiers ))
        {
            // The arguments do not pass the method check.
            LOGGER.fine(
                "Failed method check because reflection class is not public.  " +
                "targetClass=[ " + targetClass.getName() +
                " ], reflectClass=[ " + reflectClass.getName() +
                " ], methodName=[ " + methodName + " ]" );
            return false;
        }
        m = null;
        try
        {
            // Class.getMethod searches public methods, including inherited ones. The String
            // overload is tried first, then CharSequence.
            m = reflectClass.getMethod( methodName, ARGUMENT_TYPES_1 );
        }
        catch (Exception e)
        {
            // The method is not found, try second method.
            m = null;
        }
        if (m == null)
        {
            try
            {
                m = reflectClass.getMethod( methodName, ARGUMENT_TYPES_2 );
            }
            catch (Exception e)
            {
                // The method is not found; therefore, parsing is not
                // possible.
                LOGGER.fine(
                    "Failed method check because method was not found.  " +
                    "targetClass=[ " + targetClass.getName() +
                    " ], reflectClass=[ " + reflectClass.getName() +
                    " ], methodName=[ " + methodName + " ]" );
                return false;
            }
        }
        rt = m.getReturnType();
        // Reference comparison: the declared return type must be exactly targetClass. A method
        // declared to return a supertype or subtype fails; for example, one returning Object fails
        // for a target of Integer.
        if (rt != targetClass)
        {
            // The method return type is not the target class.
            LOGGER.fine(
                "Failed method check because method has wrong return " +
                "type.  returnType=[ " + rt.getName() +
                " ], method=[ " + m + " ], targetClass=[ " +
                targetClass.getName() +
                " ], reflectClass=[ " + reflectClass.getName() +
                " ], methodName=[ " + methodName + " ]" );
            return false;
        }
        modifiers = m.getModifiers();
        // Static is required because parse invokes the method with a null receiver.
        if (!Modifier.isStatic( modifiers ))
        {
            // The method is not a static method
            LOGGER.fine(
                "Failed method check because method is not static.  " +
                "method=[ " + m + " ], targetClass=[ " +
                targetClass.getName() +
                " ], reflectClass=[ " + reflectClass.getName() +
                " ], methodName=[ " + methodName + " ]" );
            return false;
        }
        if (!Modifier.isPublic( modifiers ))
        {
            // The method is not a public method
            LOGGER.fine(
                "Failed method check because method is not public.  " +
                "method=[ " + m + " ], targetClass=[ " +
                targetClass.getName() +
                " ], reflectClass=[ " + reflectClass.getName() +
                " ], methodName=[ " + methodName + " ]" );
            return false;
        }

        // The method check passed; therefore, return true.
        LOGGER.fine(
            "Passed method check.  targetClass=[ " +
            targetClass.getName() +
            " ], reflectClass=[ " + reflectClass.getName() +
            " ], methodName=[ " + methodName + " ]" );
        return true;

    }

    /**
        Gets the public static parsing method of the specified target class.

        @param targetClass  the specified target class.

        @param methodName  name of the method which is called to parse the
             String argument. The method must be public and static and have a
            single-argument {@link java.lang.String} or
            {@link java.lang.CharSequence} method signature that returns a
             reference to the same type as <code>targetClass</code>

        @return the public static method that takes a single
            {@link java.lang.String} or {@link java.lang.CharSequence}
             argument and returns a reference to the specified class type.
             (not null)

        @throws NullPointerException if any of the parameters are null.

        @throws IllegalArgumentException if the specified class is not a public
             concrete class or if the specified method by the specified name is
             not a static public method that takes a single
             {@link java.lang.String} or {@link java.lang.CharSequence}
             argument and returns a reference to the target class type.
     */
    protected static
    Method
    getMethod( Class targetClass, String methodName )
    throws NullPointerException, IllegalArgumentException
    {
        // Declare variables.
        Method rc = null;

        // Delegate.
        rc = getMethod( targetClass, targetClass, methodName );

        // Return.
        return rc;

    }

    /**
        Gets the public static parsing method of the specified reflection
        class.

        @param targetClass  the specified target class.

        @param reflectClass  the class on which the method is called.

        @param methodName  name of the method which is called to parse the
             String argument. The method must be public and static and have a
            single-argument {@link java.lang.String} or
            {@link java.lang.CharSequence} method signature that returns a
             reference to the same type as <code>targetClass</code>

        @return the public static method that takes a single
            {@link java.lang.String} or {@link java.lang.CharSequence}
             argument and returns a reference to the specified class type.
             (not null)

        @throws NullPointerException if any of the parameters are null.

        @throws IllegalArgumentException if the specified class is not a public
             concrete class or if the specified method by the specified name is
             not a static public method that takes a single
             {@link java.lang.String} or {@link java.lang.CharSequence}
             argument and returns a reference to the target class type.
     */
    protected static
    Method
    getMethod(
        Class targetClass, Class reflectClass, String methodName )
    throws NullPointerException, IllegalArgumentException
    {
        // Declare variables.
        Method rc = null;
        Class rt = null;

        // Sanity check.
        if ((targetClass == null) || (reflectClass == null) || (methodName == null))
        {
            throw new NullPointerException(
                "The specified class and method name must not be null.  " +
                "targetClass=[ " + targetClass +
                " ], reflectClass=[ " + reflectClass +
                " ], methodName=[ " + methodName + " ]" );
        }

        // Check the specified parameters.
        int modifiers = reflectClass.getModifiers();
        if (Modifier.isAbstract( modifiers ) || reflectClass.isInterface())
        {
            throw new IllegalArgumentException(
                "The specified class must be a concrent (non-abstract) " +
                "class.  reflectClass=[ " +
                reflectClass + " ]" );
        }
        else if (!Modifier.isPublic( modifiers ))
        {
            throw new IllegalArgumentException(
                "The specified class must be public.  reflectClass=[ " +
                reflectClass + " ]" );
        }
        try
        {
            // The lookup order matches check: String overload first, then CharSequence. A method
            // found by either lookup must pass the same return-type, static and public tests
            // below.
            rc = reflectClass.getMethod( methodName, ARGUMENT_TYPES_1 );
        }
        catch (Exception e)
        {
            // The method is not found, try second method.
            rc = null;
        }
        if (rc == null)
        {
            try
            {
                rc = reflectClass.getMethod( methodName, ARGUMENT_TYPES_2 );
            }
            catch (Exception e)
            {
                throw new IllegalArgumentException(
                    "The specified class does not have a public static " +
                    "method by the specified name that takes a single " +
                    "String or CharSequence argument." +
                    "  reflectClass=[ " + reflectClass.getName() +
                    " ], methodName=[ " + methodName + " ]" );

            }
        }
        rt = rc.getReturnType();
        // Exact match, as in check. A method with a wider or narrower declared return type is
        // rejected here with IllegalArgumentException.
        if (rt != targetClass)
        {
            throw new IllegalArgumentException(
                "The specified reflect class has a method that takes a " +
                "single String argument, but it does not return a " +
                "reference to the specified target class.  targetClass=[ " +
                targetClass +
                " ], reflectClass=[ " + reflectClass +
                " ], methodName=[ " + methodName + " ]" );
        }
        modifiers = rc.getModifiers();
        // parse passes null as the receiver, so an instance method would fail on every call. It is
        // rejected when the parser is built instead.
        if (!Modifier.isStatic( modifiers ))
        {
            // The method is not a static method
            throw new IllegalArgumentException(
                "The specified reflect class has a method that takes a " +
                "single String argument, but it is not static.  " +
                "reflectClass=[ " + reflectClass +
                " ], methodName=[ " + methodName + " ]" );
        }
        if (!Modifier.isPublic( modifiers ))
        {
            // The method is not a public method
            throw new IllegalArgumentException(
                "The specified class has a static method that takes a " +
                "single String argument, but it is not public.  " +
                "reflectClass=[ " + reflectClass +
                " ], methodName=[ " + methodName + " ]" );
        }

        // Return.
        return rc;

    }


    // Methods.
    /**
        Handles deserialization of this object.  The reflected constructor and
        method are transient because they cannot be serialized; this method
        looks them up again from the deserialized class and method name
        fields.

        @param aInputStream  the stream from which to read state.

        @throws IOException if an I/O error occurs.

        @throws ClassNotFoundException if class loading failed.
     */
    private
    void
    readObject( ObjectInputStream aInputStream )
    throws IOException, ClassNotFoundException
    {
        // Read the serializable fields.
        aInputStream.defaultReadObject();

        // Restore the reflected constructor or method.
        if (methodName == null)
        {
            // The transient constructor and method arrive as null and must be rebuilt before parse
            // can run. A null methodName selects constructor mode, as in the one-argument
            // constructor. If the class no longer meets the rules, the IllegalArgumentException
            // from the lookup escapes deserialization.
            constructor = getConstructor( targetClass );
            method = null;
        }
        else
        {
            constructor = null;
            // Uses the stored reflectClass, which equals targetClass for parsers built with the
            // two-argument constructor.
            method = getMethod( targetClass, reflectClass, methodName );
        }

        // Return.
        return;

    }

    @Override
    public
    Class
    getObjectType()
    {
        return targetClass;
    }

    @Override
    public
    Object
    parse( String input )
    throws NullPointerException, IllegalArgumentException
    {
        // Declare variables.
        Object rc = null;
        Throwable cause = null;

        // Do the parse.
        try
        {
            // Exactly one of method and constructor is non-null after construction or
            // deserialization. The input is passed as given, so null handling is left to the
            // invoked method or constructor.
            if (method != null)
            {
                // Invocation based on method.
                rc = method.invoke( null, input );
            }
            else
            {
                // Construction based on constructor.
                rc = constructor.newInstance( input );
            }
        }
        catch (IllegalAccessException e)
        {
            // Should not happen.
            throw
                new IllegalStateException(
                    "Illegal access on public method/constructor of " +
                    "public class.  this=[ " + this + " ]" );
        }
        catch (InvocationTargetException e)
        {
            // The reflective wrapper is removed so callers see the parsing code's own unchecked
            // exception or error, for example NumberFormatException from Integer.valueOf. Checked
            // causes are wrapped in RuntimeException because parse declares none.
            cause = e.getCause();
            if (cause instanceof Error) throw (Error) cause;
            if (cause instanceof RuntimeException)
            {
                throw (RuntimeException) cause;
            }
            throw new RuntimeException( e );
        }
        catch (InstantiationException e)
        {
            // The class was checked to be concrete when this parser was built.
            throw
                new IllegalStateException(
                    "Failed to construct class because it appears to be " +
                    "abstract or an interface.  this=[ " + this + " ]" );
        }

        // Return
        return rc;

    }

    /**
     * Equality compares targetClass and reflectClass by identity and methodName by value, with
     * null matching only null. The same class name loaded by two class loaders is therefore
     * unequal. The constructor and method fields are left out because they are derived from these
     * three.
     */
    @Override
    public
    boolean
    equals( Object other )
    {

        // Declare variables.
        boolean rc = false;
        ReflectionObjectParser castedOther = null;

        // Check parameters.
        if (other == null)
        {
            rc = false;
        }

        // Check quickly.
        else if (this == other)
        {
            rc = true;
        }
        else if (getClass() != other.getClass())
        {
            rc = false;
        }
        else
        {
            // Do a more rigorous comparison.
            castedOther = (ReflectionObjectParser) other;
            if (targetClass != castedOther.targetClass)
            {
                rc = false;
            }
            else if (reflectClass != castedOther.reflectClass)
            {
                rc = false;
            }
            else if
            (
                (methodName == null) ?
                    (castedOther.methodName != null) :
                    (!methodName.equals( castedOther.methodName ))
            )
            {
                // The method names are not equal.
                rc = false;
            }
            else
            {
                rc = true;
            }
        }

        // Return.
        return rc;

    }

    /**
     * Hashes class names instead of Class objects; equal Class objects have equal names, so this
     * stays consistent with equals. When targetClass and reflectClass are the same, their name
     * hashes XOR to 0. Every constructor-mode parser then hashes to 0, and a same-class
     * method-mode parser hashes to methodName.hashCode().
     */
    @Override
    public
    int
    hashCode()
    {
        // Declare variables.
        int rc = 0;

        // Compute the hash code.
        rc = targetClass.getName().hashCode() ^ reflectClass.getName().hashCode();
        if (methodName != null)
        {
            rc ^= methodName.hashCode();
        }

        // Return.
        return rc;

    }

    /**
     * Appears in the IllegalStateException messages from parse. In constructor mode methodName
     * prints as "null".
     */
    @Override
    public
    String
    toString()
    {
        // Declare variables.
        String rc = null;

        // Compute the string.
        rc =
            "class=[ " + this.getClass().getName() +
            " ], targetClass=[ " + targetClass.getName() +
            " ], reflectClass=[ " + reflectClass.getName() +
            " ], methodName=[ " + methodName + " ]";

        // Return.
        return rc;

    }

}  // end class definition.
