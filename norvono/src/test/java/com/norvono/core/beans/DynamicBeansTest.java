/*
 * Tests dynamic bean types resolved by interface name: the property set comes from the getters and
 * setters, and typed beans and interface proxies share values through BeanUtilities. Other tests
 * check that clearing the type providers drops loaded types, and that BeanUtilities.getProperty
 * walks dotted paths. Each test that looks up a type first sets the com.norvono.home system
 * property.
 */
package com.norvono.core.beans;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import com.norvono.core.beans.spi.DynamicBeanTypeProvider;

import org.junit.Test;

public class DynamicBeansTest
{
    /**
     * Its getter and setter pairs give the bean type the properties name and age.
     */
    public interface Person
    {
        String getName();
        void setName( String name );
        int getAge();
        void setAge( int age );
    }

    /**
     * Exposes name as a public field and members only through a getter, so path lookup must handle
     * both.
     */
    public static class Team
    {
        public String name = "blue";

        public List getMembers()
        {
            return Arrays.asList( new String[] { "ann", "bob" } );
        }
    }

    @Test
    public void typesByReflectionCopyBetweenBeansAndProxies() throws Exception
    {
        // Set in each test that looks up a type, since JUnit does not fix the order of the tests.
        System.setProperty( "com.norvono.home", "target/no-srd-home" );
        DynamicBeanType type = DynamicBeanType.forName( Person.class.getName() );
        assertEquals( new TreeSet( Arrays.asList( new String[] { "age", "name" } ) ),
            new TreeSet( type.getDescriptor().getPropertyNames() ) );
        // An unknown type name gives null rather than an exception.
        assertNull( DynamicBeanType.forName( "no.such.Type" ) );
        try
        {
            // The property names of a loaded type are read-only; changing them must throw.
            type.getDescriptor().getPropertyNames().remove( "age" );
            fail( "property removed from a loaded type" );
        }
        catch ( UnsupportedOperationException expected )
        {
        }

        TypedDynamicBean source = type.newInstance();
        source.setValue( "name", "Ann" );
        source.setValue( "age", new Integer( 41 ) );
        // A value set on a new bean marks that property dirty.
        assertTrue( source.isDirty( "name" ) );

        // A bean proxy implements the interface over the same kind of properties.
        DynamicBean target = (DynamicBean) BeanUtilities.newBeanProxy(
            new Class[] { Person.class, DynamicBean.class }, null, null );
        BeanUtilities.copyBeanProperties( source, null, target, null );
        Person proxy = (Person) target;
        assertEquals( "Ann", proxy.getName() );
        // The Integer 41 copied from the bean comes back as a primitive int through the Person
        // getter.
        assertEquals( 41, proxy.getAge() );
        proxy.setAge( 42 );
        // A value set through the interface is seen through DynamicBean.getValue as an Integer, so
        // both views share one value store.
        assertEquals( new Integer( 42 ), target.getValue( "age" ) );

        Person made = (Person) new SimpleBeanProxyFactory( Person.class ).create();
        made.setName( "Bob" );
        // getProperty reaches the value through the getName getter of the factory-made proxy.
        assertEquals( "Bob", BeanUtilities.getProperty( made, "name" ) );

        try
        {
            // Reading a property the type lacks throws UnknownPropertyException instead of
            // returning null.
            source.getValue( "height" );
            fail( "unknown property read" );
        }
        catch ( UnknownPropertyException expected )
        {
        }
    }

    @Test
    public void resettingTheProvidersDropsTheTypesTheyLoaded()
    {
        System.setProperty( "com.norvono.home", "target/no-srd-home" );
        assertNotNull( DynamicBeanType.forName( Person.class.getName() ) );
        // With an empty provider array no provider can resolve the name, and types already loaded
        // are dropped too.
        DynamicBeanType.resetDynamicBeanTypeProviders( new DynamicBeanTypeProvider[ 0 ] );
        assertNull( DynamicBeanType.forName( Person.class.getName() ) );
        // The no-argument reset restores providers that resolve Person again.
        DynamicBeanType.resetDynamicBeanTypeProviders();
        assertNotNull( DynamicBeanType.forName( Person.class.getName() ) );
    }

    @Test
    public void getPropertyFollowsPathsThroughMapsBeansListsAndFields()
    {
        // team.members[1] goes map key team, then the Team object, then the getMembers list, then
        // index 1 ("bob"). team.name reads the public field. team.coach exists nowhere, so the
        // supplied default "none" is returned.
        Object root = Collections.singletonMap( "team", new Team() );
        assertEquals( "bob", BeanUtilities.getProperty( root, "team.members[1]" ) );
        assertEquals( "blue", BeanUtilities.getProperty( root, "team.name" ) );
        assertEquals( "none", BeanUtilities.getProperty( root, "team.coach", "none" ) );
    }
}
