package com.norvono.core.beans.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Remote home interface of the DynamicBeanTypeManager session bean.
 */
public interface RemoteDynamicBeanTypeManagerHome extends EJBHome {

	public RemoteDynamicBeanTypeManager create() throws CreateException, RemoteException;

}
