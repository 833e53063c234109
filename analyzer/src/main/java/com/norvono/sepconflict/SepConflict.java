/*
 * Remote view of one separation conflict; its single method returns, over RMI, the relations that
 * make up the conflict.
 */
package com.norvono.sepconflict;

import com.norvono.lang.EASException;
import com.norvono.sepconflictrelation.SepConflictRelationVO;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.EJBObject;

/**
 * Remote interface of one separation conflict.
 */
public interface SepConflict extends EJBObject {
    List<SepConflictRelationVO> getSepConflictRelationList() throws RemoteException, EASException;
}
