// Stand-in for the application server's JAX-RPC engine class Call (the dynamic invocation of one described operation).
package com.ibm.ws.webservices.engine.client;

import com.ibm.ws.webservices.engine.MessageContext;
import com.ibm.ws.webservices.engine.NoEndPointException;
import com.ibm.ws.webservices.engine.WebServicesEngine;
import com.ibm.ws.webservices.engine.WebServicesFault;
import com.ibm.ws.webservices.engine.description.OperationDesc;
import com.ibm.ws.webservices.engine.description.ParameterDesc;
import com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.ParameterMode;

/**
 * A Call bound to one operation description, whose parts and types are fixed by it. The
 * engine's type mapping must hold the operation's bean types.
 */
public class Call implements javax.xml.rpc.Call {

    private final OperationDesc operation;
    private final WebServicesEngine engine;
    private QName portTypeName;
    private String targetEndpointAddress;
    private final Map<String, Object> properties = new HashMap<>();

    public Call(OperationDesc operation, WebServicesEngine engine) {
        this.operation = operation;
        this.engine = engine;
        this.portTypeName = (QName) operation.getOption("portTypeQName");
    }

    public boolean isParameterAndReturnSpecRequired(QName operationName) {
        return false;
    }

    public void addParameter(String paramName, QName xmlType, ParameterMode parameterMode) {
        throw new JAXRPCException("The parameters of " + operation.getName() + " are fixed by its description");
    }

    public void addParameter(String paramName, QName xmlType, Class javaType, ParameterMode parameterMode) {
        throw new JAXRPCException("The parameters of " + operation.getName() + " are fixed by its description");
    }

    public QName getParameterTypeByName(String paramName) {
        for (ParameterDesc p : operation.getParameters()) {
            if (p.getQName().getLocalPart().equals(paramName)) {
                return p.getTypeQName();
            }
        }
        return null;
    }

    public void setReturnType(QName xmlType) {
        throw new JAXRPCException("The return type of " + operation.getName() + " is fixed by its description");
    }

    public void setReturnType(QName xmlType, Class javaType) {
        throw new JAXRPCException("The return type of " + operation.getName() + " is fixed by its description");
    }

    public QName getReturnType() {
        return operation.getReturn() == null ? null : operation.getReturn().getTypeQName();
    }

    public void removeAllParameters() {
        throw new JAXRPCException("The parameters of " + operation.getName() + " are fixed by its description");
    }

    public QName getOperationName() {
        return operation.getElementQName();
    }

    public void setOperationName(QName operationName) {
        // The JAX-RPC interface uses this to choose which operation the next invoke runs, but this
        // stub only accepts the name of the operation it is bound to and throws JAXRPCException
        // for any other.
        if (!operation.getElementQName().equals(operationName)) {
            throw new JAXRPCException("This Call is bound to " + operation.getElementQName());
        }
    }

    public QName getPortTypeName() {
        return portTypeName;
    }

    public void setPortTypeName(QName portType) {
        this.portTypeName = portType;
    }

    public void setTargetEndpointAddress(String address) {
        this.targetEndpointAddress = address;
    }

    public String getTargetEndpointAddress() {
        return targetEndpointAddress;
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void removeProperty(String name) {
        properties.remove(name);
    }

    public Iterator getPropertyNames() {
        return properties.keySet().iterator();
    }

    /** Sends the operation to the target endpoint and returns the value of its return part. */
    public Object invoke(Object[] inputParams) throws RemoteException {
        if (targetEndpointAddress == null) {
            throw new NoEndPointException();
        }
        URL endpoint;
        try {
            endpoint = new URL(targetEndpointAddress);
        } catch (MalformedURLException e) {
            throw WebServicesFault.makeFault(e);
        }
        MessageContext mc = new MessageContext(engine);
        mc.setOperation(operation);
        mc.setUseSOAPAction(true);
        mc.setSOAPActionURI(operation.getSoapAction());
        Vector result = new Stub.Invoke(null, new Connection(endpoint), mc, inputParams).invoke();
        return result.isEmpty() ? null : ((ParamValue) result.get(0)).getValue();
    }

    public Object invoke(QName operationName, Object[] inputParams) throws RemoteException {
        setOperationName(operationName);
        return invoke(inputParams);
    }

    public void invokeOneWay(Object[] params) {
        // In JAX-RPC a one-way call does not normally wait for the server, but this stub runs the
        // full request and reply through invoke, and any fault or failure comes back as a
        // JAXRPCException.
        try {
            invoke(params);
        } catch (RemoteException e) {
            throw new JAXRPCException(e);
        }
    }

    /** The operations described here have no output parts besides the return. */
    public Map getOutputParams() {
        return Collections.emptyMap();
    }

    public List getOutputValues() {
        return Collections.emptyList();
    }
}
