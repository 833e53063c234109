package com.norvono.core.sql.statement.clause;

import com.norvono.core.sql.SQLBinaryCondition;
import com.norvono.core.sql.SQLUnaryCondition;
import com.norvono.core.sql.statement.SQLSubQuery;
import com.norvono.core.sql.writer.SQLWriter;

import java.io.Serializable;

/**
 *  A single criterion, made of criteria components and the bindings for its place holders.
 */
public final class SQLCriterion implements Serializable {

    /**
     *  A list of the criteria component elements, used in composing the string only.
     */
    private Object[] components = null;

    /**
     *  The list of bindings used to describe the order and type definition for serialization of
     *  place holder parameters occuring in these criteria.
     */
    private Object[] bindings = null;

    /**
     *  Creates an empty criteria components list and binding list.
     *
     */
    private SQLCriterion() {
        super();

        // Both arrays start null. A null bindings array means the criterion has no place holders
        // to bind.
        this.components = null;
        this.bindings = null;
    }

    /**
     *  Creates a populated criterion.  This constructor is private and can only be used through factory methods.
     *
     *  @param components a list of criteria components, including meta components.
     *  @param bindings a list of criteria bindings, matching the order of place holders in the components list.
     */
    private SQLCriterion(Object[] components, Object[] bindings) {
        this();

        // The arrays are stored as given, not copied.
        this.components = components;
        this.bindings = bindings;
    }

    /**
     *  Creates a criterion with a SQLUnaryCondition.  The target property is assume to be in the outter
     *  (current) table scope.
     *
     *  @param propertyName the value to which the comparison condition will operate.  Order dependent.
     *  @param condition the condition being built.
     *  @exception NullPointerException if the external condition or property name is null.
     */
    public SQLCriterion(String propertyName, SQLUnaryCondition condition)
        throws NullPointerException {
        // Targets table index 0 at level 0.
        this(0,
             propertyName,
             condition);
    }

    /**
     *  Creates a criterion with a SQLUnaryCondition.  This variant eliminates the need to create a wrapper criteria instance,
     *  since the operation takes place against the property value.
     *
     *  @param tableIndex the value to which the comparison condition will operate.  Order dependent.
     *  @param propertyName the value to which the comparison condition will operate.  Order dependent.
     *  @param condition the condition being built.
     *  @exception NullPointerException if the external condition or property name is null.
     */
    public SQLCriterion(int tableIndex, String propertyName, SQLUnaryCondition condition)
        throws NullPointerException, IllegalArgumentException {
        this();
    
        // Null checks run before the key is built, so a null argument gives NullPointerException
        // ahead of any IllegalArgumentException for a negative index.
        if (condition == null || propertyName == null) {
            throw new NullPointerException("The property name and condition may not be null.  propertyName=[ " + propertyName + " ], condition=[ " + condition + " ]");
        }

        // A negative tableIndex throws IllegalArgumentException from the key constructor.
        SQLCriteriaKey key = new SQLCriteriaKey(0, tableIndex, propertyName);

        // Layout is condition then key. There is no place holder, so bindings stays null.
        this.components = new Object[] {condition, key};
    }
    
    /**
     *  Creates a criterion with a SQLUnaryCondition.  This variant eliminates the need to create a wrapper criteria instance,
     *  since the operation takes place against the property value of the sub-query
     *
     *  @param query the value upon to which the comparison condition will operate;.  Order dependent.
     *  @param condition the condition being built.
     *  @exception NullPointerException if the external condition or sub-query is null.
     */
    public SQLCriterion(SQLSubQuery query, SQLUnaryCondition condition)
        throws NullPointerException {
        this();
    
        if (condition == null || query == null) {
            throw new NullPointerException("The sub-query and condition may not be null.  condition=[ " + condition + " ], subQuery=[ " + query + " ]");
        }

        // Layout is condition then sub-query, with no bindings.
        this.components = new Object[] {condition, query};
    }

    /**
     *  Creates a criterion based on the one of the binary criteria above, where this is a criteria conditions
     *  on a particular property.  In this construction, the caller may fill in the place holder with a specific
     *  method.  This constructor will generally be called by other, more thorough criteria constructors.
     *
     *  @param propertyName the value to which the comparison condition will operate.  Order dependent.
     *  @param condition the condition being built.
     *  @exception NullPointerException if the external condition or property name is null.
     */
    public SQLCriterion(String propertyName, SQLBinaryCondition condition)
        throws NullPointerException {
        this(0,
             propertyName,
             condition);
    }

    /**
     *  Creates a criterion based on the one of the binary criteria above, where this is a criteria conditions
     *  on a particular property.  In this construction, the caller may fill in the place holder with a specific
     *  method.  This constructor will generally be called by other, more thorough criteria constructors.
     *
     *  @param tableIndex the index of the particular logical table at the given table level.
     *  @param propertyName the name of the property to be referenced.
     *  @param condition the condition being built.
     *  @exception NullPointerException if the external condition or property name is null.
     */
    public SQLCriterion(int tableIndex, String propertyName, SQLBinaryCondition condition)
        throws NullPointerException, IllegalArgumentException {
        this();
    
        if (condition == null || propertyName == null) {
            throw new NullPointerException("None of the parameters may be null.  propertyName=[ " + propertyName + " ], condition=[ " + condition + " ]");
        }

        // The first property always sits at level 0.
        SQLCriteriaKey key = new SQLCriteriaKey(0, tableIndex, propertyName);

        // The single PLACE_HOLDER is matched by the single binding. Each place holder in
        // components must have one binding, in the same order.
        this.components = new Object[] {condition, key, MetaComponent.PLACE_HOLDER};
        // The same key object serves as both operand and binding.
        this.bindings = new Object[] {key};
    }

    /**
     *  Creates a criterion based on the one of the binary criteria above, where this is a criteria conditions
     *  on a particular property.  This variant compares two properties in the same level and index scope.
     *
     *  @param propertyName1 the value to which the comparison condition will operate.  Order dependent.
     *  @param condition the condition being built.
     *  @param propertyName2 The property was the second element of the condition.
     *  @exception NullPointerException if the external condition or property name is null.
     */
    public SQLCriterion(String propertyName1, SQLBinaryCondition condition, String propertyName2)
        throws NullPointerException {
        // Both properties sit at table index 0 and level 0.
        this (0, 
              propertyName1,
              condition,
              0,                // Always start at the zero index
              propertyName2);
    }

    /**
     *  Creates a criterion based on the one of the binary criteria above, where this is a criteria conditions
     *  on a particular property.  Both properties are taken from the current table level.
     *
     *  @param tableIndex the index of the logical table for the first property.
     *  @param propertyName1 the value to which the comparison condition will operate.  Order dependent.
     *  @param condition the condition being built.
     *  @param tableIndex1 the index of the logical table for the second property.
     *  @param propertyName2 The property was the second element of the condition.
     *  @exception NullPointerException if the external condition or property name is null.
     */
    public SQLCriterion(int tableIndex, String propertyName1, SQLBinaryCondition condition, int tableIndex1, String propertyName2)
        throws NullPointerException, IllegalArgumentException {
        // The second property is placed at level 0, like the first.
        this (tableIndex,
              propertyName1,
              condition,
              0,                // Start at the current level
              tableIndex1,
              propertyName2);
    }

    /**
     *  Creates a criterion based on the one of the binary criteria above, where this is a criteria conditions
     *  on a particular property.  The first property is always taken from the outer table level.
     *
     *  @param tableIndex the index of the particular logical table at the outer table level for the first property.
     *  @param propertyName1 the name of the first property to be referenced.
     *  @param condition the condition being built.
     *  @param tableLevel2 the level of the paritcular logical table in the sub-table chain for the second property.
     *  @param tableIndex2 the index of the particular logical table at the given table level for the second property.
     *  @param propertyName2 The property was the second element of the condition.
     *  @exception NullPointerException if the external condition or property name is null.
     */
    public SQLCriterion(int tableIndex, String propertyName1, SQLBinaryCondition condition, int tableLevel2, int tableIndex2, String propertyName2)
        throws NullPointerException, IllegalArgumentException {
        this();
    
        // Both keys are built only after the null checks, so either negative index is reported as
        // IllegalArgumentException.
        if (condition == null || propertyName1 == null || propertyName2 == null) {
            throw new NullPointerException("None of the parameters may be null.  propertyName1=[ " + propertyName1 + " ], propertyName2=[ " + propertyName2 + " ], condition=[ " + condition + " ]");
        }

        SQLCriteriaKey key  =  new SQLCriteriaKey(0, tableIndex, propertyName1);
        // Only this second key may take a level other than 0.
        SQLCriteriaKey key2 =  new SQLCriteriaKey(tableLevel2, tableIndex2, propertyName2);

        // The second operand is a key, not a place holder, so no bindings are needed.
        this.components = new Object[] {condition, key, key2};
    }

    /**
     *  Creates a criterion with a SQLBinaryConditi.  This variant eliminates the need to create a wrapper criteria instance,
     *  since the operation takes place against into a sub-query.
     *
     *  @param query a query to be considered as the first operative of this criterion.
     *  @param condition the condition being built.
     *  @param writer the query value to which the comparison condition will operate.  Order dependent.
     *  @exception NullPointerException if the sub-query, condition or writer is null.
     */
    public SQLCriterion(SQLSubQuery query, SQLBinaryCondition condition, SQLWriter writer)
        throws NullPointerException {
        // The fields keep their null initial values, so nothing is left over if a check throws.
        if (query == null || condition == null || writer == null) {
            throw new NullPointerException("The sub-query and condition may not be null.  condition=[ " + condition + " ], writer=[ " + writer + " ], subQuery=[ " + query + " ]");
        }

        // The sub-query comes first and the PLACE_HOLDER last. The writer is its one binding.
        this.components = new Object[] {condition, query, MetaComponent.PLACE_HOLDER};
        this.bindings = new Object[] {writer};
    }

    /**
     *  Creates a criterion with a SQLBinaryConditi.  This variant eliminates the need to create a wrapper criteria instance,
     *  since the operation takes place against into a sub-query.
     *
     *  @param propertyName the property to be compared, as else as the sub-query.
     *  @param condition the condition being built.
     *  @param query the sub-query to which the comparison condition will operate.  Order dependent.
     *  @exception NullPointerException if the external condition or property name is null.
     */
    public SQLCriterion(String propertyName, SQLBinaryCondition condition, SQLSubQuery query)
        throws NullPointerException {
        // Targets table index 0 at level 0.
        this(0,
             propertyName,
             condition,
             query);
    }

    /**
     *  Creates a criterion with a SQLBinaryConditi.  This variant eliminates the need to create a wrapper criteria instance,
     *  since the operation takes place against into a sub-query.
     *
     *  @param tableIndex the index of the particular logical table at the outer table level for the property.
     *  @param propertyName the name of the property to be referenced.
     *  @param condition the condition being built.
     *  @param query the sub-query to which the comparison condition will operate.  Order dependent.
     *  @exception NullPointerException if the external condition or property name is null.
     */
    public SQLCriterion(int tableIndex, String propertyName, SQLBinaryCondition condition, SQLSubQuery query)
        throws NullPointerException, IllegalArgumentException {

        if (query == null || condition == null || propertyName == null) {
            throw new NullPointerException("The property name, sub-query and condition may not be null.  propertyName=[ " + propertyName + " ], condition=[ " + condition + " ], subQuery=[ " + query + " ]");
        }

        // The key is built after the null checks; a negative tableIndex throws
        // IllegalArgumentException here.
        SQLCriteriaKey key = new SQLCriteriaKey(0, tableIndex, propertyName);

        // The layout is condition, key, sub-query. There is no place holder, so bindings stays
        // null.
        this.components = new Object[] {condition, key, query};
    }

    /**
     *  Creates a criterion with a SQLBinaryConditi.  This variant eliminates the need to create a wrapper criteria instance,
     *  since the operation takes place against two sub-queries.
     *
     *  @param query1 a query to be considered as the first operative of this criterion.
     *  @param condition the condition being built.
     *  @param query2 the query value to which the comparison condition will operate.  Order dependent.
     *  @exception NullPointerException if either sub-query or the condition is null.
     */
    public SQLCriterion(SQLSubQuery query1, SQLBinaryCondition condition, SQLSubQuery query2)
        throws NullPointerException {
        if (query1 == null || condition == null || query2 == null) {
            throw new NullPointerException("Neither sub-query, nor the condition may be null.  condition=[ " + condition + " ], subQuery1=[ " + query1 + " ], subQuery2=[ " + query2 + " ]");
        }

        // The layout is condition, then the two sub-queries in argument order, with no bindings.
        this.components = new Object[] {condition, query1, query2};
    }

    /**
     *  Gets a reference to the component list associated with this criterion.
     *
     *  @return an reference to the list of serializable components associated with this criterion.
     */
    Object[] getComponents() {
        // Returns the stored array itself. Changes made by a caller alter this criterion.
        return components;
    }

    /**
     *  Gets a reference to the binding list associated with this criterion.
     *
     *  @return an reference to the list of serializable bindings associated with this criterion.
     */
    Object[] getBindings() {
        // May be null when the components hold no PLACE_HOLDER. The stored array itself is
        // returned.
        return bindings;
    }

    /**
     *  Creates an "EXISTS" criterion set.
     *
     *  @param subQuery the sub-query expression to be considered for the exists condition.
     *  @return a criterion for the EXISTS test.
     *  @throws NullPointerException if the subQuery is null.
     */
    public static SQLCriterion exists(SQLSubQuery subQuery)
        throws NullPointerException {

        if (subQuery == null) {
            throw new NullPointerException("The specified sub-query cannot be null.");
        }
     
        // The meta component leads, followed only by the sub-query.
        Object[] components  =  new Object [] { MetaComponent.EXISTS, subQuery };
            
        return new SQLCriterion(components, null);
    }

    /**
     *  Creates a "NOT EXISTS" criterion set.
     *
     *  @param subQuery the sub-query expression to be considered for the not exists condition.
     *  @return a criterion for the NOT EXISTS test.
     *  @throws NullPointerException if the subQuery is null.
     */
    public static SQLCriterion notExists(SQLSubQuery subQuery)
        throws NullPointerException {

        if (subQuery == null) {
            throw new NullPointerException("The specified sub-query cannot be null.");
        }
     
        // Same layout as exists, with NOT_EXISTS in the lead position.
        Object[] components  =  new Object [] { MetaComponent.NOT_EXISTS, subQuery };
            
        return new SQLCriterion(components, null);
    }

    /**
     *  Creates a ...ANY... comparison criterion set.
     *
     *  @param propertyName The property being compared to the sub-query.
     *  @param condition the logical condition used in this comparison.
     *  @param subQuery the sub-query expression being used in the comparison.
     *  @return a criterion for the ANY comparison test.
     *  @throws NullPointerException if the property name, condition or subQuery is null.
     */
    public static SQLCriterion any(String propertyName, SQLBinaryCondition condition, SQLSubQuery subQuery) {
        // The property sits at table index 0, level 0.
        return any(0, propertyName, condition, subQuery);
    }

    /**
     *  Creates a ...ANY... comparison criterion set.
     *
     *  @param tableIndex the index of the particular logical table at the outer table level for the property.
     *  @param propertyName The property being compared to the sub-query.
     *  @param condition the logical condition used in this comparison.
     *  @param subQuery the sub-query expression being used in the comparison.
     *  @return a criterion for the ANY comparison test.
     *  @throws NullPointerException if the property name, condition or subQuery is null.
     */
    public static SQLCriterion any(int tableIndex, String propertyName, SQLBinaryCondition condition, SQLSubQuery subQuery)
        throws NullPointerException, IllegalArgumentException {
    
        // Method preconditions...
        if (propertyName  == null || condition == null || subQuery == null) {
            throw new NullPointerException("The property name, sub-query and condition may not be null.  propertyName=[ " + propertyName + " ], condition=[ " + condition + " ], subQuery=[ " + subQuery + " ]");
        }

        SQLCriteriaKey key = new SQLCriteriaKey(0, tableIndex, propertyName);

        // ANY leads, ahead of the condition. The whole sequence is ANY, condition, key, sub-query.
        Object[] components = new Object[] {MetaComponent.ANY, condition, key, subQuery};

        return new SQLCriterion(components, null);
    }

    /**
     *  Creates a ...ANY... comparison criterion set.
     *
     *  @param query1 a query to be considered as the first operative of this criterion.
     *  @param condition the logical condition used in this comparison.
     *  @param query2 the built query results compared to the subQuery.
     *  @return a criterion for the ANY comparison test.
     *  @throws NullPointerException if either sub-query or the condition is null.
     */
    public static SQLCriterion any(SQLSubQuery query1, SQLBinaryCondition condition, SQLSubQuery query2) 
        throws NullPointerException {

        if (query1 == null || condition == null || query2 == null) {
            throw new NullPointerException("The sub-queries and condition may not be null.  condition=[ " + condition + " ], subQuery1=[ " + query1 + " ], subQuery2=[ " + query2 + " ]");
        }

       // Same ANY-first layout, with the two sub-queries in argument order.
       Object[] components = new Object[] {MetaComponent.ANY, condition, query1, query2};
        
        return new SQLCriterion(components, null);
    }

    /**
     *  Creates a ...ALL... comparison criterion set.
     *
     *  @param propertyName The property being compared to the sub-query.
     *  @param condition the logical condition used in this comparison.
     *  @param subQuery the sub-query expression being used in the comparison.
     *  @return a criterion for the ALL comparison test.
     *  @throws NullPointerException if the property name, condition or subQuery is null.
     */
    public static SQLCriterion all(String propertyName, SQLBinaryCondition condition, SQLSubQuery subQuery) {
        // The property sits at table index 0, level 0.
        return all(0, propertyName, condition, subQuery);
    }

    /**
     *  Creates a ...ALL... comparison criterion set.
     *
     *  @param tableIndex the index of the particular logical table at the outer table level for the property.
     *  @param propertyName The property being compared to the sub-query.
     *  @param condition the logical condition used in this comparison.
     *  @param subQuery the sub-query expression being used in the comparison.
     *  @return a criterion for the ALL comparison test.
     *  @throws NullPointerException if the property name, condition or subQuery is null.
     */
    public static SQLCriterion all(int tableIndex, String propertyName, SQLBinaryCondition condition, SQLSubQuery subQuery)
        throws NullPointerException, IllegalArgumentException {
    
        // Method preconditions...
        if (propertyName  == null || condition == null || subQuery == null) {
            throw new NullPointerException("The property name, sub-query and condition may not be null.  propertyName=[ " + propertyName + " ], condition=[ " + condition + " ], subQuery=[ " + subQuery + " ]");
        }

        SQLCriteriaKey key = new SQLCriteriaKey(0, tableIndex, propertyName);

        // ALL leads, ahead of the condition. The whole sequence is ALL, condition, key, sub-query.
        Object[] components = new Object[] {MetaComponent.ALL, condition, key, subQuery};

        return new SQLCriterion(components, null);
    }

    /**
     *  Creates a ...ALL... comparison criterion set.
     *
     *  @param query1 a query to be considered as the first operative of this criterion.
     *  @param condition the logical condition used in this comparison.
     *  @param query2 the built query results compared to the subQuery.
     *  @return a criterion for the ALL comparison test.
     *  @throws NullPointerException if either sub-query or the condition is null.
     */
    public static SQLCriterion all(SQLSubQuery query1, SQLBinaryCondition condition, SQLSubQuery query2)
        throws NullPointerException {

        if (query1 == null || condition == null || query2 == null) {
            throw new NullPointerException("The sub-queries and condition may not be null.  condition=[ " + condition + " ], subQuery1=[ " + query1 + " ], subQuery2=[ " + query2 + " ]");
        }

        // Same ALL-first layout, with the two sub-queries in argument order.
        Object[] components = new Object[] {MetaComponent.ALL, condition, query1, query2};

        return new SQLCriterion(components, null);
    }

    /**
     *  Creates an "IN" criteria set for a correlated sub-query.
     *
     *  @param propertyName the name of the column that will be tested in the subquery for membership in the result set.
     *  @param subQuery an instance of the sub-query expression to be considered for the membership test.
     *  @return a criteria set for the correlated sub-query.
     *  @exception NullPointerException if the sub-query value is null or propertyName is null.
     */
    public static SQLCriterion in(String propertyName, SQLSubQuery subQuery) {
        // The property sits at table index 0, level 0.
        return in(0, propertyName, subQuery);
    }

    /**
     *  Creates an "IN" criteria set for a correlated sub-query.
     *
     *  @param tableIndex the index of the particular logical table at the outer table level for the property.
     *  @param propertyName the name of the column that will be tested in the subquery for membership in the result set.
     *  @param subQuery an instance of the sub-query expression to be considered for the membership test.
     *  @return a criteria set for the correlated sub-query.
     *  @exception NullPointerException if the sub-query value is null or propertyName is null.
     */
    public static SQLCriterion in(int tableIndex, String propertyName, SQLSubQuery subQuery)
        throws NullPointerException, IllegalArgumentException {

        if (propertyName  == null || subQuery == null) {
            throw new NullPointerException("The property name and sub-query may not be null.  propertyName=[ " + propertyName + " ], subQuery=[ " + subQuery + " ]");
        }

        SQLCriteriaKey key = new SQLCriteriaKey(0, tableIndex, propertyName);
        
        // IN leads; there is no condition element and no bindings.
        Object[] components = new Object[] { MetaComponent.IN, key, subQuery };

        return new SQLCriterion(components, null);
    }

    /**
     *  Creates an "IN" criteria set for dual, sub-queries.
     *
     *  @param query1 a query to be considered as the first operative of this criterion.
     *  @param query2 the built query results tested for membership in the first query's result set.
     *  @return a criteria set for the correlated sub-query.
     *  @exception NullPointerException if either sub-query is null.
     */
    public static SQLCriterion in(SQLSubQuery query1, SQLSubQuery query2)
        throws NullPointerException {

        if (query1 == null || query2 == null) {
            throw new NullPointerException("The sub-queries may not be null.  subQuery1=[ " + query1 + " ], subQuery2=[ " + query2 + " ]");
        }

        // IN leads, followed by the two sub-queries in argument order.
        Object[] components = new Object[] { MetaComponent.IN, query1, query2 };

        return new SQLCriterion(components, null);
    }

    /**
     *  Creates an "NOT IN" criteria set for a correlated sub-query.
     *
     *  @param propertyName the name of the column that will be tested in the subquery for non-membership in the result set.
     *  @param subQuery an instance of the sub-query expression to be considered for the non-membership test.
     *  @return a criteria set for the correlated sub-query.
     *  @exception NullPointerException if the sub-query value is null or propertyName is null.
     */
    public static SQLCriterion notIn(String propertyName, SQLSubQuery subQuery) {
        // The property sits at table index 0, level 0.
        return notIn(0, propertyName, subQuery);
    }

    /**
     *  Creates an "NOT IN" criteria set for a correlated sub-query.
     *
     *  @param tableIndex the index of the particular logical table at the outer table level for the property.
     *  @param propertyName the name of the column that will be tested in the subquery for non-membership in the result set.
     *  @param subQuery an instance of the sub-query expression to be considered for the non-membership test.
     *  @return a criteria set for the correlated sub-query.
     *  @exception NullPointerException if the sub-query value is null or propertyName is null.
     */
    public static SQLCriterion notIn(int tableIndex, String propertyName, SQLSubQuery subQuery)
        throws NullPointerException, IllegalArgumentException {

        if (propertyName  == null || subQuery == null) {
            throw new NullPointerException("The property name and sub-query may not be null.  propertyName=[ " + propertyName + " ], subQuery=[ " + subQuery + " ]");
        }

        SQLCriteriaKey key = new SQLCriteriaKey(0, tableIndex, propertyName);

        // NOT_IN leads; there is no condition element and no bindings.
        Object[] components = new Object[] { MetaComponent.NOT_IN, key, subQuery };

        return new SQLCriterion(components, null);
    }

    /**
     *  Creates a "NOT IN" criteria set for dual, sub-queries.
     *
     *  @param query1 a query to be considered as the first operative of this criterion.
     *  @param query2 the built query results tested for non-membership in the first query's result set.
     *  @return a criteria set for the correlated sub-query.
     *  @exception NullPointerException if either sub-query is null.
     */
    public static SQLCriterion notIn(SQLSubQuery query1, SQLSubQuery query2)
        throws NullPointerException {

        if (query1 == null || query2 == null) {
            throw new NullPointerException("The sub-queries may not be null.  subQuery1=[ " + query1 + " ], subQuery2=[ " + query2 + " ]");
        }

        // NOT_IN leads, followed by the two sub-queries in argument order.
        Object[] components = new Object[] { MetaComponent.NOT_IN, query1, query2 };

        return new SQLCriterion(components, null);
    }
}
