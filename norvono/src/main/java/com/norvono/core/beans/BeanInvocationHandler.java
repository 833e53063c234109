package com.norvono.core.beans;

import com.norvono.core.handle.Handle;
import com.norvono.core.handle.PrimitiveReadableHandle;
import com.norvono.core.handle.ReadableHandle;
import com.norvono.core.handle.StringHandle;
import com.norvono.core.reflect.MethodSignature;
import com.norvono.core.security.SecurityToken;
import com.norvono.core.security.UnauthorizedAccessException;

import java.beans.DesignMode;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * An instance of this class is registered to handle dynamic proxies for
 * {DynamicBean} subclasses.  Method calls on the proxy are handled by
 * this class:  so called &quot;bean methods&quot; (methods that translate
 * directly to {BeanProperty}s) within the bean interface(s) read or
 * write the matching property.
 * <p>
 * <b>IMPORTANT NOTE</b>:  Property method signatures are
 * determined by the method <code>getPropertyName(Method)</code>. Property
 * methods therefore need not follow traditional naming conventions
 * such as those specified by the <i>JavaBeans specification</i>.
 * </p>
 *
 *
 * @see  Proxy
 * @see  InvocationHandler
 * @see  UnauthorizedAccessException
 * @see  UnknownPropertyException
 * @see  ReflectionBeanDescriptor
 */
public class BeanInvocationHandler implements Serializable, Cloneable,
                                              InvocationHandler
      {
      /**
       * These are the zero or false values returned by primitive getters whose value is null and
       * whose handle gives no substitute.
       */
      private static final Map DEFAULT_PRIMITIVE_MAP;

      static
         {
         Map primitiveDefaults = new HashMap();

         try
            {
            primitiveDefaults.put(boolean.class , Boolean.FALSE);
            primitiveDefaults.put(byte.class    , new Byte( (byte) 0 ));
            primitiveDefaults.put(char.class    , new Character( (char) 0 ));
            primitiveDefaults.put(double.class  , new Double( (double) 0 ));
            primitiveDefaults.put(float.class   , new Float( (float) 0 ));
            primitiveDefaults.put(int.class     , new Integer( (int) 0 ));
            primitiveDefaults.put(long.class    , new Long( (long) 0 ));
            primitiveDefaults.put(short.class   , new Short( (short) 0 ));
            }
          finally
             {
             DEFAULT_PRIMITIVE_MAP = Collections.unmodifiableMap(primitiveDefaults);
             }
         }


      /**
       * The keys are public method signatures as seen on the proxy, and the values are methods of
       * this class that take the proxy as an extra first argument.
       */
      private static final Map  DEFAULT_METHOD_MAP;

      static
         {
         Map methodMap = new HashMap();

         try
            {
            /*
            **  Cache methods that are used to rewrite default methods to
            **  allow the overriding of equals, hashCode and toString.
            */
            Class clzz = BeanInvocationHandler.class;

            // Object's equals, hashCode and toString on a proxy also reach invoke. They are keyed
            // by their public signatures and sent to the protected overloads that take the proxy
            // first.
            Method m = clzz.getDeclaredMethod("equals", new Class[] {Object.class, Object.class});
            methodMap.put(new MethodSignature("equals", boolean.class, new Class[] {Object.class} ), m);

            m = clzz.getDeclaredMethod("hashCode", new Class[] {Object.class});
            methodMap.put(new MethodSignature("hashCode", int.class, new Class[0]), m);

            m = clzz.getDeclaredMethod("toString", new Class[] {Object.class});
            methodMap.put(new MethodSignature("toString", String.class, new Class[0]), m);

            /*
            **  Next, map every DynamicBean method to the method of this
            **  class with the same name that takes the proxy as an extra
            **  first argument.
            */
            Method[] dbMethods = DynamicBean.class.getMethods();

            // getMethods returns the public methods of DynamicBean, including inherited ones, and
            // each of them is mapped.
            for ( int i = 0; i < dbMethods.length; i++ )
                {
                Method   method     = dbMethods[i];
                String   name       = method.getName();
                Class[]  signature  = method.getParameterTypes();
                int      length     = signature.length;
                // This is one slot longer than the original signature, because slot 0 holds the
                // proxy.
                Class[]  declaredSignature = new Class[ length + 1 ];

                declaredSignature[ 0 ] = Object.class;

                for ( int j = 0; j < length; j++ )
                    {
                    declaredSignature[ j + 1 ] = signature[ j ];
                    }

                // Every public DynamicBean method must have a method here with the same name whose
                // parameters are the proxy followed by the original ones. If one is missing,
                // getDeclaredMethod fails and the class cannot load, because the failure is
                // rethrown as ExceptionInInitializerError. So renaming or re-typing the private
                // helpers below breaks class loading.
                methodMap.put( new MethodSignature(method), clzz.getDeclaredMethod( name, declaredSignature ));
                }
            }
          catch (Exception e)
             {
             throw new ExceptionInInitializerError(e);
             }
          finally
             {
             // An unmodifiable map is built from the entries gathered before any failure. When a
             // failure occurs, the class does not load.
             DEFAULT_METHOD_MAP = Collections.unmodifiableMap( methodMap );
             }
         }


      private         ReflectionBeanDescriptor       descriptor;
      private         SortedMap                        properties;
      private         Set                               unsupportedMethods;
      private         SecurityToken                    securityToken;


      /**
        * Creates a handler for the specified bean interfaces.  The
        * optional handle map supplies the handles of named properties;
        * the optional owner token must be perpetual.
        */
      public BeanInvocationHandler( Class[] interfaces, Map handleMap, SecurityToken ownerToken )
         {
         super();


         // ----------------------
         // Verify method params
         // ----------------------
         if ( interfaces == null )
            {
            throw new NullPointerException("The specified interface array may not be null.");
            }

         for ( int i = 0; i < interfaces.length; i++ )
             {
             Class clzz = interfaces[i];

             if ( clzz == null )
                {
                throw new NullPointerException(
                              "None of the interfaces in the specified array may be null." +
                              "  index=[ " + i + " ]");
                }

             if ( !clzz.isInterface() )
                {
                throw new IllegalArgumentException(
                              "At least one of the Class instances in the specified " +
                              "interface array is not an interface.  class=[ " + clzz.getName() + " ]");
                }
             }


         // ----------------------
         // Set up instance data
         // ----------------------
         if ( ownerToken != null )
            {
            // A token that is not perpetual is rejected before any state is set.
            if ( !ownerToken.isPerpetual() )
               {
               throw new IllegalArgumentException(
                             "The specified SecurityToken must be perpertual." +
                             "  ownerToken=[ " + ownerToken + " ]");
               }

            securityToken = ownerToken;
            }
         else
            {
            securityToken = new SecurityToken();
            }


         Map propTypes = null;

         // A null or empty handle map leaves propTypes null. Entries whose values are not Handles
         // are left out of the type map, but the whole map is still passed to populateProperties.
         if (( handleMap != null ) && ( handleMap.size() > 0 ))
            {
            // Build property type map
            Map     typeMap = new HashMap();

            Iterator iter = handleMap.entrySet().iterator();
   
            while ( iter.hasNext() )
                  {
                  Map.Entry entry = (Map.Entry) iter.next();
                  String propertyName = (String)entry.getKey();
                  Handle handle = null;
                  Object obj = entry.getValue();
                  if ( !(obj instanceof Handle) )
                      {
                      continue;
                      }

                  handle = ( Handle )obj;
                  Class    clzz = handle.getValueType();
   
                  // A handle must report a value type. A null type stops construction with
                  // IllegalStateException.
                  if ( clzz == null )
                     {
                     throw new IllegalStateException(
                                   "The specified handle reports that its type is null." +
                                   "  propertyName=[ " + propertyName + " ], handle=[ " + handle + " ]");
                     }
   
                  typeMap.put( propertyName, clzz );
                  }
   
            propTypes = Collections.unmodifiableMap(typeMap);
            }


         descriptor = ReflectionBeanDescriptor.getDescriptor( interfaces, propTypes, true );

         // The TreeMap keeps properties sorted by name. equals relies on this order, and toString
         // prints in it.
         properties = new TreeMap();

         BeanUtilities.populateProperties( properties, descriptor, handleMap, securityToken );

         // Once populated, the map is frozen, so the property set never changes after
         // construction.
         properties = Collections.unmodifiableSortedMap( properties );


         // ----------------------
         // Keep track of methods
         // that this class does
         // not handle
         // ----------------------
         Set unsupportedSet = null;

         for ( int i = 0; i < interfaces.length; i++ )
             {
             Method[] methos = interfaces[i].getMethods();

             for ( int j = 0; j < methos.length; j++ )
                 {
                 Method method = methos[j];

                 // Property methods are handled by name and need no entry in the default method
                 // map.
                 if ( getPropertyName( method ) != null )
                    {
                    continue;
                    }

                 MethodSignature  methodKey = new MethodSignature( method );
                 Method           m         = ( Method )DEFAULT_METHOD_MAP.get( methodKey );

                 // This method is neither a property method nor a mapped default, so invoke will
                 // throw UnsupportedOperationException for it.
                 if ( m == null )
                    {
                    if ( unsupportedSet == null )
                       {
                       unsupportedSet = new HashSet();
                       }

                    unsupportedSet.add( method );
                    }
                }
            }

         // The result is never null. It is either the shared empty set or an unmodifiable copy.
         unsupportedMethods = unsupportedSet == null ?
                                 Collections.EMPTY_SET :
                                 Collections.unmodifiableSet( unsupportedSet );
         }


      public Object invoke( Object proxy, Method method, Object[] args )
            throws Throwable
         {
         /*
         **--------------------------------------------------
         ** Simple getters & setters
         **--------------------------------------------------
         */

         String propertyName = getPropertyName( method );

         // A property method with no arguments is treated as a getter and one with exactly one
         // argument as a setter. A property method with more arguments falls through to the
         // default-method lookup below.
         if ( ( propertyName != null ) && ( args == null || args.length == 0 ) )
            {
            // Standard getter
            ReadableHandle handle = getProperty( propertyName ).getReadableHandle();

            Object obj = handle.getValue();

            // A proxy cannot unbox null for a primitive return type, so a null value is replaced
            // here. The handle's own substitute comes first, then the zero or false default for
            // that type.
            if ((obj == null) && method.getReturnType().isPrimitive() )
               {
               if ( handle instanceof PrimitiveReadableHandle )
                  {
                  return ((PrimitiveReadableHandle)handle).getNullSubstituteValue();
                  }

               return DEFAULT_PRIMITIVE_MAP.get( method.getReturnType() );
               }
             else
               {
               return obj;
               }
            }
          else if (( propertyName != null ) && ( args != null ) && ( args.length == 1 ))
            {
            // Standard setter
            setPropertyValue( propertyName, args[ 0 ]);

            // The proxy discards this null for void setters.
            return null;   // setters are always void
            }


         /*
         **--------------------------------------------------
         ** More sophisticated methods
         **--------------------------------------------------
         */

         MethodSignature methodKey = new MethodSignature(method);

         Method m = ( Method )DEFAULT_METHOD_MAP.get(methodKey);

         // Methods recorded in unsupportedMethods end up here, as does any other method without a
         // mapping.
         if ( m == null )
            {
            throw new UnsupportedOperationException (
                          "The specified method could not be handled." +
                          "  methodKey=[ " + methodKey + " ]" );
            }

         int      sigLength = ( args == null ? 0 : args.length );
         // The proxy is put in front of the caller's arguments to match the declared signatures
         // built in the static block. For example, two arguments become a three-element array
         // whose first element is the proxy.
         Object[] modifiedArgs = new Object[ sigLength + 1 ];

         modifiedArgs[ 0 ] = proxy;

         for ( int i = 0; i < sigLength; i++ )
             {
             modifiedArgs[ i + 1 ] = args[ i ];
             }

         try
            {
            // The target may be private. This call comes from inside this class, so the reflective
            // access check passes. The wrapper is unrolled so the caller sees the target's own
            // exception rather than InvocationTargetException.
            return m.invoke( this, modifiedArgs );
            }
          catch (InvocationTargetException e)
             {
             // Unroll the invocation target exception
             throw e.getCause();
             }
         }


      /**
        * Returns a <code>Set</code> of <code>String</code>
        * objects that represent the names of all the properties that are
        * managed by this instance.
        */
      public Set getPropertyNames()
         {
         // Names come from the descriptor, not from the property map.
         return getDescriptor().getPropertyNames();
         }


      /**
        * Not exposed to bean properties, but made available only for
        * internal use.
        */
      protected String getPropertyName( Method method ) throws NullPointerException
         {
         // A null return means the method is not a property method. Both the constructor and
         // invoke use this to classify methods.
         return getDescriptor().getPropertyName( method );
         }


      /**
        * Returns the value of the property with the specified name.
        *
        * @param propertyName
        *        the name of the property to return a value for.  This
        *        string must identify exactly one property for the bean
        *        represented by this instance.
        * @returns the Object or primitive value that is
        *          stored for the specified property.
        * @throws NullPointerException if the specified property name is
        *         <code>null</code>.
        * @throws UnknownPropertyException if the specified property name
        *         does not correspond to a property for the bean represented
        *         by this instance.
        * @throws PropertyNotReadableException if the specified property name
        *         is recognized but cannot be read.
        */
      public Object getPropertyValue( String propertyName )
                              throws UnknownPropertyException,
                                     PropertyNotReadableException
         {
         // Null names are rejected here. Unknown names make getProperty throw
         // UnknownPropertyException.
         if ( propertyName == null )
            {
            throw new NullPointerException(
                          "The specified property name cannot be null." );
            }

         BeanProperty property = getProperty( propertyName );

         if ( property == null )
            {
            throw new UnknownPropertyException(
                "The specified property name is not recognized." +
                "  propertyName=[ " + propertyName + " ] ");
            }

         return property.getValue();
         }


      /**
        * Returns the <i>underlying</i> value of the property with the
        * specified name.
        *
        * @param securityToken
        *        the {SecurityToken} used to secure the JavaBean.
        * @param propertyName
        *        the name of the property to return a value for.  This
        *        string must identify exactly one property for the bean
        *        represented by this instance.
        * @returns the <i>underlying</i> Object or primitive value that is
        *          stored for the specified property.
        * @throws NullPointerException if the specified property name is
        *         <code>null</code>.
        * @throws UnknownPropertyException if the specified property name
        *         does not correspond to a property for the bean represented
        *         by this instance.
        * @throws PropertyNotReadableException if the specified property name
        *         is recognized but cannot be read.
        */
      public Object getPropertyValue( SecurityToken securityToken, String propertyName )
                              throws UnknownPropertyException,
                                     PropertyNotReadableException
         {
         if ( propertyName == null )
            {
            throw new NullPointerException(
                          "The specified property name cannot be null." );
            }

         BeanProperty property = getProperty( propertyName );

         if ( property == null )
            {
            throw new UnknownPropertyException(
                "The specified property name is not recognized." +
                "  propertyName=[ " + propertyName + " ] ");
            }

         // The read goes through the supplied token rather than this handler's own token.
         return property.getUnderlyingValue( securityToken );
         }


      /**
        * Sets the value of the property with the specified name.
        *
        * @param propertyName
        *        the name of the property to set a value for.
        * @param value
        *        the Object or primitive value to set.
        *
        * @throws NullPointerException if the specified property name is
        *         <code>null</code>.
        * @throws UnknownPropertyException if the specified property name
        *         does not correspond to a property for the bean represented
        *         by this instance.
        * @throws PropertyNotWritableException if the specified property name
        *         is recognized but cannot be written.
        */
      public void setPropertyValue( String propertyName, Object value )
                              throws UnknownPropertyException,
                                     PropertyNotWritableException
         {
         if ( propertyName == null )
            {
            throw new NullPointerException(
                          "The specified property name cannot be null." );
            }

         BeanProperty property = getProperty( propertyName );

         if ( property == null )
            {
            throw new UnknownPropertyException(
                "The specified property name is not recognized." +
                "  propertyName=[ " + propertyName + " ] ");
            }

         property.setValue( value );
         }


      /**
        * Sets the underlying value of the property with the specified name.
        *
        * @param securityToken
        *        the {SecurityToken} passed on to the property.
        * @param propertyName
        *        the name of the property to set a value for.
        * @param value
        *        the Object or primitive value to set.
        * @throws UnauthorizedAccessException
        *         if the property denies access for the specified token.
        * @throws NullPointerException if the specified property name is
        *         <code>null</code>.
        * @throws UnknownPropertyException if the specified property name
        *         does not correspond to a property for the bean represented
        *         by this instance.
        */
      public void setPropertyValue( SecurityToken securityToken, String propertyName, Object value )
                              throws UnknownPropertyException,
                                     UnauthorizedAccessException
         {
         if ( propertyName == null )
            {
            throw new NullPointerException(
                          "The specified property name cannot be null." );
            }

         BeanProperty property = getProperty( propertyName );

         if ( property == null )
            {
            throw new UnknownPropertyException(
                "The specified property name is not recognized." +
                "  propertyName=[ " + propertyName + " ] ");
            }

         // Access is decided by the property for the supplied token.
         property.setUnderlyingValue( securityToken, value );
         }


      /**
        * Returns the <i>dirty</i> status of the property with the
        * specified name.
        *
        * @param propertyName
        *        the name of the property that the <i>is-dirty</i> status is
        *        sought after.
        * @throws UnknownPropertyException
        *         if the specified property name does not match any property
        *         for this bean (invocation handler) exactly
        * @throws NullPointerException if the specified property name is
        *         <code>null</code>.
        * @returns a <code>boolean</code> that indicates if the specified
        *          property is dirty.
        */
      public boolean isPropertyDirty( String propertyName )
         {
         if ( propertyName == null )
            {
            throw new NullPointerException(
                          "The specified property name cannot be null." );
            }

         BeanProperty property = getProperty( propertyName );

         if ( property == null )
            {
            throw new UnknownPropertyException(
                "The specified property name is not recognized." +
                "  propertyName=[ " + propertyName + " ] ");
            }

         return property.isDirty();
         }


      /**
        * Sets the <i>dirty</i> status for the specified property.
        *
        * @param propertyName
        *        the name of the property whose <i>dirty</i> status is
        *        to be set.
        * @param isDirty
        *        the new <i>dirty</i> status of the property.
        * @throws UnknownPropertyException
        *         if the specified property name does not match any property
        *         for this bean (invocation handler) exactly
        * @throws NullPointerException if the specified property name is
        *         <code>null</code>.
        */
      public void setPropertyDirty( String propertyName, boolean isDirty )
         {
         if ( propertyName == null )
            {
            throw new NullPointerException(

                          "The specified property name cannot be null." );
            }

         BeanProperty property = getProperty( propertyName );

         if ( property == null )
            {
            throw new UnknownPropertyException(
                "The specified property name is not recognized." +
                "  propertyName=[ " + propertyName + " ] ");
            }

         property.setDirty( isDirty );
         }

      /**
        * Returns <code>true</code> if <i>any</i> property of this
        * instance is dirty.
        *
        * @returns a <code>boolean</code> that indicates whether or
        *          not any property for this dynamic bean (invocation handler)
        *          is dirty.
        */
      public boolean isAnyPropertyDirty()
         {
         Iterator iter = getProperties().values().iterator();

         while ( iter.hasNext() )
               {
               BeanProperty property = (BeanProperty) iter.next();

               if ( property.isDirty() )
                  {
                  return true;
                  }
               }

         return false;
         }


      /**
        * Sets the <i>dirty</i> status for all properties in this instance.
        *
        * @param isDirty
        *        the new <i>dirty</i> status of all properties.
        */
      public void setAllPropertiesDirty( boolean isDirty )
         {
         Iterator iter = getProperties().values().iterator();

         while ( iter.hasNext() )
               {
               BeanProperty property = (BeanProperty) iter.next();
               property.setDirty( isDirty );
               }
         }


      /**
        * Returns the descriptor of the bean interfaces handled by this
        * instance.
        */
      public ReflectionBeanDescriptor getDescriptor()
         {
         return descriptor;
         }


      /**
       * The returned set is unmodifiable. It lists interface methods that invoke cannot handle.
       */
      public Set getUnsupportedMethods()
         {
         return unsupportedMethods;
         }


      /**
       * The returned map is unmodifiable and sorted by property name.
       */
      public SortedMap getProperties()
         {
         return properties;
         }


      /**
       * The result is never null. Null names throw NullPointerException and unknown names throw
       * UnknownPropertyException.
       */
      public BeanProperty getProperty( String propertyName ) throws NullPointerException, UnknownPropertyException
         {
         if ( propertyName == null )
            {
            throw new NullPointerException(
                          "The specified property name cannot be null." );
            }

         BeanProperty property = ( BeanProperty )getProperties().get( propertyName );

         if ( property == null )
            {
            throw new UnknownPropertyException(
                "The specified property name is not recognized." +
                "  propertyName=[ " + propertyName + " ]");
             }

         return property;
         }


      /**
      ** ----------------------
      ** Protected methods
      ** ----------------------
      **/
      protected boolean equals( Object proxy, Object other )
         {
         // The order of checks is null, then proxy class, then identity, then handler, so the
         // cheap rejections come first.
         if ( other == null )
            {
            return false;
            }

         // Both objects have the same proxy class, so other is a proxy too. That is what lets
         // Proxy.getInvocationHandler below be called without failing on a plain object.
         if ( proxy.getClass() != other.getClass() )
            {
            return false;
            }

         // early success
         if ( proxy == other )
            {
            return true;
            }

         InvocationHandler invocationHandler = Proxy.getInvocationHandler( other );

         if ( invocationHandler == null )
            {
            return false;
            }

         // same handler
         if ( this == invocationHandler )
            {
            return true;
            }

         // Handlers of different classes never compare equal, even when one is a subclass of the
         // other.
         if ( getClass() != invocationHandler.getClass() )
            {
            return false;
            }

         BeanInvocationHandler otherHandler = (BeanInvocationHandler) invocationHandler;
         Map descriptors = getDescriptor().getPropertyDescriptors();
         Map otherDescriptors = otherHandler.getDescriptor().getPropertyDescriptors();

         // The descriptors must match before any property values are compared.
         if ( (descriptors == null) ? otherDescriptors != null : !descriptors.equals( otherDescriptors ) )
            {
            return false;
            }

         SortedMap properties = getProperties();
         SortedMap otherProperties = otherHandler.getProperties();

         if ( properties.size() != otherProperties.size() )
            {
            return false;
            }

         // Pairing the two iterators entry by entry is only valid because both maps are sorted by
         // property name and have the same size.
         Iterator iter1 = properties.entrySet().iterator();
         Iterator iter2 = otherProperties.entrySet().iterator();

         while ( iter1.hasNext() )
               {
               Map.Entry entry1 = (Map.Entry) iter1.next();
               Map.Entry entry2 = (Map.Entry) iter2.next();

               if ( !(((String)entry1.getKey()).equals( (String)entry2.getKey() ) ) )
                  {
                  return false;
                  }

               if ( !(((BeanProperty)entry1.getValue()).propertyEquals( (BeanProperty)entry2.getValue() ))  )
                  {
                  return false;
                  }
               }

         return true;
         }


      /**
       * This matches a proxy's hashCode() through DEFAULT_METHOD_MAP.
       */
      protected int hashCode( Object proxy )
         {
         int hash = proxy.getClass().getName().hashCode();

         Iterator iter = getProperties().entrySet().iterator();

         while ( iter.hasNext() )
               {
               Map.Entry entry = (Map.Entry) iter.next();
               BeanProperty property = (BeanProperty) entry.getValue();

               // XOR makes the result independent of iteration order. Only values are mixed in,
               // not names. For example, two properties whose value hash codes are equal cancel
               // each other out and leave the class-name hash unchanged.
               hash ^= property.valueHashCode();
               }

         return hash;
         }


      /**
       * This matches a proxy's toString() through DEFAULT_METHOD_MAP.
       */
      protected String toString( Object proxy )
         {
         SecurityToken securityToken = getSecurityToken();

         // The initial capacity grows with the number of properties. For example, 3 properties
         // give 300 + 3 * 100 = 600 characters.
         StringBuffer  buffer = new StringBuffer( 300 + getProperties().size() * 100 );

         buffer.append("class=[ ");
         buffer.append( proxy.getClass().getName());

         Iterator iter = getProperties().entrySet().iterator();

         while ( iter.hasNext() )
               {
               Map.Entry entry = (Map.Entry) iter.next();
               // Each name=[ value ] pair closes the bracket of the entry before it, and the final
               // bracket is added after the loop.
               buffer.append(" ], ");
               buffer.append( entry.getKey());
               buffer.append("=[ ");
               // Values are read through the owner token, so the text shows underlying values
               // rather than what the plain getters return.
               buffer.append(((BeanProperty) entry.getValue()).getUnderlyingValue( securityToken ));
               }

         buffer.append(" ]");

         return buffer.toString();
         }


      /**
        * This method is made final to ensure that subclasses do not override
        * and provide access to the internal security token.
        */
      protected final SecurityToken getSecurityToken()
         {
         return securityToken;
         }


      /**
      ** -----------------------
      ** Private Section
      ** -----------------------
      **/

      private final Object getValue( Object proxy, String propertyName ) throws UnknownPropertyException
         {
         return getPropertyValue( propertyName );
         }


      private final Object getValue( Object proxy, SecurityToken  securityToken, String propertyName ) throws UnknownPropertyException
         {
         return getPropertyValue( securityToken, propertyName );
         }


      private final void setValue( Object proxy, String propertyName, Object value ) throws UnknownPropertyException
         {
         setPropertyValue( propertyName, value );
         }


      private final void setValue( Object proxy, SecurityToken  securityToken, String propertyName, Object value ) throws UnknownPropertyException
         {
         setPropertyValue( securityToken, propertyName, value );
         }


      private final boolean isDirty( Object proxy, String propertyName ) throws UnknownPropertyException
         {
         // A null name asks whether any property is dirty.
         if ( propertyName != null )
            {
            return isPropertyDirty( propertyName );
            }

         return isAnyPropertyDirty();
         }


      private final void setDirty( Object proxy, String propertyName, boolean isDirty ) throws UnknownPropertyException
         {
         // A null name applies the status to every property.
         if ( propertyName != null )
            {
            setPropertyDirty( propertyName, isDirty );
            }
         else
            {
            setAllPropertiesDirty( isDirty );
            }
         }


      private final DynamicBeanDescriptor beanDescriptor( Object proxy )
         {
         return getDescriptor();
         }


      private final Map beanProperties( Object proxy )
         {
         return getProperties();
         }


      private final BeanProperty getBeanProperty( Object proxy, String propertyName ) throws UnknownPropertyException
         {
         return getProperty( propertyName );
         }




      /**
       * Foo and Bar are used only by main. They declare overloaded setters and getters for the
       * same names.
       */
      private interface Foo
              {
              public boolean                 doFoo();

              public String                  getName();
              public void                    setName( String str );

              public int                     getAge();

              public java.util.Date          getBirthDate();
              public void                    setBirthDate( java.util.Date date );

              public boolean                 isOld();
              public java.lang.Boolean       getOld();

              public void                    setOld( boolean flag );
              public void                    setOld( java.lang.Boolean flag );

              public void                    setFoo( java.util.Collection c );
              public void                    setFoo( java.util.Set s );
              public void               setFoo(java.util.HashSet hs);
              public void               setFoo(java.util.LinkedHashSet lhs);
              }

      private interface Bar
              {
              public java.lang.Integer getAge();
              public void              setAge( java.lang.Integer age );
              }


      public static void main( String[] args )
         {
         try
             {
             Class[] rmiInterfaces =
                     {
                     Foo.class,

                     java.beans.DesignMode.class,

                     com.norvono.core.beans.DynamicBean.class
                     };


             // With a null handle map and owner token, each proxy gets a new token of its own.
             DesignMode bippy1 = (DesignMode) BeanUtilities.newBeanProxy( rmiInterfaces, null, null );
             DesignMode bippy2 = (DesignMode) BeanUtilities.newBeanProxy( rmiInterfaces, null, null );


             bippy1.setDesignTime( true );
             bippy2.setDesignTime( false );


             System.out.println("\ndm1: " + bippy1);
             System.out.println("\ndm2: " + bippy2);

             System.out.println("\ndm1.equals( dm2 ):  " + bippy1.equals(bippy2));
             System.out.println("\ndm2.equals( dm1 ):  " + bippy2.equals(bippy1));
             System.out.println("\ndm1.hashCode(): " + bippy1.hashCode());
             System.out.println("\ndm2.hashCode(): " + bippy2.hashCode());

             System.out.println("\ndm1.isDesignTime(): " + bippy1.isDesignTime());
             System.out.println("\ndm2.isDesignTime(): " + bippy2.isDesignTime());


             System.out.println("\n\n============================\n");

             bippy2.setDesignTime( true );

             System.out.println("\ndm1: " + bippy1);
             System.out.println("\ndm2: " + bippy2);

             System.out.println("\ndm1.equals( dm2 ):  " + bippy1.equals(bippy2));
             System.out.println("\ndm2.equals( dm1 ):  " + bippy2.equals(bippy1));
             System.out.println("\ndm1.hashCode(): " + bippy1.hashCode());
             System.out.println("\ndm2.hashCode(): " + bippy2.hashCode());

             System.out.println("\ndm1.isDesignTime(): " + bippy1.isDesignTime());
             System.out.println("\ndm2.isDesignTime(): " + bippy2.isDesignTime());
             DynamicBean boo1 = (DynamicBean)bippy1;
             DynamicBean boo2 = (DynamicBean)bippy2;

             // A null name clears the dirty status of all properties.
             boo1.setDirty( null, false );
             boo2.setDirty( null, false );
             boo2.setValue( "designTime", false );

             System.out.println("\ndb1.beanDescriptor(): " + boo1.beanDescriptor());
             System.out.println("\ndb2.beanDescriptor(): " + boo2.beanDescriptor());

             System.out.println("\ndb1.getValue( \"designTime\" ): " + boo1.getValue("designTime"));
             System.out.println("\ndb2.getValue( \"designTime\" ): " + boo2.getValue("designTime"));

             System.out.println("\ndb1.getBeanProperty( \"designTime\" ): " + boo1.getBeanProperty("designTime"));
             System.out.println("\ndb2.getBeanProperty( \"designTime\" ): " + boo2.getBeanProperty("designTime"));


             Class[] ifcs = { Foo.class, Bar.class, DesignMode.class, DynamicBean.class };

             Map   handleMap = new java.util.TreeMap();

             // The handle is created with 10 and used for the name property through the handle
             // map.
             StringHandle sh = new StringHandle( 10 );

             handleMap.put( "name", sh );


             DynamicBean foo = BeanUtilities.newDynamicBeanProxy( ifcs, handleMap, null );


             System.out.println("\n\n============================\n");

             foo.setDirty( null, false );
             foo.setValue( "designTime", false );
             foo.setValue( "age", new Integer( 20 ));

             try
                {
                // This value is longer than the 10 given to the handle. The
                // IllegalArgumentException from this write is caught and reported, and the next
                // write uses a shorter value.
                foo.setValue( "name", "This name is too long for the handle!" );
                }
               catch (IllegalArgumentException e)
                  {
                  System.out.println("\n\n NAME TOO LONG!!!\n\n");
                  }

             foo.setValue( "name", "Okay Name" );

             System.out.println("\ndb.beanDescriptor(): " + foo.beanDescriptor());

             System.out.println("\ndb.getValue( \"designTime\" ): " + foo.getValue("designTime"));
             System.out.println("\ndb.getValue( \"age\" ): " + foo.getValue("age"));

             System.out.println("\ndb.getBeanProperty( \"designTime\" ): " + foo.getBeanProperty("designTime"));
             System.out.println("\ndb.getBeanProperty( \"age\" ): " + foo.getBeanProperty("age"));

             System.out.println("\ndb.getBeanProperty( \"name\" ): " + foo.getBeanProperty("name"));
             }
         catch (Exception e)
            {
            e.printStackTrace();
            }
         }
}
