/*
 * Finds SQLWriter instances by name by asking an ordered list of SQLWriterProvider objects, held
 * in one static ServiceProviderList shared by every caller. The list is built from configuration
 * files and system properties when the class loads. A reflective provider over SQLWriters is
 * installed whenever that configuration reports that a default is needed. The reset, prepend and
 * append methods replace or extend the list at run time under the caller's access-control context,
 * and getSQLWriter then uses whatever list is current.
 */
package com.norvono.core.sql.writer;

import com.norvono.core.CoreConstants;
import com.norvono.core.CoreUtilities;
import com.norvono.core.spi.ProviderConfigurationException;
import com.norvono.core.spi.ServiceProviderList;
import com.norvono.core.sql.writer.spi.SQLWriterProvider;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class SQLWriterFactory implements CoreConstants {
	public static final String SQL_WRITER_PROVIDER_PROPERTY_BASE = "com.norvono.sql.writer.provider";
	public static final String SQL_WRITER_PROPERTIES_FILE = "sql-writer.properties";
	public static final String SERVICE_NAME = "com.norvono.sql.writer";
	private static final Logger LOGGER = CoreUtilities.getLogger(SQLWriterFactory.class);
	/**
	 * Keyed by the service name, provider interface, property base and properties file declared
	 * above; all the static methods read or change this one list.
	 */
	private static final ServiceProviderList PROVIDER_LIST = new ServiceProviderList(SQLWriterFactory.SERVICE_NAME, SQLWriterProvider.class, SQLWriterFactory.SQL_WRITER_PROVIDER_PROPERTY_BASE, SQLWriterFactory.SQL_WRITER_PROPERTIES_FILE);
	static {
		// Starts true so that the finally block installs the default provider even when the
		// configured reset throws. In that case the exception is not passed on.
		boolean needBloodyDefaultConfig = true;
		try {
			// Just a reset based on configuration files and system properties
			needBloodyDefaultConfig = SQLWriterFactory.PROVIDER_LIST.resetServiceProviders(null);
		} catch (RuntimeException e) {
			// The flag stays true, so the default provider is installed below.
		} finally {
			// Runs whether or not the reset threw. An exception from building or installing the
			// default here is not caught, so it fails class initialization.
			if (needBloodyDefaultConfig == true) {
				SQLWriterProvider[] defaultProviders = SQLWriterFactory.getDefaultProviderConfiguration();
				SQLWriterFactory.PROVIDER_LIST.resetServiceProviders(null, defaultProviders);
			}
		}
	}
	private SQLWriterFactory() {
	}
	/**
	 * Walks the providers in list order and stops at the first non-null writer, so an earlier
	 * provider wins when two supply the same name. Returns null when no provider supplies one.
	 * Unlike the other accessors, this one passes a null access-control context.
	 */
	public static SQLWriter getSQLWriter(String name) throws NullPointerException {
		if (name == null) {
			throw new NullPointerException("The specified SQL writer name cannot be null.");
		}
		SQLWriterFactory.LOGGER.finer("SQLWriter requested for: " + name);
		SQLWriter writer = null;
		List providers = SQLWriterFactory.PROVIDER_LIST.getServiceProviders(null);
		SQLWriterFactory.LOGGER.finer("Got provider list: " + providers.size() + " providers");
		Iterator iter = providers.iterator();
		while (iter.hasNext() == true && writer == null) {
			SQLWriterProvider thisProvider = (SQLWriterProvider)iter.next();
			SQLWriterFactory.LOGGER.finer("Provider: " + thisProvider);
			writer = thisProvider.getSQLWriter(name);
			SQLWriterFactory.LOGGER.finer("SQLWriter created by provider: " + (writer != null));
		}
		SQLWriterFactory.LOGGER.fine("SQLWriter found: " + (writer != null));
		SQLWriterFactory.LOGGER.fine("SQLWriter: " + writer);
		return writer;
	}
	public static java.util.List getSQLWriterProviders() {
		AccessControlContext context = SQLWriterFactory.getAccessControlContext();
		return PROVIDER_LIST.getServiceProviders(context);
	}
	/**
	 * Performs the same reset as the static initializer, but here exceptions are passed on to the
	 * caller and the caller's context is used.
	 */
	public static void resetSQLWriterProviders() throws ProviderConfigurationException, SecurityException {
		AccessControlContext context = SQLWriterFactory.getAccessControlContext();
		boolean needBloodyDefaultConfig = PROVIDER_LIST.resetServiceProviders(context);
		if (needBloodyDefaultConfig == true) {
			SQLWriterProvider[] defaultProviders = SQLWriterFactory.getDefaultProviderConfiguration();
			PROVIDER_LIST.resetServiceProviders(context, defaultProviders);
		}
		return;
	}
	/**
	 * Replaces the whole list with the given providers, without the default fallback that the
	 * no-argument reset applies.
	 */
	public static void resetSQLWriterProviders(SQLWriterProvider[] providers) throws NullPointerException, IllegalArgumentException, IllegalStateException, SecurityException {
		AccessControlContext context = SQLWriterFactory.getAccessControlContext();
		PROVIDER_LIST.resetServiceProviders(context, providers);
		return;
	}
	public static void prependSQLWriterProviders(SQLWriterProvider[] providers) throws NullPointerException, IllegalArgumentException, IllegalStateException, SecurityException {
		AccessControlContext context = SQLWriterFactory.getAccessControlContext();
		PROVIDER_LIST.prependServiceProviders(context, providers);
		return;
	}
	public static void appendSQLWriterProviders(SQLWriterProvider[] providers) throws NullPointerException, IllegalArgumentException, IllegalStateException, SecurityException {
		AccessControlContext context = SQLWriterFactory.getAccessControlContext();
		PROVIDER_LIST.appendServiceProviders(context, providers);
		return;
	}
	/**
	 * Returns null when no security manager is installed, so the list is then used without a
	 * context.
	 */
	private static AccessControlContext getAccessControlContext() {
		AccessControlContext ret = null;
		if (System.getSecurityManager() != null) {
			ret = AccessController.getContext();
		}
		return ret;
	}
	/**
	 * Builds a one-element array holding a FieldReflectSQLWriterProvider, set to regex mode, whose
	 * source class is SQLWriters.
	 */
	private static SQLWriterProvider[] getDefaultProviderConfiguration() {
		SQLWriterProvider[] ret = new SQLWriterProvider[1];
		Properties config = new Properties();
		FieldReflectSQLWriterProvider frsProvider = new FieldReflectSQLWriterProvider();
		String sourceClassBaseKey = frsProvider.getSourceClassKeyBase();
		String patternSupportBaseKey = frsProvider.getSupportKeyBase();
		String classSubstituteBaseKey = frsProvider.getClassSubstituteKeyBase();
		String fieldBaseKey = frsProvider.getFieldSubstituteKeyBase();
		String modeKey = frsProvider.getPatternModeKey();
		config.put(sourceClassBaseKey + ".1", SQLWriters.class.getName());
		config.put(modeKey, "regex");
		// The greedy first group takes everything before the last dot: "a.b.C" gives $1 "a.b" and
		// $2 "C". A name with no dot fails this pattern but matches the second pattern, which
		// captures the whole name as $1.
		String fqfcnPattern = "(.*)\\.([^\\.]*)";
		config.put(patternSupportBaseKey + ".1", fqfcnPattern);
		String fieldPattern = "([^\\.]*)";
		config.put(patternSupportBaseKey + ".2", fieldPattern);
		// The .1 substitutions take the class from $1 and the field from $2 of the first pattern.
		// The .2 field substitution uses $1 of the second pattern and has no class substitution.
		config.put(classSubstituteBaseKey + ".1", "$1");
		config.put(fieldBaseKey + ".1", "$2");
		config.put(fieldBaseKey + ".2", "$1");
		frsProvider.initialize(config);
		ret[0] = frsProvider;
		return ret;
	}
	/**
	 * Looks up each argument and prints it beside the writer found, or beside null if none is
	 * found. The first exception ends the loop and its stack trace is printed.
	 */
	public static void main(String[] args) {
		try {
			for (int k = 0; k < args.length; k++) {
				String thisName = args[k];
				SQLWriter thisWriter = SQLWriterFactory.getSQLWriter(thisName);
				System.out.println(thisName + ": " + thisWriter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
