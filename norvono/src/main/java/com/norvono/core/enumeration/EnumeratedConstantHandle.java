/*
 * Holds one constant, or null when that is allowed, restricted to the values of an
 * EnumerationProvider, and lets the value be set from a constant, a number or text. Constructors
 * without an explicit provider use the full sealed provider of the given type or of the value's
 * class. The main constructor checks the provider, nullability and membership before storing
 * anything. doSetValue resolves every input through the same provider.
 */
package com.norvono.core.enumeration;

import com.norvono.core.handle.AbstractHandle;
import com.norvono.core.handle.Handle;

import java.io.Serializable;

public class EnumeratedConstantHandle
		extends AbstractHandle
		implements Handle, Cloneable, Serializable
{

	private EnumeratedConstant value = null;
	private EnumerationProvider provider = null;

	public EnumeratedConstantHandle(Class type)
			throws IllegalArgumentException, NullPointerException
	{
		this(null, true, EnumeratedConstant.getProvider(type));
	}

	public EnumeratedConstantHandle(EnumerationProvider provider)
			throws NullPointerException
	{
		this(null, true, provider);
	}

	public EnumeratedConstantHandle(EnumeratedConstant value)
			throws NullPointerException
	{
		// value.getClass() throws NullPointerException for a null value, so this form cannot start
		// empty even though it is nullable.
		this(value, true, EnumeratedConstant.getProvider(value.getClass()));
	}

	public EnumeratedConstantHandle(EnumeratedConstant value, boolean nullable)
			throws NullPointerException
	{
		this(value, nullable, EnumeratedConstant.getProvider(value.getClass()));
	}

	public EnumeratedConstantHandle(
			EnumeratedConstant value,
			boolean nullable,
			EnumerationProvider provider)
			throws NullPointerException, IllegalArgumentException
	{
		super(nullable);
		if (provider == null)
		{
			throw new NullPointerException("The specified "
					+ "EnumerationProvider cannot be null.");
		}
		if (!nullable && value == null)
		{
			throw new NullPointerException("The specified initial value "
					+ "vannot be null if the specified nullability flag is false.");
		}
		// Membership is tested against the provider's value set, so a constant of the right type
		// that lies outside a sub-provider is refused.
		if (value != null && !provider.getValueSet().contains(value))
		{
			throw new IllegalArgumentException("The specified value is not "
					+ "provided by the specified provider.  "
					+ "value=[ " + value + " ], provider=[ " + provider + " ]");
		}
		this.value = value;
		this.provider = provider;
	}

	/**
	* @return an object with the value of the handle
	*/
	public Object getValue()
	{
		return getConstantValue();
	}

	/**
	Returns the value type of the handle.
	*/
	public Class getValueType()
	{
		return provider.getValueType();
	}

	/**
	Indicates if the value of the handle is null.
	*/
	public boolean isNull()
	{
		return(getValue() == null);
	}

	// Public instance methods ------------------------------
	/**
	* Returns the EnumeratedConstant value of this handle.
	*/
	public EnumeratedConstant getConstantValue()
	{
		return(value);
	}


	/**
	* Returns the EnumerationProvider for this handle.
	*/
	public EnumerationProvider getProvider()
	{
		return(provider);
	}

	/**
	* Sets the value of the handle, resolving numbers and text
	* through the provider.
	*/
	protected void doSetValue(Object obj)
			throws NullPointerException, IllegalArgumentException
	{
		if (obj == null)
		{
			value = null;
			return;
		}
		EnumerationProvider provider = getProvider();
		if (obj instanceof EnumeratedConstant)
		{
			EnumeratedConstant constant = (EnumeratedConstant)obj;
			if (!provider.getValueSet().contains(constant))
			{
				throw new IllegalArgumentException("The specified "
						+ "enumerated constant value is not allowed.  "
						+ "value=[ " + obj + " ], provider=[ " + provider
						+ " ]");
			}
			value = constant;
			return;
		}
		// A number is truncated by intValue and looked up as an ID, e.g. 2.9 finds ID 2; find
		// throws for an ID the provider lacks.
		if (obj instanceof Number)
		{
			value = provider.find(((Number)obj).intValue());
			return;
		}
		// Other objects go through toString: the text is tried first as a key, then as a decimal
		// ID. For example, "3" that is not a key resolves to ID 3; text that is neither throws
		// IllegalArgumentException.
		String text = obj.toString();
		EnumeratedConstant constant = provider.lookup(text);
		if (constant == null)
		{
			int id = 0;
			try
			{
				id = Integer.parseInt(text);
			}
			catch(NumberFormatException ex)
			{
				throw new IllegalArgumentException("Could not interpret the "
						+ "specified object as an "
						+ "EnumeratedConstant.  "
						+ "object=[ " + obj + " ], "
						+ "enumType=[ " + getValueType() + " ]");
			}
			constant = provider.find(id);
		}
		value = constant;
	}

	public Object clone()
	{
		EnumeratedConstantHandle clone = null;
		try
		{
			clone = (EnumeratedConstantHandle)(super.clone());
		}
		catch(CloneNotSupportedException ex)
		{
			//this should never happen in this case
		}
		return(clone);
	}

	public String toString()
	{
		return(super.toString() + ", provider=[ " + this.getProvider() + " ]" );
	}

}
