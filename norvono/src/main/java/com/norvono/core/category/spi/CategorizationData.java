/*
 * Holds a categorization name and its ordered set of string category keys as an immutable value.
 * The constructor rejects a null name, a null set and null keys. It copies the keys into its own
 * insertion-ordered set and then wraps that set as unmodifiable, so the caller's set can change
 * afterward without affecting this object. Equality and hashing depend only on the name and the
 * key set, and neither depends on key order.
 */
package com.norvono.core.category.spi;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 *  <p>
 *  Returned from the <code>getCategorizationData</code> method on
 *  {@link CategorizationProvider}.  Represents the state of a
 *  <code>Categorization</code>: its name and its category keys.
 *  All instances of this class are immutable.
 *  </p>
 *
 */
public class CategorizationData implements Serializable {

    /*==========================
     * Struct Pattern Variables
     *==========================*/

    private String name;
    /**
     * An unmodifiable LinkedHashSet copy whose iteration order follows the argument set's
     * iterator.
     */
    private Set categoryKeys;

    /*==================
     * Constructors
     *==================*/

    public CategorizationData (final String name, final Set categoryKeys)
            throws NullPointerException {

        if ( name == null || categoryKeys == null ) {
            throw new NullPointerException(
                    "Neither of the specified parameters may be null.  "
                    + "name=[ " + name + " ], " + "categoryKeys=[ " + categoryKeys + " ]");
        }

        this.name = name;
        this.categoryKeys = new LinkedHashSet();

        // Each element is cast to String, so a non-String element raises ClassCastException. A
        // null key raises NullPointerException partway through the copy, and no instance is
        // produced.
        final Iterator iter = categoryKeys.iterator();
        while (iter.hasNext()) {
            final String key = (String) iter.next();
            if ( key == null ) {
                throw new NullPointerException(
                        "The specified set cannot contain null elements.  "
                        + "set=[ " + categoryKeys + " ]");
            }
            this.categoryKeys.add(key);
        }
        // Wrapping after the copy loop lets the loop fill the set, while getCategoryKeys hands out
        // a view that rejects changes.
        this.categoryKeys = Collections.unmodifiableSet(this.categoryKeys);

    }

    /*==================
     * Public Methods
     *==================*/

    public String getName () {
        return this.name;
    }

    public Set getCategoryKeys () {
        return this.categoryKeys;
    }

    /*==================
     * Object Methods
     *==================*/

    public boolean equals (final Object obj) {
        if ( obj == null ) return false;
        if ( this == obj ) return true;
        if ( this.getClass() != obj.getClass() ) return false;

        final CategorizationData objPeer = (CategorizationData) obj;

        String name0 = this.getName();
        String name1 = objPeer.getName();
        // The constructor guarantees a non-null name, so the null branch covers only the general
        // pattern.
        if ( name0 == null ? name1 != null : ! name0.equals(name1) ) return false;

        Set categoryKeys0 = this.getCategoryKeys();
        Set categoryKeys1 = objPeer.getCategoryKeys();
        // Set equality ignores order, so keys {"a","b"} and {"b","a"} with the same name compare
        // equal.
        if ( categoryKeys0 == null ? categoryKeys1 != null : ! categoryKeys0.equals(categoryKeys1) )
            return false;

        return true;
    }

    public int hashCode() {
        int result = 0;
        String name = this.getName();
        // XOR of the name hash and the set hash. Set hashing sums the element hashes, so it also
        // ignores order and stays consistent with equals.
        result ^= name == null ? 0 : name.hashCode();
        Set rawProperties = this.getCategoryKeys();
        result ^= rawProperties == null ? 0 : rawProperties.hashCode();
        return result;
    }

    public String toString () {
        return ""
                + "class=[ " + this.getClass().getName() + " ], "
                + "categorizationName=[ " + this.getName() + " ], "
                + "categoryKeys=[ " + this.getCategoryKeys() + " ]";

    }

}
