package com.norvono.core;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Static helpers only. The home subdirectory and logger prefix are read once, from
 * CoreUtilities.properties, when the class loads.
 */
public class CoreUtilities
	implements CoreConstants
{
	//======================================================
	//  Static data-- LOW.
	//======================================================
	
	/**
	Property key for a subdirectory to append to the ${com.norvono.home} directory name.
	*/
	public static final String SRD_HOME_SUBDIR_KEY =
		"com.norvono.home.subdir";
	
	/**
	Property key for a prefix for all logger names.
	*/
	public static final String LOGGER_NAME_PREFIX_KEY =
		"com.norvono.logger.prefix";
	
	
	/**
	Subdirectory appended to SRD-Home.
	*/
	private static final String SRD_HOME_SUBDIR;
	
	/**
	Prefix for all logger names.
	*/
	private static final String LOGGER_NAME_PREFIX;
	
	
	//======================================================
	//		Static data.
	//======================================================
	
	private static final Logger LOGGER;
	
		
	//======================================================
	//		Static initializer.
	//======================================================
	
	static
	{
		InputStream stream = null;
		//
		//	Load constants from properties file.
		//
		String tempSub = null;
		String tempSuffix = null;
		try
		{
			Properties properties =
				new Properties();
			// The package can be null. Then no file is read and both settings stay null. Otherwise
			// the resource is /com/norvono/core/CoreUtilities.properties. If it is missing, load
			// throws, and the class fails to initialize with ExceptionInInitializerError.
			final Package pkg = CoreUtilities.class.getPackage();
			if(pkg != null)
			{
				stream =
					CoreUtilities.class.getResourceAsStream
					(
						"/"
							+ pkg.getName().replace('.', '/') + "/"
							+ "CoreUtilities.properties"
					);
				properties.load(stream);
			}  // End if-there's-a-package.

			tempSub =
				properties.getProperty(SRD_HOME_SUBDIR_KEY);
			// A blank or "/" subdirectory counts as none, so getSRDHome never appends an empty
			// segment or a lone separator. For example, " / " trims to "/" and becomes null.
			if(tempSub != null)
			{
				tempSub = tempSub.trim();
				if(tempSub.length() == 0)
					tempSub = null;
				else
				if(tempSub.equals("/"))
					tempSub = null;
			}
			tempSuffix =
				properties.getProperty
				(
					LOGGER_NAME_PREFIX_KEY
				);
			// A blank prefix counts as none, so logger names never start with ".".
			if(tempSuffix != null)
			{
				tempSuffix = tempSuffix.trim();
				if(tempSuffix.length() == 0)
					tempSuffix = null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw
				new ExceptionInInitializerError(e);
		}
		finally
		{
			if(stream != null)
			{
				try{stream.close();}
				catch(IOException ignore){}
			}
			//
			//	Assign constants for static final fields.
			//
			SRD_HOME_SUBDIR = tempSub;
			// Must be set before the getLogger call below, which reads it.
			LOGGER_NAME_PREFIX = tempSuffix;
		}
		//
		//	Set the logger for in-house that we'll use occasionally.
		//
		LOGGER =
			CoreUtilities.getLogger
			(
				CoreUtilities.class
			);
	}
	
	//======================================================
	//  Static methods.
	//======================================================	

	/**
	* Gets the SRD-Home root directory name-- the default
	* directory for most logging, etc.
	* Will be:
	* <CODE><UL><LI>(System Prop)
	* [<I>value of the "com.norvono.home" system property</I>]</LI>
	* </OR>&nbsp;<LI>[<I>cwd</I>]<I>$/srd</I></LI></UL></CODE>.
	* @throws	SecurityException	If the permission to get the
	*	system SRD Home directory is not granted.
	*/
	public static String getSRDHomeRoot()
		throws SecurityException
	{
		//
		//	Read the home directory from the system property.
		//
		String dir = System.getProperty("com.norvono.home");
		// The default is relative to the working directory: "./srd", or ".\srd" on Windows.
		if(dir == null)
			dir = "." + File.separator + "srd";
		LOGGER.fine("SRD-Home Root Directory: " + dir);
		return dir;
	} // End getSRDHomeRoot().
	
	/**
	Gets the SRD-Home root plus the SRD_HOME_SUBDIR property, if any.
	@throws	SecurityException If the user does not have the permission to read
	the system property "com.norvono.home".
	*/
	public static String getSRDHome()
		throws SecurityException
	{
		String dir = System.getProperty("com.norvono.home");
		if(dir == null)
			dir = "." + File.separator + "srd";
		// Example: com.norvono.home=/opt/srd and subdir logs give /opt/srd/logs.
		if(SRD_HOME_SUBDIR != null)
			dir += File.separator + SRD_HOME_SUBDIR;
			
		LOGGER.fine("SRD-Home Directory: " + dir);
		return dir;
	} // End getSRDHome().
	
	/**
	Replaces the first occurrence of ${com.norvono.home} or
	$[com.norvono.home] with the result of <CODE>{@link #getSRDHome}</CODE>.
	* @throws SecurityException	If the check permission for
	*	System property "com.norvono.home" fails.
	**/
	public static String substituteSRDHome(String text)
	{
		LOGGER.fine("SUBSTITUTING: " + text);
		// Text must not be null. Both token forms are accepted; the earlier one wins, and only
		// that occurrence is replaced.
		int idx =	text.indexOf("${com.norvono.home}");
		int alternate = text.indexOf("$[com.norvono.home]");
		if
		(
			idx >= 0
			&& alternate >= 0
		)
			idx = (idx < alternate) ? idx: alternate;
		else
		if(idx >= 0) ;
		else
		if(alternate >= 0)
			idx = alternate;
		LOGGER.fine("SUBSTITUTE INDEX: " + idx);
		if(idx >= 0)
		{
			String prefix = text.substring(0, idx);

			String srdhome = CoreUtilities.getSRDHome();
			LOGGER.fine("SRD HOME: " + srdhome);
			String suffix = "";
			// Both tokens are 18 characters long, so this offset is right for either form. For
			// example, "${com.norvono.home}/conf" becomes the home directory plus "/conf".
			int nextIdx = idx + "${com.norvono.home}".length();
			if
			(
				nextIdx < text.length()
			)
				suffix = text.substring(nextIdx);
			text = prefix + srdhome + suffix;
		} // End if-idx.
		LOGGER.fine("SUBSTITUTED TEXT: " + text);
		return text;
	} // End substituteSRDHome(String).
	
	/**
	Opens the resource within the "SRD home" directory name.
	Takes care of system-specific path separators.
	@param	relativePath	The path to the requested file, relative to the
	"SRD home" directory.  A leading path separator is removed.
	May <B>NOT</B> be null.
	@throws	NullPointerException	If the "relativePath" is null.
	@throws	FileNotFoundException	If the computed path does not
	exist.
	@throws	IOException	If there is some I/O error.
	**/
	public static InputStream openSRDHomeResource(String relativePath)
		throws FileNotFoundException, IOException
	{
		if(relativePath == null)
			throw
				new NullPointerException
				(
					"The specified relative path"
						+ " cannot be null."
				);

		// Strips one leading File.separator so the join below does not double it. A lone separator
		// becomes "", which names the home directory itself, and a directory cannot be opened as a
		// FileInputStream.
		if
		(
			relativePath.startsWith(File.separator)
		)
		{
			// Hack for Win/*nix "/" start.
			if( relativePath.length() > 1 )
				relativePath = relativePath.substring(1);
			else
				relativePath = "";
		}
		String srdhome =
			CoreUtilities.getSRDHome()
			+ File.separator
			+ relativePath;

		FileInputStream stream = null;
		stream =
			new FileInputStream(srdhome);
		// The caller owns the returned stream and must close it.
		return new BufferedInputStream(stream);
	} // openSRDHomeResource(String).
	
	/**
	* Gets a class loader that can load classes directly from
	* the specified JAR files and classes accessible from the
	* context class loader, or this class's loader if there is none.
	* @param	jars	Paths of JAR files to scan for classes.
	* 			May not be null or contain null elements (but may be an empty array).
	* @throws	NullPointerException	If the "jars" parameter is null.
	* @throws	IllegalArgumentException	If an element in the "jars"
	*		array does not represent a valid file name.
	* @throws	FileNotFoundException	If any of the elements in the "jars"
	* 		array do not exist.
	**/
	public static ClassLoader getClassLoader
	(
		String[]	jars
	)
		throws
			NullPointerException,
			FileNotFoundException,
			IllegalArgumentException
	{
		// The context loader is preferred, so jars can see classes of the calling thread's
		// environment.
		ClassLoader parentLoader =
			Thread.currentThread().getContextClassLoader();
		if(parentLoader == null)
			parentLoader = CoreUtilities.class.getClassLoader();
		return getClassLoader(jars, parentLoader);
	} // End getClassLoader(String[]).
	
	/**
	* Gets a class loader that can load classes directly from
	* the specified JAR files and classes accessible from the
	* specified parent classloader.
	* @param	jars	Paths of JAR files to scan for classes.
	* 			May not be null or contain null elements (but may be an empty array).
	* @param	parent		Parent class loader.  Must not be null.
	* @throws	NullPointerException	If the "jars" or "parent" parameters
	*	is null.
	* @throws	IllegalArgumentException	If an element in the "jars"
	*		array does not represent a valid file name.
	* @throws	FileNotFoundException	If any of the elements in the "jars"
	* 		array do not exist.
	**/
	public static ClassLoader getClassLoader
	(
		String[]	jars,
		ClassLoader	parent
	)
		throws
			NullPointerException,
			FileNotFoundException,
			IllegalArgumentException
	{
		if(jars == null || parent == null)
			throw
				new NullPointerException
				(
					"Neither of the parameters may be null."
						+ "  jars=[ " + jars + " ]"
						+ ", parent=[ " + parent + " ]"
				);
		
		URL[] jarURLs = new URL[jars.length];
		for(int idx = 0; idx < jars.length; idx++)
		{
			File jar = null;
			try
			{
				// This NullPointerException is caught below, so a null element reaches the caller
				// as IllegalArgumentException.
				if(jars[idx] == null)
					throw
						new NullPointerException
						(
							"The specified jar file at index " + idx
								+ " in the array is null."
						);
				jar = new File(jars[idx]);
				LOGGER.fine("ADDING JAR FILE: " + jar);
				jarURLs[idx] = jar.toURL();
				LOGGER.fine("ADDED JAR URL: " + jarURLs[idx]);
			}
			catch(Exception e)
			{
				throw
					new IllegalArgumentException
					(
						"Could not create URL from"
							+ " JAR path."
							+ "  path=[ " + jars[idx] + " ]"
					);
			}
			// Checked per jar in array order. The first missing file stops the loop, and no loader
			// is created.
			if
			(
				!jar.exists()
			)
				throw
					new FileNotFoundException
					(
						"The specified JAR file does not exist."
							+ "  jarFile=[ " + jars[idx] + " ]"
					);
		} // End for-each-jar.
		// An empty array yields a loader that finds everything through the parent.
		return
			new URLClassLoader
			(
				jarURLs,
				parent
			);
	} // End getClassLoader(String[], ClassLoader).
	
	/**
	Gets a logger for the specified class.
	@param	clazz	The class to get the logger for.
	The logger name will be the fully-qualified
	class name, preceded by the logger name prefix if one is configured.
	@throws NullPointerException	If the clazz is null.
	**/
	public static Logger getLogger
	(
		Class	clazz
	)
	{
		if(clazz == null)
			throw
				new NullPointerException
				(
					"The specified class cannot be null."
				);
		String loggerName = clazz.getName();
		// Example: prefix "app" gives "app.com.norvono.core.CoreUtilities". Settings on the "app"
		// logger then apply to all loggers made here, through java.util.logging's dotted-name
		// hierarchy.
		if(LOGGER_NAME_PREFIX != null)
			loggerName = LOGGER_NAME_PREFIX + "." + loggerName;
		return
			Logger.getLogger
			(
				loggerName
			);
	}
	//======================================================
	//  Constructors.
	//======================================================
	
	/**
	* Creates a new instance -- not accessible to user code.
	**/
	private CoreUtilities()
	{
		// Private, so no instances exist.
		super();
	}
	
} // End class CoreUtilities.
