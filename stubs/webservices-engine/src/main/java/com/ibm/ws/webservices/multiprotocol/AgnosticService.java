// Stand-in for the application server's JAX-RPC engine class AgnosticService (base of generated locators).
package com.ibm.ws.webservices.multiprotocol;

import com.ibm.ws.webservices.engine.WebServicesEngine;
import com.ibm.ws.webservices.engine.client.Call;
import com.ibm.ws.webservices.engine.client.Service;
import com.ibm.ws.webservices.engine.description.OperationDesc;

import java.net.URL;
import java.rmi.Remote;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.rpc.handler.HandlerRegistry;

/**
 * Base of generated locators. Stubs are made by their generated class; Calls from the operation
 * descriptions of the service information class named after the locator (its name with
 * "Locator" replaced by "Information").
 */
public abstract class AgnosticService implements javax.xml.rpc.Service {

    /** Namespace of the WSDL SOAP binding, the only port protocol served. */
    private static final String SOAP_BINDING = "http://schemas.xmlsoap.org/wsdl/soap/";

    protected ServiceContext context;
    private Service engineService;
    private WebServicesEngine callEngine;

    /** The generated subclass reports its own service name. */
    public AgnosticService(QName serviceName) {
        this(new ServiceContext());
    }

    public AgnosticService(ServiceContext context) {
        this.context = context;
    }

    /** A stub of the generated class for the port, bound to the address; the stubs share one engine. */
    protected synchronized Remote getStub(String portName, String portNamespace, Class serviceEndpointInterface,
                                          String stubClassName, String address) throws ServiceException {
        if (!SOAP_BINDING.equals(portNamespace)) {
            throw new ServiceException("Port " + portName + " has no SOAP binding");
        }
        try {
            if (engineService == null) {
                engineService = new Service();
            }
            Class stubClass = Class.forName(stubClassName, true, serviceEndpointInterface.getClassLoader());
            return (Remote) stubClass.getConstructor(URL.class, javax.xml.rpc.Service.class)
                .newInstance(new URL(address), engineService);
        } catch (Exception e) {
            throw new ServiceException("Cannot make the stub of port " + portName, e);
        }
    }

    /**
     * A Call of the operation of the port whose input message name is {@code inputName} (any, when
     * null), aimed at the port's overriding address if one is set.
     */
    public Call createCall(QName portName, String operationName, String inputName) throws ServiceException {
        ServiceInformation info = serviceInformation();
        List ops = info.getOperationDescriptions(portName.getLocalPart(), operationName);
        for (Object o : ops == null ? List.of() : ops) {
            OperationDesc op = (OperationDesc) o;
            if (inputName == null || inputName.equals(op.getOption("inputName"))) {
                synchronized (this) {
                    if (callEngine == null) {
                        callEngine = new WebServicesEngine();
                        callEngine.getTypeMapping("").registerBeans(info.getTypeMappings());
                    }
                }
                Call call = new Call(op, callEngine);
                Object address = context.getOverriddingEndpointURIs() == null ? null
                    : context.getOverriddingEndpointURIs().get(portName.getLocalPart());
                if (address != null) {
                    call.setTargetEndpointAddress(address.toString());
                }
                return call;
            }
        }
        throw new ServiceException("No operation " + operationName + " (" + inputName + ") on port " + portName);
    }

    public javax.xml.rpc.Call createCall(QName portName, String operationName) throws ServiceException {
        return createCall(portName, operationName, null);
    }

    public javax.xml.rpc.Call createCall(QName portName, QName operationName) throws ServiceException {
        return createCall(portName, operationName.getLocalPart(), null);
    }

    public javax.xml.rpc.Call createCall(QName portName) throws ServiceException {
        throw new ServiceException("A Call needs an operation name");
    }

    public javax.xml.rpc.Call createCall() throws ServiceException {
        throw new ServiceException("A Call needs a port and an operation name");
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

    private ServiceInformation serviceInformation() throws ServiceException {
        String locator = context.getLocatorName();
        if (locator == null || !locator.endsWith("Locator")) {
            throw new ServiceException("No service information for locator " + locator);
        }
        String name = locator.substring(0, locator.length() - "Locator".length()) + "Information";
        try {
            return (ServiceInformation) Class.forName(name, true, getClass().getClassLoader()).getConstructor().newInstance();
        } catch (Exception e) {
            throw new ServiceException("No service information " + name, e);
        }
    }
}
