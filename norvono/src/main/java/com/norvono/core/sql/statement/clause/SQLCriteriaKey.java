package com.norvono.core.sql.statement.clause;

import java.io.Serializable;

/**
 *  The criteria key is a manifest object representing a logical table:property mapping.
 */
public final class SQLCriteriaKey implements Serializable, Comparable {

    /**
     *  The level of this table (zero == outter table, > 0, relates to subquery level).
     */
    private int tableLevel  =  0;

    /**
     *  The index the referenced table.
     */
    private int tableIndex  =  0;

    /**
     *  The property name to be referenced.
     */
    private String propertyName  =  null;

    /**
     *  Creates a criteria key mapping a property to the given table index at the outer table level.
     *  
     *  @param tableIndex the table index of the target criteria. 
     *  @param propertyName the property to be mapped to the given table level and index.
     *  @exception NullPointerException if the property name is null.
     *  @exception IllegalArgumentException if the index is < 0.
     */
    public SQLCriteriaKey(int tableIndex, String propertyName)
        throws NullPointerException, IllegalArgumentException {
        // Keys built this way always sit at level 0.
        this(0,  // Always start at the outer level
             tableIndex,
             propertyName);
    }

    /**
     *  Creates a criteria key mapping a property to the given table level and index.
     *  
     *  @param tableLevel The table's level in the sub-query structure (starting  ate zero for the outer query). 
     *  @param tableIndex the table index of the target criteria. 
     *  @param propertyName the property to be mapped to the given table level and index.
     *  @exception NullPointerException if the property name is null.
     *  @exception IllegalArgumentException if the index and/or level is < 0.
     */
    public SQLCriteriaKey(int tableLevel, int tableIndex, String propertyName)
        throws NullPointerException, IllegalArgumentException {

        super();

        // The null test runs first, so a null name is reported even when the level or index is
        // also negative.
        if (propertyName == null) {
            throw new NullPointerException("The specified property name cannot be null.");
        }

        // Rejecting negatives keeps both values at zero or above. This is what lets compareTo
        // subtract them without int overflow.
        if (tableLevel < 0 || tableIndex < 0) {
            throw new IllegalArgumentException("The specified table level and/or table index cannot be negative.  tableLevel=[ " + tableLevel + " ], tableIndex=[ " + tableIndex + " ]");
        }

        this.tableLevel  =  tableLevel;
        this.tableIndex  =  tableIndex;
        this.propertyName  =  propertyName;
    }

    /**
     *  Gets the table level associated wit the key.
     *  
     *  @return the table level.
     */
    public int getTableLevel()  {
        return this.tableLevel;
    }

    /**
     *  Gets the index for the table associated with the key.
     *  
     *  @return the table index.
     */
    public int getTableIndex()  {
        return this.tableIndex;
    }

    /**
     *  Gets the property being referenced by the key.
     *  
     *  @return The property name being criteria referenced.
     */
    public String getPropertyName()  {
        return this.propertyName;
    }

    /**
     *  An object is equal to this criteria key, if it is of the same class and has identical members.
     *
     *  @param object An object to be compared for equality.
     *  @return true if equal; false otherwise.
     */
    public boolean equals(Object object)   {

        if (object == null)    return false;
        if (this == object)    return true;
        if (this.getClass() != object.getClass()) return false;

        SQLCriteriaKey otherKey = (SQLCriteriaKey) object;

        // Level and index are compared before the name, the cheaper checks first.
        if (this.getTableLevel() != otherKey.getTableLevel())    return false;
        if (this.getTableIndex() != otherKey.getTableIndex())    return false;

        String propertyName       =  this.getPropertyName();
        String otherPropertyName  =  otherKey.getPropertyName();
       
        return propertyName == null ? otherPropertyName == null : propertyName.equals(otherPropertyName);
    }

    /**
     *  Generates an object based hashcode that is consistent with equals.
     *
     *  @return the numeric code for this object.
     */
    public int hashCode()  {
        String propertyName = this.getPropertyName();
        // XOR of index and level means (index 1, level 2) and (index 2, level 1) hash alike. Equal
        // keys always hash equal.
        return (this.getTableIndex() ^ this.getTableLevel() ^ (propertyName == null ? 0 : propertyName.hashCode()));
    }

    /**
     *  Compares this instance with another object for ordering purposes.  Generally, objects of the same class are compared
     *  by component values.
     *
     *  @param object An object of this class, used in the comparison.
     *  @return A number less than, equal to, or greater than zero,
     *          based on the current object's value ordering with respect to that of the specified object.
     *  @exception NullPointerException if the object of comparison is null.
     *  @exception ClassCastException if the specified object's type prevents it from the comparison with this object.
     */
    public int compareTo(Object object) {

        int ordering = 0;

        if (object == null) throw new NullPointerException("The specified object cannot be null.");

        // The class is final, so this accepts exactly SQLCriteriaKey instances and rejects any
        // other type.
        if (getClass() != object.getClass()) {
            throw new ClassCastException("The specified object must be of the same class as this instance.  thisClass=[ " + this.getClass().getName() + " ], specifiedClass=[ " + object.getClass().getName() + " ]");
        }

        // Ordering is by level, then index, then name. For example t0_1.b sorts before t1_0.a
        // because level decides first. Both operands of each subtraction are non-negative, so the
        // difference cannot overflow.
        SQLCriteriaKey otherField =  (SQLCriteriaKey) object;

        // Compare levels
        ordering  =  this.getTableLevel() - otherField.getTableLevel();

        // Compare indexes
        if (ordering == 0) {
            ordering  =  this.getTableIndex() - otherField.getTableIndex();

            // Compare property names
            if  (ordering == 0) {
                // The name is never null after construction, so this comparison cannot throw.
                ordering  =  this.getPropertyName().compareTo(otherField.getPropertyName());
            }
        }

        return ordering;
    }
  
    /**
     *  Renders the key as a string of the form t&lt;level&gt;_&lt;index&gt;.&lt;property&gt;.
     *
     *  @return the key as a string.
     */
    public String toString()  {
        StringBuffer buffer = new StringBuffer(128);

        // For level 1, index 2 and name "name" this renders "t1_2.name".
        buffer.append('t')
            .append(this.getTableLevel())
              .append('_')
                .append(this.getTableIndex())
                  .append('.')
                    .append(this.getPropertyName());

        return buffer.toString();
    }
}
