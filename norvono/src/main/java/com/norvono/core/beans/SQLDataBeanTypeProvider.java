package com.norvono.core.beans;

import com.norvono.core.CoreUtilities;
import com.norvono.core.beans.spi.AbstractDynamicBeanTypeProvider;
import com.norvono.core.beans.spi.DynamicBeanTypeProvider;
import com.norvono.core.beans.spi.DynamicBeanTypeProviderSupport;
import com.norvono.core.reflect.ConstructorCall;
import com.norvono.core.reflect.ReflectionUtilities;
import com.norvono.core.spi.AbstractServiceProvider;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ProviderInitializationException;
import com.norvono.core.sql.SQLTable;
import com.norvono.core.sql.SQLTableFactory;
import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.SQLUtilities;
import com.norvono.core.sql.SQLWriteColumn;
import com.norvono.core.sql.SimpleSQLTextFragment;
import com.norvono.core.sql.SimpleSQLWriteColumn;
import com.norvono.core.sql.metadata.SQLColumnMetaData;
import com.norvono.core.sql.metadata.SQLColumnScheme;
import com.norvono.core.sql.metadata.SQLMetaDataFactory;
import com.norvono.core.sql.metadata.SQLTableMetaData;
import com.norvono.core.sql.reader.SQLBigDecimalReader;
import com.norvono.core.sql.reader.SQLBooleanIntegerReader;
import com.norvono.core.sql.reader.SQLBooleanReader;
import com.norvono.core.sql.reader.SQLBooleanStringReader;
import com.norvono.core.sql.reader.SQLByteReader;
import com.norvono.core.sql.reader.SQLDateReader;
import com.norvono.core.sql.reader.SQLDoubleReader;
import com.norvono.core.sql.reader.SQLFloatReader;
import com.norvono.core.sql.reader.SQLIntegerReader;
import com.norvono.core.sql.reader.SQLLargeStringReader;
import com.norvono.core.sql.reader.SQLLongReader;
import com.norvono.core.sql.reader.SQLReader;
import com.norvono.core.sql.reader.SQLShortReader;
import com.norvono.core.sql.reader.SQLStringReader;
import com.norvono.core.sql.reader.SQLTimeReader;
import com.norvono.core.sql.reader.SQLTimestampReader;
import com.norvono.core.sql.writer.SQLBigDecimalWriter;
import com.norvono.core.sql.writer.SQLBooleanIntegerWriter;
import com.norvono.core.sql.writer.SQLBooleanStringWriter;
import com.norvono.core.sql.writer.SQLBooleanWriter;
import com.norvono.core.sql.writer.SQLByteWriter;
import com.norvono.core.sql.writer.SQLDateWriter;
import com.norvono.core.sql.writer.SQLDoubleWriter;
import com.norvono.core.sql.writer.SQLFloatWriter;
import com.norvono.core.sql.writer.SQLIntegerWriter;
import com.norvono.core.sql.writer.SQLLargeStringWriter;
import com.norvono.core.sql.writer.SQLLongWriter;
import com.norvono.core.sql.writer.SQLShortWriter;
import com.norvono.core.sql.writer.SQLStringWriter;
import com.norvono.core.sql.writer.SQLTimeWriter;
import com.norvono.core.sql.writer.SQLTimestampWriter;
import com.norvono.core.sql.writer.SQLWriter;
import com.norvono.core.time.TimeOfDay;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Defines a provider that attempts to load bean data type definitions from
 * SQL data for a table representing a database.
 *
 *
 */
public class SQLDataBeanTypeProvider
	extends AbstractDynamicBeanTypeProvider
	implements DynamicBeanTypeProvider
{
	/**
	 * The property for use in the {@link #initialize(Properties)}
	 * method that determines whether the bean property names should be
	 * adjusted to conform to Java bean naming conventions.
	 * <P>
	 * The property value should be the string representation of a
	 * boolean value suitable for passing to
	 * {@link java.lang.Boolean#valueOf(String)}.
	 */
	public static final String CONFORM_PROPERTY_NAMES_KEY =
		"conform-prop-names";

	/**
	 * The substitute key base for the name of the table meta data that will
	 * be used to generate the bean type definition.  This is the key to
	 * retrieve a substitute string from the processed name that is passed
	 * to the {@link #doLoadType(DynamicBeanType.Definer,ProcessedName)}
	 * method.
	 *
	 * @see ProcessedName
	 * @see ProcessedName#getSubstitute(String)
	 */
	public static final String TABLE_META_SUBSTITUTE_KEY_BASE =
		"table-meta";

	/**
	 * The substitute key base for the name of the table that will
	 * be used to generate the bean type definition.  This is the key to
	 * retrieve a substitute string from the processed name that is passed
	 * to the {@link #doLoadType(DynamicBeanType.Definer,ProcessedName)}
	 * method.
	 *
	 * @see ProcessedName
	 * @see ProcessedName#getSubstitute(String)
	 */
	public static final String TABLE_SUBSTITUTE_KEY_BASE =
		"table";

	/**
	 * Insertion order is kept, so the table metadata key is always reported before the table key.
	 */
	private static final Set SUBSTITUTE_KEY_SET;

	static
	{
		Set tempKeySet = null;

		try
		{
			tempKeySet =
				new LinkedHashSet();

			tempKeySet.add(TABLE_META_SUBSTITUTE_KEY_BASE);
			tempKeySet.add(TABLE_SUBSTITUTE_KEY_BASE);
		}
		finally
		{
			// Runs in finally so the field is assigned on every path, as a static final must be.
			// If an add threw, the exception still propagates after the assignment and class
			// initialization fails.
			SUBSTITUTE_KEY_SET =
				Collections.unmodifiableSet(tempKeySet);
		}
	}

	/**
	 * Keyed by SQLUtilities.getSQLTypeKey of a java.sql.Types code. Values may be primitive;
	 * getDefaultType promotes them to wrappers for nullable columns. SQL types not listed here map
	 * to Object.class.
	 */
	private static final Map DEFAULT_TYPE_MAP;

	/**
	 * Keyed by the exact reader class. The lookup uses getClass() on the reader, so a subclass of
	 * a listed reader finds no entry.
	 */
	private static final Map READER_TYPE_MAP;

	/**
	 * Keyed by the exact writer class, with the same exact-match rule as the reader map.
	 */
	private static final Map WRITER_TYPE_MAP;

	static
	{
		Map tempTypeMap = null;
		Map tempReaderTypeMap = null;
		Map tempWriterTypeMap = null;

		try
		{
			tempTypeMap =
				new HashMap();
			tempReaderTypeMap =
				new HashMap();
			tempWriterTypeMap =
				new HashMap();

			tempTypeMap.put(
				SQLUtilities.getSQLTypeKey(Types.BIGINT),
				Long.TYPE);
			tempTypeMap.put(SQLUtilities.getSQLTypeKey(Types.BINARY),
				Object.class);
			tempTypeMap.put(
				SQLUtilities.getSQLTypeKey(Types.BIT),
				Boolean.TYPE);
			tempTypeMap.put(
				SQLUtilities.getSQLTypeKey(Types.BLOB),
				Object.class);
			tempTypeMap.put(
				SQLUtilities.getSQLTypeKey(Types.BOOLEAN),
				Boolean.TYPE);
			tempTypeMap.put(
				SQLUtilities.getSQLTypeKey(Types.CHAR),
				Character.TYPE);
			tempTypeMap.put(
				SQLUtilities.getSQLTypeKey(Types.CLOB),
				String.class);
			tempTypeMap.put(
				SQLUtilities.getSQLTypeKey(Types.DATE),
				java.sql.Date.class);
			tempTypeMap.put(
				SQLUtilities.getSQLTypeKey(Types.DECIMAL),
				BigDecimal.class);
			tempTypeMap.put(
				SQLUtilities.getSQLTypeKey(Types.DOUBLE),
				Double.TYPE);
			tempTypeMap.put(
				SQLUtilities.getSQLTypeKey(Types.FLOAT),
				Double.TYPE);
			tempTypeMap.put(
				SQLUtilities.getSQLTypeKey(Types.INTEGER),
				Integer.TYPE);
			tempTypeMap.put(SQLUtilities.getSQLTypeKey(Types.JAVA_OBJECT),
				Object.class);
			tempTypeMap.put(SQLUtilities.getSQLTypeKey(Types.LONGVARBINARY),
				Object.class);
			tempTypeMap.put(
				SQLUtilities.getSQLTypeKey(Types.LONGVARCHAR),
				String.class);
			tempTypeMap.put(
				SQLUtilities.getSQLTypeKey(Types.NUMERIC),
				BigDecimal.class);
			tempTypeMap.put(
				SQLUtilities.getSQLTypeKey(Types.OTHER),
				Object.class);
			tempTypeMap.put(
				SQLUtilities.getSQLTypeKey(Types.REAL),
				Float.TYPE);
			// SMALLINT maps to int rather than short, and TINYINT (below) maps to short. A bean
			// property can therefore hold a wider range than the column accepts.
			tempTypeMap.put(
				SQLUtilities.getSQLTypeKey(Types.SMALLINT),
				Integer.TYPE);
			tempTypeMap.put(
				SQLUtilities.getSQLTypeKey(Types.TIME),
				TimeOfDay.class);
			tempTypeMap.put(
				SQLUtilities.getSQLTypeKey(Types.TIMESTAMP),
				java.util.Date.class);
			tempTypeMap.put(
				SQLUtilities.getSQLTypeKey(Types.TINYINT),
				Short.TYPE);
			tempTypeMap.put(SQLUtilities.getSQLTypeKey(Types.VARBINARY),
				Object.class);
			tempTypeMap.put(
				SQLUtilities.getSQLTypeKey(Types.VARCHAR),
				String.class);

			tempReaderTypeMap.put(
				SQLBigDecimalReader.class,
				BigDecimal.class);
			tempReaderTypeMap.put(
				SQLBooleanIntegerReader.class,
				Boolean.TYPE);
			tempReaderTypeMap.put(
				SQLBooleanReader.class,
				Boolean.TYPE);
			tempReaderTypeMap.put(
				SQLBooleanStringReader.class,
				Boolean.TYPE);
			tempReaderTypeMap.put(
				SQLByteReader.class,
				Byte.TYPE);
			tempReaderTypeMap.put(
				SQLDateReader.class,
				java.sql.Date.class);
			tempReaderTypeMap.put(
				SQLDoubleReader.class,
				Double.TYPE);
			tempReaderTypeMap.put(
				SQLFloatReader.class,
				Float.TYPE);
			tempReaderTypeMap.put(
				SQLIntegerReader.class,
				Integer.TYPE);
			tempReaderTypeMap.put(
				SQLLargeStringReader.class,
				String.class);
			tempReaderTypeMap.put(
				SQLLongReader.class,
				Long.TYPE);
			tempReaderTypeMap.put(
				SQLShortReader.class,
				Short.TYPE);
			tempReaderTypeMap.put(
				SQLStringReader.class,
				String.class);
			tempReaderTypeMap.put(
				SQLTimeReader.class,
				TimeOfDay.class);
			tempReaderTypeMap.put(
				SQLTimestampReader.class,
				java.util.Date.class);

			tempWriterTypeMap.put(
				SQLBigDecimalWriter.class,
				BigDecimal.class);
			tempWriterTypeMap.put(
				SQLBooleanIntegerWriter.class,
				Boolean.TYPE);
			tempWriterTypeMap.put(
				SQLBooleanStringWriter.class,
				Boolean.TYPE);
			tempWriterTypeMap.put(
				SQLBooleanWriter.class,
				Boolean.TYPE);
			tempWriterTypeMap.put(
				SQLByteWriter.class,
				Byte.TYPE);
			tempWriterTypeMap.put(
				SQLDateWriter.class,
				java.sql.Date.class);
			tempWriterTypeMap.put(
				SQLDoubleWriter.class,
				Double.TYPE);
			tempWriterTypeMap.put(
				SQLFloatWriter.class,
				Float.TYPE);
			tempWriterTypeMap.put(
				SQLIntegerWriter.class,
				Integer.TYPE);
			tempWriterTypeMap.put(
				SQLLargeStringWriter.class,
				String.class);
			tempWriterTypeMap.put(
				SQLLongWriter.class,
				Long.TYPE);
			tempWriterTypeMap.put(
				SQLShortWriter.class,
				Short.TYPE);
			tempWriterTypeMap.put(
				SQLStringWriter.class,
				String.class);
			tempWriterTypeMap.put(
				SQLTimeWriter.class,
				TimeOfDay.class);
			tempWriterTypeMap.put(
				SQLTimestampWriter.class,
				java.util.Date.class);
		}
		finally
		{
			DEFAULT_TYPE_MAP =
				Collections.unmodifiableMap(tempTypeMap);
			READER_TYPE_MAP =
				Collections.unmodifiableMap(tempReaderTypeMap);
			WRITER_TYPE_MAP =
				Collections.unmodifiableMap(tempWriterTypeMap);
		}
	}

	private static final Logger LOGGER =
		CoreUtilities.getLogger(SQLDataBeanTypeProvider.class);

	/**
	 * False unless configuration turns it on. It can only change before initialization completes.
	 */
	private boolean conformPropNames =
		false;

	private DynamicBeanTypeProviderSupport support =
		new DynamicBeanTypeProviderSupport();

	/**
	 * Creates an empty instance.
	 */
	public SQLDataBeanTypeProvider()
	{
		super(false);
	}

	/**
	 * Retrieves the substitute keys supported by the name support
	 * of an instance of this class by default without any special
	 * initialization.
	 */
	public static Set getDefaultNamedSupportSubstituteSet()
	{
		return SUBSTITUTE_KEY_SET;
	}

	/**
	 * Retrieves the substitute key set for the default configuration of
	 * the name support.  This implementation returns
	 * {@link #getDefaultNamedSupportSubstituteSet} to retrieve the substitute
	 * key set supported by default, although it will be possible in some
	 * subclasses to alter the program code implementation to contradict
	 * this requirement.
	 *
	 * @see #getDefaultNamedSupportSubstituteSet
	 */
	protected Set getNamedSupportSubstituteSet()
	{
		return getDefaultNamedSupportSubstituteSet();
	}

	/**
	 * Determines whether a column name is adjusted into a Java bean property
	 * name to conform to Java bean naming conventions.
	 */
	protected boolean isConformingPropertyNames()
	{
		return conformPropNames;
	}

	/**
	 * Throws IllegalStateException once the provider is initialized. It is only effective from
	 * doInitialize, which runs before markInitialized.
	 */
	protected void setConformingPropertyNames(boolean conform)
		throws IllegalStateException
	{
		assertNotInitialized();

		conformPropNames =
			conform;
	}

	/**
	 * A null parameter means default settings. Any parse or initialization failure, including a
	 * ProviderInitializationException, is wrapped in a new ProviderInitializationException that
	 * carries the parameter text.
	 */
	protected void doInitialize(String initParameter)
		throws ProviderInitializationException
	{
		if (initParameter == null)
		{
			doInitialize((Properties)null);

			return;
		}

		try
		{
			Properties initProperties =
				AbstractServiceProvider.parseConfiguration(
					initParameter,
					true);

			doInitialize(initProperties);
		}
		catch (Exception ex)
		{
			throw new ProviderInitializationException(
				"Failed to initialize.  initParameter=[ "
				+ initParameter + " ]",
				ex);
		}
	}

	/**
	 * Initializes the provider.  This method is equivalent to the
	 * {@link AbstractServiceProvider#initialize} method where the specified
	 * configuration has been fully parsed into a {@link Properties} instance
	 * prior to being passed to this method as the parameter.
	 * <P>
	 * Refer to {@link #CONFORM_PROPERTY_NAMES_KEY} for a property value
	 * that may be accepted by this implementation.
	 *
	 * @throws IllegalStateException if the provider was already initialized
	 * prior to invoking this method.
	 * @throws ProviderInitializationException if some other error occurred
	 * that prevents the provider from initializing.
	 */
	public void initialize(Properties configuration)
		throws IllegalStateException, ProviderInitializationException
	{
		// The check, the initialization and the marking happen under one lock, so two concurrent
		// callers cannot both initialize. If doInitialize throws, the provider is not marked and
		// stays uninitialized.
		synchronized (monitor)
		{
			assertNotInitialized();

			doInitialize(configuration);

			markInitialized();
		}
	}

	protected void doInitialize(Properties initProps)
		throws ProviderInitializationException
	{
		if (LOGGER.isLoggable(Level.FINEST))
		{
			LOGGER.finest(
				"INITIALIZING WITH: "
				+ initProps);
		}

		// Null properties give default name support, non-conforming names, and a support object
		// initialized with null.
		if (initProps == null)
		{
			initializeNameSupport(null);

			setConformingPropertyNames(false);

			support.initialize(initProps);

			LOGGER.fine("Initialized with default settings.");

			return;
		}

		try
		{
			// Name support and the explicit per-type settings are initialized before the conform
			// flag is read. A failure in either leaves the flag unchanged.
			initializeNameSupport(initProps);

			support.initialize(initProps);

			String conformPropNamesText =
				initProps.getProperty(CONFORM_PROPERTY_NAMES_KEY);

			boolean conformPropNamesBoolean =
				false;

			// A missing key means false. Boolean.valueOf accepts "true" in any case and treats
			// every other text as false.
			if (conformPropNamesText != null)
			{
				conformPropNamesBoolean =
					Boolean.valueOf(conformPropNamesText).booleanValue();
			}

			setConformingPropertyNames(conformPropNamesBoolean);
		}
		catch (ProviderInitializationException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new ProviderInitializationException(
				"Failed to initialize.",
				ex);
		}
	}

	protected boolean doLoadType(
		DynamicBeanType.Definer definer, ProcessedName processedNames)
		throws ProviderImplementationException
	{
		String typeName =
			definer.getTypeName();

		LOGGER.fine("Attempting to load bean type: " + typeName);

		TypeInfo typeInfo =
			getTypeInfo(typeName, processedNames);

		// Without table metadata for the substitute name, the definer is left untouched and false
		// is returned.
		if (typeInfo == null)
		{
			return false;
		}

		typeInfo.defineType(
			definer);

		return true;
	}

	/**
	 * Returns null when no table metadata is found under the table-meta substitute. The table
	 * substitute is optional. Without it, writability falls back to table-wide metadata, and the
	 * type comes from explicit settings or column metadata only.
	 */
	public TypeInfo getTypeInfo(
		String typeName,
		ProcessedName processedNames)
		throws ProviderImplementationException
	{
		LOGGER.fine(
			"Attempting to load bean type: typeName=[ "
			+ typeName + " ], processedName=[ " + processedNames + " ]");

		String tableMetaName =
			processedNames.getSubstitute(TABLE_META_SUBSTITUTE_KEY_BASE);

		String tableName =
			processedNames.getSubstitute(TABLE_SUBSTITUTE_KEY_BASE);

		SQLTableMetaData tableMeta =
			SQLMetaDataFactory.getTable(tableMetaName);

		if (tableMeta == null)
		{
			return null;
		}

		SimpleBeanDescriptor beanDesc =
			new SimpleBeanDescriptor();

		SQLTable table =
			null;

		if (tableName != null)
		{
			table =
				SQLTableFactory.getTable(tableName);
		}

		Iterator i =
			tableMeta.getColumns().values().iterator();

		Map initValMap =
			new HashMap();
		Map handleCtorMap =
			new HashMap();

		while (i.hasNext())
		{
			SQLColumnMetaData column =
				(SQLColumnMetaData)i.next();

			String columnName =
				column.getName();

			String propName =
				columnName;

			// When conforming is on, the property name differs from the column name. Every
			// explicit map and table lookup below is keyed by the property name. If two columns
			// conform to the same property name, the last column iterated replaces the earlier one
			// in every map.
			if (isConformingPropertyNames())
			{
				propName =
					SQLUtilities.conformColumnToProperty(columnName);
			}

			boolean readable =
				isReadable(typeName, propName, columnName, tableMeta, table);

			boolean writable =
				isWritable(typeName, propName, columnName, tableMeta, table);

			Class propType =
				getPropertyType(typeName, propName, columnName, tableMeta, table);

			ConstructorCall handleCtor =
				getPropertyHandle(typeName, propName, columnName, tableMeta, table);

			// Throws IllegalArgumentException if the column is configured as neither readable nor
			// writable. That aborts the whole type, not just the column.
			beanDesc.addProperty(propName, propType, readable, writable);

			// Only object-typed properties get an explicit null initial value. Primitive
			// properties get no entry unless one is configured.
			if (!propType.isPrimitive())
			{
				initValMap.put(
					propName,
					null);
			}

			if (handleCtor != null)
			{
				handleCtorMap.put(propName, handleCtor);
			}
		}

		// Frozen before the view is handed out, so the type cannot gain properties afterward.
		beanDesc.freeze();

		// Added after the column defaults, so configured initial values replace the null defaults.
		// They may also name properties the table does not have.
		initValMap.putAll(support.getInitialValueMap(typeName));

		return new TypeInfo(
			beanDesc.getView(),
			handleCtorMap,
			initValMap);
	}

	/**
	 * Determines whether the column so named is readable based on designated
	 * table metadata and table/view metadata.
	 * Unlike with the {@link #getPropertyType} method where an exception must
	 * be thrown for unrecognized types, this method can return a default
	 * value (<CODE>true</CODE> in this implementation) since the value cannot
	 * "default" to any incorrect value.  However, the method must still
	 * detect problems with the input, such as null pointers, as to avoid
	 * misleading the caller with default values since exceptional input is
	 * systemic.
	 *
	 * @param typeName the name of the bean type that will have a property
	 * defined as a result of the specified column.
	 * @param propertyName the name to apply to the property based on the
	 * column name.
	 * @param columnName the name of the column to be tested for readability.
	 * @param tableMeta the definition of the table from which the column
	 * was drawn for reflecting the property onto the data bean type.
	 * @param table the table/view definition to provide a hint when finding
	 * readability of the property.
	 * @return <CODE>true</CODE> if the column is assumed to be readable;
	 * <CODE>false</CODE> otherwise.
	 * @throws NullPointerException if any of the parameters, except
	 * <CODE>table</CODE>, is <CODE>null</CODE>.
	 */
	protected boolean isReadable(
		String typeName,
		String propertyName,
		String columnName,
		SQLTableMetaData tableMeta,
		SQLTable table)
	{
		if (
			(typeName == null)
			|| (propertyName == null)
			|| (columnName == null)
			|| (tableMeta == null))
		{
			throw new NullPointerException(
				"Neither the type name nor the property name may be null."
				+ "  typeName=[ " + typeName + " ]"
				+ ", propertyName=[ " + propertyName + " ]"
				+ ", columnName=[ " + columnName + " ]"
				+ ", tableMeta=[ " + tableMeta + " ]");
		}

		// An explicit per-type setting wins. Otherwise every column is readable, and the table is
		// not consulted.
		Boolean typeReadability =
			(Boolean)support.getExplicitReadabilityMap(typeName).get(
				propertyName);

		if (typeReadability != null)
		{
			return typeReadability.booleanValue();
		}

		return true;
	}

	/**
	 * Determines whether the column so named is conceivably writable based on
	 * designated table metadata and table/view metadata.  Exactly how
	 * the property can be written to is not determined here.  For instance,
	 * the name of the getter/setter or some equivalent will not be
	 * determined; the data bean handles that internally.
	 * Unlike with the {@link #getPropertyType} method where an exception must
	 * be thrown for unrecognized types, this method can return a default
	 * value since the value cannot "default" to any incorrect value.
	 * However, the method must still detect problems with the input, such
	 * as null pointers, as to avoid misleading the caller with default
	 * values since exceptional input is systemic.
	 *
	 * @param typeName the name of the bean type that will have a property
	 * defined as a result of the specified column.
	 * @param propertyName the name to apply to the property based on the
	 * column name.
	 * @param columnName the name of the column to be tested for writability.
	 * As an artifact of this method deferring to the table writer objects for
	 * determination of the writability, and given that those writer objects
	 * are themselves stored based on property name and not column name, this
	 * parameter has a more subtle role in the determination of writability.
	 * Regardless, the column name should still be specified since it is
	 * important in its own right.
	 * @param tableMeta the definition of the table from which the column
	 * was drawn for reflecting the property onto the data bean type.
	 * @param table the table/view definition to provide a hint when finding
	 * writability of the property.
	 * @return <CODE>true</CODE> if the column is assumed to be writable;
	 * <CODE>false</CODE> otherwise.
	 * @throws NullPointerException if any of the parameters, except
	 * <CODE>table</CODE>, is <CODE>null</CODE>.
	 */
	protected boolean isWritable(
		String typeName,
		String propertyName,
		String columnName,
		SQLTableMetaData tableMeta,
		SQLTable table)
		throws NullPointerException
	{
		if (
			(typeName == null)
			|| (propertyName == null)
			|| (columnName == null))
		{
			throw new NullPointerException(
				"Neither the type name nor the property name may be null."
				+ "  typeName=[ " + typeName + " ]"
				+ ", propertyName=[ " + propertyName + " ]"
				+ ", columnName=[ " + columnName + " ]"
				+ ", tableMeta=[ " + tableMeta + " ]");
		}

		Boolean typeWritability =
			(Boolean)support.getExplicitWritabilityMap(typeName).get(
				propertyName);

		if (typeWritability != null)
		{
			return typeWritability.booleanValue();
		}

		// Without a table definition, every column takes the table-wide writability from the
		// metadata.
		if (table == null)
		{
			return tableMeta.isWritable();
		}

		List writeColumns =
				table.getSQLWriteColumns(propertyName);

		// The property must map to exactly one write column. No column, or several columns, makes
		// it read-only.
		if ((writeColumns == null) || (writeColumns.size() != 1))
		{
			return false;
		}

		SQLWriteColumn writeColumn =
				(SQLWriteColumn)writeColumns.iterator().next();

		// A null or non-simple write column cannot be inspected further, so it is assumed
		// writable.
		if ((writeColumn == null)
			|| (!(writeColumn instanceof SimpleSQLWriteColumn)))
		{
			return true;
		}

		SimpleSQLWriteColumn simpleWriteColumn =
				(SimpleSQLWriteColumn)writeColumn;

		SQLTextFragment insFragment =
				simpleWriteColumn.getInsertValue();
		SQLTextFragment updFragment =
				simpleWriteColumn.getUpdateValue();

		// The literal text is only available for simple fragments. Any other fragment kind is
		// assumed to take a value.
		if (
			(!(insFragment instanceof SimpleSQLTextFragment))
			|| (!(updFragment instanceof SimpleSQLTextFragment)))
		{
			return true;
		}

		SimpleSQLTextFragment simpleInsFragment =
				(SimpleSQLTextFragment)insFragment;
		SimpleSQLTextFragment simpleUpdFragment =
				(SimpleSQLTextFragment)updFragment;

		String insertText =
				simpleInsFragment.getLiteralText();
		String updateText =
				simpleUpdFragment.getLiteralText();

		// Writable only if either statement takes a bound parameter.
		return ((insertText.indexOf("?") >= 0)
			|| (updateText.indexOf("?") >= 0));
	}

	/**
	 * Determines the property type based on a single presumably-typical
	 * SQL data type, table metadata, and table/view metadata.
	 *
	 * @param typeName the name of the bean type that will have a property
	 * defined as a result of the specified table meta column.
	 * @param propertyName the name to apply to the property based on the
	 * table meta column.
	 * @param columnName the name of the column for which a property type
	 * will be derived.
	 * @param tableMeta the definition of the table from which the column
	 * was drawn for reflecting the property onto the data bean type.
	 * @param table the table/view definition to provide a hint when finding
	 * the property type (potentially caused by the reader/writer combination).
	 * @return the data bean property type for the specified property.
	 * @throws NullPointerException if any of the parameters, except
	 * <CODE>table</CODE>, is <CODE>null</CODE>.
	 */
	protected Class getPropertyType(
		String typeName,
		String propertyName,
		String columnName,
		SQLTableMetaData tableMeta,
		SQLTable table)
		throws NullPointerException
	{
		if (
			(typeName == null)
			|| (propertyName == null)
			|| (columnName == null))
		{
			throw new NullPointerException(
				"Neither the type name nor the property name may be null."
				+ "  typeName=[ " + typeName + " ]"
				+ ", propertyName=[ " + propertyName + " ]"
				+ ", columnName=[ " + columnName + " ]");
		}

		// Precedence is the explicit type, then the writer's type, then the reader's type, then
		// the column metadata. A writer type wins even when the reader would map to a different
		// type.
		Class typePropertyType =
			(Class)support.getExplicitTypeMap(typeName).get(propertyName);

		if (typePropertyType != null)
		{
			return typePropertyType;
		}

		SQLColumnMetaData columnMeta =
			tableMeta.getColumn(columnName);

		boolean columnNullable =
			columnMeta.isNullable();

		// Try getting a type from a writer, then from a reader.

		if (table != null)
		{
			SQLWriter writer =
				table.getSQLWriter(propertyName);

			if (writer != null)
			{
				Class writerType =
					getDefaultTypeForWriter(
						writer.getClass(),
						columnNullable);

				if (writerType != null)
				{
					return writerType;
				}
			}

			SQLReader reader =
				table.getSQLReader(propertyName);

			if (reader != null)
			{
				Class readerType =
					getDefaultTypeForReader(
						reader.getClass(),
						columnNullable);

				if (readerType != null)
				{
					return readerType;
				}
			}
		}

		return getDefaultType(columnMeta);
	}

	/**
	 * Determines the property handle class, if any, for the specified
	 * property.
	 *
	 * @param typeName the name of the bean type that will have a property
	 * defined as a result of the specified column.
	 * @param propertyName the name to apply to the property based on the
	 * column name.
	 * @param columnName the name of the column.
	 * @param tableMeta the definition of the table from which the column
	 * was drawn for reflecting the property onto the data bean type.
	 * @param table the table/view definition of the property.
	 * @return the explicitly configured handle constructor call for the
	 * property, or <CODE>null</CODE> if there is none.
	 * @throws NullPointerException if any of the parameters, except
	 * <CODE>table</CODE>, is <CODE>null</CODE>.
	 */
	protected ConstructorCall getPropertyHandle(
		String typeName,
		String propertyName,
		String columnName,
		SQLTableMetaData tableMeta,
		SQLTable table)
		throws NullPointerException
	{
		if (
			(typeName == null)
			|| (propertyName == null)
			|| (columnName == null))
		{
			throw new NullPointerException(
				"Neither the type name nor the property name may be null."
				+ "  typeName=[ " + typeName + " ]"
				+ ", propertyName=[ " + propertyName + " ]"
				+ ", columnName=[ " + columnName + " ]");
		}

		// Handles come only from explicit configuration. The column and the table play no part,
		// and null means no handle.
		return (ConstructorCall)support.getExplicitHandleMap(typeName).get(
			propertyName);
	}

	/**
	 * Determines the default property type based on a single presumably-typical
	 * SQL data type, independent of the table-wide metadata.  This method may
	 * still throw an exception if the column itself is alien, although
	 * it is more permissible due to the lack of dependence on the table
	 * metadata.  This method may be carefully invoked publicly or used
	 * protectedly by subclasses.
	 * <P>
	 * There is an almost-guaranteed result of this method: primitive types
	 * will be promoted to object types for nullable columns.  However, it
	 * cannot be said that all wrapper classes or object types will be
	 * <B>promoted</B> primitives.  Stated another way, for either a
	 * metadata-derived primitive type, or a metadata-derived promoted
	 * primitive type type, the result of this method will be identical to its
	 * argument.
	 * <P>
	 * The metadata-derived type is only used if the specified column has a
	 * scheme.  In that case, the metatdata-derived type must be non-null in
	 * order to be used.  If there is either no scheme or no type found based
	 * on the scheme, then the type is determined from the metadata directly.
	 *
	 * @return the data bean property type for the specified column type;
	 * never <CODE>null</CODE> according to this implementation.
	 */
	protected Class getDefaultType(SQLColumnMetaData columnMeta)
	{
		Class type =
			null;

		SQLColumnScheme scheme =
			columnMeta.getScheme();

		if (scheme != null)
		{
			// A scheme answer of Object.class is treated as no answer, so the fixed SQL type map
			// gets a chance to give something more specific.
			type =
				scheme.getBestType(columnMeta.getPrecision(), true);

			if (type == Object.class)
			{
				type =
					null;
			}
		}

		if (type == null)
		{
			Integer typeKey =
				SQLUtilities.getSQLTypeKey(columnMeta.getDataType());

			type =
				(Class)DEFAULT_TYPE_MAP.get(typeKey);
		}

		// A SQL type absent from the map yields Object.class, so this method never returns null.
		if (type == null)
		{
			return Object.class;
		}

		// For example, a nullable INTEGER gives Integer and a non-nullable one gives int. A
		// nullable DECIMAL stays BigDecimal.
		if (
			(columnMeta.isNullable())
			&& (type.isPrimitive()))
		{
			return ReflectionUtilities.getPromotedType(type);
		}

		return type;
	}

	/**
	 * Determines the property type based on a single presumably-typical
	 * reader, independent of the table-wide metadata or the column.  This
	 * method thus depends on the reader class itself and the extent to which
	 * the implementer of the specified class imposes a non-Object class for
	 * its values.
	 * <P>
	 * As can be determined in the {@link SQLReader} interface, there is no
	 * default method for retrieving the object.  As a result, this method
	 * can only effectively evaluate a limited set of bean data types per a
	 * given reader type.  In this implementation, there is a guarantee
	 * that primitive types will be promoted to objects if the caller
	 * specifies that the column is nullable.
	 * <P>
	 * Perhaps it's a bit unclear, but it can be said that SQL data types will
	 * be correlated with bean data types, either primitive or object, in
	 * the order of their definition.  This method relies on:
	 * <OL>
	 *    <LI>
	 *       The reader column type.
	 *    </LI>
	 *    <LI>
	 *       The nullability of the SQL data column corresponding to the
	 *       specified reader.  If the column is nullable and the reader
	 *       type is a primitive type, then the type will be promoted to the
	 *       object-wrapper equivalent for its nullable type.
	 *    </LI>
	 * </OL>
	 *
	 * @param readerClass the class of the SQL reader that will read the
	 * SQL data into the bean property for the specified bean type during
	 * query execution.
	 * @param columnNullable <CODE>true</CODE> if the column corresponding to
	 * the specified reader is nullable based on the table metadata, or
	 * <CODE>false</CODE> otherwise.
	 * @return the default type for the reader, or <CODE>null</CODE> if
	 * there is none.
	 * @throws IllegalArgumentException if the specified class does
	 * not implement or extend the {@link SQLReader} interface.
	 */
	protected Class getDefaultTypeForReader(
		Class readerClass,
		boolean columnNullable)
		throws IllegalArgumentException
	{
		if (!SQLReader.class.isAssignableFrom(readerClass))
		{
			throw new IllegalArgumentException(
				"The specified class is not assignable from SQLReader."
				+ "  readerClass=[ " + readerClass + " ]");
		}

		// Exact class match only. A subclass of SQLIntegerReader passes the assignability check
		// above but still yields null here.
		Class type =
			(Class)READER_TYPE_MAP.get(readerClass);

		if (type == null)
		{
			return null;
		}

		// For example, a nullable column read by SQLBooleanIntegerReader gives Boolean; a
		// non-nullable one gives boolean.
		if (
			(columnNullable)
			&& (type.isPrimitive()))
		{
			return ReflectionUtilities.getPromotedType(type);
		}

		return type;
	}

	/**
	 * Determines the property type based on a single presumably-typical
	 * writer, independent of the table-wide metadata or the column.  This
	 * method returns <CODE>null</CODE> if there is no specific
	 * <B>default</B> type from which the bean property should be based.
	 * This method thus depends on the writer class itself and the extent to
	 * which the implementer of the specified class imposes a non-Object
	 * class for its values.  The extent to which correlation can be made
	 * between a writer type and a specific bean property type depends on
	 * whether and to what extent the writer type is related to the creation
	 * of a typical bean property.  By extension, several writers can be tied
	 * to an object of a given class.  For example, date/time-related writers
	 * defer to a {@link java.util.Date} or a primitive equivalent.  Numeric
	 * writers may use the number object wrappers or descendant types, or the
	 * primitive-type equivalents.
	 * <P>
	 * Perhaps it's a bit unclear, but it can be said that SQL data types will
	 * be correlated with bean data types, either primitive or object, in
	 * the order of their definition.  This method relies on:
	 * <OL>
	 *    <LI>
	 *       The writer column type.
	 *    </LI>
	 *    <LI>
	 *       The nullability of the SQL data column corresponding to the
	 *       specified writer.  If the column is nullable and the writer
	 *       type is a primitive type, then the type will be promoted to the
	 *       object-wrapper equivalent for its nullable type.
	 *    </LI>
	 * </OL>
	 *
	 * @param writerClass the class of the SQL writer that will write
	 * a part of the SQL data column for the specified bean type during
	 * query execution.
	 * @param columnNullable <CODE>true</CODE> if the column corresponding to
	 * the specified writer is nullable based on the table metadata, or
	 * <CODE>false</CODE> otherwise.
	 * @throws IllegalArgumentException if the specified class does
	 * not implement or extend the {@link SQLWriter} interface.
	 */
	protected Class getDefaultTypeForWriter(
		Class writerClass,
		boolean columnNullable)
		throws IllegalArgumentException
	{
		if (!SQLWriter.class.isAssignableFrom(writerClass))
		{
			throw new IllegalArgumentException(
				"The specified class is not assignable from SQLWriter."
				+ "  writerClass=[ " + writerClass + " ]");
		}

		// Exact class match only, as for readers. An unlisted writer yields null, and the caller
		// then tries the reader.
		Class type =
			(Class)WRITER_TYPE_MAP.get(writerClass);

		if (type == null)
		{
			return null;
		}

		if (
			(columnNullable)
			&& (type.isPrimitive()))
		{
			return ReflectionUtilities.getPromotedType(type);
		}

		return type;
	}

	/**
	 * Holds everything needed to define one bean type. The maps are stored and passed by
	 * reference, and each defineType call passes the same instances.
	 */
	public static class TypeInfo
		implements Serializable
	{
		private DynamicBeanDescriptor beanDesc;
		private Map handleCtorMap;
		private Map initialValueMap;

		/**
		 * None of the three arguments may be null. An empty map is allowed.
		 */
		protected TypeInfo(
			DynamicBeanDescriptor beanDesc,
			Map handleCtorMap,
			Map initialValueMap)
		{
			if (
				(beanDesc == null)
				|| (handleCtorMap == null)
				|| (initialValueMap == null))
			{
				throw new NullPointerException(
					"None of the parameters may be null."
					+ "  beanDesc=[ " + beanDesc + " ]"
					+ ", handleCtorMap[ " + handleCtorMap + " ]"
					+ ", initialValueMap=[ " + initialValueMap + " ]");
			}

			this.beanDesc =
				beanDesc;
			this.handleCtorMap =
				handleCtorMap;
			this.initialValueMap =
				initialValueMap;
		}

		public void defineType(DynamicBeanType.Definer definer)
		{
			definer.defineType(beanDesc, handleCtorMap, initialValueMap);
		}
	}
}
