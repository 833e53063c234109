/*
 * Defines a closed set of three connection semantics, DIRECT, HYBRID and MANAGED, as
 * EnumeratedConstant instances, each with a string key and an integer id. The static lookup and
 * find methods resolve a key or id through the provider returned by sealEnumeration, and the
 * Constants interface repeats the same values for code that implements it.
 */
package com.norvono.core.sql.connect;

import com.norvono.core.enumeration.EnumeratedConstant;
import com.norvono.core.enumeration.EnumerationProvider;

public final class ConnectionSemantics extends EnumeratedConstant {
	public static final String DIRECT_KEY = "DIRECT";

	public static final int DIRECT_ID = 0;

	public static final ConnectionSemantics DIRECT =
		new ConnectionSemantics(DIRECT_KEY, DIRECT_ID);

	public static final String HYBRID_KEY = "HYBRID";

	public static final int HYBRID_ID = 1;

	public static final ConnectionSemantics HYBRID =
		new ConnectionSemantics(HYBRID_KEY, HYBRID_ID);

	public static final String MANAGED_KEY = "MANAGED";

	public static final int MANAGED_ID = 2;

	public static final ConnectionSemantics MANAGED =
		new ConnectionSemantics(MANAGED_KEY, MANAGED_ID);

	/**
	 * Declared after the three constants, so Java's textual static initialisation order creates
	 * them before sealEnumeration runs.
	 */
	private static final EnumerationProvider PROVIDER =
		EnumeratedConstant.sealEnumeration(ConnectionSemantics.class);

	/**
	 * Private, so the three constants declared here are the only instances.
	 */
	private ConnectionSemantics(String key, int id) {
		super(key, id);
	}

	public static EnumerationProvider getProvider() {
		return(PROVIDER);
	}

	public static ConnectionSemantics lookup(String key) {
		return((ConnectionSemantics)PROVIDER.lookup(key));
	}

	public static ConnectionSemantics lookup(int id) {
		return((ConnectionSemantics)PROVIDER.lookup(id));
	}

	public static ConnectionSemantics find(String key)
	throws NullPointerException, IllegalArgumentException {
		return((ConnectionSemantics)PROVIDER.find(key));
	}

	public static ConnectionSemantics find(int id) {
		return((ConnectionSemantics)PROVIDER.find(id));
	}

	public interface Constants {
		public static final ConnectionSemantics DIRECT =
			ConnectionSemantics.DIRECT;

		public static final String DIRECT_KEY = "DIRECT";

		public static final int DIRECT_ID = 0;

		public static final ConnectionSemantics HYBRID =
			ConnectionSemantics.HYBRID;

		public static final String HYBRID_KEY = "HYBRID";

		public static final int HYBRID_ID = 1;

		public static final ConnectionSemantics MANAGED =
			ConnectionSemantics.MANAGED;

		public static final String MANAGED_KEY = "MANAGED";

		public static final int MANAGED_ID = 2;
	}
}
