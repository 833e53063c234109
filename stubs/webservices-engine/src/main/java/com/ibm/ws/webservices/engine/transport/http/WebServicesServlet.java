// Stand-in for the application server's JAX-RPC engine servlet WebServicesServlet (the SOAP HTTP endpoint).
package com.ibm.ws.webservices.engine.transport.http;

import com.ibm.ws.webservices.engine.Envelopes;
import com.ibm.ws.webservices.engine.description.OperationDesc;
import com.ibm.ws.webservices.engine.description.ParameterDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.TypeMapping;
import com.ibm.ws.webservices.multiprotocol.ServiceInformation;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Hosts the JAX-RPC implementation class named by init param {@code implementation-class} as the
 * port named by the path info (/services/&lt;port&gt;). A document/literal request is dispatched
 * to the operation, among the {@code service-information} class's descriptions of that port,
 * whose first input part is the Body's first element; the implementation runs on the request
 * thread and its return is written as the return part through the type mapping. Any failure is
 * answered with a SOAP 1.1 Fault (HTTP 500).
 */
public class WebServicesServlet extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger(WebServicesServlet.class.getName());

    private Object implementation;
    private ServiceInformation information;
    private final TypeMapping typeMapping = new TypeMapping();

    @Override
    public void init() throws ServletException {
        implementation = newInstance("implementation-class");
        information = (ServiceInformation) newInstance("service-information");
        typeMapping.registerBeans(information.getTypeMappings());
    }

    private Object newInstance(String param) throws ServletException {
        String name = getInitParameter(param);
        if (name == null) {
            throw new ServletException("Init parameter " + param + " is missing");
        }
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            return Class.forName(name.trim(), true, cl != null ? cl : getClass().getClassLoader())
                .getConstructor().newInstance();
        } catch (Exception e) {
            throw new ServletException("Cannot create " + param + " " + name, e);
        }
    }

    /**
     * Only POST is handled here. A GET, such as a ?wsdl query that the engine's servlet answers
     * with the WSDL, falls to HttpServlet's default handling and gets a 405 in this stub.
     */
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String port = req.getPathInfo() == null ? "" : req.getPathInfo().substring(1);
        Map ops = information.getOperationDescriptions(port);
        if (ops == null) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No port " + port);
            return;
        }
        Document reply;
        int status = HttpServletResponse.SC_OK;
        try {
            reply = call(ops, req);
        } catch (Throwable t) {
            if (t instanceof InvocationTargetException) {
                t = t.getCause();
            }
            LOGGER.log(Level.FINE, "SOAP request to port " + port + " failed", t);
            boolean client = t instanceof IllegalArgumentException;
            reply = Envelopes.newFault(client ? "Client" : "Server", t.getMessage() != null ? t.getMessage() : t.toString());
            status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        }
        byte[] bytes;
        try {
            bytes = Envelopes.toBytes(reply);
        } catch (Exception e) {
            throw new ServletException(e);
        }
        resp.setStatus(status);
        resp.setContentType("text/xml; charset=utf-8");
        resp.setContentLength(bytes.length);
        resp.getOutputStream().write(bytes);
    }

    /** Reads the request, runs the operation and builds the reply; a bad request fails with IllegalArgumentException. */
    private Document call(Map ops, HttpServletRequest req) throws Exception {
        Document request;
        try {
            request = Envelopes.parse(req.getInputStream());
        } catch (Exception e) {
            throw new IllegalArgumentException("The request is not XML: " + e.getMessage(), e);
        }
        Element body = Envelopes.getBody(request);
        Element first = body == null ? null : Envelopes.firstChildElement(body);
        if (first == null) {
            throw new IllegalArgumentException("The request is not a SOAP 1.1 envelope with a Body element");
        }
        QName firstName = new QName(first.getNamespaceURI() == null ? "" : first.getNamespaceURI(), first.getLocalName());
        OperationDesc op = find(ops, firstName);
        if (op == null) {
            throw new IllegalArgumentException("No operation takes " + firstName);
        }
        ParameterDesc[] params = op.getParameters();
        Object[] args = new Object[params.length];
        Class[] types = new Class[params.length];
        Element part = first;
        for (int i = 0; i < params.length; i++) {
            if (part == null || !params[i].getQName().getLocalPart().equals(part.getLocalName())) {
                throw new IllegalArgumentException(op.getName() + " needs part " + params[i].getQName());
            }
            args[i] = typeMapping.deserialize(part, params[i].getTypeQName(), params[i].getJavaType());
            types[i] = params[i].getJavaType();
            part = Envelopes.nextElement(part);
        }
        Method method = implementation.getClass().getMethod(op.getName(), types);
        // No JAX-RPC handler chain runs around the call in this stub, unlike the engine, which
        // runs the handlers configured for the port.
        Object result = method.invoke(implementation, args);

        // Only the return part is written. Out and inout parameters, which the engine writes back
        // from their holders, are left out of the reply.
        Document reply = Envelopes.newEnvelope();
        if (op.getReturn() != null) {
            new SerializationContext(Envelopes.getBody(reply), typeMapping).serialize(op.getReturn().getQName(), result);
        }
        return reply;
    }

    private static OperationDesc find(Map ops, QName firstPart) {
        for (Object list : ops.values()) {
            for (Object o : (List) list) {
                OperationDesc op = (OperationDesc) o;
                if (op.getParameters().length > 0 && firstPart.equals(op.getParameters()[0].getQName())) {
                    return op;
                }
            }
        }
        return null;
    }
}
