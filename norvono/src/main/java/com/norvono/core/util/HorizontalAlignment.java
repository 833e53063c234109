package com.norvono.core.util;

import com.norvono.core.enumeration.EnumeratedConstant;
import com.norvono.core.enumeration.EnumerationProvider;

/**
 * Fixed set of constants, each pairing a string key with an int id. Providers, lookups and finds
 * all go through the sealed provider built below.
 */
public final class HorizontalAlignment extends EnumeratedConstant {
	public static final HorizontalAlignment LEFT;
	public static final String LEFT_KEY = "LEFT";
	public static final int LEFT_ID = 0;

	public static final HorizontalAlignment CENTER;
	public static final String CENTER_KEY = "CENTER";
	public static final int CENTER_ID = 1;

	public static final HorizontalAlignment RIGHT;
	public static final String RIGHT_KEY = "RIGHT";
	public static final int RIGHT_ID = 2;
	
	private static final EnumerationProvider PROVIDER;
	static {
		try {
			// Every constant has to be constructed here, before the sealEnumeration call.
			LEFT = new HorizontalAlignment(LEFT_KEY, LEFT_ID);
			CENTER = new HorizontalAlignment(CENTER_KEY, CENTER_ID);
			RIGHT = new HorizontalAlignment(RIGHT_KEY, RIGHT_ID);
			PROVIDER = sealEnumeration(HorizontalAlignment.class);
		} //End try
		catch (Exception e) {
			e.printStackTrace();
			// Any failure aborts class initialization, and later uses of this class then fail with
			// NoClassDefFoundError.
			throw new ExceptionInInitializerError(e);
		} //End catch
	} //End static

	/**
	 * Private, so the three constants above are the only instances.
	 */
	private HorizontalAlignment (String key, int id)
		{ super(key, id); }

	/**
	 * Get the singleton enumeration provider associated with
	 * this class.
	 */
	public static EnumerationProvider getProvider ()
		{ return PROVIDER; } //End getProvider()

	/**
	 * Look up the enumeration with the given key.  A silent
	 * null will be returned if not found.
	 */
	public static HorizontalAlignment lookup (String key)
		{ return (HorizontalAlignment)getProvider().lookup(key); }

	/**
	 * Look up the enumeration with the given (non-negative)
	 * id.  A silent null will be returned if not found.
	 */
	public static HorizontalAlignment lookup (int id)
		{ return (HorizontalAlignment)getProvider().lookup(id); }

	/**
	 * Look up the enumeration with the given key.  An
	 * IllegalArgumentException will be thrown if not found.
	 * 
	 * @throws NullPointerException if you specify null.
	 * @throws IllegalArgumentException if no match found.
	 */
	public static HorizontalAlignment find (String key) throws NullPointerException, IllegalArgumentException
		{ return (HorizontalAlignment)getProvider().find(key); }

	/**
	 * Look up the enumeration with the given (non-negative)
	 * id.  An IllegalArgumentException will be thrown if not found.
	 * 
	 * @throws IllegalArgumentException if no match found.
	 */
	public static HorizontalAlignment find (int id) throws IllegalArgumentException
		{ return (HorizontalAlignment)getProvider().find(id); }

	/**
	 * Static interface for constant definitions.
	 */
	public interface Constants {
		/**
		 * These are the same instances as the class fields, so implementing this interface gives
		 * unqualified access without creating new objects.
		 */
		HorizontalAlignment LEFT = HorizontalAlignment.LEFT;
		String LEFT_KEY = HorizontalAlignment.LEFT_KEY;
		int LEFT_ID = HorizontalAlignment.LEFT_ID;

		HorizontalAlignment CENTER = HorizontalAlignment.CENTER;
		String CENTER_KEY = HorizontalAlignment.CENTER_KEY;
		int CENTER_ID = HorizontalAlignment.CENTER_ID;

		HorizontalAlignment RIGHT = HorizontalAlignment.RIGHT;
		String RIGHT_KEY = HorizontalAlignment.RIGHT_KEY;
		int RIGHT_ID = HorizontalAlignment.RIGHT_ID;
	}
}
