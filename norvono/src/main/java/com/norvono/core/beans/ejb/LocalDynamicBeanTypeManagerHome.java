package com.norvono.core.beans.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home interface of the DynamicBeanTypeManager session bean.
 */
public interface LocalDynamicBeanTypeManagerHome extends EJBLocalHome {

	public LocalDynamicBeanTypeManager create() throws CreateException;

}
