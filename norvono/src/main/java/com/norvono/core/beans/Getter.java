/*
 * Parses a property path such as a.b[0]("k"){} into one getter per segment, and reads one
 * segment's value from a bean. parseGetters scans the text once. It compacts names and argument
 * text in place and builds a normalized expression string, which becomes each getter's identity
 * for equals, hashCode and toString. At read time getProperty picks a strategy by the bean's
 * runtime type: map keys, list and array indexes (negative ones count from the end), named
 * properties of a DynamicBean, or reflection on public methods and fields, with lookups cached per
 * class. A bracket or parenthesis argument is either passed to the method found or, when only a
 * no-argument getter exists, applied to its result through dereferenceValue, while braces force
 * reflection instead of key lookup. Each read can report through an optional BooleanPrimitive
 * whether the value was present, so a missing entry and a stored null can be told apart.
 */
package com.norvono.core.beans;

import com.norvono.core.CoreUtilities;
import com.norvono.core.cache.CachedValue;
import com.norvono.core.cache.SimpleCachedValue;
import com.norvono.core.cache.ThreadLocalCache;
import com.norvono.core.primitive.BooleanPrimitive;
import com.norvono.core.reflect.ReflectionUtilities;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fields are assigned only in the private constructor, apart from the lookup caches, and only
 * parseGetters and readResolve create instances.
 */
public final class Getter
  implements Serializable
{
  // STATIC FIELDS //////////////////////////////////////////////////////////

  private static final Class[] INT_ARG_ARRAY = new Class[] {int.class};
  /**
   * Parameter-type lists tried by getMethod: an Integer argument tries a primitive int parameter
   * first, then a boxed Integer one, and a String argument tries only a String one.
   */
  private static final Class[] INTEGER_ARG_ARRAY = new Class[] {Integer.class};
  private static final Class[] STRING_ARG_ARRAY = new Class[] {String.class};

  /**
   * Shared marker stored as argValue for a brace group, so the constructor's rule that a non-null
   * argType needs a non-null argValue also holds for braces.
   */
  private static final NoArgument NO_ARGUMENT = new NoArgument();

  /**
   * Most diagnostics are guarded by isLoggable, so their message strings are built only when that
   * level is enabled.
   */
  private static final Logger LOGGER = CoreUtilities.getLogger(Getter.class);

  // FIELDS /////////////////////////////////////////////////////////////////

  private String propName = null;
  /**
   * Candidate method names, tried in this order: propName "name" gives getName, isName and name,
   * while an empty name gives only get and is.
   */
  private String[] methodNames = null;
  /**
   * One-element array holding argValue for String and Integer arguments, passed to a method that
   * takes a parameter; it is null otherwise, which also makes getMethod expect zero parameters.
   */
  private Object[] methodArgs = null;
  /**
   * String.class for a parenthesized quoted string, Integer.class for a bracketed index,
   * NoArgument.class for empty braces, or null for a bare name.
   */
  private Class argType = null;
  private Object argValue = null;
  /**
   * Normalized text of this segment, and the only input to equals, hashCode and toString.
   */
  private String expression = null;

  /**
   * Holds the resolved Method per bean class; obtainValue computes the entry for a class key by
   * calling getMethod and wraps the result even when it is null, meaning no candidate method
   * exists.
   */
  private transient ThreadLocalCache methodCache = new ThreadLocalCache() {
    protected CachedValue obtainValue(Object key) {
      Method method = getMethod((Class)key);
      return new SimpleCachedValue(method);
    }
  };
  
  /**
   * Same scheme as methodCache, for the public field named propName, which reflectProperty
   * consults only when no method was found.
   */
  private transient ThreadLocalCache fieldCache = new ThreadLocalCache() {
    protected CachedValue obtainValue(Object key) {
      Field field = getField((Class)key);
      return new SimpleCachedValue(field);
    }
  };

  /**
   * A deserialized getter is rebuilt through the constructor so that the transient caches exist.
   */
  private Object readResolve() {
    // These four values are enough, because the constructor recomputes methodNames and methodArgs
    // from them.
    return new Getter(propName, argType, argValue, expression);
  }
   
  // CONSTRUCTORS ///////////////////////////////////////////////////////////
 
  private Getter(
    String    propName,
    Class     argType,
    Object    argValue,
    String    expression)
  throws IllegalArgumentException
  {
    // A bare name carries no argument, any argument type must come with a value, and only the
    // three known argument types are accepted.
    if(argType == null && argValue != null){
      throw new IllegalArgumentException(
        "The specified argument value must be null if the argument "
        + " type is null.  argType=[ " + argType + " ], "
        + "argValue=[ "+ argValue + " ]");
    }
    else if(argType != null && argValue == null){
      throw new IllegalArgumentException(
        "The specified argument value cannot be null when the argument "
        + "type is provided.  argType=[ " + argType + " ], "
        + "argValue=[ "+ argValue + " ]");
    }
    else if(
      argType != null && argType != String.class
      && argType != Integer.class
      && argType != NoArgument.class)
    {
      throw new IllegalArgumentException(
        "If the arg type is specified then it must either be String.class, "
        + "Integer.class, or NoArgument.class.  argType=[ " + argType + " ]");
    }
            
    this.propName = propName;
    this.argType = argType;
    this.argValue = argValue;
    
    // Capitalizes the first character for the get and is prefixes, and keeps the bare name as a
    // third candidate so accessor-style methods such as size() also match.
    if(propName.length() > 0){
      String s = propName.substring(0, 1).toUpperCase() + propName.substring(1);
      this.methodNames = new String[] {"get" + s, "is" + s, propName};
    } else {
      this.methodNames = new String[] {"get", "is"};
    }
    
    // Braces take no argument, so a NoArgument getter looks up zero-parameter methods only.
    this.methodArgs = argType == null || argType == NoArgument.class ? null
      : new Object[] {argValue};
      
    this.expression = expression;
  }
  
  // PROPERTY ACCESS METHODS ///////////////////////////////////////////////

  public Object getProperty(Object bean) {
    // Use this form when the caller does not need to know whether the value was present.
    return getProperty(bean, null);
  }
  
  /**
   * Dispatch follows the runtime type in a fixed order: null, Map, List, array, DynamicBean, then
   * plain reflection. An object that is both a Map and a List is therefore treated as a Map. When
   * outFound is given, every path that returns sets it.
   */
  public Object getProperty(Object bean, BooleanPrimitive outFound) {
    Object out = null;
    
    if(LOGGER.isLoggable(Level.FINE)){
      LOGGER.fine("GETTER: propName=[ " + propName + " ], "
        + "argType=[ " + argType + " ], argValue=[ " + argValue + " ]");
    }
    
    // A null bean is not an error: it yields null and reports not found.
    if(bean == null){
      LOGGER.fine("RETURNING NULL FOR NULL BEAN: propName=[ " + propName 
        + " ], argType=[ " + argType + " ], argValue=[ " + argValue + " ]");
      
      if(outFound != null){
        outFound.value = false;
      }
      
      return null;
    }
    else if(bean instanceof Map){
      
      if(LOGGER.isLoggable(Level.FINEST)){
        LOGGER.fine("DETECTED MAP: propName=[ " + propName + " ], "
          + "argType=[ " + argType + " ], argValue=[ " + argValue + " ], "
          + "map=[ " + bean + " ]");
      }
        
      Map map = (Map)bean;

      // A segment with no name, such as ("k") or [2], uses the argument itself as the key, so an
      // index looks up an Integer key, not a position.
      if(propName.length() == 0){
        LOGGER.fine("Getting property from map using argument value as key. "
          + " getter=[ " + this + " ]");

        if(outFound != null){
          outFound.value = map.containsKey(argValue);
        }

        return map.get(argValue);
      }
      else if(argType != NoArgument.class){

        // A named segment reads the entry under propName; for a("k") the entry under a is then
        // dereferenced with "k".
        LOGGER.fine("Getting property from map using property name as key. "
          + " getter=[ " + this + " ]");
        
        // Presence is decided by containsKey, so with no argument a key mapped to null still
        // counts as found.
        if(map.containsKey(propName) == false){
          if(outFound != null){
            outFound.value = false;
          }
          
          return null;
        }
        
        out = map.get(propName);
        
        if(argType != null){
          // With an argument, outFound reports whether the argument's lookup succeeded on the
          // entry's value, not whether propName was present.
          out = dereferenceValue(out, outFound);
        }
        else if(outFound != null){
          outFound.value = true;
        }

        return out;
      }
      else {
        // Braces skip key lookup and call the map's own method or field, so size{} calls size()
        // instead of get("size").
        out = reflectProperty(bean, outFound);
        return out;
      }
    }
    else if(bean instanceof List){
      
      if(LOGGER.isLoggable(Level.FINEST)){
        LOGGER.finest("DETECTED LIST: propName=[ " + propName + " ], "
          + "argType=[ " + argType + " ], argValue=[ " + argValue + " ], "
          + "list=[ " + bean + " ]");
      }

      // Only a bare index like [1] indexes the list; a named segment, even one with an index, goes
      // through reflection, where getX(int) or the result of getX() receives the index.
      if(propName.length() == 0 && argType == Integer.class)
      {
        List list = (List)bean;
        int index = ((Integer)argValue).intValue();

        if(index >= 0){
          LOGGER.fine("Getting property from list by forward indexing. "
            + " index=[ " + index +  " ], getter=[ " + this + " ], "
            + "listSize=[ " + list.size() + " ]");

          // An index past the end reports not found instead of throwing.
          if(index < list.size()){
            if(outFound != null){
              outFound.value = true;
            }
            
            return list.get(index);
          }
          else {
            if(outFound != null){
              outFound.value = false;
            }
            
            return null;
          }
        }
        else {
          LOGGER.fine("Getting property from list by backward indexing. "
            + " index=[ " + index + " ], getter=[ " + this + " ], "
            + "listSize=[ " + list.size() + " ]");

          // A negative index counts from the end: with size 3, index -1 gives 2, while index -4
          // gives -1 and reports not found.
          int newIndex = list.size() + index;

          LOGGER.finer("Recomputed index = " + newIndex);
          
          if(newIndex < 0){
            if(outFound != null){
              outFound.value = false;
            }
            
            return null;
          }
          else {
            if(outFound != null){
              outFound.value = true;
            }
            
            return list.get(newIndex);
          }
        }
      } else {
        out = reflectProperty(bean, outFound);
        return out;
      }
    }
    else if(bean.getClass().isArray() == true)
    {
      if(LOGGER.isLoggable(Level.FINEST)){
        LOGGER.finest("DETECTED ARRAY: propName=[ " + propName + " ], "
          + "argType=[ " + argType + " ], argValue=[ " + argValue + " ], "
          + "arrayLength=[ " + Array.getLength(bean) + " ]");
      }

      // Arrays follow the list indexing rules through java.lang.reflect.Array, so primitive
      // component types work too and their elements come back boxed.
      if(propName.length() == 0 && argType == Integer.class)
      {
        int index = ((Integer)argValue).intValue();
        int arrayLength = Array.getLength(bean);

        if(index >= 0){
          LOGGER.fine("Getting property from array by forward indexing. "
            + " index=[ " + index + " ], getter=[ " + this + " ], "
            + "arrayLength=[ " + arrayLength + " ]");

          if(index < arrayLength){
            if(outFound != null){
              outFound.value = true;
            }
            
            return Array.get(bean, index);
          }
          else {
            if(outFound != null){
              outFound.value = false;
            }
            
            return null;
          }
        } 
        else {
          LOGGER.fine("Getting property from array by backward indexing. "
            + " index=[ " + index + " ], getter=[ " + this + " ], "
            + "arrayLength=[ " + arrayLength + " ]");

          int newIndex = arrayLength + index;

          LOGGER.finer("Recomputed index = " + newIndex);
          
          if(newIndex < 0){
            if(outFound != null){
              outFound.value = false;
            }
            
            return null;
          }
          else {
            if(outFound != null){
              outFound.value = true;
            }
            
            return Array.get(bean, newIndex);
          }
        }
      }
      else if(argType == null && propName.equals("length")) // Grab array length
      {
        if(outFound != null){ outFound.value = true; }
        // A bare length returns the element count boxed; length[0] or length("x") falls through to
        // reflection instead.
        return new Integer(Array.getLength(bean));
      }
      else {
        return reflectProperty(bean, outFound);
      }
    }
    else if(bean instanceof DynamicBean)
    {
      // Braces bypass the dynamic property lookup and reflect on the bean object itself.
      if(argType == NoArgument.class){
        return reflectProperty(bean, outFound);
      }
        
      DynamicBean dynaBean = (DynamicBean)bean;
      // The property is found by exact propName; an unknown name or an unreadable property reports
      // not found rather than failing.
      BeanProperty property = (BeanProperty)dynaBean.beanProperties().get(propName);
      
      if(property == null){
        if(outFound != null){ outFound.value = false; }
        return null;
      }
    
      if(property.getDescriptor().isReadable() == false){
        if(outFound != null){ outFound.value = false; }
        return null;
      }
      
      Object value = property.getValue();
      
      // An argument is applied to the property's value, so items[0] on a dynamic bean indexes
      // whatever items holds.
      if(argType != null){
        value = dereferenceValue(value, outFound);
      }
      else if(outFound != null){
        outFound.value = true;
      }
      
      return value;
    }
    else {
      return reflectProperty(bean, outFound);
    }
  }
  
  /**
   * Resolves the member once per bean class through the caches, preferring a method over a public
   * field, then reads it. A method with a parameter receives methodArgs directly. With a String or
   * Integer argument, a zero-parameter method or a field instead has its result dereferenced, so
   * items[0] works both with getItems(int) and with a getItems() that returns a List or array.
   */
  protected Object reflectProperty(Object bean, BooleanPrimitive outFound){
    Object out = null;
    
    Method method = null;
    Field field = null;
    
    try {
   
      // The cache key is the runtime class, so beans of different classes never share a resolved
      // Method.
      method = (Method)methodCache.get(bean.getClass()).getValue();

      out = null;

      if(method != null){
        Class[] args = method.getParameterTypes();
        Object value;

        // getMethod returns a one-parameter method only when argType is String or Integer, so
        // methodArgs is non-null whenever the call below passes arguments.
        if(args.length == 0){
          value = method.invoke(bean);
        }
        else {
          value = method.invoke(bean, methodArgs);
        }

        // A zero-parameter getter left the argument unused, so the argument is applied to the
        // returned value; a one-parameter getter has already consumed it.
        if(args.length == 0 && argType != null && argType != NoArgument.class){
          return dereferenceValue(value, outFound);
        }
        else {
          if(outFound != null){
            outFound.value = true;
          }

          return value;
        }

        
      } 
      else {
        // Fields are tried only when no candidate method exists, and they match the exact propName
        // without any get or is prefix.
        field = (Field)fieldCache.get(bean.getClass()).getValue();

        if(field == null){
          if(outFound != null){
            outFound.value = false;
          }
          
          return null;
        } else {
          Object value = field.get(bean);
          
          if(argType != null && argType != NoArgument.class){
            return dereferenceValue(value, outFound);
          }
          else {
            if(outFound != null){
              outFound.value = true;
            }
            
            return value;
          }
        }
        
      }
    } catch(RuntimeException e){
      // Runtime failures are logged at FINE and rethrown unchanged.
      if(LOGGER.isLoggable(Level.FINE)){
        LOGGER.log(Level.FINE, 
          "Failed to reflect property. method=[ " + method  
            + " ], field=[ " + field + " ]"
          , e);
      }
      throw e;
    }
    catch(Exception e){
      if(LOGGER.isLoggable(Level.FINE)){
        LOGGER.log(Level.FINE, 
          "Failed to reflect property. method=[ " + method  
            + " ], field=[ " + field + " ]"
          , e);
      }
      // Checked failures, such as IllegalAccessException or InvocationTargetException from
      // Method.invoke, are wrapped, so callers of getProperty see only unchecked exceptions.
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Applies this getter's argument to a value that has already been read: a String or Integer key
   * for a Map, or an Integer index for a List or array. Any other pairing, such as a String
   * applied to a List or any argument applied to a plain object, reports not found rather than
   * throwing.
   */
  protected Object dereferenceValue(Object value, BooleanPrimitive outFound){
    
    if(LOGGER.isLoggable(Level.FINE)){
      LOGGER.fine("DEREFERENCE: propName=[ " + propName + " ], "
        + "argType=[ " + argType + " ], argValue=[ " + argValue + " ]");
    }
    
    // There is no argument to apply, so the value passes through and counts as found.
    if(argType == null || argType == NoArgument.class){ 
      if(outFound != null){
        outFound.value = true;
      }
      
      return value;
    }
    else if(value == null){
      // A null intermediate value cannot be dereferenced, so the read counts as missing.
      if(outFound != null){
        outFound.value = false;
      }
      
      return null;
    }
    else if(value instanceof Map){

      Map map = (Map)value;

      LOGGER.fine("Getting property from map using argument value as key. "
        + " getter=[ " + this + " ]");

      // Presence comes from containsKey, so a key mapped to null is found while get still returns
      // null.
      if(outFound != null){
        outFound.value = map.containsKey(argValue);
      }

      return map.get(argValue);
    }
    else if(value instanceof List){

      if(argType == Integer.class){
        List list = (List)value;
        int index = ((Integer)argValue).intValue();

        if(index >= 0){
          LOGGER.fine("Getting property from list by forward indexing. "
            + " index=[ " + index +  " ], getter=[ " + this + " ], "
            + "listSize=[ " + list.size() + " ]");

          if(index < list.size()){
            if(outFound != null){
              outFound.value = true;
            }
            
            return list.get(index);
          }
          else {
            if(outFound != null){
              outFound.value = false;
            }
            
            return null;
          }
        }
        else {
          LOGGER.fine("Getting property from list by backward indexing. "
            + " index=[ " + index + " ], getter=[ " + this + " ], "
            + "listSize=[ " + list.size() + " ]");

          // Same wrap-around as in getProperty: with size 5, index -2 gives 3.
          int newIndex = list.size() + index;

          LOGGER.finer("Recomputed index = " + newIndex);
          
          if(newIndex < 0){
            if(outFound != null){
              outFound.value = false;
            }
            
            return null;
          }
          else {
            if(outFound != null){
              outFound.value = true;
            }
            
            return list.get(newIndex);
          }
        }
      } else {
        if(outFound != null){
          outFound.value = false;
        }

        return null;
      }
    }
    else if(value.getClass().isArray()){

      if(LOGGER.isLoggable(Level.FINER)){
        LOGGER.finer("ENCOUNTRED AN ARRAY: " + value);
      }
      
      if(argType == Integer.class)
      {
        int index = ((Integer)argValue).intValue();
        int arrayLength = Array.getLength(value);

        if(index >= 0){
          LOGGER.fine("Getting property from array by forward indexing. "
            + " index=[ " + index + " ], getter=[ " + this + " ], "
            + "arrayLength=[ " + arrayLength + " ]");

          if(index < arrayLength){
            if(outFound != null){
              outFound.value = true;
            }
            
            return Array.get(value, index);
          }
          else {
            if(outFound != null){
              outFound.value = false;
            }
            
            return null;
          }
        } 
        else {
          LOGGER.fine("Getting property from array by backward indexing. "
            + " index=[ " + index + " ], getter=[ " + this + " ], "
            + "arrayLength=[ " + arrayLength + " ]");

          int newIndex = arrayLength + index;

          LOGGER.finer("Recomputed index = " + newIndex);
          
          if(newIndex < 0){
            if(outFound != null){
              outFound.value = false;
            }
            
            return null;
          }
          else {
            if(outFound != null){
              outFound.value = true;
            }
            
            return Array.get(value, newIndex);
          }
        }
      }
      else {
        if(outFound != null){
          outFound.value = false;
        }

        return null;
      }
    }
    else {
      if(outFound != null){
        outFound.value = false;
      }
      
      return null;
    }
  }
  
  /**
   * Finds the method to call for propName on a class, or returns null when none matches. Lookups
   * use Class.getMethod, so only public methods, inherited ones included, are seen. For a
   * non-public class it moves up to the nearest public superclass and, failing that, to the
   * class's public interfaces, so that the returned Method is declared by a public type, which
   * reflective invocation from outside the package requires.
   */
  private Method getMethod(Class cls)
  {
    Method rc = null;
    Class originalCls = cls;
          
    int mod = cls.getModifiers();
    
    // Walks up the superclass chain to the first public class; a public class ends the loop at
    // once, leaving cls equal to originalCls.
    for(;
        cls != null && Modifier.isPublic(mod) == false; 
        cls = cls.getSuperclass(), mod = cls.getModifiers()) {}
    
    if(cls != originalCls){
      if(cls != null){
        rc = getMethod(cls);
      }
      
      // Expected parameter count: 1 when a String or Integer argument exists, 0 otherwise.
      int length = methodArgs == null ? 0 : methodArgs.length;
      
      // A superclass match with the right parameter count wins; a mismatched one, such as getX()
      // when getX(String) was wanted, is kept only as a fallback.
      if(rc != null && rc.getParameterTypes().length == length){
        return rc;
      }
      else {
        Method interfaceMethod = null;
        
        Set interfaces = ReflectionUtilities.getAllPublicInterfaces(originalCls);
        
        // The first interface method, in the set's iteration order, with the right parameter count
        // is returned at once; otherwise the superclass result is returned, or failing that the
        // first interface match.
        for(Iterator i = interfaces.iterator(); i.hasNext();){
          interfaceMethod = getMethod((Class)i.next());
          if(interfaceMethod == null){
            continue;
          }
          
          else if(interfaceMethod.getParameterTypes().length == length){
            return interfaceMethod;
          }
          else if(rc == null){
            rc = interfaceMethod;
          }
        }
        
        return rc;
      }
    }

    // Methods that take the argument are tried before no-argument ones, each name in methodNames
    // order, so getX(String) beats getX(); a failed lookup throws, and the exception only moves
    // the search to the next candidate.
    if(argType == String.class){
      for(int i = 0; i < methodNames.length; i++){
        String s = methodNames[i];
        
        try {
          return cls.getMethod(s, STRING_ARG_ARRAY);
        } catch(Exception e){ }
      }
    }
    else if(argType == Integer.class){
      for(int i = 0; i < methodNames.length; i++){
        String s = methodNames[i];
        
        try {
          return cls.getMethod(s, INT_ARG_ARRAY);
        } catch(Exception e){ }
        try {
          return cls.getMethod(s, INTEGER_ARG_ARRAY);
        } catch(Exception e){ }
      }
    }

    // Reached for every argType; when an argument exists and a method matches here,
    // reflectProperty applies the argument to the method's result instead.
    for(int i = 0; i < methodNames.length; i++){
      String s = methodNames[i];

      try {
        return cls.getMethod(s);
      } catch(Exception e){ }
    }

    return null;
  } 
  
  /**
   * Finds only public fields, inherited ones included; any lookup failure means no field.
   */
  private Field getField(Class cls){
    try {
      return cls.getField(propName);  
    } catch(Exception e){
      return null;
    }
  }
  
  // OBJECT OVERRIDES ///////////////////////////////////////////////////////

  public boolean equals(Object obj){
    
    // Two getters are equal exactly when their normalized expressions match, so a[ 0 ] and a[0]
    // compare equal, because whitespace inside groups is dropped from the expression.
    if(obj == null){
      return false;
    }
    else if(this == obj){
      return true;
    }
    else if(getClass() != obj.getClass()){
      return false;
    }
    
    Getter another = (Getter)obj;
    
    return expression == null 
      ? another.expression == null 
        : expression.equals(another.expression);
  }
  
  public int hashCode(){
    // Consistent with equals, since both depend on expression alone.
    return expression.hashCode();
  }
  
  public String toString(){
    return expression;
  }
  
  // STATIC PARSE METHODS //////////////////////////////////////////
  
  public static Getter parse(String text)
    throws NullPointerException, IllegalArgumentException
  {
    if(text == null){
      throw new NullPointerException(
        "The specified property specification cannot be null.");
    }
    
    List getters = parseGetters(text);
    
    // Exactly one segment is accepted, e.g. items[0] but not a.b. parseGetters already rejects
    // empty text, so element 0 always exists.
    if(getters.size() > 1){
      throw new IllegalArgumentException(
        "The specified property specification specifies more than one "
        + "property in the chain.  text=[ " + text + " ]");
    }
    
    return (Getter)getters.get(0);
  }
    
  /**
   * A single left-to-right scan with a small state machine. Outside any group, characters build
   * the property name: '(' opens a quoted String argument, '[' an integer index and '{' an empty
   * brace marker. A '.' ends a segment, and so does an opening group that follows an already
   * closed group in the same segment, so a[0][1] yields a[0] and [1].
   */
  public static List parseGetters(String text)
    throws NullPointerException, IllegalArgumentException
  {
    // textChars doubles as the output buffer. writeIndex never passes i, because each input
    // character is written at most once and delimiters are skipped, so names and argument text are
    // compacted in place and later cut out by start and end indexes.
    char[] textChars = text.toCharArray();

    // exprChars collects the normalized expression: delimiters are kept, whitespace inside groups
    // is dropped, and a backslash is written back only before certain escaped characters.
    char[] exprChars = new char[textChars.length];
    
    char tc;
    int i;
    
    List getters = new LinkedList();
      
    int writeIndex = 0;
    int exprIndex = 0;
    
    // Each start and end pair marks a slice of the compacted textChars, or is -1 when not yet seen
    // in the current segment; the group end indexes also tell the scanner that a group has closed.
    int propStartIndex = -1;
    int propEndIndex = -1;
    
    int parenStartIndex = -1;
    int parenEndIndex = -1;
    int bracketStartIndex = -1;
    int bracketEndIndex = -1;
    int quoteStartIndex = -1;
    int quoteEndIndex = -1;
    int digitStartIndex = -1;
    int digitEndIndex = -1;
    int braceStartIndex = -1;
    int braceEndIndex = -1;
    
    boolean inParens = false;
    boolean inBrackets = false;
    boolean inBraces = false;
    boolean inQuotes = false;
    boolean inDigits = false;
    boolean escapingChar = false;
    
    // Remembers the previous separator, so two dots with nothing between them are rejected while a
    // single leading dot is skipped.
    char lastSeparator = ' ';
    
    for(i = 0; i < textChars.length; i++){
      if(LOGGER.isLoggable(Level.FINEST)){
        String s = "";
        if(propStartIndex >= 0){
          s = new String(textChars, propStartIndex, writeIndex - propStartIndex);
        }
        
        LOGGER.finest("\n------------------------------------------------------\n"
          + "CURRENT CHAR / WRITE INDEX  = " + textChars[i] + " / " + writeIndex + "\n"
          + "EXPR INDEX / EXPRESSION     = " + exprIndex + " / " + new String(exprChars, 0, exprIndex) + "\n"
          + "ESCAPING                    = " + escapingChar + "\n"
          + "PROP / START / END          = " + s + " / " + propStartIndex + " / " + propEndIndex + "\n"
          + "IN PARENS / START / END     = " + inParens + " / " + parenStartIndex + " / " + parenEndIndex + "\n"
          + "IN BRACKETS / START / END   = " + inBrackets + " / " + bracketStartIndex + " / " + bracketEndIndex + "\n"
          + "IN BRACES / START / END   = " + inBraces + " / " + braceStartIndex + " / " + braceEndIndex + "\n"
          + "IN QUOTES / START / END     = " + inQuotes + " / " + quoteStartIndex + " / " + quoteEndIndex + "\n"
          + "IN DIGITS / START / END     = " + inDigits + " / " + digitStartIndex + " / " + digitEndIndex + "\n\n\n");
      }
      
      tc = textChars[i];
            
      // Inside parentheses, only whitespace, one quoted string and the closing parenthesis are
      // allowed.
      if(inParens){
        if(inQuotes){
          // An escaped character inside quotes is kept literally; an escaped quote also keeps its
          // backslash in the expression, so the quoted text a\"b becomes the argument a"b and
          // stays a\"b in the expression.
          if(escapingChar){
            textChars[writeIndex++] = tc;
            if(tc == '"'){
              exprChars[exprIndex++] = '\\';
            }
            exprChars[exprIndex++] = tc;
            escapingChar = false;
          }
          else if(tc == '"'){
            // quoteStartIndex and quoteEndIndex bound the unescaped string in textChars; the quote
            // characters themselves are never written there.
            quoteEndIndex = writeIndex;
            inQuotes = false;
            exprChars[exprIndex++] = tc;
          }
          else if(tc == '\\'){
            escapingChar = true;
          }
          else {
            textChars[writeIndex++] = tc;
            exprChars[exprIndex++] = tc;
          }
        }
        else if(tc == ')'){
          // A closing parenthesis needs a quoted string first, so () is rejected, while ("") gives
          // an empty String argument.
          if(quoteStartIndex < 0){
            throw new IllegalArgumentException(
              "Expected a double-quote or whitespace at " 
              + i + ".  text=[ " + text + " ]");
          }
          
          inParens = false;
          parenEndIndex = writeIndex;
          exprChars[exprIndex++] = tc;
        }
        else if(tc == '"'){
          if(quoteStartIndex >= 0){
            throw new IllegalArgumentException(
              "Unexpected double-quote character at " + i + " -- "
              + "cannot have more than one quoted string.  text=[ "
              + text + " ]");
          }
          
          quoteStartIndex = writeIndex;
          inQuotes = true;
          exprChars[exprIndex++] = tc;
        }
        else if(Character.isWhitespace(tc) == false){
          if(quoteStartIndex < 0){
            throw new IllegalArgumentException(
              "Expected double-quote or whitespace at " 
              + i + ".  text=[ " + text + " ]");
          }
          else {
            throw new IllegalArgumentException(
              "Expected closing parentheses or "
              + "whitespace at " + i + ".  text=[ " + text + " ]");
          }
        }
      }
      else if(inBrackets){
        // A digit run continues until whitespace or the closing bracket, and a leading '-' is
        // accepted as part of it.
        if(inDigits){
          if(Character.isWhitespace(tc)){
            inDigits = false;
            digitEndIndex = writeIndex;
          }
          else if(tc == ']'){
            inDigits = false;
            inBrackets = false;
            digitEndIndex = writeIndex;
            bracketEndIndex = writeIndex;
            exprChars[exprIndex++] = tc;
          }
          else if(tc < '0' || tc > '9'){
            throw new IllegalArgumentException(
              "Expected a digit, whitepace, or closing bracket at " + i + ".  text=[ " 
              + text + " ]");    
          }
           else {
            textChars[writeIndex++] = tc;
            exprChars[exprIndex++] = tc;
          }
        }
        else if(tc == ']'){
          // A bracket group must hold exactly one number, so [] and [1 2] are both rejected.
          if(digitStartIndex < 0){
            throw new IllegalArgumentException(
              "Expected the first digit of an index at " 
              + i + ".  text=[ " + text + " ]");
          }
          
          inBrackets = false;
          bracketEndIndex = writeIndex;
          exprChars[exprIndex++] = tc;
        }
        else if(tc == '-' || (tc >= '0' && tc <= '9')){
          if(digitStartIndex >= 0){
            throw new IllegalArgumentException(
              "Expected whitespace or a closing bracket at " 
              + i + ".  text=[ " + text + " ]");
          }
          
          digitStartIndex = writeIndex;
          inDigits = true;
          textChars[writeIndex++] = tc;
          exprChars[exprIndex++] = tc;
        }
        else if(Character.isWhitespace(tc) == false){
          if(digitStartIndex < 0){
            throw new IllegalArgumentException(
              "Expected a negative-sign, a digit, or whitespace at " 
              + i + ".  text=[ " + text + " ]");
          }
          else {
            throw new IllegalArgumentException(
              "Expected closing brackets or whitespace at " 
              + i + ".  text=[ " + text + " ]");
          }
        }
      }
      else if(inBraces){
        // Braces may hold only whitespace, since they carry no value.
        if(tc == '}'){
          inBraces = false;
          braceEndIndex = writeIndex;
          exprChars[exprIndex++] = tc;
        }
        else if(Character.isWhitespace(tc) == false){
          throw new IllegalArgumentException(
            "Expected closing braces or whitespace at " 
            + i + ".  text=[ " + text + " ]");
        }
      }
      else {
        if(escapingChar == false){
          // A separator here is a dot, or an opening group after a group has already closed in
          // this segment; while escaping, none of these characters separates.
          if(   tc == '.' 
             || 
                ( (tc == '(' || tc == '[' || tc == '{') 
                  && (    parenEndIndex >= 0 
                       || bracketEndIndex >= 0 
                       || braceEndIndex >= 0
                     )
                )
            )
          {
            // Nothing collected yet: a leading dot is skipped once, but a dot right after another
            // separator means an empty segment.
            if(exprIndex == 0){
              if(lastSeparator == '.'){
                throw new IllegalArgumentException(
                  "Empty expression is not allowed (i.e.: a \"..\" was detected.  text=[ "
                  + text + " ]");  
              }
              else {
                lastSeparator = tc;
                continue;
              }
            }
            
            // Without a group, the name runs from its start up to the current write position.
            if(propStartIndex < 0){
              propStartIndex = writeIndex;
            }
            if(propEndIndex < 0){
              propEndIndex = writeIndex;
            }
            
            String propName = new String(textChars, propStartIndex, propEndIndex - propStartIndex);
            Class argType = null;
            Object argValue = null;
            
            // Which group was opened decides argType, and only one group can be open per segment
            // at this point.
            if(parenStartIndex >= 0){
              argType = String.class;
            }
            else if(bracketStartIndex >= 0){
              argType = Integer.class;
            }
            else if(braceStartIndex >= 0){
              argType = NoArgument.class;
            }
            
            if(argType == String.class){
              argValue = new String(textChars, quoteStartIndex, quoteEndIndex - quoteStartIndex);
            }
            else if(argType == Integer.class){
              // Integer.valueOf parses the run with its sign, so [-1] gives -1, which on a list or
              // array selects the last element.
              argValue = Integer.valueOf(new String(textChars, digitStartIndex, digitEndIndex - digitStartIndex));
            }
            else if(argType == NoArgument.class){
              argValue = NO_ARGUMENT;
            }
            
            String expression = new String(exprChars, 0, exprIndex);
            
            if(LOGGER.isLoggable(Level.FINER)){
              LOGGER.finer("CREATING GETTER: propName=[ " + propName + " ], "
                + "argType=[ " + argType + " ], argValue=[ " + argValue + " ], "
                + "expr=[ " + expression + " ]");
            }

            Getter getter = new Getter(propName, argType, argValue, expression);
            
            getters.add(getter);
            
            // Resets all per-segment state; writeIndex is not reset, so later names are compacted
            // after earlier ones in textChars.
            exprIndex = 0;
            
            propStartIndex = -1;
            propEndIndex = -1;
            
            parenStartIndex = -1;
            parenEndIndex = -1;
            bracketStartIndex = -1;
            bracketEndIndex = -1;
            braceStartIndex = -1;
            braceEndIndex = -1;
            quoteStartIndex = -1;
            quoteEndIndex = -1;
            digitStartIndex = -1;
            digitEndIndex = -1;
        
            inParens = false;
            inBrackets = false;
            inQuotes = false;
            inDigits = false;
            escapingChar = false;
            
            lastSeparator = tc;
      
            // A dot is consumed, while an opening group falls through and also starts the next
            // segment's argument.
            if(tc == '.'){
              continue;
            }
          }

          if(tc == '('){
            // Guards the rule of one argument group per segment.
            if(parenStartIndex >= 0 || bracketStartIndex >= 0 || braceStartIndex >= 0){
              throw new IllegalArgumentException("Unexpected opening parentheses at " 
                + i + ". text=[ " + text + " ]");
            }
            
            parenStartIndex = writeIndex;
            // The name ends where the group begins; with no name collected yet, start and end
            // coincide, giving an empty propName as in [1] or ("k").
            propEndIndex = writeIndex;
            if(propStartIndex < 0){
              propStartIndex = writeIndex;
            }
            inParens = true;
            exprChars[exprIndex++] = tc;
            continue;
          }
          else if(tc == '['){
            if(parenStartIndex >= 0 || bracketStartIndex >= 0 || braceStartIndex >= 0){
              throw new IllegalArgumentException("Unexpected opening brackets at " + i + ". text=[ " + text + " ]");
            }
            bracketStartIndex = writeIndex;
            propEndIndex = writeIndex;
            if(propStartIndex < 0){
              propStartIndex = writeIndex;
            }
            inBrackets = true;
            exprChars[exprIndex++] = tc;
            continue;
          }
          else if(tc == '{'){
            if(parenStartIndex >= 0 || bracketStartIndex >= 0  || braceStartIndex >= 0){
              throw new IllegalArgumentException("Unexpected opening braces at " + i + ". text=[ " + text + " ]");
            }
            
            braceStartIndex = writeIndex;
            propEndIndex = writeIndex;
            
            if(propStartIndex < 0){
              propStartIndex = writeIndex;
            }
            
            inBraces = true;
            exprChars[exprIndex++] = tc;
            continue;
          }
          else if(tc == '\\'){
            // Outside groups a backslash is dropped and makes the next character part of the name,
            // even a separator or another backslash.
            escapingChar = true;
            continue;
          }
        }

        if(propStartIndex < 0){
          propStartIndex = writeIndex;
        }
      
        // Escaped separators keep their backslash in the expression text
        if(escapingChar){
          // For example, a\.b yields the name a.b and the expression a\.b, while an escaped
          // ordinary letter loses its backslash in both.
          switch(tc){
            case '.':
            case '[':
            case '(':
            case '{':
            case '\\':
              exprChars[exprIndex++] = '\\';
          }
          escapingChar = false;
        }
        
        if(propStartIndex >= 0){
          textChars[writeIndex++] = tc;
          exprChars[exprIndex++] = tc;
        }
      }
    }
    
    if(LOGGER.isLoggable(Level.FINEST)){
      String s = "";
      if(propStartIndex >= 0){
        s = new String(textChars, propStartIndex, writeIndex - propStartIndex);
      }

      LOGGER.finest("\n------------------------------------------------------\n"
        + "WRITE INDEX  = " + writeIndex + "\n"
        + "EXPR INDEX / EXPRESSION     = " + exprIndex + " / " + new String(exprChars, 0, exprIndex) + "\n"
        + "ESCAPING                    = " + escapingChar + "\n"
        + "PROP / START / END          = " + s + " / " + propStartIndex + " / " + propEndIndex + "\n"
        + "IN PARENS / START / END     = " + inParens + " / " + parenStartIndex + " / " + parenEndIndex + "\n"
        + "IN BRACKETS / START / END   = " + inBrackets + " / " + bracketStartIndex + " / " + bracketEndIndex + "\n"
        + "IN BRACES / START / END   = " + inBraces + " / " + braceStartIndex + " / " + braceEndIndex + "\n"
        + "IN QUOTES / START / END     = " + inQuotes + " / " + quoteStartIndex + " / " + quoteEndIndex + "\n"
        + "IN DIGITS / START / END     = " + inDigits + " / " + digitStartIndex + " / " + digitEndIndex + "\n\n\n");
    }
    
    // Empty text, a lone dot and a trailing dot all leave the last segment empty and are rejected,
    // so the returned list always holds at least one getter.
    if(exprIndex == 0){
      throw new IllegalArgumentException(
              "Empty expression is not allowed (i.e.: a \"..\" was detected.  text=[ "
              + text + " ]");    }
    
    // Separators are recognized only outside groups, so an unclosed group can be detected only
    // here, at the end.
    if(inParens || inBrackets || inBraces){
      throw new IllegalArgumentException(
        "Unclosed argument group at end of text.  text=[ " + text + " ]");
    }
    
    // Builds the final segment the same way the separator branch does.
    if(propStartIndex < 0){
      propStartIndex = writeIndex;
    }
    if(propEndIndex < 0){
      propEndIndex = writeIndex;
    }

    String propName = new String(textChars, propStartIndex, propEndIndex - propStartIndex);
    Class argType = null;
    Object argValue = null;

    if(parenStartIndex >= 0){
      argType = String.class;
    }
    else if(bracketStartIndex >= 0){
      argType = Integer.class;
    }
    else if(braceStartIndex >= 0){
      argType = NoArgument.class;
    }

    if(argType == String.class){
      argValue = new String(textChars, quoteStartIndex, quoteEndIndex - quoteStartIndex);
    } 
    else if(argType == Integer.class){
      argValue = Integer.valueOf(new String(textChars, digitStartIndex, digitEndIndex - digitStartIndex));
    }
    else if(argType == NoArgument.class){
      argValue = NO_ARGUMENT;
    }

    String expression = new String(exprChars, 0, exprIndex);

    if(LOGGER.isLoggable(Level.FINER)){
      LOGGER.finer("CREATING GETTER: propName=[ " + propName + " ], "
        + "argType=[ " + argType + " ], argValue=[ " + argValue + " ], "
        + "expr=[ " + expression + " ]");
    }
    
    Getter getter = new Getter(propName, argType, argValue, expression);

    getters.add(getter);

    return getters;
  }
  
  // INNER CLASSES //////////////////////////////////////////////////////////
  
  private static class NoArgument { }
}
