package com.norvono.core.sql.function;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.SimpleSQLTextFragment;

/**
 * <p>An abstract implementation of the {@link com.norvono.core.sql.SQLTextFragment}
 * interface that represents a SQL aggregate function.</p>
 *
 */
public abstract class SQLAggregateFunction extends SQLFunction
    				   implements SQLTextFragment {

    //**********************************************************
    // Instance Variables
    //**********************************************************

    /**
     * The SQL DISTINCT modifier.
     */
    private boolean distinct;

    /**
     * The aggregate function's expression argument.
     */
    private SQLTextFragment columnExpr;




    //**********************************************************
    // Constructors
    //**********************************************************

    /**
     * <p>Create a new aggregate function based on the specified
     * parameters.  The <em>DISTINCT</em> function modifier will
     * not be used by default.</p>
     *
     * @param columnExpression - the aggregate function's expression
     * argument.
     *
     * @exception NullPointerException - if <code>columnExpression</code> is
     * <code>null</code>.
     */
    protected SQLAggregateFunction(String columnExpression)
    				throws NullPointerException {
        // Delegates with distinct set to false, so the String and boolean forms share one null
        // check and one assignment path.
        this(false, columnExpression);

    } //-- end SQLAggregateFunction (String) --//



    /**
     * <p>Create a new aggregate function based on the specified
     * parameters.</p>
     *
     * @param distinct - indicates whether the add SQL DISTINCT
     * function modifier should be added.
     * @param columnExpression - the aggregate function's expression
     * argument.
     *
     * @exception NullPointerException - if <code>columnExpression</code> is
     * <code>null</code>.
     */
    protected SQLAggregateFunction(boolean distinct
				    , String columnExpression)
    				throws NullPointerException {
        // The argument is rejected before any field is set, so an instance never exists with a
        // null column expression.
        if (columnExpression == null)
	    throw new NullPointerException("The specified column " +
				"expression cannot be null.");
	this.distinct = distinct;
	// The String is wrapped so both constructor forms store a SQLTextFragment. The getters and
	// equals then never need to branch on the argument type.
	this.columnExpr = new SimpleSQLTextFragment(columnExpression);

    } //-- end SQLAggregateFunction (boolean, String) --//



    /**
     * <p>Create a new aggregate function based on the specified
     * parameters.  The <em>DISTINCT</em> function modifier will not
     * be used by default.</p>
     *
     * @param columnExpression - the aggregate function's
     * expression argument.
     *
     * @exception NullPointerException - if <code>columnExpression</code> is
     * <code>null</code>.
     */
    protected SQLAggregateFunction(SQLTextFragment columnExpression)
    				throws NullPointerException {
        // Delegates with distinct set to false, matching the String overload's default.
        this(false, columnExpression);

    } //-- end SQLAggregateFunction (SQLTextFragment) --//



    /**
     * <p>Create a new aggregate function based on the specified
     * parameters.</p>
     *
     * @param distinct - indicates whether the add SQL DISTINCT
     * function modifier should be added.
     * @param columnExpression - the aggregate function's expression
     * argument.
     *
     * @exception NullPointerException - if <code>columnExpression</code> is
     * <code>null</code>.
     */
    protected SQLAggregateFunction(boolean distinct
				    , SQLTextFragment columnExpression)
    				throws NullPointerException {
        // The same null rule as the String form. It is the only guard, because the fragment is
        // stored as given.
        if (columnExpression == null)
	    throw new NullPointerException("The specified column " +
				"expression cannot be null.");
	this.distinct = distinct;
	// The caller's fragment is stored by reference, not copied. Later changes to a mutable
	// fragment show up in this function's SQL, equals and hashCode.
	this.columnExpr = columnExpression;

    } //-- end SQLAggregateFunction (boolean, SQLTextFragment) --//



    //**********************************************************
    // Public Methods
    //**********************************************************
    /**
     * <p>Indicates whether the function should use the SQL DISTINCT
     * modifier.</p>
     *
     * @return <tt>true</tt> if the DISTINCT modifier should be used.
     */
    public boolean isDistinct() {
	return distinct;

    } //-- end isDistinct () --//



    /**
     * <p>Returns the function's expression argument.</p>
     *
     * @return the function's expression argument.
     */
    public SQLTextFragment getColumnExpression() {
	return columnExpr;

    } //-- end getColumnExpression () --//



    /**
     * <p>Compares the specified object with this object for equality.
     * The semantics of this method are defined as follows:</p>
     *
     * <ul>
     * <li>the specified object is equal to this object only if it is
     * non-<code>null</code> and an instance of the same class or the
     * same object (i.e., identity equality)</li>
     *
     * <li>and if their DISTINCT flags and column expressions are
     * equal</li>
     * </ul>
     *
     * @param theObject - the object to compare.
     * @return true if the objects are equal, else false.
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object theObject) {
	if (theObject == null)
	    return false;

	if (this == theObject)
	    return true;

	// Exact class comparison, not instanceof. For example, SQLavg over "x" never equals another
	// aggregate subclass over "x". This keeps equals symmetric across subclasses.
	if (getClass() != theObject.getClass())
	    return false;

	SQLAggregateFunction other = (SQLAggregateFunction) theObject;

	if (isDistinct() != other.isDistinct())
	    return false;

	SQLTextFragment thisArg = getColumnExpression();
	SQLTextFragment otherArg = other.getColumnExpression();
	// The constructors reject null, so the null branch here only matters if a subclass overrides
	// getColumnExpression.
	boolean argsAreEqual =  (thisArg == null ? otherArg == null : thisArg.equals(otherArg));

	if (! argsAreEqual)
	    return false;

	return true;

    } //-- end equals (Object) --//



    /**
     * <p>Returns a hash code value for the object.  The hash code is
     * based on the class name, the DISTINCT flag and the column
     * expression.</p>
     *
     * @return a hash code value for this object.
     *
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
	// Starting from the class name lets different aggregate subclasses over the same expression
	// usually hash apart.
	int hashCode = getClass().getName().hashCode();
	// Distinct true XORs 0 and leaves the value unchanged. Distinct false flips the lowest bit.
	// For example, 6 stays 6 when distinct and becomes 7 when not.
	hashCode ^= (isDistinct() ? 0 : 1);

	SQLTextFragment columnExpression = getColumnExpression();
	// This guard only matters if getColumnExpression is overridden to return null. Otherwise the
	// expression always contributes.
	if (columnExpression != null)
	    hashCode ^= columnExpression.hashCode();

	return hashCode;

    } //-- end hashCode () --//



    /**
     * <p>Returns a stringified representation of the object.</p>
     *
     * @return a stringified representation of the object.
     *
     * @see java.lang.Object#toString()
     */
    public String toString() {
	StringBuffer buffer = new StringBuffer();
	buffer.append("class=[ ").append(getClass().getName()).append(" ]");
	buffer.append(", distinct=[ ").append(isDistinct()).append(" ]");
	buffer.append(", columnExpression=[ ");
	// Appended as an Object, so the fragment's own toString supplies the text.
	buffer.append(getColumnExpression());
	buffer.append(" ]");

	return buffer.toString();

    } //-- end toString () --//

} //-- end SQLAggregateFunction --//
