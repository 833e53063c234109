// Stand-in for the application server's JAX-RPC engine class MessageContext.
package com.ibm.ws.webservices.engine;

import com.ibm.ws.webservices.engine.description.OperationDesc;
import com.ibm.ws.webservices.engine.encoding.TypeMapping;

import java.util.HashMap;

/** The settings of one call: operation, SOAPAction, encoding style, type mapping and properties. */
public class MessageContext implements Cloneable {

    private final WebServicesEngine engine;
    private OperationDesc operation;
    private boolean useSOAPAction;
    private String soapActionURI;
    private String encodingStyle = "";
    private TypeMapping typeMapping;
    private HashMap<String, Object> properties = new HashMap<>();

    public MessageContext(WebServicesEngine engine) {
        this.engine = engine;
    }

    public OperationDesc getOperation() {
        return operation;
    }

    public void setOperation(OperationDesc operation) {
        this.operation = operation;
    }

    public boolean useSOAPAction() {
        return useSOAPAction;
    }

    public void setUseSOAPAction(boolean useSOAPAction) {
        this.useSOAPAction = useSOAPAction;
    }

    public String getSOAPActionURI() {
        return soapActionURI;
    }

    public void setSOAPActionURI(String soapActionURI) {
        this.soapActionURI = soapActionURI;
    }

    public String getEncodingStyle() {
        return encodingStyle;
    }

    public void setEncodingStyle(String encodingStyle) {
        this.encodingStyle = encodingStyle;
    }

    /** The type mapping set on this context, else the engine's one for the encoding style. */
    public TypeMapping getTypeMapping() {
        return typeMapping != null ? typeMapping : engine.getTypeMapping(encodingStyle);
    }

    public void setTypeMapping(TypeMapping typeMapping) {
        this.typeMapping = typeMapping;
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    /** A copy with its own property map. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        MessageContext copy = (MessageContext) super.clone();
        copy.properties = new HashMap<>(properties);
        return copy;
    }
}
