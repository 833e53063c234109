package com.norvono.disclosedrelation;

import com.norvono.umf.AddDisclosedRelation;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home of the disclosed relations.
 */
public interface DisclosedRelationHome extends EJBHome {
    /**
     * Throws a CreateException when either account is unknown.
     */
    DisclosedRelationVO create(String dataSource, AddDisclosedRelation relation)
        throws RemoteException, CreateException;
}
