// Stand-in for the application server's JAX-RPC engine class Stub (base of generated client stubs).
package com.ibm.ws.webservices.engine.client;

import com.ibm.ws.webservices.engine.Envelopes;
import com.ibm.ws.webservices.engine.MessageContext;
import com.ibm.ws.webservices.engine.WebServicesEngine;
import com.ibm.ws.webservices.engine.WebServicesFault;
import com.ibm.ws.webservices.engine.description.OperationDesc;
import com.ibm.ws.webservices.engine.description.ParameterDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.TypeMapping;
import com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue;

import java.net.URL;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base of generated stubs: the subclass sets the fields in its constructor and runs each operation
 * through a Stub.Invoke.
 */
public abstract class Stub {

    protected javax.xml.rpc.Service service;
    protected WebServicesEngine engine;
    protected URL cachedEndpoint;
    protected Connection connection;
    protected MessageContext[] messageContexts;

    protected TypeMapping getTypeMapping(String encodingStyle) {
        return engine.getTypeMapping(encodingStyle);
    }

    /** Gives a new template context this stub's type mapping for its encoding style. */
    protected void primeMessageContext(MessageContext mc) {
        mc.setTypeMapping(getTypeMapping(mc.getEncodingStyle()));
    }

    /** The value as the type: unchanged when it already is one, as text for String; else ClassCastException. */
    protected Object convert(Object value, Class type) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (type == String.class) {
            return value.toString();
        }
        throw new ClassCastException(value.getClass().getName() + " cannot be converted to " + type.getName());
    }

    /** The locator labels each stub with its port name; this stand-in has no use for the label. */
    public void setPortName(String portName) {
    }

    /**
     * One document/literal call: each input part as an element of the Body, posted with the
     * SOAPAction; the reply's first Body element read as the return part through the type mapping.
     */
    public static class Invoke {

        private final Connection connection;
        private final MessageContext context;
        private final Object[] parameters;

        /** The stub may be null (a dynamic Call); the connection and context carry all the call needs. */
        public Invoke(Stub stub, Connection connection, MessageContext context, Object[] parameters) {
            this.connection = connection;
            this.context = context;
            this.parameters = parameters == null ? new Object[0] : parameters;
        }

        /** The return part as a ParamValue, or an empty Vector when the operation returns nothing. */
        public Vector invoke() throws WebServicesFault {
            OperationDesc op = context.getOperation();
            if (op == null) {
                throw new WebServicesFault("The message context names no operation", null);
            }
            ParameterDesc[] params = op.getParameters();
            if (params.length != parameters.length) {
                throw new WebServicesFault(op.getName() + " takes " + params.length + " parameters, not " + parameters.length, null);
            }
            try {
                TypeMapping tm = context.getTypeMapping();
                Document request = Envelopes.newEnvelope();
                SerializationContext out = new SerializationContext(Envelopes.getBody(request), tm);
                for (int i = 0; i < params.length; i++) {
                    out.serialize(params[i].getQName(), parameters[i]);
                }
                String action = null;
                if (context.useSOAPAction()) {
                    action = context.getSOAPActionURI() != null ? context.getSOAPActionURI() : op.getSoapAction();
                }
                Element body = Envelopes.getBody(connection.send(request, action));
                Vector result = new Vector();
                ParameterDesc ret = op.getReturn();
                if (ret != null) {
                    Element part = Envelopes.firstChildElement(body);
                    if (part == null || !ret.getQName().getLocalPart().equals(part.getLocalName())) {
                        throw new WebServicesFault("The reply to " + op.getName() + " has no " + ret.getQName(), null);
                    }
                    result.add(new ParamValue(tm.deserialize(part, ret.getTypeQName(), ret.getJavaType())));
                }
                return result;
            } catch (Exception e) {
                throw WebServicesFault.makeFault(e);
            }
        }
    }
}
