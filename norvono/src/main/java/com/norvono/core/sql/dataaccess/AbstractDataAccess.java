package com.norvono.core.sql.dataaccess;

import com.norvono.core.sql.translate.PortableSQLTranslator;
import com.norvono.core.sql.translate.SQLTranslator;

/**
 * Base of data-access implementations: holds the SQL translator of the dialect the implementation
 * is written for (the portable translator unless one is given).
 */
public abstract class AbstractDataAccess implements DataAccess {

	private final SQLTranslator translator;

	protected AbstractDataAccess() {
		this.translator = PortableSQLTranslator.INSTANCE;
	}

	/**
	 * @throws NullPointerException if <code>translator</code> is <code>null</code>.
	 */
	protected AbstractDataAccess(SQLTranslator translator) throws NullPointerException {
		if (translator == null) {
			throw new NullPointerException("The specified translator cannot be null.");
		}
		this.translator = translator;
	}

}
