package com.norvono.core.factory.spi;

import com.norvono.core.factory.FactoryObject;

import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.Map;

/**
 * The <CODE>FactoryObjectData</CODE> represents the common configuration required to correctly initialize a <CODE>FactoryObject</CODE> implementation.  This includes a <CODE>Class</CODE>
 * representing the concrete factory object implementation and a <CODE>Map</CODE> containing the configuration settings for the factory object.
 */

public class FactoryObjectData implements Serializable
{
    private Class objectClass;
    private Map settings;
    private boolean entity;

    /**
     * Data constructor.  Creates a <CODE>FactoryObjectData</CODE> instance that represents the common configuration required to correctly initialize a <CODE>FactoryObject</CODE> implementation.
     *
     * @param objectClass                   The concrete implementation <CODE>Class</CODE> for the factory object.  This type must implement the <CODE>FactoryObject</CODE> interface, be a concrete <CODE>Class</CODE>,
     *                                      be public, and have a public no-argument constructor.
     * @param settings                      The <CODE>Map</CODE> containing the keyed configuration parameters for the initalization of the factory object.
     * @param entity                        The flag indicating whether the factory object represents an entity.
     *
     * @exception NullPointerException      If the object class or the settings map is <CODE>null</CODE>.
     * @exception IllegalArgumentException  If the class does not implement the <CODE>FactoryObject</CODE> interface, is an interface, is not public, or is abstract or does not have a public no-argument constructor.
     * @exception ClassCastException        If the keys in the map are not instances of <CODE>String</CODE>.
     */

    public FactoryObjectData (Class objectClass, Map settings, boolean entity) throws NullPointerException, IllegalArgumentException
    {
        // Both are required. hashCode calls settings.hashCode() directly, so settings must never
        // be null.
        if (objectClass == null || settings == null)
        {
            throw new NullPointerException ("Neither the object class nor the settings may be null." +
                    "  objectClass=[ " + objectClass + " ], settings=[ " + settings + " ]");
        }

        // The checks run in a fixed order: interface type, then interface-ness, then modifiers,
        // then constructor. The first failing rule is the one reported.
        if (!FactoryObject.class.isAssignableFrom (objectClass))
        {
            throw new IllegalArgumentException ("The specified object class does not implement FactoryObject.  objectClass=[ " +
                    objectClass.getName () + " ]");
        }

        // isAssignableFrom also accepts FactoryObject itself and its subinterfaces, so interfaces
        // are excluded separately.
        if (objectClass.isInterface ())
        {
            throw new IllegalArgumentException ("The specified object class must be a concrete class and NOT an interface.  " +
                "objectClass=[ " + objectClass.getName () + " ]");
        }

        int modifiers = objectClass.getModifiers ();

        // Abstract and non-public classes are both refused here, so the problem surfaces when the
        // data is built rather than later.
        if (Modifier.isAbstract (modifiers) || !Modifier.isPublic (modifiers))
        {
            throw new IllegalArgumentException ("The specified object class must be public and concrete.  objectClass=[ " +
                objectClass.getName () + " ], public=[ " + Modifier.isPublic (modifiers) + " ], abstract=[ " + Modifier.isAbstract (modifiers) + " ]");
        }

        try
        {
            // getConstructor() finds only public constructors, so a private or package-private
            // no-argument constructor also fails. Any exception is turned into
            // IllegalArgumentException and the original cause is dropped.
            objectClass.getConstructor ();
        }
        catch (Exception exception)
        {
            throw new IllegalArgumentException ("The specified object class does not have a public no-argument constructor.  objectClass=[ " +
                objectClass.getName () + " ]");
        }

        // Every key is checked. A null key also fails, since null is not an instance of String.
        // Values are not restricted.
        for (Iterator iterator = settings.keySet ().iterator (); iterator.hasNext ();)
        {
            Object key = iterator.next ();

            if (!(key instanceof String))
            {
                throw new ClassCastException ("The keys in the specified settings map must be instances of String.  At least one is not." +
                        "  invalidKey=[ " + key + " ]");
            }
        }

        // The map is stored by reference. Later changes by the caller show through getSettings,
        // equals and hashCode.
        this.objectClass = objectClass;
        this.settings = settings;
        this.entity = entity;
    }

    /**
     * Gets the <CODE>Class</CODE> for the concrete type implementation of the <CODE>FactoryObject</CODE> represented by this data.
     *
     * @return                              The <CODE>Class</CODE>.
     */
    public Class getFactoryObjectClass ()
    {
        return (objectClass);
    }

    /**
     * Gets the <CODE>Map</CODE> containing the configuration parameters for the factory object.
     *
     * @return                              The <CODE>Map</CODE>.
     */
    public Map getSettings ()
    {
        return (settings);
    }

    /**
     * Flag indicating whether the factory object represents an <I>Entity Bean</I>.
     *
     * @return                              The flag.
     */
    public boolean isEntity ()
    {
        return (entity);
    }

    /**
     * Returns <CODE>true</CODE> if the specified object is functionally equal to this one.  Two objects are functionally equal if they share the same factory object class, entity flag and settings.
     *
     * @param other                         The <CODE>Object</CODE> to compare against.
     *
     * @return                              <CODE>true</CODE> if the other object is functionally equal to this one.
     */
    public boolean equals (Object other)
    {
        if (other == null)
        {
            return (false);
        }
        if (this == other)
        {
            return (true);
        }
        if (getClass () != other.getClass ())
        {
            return (false);
        }

        FactoryObjectData data = (FactoryObjectData)other;

        // Classes compare by identity, so the same class name loaded by two class loaders counts
        // as different.
        if (getFactoryObjectClass () != data.getFactoryObjectClass ())
        {
            return (false);
        }

        if (isEntity () != data.isEntity ())
        {
            return (false);
        }

        Map settings = getSettings ();
        Map otherSettings = data.getSettings ();

        // Settings compare with Map.equals, so maps with the same entries match regardless of map
        // implementation.
        return (settings == null ? otherSettings == null : settings.equals (otherSettings));
    }

    /**
     * Returns the hash code for this object.
     *
     * @return                              The hash code.
     */
    public int hashCode ()
    {
        return (getClass ().getName ().hashCode () ^ settings.hashCode () ^ (isEntity () ? 0 : 1));
    }

    /**
     * Returns the <CODE>String</CODE> representation of this object for debugging and logging purposes.
     *
     * @return                              The string representation.
     */
    public String toString ()
    {
        return ("class=[ " + getClass ().getName () + " ]"
                    + ", factoryObjectClass=[ " + getFactoryObjectClass ().getName () + " ]"
                    + ", entity=[ " + isEntity () + " ]"
                    + ", settings=[ " + getSettings () + " ]");
    }
}
