package com.norvono.core.sql.statement.clause;

import java.io.Serializable;

/**
 *  The MetaComponent class enumerates various aspects of crtieria construction and modifies the output of
 *  construction in syntactically appropriate ways.
 */
class MetaComponent implements Serializable {

    /**
     *  Constants...
     */

    /**
     *  A "?" parameter place holder.
     */
    static final MetaComponent PLACE_HOLDER = new MetaComponent("?");

    /**
     *  A logical "AND" operator.
     */
    static final MetaComponent AND = new MetaComponent(" AND ");

    /**
     *  A logical "OR" operator.
     */
    static final MetaComponent OR = new MetaComponent(" OR ");

    /**
     *  A logical "NOT" operator.
     */
    static final MetaComponent NOT = new MetaComponent("NOT");

    /**
     *  A logical "(" open condition component.
     */
    static final MetaComponent OPEN_CONDITION = new MetaComponent("(");

    /**
     *  A logical ")" close condition component.
     */
    static final MetaComponent CLOSE_CONDITION = new MetaComponent(")");

    /**
     *  A logical "(" open group component.
     */
    static final MetaComponent OPEN_GROUP = new MetaComponent("(");

    /**
     *  A logical ")" close group component.
     */
    static final MetaComponent CLOSE_GROUP = new MetaComponent(")");

    /**
     *  A logical "EXISTS" component.
     */
    static final MetaComponent EXISTS = new MetaComponent("EXISTS");

    /**
     *  A logical "NOT EXISTS" component.
     */
    static final MetaComponent NOT_EXISTS = new MetaComponent("NOT EXISTS");

    /**
     *  A logical "IN" component.
     */
    static final MetaComponent IN = new MetaComponent("IN");

    /**
     *  A logical "NOT IN" component.
     */
    static final MetaComponent NOT_IN = new MetaComponent("NOT IN");

    /**
     *  An "ANY" comparator specifier.
     */
    static final MetaComponent ANY = new MetaComponent("ANY");

    /**
     *  An "ALL" comparator specifier.
     */
    static final MetaComponent ALL = new MetaComponent("ALL");

    /**
     *  Member Variables..
     */

    /**
     *  The meta component text.
     */
    private String text  =  null;

    /**
     *  Creates a meta component with the specified text.
     *
     *  @param text the meta component text.
     *  @exception NullPointerException if text is null.
     */
    MetaComponent(String text)
            throws NullPointerException {
        super();
        // Calling toString() makes a null text fail here with NullPointerException, at
        // construction time.
        this.text = text.toString();
    }

    /**
     *  Checks object components for equality.
     *
     *  @param object An object to be compared for equality.
     *  @return true if equal; false otherwise.
     */
    public boolean equals(Object object) {

        if (object == null)
            return false;
        if (this == object)
            return true;
        if (getClass() != object.getClass())
            return false;

        MetaComponent otherBean  =  (MetaComponent) object;

        // Equality rests on the text alone. OPEN_CONDITION therefore equals OPEN_GROUP, and
        // CLOSE_CONDITION equals CLOSE_GROUP; only a reference comparison (==) tells these pairs
        // apart. The AND and OR texts carry their own surrounding spaces, so " AND " never equals
        // "AND".
        return text.equals(otherBean.text);
    }

    /**
     *  Generates an object hashcode.
     *
     *  @return the numeric code for this object.
     */
    public int hashCode() {
        // Hashes the same text that equals compares, which keeps the two consistent. The text is
        // never null once the constructor has returned.
        return text.hashCode();
    }

    /**
     *  Converts this component to a string.
     *
     *  @return the string representation of this component.
     */
    public String toString()
    {
        // Returned as stored, including the padding spaces of AND and OR.
        return this.text;
    }
}
