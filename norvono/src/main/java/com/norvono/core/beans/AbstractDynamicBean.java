package com.norvono.core.beans;

import com.norvono.core.security.SecurityToken;
import com.norvono.core.security.UnauthorizedAccessException;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * An abstract implementation of the DynamicBean interface which serves as a
 * convenient base class for all DynamicBean subclasses, providing default
 * implementations for most methods.
 */
public abstract class AbstractDynamicBean
implements DynamicBean, Serializable {
  
  /**
   * The required immutable security token for getting/setting the value of this
   * DynamicBean's properties.
   */
  protected final SecurityToken securityToken;
  
  /**
   * <p>A default constructor for an AbstractDynamicBean.  The SecurityToken
   * that will be used by this constructor to verify access to property values
   * will be constructed by this constructor.  If it is required that this
   * AbstractDynamicBean use a SecurityToken constructed by another entity, use
   * <code>{@link #AbstractDynamicBean(SecurityToken)}</code> instead.</p>
   */
  protected AbstractDynamicBean() {
    // A null token makes the other constructor create a new SecurityToken.
    this(null);
  }
  
  /**
   * <p>Constructs a new AbstractDynamicBean for a specified security token.</p>
   * 
   * @param securityToken The <code>SecurityToken</code> to use for getting/
   *                      setting the value of this DynamicBean.  If 
   *                      <code>null</code> is specified, a new SecurityToken
   *                      is assigned to this DynamicBean.  Any
   *                      SecurityToken specified by this parameter must be
   *                      perpetual.
   * @throws IllegalArgumentException If the specified SecurityToken is not
   *                                  perpetual.
   * @see {@link com.norvono.core.security.SecurityToken}
   */
  protected AbstractDynamicBean(SecurityToken securityToken) {
    // A supplied token must be perpetual; a null token is replaced by a newly created one.
    if (securityToken != null) {
      if (!securityToken.isPerpetual()) {
        throw new IllegalArgumentException("The specified SecurityToken must " +
                                           "be perpetual.  ownerToken=[ " +
                                           securityToken + " ]");
      }
      this.securityToken = securityToken;
    } else {
      // A newly created token is used when none is supplied.
      this.securityToken = new SecurityToken();
    }
  }
  
  /**
   * {@inheritDoc}
   * 
   * <p>The object returned by the <code>getValue</code> method of the
   * BeanProperty named by <code>propertyName</code> is returned.
   */
  public Object getValue(String propertyName)
  throws NullPointerException, UnknownPropertyException,
         PropertyNotReadableException {
    return getBeanProperty(propertyName).getValue();
  }
  
  /**
   * This path verifies credentials and skips the descriptor's readability check; the other
   * getValue does the reverse.
   */
  public Object getValue(SecurityToken accessToken, String propertyName)
  throws NullPointerException, UnknownPropertyException,
         UnauthorizedAccessException {
    // UnknownPropertyException is raised before any credential check, so an unknown name is
    // reported even when the token is wrong.
    return getBeanProperty(propertyName).getUnderlyingValue(accessToken);
  }
  
  /**
   * {@inheritDoc}
   * 
   * <p>The value is set using the <code>setValue</code> method of the
   * BeanProperty named by <code>propertyName</code>.
   * 
   * @throws ClassCastException
   *   As per {@link com.norvono.core.beans.BeanProperty#setValue(java.lang.Object)}.
   *   
   * @see BeanProperty#setValue(java.lang.Object) 
   */
  public void setValue(String propertyName,
                       Object value)
  throws NullPointerException, IllegalArgumentException,
         ClassCastException, UnknownPropertyException, 
         PropertyNotWritableException {
    // The property enforces writability and sets its own dirty flag.
    getBeanProperty(propertyName).setValue(value);
  }
  
  /**
   * This path verifies credentials and skips the descriptor's writability check.
   */
  public void setValue(SecurityToken accessToken,
                       String propertyName,
                       Object value)
  throws NullPointerException, IllegalArgumentException,
         ClassCastException, UnknownPropertyException, 
         UnauthorizedAccessException {
    getBeanProperty(propertyName).setUnderlyingValue(accessToken, value);
  }

  /**
   * {@inheritDoc}
   * 
   * <p>The return value signifies whether the BeanProperty which is named by
   * propertyName is dirty.
   * 
   * @throws UnknownPropertyException
   *   If a property with the given name does not exist in this DynamicBean.
   *   
   * @see com.norvono.core.beans.AbstractBeanProperty#isDirty
   */
  public boolean isDirty(String propertyName)
  throws UnknownPropertyException {
    return getBeanProperty(propertyName).isDirty();
  }
 
  /**
   * {@inheritDoc}  
   * 
   * If <code>propertyName</code> is <code>null</code>, the dirty flag of each
   * BeanProperty described by this DynamicBean is updated to <code>dirty</code>.
   * If <code>propertyName</code> is <b>not</b><code>null</code>, the dirty flag
   * of the BeanProperty which is named by propertyName is updated to
   * <code>dirty</code>.
   * 
   * @see com.norvono.core.beans.AbstractBeanProperty#setDirty
   */
  public void setDirty(String propertyName, boolean dirty)
  throws UnknownPropertyException {
    // A null name is not an error here; it means every property in beanProperties().
    if (propertyName != null) {
      getBeanProperty(propertyName).setDirty(dirty);
    } else {
      // Each value in the map is cast to BeanProperty, so the map must hold only BeanProperty
      // values.
      Iterator i = beanProperties().values().
                                    iterator();
      while (i.hasNext()) {
        ((BeanProperty) i.next()).setDirty(dirty);
      }
    }
  }
 
  /**
   * {@inheritDoc}
   * 
   * @throws NullPointerException
   *   {@inheritDoc}
   * @throws UnknownPropertyException
   *   {@inheritDoc}
   */
  public BeanProperty getBeanProperty(String propertyName)
      throws NullPointerException, UnknownPropertyException {
    // Checked explicitly so that a null name always yields NullPointerException, whatever map
    // beanProperties() returns.
    if (propertyName == null) {
      throw new NullPointerException("The specified property name cannot be " +
                                     "null.");
    }
    
    // A missing key and a key mapped to null both give null here, and both are reported as
    // UnknownPropertyException.
    BeanProperty property = (BeanProperty) beanProperties().get(propertyName);
    if (property != null) {
      return property;
    } else {
      throw new UnknownPropertyException("The specified property name is not " +
                                         "recognized.  propertyName=[ " +
                                         propertyName + " ]");
    }
  }
  
  
  /**
   * {@inheritDoc}
   * 
   * <p>The implementation returned by this method returns a <code>String</code>
   * which enumerates the properties of this DynamicBean, for use when logging.
   */
  public String toString() {
    // The initial capacity is only a sizing hint; for example, 3 properties give 300 + 100 * 3 =
    // 600 chars. The buffer still grows past that if needed.
    StringBuffer description = new StringBuffer(300 + 100 * beanProperties().size());
    description.append("class=[ ");
    description.append(getClass().getName());
    Iterator i = beanProperties().entrySet().iterator();
    while (i.hasNext()) {
      Map.Entry propertyMapping = (Map.Entry) i.next();
      // Each entry first closes the previous bracket. With properties a and b the result reads
      // "class=[ X ], a=[ 1 ], b=[ 2 ]", and with none it reads "class=[ X ]".
      description.append(" ], ");
      description.append(propertyMapping.getKey());
      description.append("=[ ");
      // Values are read with this bean's securityToken, so each property's credential check still
      // runs. If that check rejects the token, the exception propagates out of toString().
      description.append(((BeanProperty) propertyMapping.getValue()).
                        getUnderlyingValue(securityToken));
    }
    // Closes the last bracket left open, either the class name or the final value.
    description.append(" ]");
    return description.toString();
  }

}
