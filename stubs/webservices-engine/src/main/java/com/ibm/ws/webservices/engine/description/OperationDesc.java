// Stand-in for the application server's JAX-RPC engine class OperationDesc.
package com.ibm.ws.webservices.engine.description;

import com.ibm.ws.webservices.engine.enumtype.Style;
import com.ibm.ws.webservices.engine.enumtype.Use;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * One operation of a port: its name, element QName, parts, SOAPAction and options. Its faults are
 * accepted and not used: a fault reaches the caller as a WebServicesFault.
 */
public class OperationDesc {

    private final String name;
    private final QName elementQName;
    private final ParameterDesc[] parameters;
    private final ParameterDesc returnDesc;
    private final String soapAction;
    private final Map<String, Object> options = new HashMap<>();

    public OperationDesc(String name, QName elementQName, ParameterDesc[] parameters,
                         ParameterDesc returnDesc, FaultDesc[] faults, String soapAction) {
        this.name = name;
        this.elementQName = elementQName;
        this.parameters = parameters == null ? new ParameterDesc[0] : parameters;
        this.returnDesc = returnDesc;
        this.soapAction = soapAction;
    }

    public String getName() {
        return name;
    }

    public QName getElementQName() {
        return elementQName;
    }

    public ParameterDesc[] getParameters() {
        return parameters;
    }

    public ParameterDesc getReturn() {
        return returnDesc;
    }

    public String getSoapAction() {
        return soapAction;
    }

    public void setOption(String name, Object value) {
        options.put(name, value);
    }

    public Object getOption(String name) {
        return options.get(name);
    }

    /** Document is the only style here. */
    public void setStyle(Style style) {
    }

    /** Literal is the only use here. */
    public void setUse(Use use) {
    }
}
