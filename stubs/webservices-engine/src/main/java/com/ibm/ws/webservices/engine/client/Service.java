// Stand-in for the application server's JAX-RPC engine class Service (the client-side Service of generated stubs).
package com.ibm.ws.webservices.engine.client;

import com.ibm.ws.webservices.engine.WebServicesEngine;

import java.net.URL;
import java.rmi.Remote;
import java.util.Collections;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.rpc.handler.HandlerRegistry;

/**
 * The engine and connections behind stubs. It has no WSDL, so it knows no ports and makes no
 * Calls: those come from a generated locator.
 */
public class Service implements javax.xml.rpc.Service {

    private final WebServicesEngine engine = new WebServicesEngine();

    public WebServicesEngine getEngine() {
        return engine;
    }

    public Connection getConnection(URL endpoint) {
        return endpoint == null ? null : new Connection(endpoint);
    }

    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        throw new ServiceException("No port " + portName + ": this service has no WSDL");
    }

    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        throw new ServiceException("No port for " + serviceEndpointInterface + ": this service has no WSDL");
    }

    public Call[] getCalls(QName portName) throws ServiceException {
        throw new ServiceException("No calls for " + portName + ": this service has no WSDL");
    }

    /**
     * A JAX-RPC Service normally returns a new Call here; this stub throws ServiceException from
     * every createCall form, so a dynamic Call has to be built from an OperationDesc and an
     * engine.
     */
    public Call createCall(QName portName) throws ServiceException {
        throw new ServiceException("Calls come from a generated locator");
    }

    public Call createCall(QName portName, QName operationName) throws ServiceException {
        throw new ServiceException("Calls come from a generated locator");
    }

    public Call createCall(QName portName, String operationName) throws ServiceException {
        throw new ServiceException("Calls come from a generated locator");
    }

    public Call createCall() throws ServiceException {
        throw new ServiceException("Calls come from a generated locator");
    }

    public QName getServiceName() {
        return null;
    }

    public Iterator getPorts() {
        return Collections.emptyIterator();
    }

    public URL getWSDLDocumentLocation() {
        return null;
    }

    public TypeMappingRegistry getTypeMappingRegistry() {
        throw new UnsupportedOperationException();
    }

    public HandlerRegistry getHandlerRegistry() {
        throw new UnsupportedOperationException();
    }
}
