package com.norvono.core.beans;

import com.norvono.core.util.AbstractViewFreezable;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Defines a simple implementation of the
 * {@link DynamicBeanDescriptor} interface.
 *
 *
 */
public class SimpleBeanDescriptor
	extends AbstractViewFreezable
	implements DynamicBeanDescriptor, Serializable
{
	/**
	 * Maps each property name to the frozen view of its descriptor. Adding a name again replaces
	 * the earlier entry.
	 */
	private Map propDescMap;

	/**
	 * Creates an empty descriptor.
	 */
	public SimpleBeanDescriptor()
	{
		propDescMap =
			new HashMap();
	}

	/**
	 * Only allowed before freeze. A property that is neither readable nor writable is rejected
	 * with IllegalArgumentException.
	 */
	public void addProperty(
		String name,
		Class type,
		boolean readable,
		boolean writable)
		throws NullPointerException, IllegalStateException
	{
		assertNotFrozen();

		if ((name == null) || (type == null))
		{
			throw new NullPointerException(
				"Neither the property name, nor the property type may be null."
				+ "  propName=[ " + name + " ]"
				+ ", propType=[ " + type + " ]");
		}

		if ((!readable) && (!writable))
		{
			throw new IllegalArgumentException(
				"The property cannot be non-readable and non-writable or"
				+ " else it is useless."
				+ "  readable={ " + readable + " ]"
				+ ", writable=[ " + writable + " ]");
		}

		SimpleBeanPropertyDescriptor simpleBeanPropDesc =
			new SimpleBeanPropertyDescriptor();

		simpleBeanPropDesc.setName(name);
		simpleBeanPropDesc.setType(type);
		simpleBeanPropDesc.setReadable(readable);
		simpleBeanPropDesc.setWritable(writable);
		// The per-property descriptor is frozen and only its view is stored, so holders of the map
		// cannot change a property.
		simpleBeanPropDesc.freeze();

		propDescMap.put(
			name,
			simpleBeanPropDesc.getView());
	}

	/**
	 * The fields are copied into a new frozen descriptor. The argument itself is never stored, and
	 * the same checks as the four-argument form apply.
	 */
	public void addProperty(BeanPropertyDescriptor propDesc)
	{
		assertNotFrozen();

		if (propDesc == null)
		{
			throw new NullPointerException(
				"The specified property descriptor cannot be null.");
		}

		addProperty(
			propDesc.getName(),
			propDesc.getType(),
			propDesc.isReadable(),
			propDesc.isWritable());
	}

	/**
	 * Not atomic. If one property fails, the properties added before it remain.
	 */
	public void addAllProperties(DynamicBeanDescriptor beanDesc)
	{
		assertNotFrozen();

		if (beanDesc == null)
		{
			throw new NullPointerException(
				"The specified bean descriptor cannot be null.");
		}

		Iterator i =
			beanDesc.getPropertyDescriptors().values().iterator();

		while (i.hasNext())
		{
			addProperty(
				(BeanPropertyDescriptor)i.next());
		}
	}

	/**
	 * {@inheritDoc}
	 * <P>
	 * Note that this method returns an unmodifiable set which reflects
	 * changes to the descriptor even if made after this method is called.
	 *
	 * @see #freeze()
	 * @see #isFrozen()
	 */
	public Set getPropertyNames()
	{
		return Collections.unmodifiableMap(propDescMap).keySet();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @throws NullPointerException if the name is <CODE>null</CODE>.
	 */
	public boolean hasProperty(String name)
		throws NullPointerException
	{
		if (name == null)
		{
			throw new NullPointerException(
				"The specified property name cannot be null");
		}

		return propDescMap.containsKey(name);
	}

	/**
	 * {@inheritDoc}
	 * <P>
	 * Note that this method returns an unmodifiable map which reflects
	 * changes to the descriptor even if made after this method is called.
	 *
	 * @see #freeze()
	 * @see #isFrozen()
	 */
	public Map getPropertyDescriptors()
	{
		return Collections.unmodifiableMap(propDescMap);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @throws NullPointerException if the name is <CODE>null</CODE>.
	 * @throws UnknownPropertyException if the property name is not recognized
	 * by this descriptor.
	 */
	public BeanPropertyDescriptor getDescriptor(String name)
		throws NullPointerException, UnknownPropertyException
	{
		// A null name makes hasProperty throw NullPointerException before any lookup.
		if (!hasProperty(name))
		{
			throw new UnknownPropertyException(
				"The specified property name is not recognized."
				+ "  propertyName=[ " + name + " ]");
		}

		return (BeanPropertyDescriptor)propDescMap.get(name);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @throws NullPointerException if the name is <CODE>null</CODE>.
	 * @throws UnknownPropertyException if the property name is not recognized
	 * by this descriptor.
	 */
	public Class getPropertyType(String name)
		throws NullPointerException, UnknownPropertyException
	{
		return getDescriptor(name).getType();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @throws NullPointerException if the name is <CODE>null</CODE>.
	 * @throws UnknownPropertyException if the property name is not recognized
	 * by this descriptor.
	 */
	public boolean isReadable(String name)
		throws NullPointerException, UnknownPropertyException
	{
		return getDescriptor(name).isReadable();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @throws NullPointerException if the name is <CODE>null</CODE>.
	 * @throws UnknownPropertyException if the property name is not recognized
	 * by this descriptor.
	 */
	public boolean isWritable(String name)
		throws NullPointerException, UnknownPropertyException
	{
		return getDescriptor(name).isWritable();
	}

	/**
	 * Retrieves the view proxy of this descriptor.
	 */
	public DynamicBeanDescriptor getView()
	{
		return (DynamicBeanDescriptor)getViewProxy();
	}

	/**
	 * Determines whether this object is equal to another by comparing
	 * the property descriptors of each object, and ensuring that both are
	 * not null and the other object is of the same class.  There is no
	 * certainty of the freeze state of the objects, but the comparison will
	 * correctly determine if two property descriptors are equal.
	 *
	 * @return <CODE>true</CODE> if both objects are of this class, both
	 * objects have equal maps of property descriptors, or
	 * <CODE>false</CODE> otherwise.
	 */
	public boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}

		if (this == obj)
		{
			return true;
		}

		// Exact class comparison, so an instance is never equal to a subclass instance even when
		// both hold the same properties.
		if (getClass() != obj.getClass())
		{
			return false;
		}

		SimpleBeanDescriptor beanDesc =
			(SimpleBeanDescriptor)obj;

		return getPropertyDescriptors().equals(
			beanDesc.getPropertyDescriptors());
	}

	/**
	 * Retrieves the hash code based on the hash code of the backing
	 * property descriptor map.
	 *
	 * @see Map#hashCode()
	 */
	public int hashCode()
	{
		// Uses the same map as equals, so equal descriptors always have equal hash codes.
		return getPropertyDescriptors().hashCode();
	}

	/**
	 * Retrieves a string representation of this instance.
	 */
	public String toString()
	{
		return "class=[ " + getClass().getName() + " ]"
			+ ", propertyDescriptors=[ " + getPropertyDescriptors() + " ]";
	}
}
