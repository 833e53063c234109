package com.norvono.core.beans.ejb;

import com.norvono.core.beans.SQLDataBeanTypeProvider;
import com.norvono.core.spi.ProcessedName;
import com.norvono.core.spi.ProviderImplementationException;

import java.rmi.RemoteException;
import java.util.Properties;

import javax.ejb.EJBObject;

/**
 * Remote interface of the DynamicBeanTypeManager session bean ({@link DynamicBeanTypeManagerBean}).
 */
public interface RemoteDynamicBeanTypeManager extends EJBObject {

	/**
	 * Obtains the definition of a SQL-table-backed bean type.
	 *
	 * @see LocalDynamicBeanTypeManager#getTypeInfo(Properties, String, ProcessedName)
	 */
	public SQLDataBeanTypeProvider.TypeInfo getTypeInfo( Properties pSqlConfig, String pTypeName, ProcessedName pProcessedName )
	throws ProviderImplementationException, RemoteException;

}
