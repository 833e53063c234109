package com.norvono.app.webservice;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The SRDWebService port: each operation takes an XML document as text and hands it to the pipeline.
 */
public interface SRDWebService extends Remote {

    LoadResult loadRecord(String umfEntity) throws RemoteException;

    String basicQuery(String umfSearch) throws RemoteException;

    String process(String umfRequest) throws RemoteException;

    String score(String scoreDefinition) throws RemoteException;
}
