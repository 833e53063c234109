package com.norvono.core.sql.statement.clause;

import com.norvono.core.beans.BeanUtilities;
import com.norvono.core.beans.DynamicBean;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 *  The SQLColumns builder assembles a list of column/property names for produciing "SELECT" clause that
 *  produce the column listing.
 */
public final class SQLColumns extends AbstractSQLClauseBuilder
    implements SQLClauseBuilder, SQLColumnsClauseable, Serializable {

    /**
     *  Member Variables...
     */

    /**
     *  The set column/property names.
     */
    private SortedSet propertySet  =  new TreeSet();

    /**
     *  The columns clause.
     */
    private SQLColumnsClause clause  =  null;

    /**
     *  Creates an empty columns clause.
     */
    public SQLColumns() {
        super();
    }

    /**
     *  Adds a single property to this SQLColumns.
     *
     *  @param propertyName the name of a column of interest
     *  @exception NullPointerException if propertyName is null.
     */
    public SQLColumns(String propertyName)
            throws NullPointerException {
        this();

        // Calling toString() makes a null name fail with NullPointerException before anything is
        // added. The TreeSet keeps names in String natural (alphabetical) order and drops
        // duplicates.
        propertySet.add(propertyName.toString());
    }

    /**
     *  Creates a columns clause including the specified set of property names.  Each
     *  element of the collection must be a <strong>non-null</strong> string object.
     *
     *  @param propertySet a
     *         {@link Set collection} of column/property names.
     *  @exception NullPointerException if propertySet is null or the collection contains
     *             at least one null element.
     */
    public SQLColumns(Set propertySet)
            throws NullPointerException {
        this();

        for (Iterator i = propertySet.iterator(); i.hasNext(); ) {
            // A null element throws NullPointerException and a non-String element throws
            // ClassCastException. Names taken before the failing element stay in this set.
            this.propertySet.add(((String) i.next()).toString());
        }
    }

    /**
     *  Creates a columns clause that includes the list of column/property names that represent the
     *  properties in the supplied dynamic bean.  The column set includes only properties that are
     *  readable/mapped (catches calculated properties having read methods, but no bean properties.
     *  Only dirty properties are included in the initial column property list.
     *
     *  @param bean a
     *         {@link DynamicBean DynamicBean} from which a
     *         column set is produced.
     *  @exception NullPointerException if the dynamic bean parameter is null.
     */
    public SQLColumns(DynamicBean bean)
            throws NullPointerException {
        this(bean, true);
    }

    /**
     *  Creates a columns clause that includes the list of column/property names that represent the
     *  properties in the supplied dynamic bean.  The column set includes only properties that are
     *  readable/mapped (catches calculated properties having read methods, but no bean properties.
     *  When the dirtyProperties parameter is true, the initial column property list will contain
     *  only the dirty properties.  If dirtyProperties is false, all bean properties are included
     *  in the create column set.
     *
     *  @param bean a
     *         {@link DynamicBean DynamicBean} from which a
     *         column set is produced.
     *  @param dirtyProperties only include dirty properties in this columns clause.
     *  @exception NullPointerException if the dynamic bean parameter is null.
     */
    public SQLColumns(DynamicBean bean, boolean dirtyProperties)
            throws NullPointerException {
        this(bean, dirtyProperties, true);
    }

    /**
     *  Creates a columns clause that includes the list of column/property names that represent the
     *  properties in the supplied dynamic bean.  When the dirtyProperties parameter is true, the
     *  initial column property list will contain only the dirty properties. When the readableProperties
     *  parameter is true, only "mapped" properties will be included in the column list. If
     *  dirtyProperties is false, all bean properties are included in the create column set.
     *
     *  @param bean a
     *         {@link DynamicBean DynamicBean} from which a
     *         column set is produced.
     *  @param dirtyProperties only include dirty properties in this columns clause.
     *  @param readableProperties only include mapped properties in this columns clause.
     *  @exception NullPointerException if the dynamic bean parameter is null.
     */
    public SQLColumns(DynamicBean bean, boolean dirtyProperties, boolean readableProperties)
            throws NullPointerException {
        this();

        Set initialSet  =  null;

        // Picks the source of names. Readable names are filtered by the dirty flag. Without the
        // readable filter, the result is either the dirty properties or every bean property.
        if (readableProperties) {
            initialSet  =  BeanUtilities.getReadablePropertyNames(bean, dirtyProperties);
        } else {
            if (dirtyProperties) {
                initialSet  =  BeanUtilities.getDirtyProperties(bean).keySet();
            } else {
                initialSet  =  bean.beanProperties().keySet();
            }
        }

        // addAll copies the names into this TreeSet, so later changes to the bean's property map
        // do not alter this column set.
        this.propertySet.addAll(initialSet);
    }

    /**
     *  Gets the complete list of properties included in this columns clause.  If this builder
     *  is completed, the returned set is the same as the immutable underlying columns clause.
     *  However, while the builder is in an incomplete state, the returned set is an unmodifiable
     *  view (not a modifiable reference) of the underlying set (thus, preventing premature access
     *  to the property set).
     *
     *  @return Immutable reference to the complete set of columns.
     */
    public SortedSet getPropertySet() {
        // Once clause() has run, the clause's set is returned. Before that, callers get a
        // read-only view that still reflects later add calls.
        if (this.isCompleted()) {
            // Return the clause's immutable property set
            return this.clause.getPropertySet();
        } else {
            // Return UnmodifiableSet
            return Collections.unmodifiableSortedSet(this.propertySet);
        }
    }

    /**
     *  Adds a single property to this SQLColumns.
     *
     *  @param propertyName the name of a column of interest
     *  @return A reference to this columns builder (enables cascading builder calls).
     *  @exception NullPointerException if propertyName is null.
     *  @exception IllegalStateException if this columns builder is
     *             completed (the underlying clause is generated already).
     */
    public SQLColumns add(String propertyName)
            throws NullPointerException, IllegalStateException {

        // Checked before touching the set. After clause(), propertySet is the clause's
        // unmodifiable view, so a write would otherwise fail with UnsupportedOperationException
        // instead of IllegalStateException.
        assertNotCompleted();

        this.propertySet.add(propertyName.toString());

        return this;
    }

    /**
     *  Add the specified set of property names to this columns clause.  Each
     *  element of the collection must be a <strong>non-null</strong> string object.
     *
     *  @param propertySet a
     *         {@link Set collection} of column/property names.
     *  @return A reference to this columns builder (enables cascading builder calls).
     *  @exception NullPointerException if propertySet is null or the collection contains
     *             at least one null element.
     *  @exception IllegalStateException if this columns builder is
     *             completed (the underlying clause is generated already).
     */
    public SQLColumns add(Set propertySet)
            throws NullPointerException, IllegalStateException {

        assertNotCompleted();

        // A failing element leaves every earlier element added, so a partial batch can remain.
        for (Iterator i = propertySet.iterator(); i.hasNext(); ) {
            this.propertySet.add(((String) i.next()).toString());
        }

        return this;
    }

    /**
     *  Add the supplied dynamic bean's property names to the columns list.  The column set includes only properties that are
     *  readable/mapped (catches calculated properties having read methods, but no bean properties.
     *  Only dirty properties be included in the columns if there are dirty properties.
     *
     *  @param bean a
     *         {@link DynamicBean DynamicBean} from which a
     *         column set is produced.
     *  @return A reference to this columns builder (enables cascading builder calls).
     *  @exception NullPointerException if the dynamic bean parameter is null.
     */
    public SQLColumns add(DynamicBean bean)
            throws NullPointerException, IllegalStateException {
        return this.add(bean, true);
    }

    /**
     *  Add the supplied dynamic bean's property names to the columns list.  The column set includes only properties that are
     *  readable/mapped (catches calculated properties having read methods, but no bean properties.
     *  When the dirtyProperties parameter is true, the
     *  initial column property list will contain only the dirty properties.  If dirtyProperties is false, all bean properties are included
     *  in the create column set.
     *
     *  @param bean a
     *         {@link DynamicBean DynamicBean} from which a
     *         column set is produced.
     *  @param dirtyProperties only include dirty properties in this columns clause.
     *  @return A reference to this columns builder (enables cascading builder calls).
     *  @exception NullPointerException if the dynamic bean parameter is null.
     */
    public SQLColumns add(DynamicBean bean, boolean dirtyProperties)
            throws NullPointerException, IllegalStateException {
        return this.add(bean, dirtyProperties, true);
    }


    /**
     *  Add the supplied dynamic bean's property names to the columns list.  When the dirtyProperties parameter is true, the
     *  initial column property list will contain only the dirty properties. When the readableProperties
     *  parameter is true, only "mapped" properties will be included in the column list. If
     *  dirtyProperties is false, all bean properties are included in the create column set.
     *
     *  @param bean a
     *         {@link DynamicBean DynamicBean} from which a
     *         column set is produced.
     *  @param dirtyProperties only include dirty properties in this columns clause.
     *  @param readableProperties only include mapped properties in this columns clause.
     *  @return A reference to this columns builder (enables cascading builder calls).
     *  @exception NullPointerException if the dynamic bean parameter is null.
     */
    public SQLColumns add(DynamicBean bean, boolean dirtyProperties, boolean readableProperties)
            throws NullPointerException, IllegalStateException {

        assertNotCompleted();

        // Checked after the completion test, so a completed builder reports IllegalStateException
        // even when bean is null.
        if (bean == null) {
            throw new NullPointerException("The specified dynmic bean cannot be null.");
        }

        Set initialSet  =  null;

        if (readableProperties) {
            initialSet  =  BeanUtilities.getReadablePropertyNames(bean, dirtyProperties);
        } else {
            if (dirtyProperties) {
                initialSet  =  BeanUtilities.getDirtyProperties(bean).keySet();
            } else {
                initialSet  =  bean.beanProperties().keySet();
            }
        }

        // Copies the names, as the constructor does; duplicates of names already present are
        // dropped by the set.
        this.propertySet.addAll(initialSet);

        return this;
    }

    /**
     *  Describes the current state of the object being created.  This method may be
     *  called during the building process.
     *
     *  @return The current state of this clause's property list.
     */
    public String toString() {
        if (this.isCompleted()) {
            return (super.toString() + ", clause=[ " + clause + " ]");
        } else {
            // Lists the names in alphabetical order, from the live builder set.
            return (super.toString() + ", properties=[ " + propertiesString(this.getPropertySet()) + " ]");
        }
    }

    /**
     *  Helper method to fashion an output string from a collection of strings.
     *
     *  @param propertySet a
     *         {@link Collection collection} of strings
     *         to render.
     *  @return the comma separated strings, or an empty string if propertySet is null.
     */
    private static String propertiesString(Collection propertySet) {
        // A null collection renders as an empty string. An empty collection also gives "", because
        // the loop never runs.
        if (propertySet == null) return "";

        int size  =  propertySet.size();
        // Capacity guess of 100 plus 50 per name, for example 3 names give 100 + 150 = 250
        // characters. The buffer grows if names are longer.
        StringBuffer workBuffer  =  new StringBuffer(100 + (size * 50));
        // The separator is empty before the first name and ", " after it, so {"a","b","c"} renders
        // as "a, b, c" with no trailing comma.
        String seperator  =  "";

        for (Iterator i = propertySet.iterator(); i.hasNext(); ) {
            workBuffer.append(seperator);
            workBuffer.append((String) i.next());

            seperator  =  ", ";
        }

        return workBuffer.toString();
    }

    /**
     *  Creates the SQLColumnsClause based on the properties specified by this builder.  If the
     *  clause has already been generated, then the previously referenced clause is returned.
     *
     * @return the newly generated columns clause.
     */
    public SQLColumnsClause clause() {
        // The clause is built only once; later calls return the same instance.
        if (this.clause == null) {
            this.clause  =  new Clause(this.propertySet);
            // The builder now refers to the clause's read-only view. The original TreeSet is
            // reachable only through unmodifiable views, so the clause's names can no longer
            // change.
            this.propertySet  =  this.clause.getPropertySet();

            // Marked completed only after the clause exists, so isCompleted() being true implies
            // clause is non-null.
            markCompleted();
        }

        return this.clause;
    }

    /**
     *  The Clause is an immutable reference to a set of column/property names to be used as a new
     *  clause.
     */
    private static class Clause extends AbstractSQLClause implements SQLColumnsClause, Serializable {

        /**
         *  Member Variables...
         */

        /**
         *  The column set being clause.
         */
        private SortedSet propertySet  =  null;

        /**
         *  Creates a new clause from the specified set of properties.
         *
         *  @param propertySet the set of columns in the clause.
         */
        private Clause(SortedSet propertySet)
                throws NullPointerException {
            // Wraps the given set rather than copying it, keeping its alphabetical ordering. A
            // null set throws NullPointerException here.
            this.propertySet  =  Collections.unmodifiableSortedSet(propertySet);
        }

        /**
         *  Gets the property names included in this columns clause.
         *
         *  @return The property set.
         */
        public SortedSet getPropertySet() {
            return this.propertySet;
        }

        /**
         *  Returns this clause.
         *
         *  @return This clause.
         */
        public SQLColumnsClause clause() {
            return this;
        }


        /**
         *  Compares this class and its encapsulated state with that of another collection
         *  clause criteria bean.  Two SQLColumnsClause objects are considered equal, if they
         *  contain the same set of properties.
         * @param object Reference object with which to compare.
         * @return <tt>true</tt> if this object is the same as the obj
         * argument; <tt>false</tt> otherwise.
         */
        public boolean equals(Object object) {
            if (object == null)
                return false;
            if (this == object)
                return true;
            if (getClass() != object.getClass())
                return false;

            // The getClass check above guarantees the other object is a Clause, so this cast
            // cannot fail.
            SQLColumnsClause otherBean  =  (SQLColumnsClause) object;

            Set propertySet  =  getPropertySet();
            Set thatSet  =  otherBean.getPropertySet();

            // Two clauses are equal when they hold the same names; the order of insertion never
            // matters.
            return (propertySet  ==  null) ? (thatSet  ==  null) : propertySet.equals(thatSet);
        }

        /**
         *  Generates an object hashcode.  The hash code computation takes at most the first
         *  two elements of the property set.
         *
         * @return A hash code value for this object.
         */
        public int hashCode() {
            // Starts from the set size and mixes in at most the first two names in sorted order.
            // Equal sets share both, so this stays consistent with equals. For {"a","b","c"}: 3 ^
            // 97 ^ 98 = 0. Sets that differ only after their second name collide.
            int result = 0;

            // Subset criteria hashcode....
            Set propertySet  =  getPropertySet();

            if (propertySet != null) {
                result ^= propertySet.size();

                Iterator i = propertySet.iterator();

                // Stops after two elements, so hashing costs the same for any set size.
                for (int count = 0; count < 2 && i.hasNext(); ++count) {
                    Object currValue  =  i.next();

                    if (currValue != null) {
                        result ^= currValue.hashCode();
                    }
                }
            }

            return result;
        }

        /**
         *  Returns a textual representation of the columns clause as a comma separated list of
         *  property names.  Property names are listed alphabetically.  (This is also the order
         *  by which the cloumns are sorted).
         *
         * @return A string representation of this clause.
         */
        public String toString() {
            // The underlying set is sorted, so names always appear alphabetically.
            return propertiesString(this.getPropertySet());
        }
    }
}
