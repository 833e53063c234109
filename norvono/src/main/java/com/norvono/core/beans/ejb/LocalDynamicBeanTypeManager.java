package com.norvono.core.beans.ejb;

import com.norvono.core.beans.SQLDataBeanTypeProvider;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.spi.ProviderImplementationException;

import java.util.Properties;

import javax.ejb.EJBLocalObject;

/**
 * Local interface of the DynamicBeanTypeManager session bean ({@link DynamicBeanTypeManagerBean}).
 */
public interface LocalDynamicBeanTypeManager extends EJBLocalObject {

	/**
	 * Obtains the definition of a SQL-table-backed bean type.
	 *
	 * @param pSqlConfig The configuration of the SQL data bean type provider that reads the table.
	 * @param pTypeName The name of the type.
	 * @param pProcessedName The processed type name, giving the table substitutes.
	 * @return The type info, or <code>null</code> if the type is unknown.
	 */
	public SQLDataBeanTypeProvider.TypeInfo getTypeInfo( Properties pSqlConfig, String pTypeName, ProcessedName pProcessedName )
	throws ProviderImplementationException;

}
