package com.norvono.core.beans;

import com.norvono.core.handle.Handle;
import com.norvono.core.handle.HandleUtilities;
import com.norvono.core.handle.ReadableHandle;
import com.norvono.core.handle.WritableHandle;
import com.norvono.core.security.SecurityToken;
import com.norvono.core.security.UnauthorizedAccessException;

import java.io.Serializable;

/**
 * An abstract implementation of the BeanProperty interface which serves as a 
 * convenient base class for all BeanProperty implementation subclasses. 
 */
public abstract class AbstractBeanProperty 
implements BeanProperty, Serializable {
  // Description of the AbstractBeanProperty class invariant:
  // The descriptor field must be initialized as per the constructor
  // requirements.
  //
  // The dirty field is maintained in accordance with the implementation and
  // usage of this class, with regard to the BeanProperty interface.
  //
  // The requiredCredentials field is set exactly once, as per the
  // constructor requirements, and never thereafter changed.
  
  /**
   * The descriptor for this BeanProperty.
   */
  private BeanPropertyDescriptor descriptor;
  /**
   * <code>true</code> if this BeanProperty is dirty.
   */
  private boolean dirty;
  /**
   * The SecurityToken required to verify access to the underlying value of this
   * BeanProperty, or <code>null</code> if no verification is required.
   */
  private SecurityToken requiredCredentials;
  
  /**
   * Constructs a new AbstractBeanProperty with the specified descriptor.  The
   * initial value of the dirty flag is set to <code>false</code>.
   *
   * @param descriptor The non-<code>null</code> descriptor for the BeanProperty
   *                   being constructed.
   * @throws NullPointerException if <code>descriptor</code> is 
   *                              <code>null</code>.
   */
  public AbstractBeanProperty(BeanPropertyDescriptor descriptor)
  throws NullPointerException {
    // A null token means reads and writes of the underlying value skip credential verification.
    this(descriptor, null);
  }
  
  /**
   * Constructs a new AbstractBeanProperty with the specified descriptor which
   * requires the specified SecurityToken for access to its underlying value.
   * The initial value of the dirty flag is set to <code>false</code>.
   *
   * @param descriptor The non-<code>null</code> descriptor for the BeanProperty
   *                   being constructed.
   * @param requiredCredentials The SecurityToken required to access the
   *                            underlying value of this BeanProperty, or
   *                            <code>null</code> if no verification is
   *                            required.
   * @throws NullPointerException if <code>descriptor</code> is 
   *                              <code>null</code>.
   */
  public AbstractBeanProperty(BeanPropertyDescriptor descriptor,
                              SecurityToken requiredCredentials)
  throws NullPointerException {
    // Rejected here so that getDescriptor() never returns null, which every access check in this
    // class depends on.
    if (descriptor == null) {
      throw new NullPointerException("The specified descriptor may not be " +
                                     "null.");
    }
    
    this.descriptor = descriptor;
    this.dirty = false;
    this.requiredCredentials = requiredCredentials;
  }
  
  /**
   * Gets the descriptor for this BeanProperty.
   */
  public BeanPropertyDescriptor getDescriptor() {
    return descriptor;
  }
  
  /**
   * Gets the SecurityToken required to verify access to the underlying value of
   * this BeanProperty.  If <code>null</code> is returned, no access
   * verification is required.
   * 
   * @return The SecurityToken required to access the underlying value of
   *         this BeanProperty, or <code>null</code> if verification is not
   *         required.
   */
  protected SecurityToken getRequiredCredentials() {
    return requiredCredentials;
  }
  
  /**
   * {@inheritDoc}
   *
   * @throws PropertyNotReadableException
   *   {@inheritDoc}
   */
  public Object getValue()
  throws PropertyNotReadableException {
    // Only the descriptor's readability is checked on this path; no SecurityToken is verified.
    if (getDescriptor().isReadable()) {
      return getUnderlyingValue();
    } else {
      throw new PropertyNotReadableException("The property value is not " +
                                             "readable.  descriptor=[ " +
                                             getDescriptor() + " ]");
    }
  }
  
  /**
   * The underlying value is retrieved from <code>getUnderlyingHandle()</code>
   * which must be implemented by subclasses.
   * 
   * @throws ClassCastException
   *   If the type of the underlying value does not match the type described by
   *   this BeanProperty's BeanPropertyDescriptor.
   */
  public final Object getUnderlyingValue(SecurityToken accessToken)
  throws UnauthorizedAccessException {
    // Verification runs before the handle is touched, so a rejected token never reads the value.
    SecurityToken.verify(getRequiredCredentials(), accessToken);
    return getUnderlyingValue();
  }

  /**
   * As per <code>getUnderlyingValue(SecurityToken)</code>, except that this
   * method omits credential verification.  This method should be overridden by
   * subclasses if a more efficient technique is available to get the value of
   * the underlying handle.  Depending upon the particular circumstances, this
   * may not be the case.
   * 
   * @see #getUnderlyingHandle()
   */
  protected Object getUnderlyingValue() {
    // Each call asks the subclass for the handle; no handle is cached here.
    return getUnderlyingHandle().getValue();
  }
  
  /**
   * {@inheritDoc}
   *
   * @throws PropertyNotWritableException
   *   {@inheritDoc}
   * @throws NullPointerException 
   *   If the descriptor for this instance does not allow the storage of a
   *   <code>null</code> value and <code>value</code> is <code>null</code>.
   * @throws IllegalArgumentException 
   *   If <code>value</code> is not of a type required by the descriptor for
   *   this BeanProperty.
   * @throws ClassCastException 
   *   If the <code>value</code> is not assignment compatible with the
   *   underlying property.  This is usually the result of attempting to assign
   *   an illegal string value to a non-string property. 
   */
  public void setValue(Object value)
  throws PropertyNotWritableException {
    // Only the descriptor's writability is checked on this path; the dirty flag is set by
    // setUnderlyingValue(Object).
    if (getDescriptor().isWritable()) {
      setUnderlyingValue(value);
    } else {
      throw new PropertyNotWritableException("The property value is not " +
                                             "writable.  descriptor=[ " +
                                             getDescriptor() + " ]");
    }
  }
  
  /**
   * The underlying value is set using <code>setUnderlyingValue(Object)</code>,
   * and the <i>dirty</i> flag of this BeanProperty is consequently set.
   */
  public final void setUnderlyingValue(SecurityToken accessToken,
                                       Object value)
  throws UnauthorizedAccessException, NullPointerException, 
         IllegalArgumentException, ClassCastException {
    // Verification runs before any write, so a rejected token leaves both the value and the dirty
    // flag unchanged.
    SecurityToken.verify(getRequiredCredentials(), accessToken);
    setUnderlyingValue(value);
  }

  /**
   * Sets the underlying value of this BeanProperty.  This method should be
   * overridden by subclasses if a more efficient technique is available to set
   * the value of the underlying handle.  Depending upon the particular
   * circumstances, this may not be the case.
   * 
   * @see #getUnderlyingHandle() 
   */  
  protected void setUnderlyingValue(Object value)
  throws NullPointerException, IllegalArgumentException, ClassCastException {
    // If the handle rejects the value, the exception propagates before the next line runs, so the
    // dirty flag is not set.
    getUnderlyingHandle().setValue(value);
    // The flag is only ever raised here; it stays set until setDirty(false) is called.
    setDirty(true);
  }

  /**
   * {@inheritDoc}
   *
   * @throws PropertyNotReadableException
   *   {@inheritDoc}
   */
  public ReadableHandle getReadableHandle()
  throws PropertyNotReadableException {
    BeanPropertyDescriptor descriptor = getDescriptor();
    
    // Readability is checked before the handle is fetched, so an unreadable property never exposes
    // its handle.
    if (!descriptor.isReadable()) {
      throw new PropertyNotReadableException("The property value is not " +
                                             "readable. descriptor=[ " +
                                             this.descriptor + " ]");
    }
    
    // A handle that is both readable and writable is returned as is. Writes through it bypass
    // setUnderlyingValue(Object), so they do not set the dirty flag.
    if (descriptor.isWritable()) {
      return getUnderlyingHandle();
    } else {
      // Wrapped so that holders of a read-only property cannot write through the handle.
      return HandleUtilities.readOnlyHandle(getUnderlyingHandle());
    }
  }
  
  /**
   * {@inheritDoc}
   *
   * @throws PropertyNotWritableException 
   *   {@inheritDoc}
   */
  public WritableHandle getWritableHandle() 
  throws PropertyNotWritableException {
    BeanPropertyDescriptor descriptor = getDescriptor();
    
    // Mirrors getReadableHandle(), with the roles of readable and writable swapped.
    if (!descriptor.isWritable()) {
      throw new PropertyNotWritableException("The property value is not " +
                                             "writable. descriptor=[ " +
                                             this.descriptor + " ]");
    }
    
    if (descriptor.isReadable()) {
      return getUnderlyingHandle();
    } else {
      // Wrapped so that holders of a write-only property cannot read through the handle.
      return HandleUtilities.writeOnlyHandle(getUnderlyingHandle());
    }
  }
  
  /**
   * {@inheritDoc}
   *
   * @throws PropertyNotReadableException
   *   If this BeanProperty is not readable.
   * @throws PropertyNotWritableException 
   *   If this BeanProperty is not writable.
   */
  public Handle getHandle()
  throws PropertyNotReadableException, PropertyNotWritableException {
    BeanPropertyDescriptor descriptor = getDescriptor();
    
    // Readability is tested first, so a property that is neither readable nor writable reports
    // PropertyNotReadableException.
    if (!descriptor.isReadable()) {
      throw new PropertyNotReadableException("The property value is not " +
                                             "readable. descriptor=[ " +
                                             this.descriptor + " ]");
    }
    if (!descriptor.isWritable()) {
      throw new PropertyNotWritableException("The property value is not " +
                                             "writable.  descriptor=[ " +
                                             getDescriptor() + " ]");
    }
    
    // The raw handle is returned, so later writes through it do not update the dirty flag.
    return getUnderlyingHandle();
  }
  
  /**
   * {@inheritDoc}
   */
  public Handle getUnderlyingHandle(SecurityToken accessToken)
  throws UnauthorizedAccessException {
    // Same credential check as the value accessors, applied before the handle is handed out.
    SecurityToken.verify(getRequiredCredentials(), accessToken);
    return getUnderlyingHandle();
  } 
  
  /**
   * @see #getHandle()
   * @see #getUnderlyingValue
   * @see #getUnderlyingValue(SecurityToken)
   * @see #setUnderlyingValue
   * @see #setUnderlyingValue(SecurityToken, Object) 
   */
  protected abstract Handle getUnderlyingHandle();
  
  /**
   * {@inheritDoc}
   */
  public boolean isDirty() {
    return dirty;
  }

  /**
   * {@inheritDoc}
   */
  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }
  
  /**
   * {@inheritDoc}
   *
   * @throws NullPointerException
   *   If <code>property</code> is <code>null</code>.
   * @throws ClassCastException
   *   If the type of <code>property</code> is not assignment compatible with 
   *   the type of this BeanProperty. 
   */
  public boolean propertyEquals(BeanProperty property)
  throws NullPointerException {
    // A null argument fails fast instead of reaching the handle comparison.
    if (property == null) {
      throw new NullPointerException("The specified property cannot be " +
                                     "null.");
    } else if (property instanceof AbstractBeanProperty) {
      AbstractBeanProperty otherProperty = (AbstractBeanProperty) property;
      // When both sides expose handles, the handles are compared directly, with no readability or
      // credential checks on either side.
      return getUnderlyingHandle().handleEquals(otherProperty.getUnderlyingHandle());
    } else {
      // Otherwise the comparison is delegated to the other property, passing this property's value
      // read without verification.
      return property.valueEquals(getUnderlyingValue());
    }
  }
  
  /**
   * {@inheritDoc}
   *
   * @throws ClassCastException
   *   If <code>obj</code> is not of a type which is assignment compatible with
   *   the type of this BeanProperty.  It is important to note that the
   *   equality comparison may still have succeeded up to the point where the
   *   <code>ClassCastException</code> was thrown, so some (or all) of the
   *   values of this BeanProperty or of <code>obj</code> may have been
   *   modified. 
   */
  public boolean valueEquals(Object obj) {
    return getUnderlyingHandle().valueEquals(obj);
  }
  
  /**
   * {@inheritDoc}
   */
  public int valueHashCode() {
    return getUnderlyingHandle().valueHashCode();
  }
  
  /**
   * Returns a <code>String</code> which describes the value(s) and state of
   * this BeanProperty, and should be suitable for logging.
   */
  public String toString() {
    // The value is read without readability or credential checks, so this string can include
    // values that getValue() would refuse to return.
    return "class=[ " + getClass().getName() + " ]" +
           ", descriptor=[ " + getDescriptor() + " ]" +
           ", dirty=[ " + isDirty() + " ]" +
           ", value=[ " + getUnderlyingValue() + " ]";
  }

}
