/*
 * Configures how one database table maps named properties to columns. For each property it keeps a
 * read column list with an SQLReader, a write column list with an SQLWriter, and a criteria column
 * list with its own writer, plus an optional SQLColumnClass tag held in forward and reverse maps.
 * On top of the write mappings it records an identity property, implied insert and update
 * properties grouped by ImplicationCondition, and restricted insert and update sets. Every mutator
 * begins with assertNotFrozen, and assertValid cross-checks these structures. objectFrozen swaps
 * each collection for an unmodifiable wrapper, after which getters return the fields directly
 * instead of wrapping per call.
 */
package com.norvono.core.sql;

import com.norvono.core.sql.reader.SQLReader;
import com.norvono.core.sql.writer.SQLWriter;
import com.norvono.core.util.AbstractViewFreezable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The add and remove methods keep each group of property-keyed maps in step: readColumnMap with
 * sqlReaderMap and readColumnClassMap, writeColumnMap with sqlWriterMap and writeColumnClassMap,
 * and critColumnMap with sqlCritWriterMap and criteriaColumnClassMap. A property is therefore
 * present in every map of its group or in none of them.
 */
public class SimpleSQLTable extends AbstractViewFreezable 
	implements SQLTable, Serializable 
{

	/**
	 * Shared key for the overloads that take no condition, so every unconditional implied property
	 * lands in one set. The implied maps are TreeMaps built without a comparator, so lookups match
	 * keys by compareTo, and a fresh ImplicationCondition that compares equal to an existing key
	 * finds the same set.
	 */
	private static final ImplicationCondition ALWAYS_IMPLIED = new ImplicationCondition();
	
	private String tableName;
	/**
	 * Name of the write property used as identity, or null for none; setIdentityProperty only
	 * accepts null together with genericIdentity false.
	 */
	private String identityProp;
	private boolean genericIdentity;
	/**
	 * Write properties whose column class, at registration time, answers true to isUserAudit;
	 * registerWriteColumnClass adds them and unregisterWriteColumnClass removes them.
	 */
	private Set userAuditPropSet;
	/**
	 * Property name to an unmodifiable List of SQLReadColumn; its keys match sqlReaderMap's keys
	 * because every add and remove touches both.
	 */
	private Map readColumnMap;
	private Map writeColumnMap;
	private Map critColumnMap;
	private Map sqlReaderMap;
	private Map sqlWriterMap;
	/**
	 * Criteria writers live apart from sqlWriterMap, so one property can be written with one
	 * SQLWriter and used as criteria with another.
	 */
	private Map sqlCritWriterMap;
	/**
	 * Live key-set view of readColumnMap taken in the constructor, so it tracks later adds and
	 * removes without being rebuilt; it stays tied to the original HashMap even after objectFrozen
	 * replaces the readColumnMap field with a wrapper of that same map.
	 */
	private Set readPropSet;
	private Set writePropSet;
	private Set critPropSet;
	private SQLQueryEngine sqlQueryEngine;
	/**
	 * Condition to an unmodifiable view of the TreeSet held under the same key in
	 * tempImpliedInsertMap; names added to the temp set show through this view, so only the two
	 * maps' keys must be kept in step by hand.
	 */
	private SortedMap impliedInsertMap;
	/**
	 * Holds the modifiable sets behind impliedInsertMap's views; objectFrozen sets it to null
	 * since no mutator may run afterwards.
	 */
	private SortedMap tempImpliedInsertMap;
	private SortedMap impliedUpdateMap;
	private SortedMap tempImpliedUpdateMap;
	/**
	 * Write property names restricted for inserts; nothing checks them on add, assertValid
	 * compares them against the write properties.
	 */
	private Set restrictedInsertSet;
	private Set restrictedUpdateSet;
	/**
	 * Property name to its read SQLColumnClass, which is null when a mapping was added without a
	 * class.
	 */
	private Map readColumnClassMap;
	private Map writeColumnClassMap;
	private Map criteriaColumnClassMap;
	/**
	 * Reverse of readColumnClassMap: column class to the set of read properties tagged with it.
	 * The null key collects untagged properties, and a set stays in the map even after its last
	 * property leaves.
	 */
	private Map columnClassReadPropMap;
	private Map columnClassWritePropMap;
	private Map columnClassCriteriaPropMap;
	/**
	 * Set once objectFrozen finishes, so a repeated call does not wrap already wrapped collections
	 * again; it stays false if the swap fails part way.
	 */
	private boolean handledFreeze;

	public SimpleSQLTable(String tableName) throws NullPointerException {
		super();
		
		// Checked before any field is assigned, so a null name yields no partly built table.
		if (tableName == null) {
			throw new NullPointerException("The specified table name may not be null.");
		}
		
		this.tableName = tableName;
		this.identityProp = null;
		this.genericIdentity = false;
		this.userAuditPropSet = new HashSet();
		this.readColumnMap = new HashMap();
		this.writeColumnMap = new HashMap();
		this.critColumnMap = new HashMap();
		this.sqlReaderMap = new HashMap();
		this.sqlWriterMap = new HashMap();
		this.sqlCritWriterMap = new HashMap();
		// The key sets come from the maps created just above, so they are live views of the very
		// maps the add and remove methods change.
		this.readPropSet = readColumnMap.keySet();
		this.writePropSet = writeColumnMap.keySet();
		this.critPropSet = critColumnMap.keySet();
		// The engine is an inner class of this table and reports the table through getView, not
		// through this instance.
		this.sqlQueryEngine = new InternalQueryEngine();
		this.handledFreeze = false;
		this.readColumnClassMap = new HashMap();
		this.writeColumnClassMap = new HashMap();
		this.criteriaColumnClassMap = new HashMap();
		this.columnClassReadPropMap = new HashMap();
		this.columnClassWritePropMap = new HashMap();
		this.columnClassCriteriaPropMap = new HashMap();
		
		// Wrapping stops callers from removing keys through the view, which on a plain keySet
		// would delete the map entries as well.
		this.readPropSet = Collections.unmodifiableSet(readPropSet);
		this.writePropSet = Collections.unmodifiableSet(writePropSet);
		this.critPropSet = Collections.unmodifiableSet(critPropSet);
		this.impliedInsertMap = new TreeMap();
		this.tempImpliedInsertMap = new TreeMap();
		this.impliedUpdateMap = new TreeMap();
		this.tempImpliedUpdateMap = new TreeMap();
		this.restrictedInsertSet = new HashSet();
		this.restrictedUpdateSet = new HashSet();
	}

	/**
	 * Shortcut for a non-generic identity; a null name clears the identity.
	 */
	public void setIdentityProperty(String propName) 
		throws IllegalArgumentException
	{
		setIdentityProperty(propName, false); 
	}
	
	/**
	 * The name must already be a write property, so order matters: setIdentityProperty("id")
	 * before addWriteMapping for "id" is rejected. A null name with genericIdentity true is
	 * rejected, while null with false clears the identity. Removing the write mapping later does
	 * not touch identityProp; assertValid reports that state.
	 */
	public void setIdentityProperty(String identityProp, boolean genericIdentity) 
		throws IllegalArgumentException
	{
		// If this instance is frozen, this call represents an error on the caller.
		assertNotFrozen();
		
		if (identityProp != null) {
			if (!writePropSet.contains(identityProp)) {
				throw new IllegalArgumentException("Unrecognized write property." +
					"  propName=[ " + identityProp + " ], table={ " + getTableName() + " ]");
			}
		} else {
			if (genericIdentity) {
				throw new IllegalArgumentException("Cannot specify that the " +
					"identity property is generic when there is no identity property." +
					"  propName=[ " + identityProp + " ]" +
					", generic=[ " + genericIdentity + " ]" +
					", table=[ " + getTableName() + " ]");
			}
		}
		
		// Both fields change only after every check has passed, so a rejected call keeps the
		// previous identity.
		this.identityProp = identityProp;
		this.genericIdentity = genericIdentity;
	}
	
	// Helper Method
	protected void registerReadColumnClass(String propName, SQLColumnClass columnClass) 
		throws IllegalStateException
	{
		// Unregistering first moves a property cleanly between classes: tagging "a" with X and
		// then with Y takes "a" out of X's set before adding it to Y's. The call also supplies
		// this method's assertNotFrozen and null-name checks.
		unregisterReadColumnClass(propName);
		readColumnClassMap.put(propName, columnClass);
		// HashMap permits a null key, so properties without a class get a set under null like any
		// other class.
		Set propList = (Set) columnClassReadPropMap.get(columnClass);
		if (propList == null) {
			propList = new HashSet();
			columnClassReadPropMap.put(columnClass, propList);
		}
		propList.add(propName);
	}
	
	// Helper Method
	protected void unregisterReadColumnClass(String propName) 
		throws IllegalStateException
	{
		assertNotFrozen();
		
		if (propName == null) {
			throw new NullPointerException("The specified property name cannot be null.");
		}
		
		// Remove the property from the column-class map.
		SQLColumnClass columnClass = (SQLColumnClass) readColumnClassMap.remove(propName);
		
		// Remove the property from the list of properties for the old class.
		// Note that the old column class may have been null.
		Set propList = (Set) columnClassReadPropMap.get(columnClass);
		// For a property never registered, remove returns null, the lookup lands on the null-key
		// set, and removing a name that was never in it changes nothing.
		if (propList != null) {
			propList.remove(propName);
		}
	}
	
	// Helper Method
	protected void registerWriteColumnClass(String propName, SQLColumnClass columnClass) 
		throws IllegalStateException
	{
		// Same move-then-add order as the read version, so a property sits in at most one class's
		// write set.
		unregisterWriteColumnClass(propName);
		writeColumnClassMap.put(propName, columnClass);
		
		Set propList = (Set) columnClassWritePropMap.get(columnClass);
		if (propList == null) {
			propList = new HashSet();
			columnClassWritePropMap.put(columnClass, propList);
		}
		propList.add(propName);
		
		// A null class is allowed here and never marks the property as user audit.
		if ((columnClass != null) && columnClass.isUserAudit()) {
			userAuditPropSet.add(propName);
		}
	}
	
	// Helper Method
	protected void unregisterWriteColumnClass(String propName) 
		throws IllegalStateException
	{
		assertNotFrozen();
		
		if (propName == null) {
			throw new NullPointerException("The specified property name cannot be null.");
		}
		
		// Remove the property from the column-class map.
		SQLColumnClass columnClass = (SQLColumnClass) writeColumnClassMap.remove(propName);
		
		// Remove the property from the list of properties for the old class.
		// Note that the old column class may have been null.
		Set propList = (Set) columnClassWritePropMap.get(columnClass);
		if (propList != null) {
			propList.remove(propName);
		}
		
		// Judged by the class just removed, so a property leaving a user-audit class drops out of
		// userAuditPropSet before re-registration can add it back under its new class.
		if ((columnClass != null) && columnClass.isUserAudit()) {
			userAuditPropSet.remove(propName);
		}
	}

	// Helper Method
	protected void registerCriteriaColumnClass(String propName, SQLColumnClass columnClass) 
		throws IllegalStateException
	{
		// Same move-then-add order as the read and write versions; criteria tags never affect
		// userAuditPropSet.
		unregisterCriteriaColumnClass(propName);
		criteriaColumnClassMap.put(propName, columnClass);
		
		Set propList = (Set) columnClassCriteriaPropMap.get(columnClass);
		if (propList == null) {
			propList = new HashSet();
			columnClassCriteriaPropMap.put(columnClass, propList);
		}
		propList.add(propName);
	}
	
	// Helper Method
	protected void unregisterCriteriaColumnClass(String propName) 
		throws IllegalStateException
	{
		assertNotFrozen();
		
		if (propName == null) {
			throw new NullPointerException("The specified property name cannot be null.");
		}
		
		// Remove the property from the column-class map.
		SQLColumnClass columnClass = (SQLColumnClass) criteriaColumnClassMap.remove(propName);
		
		// Remove the property from the list of properties for the old class.
		// Note that the old column class may have been null.
		Set propList = (Set) columnClassCriteriaPropMap.get(columnClass);
		if (propList != null) {
			propList.remove(propName);
		}
	}
	
	/**
	 * Maps the property to a single column of the same name, with no column class.
	 */
	public void addReadMapping(String propName, SQLReader reader) 
		throws IllegalStateException, NullPointerException
	{
		addReadMapping(propName, reader, (SQLColumnClass) null);
	}

	public void addReadMapping(String propName, SQLReader reader, SQLColumnClass columnClass) 
		throws IllegalStateException, NullPointerException
	{
		// The property name doubles as the column text, so a name containing commas would be split
		// into several columns.
		addReadMapping(propName, propName, reader, columnClass);
	}
	
	public void addReadMapping(String propName, String columnText, SQLReader reader) 
		throws IllegalStateException, NullPointerException
	{
		addReadMapping(propName, columnText, reader, (SQLColumnClass) null);
	}
	
	public void addReadMapping(String propName, String columnText, SQLReader reader, SQLColumnClass columnClass) 
		throws IllegalStateException, NullPointerException
	{
		// All checks run before any map is changed, so a rejected call leaves the existing mapping
		// as it was.
		assertNotFrozen();	
		
		// All parameter checks should be completed before this synchronous block begins.
		if ((propName == null) || (columnText == null) || (reader == null)) {
			throw new NullPointerException("None of the specified parameters may be null." +
				"  propertyName=[ " + propName + " ]" +
				", columnText=[ " + columnText + " ]" +
				", sqlReader=[ " + reader + " ]");
		}
		
		// Build the list of columns for this prop name.
		StringTokenizer tokenizer = new StringTokenizer(columnText, ",");
		// Column text is split on commas and each piece trimmed: "first_name, last_name" gives the
		// columns "first_name" and "last_name"; text without commas gives one column, and an empty
		// string or only commas gives an empty list.
		List colList = new ArrayList(tokenizer.countTokens());
		while (tokenizer.hasMoreTokens()) {
			String colName = tokenizer.nextToken();
			colList.add(new SimpleSQLReadColumn(colName.trim()));
		}
		// Stored unmodifiable, so lists handed out by getSQLReadColumns and getSQLReadColumnMap
		// cannot be altered by callers.
		colList = Collections.unmodifiableList(colList);
		
		// Following information should be assigned synchronously.
		// NOTE:  Do not put any conditional statements from this
		//  point until all data has been assigned.
		readColumnMap.put(propName, colList);
		sqlReaderMap.put(propName, reader);
		
		// Together with the two puts above, this replaces any earlier mapping for the property in
		// all three read maps at once; a mapping added without a class also clears a class tag set
		// before.
		registerReadColumnClass(propName, columnClass);
	}
	
	public void addReadMapping(String propName, SQLReadColumn column, SQLReader reader) 
		throws IllegalStateException, NullPointerException
	{
		addReadMapping(propName, column, reader, (SQLColumnClass) null);
	}
	
	/**
	 * Wraps the single column in a one-element unmodifiable list, so every read mapping is stored
	 * in the same List form whichever overload added it.
	 */
	public void addReadMapping(String propName, SQLReadColumn column, SQLReader reader, SQLColumnClass columnClass) 
		throws IllegalStateException, NullPointerException
	{
		assertNotFrozen();
		
		// All parameter checks should be completed before this synchronous block begins.
		if ((propName == null) || (column == null) || (reader == null)) {
			throw new NullPointerException("None of the specified parameters may be null." +
				"  propertyName=[ " + propName + " ]" +
				", sqlReadColumn=[ " + column + " ]" +
				", sqlReader=[ " + reader + " ]");
		}
		
		// Build the list of columns for this prop name.
		List colList = new ArrayList(1);
		colList.add(column);
		colList = Collections.unmodifiableList(colList);
		
		// Following information should be assigned synchronously.
		// NOTE:  Do not put any conditional statements from this
		//  point until all data has been assigned.
		readColumnMap.put(propName, colList);
		sqlReaderMap.put(propName, reader);
		
		registerReadColumnClass(propName, columnClass);
	}
	
	public void addReadMapping(String propName, SQLReadColumn column1, SQLReadColumn column2, SQLReader reader) 
		throws IllegalStateException, NullPointerException
	{
		addReadMapping(propName, column1, column2, reader, (SQLColumnClass) null);
	}
	
	/**
	 * Two-column form; column1 and column2 keep their order in the stored list.
	 */
	public void addReadMapping(String propName, SQLReadColumn column1, SQLReadColumn column2, SQLReader reader, SQLColumnClass columnClass) 
		throws IllegalStateException, NullPointerException
	{
		assertNotFrozen();
		
		// All parameter checks should be completed before this synchronous block begins.
		if ((propName == null) || (column1 == null) || (column2 == null) || (reader == null)) {
			throw new NullPointerException("None of the specified parameters may be null." +
				"  propertyName=[ " + propName + " ]" +
				", sqlReadColumn1=[ " + column1 + " ]" + 
				", sqlReadColumn2=[ " + column2 + " ]" +
				", sqlReader=[ " + reader + " ]");
		}
		
		// Build the list of columns for this prop name.
		List colList = new ArrayList(2);
		colList.add(column1);
		colList.add(column2);
		colList = Collections.unmodifiableList(colList);
		
		// Following information should be assigned synchronously.
		// NOTE:  Do not put any conditional statements from this
		//  point until all data has been assigned.
		readColumnMap.put(propName, colList);
		sqlReaderMap.put(propName, reader);
		
		registerReadColumnClass(propName, columnClass);
	}
	
	public void addReadMapping(String propName, List colList, SQLReader reader) 
		throws IllegalStateException, NullPointerException
	{
		addReadMapping(propName, colList, reader, (SQLColumnClass) null);
	}
	
	/**
	 * Each element is checked for null and type while copying, with a zero-based index in the
	 * message; a bad element throws before any map is touched. The copy keeps later changes to the
	 * caller's list from reaching this table.
	 */
	public void addReadMapping(String propName, List readColumnList, SQLReader reader, SQLColumnClass columnClass) 
		throws IllegalStateException, NullPointerException
	{
		assertNotFrozen();
		
		// All parameter checks should be completed before this synchronous block begins.
		if ((propName == null) || (readColumnList == null) || (reader == null)) {
			throw new NullPointerException("None of the specified parameters may be null." +
				"  propertyName=[ " + propName + " ]" +
				", readColumnList=[ " + readColumnList + " ]" + 
				", sqlReader=[ " + reader + " ]");
		}
		
		// Build the list of columns for this prop name.
		List colList = new ArrayList(readColumnList.size());
		{
			Iterator iter = readColumnList.iterator();
			int index = 0;
			while (iter.hasNext()) {
				Object obj = iter.next();
				if (obj == null) {
					throw new NullPointerException("The specified list cannot " +
						"contain null elements.  index=[ " + index + " ]");
				}
				if (!(obj instanceof SQLReadColumn)) {
					throw new ClassCastException("The specified list cannot " +
						"contain elements that are not instances of SQLReadColumn." +
						"  index=[ " + index + " ]" +
						", elementClass=[ " + obj.getClass().getName() + " ]");
				}
				SQLReadColumn col = (SQLReadColumn) obj;
				colList.add(col);
				index++;
			}
		}
		colList = Collections.unmodifiableList(colList);
		
		// Following information should be assigned synchronously.
		// NOTE:  Do not put any conditional statements from this
		//  point until all data has been assigned.
		readColumnMap.put(propName, colList);
		sqlReaderMap.put(propName, reader);
		
		registerReadColumnClass(propName, columnClass);
	}
	
	/**
	 * An unknown property name leaves all three read maps unchanged.
	 */
	public void removeReadMapping(String propName) 
		throws IllegalStateException, NullPointerException
	{
		assertNotFrozen();
		if (propName == null) {
			throw new NullPointerException("The specified property name may not be null.");
		}
		
		// All parameter checking and necessary data lookups should be done prior to
		//  this synchronous block. 
		readColumnMap.remove(propName);
		sqlReaderMap.remove(propName);
		unregisterReadColumnClass(propName);
	}
	
	/**
	 * Clears the reverse class map outright instead of unregistering each property, which also
	 * drops the empty sets left for classes; getReadProperties() becomes empty since it views
	 * readColumnMap's keys.
	 */
	public void removeReadMappings() 
		throws IllegalStateException
	{
		assertNotFrozen();
		readColumnMap.clear();
		sqlReaderMap.clear();
		readColumnClassMap.clear();
		columnClassReadPropMap.clear();
	}

	public void addWriteMapping(String propName, SQLWriter writer) 
		throws IllegalStateException, NullPointerException
	{
		addWriteMapping(propName, writer, (SQLColumnClass) null);
	}

	/**
	 * The property name doubles as the column text, as in the read form.
	 */
	public void addWriteMapping(String propName, SQLWriter writer, SQLColumnClass columnClass) 
		throws IllegalStateException, NullPointerException
	{
		addWriteMapping(propName, propName, writer, columnClass);
	}
	
	public void addWriteMapping(String propName, String columnText, SQLWriter writer) 
		throws IllegalStateException, NullPointerException
	{
		addWriteMapping(propName, columnText, writer, (SQLColumnClass) null);
	}
	
	/**
	 * Checks come first, then the maps are replaced together, as in addReadMapping; registering
	 * the class is also what records the property as user audit.
	 */
	public void addWriteMapping(String propName, String columnText, SQLWriter writer, SQLColumnClass columnClass) 
		throws IllegalStateException, NullPointerException
	{
		assertNotFrozen();	
		
		// All parameter checks should be completed before this synchronous block begins.
		if ((propName == null) || (columnText == null) || (writer == null)) {
			throw new NullPointerException("None of the specified parameters may be null." +
				"  propertyName=[ " + propName + " ]" +
				", columnText=[ " + columnText + " ]" +
				", sqlWriter=[ " + writer + " ]");
		}
		
		// Build the list of columns for this prop name.
		StringTokenizer tokenizer = new StringTokenizer(columnText, ",");
		// Splits on commas; each token goes to SimpleSQLWriteColumn exactly as the tokenizer
		// returns it.
		List colList = new ArrayList(tokenizer.countTokens());
		while (tokenizer.hasMoreTokens()) {
			String colName = tokenizer.nextToken();
			colList.add(new SimpleSQLWriteColumn(colName));
		}
		colList = Collections.unmodifiableList(colList);
		
		// Following information should be assigned synchronously.
		// NOTE:  Do not put any conditional statements from this
		//  point until all data has been assigned.
		writeColumnMap.put(propName, colList);
		sqlWriterMap.put(propName, writer);
		
		// Replaces any earlier class tag for the property and updates userAuditPropSet from the
		// new class.
		registerWriteColumnClass(propName, columnClass);
	}
	
	public void addWriteMapping(String propName, SQLWriteColumn column, SQLWriter writer) 
		throws IllegalStateException, NullPointerException
	{
		addWriteMapping(propName, column, writer, (SQLColumnClass) null);
	}
	
	/**
	 * Single write column wrapped in a one-element unmodifiable list, matching the other
	 * overloads' stored form.
	 */
	public void addWriteMapping(String propName, SQLWriteColumn column, SQLWriter writer, SQLColumnClass columnClass) 
		throws IllegalStateException, NullPointerException
	{
		assertNotFrozen();
		
		// All parameter checks should be completed before this synchronous block begins.
		if ((propName == null) || (column == null) || (writer == null)) {
			throw new NullPointerException("None of the specified parameters may be null." +
				"  propertyName=[ " + propName + " ]" +
				", sqlWriteColumn=[ " + column + " ]" +
				", sqlWriter=[ " + writer + " ]");
		}
		
		// Build the list of columns for this prop name.
		List colList = new ArrayList(1);
		colList.add(column);
		colList = Collections.unmodifiableList(colList);
		
		// Following information should be assigned synchronously.
		// NOTE:  Do not put any conditional statements from this
		//  point until all data has been assigned.
		writeColumnMap.put(propName, colList);
		sqlWriterMap.put(propName, writer);
		
		registerWriteColumnClass(propName, columnClass);
	}
	
	public void addWriteMapping(String propName, SQLWriteColumn column1, SQLWriteColumn column2, SQLWriter writer) 
		throws IllegalStateException, NullPointerException
	{
		addWriteMapping(propName, column1, column2, writer, (SQLColumnClass) null);
	}
	
	/**
	 * Two-column form; column1 and column2 keep their order in the stored list.
	 */
	public void addWriteMapping(String propName, SQLWriteColumn column1, SQLWriteColumn column2, SQLWriter writer, SQLColumnClass columnClass) 
		throws IllegalStateException, NullPointerException
	{
		assertNotFrozen();
		
		// All parameter checks should be completed before this synchronous block begins.
		if ((propName == null) || (column1 == null) || (column2 == null) || (writer == null)) {
			throw new NullPointerException("None of the specified parameters may be null." +
				"  propertyName=[ " + propName + " ]" +
				", sqlWriteColumn1=[ " + column1 + " ]" + 
				", sqlWriteColumn2=[ " + column2 + " ]" + 
				", sqlWriter=[ " + writer + " ]");
		}
		
		// Build the list of columns for this prop name.
		List colList = new ArrayList(2);
		colList.add(column1);
		colList.add(column2);
		colList = Collections.unmodifiableList(colList);
		
		// Following information should be assigned synchronously.
		// NOTE:  Do not put any conditional statements from this
		//  point until all data has been assigned.
		writeColumnMap.put(propName, colList);
		sqlWriterMap.put(propName, writer);
		
		registerWriteColumnClass(propName, columnClass);
	}
	
	public void addWriteMapping(String propName, List colList, SQLWriter writer) 
		throws IllegalStateException, NullPointerException
	{
		addWriteMapping(propName, colList, writer, (SQLColumnClass) null);
	}
	
	/**
	 * Same copy-and-validate steps as the list form of addReadMapping, requiring SQLWriteColumn
	 * elements; nothing is stored unless every element passes.
	 */
	public void addWriteMapping(String propName, List writeColumnList, SQLWriter writer, SQLColumnClass columnClass) 
		throws IllegalStateException, NullPointerException
	{
		assertNotFrozen();
		
		// All parameter checks should be completed before this synchronous block begins.
		if ((propName == null) || (writeColumnList == null) || (writer == null)) {
			throw new NullPointerException("None of the specified parameters may be null." +
				"  propertyName=[ " + propName + " ]" +
				", writeColumnList=[ " + writeColumnList + " ]" + 
				", sqlWriter=[ " + writer + " ]");
		}
		
		// Build the list of columns for this prop name.
		List colList = new ArrayList(writeColumnList.size());
		{
			int index = 0;
			Iterator iter = writeColumnList.iterator();
			while (iter.hasNext()) {
				Object obj = iter.next();
				if (obj == null) {
					throw new NullPointerException("The specified list cannot " +
						"contain null elements.  index=[ " + index + " ]");
				}
				if (!(obj instanceof SQLWriteColumn)) {
					throw new ClassCastException("The specified list cannot " +
						"contain elements that are not instances of SQLWriteColumn." +
						"  index=[ " + index + " ]" +
						", elementClass=[ " + obj.getClass().getName() + " ]");
				}
				SQLWriteColumn col = (SQLWriteColumn) obj;
				colList.add(col);
				index++;
			}
		}
		colList = Collections.unmodifiableList(colList);
		
		// Following information should be assigned synchronously.
		// NOTE:  Do not put any conditional statements from this
		//  point until all data has been assigned.
		writeColumnMap.put(propName, colList);
		sqlWriterMap.put(propName, writer);
		
		registerWriteColumnClass(propName, columnClass);
	}
	
	/**
	 * Removing a write property also removes what depends on it: its restricted insert and update
	 * entries, its column-class tag and user-audit mark, and the implied entries handled below.
	 * identityProp is left untouched.
	 */
	public void removeWriteMapping(String propName) 
		throws IllegalStateException, NullPointerException
	{
		assertNotFrozen();
		if (propName == null) {
			throw new NullPointerException("The specified property name may not be null.");
		}
		
		// All parameter checking and necessary data lookups should be done prior to
		//  this synchronous block. 
		writeColumnMap.remove(propName);
		sqlWriterMap.remove(propName);
		
		restrictedInsertSet.remove(propName);
		restrictedUpdateSet.remove(propName);
		
		unregisterWriteColumnClass(propName);
		
		// Clear out any implied properties (the modifiable sets live in the temp maps).
		{
			// Walks the temp map because it holds the modifiable sets, mirroring each iterator
			// removal in impliedInsertMap so both keep the same keys. A condition whose
			// prerequisites include the property is dropped whole; otherwise the property leaves
			// the implied set, and the condition goes once that set is empty. Example: a condition
			// on "status" implying {"a","b"}: removing "a" leaves {"b"}, while removing "status"
			// drops the condition.
			Iterator iter = tempImpliedInsertMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				ImplicationCondition cond = (ImplicationCondition) entry.getKey();
				Set propList = (Set) entry.getValue();
				if (cond.getPrerequisites().contains(propName)) {
					iter.remove();
					impliedInsertMap.remove(cond);
				} else {
					propList.remove(propName);
					if (propList.size() == 0) {
						iter.remove();
						impliedInsertMap.remove(cond);
					}
				}
			}
		}
		
		{
			// Same procedure for the update implications, again via the iterator so removal during
			// the walk is allowed.
			Iterator iter = tempImpliedUpdateMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				ImplicationCondition cond = (ImplicationCondition) entry.getKey();
				Set propList = (Set) entry.getValue();
				if (cond.getPrerequisites().contains(propName)) {
					iter.remove();
					impliedUpdateMap.remove(cond);
				} else {
					propList.remove(propName);
					if (propList.size() == 0) {
						iter.remove();
						impliedUpdateMap.remove(cond);
					}
				}
			}
		}
	}
	
	/**
	 * Clears every write-side structure in one step, including restricted and implied entries and
	 * the user-audit set; identityProp and genericIdentity keep their values.
	 */
	public void removeWriteMappings() 
		throws IllegalStateException
	{
		assertNotFrozen();
		writeColumnMap.clear();
		sqlWriterMap.clear();
		restrictedInsertSet.clear();
		restrictedUpdateSet.clear();
		writeColumnClassMap.clear();
		columnClassWritePropMap.clear();
		userAuditPropSet.clear();
		tempImpliedInsertMap.clear();
		impliedInsertMap.clear();
		tempImpliedUpdateMap.clear();
		impliedUpdateMap.clear();
	}

	public void addCriteriaMapping(String propName, SQLWriter writer) 
		throws IllegalStateException, NullPointerException
	{
		addCriteriaMapping(propName, writer, (SQLColumnClass) null);
	}

	public void addCriteriaMapping(String propName, SQLWriter writer, SQLColumnClass columnClass) 
		throws IllegalStateException, NullPointerException
	{
		// The property name doubles as the column text, as in the read and write forms.
		addCriteriaMapping(propName, propName, writer, columnClass);
	}
	
	public void addCriteriaMapping(String propName, String columnText, SQLWriter writer) 
		throws IllegalStateException, NullPointerException
	{
		addCriteriaMapping(propName, columnText, writer, (SQLColumnClass) null);
	}
	
	/**
	 * Same sequence as the write form: checks, then the split into SimpleSQLCriteriaColumn
	 * objects, then both criteria maps and the class tag replaced together.
	 */
	public void addCriteriaMapping(String propName, String columnText, SQLWriter writer, SQLColumnClass columnClass) 
		throws IllegalStateException, NullPointerException
	{
		assertNotFrozen();	
		
		// All parameter checks should be completed before this synchronous block begins.
		if ((propName == null) || (columnText == null) || (writer == null)) {
			throw new NullPointerException("None of the specified parameters may be null." +
				"  propertyName=[ " + propName + " ]" +
				", columnText=[ " + columnText + " ]" +
				", sqlWriter=[ " + writer + " ]");
		}
		
		// Build the list of columns for this prop name.
		StringTokenizer tokenizer = new StringTokenizer(columnText, ",");
		// Splits on commas; each token goes to SimpleSQLCriteriaColumn exactly as the tokenizer
		// returns it.
		List colList = new ArrayList(tokenizer.countTokens());
		while (tokenizer.hasMoreTokens()) {
			String colName = tokenizer.nextToken();
			colList.add(new SimpleSQLCriteriaColumn(colName));
		}
		colList = Collections.unmodifiableList(colList);
		
		// Following information should be assigned synchronously.
		// NOTE:  Do not put any conditional statements from this
		//  point until all data has been assigned.
		critColumnMap.put(propName, colList);
		sqlCritWriterMap.put(propName, writer);
		
		registerCriteriaColumnClass(propName, columnClass);
	}
	
	public void addCriteriaMapping(String propName, SQLCriteriaColumn column, SQLWriter writer) 
		throws IllegalStateException, NullPointerException
	{
		addCriteriaMapping(propName, column, writer, (SQLColumnClass) null);
	}
	
	/**
	 * Single criteria column wrapped in a one-element unmodifiable list like the other overloads.
	 */
	public void addCriteriaMapping(String propName, SQLCriteriaColumn column, SQLWriter writer, SQLColumnClass columnClass) 
		throws IllegalStateException, NullPointerException
	{
		assertNotFrozen();
		
		// All parameter checks should be completed before this synchronous block begins.
		if ((propName == null) || (column == null) || (writer == null)) {
			throw new NullPointerException("None of the specified parameters may be null." +
				"  propertyName=[ " + propName + " ]" +
				", sqlCriteriaColumn=[ " + column + " ]" +
				", sqlWriter=[ " + writer + " ]");
		}
		
		// Build the list of columns for this prop name.
		List colList = new ArrayList(1);
		colList.add(column);
		colList = Collections.unmodifiableList(colList);
		
		// Following information should be assigned synchronously.
		// NOTE:  Do not put any conditional statements from this
		//  point until all data has been assigned.
		critColumnMap.put(propName, colList);
		sqlCritWriterMap.put(propName, writer);
		
		registerCriteriaColumnClass(propName, columnClass);
	}
	
	public void addCriteriaMapping(String propName, SQLCriteriaColumn column1, SQLCriteriaColumn column2, SQLWriter writer) 
		throws IllegalStateException, NullPointerException
	{
		addCriteriaMapping(propName, column1, column2, writer, (SQLColumnClass) null);
	}
	
	/**
	 * Two-column form; column1 and column2 keep their order in the stored list.
	 */
	public void addCriteriaMapping(String propName, SQLCriteriaColumn column1, SQLCriteriaColumn column2, SQLWriter writer, SQLColumnClass columnClass) 
		throws IllegalStateException, NullPointerException
	{
		assertNotFrozen();
		
		// All parameter checks should be completed before this synchronous block begins.
		if ((propName == null) || (column1 == null) || (column2 == null) || (writer == null)) {
			throw new NullPointerException("None of the specified parameters may be null." +
				"  propertyName=[ " + propName + " ]" +
				", sqlCriteriaColumn1=[ " + column1 + " ]" + 
				", sqlCriteriaColumn2=[ " + column2 + " ]" + 
				", sqlWriter=[ " + writer + " ]");
		}
		
		// Build the list of columns for this prop name.
		List colList = new ArrayList(2);
		colList.add(column1);
		colList.add(column2);
		colList = Collections.unmodifiableList(colList);
		
		// Following information should be assigned synchronously.
		// NOTE:  Do not put any conditional statements from this
		//  point until all data has been assigned.
		critColumnMap.put(propName, colList);
		sqlCritWriterMap.put(propName, writer);
		
		registerCriteriaColumnClass(propName, columnClass);
	}
	
	public void addCriteriaMapping(String propName, List colList, SQLWriter writer) 
		throws IllegalStateException, NullPointerException
	{
		addCriteriaMapping(propName, colList, writer, (SQLColumnClass) null);
	}
	
	/**
	 * Same copy-and-validate steps as the other list forms, requiring SQLCriteriaColumn elements.
	 */
	public void addCriteriaMapping(String propName, List criteriaColumnList, SQLWriter writer, SQLColumnClass columnClass) 
		throws IllegalStateException, NullPointerException
	{
		assertNotFrozen();
		
		// All parameter checks should be completed before this synchronous block begins.
		if ((propName == null) || (criteriaColumnList == null) || (writer == null)) {
			throw new NullPointerException("None of the specified parameters may be null." +
				"  propertyName=[ " + propName + " ]" +
				", criteriaColumnList=[ " + criteriaColumnList + " ]" + 
				", sqlWriter=[ " + writer + " ]");
		}
		
		// Build the list of columns for this prop name.
		List colList = new ArrayList(criteriaColumnList.size());
		{
			Iterator iter = criteriaColumnList.iterator();
			int index = 0;
			while (iter.hasNext()) {
				Object obj = iter.next();
				if (obj == null) {
					throw new NullPointerException("The specified list cannot " +
						"contain null elements.  index=[ " + index + " ]");
				}
				if (!(obj instanceof SQLCriteriaColumn)) {
					throw new ClassCastException("The specified list cannot " +
						"contain elements that are not instances of SQLCriteriaColumn." +
						"  index=[ " + index + " ]" +
						", elementClass=[ " + obj.getClass().getName() + " ]");
				}
				SQLCriteriaColumn col = (SQLCriteriaColumn) obj;
				colList.add(col);
				index++;
			}
		}
		colList = Collections.unmodifiableList(colList);
		
		// Following information should be assigned synchronously.
		// NOTE:  Do not put any conditional statements from this
		//  point until all data has been assigned.
		critColumnMap.put(propName, colList);
		sqlCritWriterMap.put(propName, writer);
		
		registerCriteriaColumnClass(propName, columnClass);
	}
	
	/**
	 * Only the criteria maps and tag change; read and write mappings of the same name stay.
	 */
	public void removeCriteriaMapping(String propName) 
		throws IllegalStateException, NullPointerException
	{
		assertNotFrozen();
		if (propName == null) {
			throw new NullPointerException("The specified property name may not be null.");
		}
		
		// All parameter checking and necessary data lookups should be done prior to
		//  this synchronous block. 
		critColumnMap.remove(propName);
		sqlCritWriterMap.remove(propName);
		unregisterCriteriaColumnClass(propName);
	}
	
	/**
	 * Clears the criteria side outright, including the reverse class map's empty sets.
	 */
	public void removeCriteriaMappings() 
		throws IllegalStateException
	{
		assertNotFrozen();
		critColumnMap.clear();
		sqlCritWriterMap.clear();
		criteriaColumnClassMap.clear();
		columnClassCriteriaPropMap.clear();
	}
	
	@Override
	public String getTableName() {
		return tableName;
	}
	
	@Override
	public String getIdentityProperty() {
		return identityProp;
	}
	
	@Override
	public boolean isGenericIdentity() {
		return genericIdentity;
	}
	
	/**
	 * After freeze the field already holds an unmodifiable wrapper and is returned as is; before
	 * freeze each call makes a new read-only wrapper that still reflects later changes.
	 */
	@Override
	public Set getUserAuditProperties() {
		if (isFrozen()) {
			return userAuditPropSet;
		} else {
			return Collections.unmodifiableSet(userAuditPropSet);
		}
	}
	
	/**
	 * Returns null for a property with no read mapping, whereas the criteria getters throw
	 * instead.
	 */
	@Override
	public List getSQLReadColumns(String propName) {
		return (List) getSQLReadColumnMap().get(propName);
	}
	
	@Override
	public List getSQLWriteColumns(String propName) {
		return (List) getSQLWriteColumnMap().get(propName);
	}
	
	/**
	 * An unknown criteria property is an IllegalArgumentException rather than a null result.
	 */
	@Override
	public List getSQLCriteriaColumns(String propName) {
		List val = (List) getSQLCriteriaColumnMap().get(propName);
		if (val == null) {
			throw new IllegalArgumentException("The specified criteria" +
				" property is not recognized." +
				"  propertyName=[ " + propName + " ]");
		}
		return val;
	}
	
	@Override
	public SQLReader getSQLReader(String propName) {
		return (SQLReader) getSQLReaderMap().get(propName);
	}

	@Override
	public SQLWriter getSQLWriter(String propName) {
		return (SQLWriter) getSQLWriterMap().get(propName);
	}
	
	@Override
	public SQLWriter getSQLCriteriaWriter(String propName) 
		throws IllegalArgumentException
	{
		SQLWriter val = (SQLWriter) getSQLCriteriaWriterMap().get(propName);
		if (val == null) {
			throw new IllegalArgumentException("The specified criteria" +
				" property is not recognized." +
				"  propertyName=[ " + propName + " ]");
		}
		return val;
	}
	
	/**
	 * Live read-only view of readColumnMap's keys, reflecting later adds and removes.
	 */
	@Override
	public Set getReadProperties() {
		return readPropSet;
	}
	
	@Override
	public Set getWriteProperties() {
		return writePropSet;
	}
	
	@Override
	public Set getCriteriaProperties() {
		return critPropSet;
	}
	
	/**
	 * Same frozen and unfrozen pattern as getUserAuditProperties: frozen returns the wrapper
	 * objectFrozen stored, unfrozen wraps on every call. The other map getters below follow it
	 * too.
	 */
	@Override
	public Map getSQLReadColumnMap() {
		if (isFrozen()) {
			return readColumnMap;
		} else {
			return Collections.unmodifiableMap(readColumnMap);
		}
	}
	
	@Override
	public Map getSQLWriteColumnMap() {
		if (isFrozen()) {
			return writeColumnMap;
		} else {
			return Collections.unmodifiableMap(writeColumnMap);
		}
	}
	
	@Override
	public Map getSQLCriteriaColumnMap() {
		if (isFrozen()) {
			return critColumnMap;
		} else {
			return Collections.unmodifiableMap(critColumnMap);
		}
	}
	
	@Override
	public Map getSQLReaderMap() {
		if (isFrozen()) {
			return sqlReaderMap;
		} else {
			return Collections.unmodifiableMap(sqlReaderMap);
		}
	}
	
	@Override
	public Map getSQLWriterMap() {
		if (isFrozen()) {
			return sqlWriterMap;
		} else {
			return Collections.unmodifiableMap(sqlWriterMap);
		}
	}
	
	@Override
	public Map getSQLCriteriaWriterMap() {
		if (isFrozen()) {
			return sqlCritWriterMap;
		} else {
			return Collections.unmodifiableMap(sqlCritWriterMap);
		}
	}
	
	@Override
	public SQLQueryEngine getSQLQueryEngine() {
		return sqlQueryEngine;
	}
	
	/**
	 * Unconditional implied insert property, filed under the shared ALWAYS_IMPLIED key.
	 */
	public void addImpliedInsertProperty(String propName) 
		throws IllegalStateException, NullPointerException
	{
		addImpliedInsertProperty(ALWAYS_IMPLIED, propName);
	}
	
	/**
	 * Building the condition from condType is the only step here that the declared
	 * IllegalArgumentException can come from.
	 */
	public void addImpliedInsertProperty(int condType, String propName) 
		throws IllegalStateException, IllegalArgumentException, NullPointerException
	{
		addImpliedInsertProperty(new ImplicationCondition(condType), propName);
	}
	
	/**
	 * Condition with one prerequisite property; the prerequisite is not checked against the write
	 * properties until assertValid.
	 */
	public void addImpliedInsertProperty(String prereq, String propName) 
		throws IllegalStateException, NullPointerException
	{
		addImpliedInsertProperty(new ImplicationCondition(prereq), propName);
	}
	
	/**
	 * The first use of a condition creates a TreeSet in the temp map and puts an unmodifiable view
	 * of that same set into impliedInsertMap; later names go into the temp set and show through
	 * the view. Names stay sorted and duplicates are ignored. Neither the prerequisites nor the
	 * name are checked against the write properties here.
	 */
	public void addImpliedInsertProperty(ImplicationCondition cond, String propName) 
		throws IllegalStateException, NullPointerException
	{
		assertNotFrozen();
		
		if ((cond == null) || (propName == null)) {
			throw new NullPointerException("Neither of the specified parameters" +
				" can be null.  condition=[ " + cond + " ]" +
				", propertyName=[ " + propName + " ]");
		}
		
		// Found by compareTo in the TreeMap, so a newly built condition equal to a stored one
		// reuses its set.
		Set propSet = (Set) tempImpliedInsertMap.get(cond);
		if (propSet == null) {
			propSet = new TreeSet();
			tempImpliedInsertMap.put(cond, propSet);
			impliedInsertMap.put(cond, Collections.unmodifiableSet(propSet));
		}
		propSet.add(propName);
	}
	
	public void removeImpliedInsertProperty(String propName) 
		throws IllegalStateException, NullPointerException
	{
		removeImpliedInsertProperty(ALWAYS_IMPLIED, propName);
	}
	
	public void removeImpliedInsertProperty(int condType, String propName) 
		throws IllegalStateException, IllegalArgumentException, NullPointerException
	{
		removeImpliedInsertProperty(new ImplicationCondition(condType), propName);
	}
	
	public void removeImpliedInsertProperty(String prereq, String propName) 
		throws IllegalStateException, NullPointerException
	{
		removeImpliedInsertProperty(new ImplicationCondition(prereq), propName);
	}
	
	/**
	 * An unknown condition or name is ignored without error. Removing a condition's last name
	 * drops the condition from both maps, so no empty sets remain.
	 */
	public void removeImpliedInsertProperty(ImplicationCondition cond, String propName) 
		throws IllegalStateException, NullPointerException
	{
		assertNotFrozen();

		if ((cond == null) || (propName == null)) {
			throw new NullPointerException("Neither of the specified parameters" +
				" can be null.  condition=[ " + cond + " ]" +
				", propertyName=[ " + propName + " ]");
		}
		
		{
			Set propSet = (Set) tempImpliedInsertMap.get(cond);
			if (propSet == null) {
				return;
			}
			
			propSet.remove(propName);
			if (propSet.size() == 0) {
				tempImpliedInsertMap.remove(cond);
				impliedInsertMap.remove(cond);
			}
		}
	}
	
	/**
	 * Both maps are cleared together so no view is left without its modifiable set.
	 */
	public void removeImpliedInsertProperties() 
		throws IllegalStateException
	{
		assertNotFrozen();
		
		tempImpliedInsertMap.clear();
		impliedInsertMap.clear();
	}
	
	public void addImpliedUpdateProperty(String propName) 
		throws IllegalStateException, NullPointerException
	{
		addImpliedUpdateProperty(ALWAYS_IMPLIED, propName);
	}
	
	public void addImpliedUpdateProperty(int condType, String propName) 
		throws IllegalStateException, IllegalArgumentException, NullPointerException
	{
		addImpliedUpdateProperty(new ImplicationCondition(condType), propName);
	}
	
	public void addImpliedUpdateProperty(String prereq, String propName) 
		throws IllegalStateException, NullPointerException
	{
		addImpliedUpdateProperty(new ImplicationCondition(prereq), propName);
	}
	
	/**
	 * Mirrors addImpliedInsertProperty on the update maps: one TreeSet per condition in the temp
	 * map, with an unmodifiable view of it in impliedUpdateMap.
	 */
	public void addImpliedUpdateProperty(ImplicationCondition cond, String propName) 
		throws IllegalStateException, NullPointerException
	{
		assertNotFrozen();
		
		if ((cond == null) || (propName == null)) {
			throw new NullPointerException("Neither of the specified parameters" +
				" can be null.  condition=[ " + cond + " ]" +
				", propertyName=[ " + propName + " ]");
		}
		
		Set propSet = (Set) tempImpliedUpdateMap.get(cond);
		if (propSet == null) {
			propSet = new TreeSet();
			tempImpliedUpdateMap.put(cond, propSet);
			impliedUpdateMap.put(cond, Collections.unmodifiableSet(propSet));
		}
		propSet.add(propName);
	}
	
	public void removeImpliedUpdateProperty(String propName) 
		throws IllegalStateException, NullPointerException
	{
		removeImpliedUpdateProperty(ALWAYS_IMPLIED, propName);
	}
	
	public void removeImpliedUpdateProperty(int condType, String propName) 
		throws IllegalStateException, IllegalArgumentException, NullPointerException
	{
		removeImpliedUpdateProperty(new ImplicationCondition(condType), propName);
	}
	
	public void removeImpliedUpdateProperty(String prereq, String propName) 
		throws IllegalStateException, NullPointerException
	{
		removeImpliedUpdateProperty(new ImplicationCondition(prereq), propName);
	}
	
	/**
	 * Mirrors removeImpliedInsertProperty: ignored when unknown, and the condition is dropped from
	 * both maps once its set is empty.
	 */
	public void removeImpliedUpdateProperty(ImplicationCondition cond, String propName) 
		throws IllegalStateException, NullPointerException
	{
		assertNotFrozen();

		if ((cond == null) || (propName == null)) {
			throw new NullPointerException("Neither of the specified parameters" +
				" can be null.  condition=[ " + cond + " ]" +
				", propertyName=[ " + propName + " ]");
		}
		
		{
			Set propSet = (Set) tempImpliedUpdateMap.get(cond);
			if (propSet == null) {
				return;
			}
			
			propSet.remove(propName);
			if (propSet.size() == 0) {
				tempImpliedUpdateMap.remove(cond);
				impliedUpdateMap.remove(cond);
			}
		}
	}
	
	public void removeImpliedUpdateProperties() 
		throws IllegalStateException
	{
		assertNotFrozen();
		
		tempImpliedUpdateMap.clear();
		impliedUpdateMap.clear();
	}
	
	/**
	 * Keys are ordered by the conditions' natural order; values are read-only sets of property
	 * names in sorted order.
	 */
	@Override
	public SortedMap getImpliedInsertMap() {
		if (isFrozen()) {
			return impliedInsertMap;
		} else { 
			return Collections.unmodifiableSortedMap(impliedInsertMap);
		}
	}
	
	@Override
	public SortedMap getImpliedUpdateMap() {
		if (isFrozen()) {
			return impliedUpdateMap;
		} else { 
			return Collections.unmodifiableSortedMap(impliedUpdateMap);
		}
	}
	
	/**
	 * The name is not checked here; assertValid rejects restricted names that are not write
	 * properties, and the set ignores duplicates.
	 */
	public void addRestrictedInsertProperty(String propName) 
		throws IllegalStateException, NullPointerException
	{
		assertNotFrozen();
		
		if (propName == null) {
			throw new NullPointerException("The specified property name cannot be null.");
		}
		
		restrictedInsertSet.add(propName);
	}

	/**
	 * Removing a name that is not in the set is a no-op.
	 */
	public void removeRestrictedInsertProperty(String propName) {

		assertNotFrozen();
		
		if (propName == null) {
			throw new NullPointerException("The specified property name cannot be null.");
		}
		
		restrictedInsertSet.remove(propName);
	}
	
	public void removeRestrictedInsertProperties() 
		throws IllegalStateException
	{
		assertNotFrozen();
		
		restrictedInsertSet.clear();
	}
	
	/**
	 * Same rules as addRestrictedInsertProperty, for updates.
	 */
	public void addRestrictedUpdateProperty(String propName) 
		throws IllegalStateException, NullPointerException
	{
		assertNotFrozen();
		
		if (propName == null) {
			throw new NullPointerException("The specified property name cannot be null.");
		}
		
		restrictedUpdateSet.add(propName);
	}
	
	public void removeRestrictedUpdateProperty(String propName) {

		assertNotFrozen();
		
		if (propName == null) {
			throw new NullPointerException("The specified property name cannot be null.");
		}
		
		restrictedUpdateSet.remove(propName);
	}
	
	public void removeRestrictedUpdateProperties() 
		throws IllegalStateException
	{
		assertNotFrozen();
		
		restrictedUpdateSet.clear();
	}
	
	@Override
	public Set getRestrictedInsertProperties() {
		if (isFrozen()) {
			return restrictedInsertSet;
		} else {
			return Collections.unmodifiableSet(restrictedInsertSet);
		}
	}
	
	@Override
	public Set getRestrictedUpdateProperties() {
		if (isFrozen()) {
			return restrictedUpdateSet;
		} else {
			return Collections.unmodifiableSet(restrictedUpdateSet);
		}
	}
	
	@Override
	public Map getReadColumnClasses() {
		if (isFrozen()) {
			return readColumnClassMap;
		} else {
			return Collections.unmodifiableMap(readColumnClassMap);
		}
	}

	/**
	 * Frozen: objectFrozen gave an empty set to each class in
	 * SQLColumnClass.getProvider().getValueSet() that had none, so those classes return an empty
	 * set and only a class outside that value set returns null. Unfrozen: a class with no entry
	 * returns Collections.EMPTY_SET.
	 */
	@Override
	public Set getReadProperties(SQLColumnClass columnClass) {
		if (isFrozen()) {
			return (Set) columnClassReadPropMap.get(columnClass);
		} else {
			Set source = (Set) columnClassReadPropMap.get(columnClass);
			return ((source == null) ? Collections.EMPTY_SET :
				Collections.unmodifiableSet(source)); 
		}
	}
	
	@Override
	public Map getWriteColumnClasses() {
		if (isFrozen()) {
			return writeColumnClassMap;
		} else {
			return Collections.unmodifiableMap(writeColumnClassMap);
		}
	}

	@Override
	public Set getWriteProperties(SQLColumnClass columnClass) {
		if (isFrozen()) {
			return (Set) columnClassWritePropMap.get(columnClass);
		} else {
			Set source = (Set) columnClassWritePropMap.get(columnClass);
			return ((source == null) ? Collections.EMPTY_SET :
				Collections.unmodifiableSet(source)); 
		}
	}
	
	@Override
	public Map getCriteriaColumnClasses() {
		if (isFrozen()) {
			return criteriaColumnClassMap;
		} else {
			return Collections.unmodifiableMap(criteriaColumnClassMap);
		}
	}
	
	@Override
	public Set getCriteriaProperties(SQLColumnClass columnClass) {
		if (isFrozen()) {
			return (Set) columnClassCriteriaPropMap.get(columnClass);
		} else {
			Set source = (Set) columnClassCriteriaPropMap.get(columnClass);
			return ((source == null) ? Collections.EMPTY_SET :
				Collections.unmodifiableSet(source)); 
		}
	}
	
	@Override
	public String toString() {
		return getTableName();
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure with IllegalStateException;
	 * messages list the offending names sorted through a TreeSet. Example: restricted inserts
	 * {"a","x"} with write properties {"a","b"} fail with unrecognizedCount 1 and unrecognizedSet
	 * [x].
	 */
	@Override
	protected void assertValid() 
		throws IllegalStateException
	{
		super.assertValid();
		
		// See if any of the restricted 'insert' properties do not refer to
		//  known 'write' properties.
		{
			Set propList = getWriteProperties();
			if (!propList.containsAll(restrictedInsertSet)) {
				Set set = new TreeSet(restrictedInsertSet);
				set.removeAll(propList);
				throw new IllegalStateException("At least one of the restricted insert" +
					" properties is not recognized as a write property for this instance." +
					"  unrecognizedCount=[ " + set.size() + " ]" +
					", unrecognizedSet=[ " + set + " ]");
			}
			
			if (!propList.containsAll(restrictedUpdateSet)) {
				Set set = new TreeSet(restrictedUpdateSet);
				set.removeAll(propList);
				throw new IllegalStateException("At least one of the restricted update" +
					" properties is not recognized as a write property for this instance." +
					"  unrecognizedCount=[ " + set.size() + " ]" +
					", unrecognizedSet=[ " + set + " ]");
			}
		}
		
		// Make sure that the identity property is a valid 'write' property.
		{
			// Rechecks the identity, since removeWriteMapping and removeWriteMappings leave
			// identityProp set.
			String prop = getIdentityProperty();
			if ((prop != null) && !getWriteProperties().contains(prop)) {
				throw new IllegalStateException("The specified identity property is" +
					" not a write property of this instance." +
					"  identityProp=[ " + prop + " ]");
			}
			
			if ((prop == null) && isGenericIdentity()) {
				throw new IllegalStateException("No identity property is configured, but " +
					"it flag indicating a generic identity property has been set.");
			}
		}
	
		// Make sure that all insert implication conditions reference only valid
		//  'write' properties.
		{
			// Iterates the views in impliedInsertMap; for each condition both its prerequisites
			// and its implied names must be write properties.
			Iterator iter = impliedInsertMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				ImplicationCondition cond = (ImplicationCondition) entry.getKey();
				Set propList = (Set) entry.getValue();
				
				if (!getWriteProperties().containsAll(cond.getPrerequisites())) {
					Set set = new TreeSet(cond.getPrerequisites());
					set.removeAll(getWriteProperties());
					throw new IllegalStateException("At least one of the prerequisite " +
						"properties for an insert implication condition is not recognized " +
						"as a write property.  unrecognizedCount=[ " + set.size() + " ]" +
						", unrecognizedSet=[ " + set + " ]");
				}
				
				if (!getWriteProperties().containsAll(propList)) {
					Set set = new TreeSet(propList);
					set.removeAll(getWriteProperties());
					throw new IllegalStateException("At least one of the implied insert " +
						"properties is not recognized as a write property.  unrecognizedCount=[ " + set.size() + " ]" +
						", unrecognizedSet=[ " + set + " ]");
				}
			}
		}

		// Make sure that all update implication conditions reference only valid
		//  'write' properties.
		{
			Iterator iter = impliedUpdateMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				ImplicationCondition cond = (ImplicationCondition) entry.getKey();
				Set propList = (Set) entry.getValue();
				
				if (!getWriteProperties().containsAll(cond.getPrerequisites())) {
					Set set = new TreeSet(cond.getPrerequisites());
					set.removeAll(getWriteProperties());
					throw new IllegalStateException("At least one of the prerequisite " +
						"properties for an update implication condition is not recognized " +
						"as a write property.  unrecognizedCount=[ " + set.size() + " ]" +
						", unrecognizedSet=[ " + set + " ]");
				}
				
				if (!getWriteProperties().containsAll(propList)) {
					Set set = new TreeSet(propList);
					set.removeAll(getWriteProperties());
					throw new IllegalStateException("At least one of the implied update " +
						"properties is not recognized as a write property.  unrecognizedCount=[ " + set.size() + " ]" +
						", unrecognizedSet=[ " + set + " ]");
				}
			}
		}
		
		// Validate read column classes
		{
			// Null-class entries are skipped. A multiplicity of zero or less sets no limit;
			// otherwise the set's size may not exceed it. With a read multiplicity of 1 and two
			// properties tagged with that class, the check fails with count 2.
			Iterator iter = columnClassReadPropMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				SQLColumnClass colClass = (SQLColumnClass) entry.getKey();
				Set propList = (Set) entry.getValue();
				if (colClass == null) {
					continue;
				}
				int maxPropCount = colClass.getReadMultiplicity();
				if ((propList != null) && (maxPropCount > 0) && (propList.size() > maxPropCount)) {
					throw new IllegalStateException("The number of read properties assigned " +
						"to the column class is greater than is allowed.  columnClass=[ " +
						colClass + " ]" + 
						", properties=[ " + propList + " ]" +
						", maxAllowed=[ " + maxPropCount + " ]" +
						", count=[ " + propList.size() + " ]");
				}
			}
		}
		
		// Validate write column classes
		{
			// Same rule using getWriteMultiplicity.
			Iterator iter = columnClassWritePropMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				SQLColumnClass colClass = (SQLColumnClass) entry.getKey();
				Set propList = (Set) entry.getValue();
				if (colClass == null) {
					continue;
				}
				int maxPropCount = colClass.getWriteMultiplicity();
				if ((propList != null) && (maxPropCount > 0) && (propList.size() > maxPropCount)) {
					throw new IllegalStateException("The number of write properties assigned " +
						"to the column class is greater than is allowed.  columnClass=[ " +
						colClass + " ]" + 
						", properties=[ " + propList + " ]" +
						", maxAllowed=[ " + maxPropCount + " ]" +
						", count=[ " + propList.size() + " ]");
				}
			}
		}

		// Validate criteria column classes
		{
			// Same rule using getCriteriaMultiplicity.
			Iterator iter = columnClassCriteriaPropMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				SQLColumnClass colClass = (SQLColumnClass) entry.getKey();
				Set propList = (Set) entry.getValue();
				if (colClass == null) {
					continue;
				}
				int maxPropCount = colClass.getCriteriaMultiplicity();
				if ((propList != null) && (maxPropCount > 0) && (propList.size() > maxPropCount)) {
					throw new IllegalStateException("The number of criteria properties assigned " +
						"to the column class is greater than is allowed.  columnClass=[ " +
						colClass + " ]" + 
						", properties=[ " + propList + " ]" +
						", maxAllowed=[ " + maxPropCount + " ]" +
						", count=[ " + propList.size() + " ]");
				}
			}
		}
	}
	
	/**
	 * Builds every replacement into locals inside try and assigns them in finally only when
	 * success is true. An exception, such as one from the column-class provider, therefore leaves
	 * all fields and handledFreeze unchanged, and a later call can try again.
	 */
	@Override
	protected void objectFrozen() {
		if (!handledFreeze) {
			
			// These are the data structures that will be assigned to mapped instance
			//  variables at the end of this method (but only if everything succeeds).
			Map read, write, crit, readCols, writeCols, critCols;
			SortedMap impliedInsert, impliedUpdate;
			Set restrictedInsert, restrictedUpdate;
			Map readColClasses, writeColClasses, critColClasses, readClassProps, writeClassProps, critClassProps;
			read = write = crit = readCols = writeCols = critCols = null;
			impliedInsert = impliedUpdate = null;
			restrictedInsert = restrictedUpdate = null;
			readColClasses = writeColClasses = critColClasses = readClassProps = writeClassProps = critClassProps = null;
			
			boolean success = false;
			try {
				// Wrappers share the underlying maps, so the lists and sets already stored stay
				// the same objects.
				read = Collections.unmodifiableMap(sqlReaderMap);
				write = Collections.unmodifiableMap(sqlWriterMap);
				crit = Collections.unmodifiableMap(sqlCritWriterMap);
				readCols = Collections.unmodifiableMap(readColumnMap);
				writeCols = Collections.unmodifiableMap(writeColumnMap);
				critCols = Collections.unmodifiableMap(critColumnMap);
				impliedInsert = Collections.unmodifiableSortedMap(impliedInsertMap);
				impliedUpdate = Collections.unmodifiableSortedMap(impliedUpdateMap);
				restrictedInsert = Collections.unmodifiableSet(restrictedInsertSet);
				restrictedUpdate = Collections.unmodifiableSet(restrictedUpdateSet);
				readColClasses = Collections.unmodifiableMap(readColumnClassMap);
				writeColClasses = Collections.unmodifiableMap(writeColumnClassMap);
				critColClasses = Collections.unmodifiableMap(criteriaColumnClassMap);
				
				//  Initially set these map attributes to be backed by a copy of the internal
				//    map; later on an unmodifiable version will be assigned to the actual instance
				//    variable.
				readClassProps = new HashMap();
				writeClassProps = new HashMap();
				critClassProps = new HashMap();
				// The reverse maps are copied into new HashMaps so their values can be replaced
				// with unmodifiable sets without touching the originals; the sets themselves are
				// shared, not copied.
				readClassProps.putAll(columnClassReadPropMap);
				writeClassProps.putAll(columnClassWritePropMap);
				critClassProps.putAll(columnClassCriteriaPropMap);
				
				// Convert all the set objects to unmodifiable sets.
				{
					Iterator iter = readClassProps.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry entry = (Map.Entry) iter.next();
						SQLColumnClass colClass = (SQLColumnClass) entry.getKey();
						Set set = (Set) entry.getValue();
						// setValue on a HashMap entry during iteration is allowed because it does
						// not change the map's structure.
						entry.setValue(Collections.unmodifiableSet(set));
					}
				}
				{
					Iterator iter = writeClassProps.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry entry = (Map.Entry) iter.next();
						SQLColumnClass colClass = (SQLColumnClass) entry.getKey();
						Set set = (Set) entry.getValue();
						entry.setValue(Collections.unmodifiableSet(set));
					}
				}
				{
					Iterator iter = critClassProps.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry entry = (Map.Entry) iter.next();
						SQLColumnClass colClass = (SQLColumnClass) entry.getKey();
						Set set = (Set) entry.getValue();
						entry.setValue(Collections.unmodifiableSet(set));
					}
				}
				
				// Add an empty property set for every column class that has no
				//  properties assigned.
				{
					// Pads each reverse map with Collections.EMPTY_SET for every provider class
					// that has no entry. temp is reused, but each addAll refills it with the whole
					// value set before removeAll, so leftovers from the previous block do not
					// matter. Example: classes {X,Y} with read entries only for X give temp {Y},
					// and Y gets an empty set.
					Set temp = new HashSet();
					
					temp.addAll(SQLColumnClass.getProvider().getValueSet());
					temp.removeAll(readClassProps.keySet());
					{
						Iterator iter = temp.iterator();
						while (iter.hasNext()) {
							readClassProps.put(iter.next(), Collections.EMPTY_SET);
						}
					}
					
					temp.addAll(SQLColumnClass.getProvider().getValueSet());
					temp.removeAll(writeClassProps.keySet());
					{
						Iterator iter = temp.iterator();
						while (iter.hasNext()) {
							writeClassProps.put(iter.next(), Collections.EMPTY_SET);
						}
					}
					
					temp.addAll(SQLColumnClass.getProvider().getValueSet());
					temp.removeAll(critClassProps.keySet());
					{
						Iterator iter = temp.iterator();
						while (iter.hasNext()) {
							critClassProps.put(iter.next(), Collections.EMPTY_SET);
						}
					}
				}
				
				// Wrapped last, after padding, so the stored maps take no further entries.
				readClassProps = Collections.unmodifiableMap(readClassProps);
				writeClassProps = Collections.unmodifiableMap(writeClassProps);
				critClassProps = Collections.unmodifiableMap(critClassProps);
				
				success = true;
			} finally {
				if (success) {
					readColumnMap = readCols;
					writeColumnMap = writeCols;
					critColumnMap = critCols;
					sqlReaderMap = read;
					sqlWriterMap = write;
					sqlCritWriterMap = crit;
					impliedInsertMap = impliedInsert;
					impliedUpdateMap = impliedUpdate;
					// The temp maps are no longer needed, since every method that used them starts
					// with assertNotFrozen.
					tempImpliedInsertMap = null;
					tempImpliedUpdateMap = null;
					restrictedInsertSet = restrictedInsert;
					restrictedUpdateSet = restrictedUpdate;
					// Wrapped here directly because it is the one collection not staged in a local
					// above.
					userAuditPropSet = Collections.unmodifiableSet(userAuditPropSet);
					readColumnClassMap = readColClasses;
					writeColumnClassMap = writeColClasses;
					criteriaColumnClassMap = critColClasses;
					columnClassReadPropMap = readClassProps;
					columnClassWritePropMap = writeClassProps;
					columnClassCriteriaPropMap = critClassProps;
					
					handledFreeze = true; 
				}
			}
		}
	}
	
	/**
	 * Casts the base class's view proxy to SQLTable; the query engine hands out this view.
	 */
	public SQLTable getView() {
		return (SQLTable) getViewProxy();
	}

	/**
	 * Engine tied to this table; its getSQLTable returns getView() rather than the table itself.
	 */
	private class InternalQueryEngine extends AbstractSQLQueryEngine {
		public InternalQueryEngine() {
			super();
		}
		
		@Override
		public SQLTable getSQLTable() {
			return SimpleSQLTable.this.getView();
		}
	}
}
