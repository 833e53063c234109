/*
 * A JAX-RPC Service that hands out SRDWebService ports, either at its own address or at a given
 * URL.
 */
package com.norvono.app.webservice;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

/**
 * The SRDWebServiceEndpoint service: hands out SRDWebService ports.
 */
public interface SRDWebServiceEndpoint extends Service {

    String getSRDWebServiceAddress();

    SRDWebService getSRDWebService() throws ServiceException;

    SRDWebService getSRDWebService(URL portAddress) throws ServiceException;
}
