package com.norvono.core.util;

import com.norvono.core.text.TextUtilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Generic, persistance-unrelated, utilities used to manipulate java.util.Properties objects.   
 */
public final class PropertiesUtilities {
	/**
	 * Private constructor because of only static members
	 */
	private PropertiesUtilities ()
		{ } //End PropertiesUtilities()

	/**
	 * Sometimes there is a need to pass properties through parameters.   This utility
	 * method will truncate the parameter list at the point after the baseKey extension
	 * and create a new Properties object based on these entries.
	 * <p>
	 * The search for properties will continue until the next <code>baseKey.#</code> is
	 * found which does not exist in the original properties map.
	 * <p>
	 * So if the baseKey specified is "CUSTOM" then the values of "CUSTOM.1", "CUSTOM.2",
	 * "CUSTOM.3" would be included in the returned properties object in that same sequence,
	 * but "CUSTOM.5" would not be included if "CUSTOM.4" were not defined because "CUSTOM.4"
	 * does not exist as a key in the original props instance.
	 * <p>
	 * This is a fairly non-optimized utility and should only be used for situtations 
	 * when dynamic or non-self-persisting properties must be collected.
	 * 
	 * @param props the map from which to retrieve values
	 * @param baseKey the baseKey of the sub-properties to extract
	 * @return the sub properties map (null if none found) 
	 */
	public static Properties getSubProperties (Map props, String baseKey)
			throws NullPointerException
	{
		//If neither of the parameters are set...
		if ((props == null) || (baseKey == null)) {
			// Null input is rejected up front rather than failing partway through the loop.
			throw new NullPointerException(
				"Neither of the specified parameters may be null."
			);
		} //End if

		//Sequence through the index, building the string as you go...
		try {
			boolean exit = false; //Boolean defaults to false, but explicitly set it
			ByteArrayOutputStream baos = null;
			OutputStreamWriter osw = null;
			PrintWriter writer = null;
			Properties subProps = null;
			
			int i = 1;
			// Probing starts at .1 and stops at the first missing index, so a gap ends collection
			// and .0 is never read. Each value is cast to String, so a non-String value throws
			// ClassCastException.
			while (! exit) {
				//Get the entry from the now-delimited properties set...
				String property = (String)props.get(baseKey + "." + i);
				
				//Break out if not found
				if (property == null) {
					exit = true;
				} //End if
				
				else {
					//If this is the first one...
					if (writer == null) {
						// The streams are created only once a value is found, so when nothing
						// matches the method returns null, not an empty Properties.
						baos = new ByteArrayOutputStream(2048);
						// Properties.load(InputStream) reads bytes as ISO-8859-1, so characters
						// outside that charset cannot survive the round trip.
						osw = new OutputStreamWriter(baos, "ISO-8859-1");
						writer = new PrintWriter(osw);
					} //End if

					//Write the content to the stream
					writer.println(property);
				} //End else
				
				//Append
				i++;
			} //End while
			
			//If anything found...
			if (writer != null) {
				// Each collected value was written as one line, so it must itself read as a
				// key=value line. CUSTOM.1 = "color=red" yields key color with value red, and a
				// repeated key keeps the later line.
				writer.flush();
				osw.flush();
				baos.flush();
				// All buffered text has to reach the byte stream before it is read back.
				byte[] propAry = baos.toByteArray();
				
				ByteArrayInputStream bais = new ByteArrayInputStream(propAry);
				subProps = new Properties();
				subProps.load(bais);
			} //End if

			//Return the sub-properties
			return subProps;
		} //End try
		catch (IOException ioe) {
			// Only in-memory streams and a standard charset are involved, so this path is not
			// expected.
			throw new RuntimeException("Received an I/O exception from in-memory streams.", ioe);
		} //End catch
	} //End getSubProperties()
	
	/**
	 * Parses the contents of a *.properties (using Properties.load()) format from a string
	 * into an in-memory properties object.  The properties object may or may not be further
	 * parsed to remove leading and trailing whitespace (instructed as parameters).
	 * 
	 * @param properties the properties content as a string
	 * @param trimKeysAndValues whether or not to trim keys and values
	 * @return the in-memory properties object (null if the content is null)
	 * @throws RuntimeException if an I/O error occurs on the in-memory streams
	 */
	public static Properties parseProperties (String properties, boolean trimKeysAndValues) {
		//Nothing to parse
		if (properties == null) {
			// Null content gives null, not an empty Properties.
			return null;
		} //End if
		
		//Split into separate property lines
		String[] chunks = TextUtilities.parseTokens(properties, ',', '~');

		//Parse the chunks back out into Properties
		try {
			// Each chunk is written as its own line, so chunk boundaries become entry boundaries
			// for load().
			ByteArrayOutputStream baos = new ByteArrayOutputStream(properties.length() * 2);
			OutputStreamWriter osw = new OutputStreamWriter(baos, "ISO-8859-1");
			PrintWriter writer = new PrintWriter(osw);
			
			//Write each property out
			for (int i = 0; i < chunks.length; i++) {
				writer.println(chunks[i]);
			} //End for
			writer.flush();
			osw.flush();
			baos.flush();
			byte[] propAry = baos.toByteArray();
			
			ByteArrayInputStream bais = new ByteArrayInputStream(propAry);
			Properties props = new Properties();
			props.load(bais);
			
			//If trimming...
			if (trimKeysAndValues) {
				//Reserve new properties reference
				Properties trimmedProps = new Properties();
				
				//For each property...
				Iterator iterator = props.entrySet().iterator();
				while (iterator.hasNext()) {
					//Get the data
					Map.Entry entry = (Map.Entry)iterator.next();
					// load() already drops whitespace before a key and before a value, but it
					// keeps trailing whitespace, so "a = b  " gives value "b  " and trimming gives
					// "b". If two keys trim to the same text, only one survives.
					String key = (String)entry.getKey();
					String value = (String)entry.getValue();
					
					//Put the trimmed data
					//If no value (just key)
					if (value == null) {
						//Add the key
						trimmedProps.put(key.trim(), value);
					} //End if
					
					//Else both key and value (add both)
					else {
						//Add the trimmed entry
						trimmedProps.put(key.trim(), value.trim());
					} //End else
				} //End while
				
				//Assign reference for return
				props = trimmedProps;
			} //End if
			
			return props;
		} //End try
		catch (IOException e) {
			throw new RuntimeException("Received an I/O exception from in-memory streams.", e);
		} //End catch
	} //End parseProperties()
	
	/**
	 * Converts an in-memory properties object into its physical file output representation
	 * as a <code>*.properties</code> resource.  
	 * 
	 * @param properties the properties to convert
	 * @return the properties content as a string
	 */
	public static String propertiesToString (Properties properties) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			properties.store(baos, null);
			byte[] ary = baos.toByteArray();
			// store() writes ISO-8859-1 and escapes other characters, so decoding with the same
			// charset gives the exact text. The output also starts with a comment line holding the
			// current time, so two calls on equal content can differ.
			return new String(ary, "ISO-8859-1");  //Avoid VM default charset issues
		} //End try
		catch (IOException ioe) {
			throw new RuntimeException("Exception occurred which should be impossible.", ioe);
		} //End catch
	} //End propertiesToString()
	
	
	/**
	 * Similar to getSubProperties(), but simply returns a convenient string or array
	 * of strings from a sequence of property keys.  So if "MYKEY.1" is "Foo" and
	 * "MYKEY.2" is "Bar", then this would return //["Foo", "Bar"]//
	 * <p>
	 * This is essentially the same logic as getPrefixedValues(), but if you
	 * prefer to use .1 .2 .3 etc. as the suffix then this is your man.  Another
	 * limitation is that there has to be a stop -- all of the value all numbered
	 * sequentially.  But again, if suited for your needs...
	 * <p>
	 * Starts with suffix 1 for all intents and purposes, while the other one is
	 * of course more flexible.
	 */
	public static String[] getSequencedValues (Map props, String prefix)
			throws NullPointerException
	{
		// Numbering starts at .1, as in getSubProperties().
		return getSequencedValues(props, prefix, 1); //By default to 1
	} //End getSequencedValues()
	
	/**
	 * Similar to getSubProperties(), but simply returns a convenient string or array
	 * of strings from a sequence of property keys.  So if "MYKEY.1" is "Foo" and
	 * "MYKEY.2" is "Bar", then this would return //["Foo", "Bar"]//
	 * <p>
	 * This is essentially the same logic as getPrefixedValues(), but if you
	 * prefer to use .1 .2 .3 etc. as the suffix then this is your man.  Another
	 * limitation is that there has to be a stop -- all of the value all numbered
	 * sequentially.  But again, if suited for your needs...
	 */
	public static String[] getSequencedValues (Map props, String prefix, int startNum)
			throws NullPointerException
	{
		//If neither of the parameters are set...
		if ((props == null) || (prefix == null)) {
			throw new NullPointerException(
				"Neither the properties nor the base key may be null.  "
					+ "baseKey=[ " + prefix + " ], props=[ " + props + " ]"
			);
		} //End if

		//Count them
		int count = 0;
		int i = startNum;
		// The count stops at the first missing index, so keys after a gap are ignored.
		while (props.containsKey(prefix + "." + i)) {
			//Up the index
			count++;
			i++;
		} //End while
		
		//If none to return...
		if (count == 0) {
			//Null
			return null;
		} //End if
		
		//Create array
		String[] ary = new String[count];

		//Push in the values
		i = startNum;
		String property = null;
		// This probes the same keys from startNum as the count loop, so the array fills from slot
		// 0. With startNum 3, MYKEY.3 goes to ary[0] and MYKEY.4 to ary[1].
		while ( (property = (String)props.get(prefix + "." + i)) != null) {
			ary[i - startNum] = property;
			i++;
		} //End while
		
		//Return it
		return ary;
	} //End getSequencedValues()

	
	/**
	 * Retrieves the array of properties from the property map where the keys
	 * begin with the designated prefix.  So if "MYKEY.1" is "Foo" and
	 * "MYKEY.2" is "Bar", then this would return //["Foo", "Bar"]//
	 * This method makes no guarantee about the order that the elements will
	 * be returned in.
	 */
	public static String[] getPrefixedValues (Map props, String prefix)
			throws NullPointerException
	{
		//If neither of the parameters are set...
		if ((props == null) || (prefix == null)) {
			throw new NullPointerException(
				"Neither the properties nor the prefix may be null.  "
					+ "prefix=[ " + prefix + " ], props=[ " + props + " ]"
			);
		} //End if

		//Count them
		int count = 0;
		Iterator iterator = props.keySet().iterator();
		while (iterator.hasNext()) {
			//If the key matches prefix...
			String key = (String)iterator.next();
			
			// This is a plain startsWith with no dot appended, so prefix "MYKEY" also matches
			// "MYKEYS" and "MYKEY2.1". Every key is cast to String, so a non-String key throws
			// ClassCastException.
			if (key.startsWith(prefix)) {
				//Count it
				count++;
			} //End if
		} //End while
		
		//If none to return...
		if (count == 0) {
			//Null
			return null;
		} //End if
		
		//Create array
		String[] ary = new String[count];

		//Push in the values
		count = 0;
		// The array was sized by the first pass, so the map must not change between the two
		// passes. Values come out in the map's iteration order.
		iterator = props.entrySet().iterator();
		while (iterator.hasNext()) {
			//If the key matches...
			Map.Entry entry = (Map.Entry)iterator.next();
			String key = (String)entry.getKey();
			String value = (String)entry.getValue();
			
			if (key.startsWith(prefix)) {
				//Store the value
				ary[count++] = value;
			} //End if
		} //End while
		
		//Return it
		return ary;
	} //End getPrefixedValues()
} //End class PropertiesUtilities
