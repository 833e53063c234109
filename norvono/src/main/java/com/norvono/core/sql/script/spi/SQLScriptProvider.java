package com.norvono.core.sql.script.spi;

import com.norvono.core.spi.ServiceProvider;
import com.norvono.core.sql.script.SQLScript;

/**
 * A provider of named SQL scripts, asked in turn by
 * {@link com.norvono.core.sql.script.SQLScriptFactory}.
 */
public interface SQLScriptProvider
	extends ServiceProvider
{
	/**
	 * The named script for the qualifier (which may be <code>null</code>), or <code>null</code> if
	 * this provider does not know it.
	 */
	public SQLScript getScript(String name, String qualifier);
}
